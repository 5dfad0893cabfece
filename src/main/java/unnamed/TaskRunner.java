/*
 * Runs one background task at a time on a single worker thread that getInstance creates and starts
 * on first use. runTask stores the Callback, resets and shows a progress form with a Cancel
 * command, and wakes the worker, which runs execute outside the lock. After each task, a Runnable
 * is queued on the display's event thread to refresh the navigator and report the outcome through
 * taskDone. Cancel only sets a flag that the task itself must poll.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class TaskRunner extends Thread implements CommandListener {    
    private static TaskRunner instance;
    
    private Callback pendingTask;
    private Callback runningTask;
    private Throwable error;
    /**
     * Set by the Cancel command and cleared before each task starts, so a running task can read it
     * to stop early.
     */
    public boolean cancelled;
    
    /**
     * This task owns the display while running. 
     */
    private Form form = new Form("");
    private Gauge progressGauge = new Gauge("", false, 1000, 0);
    private Command cancelCommand = new Command("Cancel", Command.STOP, 0);
    private long lastUpdate;
    
    public static final TaskRunner getInstance() {
        if ( instance == null ) {
            instance = new TaskRunner();
            instance.start();
        }
        return instance;
    }
    
    public TaskRunner() {
        super();
        form.append( progressGauge );
        form.addCommand( cancelCommand );
        form.setCommandListener( this );
    }
    
    /**
     * A second call made before the worker takes the first task replaces it. notify wakes the
     * worker waiting in run.
     */
    public synchronized final void runTask( Callback callback, String title ) {
        pendingTask = callback;
        progressGauge.setValue( 0 );
        progressGauge.setMaxValue( 1000 );
        form.setTitle( title );
        App.display().setCurrent( form );
        lastUpdate = System.currentTimeMillis();
        notify();
    }
    
    public final void setProgressMax( int value ) {
        // Kept at least 1, so a zero or negative count still gives a valid gauge.
        progressGauge.setMaxValue( Math.max( 1, value ) );
    }
    
    public final void updateProgress( int value ) {
        long current = System.currentTimeMillis();
        // Shows a value only when more than 200 ms have passed since the last shown update.
        // Example: calls every 50 ms show about one value in five, and runTask resets the timer so
        // early values are dropped.
        if ( current - lastUpdate > 200 ) {
            progressGauge.setValue( value );
            lastUpdate = current;
        }
    }
    
    public final void run() {
        while (true) {
            try {
                synchronized (this) {
                    while (pendingTask == null) {
                        wait();
                    }
                    // Taken under the lock, so a task that runTask sets meanwhile is not lost.
                    runningTask = pendingTask;
                    pendingTask = null;
                }
                cancelled = false;
                error = null;
                try {
                    runningTask.execute();
                }
                catch (Throwable t) {
                    error = t;
                    t.printStackTrace();
                }
                // The outcome callback runs on the UI event thread after the navigator refreshes.
                // It gets this task's outcome, kept here before the next task resets the fields.
                final Callback task = runningTask;
                final boolean taskCancelled = cancelled;
                final Throwable taskError = error;
                App.display().callSerially( new Runnable() {
                    public final void run() {
                        App.navigator().refresh();
                        // 1: completed, 2: failed, 3: cancelled
                        int action = 1;
                        if ( taskCancelled )
                            action = 3;
                        else if ( taskError != null )
                            action = 2;
                        task.taskDone( action );
                    }
                } );
            }
            catch (Throwable t) {
                // Catching here keeps the worker loop alive after an unexpected error, such as one
                // thrown while waiting.
                t.printStackTrace();
            }
        }
    }
    
    public final void commandAction( Command command, Displayable screen ) {
        if ( command == cancelCommand )
            cancelled = true;
    }
}
