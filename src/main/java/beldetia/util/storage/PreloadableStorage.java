package beldetia.util.storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An in memory storage specification which provides methods
 * to:
 * <ul><li> Preload its records in a background thread 
 * <li> Let the user to track the preload progress
 * <li> Filter out the needless work
 * <li> Cancel the preload 
 * </ul> 
 * 
 * 
 */
public abstract class PreloadableStorage extends Storage {

    private List progressListeners = new ArrayList();
    private boolean cancelled = false;
    private ExecutorService executor = null;
    private List pendingTasks = new ArrayList();

    private int totalWork = 0;
    private int finishedWork = 0;

    private Thread preloadThread = null;

    /**
     * Returns a new Executor
     */
    protected abstract ExecutorService getDefaultExecutor();

    /**
     * Calles at the preload start, when listeners are  registered to measure 
     * the amount of work to be done in this component. The return value serves
     * as a base for the progress in the registered listeners
     * 
     * @see #addProgressListener(ProgressListener) 
     */
    protected abstract int measureWork();

    /**
     * A synchronized call, preferably to be called in one thread to 
     * start the background preload
     */
    public synchronized void startPreload() {
        // totalWork is measured only when listeners exist. With none it stays 0, and
        // updateProgress then reports 0 percent.
        if (hasListeners()) {
            totalWork = measureWork();
        }
        // The executor is fetched again on every start, so each preload run gets its own executor.
        this.executor = getDefaultExecutor();
        // Listeners hear progressStarted before any task is submitted, so no setProgress call can
        // arrive ahead of it.
        notifyProgressStarted();

        // Cancellation is checked before each submit. Tasks already handed to the executor still
        // start, but they leave early through the cancel check in PreloadTask.run.
        for (Iterator iter = pendingTasks.iterator(); iter.hasNext();) {
            PreloadTask task = (PreloadTask)iter.next();
            if (isCancelled()) {
                notifyProgressCancelled();
                break;
            }
            executor.submit(task);
        }
        // Tasks left unsubmitted by a cancel are dropped here rather than kept.
        pendingTasks.clear();

        // The watcher starts only after all submits because it shuts the executor down first, and
        // an executor that is shut down rejects new tasks.
        preloadThread = new Thread(new Watcher());
        preloadThread.start();
    }

    /**
     * Call it when the current thread must wait until the background preload is
     * done. It is optional to call this method. If one call this, it returns
     * once the background watcher thread has finished, after the registered
     * {@link ProgressListener} instances received the call of
     * {@link ProgressListener#progressFinished()}. See
     * {@link Thread#join()} for more details
     * 
     * @throws {@link InterruptedException} 
     */
    public synchronized void joinPreload() throws InterruptedException {
        // startPreload must have run first. With assertions disabled, a null thread throws
        // NullPointerException here instead.
        assert preloadThread != null : "Cannot join until the preload is not started";
        preloadThread.join();
    }

    /**
     * Returns true if this component has started to preload its records in the background.
     */
    public synchronized boolean isPreloadingStarted() {
        return preloadThread != null;
    }

    /**
     * Use this method to cancel the preload.
     * 
     * Pay attention to the fact that cancelling preload doesn't need to happen
     * immediately. E.g. if all the sub tasks added to the pool, then the
     * receiving a cancel notice can have no effect. Fortunately one can observe
     * whether the preload was cancelled in any long run code implementation
     * with the {@link #isCancelled()} method.
     */
    public void setCancelled() {
        this.cancelled = true;
    }

    /**
     * Returns true if the preload was cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns true if there are registered progress listeners
     */
    protected boolean hasListeners() {
        return !progressListeners.isEmpty();
    }

    /**
     * Registers listeners for being notified on the preload progress
     */
    public void addProgressListener(ProgressListener l) {
        if (l == null) return;
        progressListeners.add(l);
    }

    /** 
     * Removes formerly registered listeners
     * @param l listener to remove
     */
    public void removeProgressListener(ProgressListener l) {
        progressListeners.remove(l);
    }

