/*
 * Callback for putting a bitmap into an ImageView, with one method for a completed load that takes
 * a BitmapDisplayConfig and one for a failed load.
 */
package com.evrotia.bookv4.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface Displayer {

    void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);

    void loadFailDisplay(ImageView imageView, Bitmap bitmap);
}
