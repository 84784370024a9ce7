/*
 * Derives a small cover URL by swapping _default. for _90_120. in the picture path.
 */
package com.evrotia.bookv4.common;

public class AppCommon {

	public static String GetSmallBookPic(String pic){
		String bigpic="_default.";
		String smallpic="_90_120.";
		return pic.replace(bigpic, smallpic);
	}


}
