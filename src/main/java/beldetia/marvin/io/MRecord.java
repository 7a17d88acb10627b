package beldetia.marvin.io;

/**
 * One record of a molecule file: its text and where it stands in the input.
 */
public class MRecord {

    private final String text;
    private final long startPosition;
    private final long endPosition;
    private final int startLine;

    MRecord(String text, long startPosition, long endPosition, int startLine) {
        this.text = text;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.startLine = startLine;
    }

    public String getText() {
        return text;
    }

    /**
     * @return the offset of the record's first byte in the input
     */
    public long getStartPosition() {
        return startPosition;
    }

    /**
     * @return the offset after the record's last byte
     */
    public long getEndPosition() {
        return endPosition;
    }

    /**
     * @return the number of lines before the record
     */
    public int getStartLine() {
        return startLine;
    }

    public String toString() {
        return text;
    }
}
