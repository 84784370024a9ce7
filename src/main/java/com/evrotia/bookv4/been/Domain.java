/*
 * Pairs a domain name with its id, both kept as strings.
 */
package com.evrotia.bookv4.been;

public class Domain {
    public String domain_name;
    public String id;
}
