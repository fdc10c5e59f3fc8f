/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.entity;

public interface IEntity {
	void attachChild(IEntity pEntity);

	boolean detachChild(IEntity pEntity);

	IEntity getParent();

	void setParent(IEntity pEntity);

	int getChildCount();

	IEntity getChild(int pIndex);

	IEntity getLastChild();

	/** A hidden entity hides its children too. */
	void setVisible(boolean pVisible);

	boolean isVisible();

	void setZIndex(int pZIndex);

	void setPosition(float pX, float pY);

	void setScale(float pScale);

	float getX();

	float getY();

	/** The position in the scene: the own position plus the parents' ones. */
	float getSceneX();

	float getSceneY();
}
