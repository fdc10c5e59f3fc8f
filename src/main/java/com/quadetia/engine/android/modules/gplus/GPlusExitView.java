/*
 * Draws an exit screen and turns the back key or a touch in its bottom corners into leaving the
 * app. The bottom-left corner opens url in a browser before finishing director, and the
 * bottom-right corner only finishes. Both bitmaps are cached in static fields the first time
 * onDraw runs, chosen by the orientation of that moment.
 */
package com.quadetia.engine.android.modules.gplus;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quadetia.engine.android.Director;
import com.quadetia.engine.android.GameUtils;

public class GPlusExitView extends View {
    private Director director = null;

    private String url;
    
    /**
     * Static and shared by all instances, so the exit bar keeps the orientation picked when it was
     * first loaded.
     */
    private static Bitmap m_imgMoreGame;
    
    private static Bitmap m_exitBar;
    
    /**
     * Used by the one-argument constructor.
     */
    private static final String URL_DEFAULT =
        "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel"; 
    
    public GPlusExitView(Context context) {
        super(context);
        director = (Director) context;
        url = URL_DEFAULT;
    }

    public GPlusExitView(Context context, String url) {
        super(context);
        director = (Director) context;
        this.url = url;
    }

    protected void onDraw(Canvas canvas) {
        drawMoreGame(canvas, director.getWidth(), director.getHeight(), true, true);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bCheck = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            director.finish(true);
            bCheck = true;
        } else {
            bCheck = super.onKeyDown(keyCode, event);
        }
        return bCheck;
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Both zones are 100 pixels from the bottom and side edges, measured against the
        // director's size rather than the view's.
        if ( x > 0 && x < 100 && y > director.getHeight()-100 ) {
            this.openBrowser(true, true);
            director.finish(true);
        } else if ( x > director.getWidth()-100 && y > director.getHeight()-100 ) {
            director.finish(true);
        }
        return true;
    }

    public void drawMoreGame(Canvas g, int w, int h, boolean bButton, boolean bFlag) {
    	
        g.drawColor(0);
        
        if ( m_imgMoreGame == null ) {
            m_imgMoreGame = GameUtils.getBitmap(director, "gplus/moreGame.png");
            int orientation = director.getResources().getConfiguration().orientation;
            if ( orientation == Configuration.ORIENTATION_PORTRAIT ){
                //这里竖屏
                m_exitBar = GameUtils.getBitmap(director, "gplus/exit_normal.png");
            } else {
                m_exitBar = GameUtils.getBitmap(director, "gplus/exit.png");
            }
        }
        // Centred 16 pixels above the middle: h 800 and an image 400 high give (800 - 400 - 32) >>
        // 1 = 184.
        g.drawBitmap(m_imgMoreGame, (w - m_imgMoreGame.getWidth()) >> 1, (h - m_imgMoreGame.getHeight()-32) >> 1, null);
        // Pinned to the left of the bottom edge using the director's height, not h.
        g.drawBitmap(m_exitBar, (float)0, (float)(director.getHeight()-m_exitBar.getHeight()), null);
    }
    
    /**
     * Opens url in the stock browser activity named below.
     */
    public void openBrowser(boolean bFlag, boolean bMoreGame) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri content_uri_browsers = Uri.parse(url);
        intent.setData(content_uri_browsers);
        // Targets the stock browser activity by name; where that activity is absent, any
        // browser opens the page.
        intent.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
        try {
            director.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setComponent(null);
            director.startActivity(intent);
        }
    }
    
}
