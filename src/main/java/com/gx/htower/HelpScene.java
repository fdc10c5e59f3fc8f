/*
 * Shows a modal help overlay: a menu background sprite and the help image inside an entity placed
 * at the scaled help coordinates. Any press sets the screen index to 1 and, on the update thread,
 * clears the child scene of the engine's current scene, which closes this overlay.
 */
package com.gx.htower;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class HelpScene extends CameraScene implements Scene.IOnSceneTouchListener {

	private GameActivity activity;
	private IEntity helpScreen;

	public HelpScene(final GameActivity activity, final boolean isRecord) {
		super(1, activity.getCamera());

		this.activity = activity;
		// Without its own background, the scene underneath stays visible around the sprites.
		this.setBackgroundEnabled(false);

		final Sprite popupMenu = new Sprite(0, 0, activity.getTextures().get("menu_bg"));
		this.attachChild(popupMenu);

		this.createHelp();
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListener(this);
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// Returns false in every case; only presses close the overlay.
		if (!pSceneTouchEvent.isActionDown()) {
			return false;
		}
		GameActivity.setScreenIdx(1);
		activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				HelpScene.this.activity.getEngine().getScene().clearChildScene();
			}
		});
		return false;
	}

	private void createHelp() {

		final Sprite table = new Sprite(0, 0, activity.getTextures().get("help"));

		helpScreen = new Entity(activity.getActualX(R.integer.helpX), activity.getActualY(R.integer.helpY));
		helpScreen.attachChild(table);
		helpScreen.setVisible(true);
		attachChild(helpScreen);
	}

}
