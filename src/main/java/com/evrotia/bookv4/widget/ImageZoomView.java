package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.bookv4.logic.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap panned and zoomed by a ZoomState, and redraws when the state notifies. At zoom 1
 * and pan (0.5, 0.5) the bitmap fits the view, centred.
 */
public class ImageZoomView extends View implements Observer {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	private Bitmap bitmap;
	private ZoomState state;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		this.state = state;
		state.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || state == null) {
			return;
		}
		int vw = getWidth(), vh = getHeight();
		int bw = bitmap.getWidth(), bh = bitmap.getHeight();
		float fit = Math.min((float) vw / bw, (float) vh / bh);
		// Fit and centre, bring the pan point to the origin, zoom there, then move it to the centre.
		matrix.setScale(fit, fit);
		matrix.postTranslate((vw - bw * fit) / 2 - state.getPanX() * vw,
				(vh - bh * fit) / 2 - state.getPanY() * vh);
		matrix.postScale(state.getZoom(), state.getZoom());
		matrix.postTranslate(vw / 2f, vh / 2f);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
