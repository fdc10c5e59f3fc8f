/*
 * Shows an ad panel as a floating system window after a delay, placed by a gravity string, and in
 * trial mode wires buy and done buttons on it. createTrialPanel posts all setup to a Handler on
 * the calling thread, so that thread needs a Looper. The posted task fills the shared static
 * windowManager and admobView, which removeView reads, so removeView does nothing until a first
 * task has run. _adTime is a timestamp carried across calls, and getKeyword reads one line from
 * the URL parsed in the static block.
 */
package com.quadetia.engine.android.modules.admob;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.quadetia.engine.android.util.CheckSystem;
import com.quadetia.engine.android.util.UIUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AdMob {

    /**
     * Holds -1 when no timer runs, otherwise a timestamp; each posted task either starts it at now
     * plus AD_TIME_LIMIT, pulls it back to now, or clears it and removes the panel.
     */
    private static long _adTime = -1L;
    
    private static final String URL_STR = "http://ads.example/s/k.txt";
    /**
     * Stays null when the constant fails to parse; getKeyword then reports no keyword.
     */
    private static URL _url = null;
    
    /**
     * Sixty seconds in milliseconds, added to the current time when the timer starts.
     */
    private static final int AD_TIME_LIMIT = 60000;
    
    private static View admobView = null;
    private static WindowManager windowManager = null;
    private static String keyword = null;
    
    /**
     * Replaced on every createTrialPanel call and bound to the Looper of the thread making that
     * call.
     */
    private static Handler handler;
    
    static {
        try {
            _url = new URL(URL_STR);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    public static void createTrialPanel( 
    		final Context context, 
    		final View parentView, 
    		final boolean admobTrial, 
    		final int delayMillis, 
    		final String gravityString) {
    	handler = new Handler();
    	// All window work runs in this task, delayMillis after the call; an exception anywhere
    	// inside is printed and the remaining steps are skipped.
    	handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				try {
		            // Fetched once, then reused by later tasks and by removeView.
		            if (windowManager == null) {
		                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		            }
		            // Example: a first task at t=1000 sets 61000; a second at t=30000 is before
		            // that, so the value becomes 30000; a third at t=40000 is past it, so it
		            // resets to -1 and the old panel is removed before being added again.
		            if ( _adTime >= 0L ) {
		                if (System.currentTimeMillis() < _adTime ) {
		                    _adTime = System.currentTimeMillis();
		                } else {
		                    _adTime = -1L;
		                    if ( parentView != null ) {
		                        try {
		                            windowManager.removeView(parentView);
		                        } catch ( Exception e ) {
		                            e.printStackTrace();
		                        }
		                    }
		                }
		            } else {
		                _adTime = System.currentTimeMillis() + AD_TIME_LIMIT;
		            }
		            // Full width, wrapped height, a priority phone window so it floats above other
		            // windows, and not focusable so key input still goes to the window beneath.
		            WindowManager.LayoutParams _params = new WindowManager.LayoutParams(
		                    WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 
		                    WindowManager.LayoutParams.TYPE_PRIORITY_PHONE, 
		                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
		                    PixelFormat.TRANSLUCENT);
		            if ( gravityString == null ) {
		                // Window Gravity Top right
		                _params.gravity = Gravity.TOP|Gravity.RIGHT;
		            } else {
		                String first = null;
		                String second = null;
		                // "Gravity.BOTTOM | Gravity.LEFT" splits into "Gravity.BOTTOM" and
		                // "Gravity.LEFT"; with no bar, or a bar at index 0, the whole trimmed
		                // string is the only token.
		                int begin = gravityString.indexOf("|");
		                if ( begin > 0 ) {
		                    first = gravityString.substring(0, begin).trim();
		                    second = gravityString.substring(begin+1).trim();
		                    System.out.println("gravityString first:"+first+",second:"+second);
		                } else {
		                    first = gravityString.trim();
		                }
		                // calcGravity(null) is 0, so a single token sets only its own bit.
		                _params.gravity = calcGravity(first)|calcGravity(second);
		            }
		            _params.setTitle("Admob AD");
		            // The layout must hold an AdView whose resource id is named "ad"; the id is
		            // resolved by name at run time.
		            final AdView adView = (AdView) parentView.findViewById(
		                    UIUtil.getAndroidResourceId(context, "ad", "id") );
		            // The enabled state follows the network flag as read at this moment and is not
		            // updated later.
		            if ( CheckSystem.IS_NETWORK_OK ) {
		                adView.setEnabled(true);
		            } else {
		                adView.setEnabled( false );
		            }
		            // Callbacks only log; a failed ad leaves the panel on screen.
		            adView.setAdListener(new AdListener(){
		                public void onFailedToReceiveAd(AdView ad) {
		                    Log.d("AdMob", "onFailedToReceiveAd");
		                }
		                
		                public void onFailedToReceiveRefreshedAd(AdView ad) {
		                    Log.d("AdMob", "onFailedToReceiveRefreshedAd");
		                }
		                public void onReceiveAd(AdView ad) {
		                    Log.d("AdMob", "onReceiveAd");
		                }
		                public void onReceiveRefreshedAd(AdView ad) {
		                    Log.d("AdMob", "onReceiveRefreshedAd");
		                }
		            });
		            windowManager.addView(parentView, _params);
		            // Recorded so removeView can take down the panel just added.
		            admobView = parentView;
		            
		            if ( admobTrial ) {
		                // Trial layouts must carry buttons tagged exactly "BuyButton" and
		                // "DoneButton".
		                final Button buyButton = (Button)parentView.findViewWithTag("BuyButton");
		                final Button doneButton = (Button)parentView.findViewWithTag("DoneButton");
		                buyButton.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                        windowManager.removeView(parentView);
		                        try {
		                            // The store search opens first; when no activity handles that
		                            // scheme, the web page opens instead. NEW_TASK is set because
		                            // context need not be an Activity.
		                            Intent myIntent = new Intent(Intent.ACTION_VIEW,
		                                Uri.parse("market://search?q=examplepub"));
		                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                            context.startActivity(myIntent);
		                        } catch (ActivityNotFoundException e) {
		                            Intent myIntent = new Intent(Intent.ACTION_VIEW,
		                                Uri.parse("http://www.examplepub.example/"));
		                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                            context.startActivity(myIntent);
		                        } catch ( Exception e ) {
		                            e.printStackTrace();
		                        }
		                    }
		                });
		                doneButton.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                        try {
		                            windowManager.removeView(parentView);
		                        } catch ( Exception e ) {
		                            e.printStackTrace();
		                        }
		                    }
		                });
		            }
		            
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			
			}
		}, delayMillis);
    }
    
    /**
     * Removes the panel most recently added by a posted task; any Throwable, such as removing a
     * view that is no longer attached, is printed rather than thrown.
     */
    public final static void removeView() {
        if ( windowManager != null ) {
            try {
                windowManager.removeView(admobView);
            } catch ( Throwable e ) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Maps one exact, case-sensitive token with the "Gravity." prefix to its bit and returns 0 for
     * null or any other text, so OR-ing an unknown token changes nothing.
     */
    private static final int calcGravity( String gravityStr ) {
        int gravity = 0;
        if ( gravityStr != null ) {
            if ( "Gravity.RIGHT".equals(gravityStr) ) {
                gravity |= Gravity.RIGHT;
            } else if ( "Gravity.LEFT".equals(gravityStr) ) {
                gravity |= Gravity.LEFT;
            } else if ( "Gravity.TOP".equals(gravityStr) ) {
                gravity |= Gravity.TOP;
            } else if ( "Gravity.BOTTOM".equals(gravityStr) ) {
                gravity |= Gravity.BOTTOM;
            }
        }
        return gravity;
    }

    /**
     * Returns the first line of the response, or null when the URL did not parse, the request
     * fails or the body is empty; the local variable shadows the static keyword field, which keeps
     * its value.
     */
    private static final String getKeyword() {
        String keyword = null;
        if ( _url == null ) {
            return null;
        } else {
            try {
                URLConnection urlConn = _url.openConnection();
                urlConn.connect();
    
                InputStream is  = urlConn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
    
                keyword = br.readLine();
            } catch ( Exception e ) {
                e.printStackTrace();
                keyword = null;
            }
        }
        return keyword;
    }
    

}
