package beldetia.common.util;

/**
 * Receives progress reports of long operations such as reading files.
 */
public interface MProgressMonitor {
}
