/*
 * Daemon thread that waits, then drains task names from a Scheduler, taking priority items first.
 * It looks each name up as a module-loader task and runs it. Names already run are kept in a
 * static list shared by all instances, so a name runs at most once across loaders. Unknown names
 * are skipped without being recorded, and a failing task is logged while the loop continues.
 * setScheduler must be called before start, because run uses the scheduler without a null check.
 */
package beldetia.marvin.sketch.swing;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Preloads swing tasks after a delay, taking the task names from the scheduler
 * in order of their priority.
 * Ensuring that tasks has been already loaded they are not loaded again.
 */
public class ScheduledLoader extends Thread {
    /**
     * Start delay in milliseconds, as passed to Thread.sleep.
     */
    private static final long DEFAULT_DELAY = 5L;
    private final long delay;
    private Scheduler scheduler = null;

    private static Vector loaded = new Vector();

    public ScheduledLoader() {
        this(DEFAULT_DELAY);
    }

    public ScheduledLoader(long delay) {
        this(delay, NORM_PRIORITY);
    }

    public ScheduledLoader(long delay, int priority) {
        super("ScheduledLoader");
        this.delay = delay;
        setPriority(priority);
        // As a daemon, a pending preload does not keep the JVM alive.
        setDaemon(true);
    }

    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {

        try {
            Thread.sleep(delay);
        } catch (InterruptedException e1) {
            // An interrupt during the initial sleep ends the thread before any task runs.
            return;
        }

        String taskName = null;
        Runnable task;
        while ((taskName = scheduler.pollFromHighest()) != null) {
            if (loaded.contains(taskName)) {
                continue;
            }
            task = SketchModuleLoaderTask.getTask(taskName);
            if (task == null) {
                continue;
            }
            // Recorded before running, so a task that throws is not retried.
            loaded.add(taskName);
            try {
                task.run();
                yield();
            } catch (Throwable th) {
                Logger.getLogger(
                    ScheduledLoader.class.getName()).log(
                    Level.WARNING, "Failed to run task: " + task, th);
            }
            // Checked after each task; interrupted() also clears the flag.
            if (interrupted()) {
                break;
            }
        }
    }
}
