/*
 * Names four tabs as plain enum values with no extra state.
 */
package com.evrotia.bookv4.enums;

public enum TabWhich {
	MINE,BOOKSELF,BOOKSTORE,SEARCH
}
