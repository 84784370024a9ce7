package com.evrotia.bookv4.logic;
import java.util.Observable;
/* SKELETON: compile-only, to be replaced with the real class. */
public class ZoomState extends Observable {
	public void setPanX(float x) {}
	public void setPanY(float y) {}
	public void setZoom(float z) {}
}
