package com.evrotia.bookv4.logic;

import java.util.Observable;

/**
 * Pan and zoom of a zoomable image. pan is the point of the view, as a share of its width and
 * height at zoom 1, that sits at the view's centre (0.5, 0.5 centres the image); zoom 1 fits the
 * image in the view. Setters mark the state changed; notifyObservers() then tells the views.
 */
public class ZoomState extends Observable {
	private float panX = 0.5f;
	private float panY = 0.5f;
	private float zoom = 1f;

	public float getPanX() {
		return panX;
	}

	public float getPanY() {
		return panY;
	}

	public float getZoom() {
		return zoom;
	}

	public void setPanX(float panX) {
		this.panX = panX;
		setChanged();
	}

	public void setPanY(float panY) {
		this.panY = panY;
		setChanged();
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		setChanged();
	}
}
