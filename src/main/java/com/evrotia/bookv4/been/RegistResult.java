/*
 * Holds two strings, ggid and ggid_code.
 */
package com.evrotia.bookv4.been;

public class RegistResult {
    public String ggid;
    public String ggid_code;
}
