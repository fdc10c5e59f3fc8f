package com.quadetia.android.activegame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen, landscape-only activity that shows the GPlus splash, GPlusCanvas, which finishes it.
 */
public class GPlus extends Activity {

	GPlusCanvas _gpCanvas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		_gpCanvas = new GPlusCanvas(this);
		setContentView(_gpCanvas);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Ends the canvas's redraw loop.
		_gpCanvas.isExit = true;
	}
}
