/*
 * Wraps another input stream and counts the bytes that reads and skips consume, so a caller can
 * compare getPosition with the total size given at construction. available is derived from these
 * two values rather than asked of the wrapped stream.
 */
package beldetia.marvin.io;

import java.io.IOException;
import java.io.InputStream;

public class MonitorableInputStream extends InputStream {

    private InputStream in;
    private long totalSize;
    private long bytesRead; // counter

    public MonitorableInputStream(final InputStream in, final int nBytes) {
        this.in = in;
        this.totalSize = nBytes;
        this.bytesRead = 0;
    }

    public int read() throws IOException {
        final int bi = in.read();
        // A result of -1 means end of stream, so it is not counted as a byte.
        if (bi != -1) {
            ++bytesRead;
        }
        return bi;
    }

    public int read(final byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(final byte[] b, final int off, final int len) throws IOException {
        final int readBytes = in.read(b, off, len);
        // End of stream gives -1 and a zero-length request gives 0, and neither adds to the count.
        if (readBytes > 0) {
            bytesRead += readBytes;
        }
        return readBytes;
    }

    public long skip(final long n) throws IOException {
        final long skipped = in.skip(n);
        bytesRead += skipped;
        return skipped;
    }

    public int available() {
        // Example: a size of 1000 with 250 bytes read gives 750.
        return (int) (totalSize - bytesRead);
    }

    public long getPosition() {
        return bytesRead;
    }

    public long getSize() {
        return totalSize;
    }

    public void close() throws IOException {
        in.close();
    }

    public void mark(final int readlimit) {
        in.mark(readlimit);
    }

    public void reset() throws IOException {
        in.reset();
    }

    public boolean markSupported() {
        return in.markSupported();
    }

}
