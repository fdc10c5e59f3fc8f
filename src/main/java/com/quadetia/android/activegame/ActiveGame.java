/*
 * Tracks a game trial limit, either remaining milliseconds or remaining plays, and stores it with
 * activation flags in the "Active" SharedPreferences file. The constructor loads the saved limit
 * unless "isActive" is already true, then shows the logo activity. In time mode it also starts
 * run, which calls sub every 100 ms to drain _activeTime. sub is the gate: when the limit is used
 * up it opens ActiveActivity with the activation URL and starts the polling loop, which finishes
 * the host activity once "exitCode" becomes -1. activeGame sends the HTTP activation request.
 */
package com.quadetia.android.activegame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActiveGame implements Runnable {
	
	/**
	 * Static, so every instance shares the activity from the most recent constructor call; every
	 * preference read and activity launch goes through it.
	 */
	public static Activity _activity = null;
	public final static String CPID = "000000"; //商户ID
	public final static String FID = "1000";
	public final static String SENDER = "202";
	public final static String ACTIVE_STRING = "/bizcontrol/OrderSingleGame?";
	public final static String ACTIVE_SETTINGS_KEY = "Active";
	public final static String ACTIVE_ADDRESS = "gmp.i139.cn";
	public final static String SOUND_STR = "sound"; 
	public final static int SOUND_INIT = -1;
	public final static int SOUND_DISABLED = 0;
	public final static int SOUND_ENABLED = 1;
	private Handler _handler = null;
	/**
	 * Remaining trial time in milliseconds; -1 until the constructor loads it.
	 */
	private long _activeTime = -1;
	private int _activeCount = -1;
	/**
	 * Mode that steers sub; unlike _activeType it can change from TYPE_TIME to TYPE_COUNT once
	 * time runs out.
	 */
	private int _type = -1;
	private boolean _isExit = false;
	private int _activeType = 0;
	private String _cpServiceID = "";
	private String _cpID = CPID;
	private String _packageID = "";
	private String _fid = FID;
	/**
	 * Set only in the constructor, so sub subtracts the time elapsed since construction.
	 */
	private long _timeTick = 0;
	/**
	 * Lets sub start at most one polling thread per instance; the thread the constructor starts in
	 * time mode is not stored here.
	 */
	private Thread _newThread = null;
	private StringBuilder _activeString = null;
	/**
	 * Mirrors the "activeCanPlay" preference, which defaults to true when it was never saved.
	 */
	private boolean _isCanPlay;
	
	public final static int GPLUS_LOGO = 88939; 
	
	/**
	 * singleGame 类型为时长
	 */
	public final static int TYPE_TIME = 0;
	
	/**
	 * singleGame 类型为次数
	 */
	public final static int TYPE_COUNT = 1;
	
	/**
	 * singleGame 类型为关卡
	 */
	public final static int TYPE_LEVEL = 2;
	
	public final static int DIALOG_ID_FIRST = 323;
	
	/**
	 * 点击了激活按钮
	 */
	public final static int DIALOG_ID_CONFIRM = 324;
	
	/**
	 * 激活成功
	 */
	public final static int DIALOG_ID_ACTIVE_SUCCESS = 325;
	
	/**
	 * 激活失败
	 */
	public final static int DIALOG_ID_ACTIVE_FAILD = 326;
	
	public final static String DIALOG_TITLE = "游戏激活";
	
	public final static String DIALOG_CONTEXT = "";
	
	/**
	 * Checks the constructor's mode, not _type, so a time trial that has switched to count
	 * handling is still judged by _activeTime; level mode is never a trial.
	 */
	public boolean isTrial() {
		
		boolean isTrial = false;
		
		switch (_activeType) {
		case TYPE_TIME:
			if (_activeTime > 0) {
				isTrial = true;
			}
			break;
			
		case TYPE_COUNT:
			if (_activeCount > 0) {
				isTrial = true;
			}
			break;
			
		case TYPE_LEVEL:
			break;

		}
		
		return isTrial;
	}
	
	public boolean isActived() {
		SharedPreferences settings = _activity.getSharedPreferences(
				ACTIVE_SETTINGS_KEY, 0);
		boolean isActiveSuccessed = settings.getBoolean("isActive", false);
		return isActiveSuccessed;
	}
	
	/**
	 * Returns true only when one unit of trial was consumed; it returns false when already
	 * activated, when the limit is used up (after opening ActiveActivity with request code -1), or
	 * for an unknown mode.
	 */
	public boolean sub() {
		
		if (isActived()) {
			return false;
		}
		
		switch (_type) {
		case TYPE_TIME:
			if (_activeTime <= 0) {
				
				Intent intent = new Intent();
				intent.setClass(_activity, ActiveActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("_activeString", _activeString.toString());
				intent.putExtras(bundle);
				_activity.startActivityForResult(intent, -1);
				
				// run calls sub only in time mode, so this switch stops the loop from reopening
				// the activation screen every 100 ms.
				_type = TYPE_COUNT;
				if (_newThread == null) {
					_newThread = new Thread(this);
					_newThread.start();
				}
				return false;
			}
			
			long delta = System.currentTimeMillis() - _timeTick;
			// Clamps a negative delta if the system clock moved backwards.
			if (delta < 0) {
				delta = 0;
			}
			// Example: _activeTime 5000 and delta 300 give 4700.
			_activeTime = _activeTime > 0 ? _activeTime - delta : 0;
			
			break;
			
		case TYPE_LEVEL:
			
			// Level mode decrements before its check, e.g. a count of 1 becomes 0 and opens
			// activation; otherwise it falls through and the count path decrements again, so 3
			// ends as 1.
			_activeCount = _activeCount > 0 ? _activeCount - 1 : 0;
			
			if (_activeCount <= 0) {
				
				Intent intent = new Intent();
				intent.setClass(_activity, ActiveActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("_activeString", _activeString.toString());
				intent.putExtras(bundle);
				_activity.startActivityForResult(intent, -1);
				
				if (_newThread == null) {
					_newThread = new Thread(this);
					_newThread.start();
				}
				return false;
			}
			
			// falls through to the count handling
			
		case TYPE_COUNT:
			
			// Checks before decrementing: a count of 1 passes and becomes 0, and the next call
			// opens activation.
			if (_activeCount <= 0) {
				
				Intent intent = new Intent();
				intent.setClass(_activity, ActiveActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("_activeString", _activeString.toString());
				intent.putExtras(bundle);
				_activity.startActivityForResult(intent, -1);
				
				if (_newThread == null) {
					_newThread = new Thread(this);
					_newThread.start();
				}
				return false;
			}
			
			_activeCount = _activeCount > 0 ? _activeCount - 1 : 0;
			
			break;
			
		default:
			return false;
		}
		
		return true;
	}
	
	/**
	 * Lets the host's dialog callbacks tell these four IDs apart from its own.
	 */
	public boolean isActiveDialogID(int id) {
		
		boolean isActiveDialog = false;
		
		switch (id) {
		case DIALOG_ID_FIRST:
		case DIALOG_ID_CONFIRM:
		case DIALOG_ID_ACTIVE_SUCCESS:
		case DIALOG_ID_ACTIVE_FAILD:
			isActiveDialog = true;
			break;
		
		default:
			isActiveDialog = false;
		}
		
		return isActiveDialog;
		
	}
	
	/**
	 * The handler argument is stored only when not yet activated; otherwise _handler stays a new
	 * Handler on the calling thread, and no limit is loaded and no logo is shown.
	 */
	public ActiveGame(long number, int type, Handler handler, String activeString, Activity activity) {
		_activity = activity;
		_handler = new Handler();
		_activeType = type;
		_activeString = new StringBuilder();
		_activeString.append(activeString);
		_type = type;
		createActiveString();
		
		SharedPreferences settings = _activity.getSharedPreferences(
				ACTIVE_SETTINGS_KEY, 0);
		boolean isActiveSuccessed = settings.getBoolean("isActive", false);
		if (!isActiveSuccessed) {
			
			switch (type) {
			case TYPE_TIME:
				
				// A saved time takes precedence, so number applies only on the first run.
				_activeTime = settings.getLong("activeTime", number);
				Thread newThread = new Thread(this);
				newThread.start();
				break;
				
			case TYPE_COUNT:
				
				// -999 marks a missing saved count, in which case number is used.
				_activeCount = settings.getInt("activeCount", -999);
				if (_activeCount == -999) {
					_activeCount = (int) number;
				}
				// Consumes one play at start-up and saves the result at once, so each construction
				// costs a play.
				sub();
				settings.edit().putInt("activeCount", _activeCount).commit();
				
				System.out.println("activeCount = " + _activeCount);
				break;
				
			case TYPE_LEVEL:
				
				// The level count is not restored from preferences and restarts at number.
				_activeCount = (int) number;
				System.out.println("activeCount = " + _activeCount);
				break;
				
			default:
			}
			
			_timeTick = System.currentTimeMillis();
			
			_isCanPlay = settings.getBoolean("activeCanPlay", true);
			
			_handler = handler;
			
			SharedPreferences.Editor saver = settings.edit();
			
			// Resets the sound preference to SOUND_INIT on each non-activated start.
			saver.putInt(SOUND_STR, SOUND_INIT);
			saver.commit();
			
			GPlusLogo();
		}
	}
	
	private void createActiveString() {
		
	}
	
	/**
	 * Writes the current limits and play flag so the next construction resumes from them;
	 * otherwise time mode restarts from the last saved time.
	 */
	public void saveStatus() {
		SharedPreferences settings = _activity.getSharedPreferences(ACTIVE_SETTINGS_KEY, 0);
		SharedPreferences.Editor saver = settings.edit();
		
		saver.putLong("activeTime", _activeTime);
		saver.putInt("activeCount", _activeCount);
		saver.putBoolean("activeCanPlay", _isCanPlay);
		saver.commit();
	}
	
	/**
	 * With isShell the confirmation dialog is posted through _handler so it is built on the
	 * handler's thread; both paths start GPlusExit with request code 10, which onActivityResult
	 * uses to finish the host.
	 */
	public void GPlusExit(boolean isShell) {

		if (isShell) {

			_handler.post(new Runnable() {
				public void run() {

					new AlertDialog.Builder(_activity)
							.setTitle("退出")
							.setMessage("是否退出游戏？")
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int whichButton) {
										}

									})
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent();
											intent.setClass(_activity, GPlusExit.class);
											_activity.startActivityForResult(intent, 10);
										}
									}).create().show();
				}
			});
		} else {
			Intent intent = new Intent();
			intent.setClass(_activity, GPlusExit.class);
			_activity.startActivityForResult(intent, 10);
		}
	}

	/**
	 * The host must forward its own results here. For codes other than 10 a missing "isActive"
	 * reads as true, so the host is finished only when the flag is explicitly false and the mode
	 * is not level.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			_activity.finish();
		}else {
			SharedPreferences settings = _activity.getSharedPreferences(
					ACTIVE_SETTINGS_KEY, 0);
			boolean isSuccessExit = settings.getBoolean("isActive", true);
			
			if (!isSuccessExit && _type != TYPE_LEVEL) {
				_activity.finish();
			}
		}
		
		
	}
	public boolean isExit() {
		return _isExit;
	}
	
	/**
	 * Clears "exitCode" first so a -1 left from an earlier session does not end the loop at once;
	 * any value other than 0 or -1 ends the loop without finishing the activity.
	 */
	public void run() {
		
		SharedPreferences settings = _activity.getSharedPreferences(ACTIVE_SETTINGS_KEY, 0);
		SharedPreferences.Editor saver = settings.edit();
		saver.putInt("exitCode", 0);
		saver.commit();
		int exitCode = 0;
		
		while (exitCode == 0) {
			
			if (_type == TYPE_TIME) {
				sub();
				System.out.println(_activeTime);
			}
			
			exitCode = settings.getInt("exitCode", 0);
			if (exitCode == -1) {
				_activity.finish();
				exitCode = 1;
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Runs the network request on the calling thread and returns true at once if "isActive" is
	 * set. It keeps the text after the first '=' on lines containing "hRet=" and "status=";
	 * success needs hRet 1 and status 1300, and any exception leaves the result false.
	 */
	public boolean activeGame() {
		
		boolean active = false;
		
		SharedPreferences settings = _activity.getSharedPreferences(
				ACTIVE_SETTINGS_KEY, 0);
		boolean isActiveSuccessed = settings.getBoolean("isActive", false);
		if (!isActiveSuccessed) {
			try {

				URL url = new URL(_activeString.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				HttpURLConnection.setFollowRedirects(true);
				conn.setInstanceFollowRedirects(false);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				
				String inputStr;
				String returnStr = "";
				String statusStr = "";
				while ((inputStr = reader.readLine()) != null) {
					if (inputStr.contains("hRet=")) {
						String[] inputArray = inputStr.split("=");
						returnStr = inputArray[1];
					}
					
					if (inputStr.contains("status=")) {
						String[] inputArray = inputStr.split("=");
						statusStr = inputArray[1];
					}
					
				}
				
				if (returnStr.equalsIgnoreCase("1") && statusStr.equalsIgnoreCase("1300")) {
					active = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (active) {
				SharedPreferences.Editor saver = settings.edit();

				saver.putBoolean("activeGame", true);
				saver.commit();
			}
			
		} else {
			active = true;
		}
		
		return active;
	}
	
	/**
	 * True while trial play is still allowed or once activated.
	 */
	public boolean canPlay() {
		boolean canPlay = false;
		SharedPreferences settings = _activity.getSharedPreferences(ACTIVE_SETTINGS_KEY, 0);
		boolean isActiveSuccessed = settings.getBoolean("isActive", false);
		if (_isCanPlay || isActiveSuccessed) {
			canPlay = true; 
		}
		
		return canPlay;
	}
	
	/**
	 * Persists the flag so later constructions also read false.
	 */
	public void close() {
		_isCanPlay = false;
		SharedPreferences settings = _activity.getSharedPreferences(ACTIVE_SETTINGS_KEY, 0);
		SharedPreferences.Editor saver = settings.edit();
		
		saver.putBoolean("activeCanPlay", false);
		
		saver.commit();
	}
	
	public void GPlusLogo() {
		Intent intent = new Intent();
		intent.setClass(_activity, GPlus.class);
		// The GPLUS_LOGO request code lets the host recognise this result in onActivityResult.
		_activity.startActivityForResult(intent, GPLUS_LOGO);
	}
	
	public String getStatus() {
		SharedPreferences settings = _activity.getSharedPreferences(
				ACTIVE_SETTINGS_KEY, 0);
		// Null when the status was never written.
		String status = settings.getString("activeStatus", null);
		return status;
	}
	
	public int sound() {
		SharedPreferences settings = _activity.getSharedPreferences(
				ACTIVE_SETTINGS_KEY, 0);
		// Returns SOUND_INIT when no value is stored.
		int sound = settings.getInt(SOUND_STR, SOUND_INIT); 
		return sound;
	}
	
	public void initSound() {
		SharedPreferences settings = _activity.getSharedPreferences(
				ACTIVE_SETTINGS_KEY, 0);
		SharedPreferences.Editor saver = settings.edit();
		saver.putInt(SOUND_STR, SOUND_INIT);

		saver.commit();
	}
}
