/*
 * Holds one gift activity as plain public fields, with start, end and add times kept as longs and
 * every other value as a string.
 */
package com.evrotia.bookv4.been;

public class ActivityGift {
    public String id;
    public String conditions;
    public long start_time;
    public long end_time;
    public long add_time;
    public String info;
    public String title;
    public String vip;
    public String books;
    public String doudou;
    public String guli;
    public String empiric;
    public String receive_time;
    public String is_start;
}
