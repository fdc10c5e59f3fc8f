/*
 * Base prompt activity that offers an update carried as a nested intent. It inflates its layout
 * and finds its yes, no and setting buttons and its stop checkbox by name through UIUtil. It
 * enables the buttons only when an update intent is present. A click launches the update,
 * dismisses it, or opens the preferences screen, and yes or no can first record the update as
 * ignored.
 */
package com.quadetia.engine.android.veecheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;

import com.quadetia.engine.android.util.UIUtil;
import com.quadetia.engine.android.veecheck.activity.UserPreferences;
import com.quadetia.engine.android.veecheck.util.PrefState;

/**
 * THe abstract class of Veecheck notification activity.
 */
public abstract class VeecheckActivity extends Activity implements View.OnClickListener {

    protected Intent updateIntent;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout so that onPostCreate can decide whether to enable the buttons; it
        // is null when the launching intent carries no EXTRA_INTENT.
        this.updateIntent = this.getUpdateIntent();
        setContentView(UIUtil.getAndroidResourceId(this.getApplicationContext(), "veecheck_prompt",UIUtil.R_LAYOUT));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        View yes = this.getYesButton();
        View no = this.getNoButton();
        View setting = this.getSettingButton();

        // Without an update there is nothing to launch, so all three buttons stay inactive.
        if (updateIntent == null) {
            yes.setEnabled(false);
            no.setEnabled(false);
            setting.setEnabled(false);
        }
        else {
            yes.setOnClickListener(this);
            no.setOnClickListener(this);
            setting.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        Checkable stopCheckBox = this.getStopCheckBox();
        // The checkbox may be absent from the layout; stop then counts as unchecked.
        boolean stop = (stopCheckBox == null ? false : stopCheckBox.isChecked());

        if (view == this.getYesButton()) {
            // If user want to stop prompt the version, then generate a
            // VeecheckState that can ignore it.
            if (stop) {
                // Stores this update as the single ignored intent, so later checks can skip it.
                VeecheckState state = this.createState();
                state.setIgnoredIntent(updateIntent);
            }
            // Launch link first.
            startActivity(updateIntent);
            this.finish();
        }
        else if (view == this.getNoButton()) {
            // If user want to stop prompt the version, then generate a
            // VeecheckState that can ignore it.
            if (stop) {
                VeecheckState state = this.createState();
                state.setIgnoredIntent(updateIntent);
            }
            this.finish();
        }
        else if (view == this.getSettingButton()) {
            // The settings path finishes without touching the ignored state.
            Intent settingIntent = new Intent(this, UserPreferences.class);
            startActivity(settingIntent);
            this.finish();
        }
    }

    public Intent getUpdateIntent() {
        Intent intent = this.getIntent();
        return (Intent)intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Subclasses may override this to keep state elsewhere; each call builds a new PrefState.
     */
    protected VeecheckState createState() {
        return new PrefState(this);
    }

    protected View getYesButton() {
        // Each call resolves the id by name through UIUtil, which caches the id after the first
        // lookup.
        return findViewById(UIUtil.getAndroidResourceId(this.getApplicationContext(), "veecheck_yes",UIUtil.R_ID));
    }

    protected View getNoButton() {
        return findViewById(UIUtil.getAndroidResourceId(this.getApplicationContext(), "veecheck_no", UIUtil.R_ID));
    }

    protected Checkable getStopCheckBox() {
        return (Checkable)findViewById(UIUtil.getAndroidResourceId(this.getApplicationContext(), "veecheck_stop", UIUtil.R_ID));
    }
    
    protected View getSettingButton() {
        return findViewById(UIUtil.getAndroidResourceId(this.getApplicationContext(), "veecheck_setting", UIUtil.R_ID));
    }
    
}
