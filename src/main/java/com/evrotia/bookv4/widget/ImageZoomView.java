package com.evrotia.bookv4.widget;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import com.evrotia.bookv4.logic.ZoomState;
/* SKELETON: compile-only, to be replaced with the real class. */
public class ImageZoomView extends View {
	public ImageZoomView(Context c, AttributeSet a) { super(c, a); }
	public void setImage(Bitmap b) {}
	public void setZoomState(ZoomState s) {}
}
