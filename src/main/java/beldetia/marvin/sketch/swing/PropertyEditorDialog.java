/*
 * A modal Swing form edits an atom's attributes, a bond's type and stereo, or a molecule's name
 * and property table. Each static entry point makes a fresh instance, adds label and control pairs
 * to its grid through field, choice and add, and shows the form with show. Only when the user
 * presses OK does it parse the inputs, write them to the structure and call applied, which records
 * the history and redraws. Cancel, or a failed parse, leaves the structure as it was.
 */
package beldetia.marvin.sketch.swing;

import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.prop.MStringProp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The property editor dialogs of the atom and bond popups and of the
 * structure menu: a form of the atom's or bond's attributes, or a table of
 * the molecule's properties. OK applies the changes; a number field that
 * does not hold a whole number (or an unknown element) changes nothing.
 */
class PropertyEditorDialog {

    private static final String[] BOND_TYPES = {"Single", "Double", "Triple", "Aromatic", "Single or Double",
        "Single or Aromatic", "Double or Aromatic", "Any", "Coordinate"};
    /**
     * Matches BOND_TYPES by index and holds the bond type codes written into the flags' type bits;
     * "Any" is index 7 but code 0.
     */
    private static final int[] BOND_TYPE_VALUES = {1, 2, 3, 4, 5, 6, 7, 0, 9};
    private static final String[] BOND_STEREO = {"None", "Up", "Down", "Either"};
    private static final String[] RADICALS = {"None", "Monovalent", "Divalent", "Divalent singlet",
        "Divalent triplet", "Trivalent", "Trivalent doublet", "Trivalent quartet"};
    /**
     * Matches RADICALS by index; the codes are not in ascending order, so the combo index is
     * mapped back through this array.
     */
    private static final int[] RADICAL_VALUES = {0, 1, 2, 6, 10, 3, 7, 11};

