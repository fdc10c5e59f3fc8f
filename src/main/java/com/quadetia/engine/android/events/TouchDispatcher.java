package com.quadetia.engine.android.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the stage's touches to the registered delegates, lower priority values first; delegates of
 * the same priority keep the order they were added in. A began or ended touch stops at the first
 * delegate that takes it; moved and cancelled touches reach every delegate. The stage dispatches
 * from other threads than the one that registers, so each dispatch works on a copy of the list.
 */
public class TouchDispatcher {
  private static final TouchDispatcher sharedDispatcher = new TouchDispatcher();

  private static class Handler {
    final TouchDelegate delegate;
    final int priority;

    Handler(TouchDelegate delegate, int priority) {
      this.delegate = delegate;
      this.priority = priority;
    }
  }

  private final List<Handler> handlers = new ArrayList<Handler>();

  public static TouchDispatcher sharedDispatcher() {
    return sharedDispatcher;
  }

  /** A delegate that is already registered stays where it is. */
  public synchronized void addDelegate(TouchDelegate delegate, int priority) {
    int at = handlers.size();
    for (int i = handlers.size() - 1; i >= 0; i--) {
      Handler handler = handlers.get(i);
      if (handler.delegate == delegate) {
        return;
      }
      if (handler.priority > priority) {
        at = i;
      }
    }
    handlers.add(at, new Handler(delegate, priority));
  }

  /** Does nothing for a delegate that is not registered. */
  public synchronized void removeDelegate(TouchDelegate delegate) {
    for (int i = 0; i < handlers.size(); i++) {
      if (handlers.get(i).delegate == delegate) {
        handlers.remove(i);
        return;
      }
    }
  }

  public synchronized void removeAllDelegates() {
    handlers.clear();
  }

  private synchronized List<Handler> snapshot() {
    return new ArrayList<Handler>(handlers);
  }

  public void touchesBegan(MotionEvent event) {
    for (Handler handler : snapshot()) {
      if (handler.delegate.ccTouchesBegan(event)) {
        return;
      }
    }
  }

  public void touchesMoved(MotionEvent event) {
    for (Handler handler : snapshot()) {
      handler.delegate.ccTouchesMoved(event);
    }
  }

  public void touchesEnded(MotionEvent event) {
    for (Handler handler : snapshot()) {
      if (handler.delegate.ccTouchesEnded(event)) {
        return;
      }
    }
  }

  public void touchesCancelled(MotionEvent event) {
    for (Handler handler : snapshot()) {
      handler.delegate.ccTouchesCancelled(event);
    }
  }
}
