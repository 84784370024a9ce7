/*
 * Five named outcome values, with no fields or behavior of their own.
 */
package com.evrotia.bookv4.enums;

/**
 * 判断当前网络的状态
 */
public enum BookMenuEnum {
	SUCESS,
	NO_Net,
	NO_ORDER,
	Error,
	NO_MONEY;
}
