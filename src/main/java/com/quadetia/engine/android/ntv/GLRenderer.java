/*
 * Drives a native engine from a GLSurfaceView render thread, using the hosting Context as a
 * Director that supplies nativeInit, nativeUpdate and finish. onSurfaceChanged initializes the
 * native side and sets m_initialized. From then on, each onDrawFrame runs handleEvents and one
 * nativeUpdate until that returns false. That sets m_exitRequested and finishes the activity.
 * Touch delegators append InputEvents to the public m_queue.
 */
package com.quadetia.engine.android.ntv;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

	private final static String TAG = GLRenderer.class.getSimpleName();
	
	public Director director;
	public boolean m_exitRequested = false;
	public boolean m_initialized = false;
	public ArrayList<InputEvent> m_queue = new ArrayList<InputEvent>();
	public ArrayList<Runnable> m_runnableQueue = new ArrayList<Runnable>();
	
	public GLRenderer(Context context) {
		// The cast throws ClassCastException unless the Context passed in is a Director.
		director = (Director) context;
	}

	public byte[] readFile(String string) {
	    return null;
	}

	public byte[] readFileUnCompressed(String string) {
	    return null;
	}

	public byte[] readFileCompressed(String string) {
	    return null;
	}

	public void handleEvents() {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Frames before onSurfaceChanged, or after exit was requested, do nothing, so nativeUpdate
		// is never called before nativeInit or after finish.
		if(!m_initialized || m_exitRequested) {
			return;
		}
		
		handleEvents();
		
		// Returning false ends the activity, and the flag set here stops later frames while finish
		// takes effect.
		if (!director.nativeUpdate()) {
			Log.i(TAG, "Exiting because nativeUpdate returned false");
			m_exitRequested = true;
			director.finish();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.i(TAG, "onSurfaceChanged, begin");
		// Passes the Director's stored width and height rather than w and h, and runs on every
		// surface change, so nativeInit can be called more than once.
		director.nativeInit(this, director.width, director.height, Director.TAG);
		m_initialized = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only logs; native setup waits for onSurfaceChanged, which the view calls after creation
		// with the surface size.
		Log.i(TAG, "onSurfaceCreated, begin");
	}

}
