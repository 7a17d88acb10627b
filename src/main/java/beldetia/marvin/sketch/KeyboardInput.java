package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.graphics.MTextBox;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the characters typed on the canvas into a tool: an element symbol
 * ("N", "Cl", typed in any case) chooses the atom tool of that element, an
 * abbreviation of the abbreviated groups ("Ph", "COOH"; as written first,
 * then in any case) the tool that places the group;
 * Delete removes the selection or the pointed atom or bond. While a text
 * box is edited (the only selected object), the keys edit its text.
 */
public class KeyboardInput {

    private static final char DELETE = (char) 0x7f;

    private final MolEditor editor;
    private final StringBuilder typed = new StringBuilder();
    private SketchMode mode;
    private AbbrevGroupStorage abbrevGroups;
    /** The text copied or deleted by word last, for the clipboard. */
    private String temporaryText;

    public KeyboardInput(MolEditor editor) {
        this.editor = editor;
        // the typed characters are forgotten once their tool has placed its
        // atom or group (the document is historized) or another tool is chosen
        PropertyChangeListener forget = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getSource() instanceof History
                        || "sketchMode".equals(e.getPropertyName()) && e.getNewValue() != mode) {
                    typed.setLength(0);
                }
            }
        };
        editor.getHistory().addPropertyChangeListener(forget);
        editor.addPropertyChangeListener(forget);
    }

    /**
     * Sets the abbreviated groups that typed abbreviations are looked up in.
     */
    public void setAbbrevGroupStorage(AbbrevGroupStorage abbrevGroups) {
        this.abbrevGroups = abbrevGroups;
    }

    /**
     * Takes a typed character.
     */
    public void add(char c) {
        MTextBox box = textBox();
        if (box != null) {
            type(box, c);
            return;
        }
        if (c == DELETE) {
            clear();
            deletePointed();
            return;
        }
        if (c == '\t') {
            complete();
            return;
        }
        if (c == '\b') {
            if (typed.length() > 0) {
                typed.setLength(typed.length() - 1);
            }
            choose();
            return;
        }
        if (!Character.isLetter(c)) {
            clear();
            return;
        }
        typed.append(c);
        if (completions(typed.toString()).isEmpty()) {
            typed.setLength(0);
            typed.append(c);
        }
        choose();
    }

    /**
     * Forgets the typed characters and the tool they chose.
     */
    public void clear() {
        typed.setLength(0);
        mode = null;
    }

    /**
     * Completes the typed characters to the element they begin, if there is
     * only one.
     */
    public void complete() {
        List<String> c = completions(typed.toString());
        if (c.size() == 1) {
            typed.setLength(0);
            typed.append(c.get(0));
            choose();
        }
    }

    /**
     * Tells whether the typed characters are no element yet but begin one.
     */
    public boolean isUnfinishedButCompletionPossible() {
        return typed.length() > 0 && atno(typed.toString()) == 0
            && !completions(typed.toString()).isEmpty();
    }

    /**
     * Takes the Enter key: a new line in a text box.
     *
     * @return whether the key was used
     */
    public boolean enter() {
        MTextBox box = textBox();
        if (box == null) {
            return false;
        }
        box.addString("\n");
        editor.updateDisplay();
        return true;
    }

    /**
     * Gets the tool the typed characters chose, or null.
     */
    public SketchMode getSketchMode() {
        return mode;
    }

    private void choose() {
        Molecule group = abbrevGroup(typed.toString());
        int atno = atno(typed.toString());
        mode = group != null ? editor.createSM(group) : atno > 0 ? new AtomSM(editor, new MolAtom(atno)) : null;
    }

    /**
     * Gets the group of an abbreviation as written, else in any case, ready
     * to place as the group templates are (contracted, without the atoms of
     * its attachment points); null if there is none.
     */
    private Molecule abbrevGroup(String s) {
        if (abbrevGroups == null) {
            return null;
        }
        Molecule group = abbrevGroups.getAbbrevGroup(s);
        for (Object name : abbrevGroups.getAbbreviationNames()) {
            if (group == null && ((String) name).equalsIgnoreCase(s)) {
                group = abbrevGroups.getAbbrevGroup((String) name);
            }
        }
        MolAtom[] ligands = group != null ? group.getSgroupLigands() : null;
        for (int i = 0; ligands != null && i < ligands.length; i++) {
            group.removeAtom(ligands[i]);
        }
        if (group != null) {
            group.contractSgroups();
        }
        return group;
    }

    private void deletePointed() {
        if (editor.hasSelection()) {
            editor.edit(20);
            return;
        }
        PointedObject po = editor.getPointedObject();
        if (po instanceof AtomPO && editor.getMol().contains(((AtomPO) po).getAtom())) {
            editor.removeAtom(((AtomPO) po).getAtom());
        } else if (po instanceof BondPO && editor.getMol().contains(((BondPO) po).getBond())) {
            MolBond b = ((BondPO) po).getBond();
            editor.getMol().removeBond(b);
            b.getAtom1().valenceCheck(); // its atoms lose a bond
            b.getAtom2().valenceCheck();
            editor.historize();
            editor.updateDisplay();
        }
        editor.setPointedObject(null);
    }

    /**
     * Gets the atomic number of an element symbol in any case, or 0.
     */
    static int atno(String s) {
        return Math.max(0, PeriodicSystem.findAtno(s, true));
    }

    private List<String> completions(String s) {
        List<String> r = new ArrayList<String>();
        if (abbrevGroups != null) {
            for (Object name : abbrevGroups.getAbbreviationNames()) {
                if (((String) name).regionMatches(true, 0, s, 0, s.length())) {
                    r.add((String) name);
                }
            }
        }
        for (int i = 1; i <= PeriodicSystem.getElementCount(); i++) {
            String sym = PeriodicSystem.getSymbol(i);
            if (sym != null && sym.length() >= s.length()
                    && sym.substring(0, s.length()).equalsIgnoreCase(s)) {
                r.add(sym);
            }
        }
        return r;
    }

    private MTextBox textBox() {
        return editor.getFocusedMTextBox();
    }

    // ---------------------------------------------------- text box editing

    /**
     * Types a character into the text box: Delete and Backspace delete,
     * others are inserted in place of the selected text.
     */
    private void type(MTextBox box, char c) {
        if (c == DELETE) {
            deleteChar(false);
        } else if (c == '\b') {
            if (selectionStart(box) == selectionEnd(box)) {
                box.setCursorPos(box.getCursorPos() - 1, true);
            }
            box.addString("");
        } else {
            box.addString(String.valueOf(c));
        }
        editor.updateDisplay();
    }

    private static int selectionStart(MTextBox box) {
        return Math.min(box.getCursorPos(), box.getAnchorPos());
    }

    private static int selectionEnd(MTextBox box) {
        return Math.max(box.getCursorPos(), box.getAnchorPos());
    }

    /**
     * Deletes the selected text of the text box, or the character (or with
     * <code>word</code> the word) after the cursor; with <code>word</code>
     * the deleted text is kept for the clipboard (cut).
     *
     * @return whether a text box took the key
     */
    public boolean deleteChar(boolean word) {
        MTextBox box = textBox();
        if (box == null) {
            return false;
        }
        if (selectionStart(box) == selectionEnd(box)) {
            String t = box.getText();
            int end = box.getCursorPos() + 1;
            if (word) {
                while (end < t.length() && Character.isLetterOrDigit(t.charAt(end))) {
                    end++;
                }
            }
            box.setCursorPos(end, true);
        }
        if (word) {
            temporaryText = selectedText(box);
        }
        box.addString("");
        editor.updateDisplay();
        return true;
    }

    /**
     * Tells whether there is selected text in the text box; with
     * <code>copy</code> the text is kept for the clipboard.
     */
    public boolean insertChar(boolean copy) {
        MTextBox box = textBox();
        if (box == null || selectionStart(box) == selectionEnd(box)) {
            return false;
        }
        if (copy) {
            temporaryText = selectedText(box);
        }
        return true;
    }

    private static String selectedText(MTextBox box) {
        return box.getText().substring(selectionStart(box), selectionEnd(box));
    }

    /**
     * Gets the text copied or deleted (cut) by word last, or null.
     */
    public String getTemporaryTextClipboardContents() {
        return temporaryText;
    }

    public void cursorLeft(boolean select) {
        moveCursor(-1, select);
    }

    public void cursorRight(boolean select) {
        moveCursor(1, select);
    }

    public void cursorUp(boolean select) {
        moveLine(-1, select);
    }

    public void cursorDown(boolean select) {
        moveLine(1, select);
    }

    public void cursorHome(boolean select) {
        MTextBox box = textBox();
        if (box != null) {
            box.setCursorPos(0, select);
        }
    }

    /**
     * Moves the cursor to the end of the text.
     *
     * @return whether a text box took the key
     */
    public boolean cursorEnd(boolean select) {
        MTextBox box = textBox();
        if (box == null) {
            return false;
        }
        box.setCursorPos(box.getText().length(), select);
        return true;
    }

    public void cursorToRowStart(boolean select) {
        MTextBox box = textBox();
        if (box != null) {
            box.setCursorPos(box.getText().lastIndexOf('\n', box.getCursorPos() - 1) + 1, select);
        }
    }

    /**
     * Moves the cursor to the end of its line.
     *
     * @return whether a text box took the key
     */
    public boolean cursorToRowEnd(boolean select) {
        MTextBox box = textBox();
        if (box == null) {
            return false;
        }
        int end = box.getText().indexOf('\n', box.getCursorPos());
        box.setCursorPos(end < 0 ? box.getText().length() : end, select);
        return true;
    }

    private void moveCursor(int by, boolean select) {
        MTextBox box = textBox();
        if (box != null) {
            box.setCursorPos(box.getCursorPos() + by, select);
        }
    }

    /**
     * Moves the cursor to the same column of the previous or next line.
     */
    private void moveLine(int by, boolean select) {
        MTextBox box = textBox();
        if (box == null) {
            return;
        }
        String t = box.getText();
        int pos = box.getCursorPos();
        int start = t.lastIndexOf('\n', pos - 1) + 1;
        int column = pos - start;
        int target;
        if (by < 0) {
            if (start == 0) {
                return;
            }
            int prevStart = t.lastIndexOf('\n', start - 2) + 1;
            target = Math.min(prevStart + column, start - 1);
        } else {
            int end = t.indexOf('\n', pos);
            if (end < 0) {
                return;
            }
            int nextEnd = t.indexOf('\n', end + 1);
            target = Math.min(end + 1 + column, nextEnd < 0 ? t.length() : nextEnd);
        }
        box.setCursorPos(target, select);
    }
}
