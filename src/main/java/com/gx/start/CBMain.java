/*
 * Runs a GameView inside a FlashMain activity. The view is created in onCreate, set as content and
 * resumed on each onResume, and paused before the superclass pause. It is destroyed either in
 * onDestroy or when exitFlipper switches to GameActivity. The back key is offered to the view
 * first, and the activity only handles it if the view declines.
 */
package com.gx.start;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.gx.htower.GameActivity;
import com.zallalin.FlashMain;
import com.zallalin.GameView;

public class CBMain extends FlashMain {

	// 处理KeyEvent事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int key = view.KeyEvent(event);
			// When the view returns 1, the event is reported as handled and the default back
			// behaviour, which closes the activity, is skipped. Any other value falls through to
			// the superclass.
			if (key == 1) {

				return true;
			} else
				return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置音量键控制的音频类型
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 创建一个GameView对象
		view = new GameView(this);
	}

	// 程序暂停
	@Override
	protected void onPause() {

		view.Pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		setContentView(view);
		view.Resume();
		super.onResume();
	}

	public void exitFlipper() {
		// finish leads to onDestroy, which calls Destroyed again, so on this path the view's
		// Destroyed runs twice.
		view.Destroyed();
		startActivity(new Intent(this, GameActivity.class));
		finish();
	}

	@Override
	public void onDestroy() {
		view.Destroyed();
		super.onDestroy();
	}

	// 当配置改变时执行
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
