/* Stand-in for the AdMob SDK's ad view (an ad service, not rebuilt). It shows a plain "Ad" box and
 * reaches no ad server: once shown, it tells its listener that no ad came. */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final Paint paint = new Paint();
	private AdListener listener;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		setMinimumHeight(48);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onFailedToReceiveAd(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(isEnabled() ? Color.LTGRAY : Color.GRAY);
		canvas.drawText("Ad", 12, 32, paint);
	}
}
