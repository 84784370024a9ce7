package com.evrotia.bookv4.listener;

import android.view.MotionEvent;
import android.view.View;

import com.evrotia.bookv4.logic.ZoomState;

/**
 * Touch handling for a zoomable view: one finger drags the image, two fingers pinch to zoom
 * (between 1x and 8x). It writes the ZoomState and notifies its observers.
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private static final float MIN_ZOOM = 1f, MAX_ZOOM = 8f;
	private ZoomState state;
	private float lastX, lastY;
	/** Finger distance at the last pinch step; 0 when no pinch is going on. */
	private float lastSpan;

	public void setZoomState(ZoomState state) {
		this.state = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpan = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Dragging goes on with the finger that stays.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			lastSpan = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float span = span(event);
				if (lastSpan > 0 && span > 0) {
					float zoom = state.getZoom() * span / lastSpan;
					state.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
					state.notifyObservers();
				}
				lastSpan = span;
			} else {
				// Pan is kept in shares of the view at zoom 1, so a drag moves the image with the finger.
				float zoom = state.getZoom();
				state.setPanX(state.getPanX() - (event.getX() - lastX) / (v.getWidth() * zoom));
				state.setPanY(state.getPanY() - (event.getY() - lastY) / (v.getHeight() * zoom));
				state.notifyObservers();
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
