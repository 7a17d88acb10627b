/*
 * Empty ProgressListener implementation, so subclasses override only the callbacks they need.
 */
package beldetia.util.storage;

public class ProgressAdapter implements ProgressListener {
    public void progressStarted() {}

    public void setProgress(int progress) {}

    public void progressFinished() {}

    public void progressCancelled() {}
}
