/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
