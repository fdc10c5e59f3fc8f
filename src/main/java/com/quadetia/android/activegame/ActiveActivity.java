/*
 * Runs a billing web view that activates the game and records the outcome in the private "Active"
 * preference file. onCreate reads the "_activeString" extra and calls active(), which hosts a
 * CMWebView as the whole screen. The web view's callbacks open dialogs, and the button on each
 * dialog writes "exitCode" and "isActive" before finishing. onActivate stores accepted result
 * codes on its own. activeGame is a separate path: it fetches _activeString over HTTP and keeps an
 * "activeGame" flag that isActived reads back.
 */
package com.quadetia.android.activegame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.emagsoftware.gamebilling.CMWebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ActiveActivity extends Activity implements DialogInterface.OnCancelListener,DialogInterface.OnKeyListener {
	
	/**
	 * Name of the preference file that every read and write in this class uses.
	 */
	public static final String ACTIVE_SETTINGS_KEY = "Active";
	public static final String STATUS = "status";
	/**
	 * Ids passed to showDialog. onCreateDialog builds dialogs only for 325, 327, 328 and 329, and
	 * any other id gets null.
	 */
	public static final int DIALOG_ID_CONFIRM = 324;
	public static final int DIALOG_ID_ACTIVE_SUCCESS = 325;
	public static final int DIALOG_ID_ACTIVE_FAILD = 326;
	public static final int DIALOG_ID_NETWORK_ERROR = 327;
	public static final int DIALOG_ID_CMWAP = 328;
	public static final int DIALOG_ID_CANCEL = 329;
	public static final int DIALOG_ID_FIRST = 323;
	public static final String STRING_NETWORK_ERR = "您的游戏需要激活后使用，但是手机联网出现问题，无法与计费服务器交互";
	public static final String STRING_CANCEL = "您已经取消了计费请求";
	public static final String STRING_CMWAP = "您的游戏需要激活后使用，但您的Android手机不支持CMWAP接入";

	public static final String Status_PC0000X = "PC0000X";
	public static final String Status_PC0000Y = "PC0000Y";
	public static final String Status_3012 = "3012";

	private Handler _handler = null;
	/**
	 * Filled once in onCreate. It is handed to CMWebView.initialize and is also parsed as a URL in
	 * activeGame.
	 */
	private StringBuilder _activeString = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hide Status Bar
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The launching intent must carry extras, or getExtras returns null and this line throws.
		// If the key is absent, getString gives null and append(null) adds the text "null".
		Bundle extras = getIntent().getExtras();
		_activeString = new StringBuilder();
		_activeString.append(extras.getString("_activeString"));
		_handler = new Handler();
		// Any exception from active() is only printed, so the activity stays up without a content
		// view.
		try {
			active();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private CMWebView mWebView=null;
	public void active(){
		// Declared final so the anonymous callback below can use it in onActivate.
		final SharedPreferences sp = getSharedPreferences(ACTIVE_SETTINGS_KEY, MODE_PRIVATE);
		mWebView = new CMWebView(this);
		// Each outcome callback only opens a dialog. The persisting happens later, when the user
		// presses that dialog's button.
		mWebView.initialize(
				new CMWebView.BillingActivation() {
					
					@Override
					public void onNetworkError() {
						showDialog(DIALOG_ID_NETWORK_ERROR);
					}
					
					@Override
					public void onFinish() {
						showDialog(DIALOG_ID_ACTIVE_SUCCESS);
					}
					
					@Override
					public void onCancel() {
						showDialog(DIALOG_ID_CANCEL);
					}
					
					@Override
					public void onUsingCMWAPOnAndroid() {
						showDialog(DIALOG_ID_CMWAP);
					}

					@Override
					public void onActivate(String code) {
						// Only these three codes, the same values as the Status_ constants, are
						// saved. Any other code is ignored. The 6 is just the list's starting
						// capacity.
						List<String> ls = new ArrayList<String>(6);
						ls.add("3012");
						ls.add("PC0000X");
						ls.add("PC0000Y");
						if(ls.contains(code)){
							SharedPreferences.Editor spee = sp.edit();
							spee.putBoolean("key", true);
							spee.putString("activeStatus", code);
							// commit writes to disk synchronously, so the flag and the code are
							// stored before the callback returns.
							spee.commit();
						}
					}
				}, _activeString.toString());
		mWebView.setFocusable(true);
		setContentView(mWebView);
	}
	
	/**
	 * exitCode is 0 whether flag is true or false. Success passes true, and the network and CMWAP
	 * failures pass false.
	 */
	private void setStatus(boolean flag){
		SharedPreferences settings = getSharedPreferences(ACTIVE_SETTINGS_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor saver = settings.edit();
		saver.putInt("exitCode", 0);
		saver.putBoolean("isActive", flag);
		saver.commit();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DIALOG_ID_ACTIVE_SUCCESS:
			// Every dialog shares the same wiring. Cancelling goes to close(), and onKey swallows
			// all keys, so the button is the usual way out.
			dlg = new AlertDialog.Builder(this)
				.setTitle("游戏已经成功激活")
				.setMessage("您已经获得了游戏的完整版本，感谢您的使用")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						setStatus(true);
						finish();
					}
				})
				.setOnCancelListener(this)
				.setOnKeyListener(this)
				.create();
			break;
		case DIALOG_ID_NETWORK_ERROR:
			dlg = new AlertDialog.Builder(this)
				.setTitle("游戏激活失败")
				.setMessage("您的游戏需要激活后使用，但是手机联网出现问题，无法与计费服务器交互")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						setStatus(false);
						finish();
					}
				})
				.setOnCancelListener(this)
				.setOnKeyListener(this)
				.create();
			break;
		case DIALOG_ID_CMWAP:
			dlg = new AlertDialog.Builder(this)
				.setTitle("游戏激活失败")
				.setMessage("您的游戏需要激活后使用，但您的Android手机不支持CMWAP接入")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						setStatus(false);
						finish();
					}
				})
				.setOnCancelListener(this)
				.setOnKeyListener(this)
				.create();
			break;
		case DIALOG_ID_CANCEL:
			dlg = new AlertDialog.Builder(this)
				.setTitle("游戏激活失败")
				.setMessage("您已经取消了计费请求")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Written inline instead of through setStatus so a user cancel stores
						// exitCode -1 rather than 0.
						SharedPreferences settings = getSharedPreferences(ACTIVE_SETTINGS_KEY, Activity.MODE_PRIVATE);
						SharedPreferences.Editor saver = settings.edit();
						saver.putInt("exitCode", -1);
						saver.putBoolean("isActive", false);
						saver.commit();
						finish();
					}
				})
				.setOnCancelListener(this)
				.setOnKeyListener(this)
				.create();
			break;
		default:
			break;
		}
		return dlg;
	}

	/**
	 * Reached through onCancel. It writes exitCode -1 but leaves "isActive" as it was.
	 */
	private void close() {
		SharedPreferences settings = getSharedPreferences(ACTIVE_SETTINGS_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor saver = settings.edit();
		saver.putInt("exitCode", -1);
		saver.commit();
		finish();
	}

	/**
	 * Reads the "activeGame" key, which only activeGame writes. It defaults to false when the key
	 * is missing.
	 */
	public boolean isActived(){
		boolean flag = false;

		SharedPreferences settings = this.getSharedPreferences(ACTIVE_SETTINGS_KEY, Activity.MODE_PRIVATE);
		flag = settings.getBoolean("activeGame", flag);
		
		return flag;
	}
	/**
	 * Returns true at once if already flagged. Otherwise it reads the response line by line and
	 * needs hRet 1 and status 1300, compared case-insensitively. For example, the line "hRet=1"
	 * splits into "hRet" and "1". A line such as "status=1300&x=2" yields "1300&x", which fails.
	 */
	public boolean activeGame(){
		boolean result = false;
		
		if(!isActived()){
			try {
				URL url = new URL(_activeString.toString());
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// The static call changes the default for every later HttpURLConnection. The
				// instance call after it turns redirects off for this connection only.
				HttpURLConnection.setFollowRedirects(true);
				conn.setInstanceFollowRedirects(false);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				
				InputStream is = conn.getInputStream();
				BufferedReader r = new BufferedReader(new InputStreamReader(is));
				String line = null;
				// The empty defaults make a response that lacks either key fail the check below.
				String returnStr = "";
				String statusStr = "";
				while((line = r.readLine()) != null) {
					if(line.contains("hRet=")) {
						returnStr = line.split("=")[1];
					}
					if(line.contains("status=")) {
						statusStr = line.split("=")[1];
					}
				}
				if(!returnStr.equalsIgnoreCase("1")
						|| !statusStr.equalsIgnoreCase("1300")) {
					return false;
				}
			}catch(Exception e){
				// Any network or parse exception counts as not activated, and the flag stays
				// unset.
				e.printStackTrace();
				return false;
			}
			// Reached only when both values matched, so the flag is never stored after a failed
			// response.
			SharedPreferences settings = getSharedPreferences(ACTIVE_SETTINGS_KEY, Activity.MODE_PRIVATE);
			SharedPreferences.Editor saver = settings.edit();
			saver.putBoolean("activeGame", true);
			saver.commit();

			result = true;
		}else{
			result = true;
		}
		return result;
	}
		
	@Override
	public void onCancel(DialogInterface dialog) {
		close();
	}

	/**
	 * Returning true consumes every key on the dialogs, the back key included.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
	/**
	 * Back stores a failed, cancelled state, then still passes the event on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			SharedPreferences settings = getSharedPreferences(ACTIVE_SETTINGS_KEY, Activity.MODE_PRIVATE);
			SharedPreferences.Editor saver = settings.edit();
			saver.putInt("exitCode", -1);
			saver.putBoolean("isActive", false);
			saver.commit();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
