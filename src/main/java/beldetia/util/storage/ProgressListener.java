package beldetia.util.storage;

/**
 * Basic listener interface providing some callback methods
 * to keep the progress of the preloading process
 * 
 * @see {@link PreloadableStorage}
 */
public interface ProgressListener {
    
    public void progressStarted();
    
    /**
     * Calles on every call of {@link PreloadTask#run} method with the 
     * current percent value of preloaded work
     * 
     * @see PreloadTask 
     * @param percent percent value. The value depend on the return value of 
     * {@link PreloadableStorage#measureWork()} method
     */
    public void setProgress(int percent);
    
    /**
     * Sent from the watcher thread once all tasks have ended, including after a cancel.
     */
    public void progressFinished();
    
    /**
     * A single cancel may arrive twice: once from startPreload and once more from the watcher.
     */
    public void progressCancelled();
    
}
