/*
 * One calendar day holding date, is_sign, is_gift and weekday strings, plus a boolean visiable
 * flag.
 */
package com.evrotia.bookv4.been;

public class AttendanceCalendar {
    public String date;
    public String is_sign;
    public String is_gift;
    public String weekday;
    public boolean visiable;
}
