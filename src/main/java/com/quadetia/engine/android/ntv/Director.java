package com.quadetia.engine.android.ntv;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Hosts the native engine in a GLSurfaceView: GLRenderer starts it when the surface has its size
 * and updates it every frame, and the input delegator queues the touches for that update.
 */
public class Director extends Activity {
	public static final String TAG = "ntv";

	public int width;
	public int height;
	protected GLSurfaceView view;
	protected GLRenderer renderer;
	protected InputDelegator input;
	protected final NativeEngine engine = new NativeEngine();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		renderer = new GLRenderer(this);
		input = new SingleTouchInputDelegator(renderer);
		view = new GLSurfaceView(this);
		view.setRenderer(renderer);
		setContentView(view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return input.onTouchEvent(event);
	}

	public void nativeInit(GLRenderer renderer, int width, int height, String tag) {
		engine.init(renderer, width, height, tag);
	}

	public boolean nativeUpdate() {
		return engine.update();
	}
}
