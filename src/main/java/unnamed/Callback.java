package unnamed;

/**
 * A task for the task runner: execute runs on its worker thread, and taskDone then gets the
 * outcome on the event thread.
 */
public interface Callback {
  public void taskDone(int outcome);
  public void execute();
}
