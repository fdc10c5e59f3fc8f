/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a child list, a parent link and a position; visibility, z-index and scale are only stored.
 * The scene position adds raw offsets up the parent chain.
 */
public class Entity implements IEntity {
	private final List<IEntity> mChildren = new ArrayList<IEntity>();
	private IEntity mParent;
	private boolean mVisible = true;
	private int mZIndex;
	private float mScale = 1;
	protected float mX;
	protected float mY;

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		final boolean removed = mChildren.remove(pEntity);
		if (removed) {
			pEntity.setParent(null);
		}
		return removed;
	}

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void setParent(final IEntity pEntity) {
		mParent = pEntity;
	}

	@Override
	public int getChildCount() {
		return mChildren.size();
	}

	@Override
	public IEntity getChild(final int pIndex) {
		return mChildren.get(pIndex);
	}

	@Override
	public IEntity getLastChild() {
		return mChildren.isEmpty() ? null : mChildren.get(mChildren.size() - 1);
	}

	@Override
	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setZIndex(final int pZIndex) {
		mZIndex = pZIndex;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public void setScale(final float pScale) {
		mScale = pScale;
	}

	public float getScale() {
		return mScale;
	}

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public float getSceneX() {
		return mParent == null ? mX : mParent.getSceneX() + mX;
	}

	@Override
	public float getSceneY() {
		return mParent == null ? mY : mParent.getSceneY() + mY;
	}
}
