/*
 * Describes a collection with id, name, image, platform and packaging strings, and holds the books
 * in it as a list of BookInfo objects.
 */
package com.evrotia.bookv4.been;

import java.util.List;

public class CollectionBookInfo {
    public String collection_id;
    public String collection_book_id;
    public String collection_book_name;
    public String collection_book_image;
    public String platform;
    public String is_create_apk;
    public String type;
    public String pack_name;
    public String pack_version_zh;
    public List<BookInfo> booklist;
}
