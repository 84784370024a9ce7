/*
 * Groups like, record_like and collect_like BookInfo lists, a single hot BookInfo and an isNew
 * int.
 */
package com.evrotia.bookv4.been;

import java.util.List;

public class GuessInfo {
    public List<BookInfo> like;
    public int isNew;
    public BookInfo hot;
    public List<BookInfo> record_like;
    public List<BookInfo> collect_like;
}
