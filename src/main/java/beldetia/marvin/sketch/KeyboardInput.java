package beldetia.marvin.sketch;

/**
 * Turns the characters typed on the canvas into a tool: an element symbol
 * chooses the atom tool of that element, an abbreviation the group tool;
 * while a text box is edited, the characters go into the text box.
 */
public class KeyboardInput {

    public KeyboardInput(MolEditor editor) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void add(char c) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void clear() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void complete() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void cursorDown(boolean select) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean cursorEnd(boolean select) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void cursorHome(boolean select) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void cursorLeft(boolean select) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void cursorRight(boolean select) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean cursorToRowEnd(boolean select) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void cursorToRowStart(boolean select) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void cursorUp(boolean select) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean deleteChar(boolean word) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean enter() {
        throw new UnsupportedOperationException("issue 12");
    }

    public SketchMode getSketchMode() {
        throw new UnsupportedOperationException("issue 12");
    }

    public String getTemporaryTextClipboardContents() {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean insertChar(boolean copy) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean isUnfinishedButCompletionPossible() {
        throw new UnsupportedOperationException("issue 12");
    }
}
