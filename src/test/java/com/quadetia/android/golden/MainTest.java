/*
 * Robolectric tests of the golden game's launch, activation and exit, driven through GoldenPlayer.
 * The first launch shows the splash, and its sound answer becomes SoundManager.soundOn. A later
 * launch starts ActiveActivity, and its dialogs decide whether Main goes on or finishes. The exit
 * test finds the word positions in the exit bar image so its taps land where the words are drawn.
 * Each test runs the splash first with GoldenPlayer.splash, because the activation only appears on
 * a later launch.
 */
package com.quadetia.android.golden;

import static com.quadetia.android.golden.GoldenPlayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.emagsoftware.gamebilling.CMWebView;

import com.quadetia.android.activegame.ActiveActivity;
import com.quadetia.android.activegame.GPlus;
import com.quadetia.android.activegame.GPlusExit;
import com.quadetia.android.activegame.GPlusExitView;
import com.quadetia.engine.android.ActionManager;
import com.quadetia.engine.android.DisplayObject;
import com.quadetia.engine.android.SoundManager;
import com.quadetia.engine.android.TranslateAction;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land")
public class MainTest {
	/**
	 * Reads the stored sound answer. The -5 default tells an unset key apart from the -1 the game
	 * writes.
	 */
	private static int sound() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Active", 0).getInt("sound", -5);
	}

	@Test
	public void theFirstLaunchShowsTheSplashKeepsTheSoundAnswerAndRunsTheStage() {
		// Starts with sound off, so the later true can only come from the answer.
		SoundManager.soundOn = false;
		GoldenPlayer game = new GoldenPlayer();
		GPlus splash = game.started(GPlus.class);
		View canvas = content(splash);
		draw(canvas, 2);
		// the yes corner while the game logo still shows: no answer yet
		tap(canvas, 130, 400);
		// The -1 shows the key is set but not yet answered.
		assertEquals(-1, sound());
		// The 38 more frames make 40 in total, by which time the prompt is shown.
		draw(canvas, 38);

		// above the prompt: no answer
		tap(canvas, 500, 300);
		assertEquals(-1, sound());
		// the yes corner as drawn on the 854x480 screen
		tap(canvas, 130, 400);
		// A stored 1 is the yes answer.
		assertEquals(1, sound());
		for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
			draw(canvas, 1);
		}
		assertTrue(splash.isFinishing());

		game.returned(Activity.RESULT_CANCELED);
		assertFalse(game.main.isFinishing());
		assertTrue(SoundManager.soundOn);
		// Once Main resumes, the stored answer reads -1 again while soundOn keeps it on.
		assertEquals(-1, sound());

		View stage = ((ViewGroup) content(game.main)).getChildAt(0);
		DisplayObject object = new DisplayObject();
		// The action is expected to move the object off 0 within three frames and to settle at
		// exactly 100 within 20 more.
		ActionManager.sharedManager().addAction(TranslateAction.action(0, 100, 0, 0, 10, 0), object);
		draw(stage, 3);
		assertTrue(object.x > 0);
		for (int i = 0; i < 20 && object.x < 100; i++) {
			draw(stage, 1);
		}
		assertEquals(100, object.x);
	}

	@Test
	public void theSecondLaunchAsksForActivationThatTheBillingStandInDoesNotGive() throws Exception {
		new GoldenPlayer().splash(60, 450);
		GoldenPlayer game = new GoldenPlayer();
		// The second GoldenPlayer is a second launch, so Main starts the activation instead of the
		// splash.
		ActiveActivity activation = game.started(ActiveActivity.class);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏激活失败", shadowOf(dialog).getTitle().toString());
		// The positive button on the failure dialog finishes the activation and stores isActive as
		// false. The next splash then leads to Main finishing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activation.isFinishing());
		assertFalse(activation.getSharedPreferences("Active", 0).getBoolean("isActive", true));

		game.splash(60, 450);
		assertTrue(game.main.isFinishing());
	}

	@Test
	public void backOrCancelOnTheActivationEndsTheGame() throws Exception {
		new GoldenPlayer().splash(60, 450);
		GoldenPlayer game = new GoldenPlayer();
		ActiveActivity activation = game.started(ActiveActivity.class);
		activation.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activation.isFinishing());
		// The back key finishes the activation, and Main ends within two seconds through its own
		// watcher.
		assertTrue(game.endsWithin(2000));

		game = new GoldenPlayer();
		activation = game.started(ActiveActivity.class);
		idle();
		// Cancelling the dialog has the same effect as the back key.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(activation.isFinishing());
		assertTrue(game.endsWithin(2000));
	}

	@Test
	public void anActivationAnsweredByTheTestsLetsTheGameGoOn() throws Exception {
		new GoldenPlayer().splash(60, 450);
		GoldenPlayer game = new GoldenPlayer();
		ActiveActivity activation = game.started(ActiveActivity.class);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Reflection reaches the activation callback held by the activity's web view, so the test
		// can answer it directly.
		Field page = ActiveActivity.class.getDeclaredField("mWebView");
		page.setAccessible(true);
		Field answer = CMWebView.class.getDeclaredField("activation");
		answer.setAccessible(true);
		CMWebView.BillingActivation billing = (CMWebView.BillingActivation) answer.get(page.get(activation));
		// A code and then onFinish bring up the success dialog. The code is stored as
		// activeStatus, and Main stays open after the next splash.
		billing.onActivate("3012");
		billing.onFinish();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏已经成功激活", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activation.isFinishing());
		assertEquals("3012", activation.getSharedPreferences("Active", 0).getString("activeStatus", null));

		game.splash(60, 450);
		assertFalse(game.main.isFinishing());
	}

	/** The middle of the dark word in that half of the landscape exit bar, on the 854 px wide screen. */
	private static float drawnWordX(boolean rightHalf) throws IOException {
		BufferedImage bar = ImageIO.read(new File("src/golden/assets/gplus/exit.png"));
		// Sums the x of dark pixels over one half of the bar image and averages them.
		int half = bar.getWidth() / 2, sum = 0, count = 0;
		for (int x = rightHalf ? half : 0; x < (rightHalf ? bar.getWidth() : half); x++) {
			for (int y = 0; y < bar.getHeight(); y++) {
				// Only the lowest byte, the blue channel of the ARGB value, is checked. A value
				// below 0x40 counts as part of the dark word.
				if ((bar.getRGB(x, y) & 0xff) < 0x40) {
					sum += x;
					count++;
				}
			}
		}
		// Scales the image x to the screen, so a mean of 100 gives 100 * 854 /
		// GPlusExitView.WIDTH.
		return sum / (float) count * 854 / GPlusExitView.WIDTH;
	}

	@Test
	public void exitAsksThenShowsTheExitScreen() throws IOException {
		GoldenPlayer game = new GoldenPlayer();
		game.splash(60, 450);
		game.main.exit();
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出游戏？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		GPlusExit exit = game.started(GPlusExit.class);
		View view = content(exit);
		draw(view, 1);
		// Registers another browser for the page and turns on activity checks, so the started
		// intent must resolve without the stock browser.
		withoutTheStockBrowser(exit, "http://game.10086.cn/a");
		tap(view, drawnWordX(false), 450);
		Intent browser = lastStarted(exit);
		// A null component shows the page went out as an implicit VIEW intent that any browser can
		// take.
		assertNull(browser.getComponent());
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://game.10086.cn/a", browser.getDataString());
		assertTrue(exit.isFinishing());

		game.main.exit();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		exit = game.started(GPlusExit.class);
		// The right-hand word finishes the exit screen without starting anything, and Main
		// finishes once the result is returned.
		tap(content(exit), drawnWordX(true), 450);
		assertTrue(exit.isFinishing());
		assertNull(lastStarted(exit));
		game.returned(Activity.RESULT_CANCELED);
		assertTrue(game.main.isFinishing());
	}
}
