/*
 * Sends a text message through the GSM SmsManager and routes its sent and delivered reports back
 * as SMS_SENT and SMS_DELIVERED broadcasts, handled by a SentReceiver and a DeliveryReceiver. The
 * constructor builds both pending intents and registers both receivers on the given context.
 * Later, destructor must be called with that same context to unregister them, and send may be
 * called any number of times in between.
 */
package com.gx.fee;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;
import android.util.Log;

public class SendSms {
    String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";
    PendingIntent mSentPI;
    PendingIntent mDeliveredPI;
    SentReceiver mSentRec;
    DeliveryReceiver mDeliveryRec;
    Context mContext;
    public SendSms(Context context) {
        mSentPI = PendingIntent.getBroadcast(context, 0,new Intent(SENT), 0);
        mDeliveredPI = PendingIntent.getBroadcast(context, 0,new Intent(DELIVERED), 0);
        mSentRec = new SentReceiver();
        mDeliveryRec =  new DeliveryReceiver();
        mContext = context;
        mContext.registerReceiver(mSentRec, new IntentFilter(SENT));
        mContext.registerReceiver(mDeliveryRec, new IntentFilter(DELIVERED));
    }
    
    public void destructor(Context context) {
        context.unregisterReceiver(mSentRec);
        context.unregisterReceiver(mDeliveryRec);
    }
    
    public void send(String phoneNum, String content) {
        
        SmsManager smsManager = SmsManager.getDefault();
            try {
                smsManager.sendTextMessage(phoneNum, null, content, mSentPI, mDeliveredPI); 
                Log.v("OldField", "sendTextMessage");
            }catch (Exception e) {
                e.printStackTrace();
            }            
        
    }
}
