package beldetia.marvin.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that keeps track of the byte offset and the line number of the
 * read position, so that parsers can tell where an error is.
 */
public class PositionedInputStream extends FilterInputStream {

    private long offset = 0;
    private int line = 1;

    public PositionedInputStream(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        int c = super.read();
        if (c >= 0) {
            offset++;
            if (c == '\n') {
                line++;
            }
        }
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        for (int i = 0; i < n; i++) {
            if (b[off + i] == '\n') {
                line++;
            }
        }
        if (n > 0) {
            offset += n;
        }
        return n;
    }

    public long skip(long n) throws IOException {
        byte[] b = new byte[(int)Math.min(n, 4096)];
        long done = 0;
        while (done < n) {
            int r = read(b, 0, (int)Math.min(b.length, n - done));
            if (r <= 0) {
                break;
            }
            done += r;
        }
        return done;
    }

    public boolean markSupported() {
        return false;
    }

    /**
     * @return the number of bytes read so far
     */
    public long getOffset() {
        return offset;
    }

    /**
     * @return the line number (from 1) of the read position
     */
    public int getLineNumber() {
        return line;
    }
}
