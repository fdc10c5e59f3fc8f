/* Stand-in for the engine's native part (a C++ library that is not in these sources, reached through
 * ntv.Director's native calls). It keeps the size it is started with and, on each update, takes the
 * input events that the renderer queued, as the native engine does, until it is told to stop. */
package com.quadetia.engine.android.ntv;

import java.util.ArrayList;
import java.util.List;

public class NativeEngine {
	private GLRenderer renderer;
	private final List<InputEvent> handled = new ArrayList<InputEvent>();
	private boolean running;
	private int width;
	private int height;

	public void init(GLRenderer renderer, int width, int height, String tag) {
		this.renderer = renderer;
		this.width = width;
		this.height = height;
		running = true;
	}

	/** @return false once the engine has stopped */
	public boolean update() {
		synchronized (renderer.m_queue) {
			handled.addAll(renderer.m_queue);
			renderer.m_queue.clear();
		}
		return running;
	}

	public void stop() {
		running = false;
	}

	/** The input events taken so far. */
	public List<InputEvent> handled() {
		return handled;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}
}
