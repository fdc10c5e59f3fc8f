/*
 * Builds the pause menu overlay: a background with pause title, replay, levels and help toggles
 * and an invisible close rectangle, above three panels of which one is shown at a time, namely
 * scores for the running game, an eight-cell level grid and a help picture. updateState swaps
 * panels and moves a shared back label onto the toggle that was opened. Touch-area changes are
 * posted to the engine update thread by updateTouchAreas, and isUpdatingNow blocks further state
 * changes until that post runs. updateScores rebuilds the grid from saved results, and closeMenu
 * asks for scores and removes the menu as child scene.
 */
package com.gx.htower;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class MenuScene extends CameraScene {
	private final GameActivity gameActivity;
	public enum State {
		SCORES, LEVELS, HELP, NONE
		;		
	}

	/**
	 * Starts as SCORES so createLevels in the constructor builds the grid hidden;
	 * updateState(NONE, SCORES) then shows the scores panel.
	 */
	State gameState = State.SCORES;
	
	private Sprite textLevels;
	private Sprite textBack;
	private Sprite textHelp;
	
	private ChangeableText stepsText;
	private ChangeableText timeText;
	
	private IEntity helpScreen;
	private IEntity scoresScreen;

	private IEntity levelsScreen;
	/**
	 * Background sprites of the current grid's playable cells; they are registered with the scene
	 * only while LEVELS is current.
	 */
	private ArrayList<ITouchArea> levelTouchAreas = new ArrayList<ITouchArea>();
	
	/**
	 * Set by updateState and cleared by the runnable that updateTouchAreas posts; while set,
	 * updateState does nothing. createLevels posts the same runnable, so it also clears the flag.
	 */
	private boolean isUpdatingNow = false;
	public MenuScene(final GameActivity gameActivity, int pLayerCount, Camera pCamera) {
		super(pLayerCount, pCamera);
		this.gameActivity = gameActivity;
		setBackgroundEnabled(false);
		
		Sprite popupMenu = new Sprite(0,0, gameActivity.getTextures().get("menu_bg"));
		attachChild(popupMenu);
		
		Sprite textPause = new Sprite(
				gameActivity.getActualX(R.integer.pauseTextX), 
				gameActivity.getActualY(R.integer.pauseTextY), 
				gameActivity.getTextures().get("text_pause"));
		attachChild(textPause);
		
		textLevels = new Sprite(
				gameActivity.getActualX(R.integer.levelsTextX), 
				gameActivity.getActualY(R.integer.levelsTextY), 
				gameActivity.getTextures().get("text_levels")) {
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!pSceneTouchEvent.isActionDown()) {
					return false;
				}
				
				// Toggles between LEVELS and SCORES. textBack, drawn at this spot when opened,
				// registers no touch area, so this sprite, which stays registered while hidden,
				// handles the way back.
				updateState(gameState, gameState == State.LEVELS ? State.SCORES : State.LEVELS);				
				return false;
			}
			
		};
		
		registerTouchArea(textLevels);
		attachChild(textLevels);
						
		textBack = new Sprite(
				gameActivity.getActualX(R.integer.levelsTextX), 
				gameActivity.getActualY(R.integer.levelsTextY), 
				gameActivity.getTextures().get("text_back"));
		
		textBack.setVisible(false);
		attachChild(textBack);
		
		Sprite textReplay = new Sprite(
				gameActivity.getActualX(R.integer.replayTextX), 
				gameActivity.getActualY(R.integer.replayTextY), 
				gameActivity.getTextures().get("text_replay")) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, 
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!pSceneTouchEvent.isActionDown()) {
					return false;
				}

				// Restarts through the engine's current scene, which must be a GameScene for the
				// cast; it passes null, unlike the level cells that pass a level number.
				GameActivity.setScreenIdx(1);
				closeMenu();
				((GameScene)gameActivity.getEngine().getScene()).startLevel(null);
				return false;
			}
			
		};
		
		registerTouchArea(textReplay);
		attachChild(textReplay);
						
		textHelp = new Sprite(
				gameActivity.getActualX(R.integer.helpTextX), 
				gameActivity.getActualY(R.integer.helpTextY), 
				gameActivity.getTextures().get("text_help")) {
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!pSceneTouchEvent.isActionDown()) {
					return false;
				}
				
				updateState(gameState, gameState == State.HELP ? State.SCORES : State.HELP);								
				return false;
			}
			
		};
	
		registerTouchArea(textHelp);
		attachChild(textHelp);
		
		// All three panels must exist before updateState, which dereferences them, runs.
		createLevels();
		createScores();
		createHelp();
		
		updateState(State.NONE, State.SCORES);
		
		// A 101 by 92 rectangle that is registered but never attached, so it is not drawn yet
		// still receives the taps that close the menu.
		Rectangle pTouchArea = new Rectangle(
				gameActivity.getActualX(R.integer.closeButtonX), 
				gameActivity.getActualY(R.integer.closeButtonY), 
				101, 
				92) {
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!pSceneTouchEvent.isActionDown()) {
					return false;
				}
				
				closeMenu();
				return false;
			}
			
		};

		registerTouchArea(pTouchArea);
	}
		
	public void updateScores() {
		stepsText.setText(" " + gameActivity.getSteps());
		
		float secondsElapsed = gameActivity.getSecondsElapsed();
		// Minutes and seconds both wrap at 60, so hours drop out: 3725.4 s gives m = 2, s = 5.
		int m = (int)((secondsElapsed/60) % 60);
		int s = (int)(secondsElapsed % 60);		
		timeText.setText(" " + GameScene.customFormat("00", m) + ":" + GameScene.customFormat("00", s) );
				
		// Rebuilds the grid so newly saved results and unlocked levels show.
		createLevels();
	}
	
	private void createScores() {
		scoresScreen = new Entity(0,0);
		
		scoresScreen.attachChild(new Sprite(
				gameActivity.getActualX(R.integer.firstCellX), 
				gameActivity.getActualY(R.integer.firstScoreY), 
				gameActivity.getTextures().get("text_steps")));
		
		scoresScreen.attachChild(new Sprite(
				gameActivity.getActualX(com.gx.htoweriTV.R.integer.timesX), 
				gameActivity.getActualY(com.gx.htoweriTV.R.integer.timesY), 
				gameActivity.getTextures().get("text_times")));
		
		// The nine-space initial text sets how many characters ChangeableText can later show; a
		// space plus a step count, or " mm:ss", must fit in it.
		stepsText = new ChangeableText(
				gameActivity.getActualX(com.gx.htoweriTV.R.integer.stepsCntX), 
				gameActivity.getActualY(com.gx.htoweriTV.R.integer.stepsCntY), 
				gameActivity.getFonts().get("good"), 
				"         ");
		
		timeText = new ChangeableText(
				gameActivity.getActualX(com.gx.htoweriTV.R.integer.timesCntX), 
				gameActivity.getActualY(com.gx.htoweriTV.R.integer.timesCntY), 
				gameActivity.getFonts().get("good"), 
				"         ");

		scoresScreen.attachChild(stepsText);
		scoresScreen.attachChild(timeText);
		
		attachChild(scoresScreen);
	}

	/**
	 * Static entry points with the same effect as the toggle and replay handlers, for callers
	 * holding a menu instance.
	 */
	public static void levelClicked(MenuScene menuScene) {
		menuScene.updateState(menuScene.gameState, 
				menuScene.gameState == State.LEVELS ? State.SCORES : State.LEVELS);				

	}

	public static void restartLevel(MenuScene menuScene) {
		GameActivity.setScreenIdx(1);
		menuScene.closeMenu();
		((GameScene)menuScene.gameActivity.getEngine().getScene()).startLevel(null);
		
	}

	public static void helpClicked(MenuScene menuScene) {
		menuScene.updateState(menuScene.gameState, 
				menuScene.gameState == State.HELP ? State.SCORES : State.HELP);				
	}

	private void createHelp() {
		Sprite helpSprite = new Sprite(0,0, gameActivity.getTextures().get("help"));
		
		// The help picture sits at 0,0 inside an entity placed at the help coordinates, hidden
		// until HELP is current.
		helpScreen = new Entity(
				gameActivity.getActualX(R.integer.helpX), 
				gameActivity.getActualY(R.integer.helpY));
		helpScreen.attachChild(helpSprite);
		helpScreen.setVisible(false);
		attachChild(helpScreen);
	}
	
	final void closeMenu() {
		// Resetting to SCORES first means the menu reopens on scores; if a state change is still
		// pending, isUpdatingNow makes this reset a no-op.
		updateState(gameState, State.SCORES);

		// The menu is removed by clearing the child scene of the engine's current scene, done on
		// the update thread.
		gameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.setScreenIdx(1);
				gameActivity.getEngine().getScene().clearChildScene();								
			}
		});
	}
	
	private void updateState(State prevState, State currState) {
		// Same-state calls, and calls while an earlier change is still pending, are ignored.
		if(prevState == currState || isUpdatingNow) return;
		isUpdatingNow = true;
		
		// Filled by the two switches and handed to the update thread, so registration changes take
		// effect after this method returns.
		final Collection<ITouchArea> touchAreasToUnregister = new ArrayList<ITouchArea>();
		final Collection<ITouchArea> touchAreasToRegister = new ArrayList<ITouchArea>();
	
		// Hides the previous panel and rearranges toggles so textBack sits where the opened toggle
		// was. For LEVELS to HELP: grid hidden, its cells unregistered, textHelp hidden, textBack
		// moved to the help spot, textLevels shown. NONE has no case.
		switch(prevState) {
		case SCORES:
			scoresScreen.setVisible(false);
			if(currState == State.LEVELS) {
				textLevels.setVisible(false);
				setLevelsPosition(textBack).setVisible(true);				
			} else if(currState == State.HELP) {
				textHelp.setVisible(false);
				setHelpPosition(textBack).setVisible(true);
			}
		break;
		case LEVELS:
			levelsScreen.setVisible(false);
			touchAreasToUnregister.addAll(levelTouchAreas);
			if(currState == State.SCORES) {
				textBack.setVisible(false);
				textLevels.setVisible(true);
			} else if(currState == State.HELP) {
				textHelp.setVisible(false);
				setHelpPosition(textBack); 
				textLevels.setVisible(true);
			}
		break;		
		case HELP:
			helpScreen.setVisible(false);
			if(currState == State.SCORES) {
				textBack.setVisible(false);
				textHelp.setVisible(true);
			} else if(currState == State.LEVELS) {
				textLevels.setVisible(false);
				setLevelsPosition(textBack); 
				textHelp.setVisible(true);
			}
		break;		
		}
		
		// Shows the new panel; only LEVELS adds touch areas, the grid cells.
		switch(currState) {
		case SCORES:
			scoresScreen.setVisible(true);
		break;
		case LEVELS:
			levelsScreen.setVisible(true);
			touchAreasToRegister.addAll(levelTouchAreas);			
		break;		
		case HELP:
			helpScreen.setVisible(true);
		break;		
		}
		
		// gameState changes at once, while touch areas change only when the posted runnable runs.
		gameState = currState;
		updateTouchAreas(touchAreasToUnregister, touchAreasToRegister);
	}
	
	private IEntity setHelpPosition(Sprite sprite) {
		sprite.setPosition(
				gameActivity.getActualX(R.integer.helpTextX), 
				gameActivity.getActualY(R.integer.helpTextY));
		return sprite;
	}

	private IEntity setLevelsPosition(Sprite sprite) {
		sprite.setPosition(
				gameActivity.getActualX(R.integer.levelsTextX), 
				gameActivity.getActualY(R.integer.levelsTextY));
		return sprite;
	}

	private void updateTouchAreas(
			final Collection<ITouchArea> touchAreasToUnregister,
			final Collection<ITouchArea> touchAreasToRegister) {
		// Unregisters before registering, skips a null collection and, only after both, clears
		// isUpdatingNow.
		gameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {				
				if(touchAreasToUnregister != null) {					
					for(ITouchArea ita : touchAreasToUnregister) {
						unregisterTouchArea(ita);
					}
				}

				if(touchAreasToRegister != null) {
					for(ITouchArea ita : touchAreasToRegister) {
						registerTouchArea(ita);
					}
				}
				
				MenuScene.this.isUpdatingNow = false;
			}
		});
	}
	
	/**
	 * Builds a new grid on every call. The old grid is detached and its cells leave the touch areas;
	 * the new panel is visible, and its cells touchable, only if LEVELS is current.
	 */
	private void createLevels(){
		
		// Copied before clearing, since levelTouchAreas is reused for the new grid and the old
		// cells must still be unregistered.
		final Collection<ITouchArea> oldLevelTouchAreas = new ArrayList<ITouchArea>(levelTouchAreas);
		levelTouchAreas.clear();
		if(levelsScreen != null) {
			levelsScreen.setVisible(false);
			detachChild(levelsScreen);
		}
		levelsScreen = new Entity(0,0);
		
		// Visibility follows the current state, so a rebuild while LEVELS is open shows the new
		// grid at once.
		if(gameState == State.LEVELS) {
			levelsScreen.setVisible(true);
		} else {
			levelsScreen.setVisible(false);
		}
		attachChild(levelsScreen);
		
		float levelX;
		float levelY;
		float levelTextX;
		float levelTextY;
		final Map<Integer, LevelInfo> levelsInfo = gameActivity.loadGame();
		// Eight cells in two rows of four: i 1 to 4 fill the first row, 5 to 8 the second, one
		// cellIntervalY lower. For i = 6, column 1: x = firstCellX + cellIntervalX, y = firstCellY
		// + cellIntervalY.
		for(int i=1; i<=8; i++) {
			
			if(i < 5) {
				levelX = gameActivity.getActualX(R.integer.firstCellX) + 
							(i-1) * gameActivity.getActualX(R.integer.cellIntervalX);
				
				levelY = gameActivity.getActualY(R.integer.firstCellY); 
				
				levelTextX = gameActivity.getActualX(R.integer.firstCellTextX) + 
						(i-1) * gameActivity.getActualX(R.integer.cellIntervalX);
				
				levelTextY = gameActivity.getActualY(R.integer.firstCellTextY);
			} else {
				levelX = gameActivity.getActualX(R.integer.firstCellX) + 
						(i-5) * gameActivity.getActualX(R.integer.cellIntervalX);
			
				levelY = gameActivity.getActualY(R.integer.firstCellY) +
						gameActivity.getActualY(R.integer.cellIntervalY);
				
				levelTextX = gameActivity.getActualX(R.integer.firstCellTextX) + 
						(i-5) * gameActivity.getActualX(R.integer.cellIntervalX);
				
				levelTextY = gameActivity.getActualY(R.integer.firstCellTextY) +
						gameActivity.getActualY(R.integer.cellIntervalY);
			}						
			
			// Cells show levels 3 to 10 (i = 1 is level 3), while the number texture is picked by
			// i.
			final int levelNumber = i+2;
			
			// A saved level gets a touchable cell with its best steps and time; an unsaved level
			// is touchable without stats if the level before it is saved or it is level 3; any
			// other is locked and untouchable. With levels 3 and 4 saved, level 5 is open and
			// level 6 locked.
			if(levelsInfo.containsKey(levelNumber)) {
				final TextureRegion region = gameActivity.getTextures().get("levels_bg");
				Sprite levels_bg = new Sprite(levelX, levelY, region) {

					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						if (!pSceneTouchEvent.isActionDown()) {
							return false;
						}
						GameActivity.setScreenIdx(1);
						closeMenu();
						((GameScene)gameActivity.getEngine().getScene()).startLevel(levelNumber);
						return false;
					}
					
				};
				
				levelTouchAreas.add(levels_bg);				
				levelsScreen.attachChild(levels_bg);		
				
								
				TextureRegion region2 = gameActivity.getTextures().get("levels_" + i);
				Sprite pEntity = new Sprite(levelX, levelY, region2);
				pEntity.setZIndex(10);
				levelsScreen.attachChild(pEntity);
				
				float secondsElapsed = levelsInfo.get(levelNumber).elapsedSeconds;
				int m = (int)((secondsElapsed/60) % 60);
				int s = (int)(secondsElapsed % 60);
				Font font = gameActivity.getFonts().get("good-small");
				
				// Steps, then minutes and seconds wrapped as in updateScores; 7 steps in 75 s
				// gives 7 with m = 1 and s = 15.
				String str = "" + levelsInfo.get(levelNumber).steps + " " + GameScene.customFormat("00", m) + ":" + GameScene.customFormat("00", s);
				ChangeableText text = new ChangeableText(levelTextX, levelTextY, font, str);
				text.setZIndex(11);
				levelsScreen.attachChild(text);
			
			} else if(levelsInfo.containsKey(levelNumber - 1) || isThisFirstLevel(levelNumber)) {
				final TextureRegion region = gameActivity.getTextures().get("levels_bg");
				Sprite levels_bg = new Sprite(levelX, levelY, region) {

					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						if (!pSceneTouchEvent.isActionDown()) {
							return false;
						}
						GameActivity.setScreenIdx(1);
						closeMenu();
						((GameScene)gameActivity.getEngine().getScene()).startLevel(levelNumber);
						return false;
					}
					
				};
				
				levelTouchAreas.add(levels_bg);				
				levelsScreen.attachChild(levels_bg);		
			
				TextureRegion region2 = gameActivity.getTextures().get("levels_" + i);
				Sprite pEntity = new Sprite(levelX, levelY, region2);
				pEntity.setZIndex(10);
				levelsScreen.attachChild(pEntity);
			} else {
				final TextureRegion region = gameActivity.getTextures().get("levels_bg_locked");
				Sprite levels_bg_locked = new Sprite(levelX, levelY, region);
				levelsScreen.attachChild(levels_bg_locked);					
			}
		}		
		// Old cells are always unregistered; new ones are registered here only if LEVELS is
		// current, otherwise updateState registers them when LEVELS is entered.
		updateTouchAreas(oldLevelTouchAreas, gameState == State.LEVELS ? new ArrayList<ITouchArea>(levelTouchAreas) : null);
	}
	
	/**
	 * Level 3 counts as unlocked without any saved result.
	 */
	private boolean isThisFirstLevel(int levelNumber) {
		return levelNumber == 3;
	}
	
}
