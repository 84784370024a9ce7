package com.evrotia.bookv4.been;

import java.util.List;

/**
 * One row of the vertical reader: its lines, where it starts in its chapter, the chapter and the
 * reading percent at its end.
 */
public class ReadVerticalListData {
	public int begin;				// char offset of the first line in the chapter
	public int currnetMenuId;
	public String percent;
	private List<String> content;
	private String menuName;

	public ReadVerticalListData(List<String> content, int begin, int menuId, String menuName, String percent) {
		this.content = content;
		this.begin = begin;
		this.currnetMenuId = menuId;
		this.menuName = menuName;
		this.percent = percent;
	}

	public List<String> getContent() {
		return content;
	}

	public int getBegin() {
		return begin;
	}

	public int getCurrnetMenuId() {
		return currnetMenuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getPercent() {
		return percent;
	}
}
