/*
 * Gathers order figures as int fields (counts, money amounts, balances, word count and prices),
 * plus the book name and menu name as strings.
 */
package com.evrotia.bookv4.been;

public class BooVipOrder {
    public int type10_count;
    public int typeall_count;
    public int money10;
    public int moneyall;
    public int menu_id;
    public int user_balance;
    public int user_doudou_balance;
    public String book_name;
    public String menu_name;
    public int money;
    public int word_count;
    public int price;
    public int priceall;
}
