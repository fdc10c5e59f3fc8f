/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.opengl.font;

import java.util.HashSet;
import java.util.Set;

public class FontManager {
	private final Set<Font> mFonts = new HashSet<Font>();

	public void loadFont(final Font pFont) {
		mFonts.add(pFont);
	}
}
