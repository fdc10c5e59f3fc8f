/*
 * Runs a three-tower disk-stacking puzzle: the constructor builds the background, the timer text,
 * four buttons and a per-frame timer handler, and cleanAndStartNew stacks currentLevel disks on
 * the center tower. A press (or a D-pad event) picks a tower from the horizontal position, and
 * doAction either lifts that tower's top disk or drops the held one. markedShape, markedShapes,
 * markedTower and markedSide carry the held disk between consecutive calls. Each tower's height
 * field tracks the stacked pixel height used to place the next disk. After every action, a full
 * left or right tower opens LevelCompletedScene, whose touch calls startNextLevel to rebuild the
 * board.
 */
package com.gx.htower;

import com.core.Debug;
import com.zallalin.MyTools;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Stack;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;

public class GameScene extends Scene implements Scene.IOnSceneTouchListener {

	private Tower leftTower = new Tower("left");
	private Tower rightTower = new Tower("right");
	private Tower centerTower = new Tower("center");
	private GameActivity activity;
	private MenuScene menuScene;
	/**
	 * Number of disks on the board, which is also the size a finished tower must reach; the
	 * constructor overwrites it, and a null argument there throws on unboxing.
	 */
	private int currentLevel = 3;
	private ChangeableText timeField;
	private ChangeableText stepsField;

