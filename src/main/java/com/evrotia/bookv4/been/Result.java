/*
 * Generic response holder with an error message, a Content string and a Success flag;
 * UpdateApp.get parses Content only when Success is true.
 */
package com.evrotia.bookv4.been;

public class Result {
    public String ErrorMsg;
    public String Content;
    public boolean Success;
}
