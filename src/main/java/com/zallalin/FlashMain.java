/*
 * Activity hosting a GameView. It creates the view once, attaches it and resumes drawing on every
 * resume, and pauses drawing on pause. It stops the drawing thread on destroy or when moving on to
 * GameActivity. The back key goes to the view first.
 */
package com.zallalin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.gx.htower.GameActivity;

public class FlashMain extends Activity {

	protected GameView view;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		view=new GameView(this);
	}

	@Override
	protected void onPause() {
		view.Pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// setContentView runs on every resume; drawing only starts once the view's surfaceCreated
		// callback supplies a surface.
		setContentView(view);
		view.Resume();
		super.onResume();
	}
	
	public void exitFlipper(){
		view.Destroyed();
		startActivity(new Intent(this, GameActivity.class));
		finish();
	}

	@Override
	public void onDestroy() {
		view.Destroyed();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The view returns 1 only at status 4, after passing the key to its scene; the default
			// back handling is then skipped.
			if (view.KeyEvent(event) == 1) {
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
