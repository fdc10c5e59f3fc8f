/*
 * Checks nothing and only prints what a user would see. It runs the splash activity, printing each
 * colour shown and the activity it starts. It then plays level three through TowerPlayer, printing
 * the towers, steps, timer and any scene over the game after each action.
 */
package com.gx.htower;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.zallalin.FlashMain;
import com.zallalin.FlashMainTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The README's start command: the tower from its launcher activity, printing what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class TowerRun {
	@Test
	public void run() throws Exception {
		FlashMain splash = Robolectric.buildActivity(FlashMain.class).setup().get();
		for (int colour : FlashMainTest.runSplash(splash)) {
			// Colours other than the two named ones print as eight hex ARGB digits; white, for
			// example, prints "colour #ffffffff".
			System.out.println("splash shows " + (colour == 0xffc62828 ? "ctlogo" : colour == 0xff1565c0 ? "gxlogo"
					: String.format("colour #%08x", colour)));
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash starts " + next);

		// The game is built directly, not from the splash's started intent.
		TowerPlayer p = new TowerPlayer();
		show(p, "game starts");
		p.tap(TowerPlayer.CENTER, TowerPlayer.FLOOR).tap(TowerPlayer.LEFT, TowerPlayer.FLOOR);
		show(p, "tap centre, tap left");
		// keys 2, 3 move disk 2 onto the right tower; the 1.5 s tick lets the timer advance before
		// the printout.
		p.keys(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3).tick(1500);
		show(p, "keys 2, 3 and 1.5 s");
		// These five moves (1→3, 2→1, 3→2, 3→1, 2→1) stack all three disks on the left in 7 steps,
		// so the completion scene appears.
		p.keys(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3,
				KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_1);
		show(p, "five more moves");
		// The tap on the completion scene goes on to the next level; the tick lets that change
		// happen before printing.
		p.tap(TowerPlayer.CENTER, TowerPlayer.FLOOR).tick(100);
		show(p, "tap");
		p.keys(KeyEvent.KEYCODE_0);
		show(p, "key 0");
	}

	private static void show(TowerPlayer p, String what) {
		List<Integer> left = p.tower(R.integer.leftX);
		List<Integer> centre = p.tower(R.integer.centerX);
		List<Integer> right = p.tower(R.integer.rightX);
		// The scene over the game, when there is one, is printed with its class name and every
		// text inside it.
		System.out.println(what + ": towers " + left + " " + centre + " " + right + ", " + p.steps() + ", time "
				+ p.timer() + (p.child() == null ? "" : ", over it " + p.child().getClass().getSimpleName() + " "
				+ p.texts(p.child())));
	}
}
