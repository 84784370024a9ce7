package com.evrotia.bookv4.been;
import java.util.List;
/* SKELETON: compile-only, to be replaced with the real class. */
public class ReadVerticalListData {
	public int begin;
	public int currnetMenuId;
	public String percent;
	public List<String> getContent() { return null; }
	public int getBegin() { return begin; }
	public int getCurrnetMenuId() { return currnetMenuId; }
	public String getMenuName() { return null; }
	public String getPercent() { return percent; }
}
