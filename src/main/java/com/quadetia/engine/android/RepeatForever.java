package com.quadetia.engine.android;

public class RepeatForever extends Action {

  private Action action;
  
  protected RepeatForever(Action other) {
    this.action = other;
  }

  public static Action action(Action a) {
    return new RepeatForever(a);
  }
  
  /**
   * Never done, so updates keep reaching the wrapped action until stop(). The wrapped action is
   * restarted each time it is done.
   */
  @Override
  public boolean isDone() {
    return false;
  }
  
  @Override
  public void start(DisplayObject newTarget) {
    super.start(newTarget);
    action.start(newTarget);
  }
  
  @Override
  public void stop() {
    super.stop();
    action.stop();
  }
  
  @Override
  public void update(int input) {

    action.update(input);
    if (action.isDone()) {
      action.start(target);
    }

  }
}
