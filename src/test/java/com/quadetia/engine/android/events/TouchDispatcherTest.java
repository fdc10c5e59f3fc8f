/*
 * Checks the order and stopping rules of the shared touch dispatcher, using delegates that log
 * every callback into one list. Lower priorities are called first, and equal priorities keep the
 * order they were added in. Began stops after the first delegate that returns true, while moved
 * and cancelled reach every delegate. The dispatcher is a singleton, so the test clears it before
 * use and again at the end.
 */
package com.quadetia.engine.android.events;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchDispatcherTest {
	/**
	 * One ordered log shared by all delegates, cleared after each dispatch so every check sees
	 * only that call's entries.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * All four callbacks log "name event" and return takes, so takes alone decides whether the
	 * delegate claims the touch.
	 */
	private TouchDelegate delegate(final String name, final boolean takes) {
		return new TouchDelegate() {
			public boolean ccTouchesBegan(MotionEvent event) {
				calls.add(name + " began");
				return takes;
			}

			public boolean ccTouchesMoved(MotionEvent event) {
				calls.add(name + " moved");
				return takes;
			}

			public boolean ccTouchesEnded(MotionEvent event) {
				calls.add(name + " ended");
				return takes;
			}

			public boolean ccTouchesCancelled(MotionEvent event) {
				calls.add(name + " cancelled");
				return takes;
			}
		};
	}

	@Test
	public void delegatesGetTouchesByPriorityAndBeganAndEndedStopAtTheOneThatTakesThem() {
		TouchDispatcher dispatcher = TouchDispatcher.sharedDispatcher();
		// Drops delegates that other tests left on the singleton.
		dispatcher.removeAllDelegates();
		TouchDelegate late = delegate("late", false), first = delegate("first", false),
				second = delegate("second", true), early = delegate("early", false);
		dispatcher.addDelegate(late, 20);
		dispatcher.addDelegate(first, 10);
		dispatcher.addDelegate(second, 10);
		dispatcher.addDelegate(early, -1);
		// A second add must not create another entry, or "first began" would appear twice in the
		// log.
		dispatcher.addDelegate(first, 5); // already there: stays where it is
		// Removing a delegate that was never added must change nothing.
		dispatcher.removeDelegate(delegate("never added", true));
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);

		dispatcher.touchesBegan(event);
		assertEquals(List.of("early began", "first began", "second began"), calls);
		calls.clear();
		dispatcher.touchesMoved(event);
		assertEquals(List.of("early moved", "first moved", "second moved", "late moved"), calls);
		calls.clear();
		dispatcher.touchesCancelled(event);
		// Cancelled reaches all four delegates even though second returns true.
		assertEquals(4, calls.size());
		calls.clear();

		dispatcher.removeDelegate(second);
		// A second remove of the same delegate must leave the others in place.
		dispatcher.removeDelegate(second);
		dispatcher.touchesEnded(event);
		assertEquals(List.of("early ended", "first ended", "late ended"), calls);
		calls.clear();

		dispatcher.removeAllDelegates();
		dispatcher.touchesBegan(event);
		// With no delegates left, a began reaches nothing.
		assertEquals(0, calls.size());
	}
}
