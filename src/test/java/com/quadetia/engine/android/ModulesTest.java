/*
 * Checks the engine's optional modules inside Robolectric activities on an 854x480 landscape
 * screen, judging each by what a player or the system would see. The first test steps the splash
 * canvas frame by frame and taps it. It then hands the stage a surface so its drawing thread can
 * enter scene 0, and checks the exit view and its browser intent. The other tests send
 * accelerometer readings through the shared sensor dispatcher, time the trial panel on the main
 * looper, and call the ntv renderer by hand in the GL thread's order. They change shared statics,
 * and undo the asset base dir and the sensor handler before they end.
 */
package com.quadetia.engine.android;

import static com.quadetia.android.golden.GoldenPlayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;
import com.quadetia.android.golden.R;
import com.quadetia.engine.android.events.SensorEventDispatcher;
import com.quadetia.engine.android.modules.admob.AdMob;
import com.quadetia.engine.android.modules.gplus.GPlusCanvas;
import com.quadetia.engine.android.modules.gplus.GPlusExitView;
import com.quadetia.engine.android.ntv.GLRenderer;
import com.quadetia.engine.android.ntv.InputEvent;
import com.quadetia.engine.android.ntv.NativeEngine;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The screen is 854 by 480 dp in landscape, the same size the surface canvas and the renderer's
 * onSurfaceChanged are given below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land")
