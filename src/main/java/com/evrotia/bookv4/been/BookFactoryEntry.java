/*
 * Pairs a percent string with two int values, m_mbBufBegin and m_mbBufEnd.
 */
package com.evrotia.bookv4.been;

public class BookFactoryEntry {
    public String percent;
    public int m_mbBufBegin;
    public int m_mbBufEnd;
}
