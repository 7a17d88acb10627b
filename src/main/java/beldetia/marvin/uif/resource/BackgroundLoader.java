package beldetia.marvin.uif.resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Background loader thread that waits for a delay and then runs the queued
 * tasks one after another.
 */
public class BackgroundLoader extends Thread {

    private static final long DEFAULT_DELAY = 5000L;

    /**
     * Add tasks before the loop starts; this list's iterator fails on later additions.
     */
    private final List         tasks;
    private final long         delay;


    public BackgroundLoader() {
        this(DEFAULT_DELAY);
    }

    public BackgroundLoader(final long delay) {
        this(delay, Thread.MIN_PRIORITY);
    }


    public BackgroundLoader(final long delay, final int priority) {
        super("BackgroundLoader");
        this.delay = delay;
        tasks = new ArrayList();
        setPriority(priority);
        // As a daemon, the JVM may exit with tasks still queued.
        setDaemon(true);
    }


    /**
     * Add resources to load to the queue.
     *
     * @param tasks   resources to load
     */
    public void addAll(final Runnable[] tasks) {
        this.tasks.addAll(Arrays.asList(tasks));
    }


    /**
     * Add task to the queue.
     *
     * @param task   task to add to the queue
     */
    public void addTask(final Runnable task) {
        this.tasks.add(task);
    }


    @Override
    public void run() {
        try {
            // An interrupt during this wait ends the thread without running any task.
            Thread.sleep(delay);
        } catch (final InterruptedException ex) {
            return;
        }

        for (final Iterator i = tasks.iterator(); i.hasNext();) {
            final Runnable task = (Runnable)i.next();

            // Throwable is caught so one failing task never keeps the rest from running.
            try {
                task.run();
            } catch (final Throwable ex) { // Log the stack trace and try to continue..
                Logger.getLogger(BackgroundLoader.class.getName()).log(Level.WARNING,
                                                                       "Failed to run task: " + task,
                                                                       ex);
            }

            // interrupted() also clears the flag; an interrupt never stops a running task, only
            // the tasks after it.
            if (interrupted()) {
                return;
            }
        }
    }
}
