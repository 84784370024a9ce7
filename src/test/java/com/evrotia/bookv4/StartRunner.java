package com.evrotia.bookv4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evrotia.bookv4.api.ApiUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bookserver.BookServer;

/**
 * Starts the app as its host would, against the stand-in server on 127.0.0.1, and saves a picture
 * of the screen. Not a test: surefire's default names leave it out of mvn test; the README runs it
 * with mvn -q test -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
	@Test
	public void start() throws Exception {
		BookServer server = BookServer.start(0, new File("stubs/server/data"));
		ApiUrl.url_domain = server.url();
		ApiUrl.url_get_domain_list = server.url() + "index.php?m=ApkDomain&a=getList";
		// The activity the manifest names for the launcher intent.
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
		launch.setClassName(info.packageName, info.name);
		Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
				.setup().visible().get();
		// Start-up work: loaders and pictures on their threads, delayed posts on the main looper
		// (the user centre's last one comes after 5 s).
		for (int i = 0; i < 80; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View screen = a.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/start.png");
		FileOutputStream stream = new FileOutputStream(out);
		picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		server.stop();
		System.out.println("Start screen saved to " + out.getAbsolutePath());
	}
}
