/*
 * Holds the context, screen size and loading state that scenes read. The constructor takes these
 * from the activity.
 */
package com.zallalin;

import android.content.Context;
import android.graphics.Bitmap;

public class ResManager {
     public enum EGameStatus {
		 ELogo,
	 };

	// App info

	public Context context;
	public Bitmap itemBg;
	public int sW;
	public int sH;
	public int loadRate;
	public EGameStatus status;
	
	private final int MaxAngle = 174;
	private final int MinAngle = 6;
	private final int AngleStep = 3;
	
	private ImgEngine imgEng;

	public ResManager(FlashMain activity) {

		context = activity.getBaseContext();
		sW = MyTools.GetScreenWidth(activity);
		sH = MyTools.GetScreenHeight(activity);

		loadRate = -1;
		imgEng = new ImgEngine();
	}

	
	
}
