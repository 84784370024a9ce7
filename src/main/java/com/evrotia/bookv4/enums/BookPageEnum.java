/*
 * Nine distinct int constants, 1 through 9, kept as static finals rather than enum values so they
 * fit int fields such as message codes and switch cases.
 */
package com.evrotia.bookv4.enums;

/**
 * Menu中的相关Msg常量
 */
public class BookPageEnum {
	public static final int SETTING = 1;
	public static final int FIRST_OPEN_PAGE=2;
	public static final int PRE_PAGE = 3;
	public static final int NEXT_PAGE = 4;
	public static final int READ_OVER = 5;
	public static final int REFRESH = 6;
	public static final int JUMP_MENU = 7;
	public static final int SETTING_HIDDLE = 8;
	public static final int Loading = 9;
	
}