    private final SketchPanel panel;
    /**
     * A GridLayout with 0 rows grows by one row for each label and control pair that add places.
     */
    private final JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));

    private PropertyEditorDialog(SketchPanel panel) {
        this.panel = panel;
    }

    /**
     * Shows and edits an atom's element, charge, mass number, radical, map
     * number, valence and alias.
     */
    static void editAtom(SketchPanel panel, MolAtom atom) {
        PropertyEditorDialog d = new PropertyEditorDialog(panel);
        JTextField symbol = d.field("Symbol", atom.getSymbol());
        JTextField charge = d.field("Charge", atom.getCharge());
        JTextField massno = d.field("Mass number (0: natural)", atom.getMassno());
        // An unlisted radical code gives -1, which choice clamps to "None"; OK then writes 0.
        JComboBox radical = d.choice("Radical", RADICALS, indexOf(RADICAL_VALUES, atom.getRadical()));
        JTextField map = d.field("Map number", atom.getAtomMap());
        JTextField valence = d.field("Valence (-1: default)", atom.getValenceProp());
        JTextField alias = d.field("Alias", atom.getAliasstr() != null ? atom.getAliasstr() : "");
        if (!d.show("Atom Properties", d.form)) {
            return;
        }
        String sym = symbol.getText().trim();
        // An unchanged symbol keeps the atom's own atomic number without a lookup; a negative
        // result marks an unknown symbol.
        int atno = sym.equals(atom.getSymbol()) ? atom.getAtno() : PeriodicSystem.findAtno(sym, true);
        // The order of these fields fixes the indices read below: v[0] charge, v[1] mass number,
        // v[2] map, v[3] valence.
        Integer[] v = d.numbers(charge, massno, map, valence);
        if (v == null || atno < 0) {
            // When both checks fail, the element message is shown; a null message makes refuse
            // show its whole-number text.
            d.refuse(atno < 0 ? "Unknown element symbol: " + symbol.getText() : null);
            return;
        }
        atom.setAtno(atno);
        atom.setCharge(v[0].intValue());
        atom.setMassno(v[1].intValue());
        atom.setRadical(RADICAL_VALUES[radical.getSelectedIndex()]);
        atom.setAtomMap(v[2].intValue());
        atom.setValenceProp(v[3].intValue());
        atom.setAliasstr(alias.getText().length() > 0 ? alias.getText() : null);
        // Runs after every setter, so the check sees the final element, charge and radical.
        atom.valenceCheck();
        d.applied();
    }

    /**
     * Shows and edits a bond's type and the stereo of a single bond.
     */
    static void editBond(SketchPanel panel, MolBond bond) {
        PropertyEditorDialog d = new PropertyEditorDialog(panel);
        JComboBox type = d.choice("Type", BOND_TYPES, Math.max(0, indexOf(BOND_TYPE_VALUES, bond.getType())));
        // The shift by 4 here and below shows that the stereo bits begin at bit 4; for example, a
        // stored value of 16 selects index 1, "Up".
        JComboBox stereo = d.choice("Stereo", BOND_STEREO, (bond.getFlags() & MolBond.STEREO1_MASK) >> 4);
        if (!d.show("Bond Properties", d.form)) {
            return;
        }
        int t = BOND_TYPE_VALUES[type.getSelectedIndex()];
        // Clears the type and stereo bits and keeps every other flag, so choosing Double (t = 2)
        // also drops any wedge.
        int flags = (bond.getFlags() & ~(MolBond.TYPE_MASK | MolBond.STEREO1_MASK)) | t;
        if (t == 1) {
            // Puts the index back at bit 4; for example, "Up" at index 1 gives 1 << 4 = 16.
            flags |= stereo.getSelectedIndex() << 4;
        }
        bond.setFlags(flags);
        // A new bond order changes the valence of both end atoms.
        bond.getAtom1().valenceCheck();
        bond.getAtom2().valenceCheck();
        d.applied();
    }

    /**
     * Shows and edits a molecule's name and its properties (name and value
     * rows; an emptied name removes its row).
     */
    static void editMolecule(SketchPanel panel, Molecule mol) {
        PropertyEditorDialog d = new PropertyEditorDialog(panel);
        JTextField name = d.field("Name", mol.getName() != null ? mol.getName() : "");
        final MPropertyContainer props = mol.properties();
        final DefaultTableModel model = new DefaultTableModel(new Object[] {"Property", "Value"}, 0);
        for (String key : props.getKeys()) {
            MProp p = props.get(key);
            model.addRow(new Object[] {key, p.getPropValue() != null ? p.getPropValue().toString() : ""});
        }
        final JTable table = new JTable(model);
        JButton add = new JButton("Add");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.addRow(new Object[] {"", ""});
            }
        });
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.add(d.form, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(add, BorderLayout.SOUTH);
        if (!d.show("Molecule Properties", content)) {
            return;
        }
        // Ends an active cell edit, so that its typed text reaches the model before the rows are
        // read.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        mol.setName(name.getText().length() > 0 ? name.getText() : null);
        // Every old key is set to null and then rebuilt from the rows, so a deleted or renamed row
        // leaves no property behind; old still gives the earlier values.
        MPropertyContainer old = (MPropertyContainer) props.clone();
        for (String key : old.getKeys()) {
            props.set(key, null);
        }
        for (int i = 0; i < model.getRowCount(); i++) {
            String key = String.valueOf(model.getValueAt(i, 0)).trim();
            String value = String.valueOf(model.getValueAt(i, 1));
            MProp p = old.get(key);
            if (key.length() > 0) {
                // When the text is unchanged, the earlier MProp object is kept instead of being
                // replaced by a string property; rows with an empty key are skipped.
                props.set(key, p != null && String.valueOf(p.getPropValue()).equals(value) ? p
                    : new MStringProp(value));
            }
        }
        d.applied();
    }

    private JTextField field(String label, Object value) {
        // The value is shown as text; for example, charge -1 becomes "-1".
        JTextField f = new JTextField(String.valueOf(value), 12);
        add(label, f);
        return f;
    }

    private JComboBox choice(String label, String[] items, int selected) {
        JComboBox c = new JComboBox(items);
        // Clamps the -1 that indexOf returns for an unlisted value to the first item.
        c.setSelectedIndex(Math.max(0, selected));
        add(label, c);
        return c;
    }

    private void add(String label, JComponent c) {
        JLabel l = new JLabel(label);
        l.setLabelFor(c);
        form.add(l);
        form.add(c);
    }

    private boolean show(String title, JComponent content) {
        // The option pane is modal; closing its window does not return OK_OPTION, so it counts as
        // cancel.
        return JOptionPane.showConfirmDialog(panel, content, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /**
     * Reads whole numbers from the fields; null if one is not a number.
     */
    private Integer[] numbers(JTextField... fields) {
        Integer[] v = new Integer[fields.length];
        for (int i = 0; i < fields.length; i++) {
            try {
                // The text is trimmed, so " 2 " parses; an empty field or "1.5" throws, and the
                // whole read gives null.
                v[i] = Integer.valueOf(fields[i].getText().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return v;
    }

    private void refuse(String message) {
        JOptionPane.showMessageDialog(panel, message != null ? message : "Not a whole number: nothing was changed.",
                "Properties", JOptionPane.ERROR_MESSAGE);
    }

    private void applied() {
        // Records the change in the history first, then redraws the structure.
        panel.getEditor().historize();
        panel.getEditor().updateDisplay();
    }

    /**
     * A linear search that returns the first matching index, or -1 when no entry matches.
     */
    private static int indexOf(int[] values, int v) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == v) {
                return i;
            }
        }
        return -1;
    }
}
