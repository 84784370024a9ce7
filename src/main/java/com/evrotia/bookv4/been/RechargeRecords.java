/*
 * One recharge record holding an info string and a reach_time string.
 */
package com.evrotia.bookv4.been;

public class RechargeRecords {
    public String info;
    public String reach_time;
}