public class ModulesTest {
	/** A game on the engine that shows its GPlus splash and exit screens. */
	public static class GplusGame extends Director {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Called before super.onCreate so the flag is already set when the Director's own
			// onCreate runs.
			setGplus();
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void theGplusSplashAsksForSoundThenEntersSceneZeroAndTheExitViewFinishes() throws Exception {
		// One empty scene is written and the asset manager pointed at it, so there is a scene 0 to
		// enter once the splash ends.
		SceneData.install(AssetManager.init(RuntimeEnvironment.getApplication()), new SceneData.SceneDef());
		// Sound starts on, so the second tap can be seen turning it off.
		SoundManager.soundOn = true;
		GplusGame game = Robolectric.buildActivity(GplusGame.class).setup().get();
		View splash = content(game);
		assertTrue(splash instanceof GPlusCanvas);
		draw(splash, 2);
		// the no corner while the game logo still shows: no answer yet
		tap(splash, 800, 450);
		assertTrue(SoundManager.soundOn);
		// With 40 frames drawn in all, the same tap at (800, 450) now lands on a shown answer and
		// switches sound off.
		draw(splash, 38);
		tap(splash, 800, 450);
		assertFalse(SoundManager.soundOn);
		// Draws one frame at a time, at most 100, until the splash is replaced, so the test cannot
		// hang if it never ends.
		for (int i = 0; i < 100 && content(game) == splash; i++) {
			draw(splash, 1);
		}
		// the stage draws on its own thread once the system gives it a surface
		StageView2 stage = (StageView2) ((ViewGroup) content(game)).getChildAt(0);
		// lockCanvas returns a fresh 854x480 bitmap canvas each time, giving the drawing thread
		// somewhere to draw.
		SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888));
			}
		};
		stage.surfaceCreated(surface);
		// Polls every 50 ms, at most 40 times (about 2 seconds), for the drawing thread to start a
		// scene.
		for (int i = 0; i < 40 && game.runningScene() == null; i++) {
			Thread.sleep(50);
		}
		stage.surfaceDestroyed(surface);
		assertEquals(0, game.runningScene().sceneId);
		// The asset manager is shared, so the base dir that SceneData.install set is cleared for
		// later tests.
		AssetManager.sharedAssetManager().setBaseDir(null);

		// finish does not end the activity at once: after idling, the exit view is the content and
		// the activity is not yet finishing, and only the tap at (800, 450) finishes it.
		game.finish();
		idle();
		View exit = content(game);
		assertTrue(exit instanceof GPlusExitView);
		assertFalse(game.isFinishing());
		tap(exit, 800, 450);
		assertTrue(game.isFinishing());

		// the more-games corner on a device without the stock browser: another browser opens it
		String page = "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
		withoutTheStockBrowser(game, page);
		tap(exit, 50, 450);
		Intent browser = shadowOf(game).getNextStartedActivity();
		// No component means an implicit intent, left for the system to resolve to whatever
		// browser can open the page.
		assertNull(browser.getComponent());
		assertEquals(page, browser.getDataString());
	}

	/** A game on the engine that reads the accelerometer. */
	public static class SensorGame extends Director {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate so the Director registers the shared dispatcher with the
			// sensor manager, which the hasListener check confirms.
			setEnableSensorManager(true);
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void aShakeReachesItsHandler() throws InterruptedException {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added to the shadow sensor manager so events can be sent to its
		// listeners.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		final SensorEventDispatcher dispatcher = SensorEventDispatcher.getInstance();
		// A one-element array lets the anonymous listener bump a count the test can read
		// afterwards.
		final int[] shakes = { 0 };
		SensorEventListener handler = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				if (dispatcher.onShakeLeftAndRightDetection(event)) {
					shakes[0]++;
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		// The handler is added to the dispatcher, and it is the dispatcher that the activity
		// registers as the sensor listener.
		dispatcher.addSensorHandler(handler);
		Robolectric.buildActivity(SensorGame.class).setup();
		assertTrue(shadowOf(sensors).hasListener(dispatcher));

		// The readings swing from +6 to -6, fall to 2 and return to 6, and from these four exactly
		// one shake must be counted.
		for (float x : new float[] { 6, -6, 2, 6 }) {
			Thread.sleep(30); // events closer than 20 ms count as one
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { x, 0, 9.8f }).build());
		}
		assertEquals(1, shakes[0]);
		// The dispatcher is a singleton, so the handler is removed before later tests use it.
		dispatcher.removeSensorHandler(handler);
	}

	/**
	 * The ad view gets R.id.ad and the buttons get the tags BuyButton and DoneButton, which the
	 * test later finds and clicks.
	 */
	private static LinearLayout panel(Activity activity) {
		LinearLayout panel = new LinearLayout(activity);
		AdView ad = new AdView(activity);
		ad.setId(R.id.ad);
		panel.addView(ad);
		for (String tag : new String[] { "BuyButton", "DoneButton" }) {
			Button button = new Button(activity);
			button.setTag(tag);
			panel.addView(button);
		}
		return panel;
	}

	/** Whether the panel is in a window, once the window manager has done its work. */
	private static boolean shown(View panel) {
		idle();
		return panel.isAttachedToWindow();
	}

	@Test
	public void theTrialPanelAppearsAfterItsDelayAndItsButtonsRemoveIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout panel = panel(activity);
		// A 1000 ms delay: the panel must still be out of the window after 900 ms of looper time
		// and in it after 1100 ms.
		AdMob.createTrialPanel(activity, panel, true, 1000, "Gravity.BOTTOM | Gravity.LEFT");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertFalse(panel.isAttachedToWindow());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shown(panel));
		assertTrue(panel.findViewById(R.id.ad).isEnabled());
		// Done takes the panel out of the window again.
		panel.findViewWithTag("DoneButton").performClick();
		assertFalse(shown(panel));

		// A zero delay shows the panel as soon as the looper idles, and a null gravity string is
		// accepted.
		AdMob.createTrialPanel(activity, panel, true, 0, null);
		assertTrue(shown(panel));
		panel.findViewWithTag("BuyButton").performClick();
		assertFalse(shown(panel));
		// Buy both removes the panel and starts a market search intent.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://search?q=examplepub", market.getDataString());

		AdMob.createTrialPanel(activity, panel, false, 0, null);
		assertTrue(shown(panel));
		// removeView takes the panel down without any button being clicked.
		AdMob.removeView();
		assertFalse(shown(panel));
	}

	/** The ntv activity, with its renderer and engine in sight. */
	public static class NtvGame extends com.quadetia.engine.android.ntv.Director {
		/**
		 * Accessors for the renderer and engine fields inherited from the ntv Director, so the
		 * test can call them directly.
		 */
		GLRenderer renderer() {
			return renderer;
		}

		NativeEngine engine() {
			return engine;
		}
	}

	@Test
	public void theNtvRendererTurnsATapIntoAnInputEventForItsUpdate() {
		NtvGame game = Robolectric.buildActivity(NtvGame.class).setup().get();
		GLRenderer renderer = game.renderer();
		// the GL thread's calls: the surface gets its size, then frames
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 854, 480);
		// Once the surface has its size, the engine's width must equal the activity's width.
		assertEquals(game.width, game.engine().width());

		long now = SystemClock.uptimeMillis();
		// A touch down at (120, 80) is only queued on the renderer; drawing the next frame empties
		// the queue and hands the event to the engine.
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 80, 0));
		assertEquals(1, renderer.m_queue.size());
		renderer.onDrawFrame(null);
		assertEquals(0, renderer.m_queue.size());
		// handled() holds the input events the engine took in, and the tap is the first.
		InputEvent tap = game.engine().handled().get(0);
		assertEquals(MotionEvent.ACTION_DOWN, tap.m_event);
		assertEquals(120f, tap.m_x, 0);
		assertEquals(80f, tap.m_y, 0);

		// After the engine stops, the next frame must finish the activity.
		game.engine().stop();
		renderer.onDrawFrame(null);
		assertTrue(game.isFinishing());
	}
}
