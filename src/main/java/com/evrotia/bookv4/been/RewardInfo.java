/*
 * Holds two strings, top and last.
 */
package com.evrotia.bookv4.been;

public class RewardInfo {
    public String top;
    public String last;
}
