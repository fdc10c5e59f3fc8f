/*
 * Robolectric tests of the engine's Director through the golden Main activity and its stage view.
 * One test installs scene definitions whose scripts set ints, play sounds, call functions and
 * change scenes. It also checks that the back key follows the scene map after a confirmation.
 * Other tests check the scene stack's push, replace and pop, content views added from a layout,
 * byte arrays and high scores kept in prefs, and actions stepped by the shared ActionManager on
 * each drawn frame. The last test covers movie clip frame sequences, graying and child
 * replacement. Each frame is produced by GoldenPlayer.draw, which advances the main looper's clock
 * by 50 ms before drawing, so action progress is counted in draws.
 */
package com.quadetia.engine.android;

import static com.quadetia.android.golden.GoldenPlayer.*;
import static com.quadetia.engine.android.SceneData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quadetia.android.golden.GoldenPlayer;
import com.quadetia.android.golden.Main;
import com.quadetia.android.golden.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land")
public class DirectorTest {
	private static View stage(Main main) {
		return ((ViewGroup) content(main)).getChildAt(0);
	}

	@Test
	public void scenesRunTheirScriptsTakeTouchesAndFollowTheBackKeyMap() throws Exception {
		// Scene 0's script 0 sets int 3 to 42, plays sound 1 and calls showAbout. Its button is
		// hit by the tap at (120, 110) below, and script 1 changes to scene 1. The second, empty
		// definition is scene 1.
		SceneData.install(AssetManager.init(RuntimeEnvironment.getApplication()),
				new SceneDef().script(0, setInt(3, 42), playSound(1), callFunction("showAbout"))
						.button(100, 100, 1).script(1, changeScene(1)),
				new SceneDef());
		Main main = new GoldenPlayer().main;
		View stage = stage(main);
		draw(stage, 3);
		assertEquals(0, main.runningScene().sceneId);
		assertEquals(42, main.ints[3]);
		// soundPool is a static field read by reflection, to check that sound 1 played the button
		// resource.
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.button));
		idle();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_about_title), shadowOf(about).getTitle().toString());

		tap(stage, 120, 110);
		// The scene change is waited for in real time as well as in frames, up to about two
		// seconds.
		for (int i = 0; i < 40 && main.runningScene().sceneId == 0; i++) {
			Thread.sleep(50);
			draw(stage, 1);
		}
		assertEquals(1, main.runningScene().sceneId);

		// scene 1 goes back to scene 0, which Main confirms first
		stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_quit_mainmenu_title), shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		draw(stage, 2);
		assertEquals(0, main.runningScene().sceneId);
		// Resets the shared asset manager's base directory, which is static and would otherwise
		// outlive this test.
		AssetManager.sharedAssetManager().setBaseDir(null);
	}

	@Test
	public void theSceneStackPushesReplacesAndPops() {
		Main main = new GoldenPlayer().main;
		View stage = stage(main);
		// Turns recycling off and empties the stack so only the three scenes made here are on it.
		main.recycleSceneWhenExit(false);
		main.clearSceneStack();
		Scene a = new Scene(main), b = new Scene(main), c = new Scene(main);
		a.sceneId = 40;
		b.sceneId = 41;
		c.sceneId = 42;
		// with the change effect on, the first scene starts at once
		main.setSceneChangeEffect(true);
		main.pushScene(a);
		draw(stage, 1);
		assertSame(a, main.runningScene());
		main.setSceneChangeEffect(false);
		main.pushScene(b);
		draw(stage, 1);
		assertSame(b, main.runningScene());
		main.popScene();
		draw(stage, 1);
		assertSame(a, main.runningScene());
		main.replaceScene(c);
		draw(stage, 1);
		assertSame(c, main.runningScene());
		// the last scene popped, with no back target, ends the game
		main.popScene();
		draw(stage, 1);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aLayoutAddedAsContentShowsInItsOwnWindowAtItsSize() {
		Main main = new GoldenPlayer().main;
		View view = main.addContentView(R.layout.veecheck_prompt, 200, 100, 10, 20);
		assertNotNull(view.findViewById(R.id.veecheck_prompttv));
		assertEquals(200, view.getLayoutParams().width);
		assertEquals(100, view.getLayoutParams().height);
	}

	@Test
	public void prefsKeepByteArraysAndHighScoresStayBestFirst() {
		Main main = new GoldenPlayer().main;
		// The round trip keeps zero, negative and boundary bytes. An unknown key gives null.
		Director.prefs_putByteArray("map", new byte[] { 0, -1, 127, 42 });
		assertArrayEquals(new byte[] { 0, -1, 127, 42 }, Director.prefs_getByteArray("map"));
		assertNull(Director.prefs_getByteArray("none"));

		// Six scores are submitted and five are kept best first, so 10, the lowest, is dropped.
		// They are stored as score_0 to score_4.
		for (int score : new int[] { 30, 50, 10, 40, 20, 60 }) {
			main.submitHighscore(score);
		}
		assertEquals(java.util.Arrays.asList(60, 50, 40, 30, 20), main.highscores);
		assertEquals(60, Director.prefs_getInt("score_0"));
		assertEquals(20, Director.prefs_getInt("score_4"));
	}

	/**
	 * CallFunc calls count by name, and calls tells how many times it ran.
	 */
	public static class Counter {
		public int calls;

		public void count() {
			calls++;
		}
	}

	@Test
	public void actionsAdvanceFrameByFrameOnTheStageLoop() {
		Main main = new GoldenPlayer().main;
		View stage = stage(main);
		ActionManager actions = ActionManager.sharedManager();
		Counter once = new Counter(), every = new Counter();
		DisplayObject moved = new DisplayObject(), keyed = new DisplayObject();
		MovieClip faded = new MovieClip(new Scene(main));
		actions.addAction(Sequence.actions(DelayTime.action(2), TranslateAction.action(0, 50, 0, 0, 5, 0),
				CallFunc.action(once, "count")), moved);
		actions.addAction(RepeatForever.action(CallFunc.action(every, "count")), moved);
		DisplayObject looped = new DisplayObject(), stopped = new DisplayObject();
		actions.addAction(RepeatForever.action(TranslateAction.action(0, 10, 0, 0, 3, 0)), looped);
		Action stop = DelayTime.action(100);
		actions.addAction(stop, stopped);
		actions.addAction(AlphaAction.action(0, 200, 4), faded);
		actions.addAction(KeyFrameAction.action(new KeyFrameAction.KeyFrame(0, 0, 10, 5, 1, 1, 0, 255, 1),
				new KeyFrameAction.KeyFrame(0, 0, 10, 5, 1, 1, 0, 128, 0)), keyed);

		// After two frames the moved object is still inside its delay of 2 and the every-frame
		// call ran twice. The fade from 0 to 200 over 4 steps is at 100, so it gains 50 per frame.
		draw(stage, 2);
		stop.stop();
		assertEquals(0, moved.x);
		assertEquals(2, every.calls);
		assertEquals(100, faded.getPaint().getAlpha());
		assertEquals(10, keyed.x);
		draw(stage, 1);
		// The move from 0 to 50 in 5 steps gains 10 per frame, starting on the third frame. The
		// key frames take keyed to x 20 and alpha 128, where it stays.
		assertEquals(10, moved.x);
		assertEquals(20, keyed.x);
		assertEquals(128, keyed.alpha);
		draw(stage, 4);
		assertEquals(50, moved.x);
		assertEquals(0, once.calls);
		assertEquals(200, faded.getPaint().getAlpha());
		// The sequence reaches its call one frame after the move ends, and only once. The repeated
		// call has run on each of the ten frames.
		draw(stage, 1);
		assertEquals(1, once.calls);
		draw(stage, 2);
		assertEquals(1, once.calls);
		assertEquals(10, every.calls);
		assertEquals(20, keyed.x);
		// a repeated move of three steps starts over: the tenth step is the first of a round
		assertEquals(3, looped.x);
		// a stopped action leaves the manager
		assertFalse(actions.hasActions(stopped));
		// ease in and out starts slowly: a quarter of the way gives an eighth of the distance
		assertEquals(0.125f, Interpolator.getInterpolation(Interpolator.EASEINOUT, 0.25f, 2), 1e-6f);
		// The manager is shared, so clearing it keeps these actions from running in later tests.
		actions.removeAllActions();
	}

	@Test
	public void clipsKeepToTheirSequenceAndAReplacedChildLeavesItsParent() {
		Main main = new GoldenPlayer().main;
		Canvas canvas = new Canvas(Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888));
		// sequence 0 is frames 0 and 1, sequence 1 frames 2 to 4, each held for one tick
		MovieClip clip = new MovieClip(new Scene(main));
		// Each frame takes 26 bytes, and byte 6 of each is set to 1. Offsets {0, 2, 5} mark where
		// sequences 0 and 1 begin and end.
		clip.frames = new byte[5 * 26];
		for (int i = 0; i < 5; i++) {
			clip.frames[i * 26 + 6] = 1;
		}
		clip.framespriteOffset = new short[] { 0, 0 };
		clip.actionframeOffset = new short[] { 0, 2, 5 };
		clip.startAnimation(0, 0);
		clip.setFrameSequence(1);
		// Three ticks in sequence 1 go past its last frame, yet startFrameIndex stays 2, the start
		// of the sequence.
		clip.tickAnimation(1);
		clip.tickAnimation(1);
		clip.tickAnimation(1);
		assertEquals(2, clip.startFrameIndex);
		clip.setFrame(2);
		clip.nextFrame();
		assertEquals(2, clip.startFrameIndex);

		// With graying on, an inactive clip is drawn with a color filter, and making it active
		// draws it without one.
		clip.setGrayWhenInActive(true);
		clip.setActive(false);
		clip.draw(canvas);
		assertNotNull(clip.paint.getColorFilter());
		clip.setActive(true);
		clip.draw(canvas);
		assertNull(clip.paint.getColorFilter());

		DisplayObject parent = new DisplayObject(), first = new DisplayObject(), second = new DisplayObject();
		first.setTag(1);
		second.setTag(2);
		parent.addChild(first);
		// Replacing the child at index 0 detaches first. getChild looks up by tag, so tag 1 gives
		// null and tag 2 gives second.
		parent.setChildAt(second, 0);
		assertNull(first.getParent());
		assertNull(parent.getChild(1));
		assertSame(second, parent.getChild(2));
	}
}
