/*
 * Pairs a month string and a banner string with a list of AttendanceCalendar days.
 */
package com.evrotia.bookv4.been;

import java.util.List;

public class AttendanceInfo {
    public String month;
    public String banner;
    public List<AttendanceCalendar> attendanceCalendars;
}
