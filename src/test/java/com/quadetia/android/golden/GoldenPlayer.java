package com.quadetia.android.golden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quadetia.android.activegame.GPlus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the golden game and its screens as the system would, draws their views and taps them. */
public class GoldenPlayer {
	static final Bitmap SCREEN = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);

	public final ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
	public final Main main = controller.get();

	public static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws the view as the display does, the clock going on by a frame's time before each. */
	public static void draw(View view, int frames) {
		for (int i = 0; i < frames; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			view.draw(new Canvas(SCREEN));
		}
	}

	/** The last activity that was started, from any activity of the app. */
	static Intent lastStarted(Activity activity) {
		Intent last = null;
		for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
				next = shadowOf(activity).getNextStartedActivity()) {
			last = next;
		}
		return last;
	}

	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A device without the stock browser: another browser takes the page, and activities are checked. */
	public static void withoutTheStockBrowser(Activity activity, String page) {
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "org.example.browser";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, other);
		shadowOf(activity.getApplication()).checkActivities(true);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity of that type that the game started last, made and shown. */
	<T extends Activity> T started(Class<T> type) {
		for (Intent next = shadowOf(main).getNextStartedActivity(); next != null;
				next = shadowOf(main).getNextStartedActivity()) {
			pending.add(0, next);
		}
		for (Intent next : pending) {
			if (next.getComponent().getClassName().equals(type.getName())) {
				pending.remove(next);
				last = next;
				return Robolectric.buildActivity(type, next).setup().get();
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	private final List<Intent> pending = new ArrayList<Intent>();
	private Intent last;

	/** Hands the last started activity's end back to the game, and resumes it. */
	void returned(int resultCode) {
		shadowOf(main).receiveResult(last, resultCode, null);
		controller.pause().resume();
		idle();
	}

	/** Runs the GPlus splash, answering the sound question by a tap at x, y on the screen. */
	void splash(float x, float y) {
		GPlus splash = started(GPlus.class);
		View canvas = content(splash);
		draw(canvas, 40);
		tap(canvas, x, y);
		for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
			draw(canvas, 1);
		}
		returned(Activity.RESULT_CANCELED);
	}

	/** Waits for the trial's watcher thread to finish the game. */
	boolean endsWithin(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis && !main.isFinishing(); waited += 50) {
			Thread.sleep(50);
		}
		return main.isFinishing();
	}
}
