package com.gx.htower;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the tower game as a user would: taps on the render view, key presses, time passing. */
class TowerPlayer {
	static final float LEFT = 160, CENTER = 480, RIGHT = 800, FLOOR = 400;

	final ActivityController<GameActivity> controller;
	final GameActivity game;

	TowerPlayer() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		controller.windowFocusChanged(true);
		game = controller.get();
		tick(100);
	}

	void tick(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A tap at camera coordinates; the view is 960x540 under the tests' qualifiers. */
	TowerPlayer tap(float x, float y) {
		View view = game.findViewById(R.id.game_rendersurfaceview);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		tick(60);
		return this;
	}

	TowerPlayer keys(int... codes) {
		for (int code : codes) {
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			tick(60);
		}
		return this;
	}

	/** Moves n disks by the tower keys (1 left, 2 centre, 3 right). */
	TowerPlayer solve(int n, int from, int to) {
		if (n > 0) {
			int via = 6 - from - to;
			solve(n - 1, from, via);
			keys(KeyEvent.KEYCODE_0 + from, KeyEvent.KEYCODE_0 + to);
			solve(n - 1, via, to);
		}
		return this;
	}

	/** Taps the middle of the sprite placed at the two integer resources. */
	TowerPlayer tapAt(int xId, int yId) {
		return tap(game.getActualX(xId) + 20, game.getActualY(yId) + 20);
	}

	GameScene scene() {
		return (GameScene) game.getEngine().getScene();
	}

	Scene child() {
		return scene().getChildScene();
	}

	/** The disk numbers on the tower whose disks stand at x, bottom first; a lifted disk counts. */
	List<Integer> tower(int xId) {
		float x = game.getActualX(xId);
		List<Disk> disks = new ArrayList<Disk>();
		IEntity layer = scene().getLastChild();
		for (int i = 0; i < layer.getChildCount(); i++) {
			if (layer.getChild(i) instanceof Disk && layer.getChild(i).getX() == x) {
				disks.add((Disk) layer.getChild(i));
			}
		}
		disks.sort((a, b) -> Float.compare(b.getY(), a.getY()));
		List<Integer> numbers = new ArrayList<Integer>();
		for (Disk d : disks) {
			numbers.add(d.index);
		}
		return numbers;
	}

	/** The text shown at the position named by the two integer resources, within the entity. */
	String text(IEntity entity, int xId, int yId) {
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity child = entity.getChild(i);
			if (child instanceof ChangeableText && child.getX() == game.getActualX(xId)
					&& child.getY() == game.getActualY(yId)) {
				return ((ChangeableText) child).getText().trim();
			}
			String inner = text(child, xId, yId);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Every text in the entity and its children, in order. */
	List<String> texts(IEntity entity) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity child = entity.getChild(i);
			if (child instanceof ChangeableText) {
				texts.add(((ChangeableText) child).getText().trim());
			}
			texts.addAll(texts(child));
		}
		return texts;
	}

	/** Whether a visible sprite of that asset stands in the entity, under visible parents. */
	boolean shows(IEntity entity, String asset) {
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity child = entity.getChild(i);
			if (child.isVisible() && (child instanceof Sprite
					&& ((Sprite) child).getTextureRegion().getName().endsWith("/" + asset + ".png")
					|| shows(child, asset))) {
				return true;
			}
		}
		return false;
	}

	String steps() {
		return text(scene(), R.integer.stepsX, R.integer.stepsY);
	}

	String timer() {
		return text(scene(), R.integer.timerX, R.integer.timerY);
	}
}