    /**
     * Submit task to be added to the thread pool when the preload is started
     * @param task the task to submit
     * @return true if the preload didn't start yet
     */
    protected boolean submitTask(PreloadTask task) {
        // Once the watcher thread exists, tasks are refused, since the executor has been or will
        // be shut down.
        if (preloadThread != null) return false;
        pendingTasks.add(task);
        return true;
    }

    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("Measured work amount:").append(totalWork).append("\n");
        res.append("Finised work amount:").append(finishedWork).append("\n");
        res.append("Preload started:").append(preloadThread != null).append(
                "\n");
        // executor is null until startPreload runs, so this line needs a started preload.
        res.append("Service finished and terminated:").append(
                executor.isTerminated()).append("\n");
        res.append(super.toString());
        return res.toString();
    }

    /**
     * progressStarted runs on the thread calling startPreload. setProgress runs on executor
     * threads, and progressFinished runs on the watcher thread.
     */
    private void notifyProgressStarted() {
        for (Iterator iter = progressListeners.iterator(); iter.hasNext();) {
            ProgressListener element = (ProgressListener)iter
                    .next();
            element.progressStarted();
        }
    }

    /**
     * works is the number of entries one task stored. Skipped or empty tasks pass 0, so every task
     * still triggers one setProgress. Integer division floors the result: with totalWork 3 and 1
     * finished, listeners get 33.
     */
    private void updateProgress(int works) {
        finishedWork += works;
        int percent = 0;
        // This guards against division by zero when no work was measured.
        if (totalWork != 0) {
            percent = finishedWork * 100 / totalWork;
        }
        for (Iterator iter = progressListeners.iterator(); iter.hasNext();) {
            ProgressListener element = (ProgressListener)iter
                    .next();
            element.setProgress(percent);
        }
    }

    private void notifyProgressCancelled() {
        for (Iterator iter = progressListeners.iterator(); iter.hasNext();) {
            ProgressListener element = (ProgressListener)iter
                    .next();
            element.progressCancelled();
        }
    }

    private void notifyProgressFinished() {
        for (Iterator iter = progressListeners.iterator(); iter.hasNext();) {
            ProgressListener element = (ProgressListener)iter
                    .next();
            element.progressFinished();
        }
    }

    PreloadTask createTask() {
        return new PreloadTask() {
            protected List runImpl() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {}

                if (Thread.currentThread().isInterrupted() || isCancelled()) {
                    return null;
                }

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {}

                List res = new ArrayList();
                res.add(new PreloadableStorage.Entry(null, null));
                return res;
            }
        };
    }

    /**
     * Runs a progress loop until all tasks aren't finished 
     * @see PreloadableStorage#startPreload()
     */
    private class Watcher implements Runnable {

        /**
         * Shuts the executor down, then polls every 500 ms until all submitted tasks end. On a
         * cancel it notifies once and interrupts running tasks through shutdownNow.
         * progressFinished is sent in every case, including after a cancel.
         */
        public void run() {
            // No listener is notified when there is no executor.
            if (executor == null) return;
            executor.shutdown();
            boolean terminated = executor.isTerminated();
            boolean cancelNotified = false;
            while (!terminated) {
                // cancelNotified keeps this loop from sending progressCancelled more than once.
                if (!isCancelled() || cancelNotified) {
                    try {
                        executor.awaitTermination(500, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ex) {}
                } else {
                    notifyProgressCancelled();
                    cancelNotified = true;
                    executor.shutdownNow();
                }
                if (Thread.currentThread().isInterrupted()) {
                    executor.shutdownNow();
                }
                terminated = executor.isTerminated();
            }
            notifyProgressFinished();
        }
    }

    /**
     * A {@link Runnable} preloading a set of records.
     *
     */
    public abstract class PreloadTask implements Runnable {

        protected PreloadTask() {
            super();
        }

        /**
         * A task skipped for a cancel or an interrupt still reports 0 finished work, so listeners
         * get one progress call per task.
         */
        public final void run() {
            if (isCancelled() || Thread.currentThread().isInterrupted()) {
                updateProgress(0);
                return;
            }

            List entries = runImpl();
            // A null result from runImpl counts as no work, and nothing is stored.
            if (entries == null) {
                updateProgress(0);
                return;
            }
            for (Iterator iter = entries.iterator(); iter.hasNext();) {
                Entry element = (Entry)iter.next();
                // putRecord locks the shared map, so tasks on different pool threads can store
                // records at the same time.
                putRecord(element.getKey(), element.getRecord());
            }
            // Progress advances by the entry count, so the percentage reaches 100 only when
            // measureWork returns the total number of entries the tasks store.
            updateProgress(entries.size());
        }

        /**
         * Derieved classes may implement here to do something minimal. The
         * superclass takes care of filling the cache with the
         * {@link PreloadableStorage.Entry}, returned as a List of this
         * method and updating the progress notifications.
         * 
         * <br><b>Warning:</b> If you cancel this task here, then you
         * can leave the preloading process without updating the progress state variable.
         * Fill the <code>List</code> with the entries if that is possible, otherwise
         * return with an empty list as the result
         * 
         * @return list of computed records
         */
        protected abstract List runImpl();
    }

}
