/* Stand-in for the mobile game billing service's activation page, which can't be had. It never
 * activates: it reaches no billing server, and answers onNetworkError on the UI thread. */
package cn.emagsoftware.gamebilling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CMWebView extends View {
	public interface BillingActivation {
		void onNetworkError();

		void onFinish();

		void onCancel();

		void onUsingCMWAPOnAndroid();

		void onActivate(String code);
	}

	private final Paint paint = new Paint();
	private BillingActivation activation;
	private String url;

	public CMWebView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
	}

	/** Opens the activation page at the url; the answer comes back through the activation. */
	public void initialize(BillingActivation activation, String url) {
		this.activation = activation;
		this.url = url;
		post(new Runnable() {
			@Override
			public void run() {
				CMWebView.this.activation.onNetworkError();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.DKGRAY);
		canvas.drawText("Billing: " + url, 20, 40, paint);
	}
}
