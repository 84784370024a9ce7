/*
 * Groups three int fields and one string field, has_doll, as a plain result holder.
 */
package com.evrotia.bookv4.been;

public class AttendResult {
    public int gift;
    public int is_resign;
    public int unit;
    public String has_doll;
}
