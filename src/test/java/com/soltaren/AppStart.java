/*
 * Builds the guide screen, then the map screen from an Intent naming it, saves a PNG of each, and
 * stops the server in the finally block even when a step throws.
 */
package com.soltaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soltaren.activity.GuideActivity;
import com.soltaren.server.WashServer;
import com.soltaren.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the server replacement on loopback, Constants.URL pointed at it, the
 * manifest's launcher activity started, and what the screen shows written to target/screens/.
 * Not part of the test suite: `mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick any free port.
		WashServer server = WashServer.start(0);
		Constants.URL = server.base();
		try {
			Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
			shot(guide, "guide");
			Intent launched = new Intent(guide, com.soltaren.activity.MainActivity.class);
			Activity main = Robolectric.buildActivity(com.soltaren.activity.MainActivity.class, launched).setup().get();
			// Fifty rounds of idling the main looper with 20 ms sleeps give about one second for
			// the server's answers to be posted and shown before the map is drawn.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shot(main, "main");
		} finally {
			server.stop();
		}
	}

	private static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view gets no real window layout here, so it is measured and laid out at a
		// fixed 480×800, the same size as the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
