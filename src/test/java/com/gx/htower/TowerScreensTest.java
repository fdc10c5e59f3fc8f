/*
 * Robolectric tests for the tower game that drive a TowerPlayer with key presses, screen taps and
 * clock ticks, then read back the shown child scene, the texts and the tower at the centre. The
 * tests cover the pause menu, its panels and level select, the about and help screens, the page
 * opened for more games and the payment gate after level four. State shared between runs lives in
 * SharedPreferences: saveRecords stores level records through PrefsManager and pay sets a payment
 * flag. Each test writes these before it builds the TowerPlayer that reads them.
 */
package com.gx.htower;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class TowerScreensTest {
	/**
	 * Stores one record per given level, passing 30 and three times the level as the other two
	 * values, so level 3 is saved as (3, 30, 9).
	 */
	private static void saveRecords(int... levels) {
		Context context = RuntimeEnvironment.getApplication();
		PrefsManager prefs = new PrefsManager(context.getSharedPreferences(PrefsManager.PREFS_NAME, 0));
		for (int level : levels) {
			prefs.save(level, 30, level * 3);
		}
	}

	/**
	 * Sets the payment flag that lets play go past level four. commit writes it synchronously, so
	 * a player built right after sees it.
	 */
	private static void pay() {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.gx.htoweriTV", 0).edit()
				.putBoolean("paymentsuccess", true).commit();
	}

	@Test
	public void theMenuOpensByPauseKeyZeroAndResumeAndCloses() {
		TowerPlayer p = new TowerPlayer();
		p.keys(KEYCODE_2, KEYCODE_1).tick(1000);

		// Keys 2 then 1 count as one step, so the menu opened by key 0 shows a step count of 1 and
		// a time of one second.
		p.keys(KEYCODE_0);
		assertTrue(p.child() instanceof MenuScene);
		assertEquals("1", p.text(p.child(), com.gx.htoweriTV.R.integer.stepsCntX, com.gx.htoweriTV.R.integer.stepsCntY));
		assertEquals("00:01", p.text(p.child(), com.gx.htoweriTV.R.integer.timesCntX, com.gx.htoweriTV.R.integer.timesCntY));
		// Two more seconds pass with the menu open, yet the timer still reads 00:01, so the clock
		// stands still while the menu shows.
		p.tick(2000);
		assertEquals("00:01", p.timer());
		p.keys(KEYCODE_MENU);
		assertNull(p.child());

		p.tapAt(R.integer.pauseButtonX, R.integer.pauseButtonY);
		assertTrue(p.child() instanceof MenuScene);
		p.tapAt(R.integer.closeButtonX, R.integer.closeButtonY);
		assertNull(p.child());

		// Pausing and resuming the activity brings the menu back up after one tick.
		p.controller.pause().resume();
		p.tick(100);
		assertTrue(p.child() instanceof MenuScene);
	}

	@Test
	public void theMenuSwitchesPanelsAndReplaysTheLevel() {
		TowerPlayer p = new TowerPlayer();
		p.keys(KEYCODE_2, KEYCODE_1, KEYCODE_0);
		MenuScene menu = (MenuScene) p.child();

		p.tapAt(R.integer.levelsTextX, R.integer.levelsTextY);
		assertEquals(MenuScene.State.LEVELS, menu.gameState);
		// The help label toggles: the first tap shows the help panel and the second goes back to
		// SCORES.
		p.tapAt(R.integer.helpTextX, R.integer.helpTextY);
		assertEquals(MenuScene.State.HELP, menu.gameState);
		assertTrue(p.shows(menu, "help"));
		p.tapAt(R.integer.helpTextX, R.integer.helpTextY);
		assertEquals(MenuScene.State.SCORES, menu.gameState);
		p.keys(KEYCODE_1);
		assertEquals(MenuScene.State.LEVELS, menu.gameState);
		p.keys(KEYCODE_2);
		assertEquals(MenuScene.State.HELP, menu.gameState);

		// Replay closes the menu, rebuilds the whole tower at the centre and blanks the step text.
		p.tapAt(R.integer.replayTextX, R.integer.replayTextY).tick(100);
		assertNull(p.child());
		assertEquals(Arrays.asList(1, 2, 3), p.tower(R.integer.centerX));
		assertEquals("", p.steps());

		// After a step, ENTER in the menu closes it with the tower whole again, and this menu
		// object is back on the SCORES panel.
		p.keys(KEYCODE_2, KEYCODE_1, KEYCODE_0, KEYCODE_ENTER);
		assertNull(p.child());
		assertEquals(Arrays.asList(1, 2, 3), p.tower(R.integer.centerX));
		assertEquals(MenuScene.State.SCORES, menu.gameState);
	}

	@Test
	public void levelSelectStartsOnlyOpenLevels() {
		saveRecords(3);
		pay();
		TowerPlayer p = new TowerPlayer();
		p.keys(KEYCODE_0, KEYCODE_1);
		// The 20 px inset moves the tap inside the first cell rather than onto its corner. The
		// cell interval is scaled the same way, so cell n is at cellX + n * interval.
		float cellX = p.game.getActualX(R.integer.firstCellX) + 20;
		float cellY = p.game.getActualY(R.integer.firstCellY) + 20;
		float interval = p.game.getActualX(R.integer.cellIntervalX);
		assertTrue(p.shows(p.child(), "levels_bg_locked"));

		// With records saved up to level 3, neither the third cell nor key 5 starts a level. The
		// menu stays open and the tower keeps its four entries.
		p.tap(cellX + 2 * interval, cellY);
		assertTrue(p.child() instanceof MenuScene);
		p.keys(KEYCODE_5);
		assertTrue(p.child() instanceof MenuScene);
		assertEquals(4, p.tower(R.integer.centerX).size());

		// The first cell starts a level whose tower has three entries.
		p.tap(cellX, cellY).tick(100);
		assertNull(p.child());
		assertEquals(3, p.tower(R.integer.centerX).size());

		p.keys(KEYCODE_0, KEYCODE_1, KEYCODE_4).tick(100);
		assertNull(p.child());
		assertEquals(4, p.tower(R.integer.centerX).size());
	}

	@Test
	public void levelCellsTakeTapsOnlyOnTheLevelsPanelAfterTheMenuReopens() {
		TowerPlayer p = new TowerPlayer();
		float cellX = p.game.getActualX(R.integer.firstCellX) + 20;
		float cellY = p.game.getActualY(R.integer.firstCellY) + 20;
		// After this key run the reopened menu is on SCORES, where a tap on a cell position does
		// nothing and the step made earlier still counts.
		p.keys(KEYCODE_2, KEYCODE_1, KEYCODE_0, KEYCODE_1, KEYCODE_MENU, KEYCODE_0, KEYCODE_1);
		MenuScene menu = (MenuScene) p.child();
		assertEquals(MenuScene.State.SCORES, menu.gameState);
		p.tap(cellX, cellY);
		assertSame(menu, p.child());
		assertEquals("Steps: 1", p.steps());

		// Once key 1 switches to the levels panel, the same tap starts the level and the step text
		// is blanked.
		p.keys(KEYCODE_1).tap(cellX, cellY).tick(100);
		assertNull(p.child());
		assertEquals("", p.steps());
	}

	@Test
	public void aboutHelpAndMoreGamesOpenAndClose() {
		TowerPlayer p = new TowerPlayer();
		p.keys(KEYCODE_7);
		assertTrue(p.child() instanceof AboutScene);
		// A tap in the middle of the 960 by 540 screen closes the about screen after a tick.
		p.tap(480, 270).tick(100);
		assertNull(p.child());
		p.tapAt(com.gx.htoweriTV.R.integer.aboutInfoButtonX, com.gx.htoweriTV.R.integer.aboutInfoButtonY);
		assertTrue(p.child() instanceof AboutScene);
		p.keys(KEYCODE_MENU);
		assertNull(p.child());

		p.keys(KEYCODE_8);
		assertTrue(p.child() instanceof HelpScene);
		p.keys(KEYCODE_MENU);
		assertNull(p.child());
		p.tapAt(com.gx.htoweriTV.R.integer.helpInfoButtonX, com.gx.htoweriTV.R.integer.helpInfoButtonY);
		assertTrue(p.child() instanceof HelpScene);
		p.tap(480, 270).tick(100);
		assertNull(p.child());

		p.tapAt(com.gx.htoweriTV.R.integer.moreGamesButtonX, com.gx.htoweriTV.R.integer.moreGamesButtonY);
		Intent browser = shadowOf(p.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://wapgame.189.cn", browser.getDataString());
		// Polling a second time gives null, so one tap starts exactly one activity.
		assertNull("one tap opens one page", shadowOf(p.game).getNextStartedActivity());
		// MENU and then key 9 open the same page from the keyboard.
		p.keys(KEYCODE_MENU, KEYCODE_9);
		assertEquals("http://wapgame.189.cn", shadowOf(p.game).getNextStartedActivity().getDataString());
	}

	@Test
	public void anUnpaidGameStaysAtLevelFour() {
		saveRecords(3);
		TowerPlayer p = new TowerPlayer();
		// The level is solved without payment: the completed scene shows, and tapping on leaves
		// the expected failure toast with the four-entry tower kept.
		p.solve(4, 2, 3);
		assertTrue(p.child() instanceof LevelCompletedScene);
		p.tap(480, 270).tick(100);
		assertEquals("付费失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(1, 2, 3, 4), p.tower(R.integer.centerX));

		// level select past 4 asks for payment too and stays at 4
		saveRecords(5);
		p.keys(KEYCODE_0, KEYCODE_1, KEYCODE_6).tick(100);
		assertEquals(4, p.tower(R.integer.centerX).size());
		assertEquals(2, ShadowToast.shownToastCount());

		// A freshly built player also starts at four entries, so the block is kept in the stored
		// state.
		assertEquals(4, new TowerPlayer().tower(R.integer.centerX).size());
	}

	@Test
	public void aPaidGameGoesOnPastLevelFour() {
		saveRecords(3);
		pay();
		TowerPlayer p = new TowerPlayer();
		p.solve(4, 2, 1);
		// When paid, tapping on from the completed scene reaches the five-entry level with no
		// toast, and a new player starts there too.
		p.tap(480, 270).tick(100);
		assertEquals(5, p.tower(R.integer.centerX).size());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(5, new TowerPlayer().tower(R.integer.centerX).size());
	}
}
