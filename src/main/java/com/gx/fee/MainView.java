package com.gx.fee;

import android.view.View;

/**
 * The paying screen's view. The last one made is mInstance, so that the fee's receivers reach the
 * activity that shows it.
 */
public class MainView extends View {
	public static MainView mInstance;
	public final MainActivity mActivity;

	public MainView(MainActivity activity) {
		super(activity);
		mActivity = activity;
		mInstance = this;
	}
}
