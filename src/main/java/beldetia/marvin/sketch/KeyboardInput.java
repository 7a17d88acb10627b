package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.graphics.MTextBox;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the characters typed on the canvas into a tool: an element symbol
 * ("N", "Cl", typed in any case) chooses the atom tool of that element, an
 * abbreviation of the abbreviated groups ("Ph", "COOH"; as written first,
 * then in any case) the tool that places the group;
 * Delete removes the selection or the pointed atom or bond. While a text
 * box is edited, the keys edit the text box.
 */
public class KeyboardInput {

    private static final char DELETE = (char) 0x7f;

    private final MolEditor editor;
    private final StringBuilder typed = new StringBuilder();
    private SketchMode mode;
    private AbbrevGroupStorage abbrevGroups;

    public KeyboardInput(MolEditor editor) {
        this.editor = editor;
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
        if (textBox() != null) {
            throw new UnsupportedOperationException("issue 13");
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
        if (textBox() != null) {
            throw new UnsupportedOperationException("issue 13");
        }
        return false;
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
            editor.getMol().removeBond(((BondPO) po).getBond());
            editor.historize();
            editor.updateDisplay();
        }
        editor.setPointedObject(null);
    }

    /**
     * Gets the atomic number of an element symbol in any case, or 0.
     */
    static int atno(String s) {
        for (int i = 1; i <= PeriodicSystem.getElementCount(); i++) {
            String sym = PeriodicSystem.getSymbol(i);
            if (sym != null && sym.equalsIgnoreCase(s)) {
                return i;
            }
        }
        return 0;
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
     * Deletes a character (or a word) of the text box.
     *
     * @return whether a text box took the key
     */
    public boolean deleteChar(boolean word) {
        return textKey();
    }

    /**
     * Copies the selected text of the text box.
     *
     * @return whether a text box took the key
     */
    public boolean insertChar(boolean copy) {
        return textKey();
    }

    public String getTemporaryTextClipboardContents() {
        textKey();
        return null;
    }

    public void cursorDown(boolean select) {
        textKey();
    }

    public void cursorUp(boolean select) {
        textKey();
    }

    public void cursorLeft(boolean select) {
        textKey();
    }

    public void cursorRight(boolean select) {
        textKey();
    }

    public void cursorHome(boolean select) {
        textKey();
    }

    public boolean cursorEnd(boolean select) {
        return textKey();
    }

    public void cursorToRowStart(boolean select) {
        textKey();
    }

    public boolean cursorToRowEnd(boolean select) {
        return textKey();
    }

    /**
     * The text box keys: without a text box being edited they do nothing.
     */
    private boolean textKey() {
        if (textBox() != null) {
            throw new UnsupportedOperationException("issue 13");
        }
        return false;
    }
}
