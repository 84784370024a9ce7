/*
 * Records a reading position: book and menu ids and buffer begin and end ints, plus display
 * strings for names, image URL, read time, content and percent.
 */
package com.evrotia.bookv4.been;

public class BookHistory {
    public int book_id;
    public int menu_id;
    public int buf_begin;
    public int buf_end;
    public String image_url;
    public String read_time;
    public String read_content;
    public String book_name;
    public String menu_name;
    public String author_name;
    public String percent;
}
