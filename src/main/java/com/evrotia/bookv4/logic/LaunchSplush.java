/*
 * Plain holder for an image URL string and a pid string.
 */
package com.evrotia.bookv4.logic;

public class LaunchSplush {
	public String imgurl;
	public String pid;
}
