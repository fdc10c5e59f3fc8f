/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.engine.options;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
	public enum ScreenOrientation {
		LANDSCAPE, PORTRAIT
	}

	private final Camera mCamera;

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation,
			final RatioResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		mCamera = pCamera;
	}

	public Camera getCamera() {
		return mCamera;
	}
}
