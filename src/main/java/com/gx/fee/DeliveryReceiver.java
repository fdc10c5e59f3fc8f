/*
 * Handles the delivery report broadcast for a sent SMS by reading its result code. An OK result
 * stores true under "paymentsuccess" in the "gameinfo" preferences and shows a success dialog. A
 * canceled result stores false and shows a failure dialog. Any other code does nothing.
 */
package com.gx.fee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

class DeliveryReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context _context, Intent _intent) {
        switch (getResultCode()){
            case Activity.RESULT_OK:
                activiateGame(_context, true);
                showPayStatusDlg(_context, true);
                break;
            case Activity.RESULT_CANCELED:
                activiateGame(_context, false);
                showPayStatusDlg(_context, false);
                break;
            default:
                break;
        }
        
    }
    
    private void activiateGame(Context context, boolean isPayed) {
        // Mode 0 is a private preferences file, and commit writes synchronously, so the flag is
        // stored before the dialog is built.
        context.getSharedPreferences("gameinfo", 0).edit().putBoolean("paymentsuccess", isPayed).commit();
    }
    
    private void showPayStatusDlg(Context context, boolean isPayed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView nameTextView = new TextView(context);
        builder.setTitle("提示");
        nameTextView.setText(isPayed ? "付费成功！请继续体验此款游戏。" : "付费失败！请稍后再试...");
        nameTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        builder.setView(nameTextView);
        // The dialog is not cancelable, so only the confirm button closes it; its null listener
        // just dismisses it.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", null);
        AlertDialog nameDialog = builder.create();
        nameDialog.show();
    }
}
