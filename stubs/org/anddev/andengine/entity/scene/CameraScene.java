/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.entity.scene;

import org.anddev.andengine.engine.camera.Camera;

/** A scene in camera coordinates, which are the scene coordinates here. */
public class CameraScene extends Scene {
	public CameraScene(final int pLayerCount, final Camera pCamera) {
		super(pLayerCount);
	}
}
