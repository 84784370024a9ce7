/*
 * One consumption record whose time, order type, paid amount, book id and info are all strings.
 */
package com.evrotia.bookv4.been;

public class ConsumerRecords {
    public String add_time;
    public String order_type;
    public String pay_money;
    public String book_id;
    public String info;
}
