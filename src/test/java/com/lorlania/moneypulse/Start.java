package com.lorlania.moneypulse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host (not a test, it asserts nothing): launches the manifest's launcher
 * activity against the stand-in server, follows each activity the app starts, saves every screen
 * as target/screens/NN-Name.png and prints its texts. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + server.baseUrl());
		Activity activity = launch();
		// At most 10 screens; stops early once the app starts no further activity.
		for (int n = 1; activity != null && n <= 10; n++) {
			// Two seconds of idle main looper lets delayed posts and loads finish before the
			// screen is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			show(activity, n);
			activity = next();
		}
	}

	private static void show(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1 px each way, since createBitmap refuses a zero width or height, which a view
		// that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Two-digit index then class name: the third screen, a MainActivity, gives
		// 03-MainActivity.png.
		File png = new File("target/screens", String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " -> " + png + "\n" + texts(activity));
	}
}
