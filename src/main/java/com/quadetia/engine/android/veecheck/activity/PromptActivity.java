/*
 * Shows the same update prompt as InstallActivity. When installs from outside the market are
 * disabled or unset, it opens a dialog leading to application settings. Otherwise it loads the
 * veecheck_prompt layout and shows the confirm text with the intent's desc. It declares no onClick
 * of its own, and only supplies the Yes, No and stop views and a PrefState-backed state.
 */
package com.quadetia.engine.android.veecheck.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.quadetia.engine.android.util.UIUtil;
import com.quadetia.engine.android.veecheck.VeecheckActivity;
import com.quadetia.engine.android.veecheck.VeecheckState;
import com.quadetia.engine.android.veecheck.util.PrefState;

/**
 * 推荐安装，用户可以直接选择安装，也可以取消安装。
 */
public class PromptActivity extends VeecheckActivity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The default of 0 makes a missing setting count as disabled, and the dialog path sets no
    // content view, so the button getters then find nothing.
    final int result = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS , 0);
    if (result == 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("您需要激活\"允许安装非电子市场提供的应用程序\"功能方可升级");
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
          startActivity(intent);
        }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
      dialog.setCancelable(true);
    } else {
      // Null and the literal "null" both become empty, and escaped \n sequences stay as typed
      // rather than being turned into line breaks.
      String desc = updateIntent.getStringExtra("desc");
      if (desc == null) {
        desc = "";
      } else if (desc.equals("null")) {
        desc = "";
      } 
    
      int resourceId = UIUtil.getAndroidResourceId(getApplicationContext(), "veecheck_prompt", "layout");
      setContentView(resourceId);
      TextView tv = (TextView)findViewById(UIUtil.getAndroidResourceId(getApplicationContext(), "veecheck_prompttv", "id"));
      // The text is the veecheck_confirm_text string, then a newline, then desc, so an empty desc
      // leaves a trailing blank line.
      tv.setText(getText(UIUtil.getAndroidResourceId(getApplicationContext(), "veecheck_confirm_text", "string")).toString() + "\n" + desc);
    }
    
  }
  
  @Override
  protected VeecheckState createState() {
    // A new PrefState is made on each call.
    return new PrefState(this);
  }

  /* (non-Javadoc)
   * @see com.quadetia.engine.android.veecheck.VeecheckActivity#getNoButton()
   */
  @Override
  protected View getNoButton() {
    return findViewById(
      UIUtil.getAndroidResourceId(getApplicationContext(), "veecheck_no", "id"));
  }

  /* (non-Javadoc)
   * @see com.quadetia.engine.android.veecheck.VeecheckActivity#getYesButton()
   */
  @Override
  protected View getYesButton() {
    return findViewById(
        UIUtil.getAndroidResourceId(getApplicationContext(), "veecheck_yes", "id"));
  }

  /* (non-Javadoc)
   * @see com.quadetia.engine.android.veecheck.VeecheckActivity#getStopCheckBox()
   */
  @Override
  protected Checkable getStopCheckBox() {
    return (Checkable)findViewById(
      UIUtil.getAndroidResourceId(getApplicationContext(), "veecheck_stop", "id"));
  }

}
