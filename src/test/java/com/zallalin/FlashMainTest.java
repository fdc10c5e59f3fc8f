/*
 * Robolectric tests of the splash activities FlashMain and CBMain, run in a 960x540 landscape
 * configuration. runSplash gives the splash's GameView a surface that draws into one bitmap. It
 * samples the centre pixel every 100 ms, keeping only changes of colour, until the activity
 * finishes or 100 samples (10 s) have passed. assertSplash expects the first logo colour first,
 * the second last, and GameActivity started next. A last test checks the MyTools byte and char
 * conversions.
 */
package com.zallalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.gx.htower.GameActivity;
import com.gx.start.CBMain;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class FlashMainTest {
	private static final int CTLOGO = 0xffc62828;
	private static final int GXLOGO = 0xff1565c0;

	/** Gives the splash a surface, as the system does, and records the colours at its centre. */
	public static List<Integer> runSplash(Activity splash) throws InterruptedException {
		// The GameView must be the first child of the android.R.id.content frame, or this cast
		// fails.
		GameView view = (GameView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		final Bitmap screen = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
		view.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				// Every lock returns the same bitmap, so the last frame drawn stays there for
				// sampling.
				return new Canvas(screen);
			}
		});
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
			// (480, 270) is the centre of the 960x540 bitmap.
			int colour = screen.getPixel(480, 270);
			// Only changes are recorded: samples red, red, blue give [red, blue].
			if (shown.isEmpty() || shown.get(shown.size() - 1) != colour) {
				shown.add(colour);
			}
		}
		return shown;
	}

	private static void assertSplash(Activity splash) throws InterruptedException {
		List<Integer> shown = runSplash(splash);
		assertEquals(CTLOGO, (int) shown.get(0));
		// Only the first and last colours are checked, so any frames drawn in between pass.
		assertEquals(GXLOGO, (int) shown.get(shown.size() - 1));
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void flashMainShowsBothLogosThenStartsTheGame() throws Exception {
		assertSplash(Robolectric.buildActivity(FlashMain.class).setup().get());
	}

	@Test
	public void cbMainIsTheSameSplash() throws Exception {
		assertSplash(Robolectric.buildActivity(CBMain.class).setup().get());
	}

	@Test
	public void bytesAndCharsConvertWithNothingLostOrAdded() {
		// byteToInt reads little-endian from the offset: bytes 1, 2, 3, 4 give 0x04030201.
		assertEquals(0x04030201, MyTools.byteToInt(new byte[] { 1, 2, 3, 4 }, 0));
		// U+00E9 encodes in UTF-8 as C3 A9, so two chars become three bytes.
		byte[] utf8 = { 'a', (byte) 0xc3, (byte) 0xa9 };
		assertArrayEquals(utf8, MyTools.CharToByte(new char[] { 'a', '\u00e9' }, "UTF-8"));
		assertArrayEquals(new char[] { 'a', '\u00e9' }, MyTools.ByteToChar(utf8, "UTF-8"));
	}
}
