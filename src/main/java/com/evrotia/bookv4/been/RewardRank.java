/*
 * One ranking row pairing a username with a total, both kept as strings.
 */
package com.evrotia.bookv4.been;

public class RewardRank {
    public String username;
    public String total;
}
