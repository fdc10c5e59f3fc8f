package com.quadetia.engine.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.quadetia.engine.android.net.BetterHttpRequest;
import com.quadetia.engine.android.veecheck.Veecheck;

/**
 * When network is changed, this broadcast receiver 
 * captures the changes and update the app configuration.
 */
public class ConnectionBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectionBroadcastReceiver";
    
	@Override
	public void onReceive(Context context, Intent intent) {
		// If receive Intent#CONNECTIVITY_CHANGE from system, 
		// then try to check all the network information.
		String action = intent.getAction();
        if ( !action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
            Log.w(TAG, "onReceived() called with  " + intent);
            return;
        }
        
        CheckSystem.checkNetwork(context);
        
        //Update the proxy settings of BetterHttpRequest
        BetterHttpRequest.updateProxySettings(context);
        
        //Reschedule the Veecheck
        Intent veecheckIntent = new Intent( Veecheck.getRescheduleAction(context) ); 
		context.sendBroadcast(veecheckIntent);
	}

}
