/*
 * One menu entry with int ids, a name, and IsVip, HasOrder and isCache flags.
 */
package com.evrotia.bookv4.been;

public class BookMenu {
    public int MenuId;
    public String MenuName;
    public boolean IsVip;
    public boolean HasOrder;
    public boolean isCache;
    public int ID;
}
