/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.opengl.font.Font;

/** Holds at most as many characters as its first text; a longer text is cut there. */
public class ChangeableText extends Entity {
	private final int mCharactersMaximum;
	private String mText;

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText) {
		super(pX, pY);
		mCharactersMaximum = pText.length();
		mText = pText;
	}

	public void setText(final String pText) {
		setText(pText, false);
	}

	public void setText(final String pText, final boolean pAllowCharactersMaximumExceeded) {
		mText = pText.length() > mCharactersMaximum ? pText.substring(0, mCharactersMaximum) : pText;
	}

	public String getText() {
		return mText;
	}
}
