package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.ContentServer;

/**
 * The start command (see README), not a test: runs the app in its host with the content server
 * on stubs/sample, launches -Dactivity, taps what -Dtap names (id[:item],...), prints the texts on
 * screen and writes the screen to target/screen.png.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.install();
		ContentServer server = ContentServer.start(new File(System.getProperty("stubs.dir"), "sample"));
		try {
			Activity activity = Robolectric.buildActivity(
					Class.forName(System.getProperty("activity")).asSubclass(Activity.class)).setup().get();
			settle();
			String taps = System.getProperty("tap", "");
			for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
				activity = tap(activity, tap);
			}
			System.out.println("== " + activity.getClass().getName());
			print(activity.getWindow().getDecorView());
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			server.stop();
		}
	}

	/** Lets background loading finish and its results reach the screen. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** Clicks the view with that id name, or its item; follows an Activity it starts. */
	static Activity tap(Activity activity, String tap) throws Exception {
		String[] parts = tap.split(":");
		int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
		View view = activity.findViewById(id);
		if (parts.length > 1) {
			AdapterView<?> list = (AdapterView<?>) view;
			int position = Integer.parseInt(parts[1]);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		} else {
			view.performClick();
		}
		settle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			settle();
		}
		return activity;
	}

	static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getGlobalVisibleRect(new Rect())) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
