/*
 * Holds one search hit: an int BookId and string fields for author, name, detail, update time and
 * three more display values.
 */
package com.evrotia.bookv4.been;

/**
 * 搜索
 * 
 */
public class BookSearch {
    public int BookId;
    public String Author;
    public String BookName;
    public String Detail;
    public String UpTime;
    public String Webface;
    public String NewMenu;
    public String Wapallhit;
}
