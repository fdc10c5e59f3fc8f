/*
 * Prints each step of the golden game from launch to exit without asserting anything. It uses
 * GoldenPlayer to start the GPlus splash, answer the sound question, hand control back to Main,
 * draw the stage, confirm exit and tap the exit screen. Each step depends on the one before it,
 * since started, returned and the dialogs follow the activity flow in order.
 */
package com.quadetia.android.golden;

import static com.quadetia.android.golden.GoldenPlayer.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.quadetia.android.activegame.GPlus;
import com.quadetia.android.activegame.GPlusExit;
import com.quadetia.engine.android.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The README's start command: the golden game from its launcher activity, printing what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land")
public class GoldenRun {
	@Test
	public void run() {
		GoldenPlayer game = new GoldenPlayer();
		GPlus splash = game.started(GPlus.class);
		System.out.println("Main starts " + splash.getClass().getSimpleName());
		View canvas = content(splash);
		draw(canvas, 40);
		System.out.println("splash shows the logo, then the sound question");
		// The bottom-left corner answers the sound question. The printed value is -5 only if the
		// key was never written.
		tap(canvas, 60, 450);
		System.out.println("tap on its yes corner: prefs Active sound = "
				+ splash.getSharedPreferences("Active", 0).getInt("sound", -5));
		int frames = 0;
		// Draws one frame at a time, up to 200, until the splash finishes, and counts them.
		for (; frames < 200 && !splash.isFinishing(); frames++) {
			draw(canvas, 1);
		}
		System.out.println("logo animation, " + frames + " frames, then the splash finishes: " + splash.isFinishing());
		// Hands the splash's canceled result to Main and resumes it, as returning from the splash
		// would.
		game.returned(Activity.RESULT_CANCELED);
		System.out.println("Main resumes: sound on = " + SoundManager.soundOn);
		// The stage view is the first child of Main's content view.
		View stage = ((ViewGroup) content(game.main)).getChildAt(0);
		draw(stage, 20);
		System.out.println("stage " + stage.getClass().getSimpleName() + " drew 20 frames; running scene: "
				+ game.main.runningScene() + " (no scene data in assets)");
		game.main.exit();
		// Running the looper lets the confirmation dialog that exit posts appear before it is
		// read.
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Main.exit asks: " + shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		GPlusExit exit = game.started(GPlusExit.class);
		System.out.println("then shows " + exit.getClass().getSimpleName());
		// The bottom-right corner of the exit screen ends the game once its result is returned.
		tap(content(exit), 800, 450);
		game.returned(Activity.RESULT_CANCELED);
		System.out.println("its exit corner ends the game: " + game.main.isFinishing());
	}
}
