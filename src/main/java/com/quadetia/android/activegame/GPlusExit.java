/*
 * Full-screen landscape activity that shows GPlusExitView and stops the view's repaint loop when
 * the activity is destroyed; it also supplies a two-button confirmation dialog.
 */
package com.quadetia.android.activegame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class GPlusExit extends Activity {

	public static final int EXIT = 889988;
	GPlusExitView _gpExit = null;
	private boolean _isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏读取  
		_gpExit = new GPlusExitView(this);
		setContentView(_gpExit);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Setting the view's flag ends its run loop.
		_gpExit.isExit = true;
	}

	/**
	 * Builds the same dialog for every id; the negative button only closes it, while the positive
	 * one puts the exit view back as content and sets _isExit.
	 */
	protected Dialog onCreateDialog(int id) {
			return new AlertDialog.Builder(GPlusExit.this).setTitle("退出").setMessage(
					"是否退出游戏？").setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							setContentView(_gpExit);
							_isExit = true;
						}
					}).create();
	}
}
