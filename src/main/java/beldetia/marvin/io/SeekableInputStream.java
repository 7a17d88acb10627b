/*
 * Reads a file through a RandomAccessFile with an 8192-byte buffer. The buffer's file offset is
 * kept in bufStart, so the logical read position is bufStart + bufPos. Reads refill the buffer
 * from the file when it is used up. seek either moves inside the buffered window or drops the
 * buffer, so that the next read fills it from the new offset.
 */
package beldetia.marvin.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Buffered input stream of a file that can be repositioned.
 */
public class SeekableInputStream extends InputStream {

    private final RandomAccessFile file;
    private final byte[] buf = new byte[8192];
    /** file offset of buf[0] */
    private long bufStart = 0;
    private int bufLen = 0;
    private int bufPos = 0;

    public SeekableInputStream(File f) throws IOException {
        file = new RandomAccessFile(f, "r");
    }

    private boolean fill() throws IOException {
        // Moving bufStart past the consumed window reads the next block: bufStart 0 with bufLen
        // 8192 fills from 8192. After a far seek bufLen is 0, so the fill starts exactly at the
        // target.
        bufStart += bufLen;
        bufPos = 0;
        bufLen = 0;
        // The file pointer may not match bufStart after a seek, so it is set before every read.
        file.seek(bufStart);
        int n = file.read(buf, 0, buf.length);
        if (n <= 0) {
            return false;
        }
        bufLen = n;
        return true;
    }

    public int read() throws IOException {
        if (bufPos >= bufLen && !fill()) {
            return -1;
        }
        // The mask maps the signed byte to 0..255, so -1 only ever means end of stream.
        return buf[bufPos++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (bufPos >= bufLen && !fill()) {
            return -1;
        }
        // May return fewer bytes than asked for, at most what is left in the buffer.
        int n = Math.min(len, bufLen - bufPos);
        System.arraycopy(buf, bufPos, b, off, n);
        bufPos += n;
        return n;
    }

    public int available() throws IOException {
        // Bytes left to the end of the file, capped at the int range.
        return (int)Math.min(Integer.MAX_VALUE, length() - getFilePointer());
    }

    /**
     * @return the offset of the next byte to read
     */
    public long getFilePointer() {
        return bufStart + bufPos;
    }

    /**
     * Moves the read position to the given file offset.
     */
    public void seek(long pos) throws IOException {
        // The end of the window counts as inside it. With bufStart 8192 and bufLen 100, seek(8292)
        // sets bufPos to 100, and the next read fills from 8292.
        if (pos >= bufStart && pos <= bufStart + bufLen) {
            bufPos = (int)(pos - bufStart);
        } else {
            bufStart = pos;
            bufLen = 0;
            bufPos = 0;
        }
    }

    public long length() throws IOException {
        return file.length();
    }

    public void close() throws IOException {
        file.close();
    }
}
