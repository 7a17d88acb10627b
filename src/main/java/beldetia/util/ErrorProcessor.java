package beldetia.util;

/**
 * Interface for a custom error processing routine.
 */
public interface ErrorProcessor {
    /**
     * Process the error passed as Throwable.
     * 
     * @param ex Throwable to report.
     * @return true if processing can continue, false otherwise. 
     */
    boolean processError(Throwable ex);
}
