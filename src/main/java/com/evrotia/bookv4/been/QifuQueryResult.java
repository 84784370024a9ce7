/*
 * Holds status, money, ggid, guli and order_id, all kept as strings.
 */
package com.evrotia.bookv4.been;

public class QifuQueryResult {
    public String status;
    public String money;
    public String ggid;
    public String guli;
    public String order_id;
}
