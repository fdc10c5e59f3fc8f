/*
 * Draws an exit screen, an image centred above an exit bar, into a 569x320 buffer that each onDraw
 * scales to the display. A touch in the bottom-left 100-pixel corner opens a web page and finishes
 * the activity, while a touch in the bottom-right corner or the back key only finishes it. Redraws
 * come from run(), which posts invalidations every 100 ms until isExit is set, once start() has
 * been called.
 */
package com.quadetia.android.activegame;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class GPlusExitView extends View implements Runnable {

	public static final int WIDTH = 569;
	public static final int HEIGHT = 320;

	/**
	 * Static, so these are loaded once per process and shared by every instance, and the bar image
	 * keeps the orientation seen at that first load.
	 */
	private static Bitmap m_imgMoreGame;
	private static Bitmap m_exitBar;

	private Activity _activity = null;

	private Matrix _mx;
	private Bitmap _bmpBuff;
	private Canvas _gBuff;
	private int _screenWidth = 0;
	private int _screenHeight = 0;

	private static final String URL_DEFAULT = "http://game.10086.cn/a";
	private String url;

	public GPlusExitView(Context context) {
		super(context);
		_activity = (Activity) context;
		url = URL_DEFAULT;
		init();
	}

    /**
     * Opens the given url instead of the default page.
     */
    public GPlusExitView(Context context, String url) {
		super(context);
		_activity = (Activity) context;
		this.url = url;
		init();
	}

	private void init() {
        WindowManager wm = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE); 
        _screenWidth = wm.getDefaultDisplay().getWidth();
        _screenHeight = wm.getDefaultDisplay().getHeight();
		
		_mx = new Matrix();
		_mx.setScale((float) _screenWidth / (float) WIDTH, (float) _screenHeight
				/ (float) HEIGHT);
		_bmpBuff = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		_gBuff = new Canvas(_bmpBuff);
	}

    public void start() {
        Thread m_thread = new Thread(this);
        m_thread.start();
    }

	/**
	 * Redraws the whole buffer on each call, but unlike the splash view it does not invalidate
	 * itself.
	 */
	protected void onDraw(Canvas g) {
		Canvas canvas = _gBuff;
		drawMoreGame(canvas, GPlusExitView.WIDTH, GPlusExitView.HEIGHT, true,	true);
		g.drawBitmap(_bmpBuff, _mx, null);
	}

	private void exit() {
		_activity.finish();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			b = true;
			exit();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}



	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Touches are compared in raw screen pixels against the display size, not in buffer
		// pixels: on an 854x480 display the right corner starts at x 754 and both corners at y
		// 380.
		float x = event.getX();
		float y = event.getY();
		
		if(x > 0 && x < 100 && y > _activity.getWindowManager().getDefaultDisplay().getHeight() - 100){
    		openBrowser(true,true);
    		exit();
    	}
    	else if(x > _activity.getWindowManager().getDefaultDisplay().getWidth() - 100 
    			&& y > _activity.getWindowManager().getDefaultDisplay().getHeight() - 100) {

        	exit();
    	}
		return true; 
	}

	public void drawMoreGame(Canvas g, int w, int h, boolean bButton,
			boolean bFlag) {
		g.drawColor(0);
		if (m_imgMoreGame == null) {
			m_imgMoreGame = GameParamter
					.loadBitmap(getResources(), "gplus/moreGame.png");
			
			int orientation = getResources().getConfiguration().orientation;
			if(orientation  == Configuration.ORIENTATION_PORTRAIT){
				m_exitBar = GameParamter.loadBitmap(getResources(), "gplus/exit_normal.png");
			}else{
				m_exitBar = GameParamter.loadBitmap(getResources(), "gplus/exit.png");
			}
		}
		// The image is centred horizontally and lifted 16 pixels above centre: a 200-pixel-tall
		// image at h = 320 lands at y = (320 - 200 - 32) >> 1 = 44.
		g.drawBitmap(m_imgMoreGame, (w - m_imgMoreGame.getWidth()) >> 1,
				(h - m_imgMoreGame.getHeight() - 32) >> 1, null);

		// The bar runs along the bottom edge from the left, where the touch corners lie.
		g.drawBitmap(m_exitBar, 0, h - m_exitBar.getHeight(), null);
	}

	public void openBrowser(boolean bFlag, boolean bMoreGame) {
		Intent intent = new Intent();  
		intent.setAction(Intent.ACTION_VIEW);  
		Uri content_uri_browsers = Uri.parse(url); 
		intent.setData(content_uri_browsers);  
		// Names the stock browser first; where that activity is absent, any browser opens the page.
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try {
			_activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setComponent(null);
			_activity.startActivity(intent);
		}
	}
	
	public boolean isExit = false;
	      
    public void run() {
		while (!isExit) {
			try {
				this.postInvalidate();
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
