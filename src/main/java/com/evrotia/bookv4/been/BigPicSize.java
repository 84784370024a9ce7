/*
 * Holds a size string together with a boolean isChange flag.
 */
package com.evrotia.bookv4.been;

public class BigPicSize {
    public String size;
    public boolean isChange;
}
