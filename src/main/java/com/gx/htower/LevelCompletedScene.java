/*
 * Builds the level-complete overlay: labels and values for the step count and elapsed time read
 * from the activity, plus a new-record label when isRecord is true. A press closes the overlay and
 * hides the ad on the update thread, then starts the next level on the engine's current scene.
 * That scene must be a GameScene, or the cast fails.
 */
package com.gx.htower;

import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class LevelCompletedScene extends CameraScene implements Scene.IOnSceneTouchListener {

	private GameActivity activity;

	public LevelCompletedScene(final GameActivity activity, final boolean isRecord) {
		super(1, activity.getCamera());

		this.activity = activity;
		this.setBackgroundEnabled(false);

		final float xTotalSteps = activity.getActualX(com.gx.htoweriTV.R.integer.totalstepsX);
		final float yTotalSteps = activity.getActualY(com.gx.htoweriTV.R.integer.totalstepsY);
		final TextureRegion textTotalStepsRegion = activity.getTextures().get("text_totalsteps");

		Sprite textTotalSteps = new Sprite(xTotalSteps, yTotalSteps, textTotalStepsRegion);

		this.attachChild(textTotalSteps);

		// Elapsed time uses the same mm:ss formula as the in-game timer, with minutes wrapping at
		// 60: 75 s is shown as " 01:15".
		final float elapsedSeconds = activity.getSecondsElapsed();

		int m = (int) ((elapsedSeconds / 60) % 60);
		int s = (int) (elapsedSeconds % 60);

		final float x = activity.getActualX(com.gx.htoweriTV.R.integer.total_stepsX);
		final float y = activity.getActualY(com.gx.htoweriTV.R.integer.total_stepsY);

		final Font font = activity.getFonts().get("good");
		final String steps = " " + activity.getSteps();

		final ChangeableText score = new ChangeableText(x, y, font, steps);
		this.getLastChild().attachChild(score);

		final float xTotalTimes = activity.getActualX(com.gx.htoweriTV.R.integer.totaltimesX);
		final float yTotalTimes = activity.getActualY(com.gx.htoweriTV.R.integer.totaltimesY);
		final TextureRegion textTotalTimesRegion = activity.getTextures().get("text_totaltimes");

		Sprite textTotalTimes = new Sprite(xTotalTimes, yTotalTimes, textTotalTimesRegion);

		this.attachChild(textTotalTimes);

		final float x1 = activity.getActualX(com.gx.htoweriTV.R.integer.total_timesX);
		final float y1 = activity.getActualY(com.gx.htoweriTV.R.integer.total_timesY);
		final Font font1 = activity.getFonts().get("good");

		final String time = " " + GameScene.customFormat("00", m) + ":" + GameScene.customFormat("00", s);

		final ChangeableText scoreElapsed = new ChangeableText(x1, y1, font1, time);
		this.getLastChild().attachChild(scoreElapsed);

		// isRecord is the value GameScene got from saveGame for the finished level.
		if (isRecord) {
			final float xNewRecord = activity.getActualX(com.gx.htoweriTV.R.integer.newrecordsX);
			final float yNewRecord = activity.getActualY(com.gx.htoweriTV.R.integer.newrecordsY);
			final TextureRegion textNewRecordRegion = activity.getTextures().get("text_newrecord");

			Sprite textNewRecord = new Sprite(xNewRecord, yNewRecord, textNewRecordRegion);

			this.attachChild(textNewRecord);
		}

		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListener(this);
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// Only presses are handled, so a tap advances one level rather than two.
		if (!pSceneTouchEvent.isActionDown()) {
			return false;
		}
		GameActivity.setScreenIdx(1);
		// The clear and hideAd are only queued here, while startNextLevel runs right away on the
		// touch thread and itself queues the board rebuild.
		this.activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				LevelCompletedScene.this.activity.getEngine().getScene().clearChildScene();
				LevelCompletedScene.this.activity.hideAd();
			}
		});
		((GameScene) this.activity.getEngine().getScene()).startNextLevel();
		return false;
	}
}
