/*
 * One subcategory label holding id and name strings, an int selected value and a delete flag.
 */
package com.evrotia.bookv4.been;

public class UserLabel {
    public String StypeId;
    public String StypeName;
    public int selected;
    /** 是否需要删除 */
    public boolean delete;
}
