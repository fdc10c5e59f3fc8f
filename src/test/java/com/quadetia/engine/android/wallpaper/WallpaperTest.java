/*
 * Robolectric tests of a Director-based live wallpaper. CountingWallpaper counts onEnterFrame
 * calls, supplies its own wallpaper drawable and hands out an engine whose surface is the shared
 * SURFACE. drawing() drives that engine through the calls the system makes. The tests then sleep
 * in real time and compare frame counts, so they depend on the engine drawing by itself while the
 * test thread waits. They also check touch delivery through the shared TouchDispatcher, that a
 * first scene pushed with the change effect on ends up running, and that loadSounds loads only the
 * sound at the given index.
 */
package com.quadetia.engine.android.wallpaper;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quadetia.android.golden.R;
import com.quadetia.engine.android.Scene;
import com.quadetia.engine.android.SoundManager;
import com.quadetia.engine.android.events.TouchDelegate;
import com.quadetia.engine.android.events.TouchDispatcher;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/** The surface that the system gives the wallpaper. */
	static final SurfaceHolder SURFACE = new ShadowSurfaceView.FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Each lock returns a canvas on a new bitmap, so nothing drawn carries over between
			// frames; its 480x800 size matches the size passed to onSurfaceChanged.
			return new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}
	};

	/** A live wallpaper on the engine, counting its frames, on the system's wallpaper and surface. */
	public static class CountingWallpaper extends Director {
		/**
		 * Atomic because the count grows while the test thread is asleep, so another thread
		 * increments it while the test reads it.
		 */
		final AtomicInteger frames = new AtomicInteger();

		@Override
		public void onEnterFrame() {
			frames.incrementAndGet();
		}

		/** WallpaperManager does not load under this Robolectric build. */
		@Override
		public Drawable getWallpaper() {
			// Explicit bounds are needed because a new ColorDrawable has empty 0,0,0,0 bounds.
			ColorDrawable wallpaper = new ColorDrawable(0xff336699);
			wallpaper.setBounds(0, 0, 480, 800);
			return wallpaper;
		}

		@Override
		public WallpaperService.Engine onCreateEngine() {
			// Stores the engine in the Director's engine field and also returns it, so both hold
			// the same object; getSurfaceHolder returns SURFACE so the engine locks the test
			// canvas.
			engine = new DefaultWallpaperEngine() {
				@Override
				public SurfaceHolder getSurfaceHolder() {
					return SURFACE;
				}
			};
			return engine;
		}
	}

	/** An engine of the wallpaper, given its surface and made visible, as the system does. */
	static WallpaperService.Engine drawing(CountingWallpaper wallpaper) {
		// Calls onCreate, then the surface size, then surface creation, then visibility; the tests
		// assume drawing is under way once this returns.
		WallpaperService.Engine engine = wallpaper.onCreateEngine();
		engine.onCreate(SURFACE);
		engine.onSurfaceChanged(SURFACE, 0, 480, 800);
		engine.onSurfaceCreated(SURFACE);
		engine.onVisibilityChanged(true);
		return engine;
	}

	@Test
	public void theWallpaperDrawsWhileVisibleStopsWhileNotAndTakesTouches() throws Exception {
		CountingWallpaper wallpaper = Robolectric.setupService(CountingWallpaper.class);
		WallpaperService.Engine engine = drawing(wallpaper);
		// More than two frames in 400 ms means at least one frame about every 133 ms (400 / 3).
		Thread.sleep(400);
		assertTrue(wallpaper.frames.get() > 2);

		engine.onVisibilityChanged(false);
		// The first 200 ms lets any frame in progress finish before the count is taken; the next
		// 300 ms must add none.
		Thread.sleep(200);
		int paused = wallpaper.frames.get();
		Thread.sleep(300);
		assertEquals(paused, wallpaper.frames.get());

		final AtomicInteger touches = new AtomicInteger();
		// The dispatcher is shared, so removeAllDelegates below clears this delegate before other
		// code uses the dispatcher.
		TouchDispatcher.sharedDispatcher().addDelegate(new TouchDelegate() {
			public boolean ccTouchesBegan(MotionEvent event) {
				// Always true once incremented, so the began event is reported as handled and
				// counted once.
				return touches.incrementAndGet() > 0;
			}

			public boolean ccTouchesMoved(MotionEvent event) {
				return false;
			}

			public boolean ccTouchesEnded(MotionEvent event) {
				return false;
			}

			public boolean ccTouchesCancelled(MotionEvent event) {
				return false;
			}
		}, 10);
		long now = SystemClock.uptimeMillis();
		// A down event at (100, 200), with the down time and event time both now.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// Checked right after onTouchEvent, so the touch must reach the delegate before that call
		// returns.
		assertEquals(1, touches.get());
		engine.onSurfaceDestroyed(SURFACE);
		TouchDispatcher.sharedDispatcher().removeAllDelegates();

		// a new surface for the same engine is drawn on again
		int before = wallpaper.frames.get();
		// Visibility was last set to false, so this checks that creating a surface alone restarts
		// drawing.
		engine.onSurfaceCreated(SURFACE);
		Thread.sleep(300);
		engine.onSurfaceDestroyed(SURFACE);
		assertTrue(wallpaper.frames.get() > before);
	}

	@Test
	public void theFirstSceneStartsWithTheChangeEffectOn() throws Exception {
		CountingWallpaper wallpaper = Robolectric.setupService(CountingWallpaper.class);
		// Set before pushScene and before the engine exists, so the first scene enters while the
		// effect is on; the assertion then expects the pushed scene itself to be running.
		wallpaper.sceneChangeEffect = true;
		Scene first = new Scene(wallpaper);
		wallpaper.pushScene(first);
		WallpaperService.Engine engine = drawing(wallpaper);
		Thread.sleep(300);
		engine.onSurfaceDestroyed(SURFACE);
		assertSame(first, wallpaper.runningScene());
	}

	@Test
	public void loadSoundsLoadsTheSoundsAtTheGivenIndexes() throws Exception {
		CountingWallpaper wallpaper = Robolectric.setupService(CountingWallpaper.class);
		wallpaper.prepareSounds(new int[] { R.raw.button, R.raw.fail, R.raw.getcoin });
		// Recycling clears what prepareSounds may have loaded, so the check below sees only the
		// work of loadSounds.
		wallpaper.getSoundManager().recycle();
		// Index 2 picks R.raw.getcoin, the third of the prepared ids.
		wallpaper.loadSounds(2);
		// sounds_ID is a static field, hence get(null); its keys are the raw resource ids that
		// have been loaded.
		Field loaded = SoundManager.class.getDeclaredField("sounds_ID");
		loaded.setAccessible(true);
		assertEquals(Set.of(R.raw.getcoin), ((Map<?, ?>) loaded.get(null)).keySet());
	}
}
