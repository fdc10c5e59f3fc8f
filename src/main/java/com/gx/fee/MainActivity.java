package com.gx.fee;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * The paying screen: it shows MainView and tells the player when the fee SMS could not be sent.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new MainView(this));
	}

	public void showFailed() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("付费失败！短信未能发出，请稍后再试...")
				.setPositiveButton("确定", null).create().show();
	}
}
