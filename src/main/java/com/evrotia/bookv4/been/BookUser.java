/*
 * Holds a login name and password with account values: doudou, balance and level as ints, and
 * grade, ggid and profile fields as strings.
 */
package com.evrotia.bookv4.been;

public class BookUser {
    public String userName;
    public String password;
    public String has_user_info;
    public String next_grade;
    public int doudou;
    public String all_grade;
    public String ggid;
    public String ggid_code;
    public String site_nick_name;
    public String face_pic;
    public int balance;
    public int level;
}
