/*
 * Shows a photo, given by the "imagePath" intent extra, in a pan-and-zoom view and saves a square
 * crop of what the view currently shows as the user's image. A worker thread decodes the file, and
 * the handler then runs on the main thread to give the bitmap to the view and link the view and a
 * touch listener through one shared ZoomState, starting centred at zoom 1. On save, the view is
 * drawn into a bitmap first, and a worker thread then crops it, writes it under external storage,
 * sets RETURN_IMAGE and finishes. onDestroy recycles the decoded bitmap and deletes the source
 * file.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.listener.SimpleZoomListener;
import com.evrotia.bookv4.logic.ZoomState;
import com.evrotia.bookv4.widget.ImageZoomView;
import com.evrotia.bookweb3.R;

import java.io.File;

public class ImageViewZoomActivity extends Activity {

	private ZoomState mZoomState;
	private ImageZoomView mZoomView;
	private SimpleZoomListener mZoomListener;
	private Bitmap mBitmap;
	private String imagePath = "";
	private ImageView iv_back;
	private Button save_btn;
	String ggid = "";
	public final static int RETURN_IMAGE = 11000;
	int width, height, mwidth;
	Bitmap bitmap1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageview_zoom);
		try {
			ggid = CacheUtils.getInstance().getDiskCache("ggid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;
		imagePath = getIntent().getExtras().getString("imagePath");
		mZoomView = (ImageZoomView) findViewById(R.id.photoView);
		// Screen width less the margin on both sides; this caps the side of the saved square.
		mwidth = width
				- (int) getResources().getDimension(
						R.dimen.bookuser_iv_margin_30) * 2;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The snapshot is taken on the click's thread before the worker starts, so the
				// worker only touches a finished bitmap.
				final Bitmap bitmap = getBitmapFromView(mZoomView);
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The crop is centred in the snapshot and is no larger than the snapshot.
						if (bitmap != null) {
							// Shadows the source-path field; the name depends on ggid, which stays
							// "" if reading the disk cache failed.
							String imagePath = Environment
									.getExternalStorageDirectory().getPath()
									+ "/3GBOOK/user/images/"
									+ ggid
									+ "user.jpg";
							// 从快照中心裁出正方形区域
							int side = Math.min(mwidth,
									Math.min(bitmap.getWidth(), bitmap.getHeight()));
							// Example: a 1080x1600 snapshot with mwidth 1020 gives side 1020, x =
							// 540 - 510 = 30 and y = 800 - 510 = 290.
							bitmap1 = Bitmap
									.createBitmap(
											bitmap,
											bitmap.getWidth() / 2 - side / 2,
											bitmap.getHeight() / 2 - side / 2,
											side,
											side,
											null, true);
							
							if (bitmap1 != null) {
								PhotoUtil
										.writeToFile(imagePath, bitmap1, 100);
								if (bitmap != null) {
									bitmap.recycle();
								}
								if (bitmap1 != null) {
									bitmap1.recycle();
								}
							}
							// Reached only when a snapshot exists; if the view had zero size,
							// nothing is saved and the screen stays open.
							ImageViewZoomActivity.this.setResult(RETURN_IMAGE);
							ImageViewZoomActivity.this.finish();
						}
					}
				}).start();
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				mBitmap = BitmapFactory.decodeFile(imagePath);
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}

	/**
	 * Bound to the thread that creates the activity, so handleMessage runs on the main thread
	 * after the decode; mBitmap is null if the decode failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mZoomView.setImage(mBitmap);
			mZoomState = new ZoomState();
			mZoomView.setZoomState(mZoomState);
			mZoomListener = new SimpleZoomListener();
			mZoomListener.setZoomState(mZoomState);
			mZoomView.setOnTouchListener(mZoomListener);
			resetZoomState();
		}
	};

	/**
	 * Returns null if the view has not been laid out (zero width or height) or if drawing throws;
	 * otherwise the bitmap is the view's size and shows its current pan and zoom.
	 */
	private Bitmap getBitmapFromView(View view) {
		Bitmap bitmap = null;
		try {
			int w = view.getWidth();
			int h = view.getHeight();
			if (w != 0 && h != 0) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				view.draw(canvas);
			}
		} catch (Exception e) {
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		// The source file is removed even though the caller may reuse the same path for the next
		// photo.
		File file = new File(imagePath);
		if (file.exists()) {
			file.delete();
		}

	}

	/**
	 * 设置初始位置中心位置，放大倍数
	 */
	private void resetZoomState() {
		// Pan 0.5 on both axes with zoom 1 shows the whole image centred; observers are then told
		// of the new values.
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}

	/**
	 * 覆盖返回键，设置动画
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

}