	public GameScene(final int pLayerCount, final GameActivity activity, final Integer currentLevel) {
		super(pLayerCount);

		this.currentLevel = currentLevel;
		this.activity = activity;

		SpriteBackground spriteBackground = new SpriteBackground(new Sprite(0, 0, activity.getTextures().get("backgroundTexture")));
		this.setBackground(spriteBackground);
		// The rebuild is queued to the update thread, so the disks appear after construction;
		// activity must already be assigned because the queued work reads it.
		this.cleanAndStartNew(this);

		this.setTouchAreaBindingEnabled(true);
		setOnSceneTouchListener(this);

		menuScene = new MenuScene(activity, 1, activity.getCamera());

		timeField = new ChangeableText(activity.getActualX(R.integer.timerX), activity.getActualY(R.integer.timerY),
				this.activity.getFonts().get("good"), "           ");

		this.getLastChild().attachChild(timeField);
		Sprite button = new Sprite(activity.getActualX(R.integer.pauseButtonX), activity.getActualY(R.integer.pauseButtonY),
				activity.getTextures().get("pause")) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				// Only the press is handled, so a tap fires the button once rather than on both
				// down and up.
				if (!pSceneTouchEvent.isActionDown()) {
					return false;
				}
				GameActivity.setScreenIdx(4);
				GameScene.this.showMenu();
				return true;
			}
		};
		this.registerTouchArea(button);
		this.getLastChild().attachChild(button);

		button = new Sprite(activity.getActualX(com.gx.htoweriTV.R.integer.aboutInfoButtonX),
				activity.getActualY(com.gx.htoweriTV.R.integer.aboutInfoButtonY),
				this.activity.getTextures().get("aboutinfo")) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				if (!pSceneTouchEvent.isActionDown()) {
					return false;
				}
				GameActivity.setScreenIdx(2);
				GameScene.this.showAbout();
				return true;
			}
		};

		this.registerTouchArea(button);
		this.getLastChild().attachChild(button);

		button = new Sprite(activity.getActualX(com.gx.htoweriTV.R.integer.helpInfoButtonX),
				activity.getActualY(com.gx.htoweriTV.R.integer.helpInfoButtonY),
				activity.getTextures().get("helpinfo")) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				if (!pSceneTouchEvent.isActionDown()) {
					return false;
				}
				GameActivity.setScreenIdx(3);
				GameScene.this.showHelp();
				return true;
			}
		};
		this.registerTouchArea(button);
		this.getLastChild().attachChild(button);

		button = new Sprite(activity.getActualX(com.gx.htoweriTV.R.integer.moreGamesButtonX),
				activity.getActualY(com.gx.htoweriTV.R.integer.moreGamesButtonY),
				activity.getTextures().get("moregames")) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				if (!pSceneTouchEvent.isActionDown()) {
					return false;
				}
				GameScene.this.showMoreGames();
				return true;
			}
		};

		this.registerTouchArea(button);
		this.getLastChild().attachChild(button);

		// Each frame adds the elapsed seconds to the activity's timer and shows the running total
		// as mm:ss.
		registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(final float pSecondsElapsed) {

				float timeInSeconds = activity.addSecondsToTimer(pSecondsElapsed);

				// Minutes wrap every hour: 125.4 s gives m=2, s=5 and "02:05", while 3605 s shows
				// "00:05".
				int m = (int) ((timeInSeconds / 60) % 60);
				int s = (int) (timeInSeconds % 60);
				String time = GameScene.customFormat("00", m) + ":" + GameScene.customFormat("00", s);
				timeField.setText(time);
			}

			@Override
			public void reset() {
			}
		});
	}

	/**
	 * A new DecimalFormat is built per call; with "00" single digits are zero-padded, so 5 becomes
	 * "05" and 12 stays "12".
	 */
	public static String customFormat(final String pattern, final double value) {
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		return myFormatter.format(value);
	}

	/**
	 * The lifted disk, or null when nothing is held; while it is set, the disk sits in no tower's
	 * stack.
	 */
	Disk markedShape;
	/**
	 * Side name of the tower the held disk came from, compared with != in doAction to decide
	 * whether a drop counts as a move.
	 */
	Object markedSide;
	/**
	 * Origin stack and tower of the held disk, used to put it back when a drop is refused.
	 */
	Stack<Disk> markedShapes;
	Tower markedTower;

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// Only presses are handled, and the method returns false in every case.
		if (!pSceneTouchEvent.isActionDown()) {
			return false;
		}

		float x = pSceneTouchEvent.getX();
		Disk oldMarkedShape = markedShape;
		// Bands are left (0, centerX), center (centerX, rightX) and right (rightX, SCREEN_WIDTH),
		// all with exclusive bounds, so a touch exactly on a boundary selects no tower.
		if ((this.isLeft(x))) {
			this.doAction(activity.getActualX(R.integer.leftX), leftTower);
		} else if ((this.isCenter(x))) {
			this.doAction(activity.getActualX(R.integer.centerX), centerTower);
		} else if ((x > activity.getActualX(R.integer.rightX)) && (x < GameActivity.SCREEN_WIDTH)) {
			this.doAction(activity.getActualX(R.integer.rightX), rightTower);
		}

		// The held disk is drawn at 1.3 scale, and the previously held one goes back to 1 once it
		// is dropped.
		if (oldMarkedShape != markedShape) {
			if (oldMarkedShape != null) {
				oldMarkedShape.setScale(1f);
			}

			if (markedShape != null) {
				markedShape.setScale(1.3f);
			}
		}

		// Disks start on the center tower, so a left or right tower holding all currentLevel disks
		// means the level is solved; saveGame's result decides whether the new-record label
		// appears.
		if ((this.leftTower.shapes.size() == this.currentLevel)
				|| (this.rightTower.shapes.size() == this.currentLevel)) {
			this.setChildScene(new LevelCompletedScene(activity, activity.saveGame(currentLevel)), false, true, true);
			GameActivity.setScreenIdx(5);
		}

		return false;
	}

	/**
	 * Same flow as a touch, but the tower comes from the activity's static D-pad state, checked in
	 * left, center, right order.
	 */
	private void onDPadEvent() {
		Disk oldMarkedShape = markedShape;
		if ((GameActivity.leftTower())) {
			this.doAction(activity.getActualX(R.integer.leftX), leftTower);
		} else if ((GameActivity.centerTower())) {
			this.doAction(activity.getActualX(R.integer.centerX), centerTower);
		} else if (GameActivity.rightTower()) {
			this.doAction(activity.getActualX(R.integer.rightX), rightTower);
		}

		if (oldMarkedShape != markedShape) {
			if (oldMarkedShape != null) {
				oldMarkedShape.setScale(1f);
			}

			if (markedShape != null) {
				markedShape.setScale(1.3f);
			}
		}

		if ((this.leftTower.shapes.size() == this.currentLevel)
				|| (this.rightTower.shapes.size() == this.currentLevel)) {
			this.setChildScene(new LevelCompletedScene(activity, activity.saveGame(currentLevel)), false, true, true);
			GameActivity.setScreenIdx(5);
		}
	}

	private boolean isCenter(final float x) {
		return (x > activity.getActualX(R.integer.centerX)) && (x < activity.getActualX(R.integer.rightX));
	}

	private boolean isLeft(final float x) {
		return (x > 0) && (x < activity.getActualX(R.integer.centerX));
	}

	/**
	 * Below level 10, a level of 4 or more calls payGame instead of advancing when the activity is
	 * not paid: level 3 becomes 4, but an unpaid level 4 restarts as 4. At level 10 the same level
	 * restarts.
	 */
	public void startNextLevel() {
		if (this.currentLevel < 10) {
			Debug.log(this.currentLevel, "Startnextlevel : ");
			if ((this.currentLevel >= 4) && (!activity.isPaid())) {
				activity.payGame();
			} else {
				this.currentLevel++;
			}
		}
		this.cleanAndStartNew(this);
	}

	/**
	 * Queued to the engine's update thread so detaching and rebuilding run there rather than on
	 * the calling thread.
	 */
	private void cleanAndStartNew(final Scene pScene) {
		activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				Iterator<Disk> i = GameScene.this.leftTower.shapes.iterator();
				while (i.hasNext()) {
					Disk d = i.next();
					pScene.getLastChild().detachChild(d);
				}

				i = GameScene.this.rightTower.shapes.iterator();
				while (i.hasNext()) {
					Disk d = i.next();
					pScene.getLastChild().detachChild(d);
				}

				i = GameScene.this.centerTower.shapes.iterator();
				while (i.hasNext()) {
					Disk d = i.next();
					pScene.getLastChild().detachChild(d);
				}

				// A lifted disk is in no stack, so it must be detached on its own.
				if (markedShape != null) {
					pScene.getLastChild().detachChild(markedShape);
				}
				markedShape = null;
				markedSide = null;

				GameScene.this.leftTower.shapes.clear();
				GameScene.this.centerTower.shapes.clear();
				GameScene.this.rightTower.shapes.clear();
				// Heights go back to zero so init stacks the new disks from the floor.
				GameScene.this.centerTower.height = 0;
				GameScene.this.leftTower.height = 0;
				GameScene.this.rightTower.height = 0;
				GameScene.this.init(pScene);
			}
		});
	}

	/**
	 * Three cases: with nothing held and a non-empty tower, lift its top disk; with a disk held
	 * and the drop allowed, push it here; with a disk held and the drop refused, push it back on
	 * its origin stack. Holding nothing over an empty tower does nothing.
	 */
	private void doAction(final float sideX, final Tower tower) {

		String side = tower.getSideName();
		Stack<Disk> shapes = tower.shapes;
		if ((markedShape == null) && (shapes.size() > 0)) {
			markedShape = shapes.pop();
			markedShapes = shapes;
			markedTower = tower;
			markedSide = side;
			// Height bookkeeping matches init: a disk alone on a tower counts its full height,
			// each disk above counts 0.6 of its texture height. With 50 px textures, a two-disk
			// stack is 50 + 30 = 80, and lifting the top leaves 50.
			tower.height = (int) (tower.height - (shapes.empty() ? markedShape.getHeight() : (int) getHeight(markedShape.index)));
		} else if ((markedShape != null) && (isAllowed(shapes))) {
			float h = tower.height;
			tower.height = (int) (h + (shapes.empty() ? markedShape.getHeight() : (int) getHeight(markedShape.index)));
			shapes.push(markedShape);

			// A drop on the tower it was lifted from leaves the disk where it was drawn and costs
			// no step; a move to another side repositions it and increments the step count.
			if (markedSide != side) {
				// y is the floor minus the new stack height, which already includes this disk, so
				// it sits on top of the stack.
				markedShape.setPosition(sideX, activity.getActualY(R.integer.floorY) - tower.height);
				stepsField.setText("Steps: " + activity.addStep(), true);
			}
			markedShape = null;
		} else if (markedShape != null) {
			float h = markedTower.height;

			markedTower.height = (int) (h + (markedShapes.empty() ? markedShape.getHeight() : (int) getHeight(markedShape.index)));
			markedShapes.push(markedShape);
			markedShape = null;
		}
	}

	/**
	 * Stacked contribution of disk i: 0.6 of its texture height.
	 */
	private float getHeight(final int i) {
		return activity.getTextures().get("disk_" + i).getHeight() * 0.6f;
	}

	/**
	 * Allowed on an empty stack, or when the top disk's diskWidth is strictly larger than the held
	 * one's. With diskWidth = 10 - index, disk 2 (width 8) may go on disk 1 (width 9), but not the
	 * reverse. markedShape must be non-null.
	 */
	public boolean isAllowed(final Stack<Disk> stack) {
		return (stack.size() == 0) || (stack.get(stack.size() - 1).diskWidth > markedShape.diskWidth);
	}

	/**
	 * A null level restarts the current level; above 4 without paid state, payGame is called and
	 * the level is clamped to 4.
	 */
	public void startLevel(final Integer level) {
		if (level != null) {
			int l = level.intValue();
			this.currentLevel = l;
			Debug.log(l, "startLevel: ");
			if ((l > 4) && (!activity.isPaid())) {
				activity.payGame();
				this.currentLevel = 4;
			}
		}

		this.cleanAndStartNew(this);
	}

	/**
	 * Builds currentLevel disks bottom-up on the center tower with index 1 at the floor; the steps
	 * text is created on the first call and blanked on later ones.
	 */
	private void init(final Scene scene) {
		activity.onReset();

		if (stepsField == null) {
			stepsField = new ChangeableText(activity.getActualX(R.integer.stepsX), activity.getActualY(R.integer.stepsY),
					activity.getFonts().get("good"), "           ");
			scene.getLastChild().attachChild(stepsField);
		} else {
			stepsField.setText("              ");
		}

		for (int i = 1; i <= this.currentLevel; i++) {
			float h = 0;
			if (i == 1) {
				h = activity.getTextures().get("disk_" + 1).getHeight();
			} else {
				h = getHeight(i);
			}

			// Each disk's y is the floor minus its own height minus the height already stacked on
			// the center tower.
			Disk shape = new Disk(activity.getActualX(R.integer.centerX), activity.getActualY(R.integer.floorY) - h - this.centerTower.height,
					activity.getTextures().get("disk_" + i));

			shape.index = i;
			this.centerTower.height = (int) (this.centerTower.height + h);

			scene.getLastChild().attachChild(shape);
			// A higher index gives a smaller diskWidth: level 3 yields widths 9, 8, 7 from bottom
			// to top.
			shape.diskWidth = (10 - i);
			this.centerTower.shapes.push(shape);
		}
	}

	/**
	 * Resuming always brings up the pause menu over the board.
	 */
	public void onResume() {
		GameActivity.setScreenIdx(4);
		this.showMenu();
	}

	private void showMenu() {
		boolean hasChild = this.hasChildScene();
		Debug.log(!hasChild ? "Gamescene does't have child scene..." : "Gamescene has child scene...");
		// The menu is attached only when no child scene is showing, but its scores are refreshed
		// either way.
		if (!hasChild) {
			this.setChildScene(menuScene, false, true, true);
		}
		menuScene.updateScores();
	}

	/**
	 * These static wrappers let callers that hold a GameScene trigger its private actions.
	 */
	public static void about(GameScene scene) {
		scene.showAbout();
	}

	public static MenuScene getMenuScene(GameScene gameScene) {
		return gameScene.menuScene;
	}

	public static void handleDPad(GameScene scene) {
		scene.onDPadEvent();
	}

	public static void help(GameScene scene) {
		scene.showHelp();

	}

	public static void menu(GameScene scene) {
		scene.showMenu();
	}

	public static void more(GameScene scene) {
		scene.showMoreGames();

	}

	private void showAbout() {
		this.setChildScene(new AboutScene(activity, true), false, true, true);
	}
	
	private void showHelp() {
		this.setChildScene(new HelpScene(activity, true), false, true, true);
	}

	private void showMoreGames() {
		MyTools.CallBrowser(activity, "http://wapgame.189.cn");

	}

}
