/*
 * Drives GameActivity through TowerPlayer on a 960x540 landscape screen. The tests cover moving
 * disks by taps and number keys, the step counter and timer, the completion scene with its saved
 * record, and the next launch's level. They also cover PrefsManager, whose save takes level,
 * seconds and steps.
 */
package com.gx.htower;

import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_2;
import static android.view.KeyEvent.KEYCODE_3;
import static com.gx.htower.TowerPlayer.*;
import static org.junit.Assert.*;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class GameActivityTest {
	@Test
	public void levelThreeIsPlayedByTapsAndKeysAndItsRecordStartsTheNextLaunch() {
		TowerPlayer p = new TowerPlayer();
		// Lists run bottom first, so disk 1 is at the bottom and disk 3 on top.
		assertEquals(Arrays.asList(1, 2, 3), p.tower(R.integer.centerX));

		// The first tap lifts the top disk 3 from the centre; the second drops it on the empty
		// left tower.
		p.tap(CENTER, FLOOR).tap(LEFT, FLOOR);
		assertEquals(Arrays.asList(3), p.tower(R.integer.leftX));
		assertEquals("Steps: 1", p.steps());

		// disk 2 is larger than disk 3: dropped on it, it goes back
		p.tap(CENTER, FLOOR).tap(LEFT, FLOOR);
		assertEquals(Arrays.asList(1, 2), p.tower(R.integer.centerX));
		assertEquals(Arrays.asList(3), p.tower(R.integer.leftX));
		assertEquals("Steps: 1", p.steps());

		p.tick(2000);
		assertEquals("00:02", p.timer());

		// Ten keys make five moves, from-tower then to-tower: 2→3, 1→3, 2→1, 3→2, 3→1. That leaves
		// left [1, 2] and disk 3 in the centre, for 1+5 = 6 steps.
		p.keys(KEYCODE_2, KEYCODE_3, KEYCODE_1, KEYCODE_3, KEYCODE_2, KEYCODE_1, KEYCODE_3, KEYCODE_2, KEYCODE_3,
				KEYCODE_1);
		assertEquals(Arrays.asList(1, 2), p.tower(R.integer.leftX));
		assertEquals("Steps: 6", p.steps());
		assertNull(p.child());

		// Moving disk 3 from 2 to 1 ends the level in 7 steps, the least possible for three disks
		// (2³−1). As the first record, it shows the new-record badge.
		p.keys(KEYCODE_2, KEYCODE_1);
		assertTrue(p.child() instanceof LevelCompletedScene);
		assertEquals(Arrays.asList("7", "00:02"), p.texts(p.child()));
		assertTrue(p.shows(p.child(), "text_newrecord"));
		// Records are keyed by level number.
		LevelInfo record = p.game.loadGame().get(3);
		assertEquals(7, record.steps);

		// the completion scene stops the clock; a tap there goes on to level 4
		p.tick(2000);
		assertEquals("00:02", p.timer());
		p.tap(CENTER, FLOOR).tick(100);
		assertNull(p.child());
		assertEquals(Arrays.asList(1, 2, 3, 4), p.tower(R.integer.centerX));
		assertEquals("", p.steps());

		// A fresh launch reads the saved record and starts at level 4.
		assertEquals(Arrays.asList(1, 2, 3, 4), new TowerPlayer().tower(R.integer.centerX));
	}

	@Test
	public void aButtonTapDoesNotLiftADiskUnderIt() {
		TowerPlayer p = new TowerPlayer();
		// Moves disk 3 to the right tower. The pause button lies further right, so the tap shows
		// whether a button hit also lifts a disk.
		p.keys(KEYCODE_2, KEYCODE_3);
		float pauseX = p.game.getActualX(R.integer.pauseButtonX);
		assertTrue(pauseX > p.game.getActualX(R.integer.rightX));

		p.tap(pauseX + 10, p.game.getActualY(R.integer.pauseButtonY) + 10);
		assertTrue(p.child() instanceof MenuScene);
		assertNull(p.scene().markedShape);
		assertEquals(Arrays.asList(3), p.tower(R.integer.rightX));
	}

	@Test
	public void aLaunchAfterTheLastLevelStaysAtTheLastLevel() {
		Context context = RuntimeEnvironment.getApplication();
		// With the payment flag set and a record saved for level 10 (100 s, 1100 steps), the
		// launch stays on level 10's ten disks.
		context.getSharedPreferences("com.gx.htoweriTV", 0).edit().putBoolean("paymentsuccess", true).commit();
		new PrefsManager(context.getSharedPreferences(PrefsManager.PREFS_NAME, 0)).save(10, 100, 1100);

		TowerPlayer p = new TowerPlayer();
		assertEquals(10, p.tower(R.integer.centerX).size());
	}

	@Test
	public void aRecordIsReplacedOnlyByFewerStepsOrTheSameStepsInLessTime() {
		PrefsManager prefs = new PrefsManager(
				RuntimeEnvironment.getApplication().getSharedPreferences(PrefsManager.PREFS_NAME, 0));
		// Trace: 50 s and 20 steps is saved first. Then 21 steps is refused despite 10 s; 20 steps
		// in 60 s or 50 s is refused; 20 steps in 40 s is kept. After that, 19 steps is kept
		// despite 90 s, and level 4 holds its own record.
		assertTrue(prefs.save(3, 50, 20));
		assertFalse(prefs.save(3, 10, 21));
		assertFalse(prefs.save(3, 60, 20));
		assertFalse(prefs.save(3, 50, 20));
		assertTrue(prefs.save(3, 40, 20));
		assertTrue(prefs.save(3, 90, 19));
		assertTrue(prefs.save(4, 30, 15));
		assertEquals(19, prefs.load().get(3).steps);
		assertEquals(90f, prefs.load().get(3).elapsedSeconds, 0);
		assertEquals(Collections.max(prefs.load().keySet()), Integer.valueOf(4));
	}
}
