/*
 * Handles the sent report of an SMS: an OK result code shows a short toast, while any other code
 * logs and calls showFailed on the activity reached through MainView.mInstance, which must be set
 * by then.
 */
package com.gx.fee;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

class SentReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context _context, Intent _intent) {
        Log.v("jewels", "SentReceiver::onReceive()");
        if (getResultCode() == Activity.RESULT_OK) {
            Log.v("jewels", "SentReceiver::RESULT_OK");
            Toast.makeText(_context, "SMS sent",
                    Toast.LENGTH_SHORT).show();
        }else {
            Log.v("jewels", "SentReceiver::showFailed");
            MainView.mInstance.mActivity.showFailed();
        }
    }
}
