/*
 * Shows the about screen as a one-layer overlay on the activity camera: the menu background sprite
 * plus the about content sprite, offset to a position held in integer resources. The first
 * touch-down anywhere sets the screen index back to 1 and clears the child scene of the current
 * engine scene, closing this overlay; the touch is still reported as unhandled.
 */
package com.gx.htower;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class AboutScene extends CameraScene implements
	Scene.IOnSceneTouchListener{
	private GameActivity activity;
	private IEntity aboutScreen;
	
	public AboutScene(final GameActivity activity, boolean isRecord) {
		super(1, activity.getCamera());
		this.activity = activity;
		// With its own background off, the scene below stays drawn around the sprites.
		setBackgroundEnabled(false);
		
		// 背景
		final Sprite popupMenu = new Sprite(0.0f, 0.0f,
				activity.getTextures().get("menu_bg"));
		this.attachChild(popupMenu);
		
		createAbout();
		
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListener(this);
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if (!pSceneTouchEvent.isActionDown()) {
			return false;
		}
		GameActivity.setScreenIdx(1);
		this.activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the engine update thread, so the scene graph is changed there and not
				// inside touch dispatch.
				AboutScene.this.activity.getEngine().getScene().clearChildScene();
			}
		});
		return false;
	}
	
	private void createAbout() {		
		final Sprite aboutSprite = new Sprite(0, 0, activity.getTextures().get("aboutcnt"));
		aboutScreen = new Entity(activity.getActualX(R.integer.helpX), activity.getActualY(R.integer.helpY));
		aboutScreen.attachChild(aboutSprite);
		
		aboutScreen.setVisible(true);
		attachChild(aboutScreen);		
	}
	
}
