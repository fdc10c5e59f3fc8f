/*
 * Shows two logos in turn, each centered on white for about two seconds, and then asks GameView to
 * switch to status 1.
 */
package com.zallalin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gx.htower.R;

public class SceneLogo extends SceneBase {

	private ResManager res;
	private Bitmap logo;
	private Bitmap nextlogo;
	
	/**
	 * preTime 0 means the timer has not started. The first Draw call sets it.
	 */
	private long preTime = 0, newTime = 0;
	public SceneLogo(ResManager resMgr, GameView gv) {
		super(resMgr, gv);
		
		logo = BitmapFactory.decodeResource(resMgr.context.getResources(), R.drawable.ctlogo);
		nextlogo = BitmapFactory.decodeResource(resMgr.context.getResources(), R.drawable.gxlogo);
		res = resMgr;
	}

	@Override
	public void Draw(Canvas canvas){
		if (logo != null && !logo.isRecycled()){
			Paint paint = new Paint();
			// Draw background
			paint.setColor(Color.rgb(0xff, 0xff, 0xff));
			canvas.drawRect(new Rect(0, 0, res.sW, res.sH), paint);
			drawImg(logo, canvas);
			MyTools.Log("drawbitmap");
		}
		if (preTime == 0){
			preTime = System.currentTimeMillis();
		}
		newTime = System.currentTimeMillis();
		// With preTime 1000 and newTime 2990, the 1990 ms threshold is met. After the first swap,
		// logo and nextlogo are the same object, so the next timeout takes the first branch.
		if (newTime - preTime >= 1990){	// 2s	
			if (logo.equals(nextlogo)){// if both logo have already been shown
				MyTools.Log("2 bmps have been shown, call SetGameStatus");
				gameView.SetGameStatus(1, null);
			}else{//	else, we switch the next bitmap, and start record time
				preTime = newTime;
				// The first logo is recycled before the reference is replaced. Drawing then uses
				// nextlogo, which is still live.
				MyTools.ClearBitmap(logo);
				logo = nextlogo;
				MyTools.Log("swith to the 2nd bitmap.");
			}
		}
	}

	@Override
	public void ReSet() {
		// ClearBitmap skips recycled bitmaps, so calling it twice when both fields point to one
		// bitmap is harmless.
		MyTools.ClearBitmap(logo);
		MyTools.ClearBitmap(nextlogo);
	}
	
	@Override
	public boolean TouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void EventNotice(int eventflg) {
		
	}
	
	public void drawImg(Bitmap img, Canvas canvas){
		Paint paint = new Paint();
		paint.setColor(Color.rgb(0xff, 0xff, 0xff));
		// Centers the image. With sW 480 and a width of 200, starX is 140. A negative value means
		// the image is larger than the screen.
		int starX = (res.sW - img.getWidth()) / 2;
		int starY = (res.sH - img.getHeight()) / 2;
		if (img != null) {
			canvas.drawBitmap(img, starX, starY, paint);
		}
	}

	@Override
	public boolean KeyEvent(KeyEvent event) {
		// Returns true, so the logo scene consumes every key event.
		return true;
	}
}
