/*
 * Carries three string fields: a type, a URL and content text.
 */
package com.evrotia.bookv4.been;

public class Advice {
    public String type;
    public String url;
    public String content;
}
