package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.server.ContentServer;

/**
 * The start command (see README), not a test: runs the app in its host with the content server
 * on stubs/sample, launches -Dactivity, rings with -Dcall=number, taps what -Dtap names
 * (id[:item],...) following the screens the app opens and closes, prints the texts on screen and
 * writes the screen to target/screen.png, with the windows the app put over it (a call picture).
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@Test
	public void start() throws Exception {
		Device.install();
		ContentServer server = ContentServer.start(new File(System.getProperty("stubs.dir"), "sample"));
		try {
			open(new Intent().setClassName(RuntimeEnvironment.getApplication(), System.getProperty("activity")));
			String call = System.getProperty("call", "");
			if (!call.isEmpty()) {
				Device.callState(TelephonyManager.CALL_STATE_RINGING, call);
				settle();
				follow();
			}
			String taps = System.getProperty("tap", "");
			for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
				tap(screens.peek().get(), tap);
				follow();
			}
			Activity activity = screens.peek().get();
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			root.draw(canvas);
			List<View> windows = new ArrayList<>();
			for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
				if (((WindowManager.LayoutParams) window.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
					windows.add(window);
					// window.draw paints each overlay from the picture's top-left corner at its
					// own size, whatever the gravity or position in its layout params, whereas
					// Android's window manager places the window by those params.
					window.draw(canvas);
				}
			}
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== " + activity.getClass().getName());
			print(root);
			for (View window : windows) {
				System.out.println("== window over it");
				print(window);
			}
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		} finally {
			server.stop();
		}
	}

	/** Shows the Activity an intent names on top of the current one. */
	void open(Intent intent) throws Exception {
		if (!screens.isEmpty()) {
			screens.peek().pause();
		}
		screens.push(Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
		settle();
	}

	/** Opens what the app started meanwhile, and goes back from the screens that finished. */
	void follow() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			open(next);
		}
		while (screens.size() > 1 && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
			screens.peek().resume();
			settle();
		}
	}

	/** Lets background loading finish and its results reach the screen. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** Clicks the view with that id name, or its item. */
	static void tap(Activity activity, String tap) throws Exception {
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
	}

	/** Prints the texts of the shown views that lie on the screen. */
	static void print(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		View root = view.getRootView();
		if (!view.isShown() || at[0] >= root.getWidth() || at[0] + view.getWidth() <= 0
				|| at[1] >= root.getHeight() || at[1] + view.getHeight() <= 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
