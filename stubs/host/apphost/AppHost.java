/*
 * The host's part of a run under Robolectric (this project's stand-in for an Android device):
 * starts the shop's stand-in server and points the JVM's proxy at it, launches activities, lets
 * the app's own delays and background tasks run, starts the activities the app asks for (pausing
 * the one they cover and resuming it when they end, with the result it asked for), ends the ones
 * that finish, shows what the screen holds, gives the device's gallery and key store and plays its
 * sounds. Used by the launcher (AppStart) and tests.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jaldefen.utils.ActivityCollector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

public class AppHost {
	private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	/** The started activities that another one covers. */
	private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
	/** For an activity started for a result: the activity that asked, and its request code. */
	private final Map<ActivityController<? extends Activity>, ResultRequest> resultTo = new HashMap<>();

	private record ResultRequest(Activity caller, int requestCode) {
	}
	public final ShopServer server;

	/** The sounds the app asked the device to play. */
	public final List<DataSource> played = new ArrayList<>();
	private Gallery gallery;

	/** Starts the stand-in server on a free port and sends the app's hosts to it. */
	public AppHost() throws Exception {
		// The device plays any sound the app gives it: a three-minute piece, ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new MediaInfo(180000, 0);
		});
		// Each run is a new process of the app: the activities an earlier run left in the app's
		// static list are gone. They stay listed as finishing, for that run's late replies.
		ActivityCollector.finishAll();
		// The device's key store, which holds the keys the app encrypts its saved secrets with.
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new HostKeyStore());
		server = new ShopServer(new File("stubs/shop-data.json"));
		server.start(0);
		server.useAsProxy();
	}

	/**
	 * Creates, starts and shows an activity, as the system does for an Intent: the one it covers
	 * is paused first and stopped after.
	 */
	public Activity launch(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		ActivityController<? extends Activity> below = topController();
		if (below != null) {
			below.pause();
		}
		running.add(controller);
		controller.setup();
		if (below != null) {
			below.stop();
			stopped.add(below);
		}
		return controller.get();
	}

	/** The manifest's MAIN/LAUNCHER activity, found through the package manager. */
	public Activity launchApp() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return launch(new Intent(main).setComponent(RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(main, 0).activityInfo.getComponentName()));
	}

	/**
	 * Runs the main looper, with simulated time passing five times as fast as real time, until
	 * the condition holds or the time runs out; with followStarts, activities the app starts are
	 * launched and finished ones are destroyed along the way. Returns the condition's last value.
	 */
	public boolean runUntil(BooleanSupplier done, long realMillis, boolean followStarts)
			throws Exception {
		long end = System.currentTimeMillis() + realMillis;
		if (followStarts) {
			follow();
		}
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (followStarts) {
				follow();
			}
		}
		return done.getAsBoolean();
	}

	private void follow() throws ClassNotFoundException {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			Activity caller = top();
			IntentForResult forResult = caller == null ? null
					: shadowOf(caller).getNextStartedActivityForResult();
			launch(next);
			if (forResult != null && next.filterEquals(forResult.intent)) {
				resultTo.put(topController(), new ResultRequest(caller, forResult.requestCode));
			}
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
			if (c.get().isFinishing()) {
				running.remove(c);
				if (!stopped.remove(c)) {
					c.pause().stop();
				}
				c.destroy();
				ResultRequest request = resultTo.remove(c);
				if (request != null && !request.caller().isFinishing()) {
					shadowOf(request.caller()).callOnActivityResult(request.requestCode(),
							shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
			}
		}
		ActivityController<? extends Activity> top = topController();
		if (top != null && stopped.remove(top)) {
			top.restart().resume();
		}
	}

	/** Taps the view and follows the app until the activity it opens is on top. */
	public <T extends Activity> T open(View view, Class<T> type) throws Exception {
		view.performClick();
		if (!runUntil(() -> type.isInstance(top()), 10000, true)) {
			throw new AssertionError(type.getName() + " did not open; on top: " + describe());
		}
		return type.cast(top());
	}

	/** Answers the activity's gallery pick with the image, as the device's gallery would. */
	public void pickImage(Activity activity, File image) {
		if (gallery == null) {
			gallery = Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
		}
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(gallery.add(image)));
	}

	/** Types the text into the activity's view with this id. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the activity's view with this id and returns the text of the next toast, or null. */
	public String tapForToast(Activity activity, int id) throws Exception {
		int before = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		return runUntil(() -> ShadowToast.shownToastCount() > before, 10000, false)
				? latestToast() : null;
	}

	/** Scrolls the list to its very end, as a finger does. */
	public void scrollToEnd(AbsListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		runUntil(() -> false, 100, false);
		list.scrollListBy(list.getHeight());
		runUntil(() -> false, 100, false);
	}

	/**
	 * Drags a finger over the view by dx, dy pixels (negative: left, up) in a fifth of a second,
	 * in steps, and lifts it.
	 */
	public void drag(View view, int dx, int dy) throws Exception {
		int x = dx < 0 ? view.getWidth() - 1 : dx > 0 ? 1 : view.getWidth() / 2;
		int y = dy < 0 ? view.getHeight() - 1 : dy > 0 ? 1 : view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, MotionEvent.ACTION_MOVE,
					x + dx * step / 10, y + dy * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		runUntil(() -> false, 200, false);
	}

	/** The activity on top: the last one started that has not finished. */
	public Activity top() {
		ActivityController<? extends Activity> top = topController();
		return top == null ? null : top.get();
	}

	private ActivityController<? extends Activity> topController() {
		for (int i = running.size() - 1; i >= 0; i--) {
			if (!running.get(i).get().isFinishing()) {
				return running.get(i);
			}
		}
		return null;
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the screen shows: the activity, the texts of its visible views, a dialog, a toast. */
	public String describe() {
		Activity activity = top();
		StringBuilder sb = new StringBuilder("activity: ").append(activity.getClass().getName());
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		sb.append("\ntexts: ").append(texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			List<String> dialogTexts = new ArrayList<>();
			collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
			sb.append("\ndialog: ").append(dialogTexts);
		}
		if (latestToast() != null) {
			sb.append("\ntoast: ").append(latestToast());
		}
		return sb.toString();
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the top activity's window into a PNG file. */
	public void screenshot(File file) throws IOException {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
