package com.evrotia.bookv4.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread: an http(s) URL through a {@link Downloader},
 * anything else as a local file path. The view shows the loading image first, then the bitmap or,
 * for an empty URL or a failed load, the fail image (both through a {@link Displayer}).
 * Network bitmaps are kept in a memory cache shared by every FinalBitmap.
 */
public class FinalBitmap {

	private static final int PLAIN = 0;
	private static final int ROUND = 1;
	private static final int SCALE = 2;

	/** Decoded network images, at most an eighth of the heap. */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/** The image each view asked for last, so a late result for a reused row is dropped. */
	private static final Map<ImageView, String> pending = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Downloader downloader = new HttpDownloader();
	private final Displayer displayer = new ImageDisplayer();
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** The image shown while loading, unless a BitmapDisplayConfig gives one. */
	public FinalBitmap configLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return this;
	}

	/** The image shown on failure, unless a BitmapDisplayConfig gives one. */
	public FinalBitmap configLoadfailImage(int resId) {
		loadfailBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return this;
	}

	public void display(ImageView view, String url) {
		show(view, url, null, PLAIN);
	}

	public void display(ImageView view, String url, BitmapDisplayConfig config) {
		show(view, url, config, PLAIN);
	}

	/** Shows the image cut to a circle (avatars); url may be a local file path. */
	public void displayRound(ImageView view, String url, BitmapDisplayConfig config, boolean unused) {
		show(view, url, config, ROUND);
	}

	/** Shows the image scaled to the view's width (the screen's before layout), keeping its aspect. */
	public void displayScale(ImageView view, String url, BitmapDisplayConfig config, boolean unused) {
		show(view, url, config, SCALE);
	}

	private void show(final ImageView view, final String url, final BitmapDisplayConfig config,
			final int mode) {
		final Bitmap fail = config != null && config.getLoadfailBitmap() != null ? config
				.getLoadfailBitmap() : loadfailBitmap;
		if (url == null || url.length() == 0) {
			pending.remove(view);
			displayer.loadFailDisplay(view, fail);
			return;
		}
		final boolean local = !url.startsWith("http");
		final int width = mode != SCALE ? 0 : view.getWidth() > 0 ? view.getWidth() : context
				.getResources().getDisplayMetrics().widthPixels;
		final String key = mode + ":" + width + ":" + url;
		// Local files (the avatar) are rewritten in place, so they are read afresh each time.
		Bitmap cached = local ? null : cache.get(key);
		if (cached != null) {
			pending.remove(view);
			displayer.loadCompletedisplay(view, cached, config);
			return;
		}
		Bitmap loading = config != null && config.getLoadingBitmap() != null ? config
				.getLoadingBitmap() : loadingBitmap;
		if (loading != null)
			view.setImageBitmap(loading);
		pending.put(view, key);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, local, mode, width);
				if (bitmap != null && !local)
					cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(pending.get(view)))
							return;
						pending.remove(view);
						if (bitmap != null)
							displayer.loadCompletedisplay(view, bitmap, config);
						else
							displayer.loadFailDisplay(view, fail);
					}
				});
			}
		});
	}

	/** Reads and decodes the image, then rounds or scales it; null when that fails. */
	private Bitmap load(String url, boolean local, int mode, int width) {
		Bitmap bitmap;
		if (local) {
			bitmap = BitmapFactory.decodeFile(url);
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] data = downloader.downloadToLocalStreamByUrl(url, out) ? out.toByteArray() : null;
			bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		if (bitmap == null)
			return null;
		if (mode == ROUND)
			return round(bitmap);
		if (mode == SCALE)
			return Bitmap.createScaledBitmap(bitmap, width,
					Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
		return bitmap;
	}

	/** The largest centred circle of the bitmap, transparent outside. */
	private static Bitmap round(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, (size - source.getWidth()) / 2f,
				(size - source.getHeight()) / 2f, paint);
		return out;
	}

	/** Fetches a URL over HTTP into the stream; false unless the server answers 200. */
	static class HttpDownloader implements Downloader {
		@Override
		public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(urlString).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return false;
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					outputStream.write(buf, 0, n);
				in.close();
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	}

	/** Sets the loaded bitmap (playing the config's animation, if any) or the fail image. */
	static class ImageDisplayer implements Displayer {
		@Override
		public void loadCompletedisplay(ImageView imageView, Bitmap bitmap,
				BitmapDisplayConfig config) {
			imageView.setImageBitmap(bitmap);
			if (config != null && config.getAnimation() != null)
				imageView.startAnimation(config.getAnimation());
		}

		@Override
		public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}
}
