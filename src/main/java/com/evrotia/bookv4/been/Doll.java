/*
 * Holds money, month, has_doll and doll_pic, all kept as strings.
 */
package com.evrotia.bookv4.been;

public class Doll {
    public String money;
    public String month;
    public String has_doll;
    public String doll_pic;
}
