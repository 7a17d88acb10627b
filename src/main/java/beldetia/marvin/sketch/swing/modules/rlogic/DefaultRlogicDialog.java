/*
 * Edits the R-logic of an RgMolecule in a modal table dialog. Each call to show builds a new
 * dialog parented to the sketch panel's window, with one row per R-group definition, read by
 * index. Every table edit rechecks the occurrence column to enable or disable OK. apply writes
 * each row back to the same R-group index and then asks the sketch panel's editor to historize and
 * update the display.
 */
package beldetia.marvin.sketch.swing.modules.rlogic;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.RlogicDialog;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * The R-logic dialog: occurrence, rest-H and if-then conditions of the
 * R-groups of a molecule, one table row for each R-group definition. OK is
 * enabled while every occurrence is a list of counts, ranges ("1-3") and
 * bounds ("&gt;0", "&lt;4").
 */
public class DefaultRlogicDialog implements RlogicDialog {

    /**
     * One occurrence item, with optional spaces around it: a range such as 1-3, a bound such as >0
     * or <4, or a plain count.
     */
    private static final String COUNT = "\\s*(\\d+\\s*-\\s*\\d+|[<>]\\s*\\d+|\\d+)\\s*";
    private static final String NONE = "none";

    private final SketchPanel sketchPanel;
    private final Window owner;
    private RgMolecule mol;

    public DefaultRlogicDialog(SketchPanel sketchPanel, MoleculeGraph molecule) {
        this.sketchPanel = sketchPanel;
        this.owner = SwingUtilities.getWindowAncestor(sketchPanel);
        setMol(molecule);
    }

    public void show() {
        // An owner that is a Dialog becomes the parent dialog; any other window is cast to Frame.
        Dlg d = owner instanceof Dialog ? new Dlg((Dialog) owner) : new Dlg((Frame) owner);
        d.open();
    }

    /**
     * Sets the molecule; one that has no R-group definitions shows an empty table.
     */
    public void setMol(MoleculeGraph molecule) {
        // Any other graph is replaced by an empty RgMolecule, which has no R-groups, so the table
        // has no rows.
        mol = molecule instanceof RgMolecule ? (RgMolecule) molecule : new RgMolecule();
    }

    static boolean isValidOccurrence(String s) {
        // Items are separated by commas: 1-3, >5 and 2,4 pass, while an empty string, a trailing
        // comma as in 1, and a word such as many fail.
        return s.matches(COUNT + "(," + COUNT + ")*");
    }

    private class Dlg extends AbstractDialog {

        private static final long serialVersionUID = 1L;

        private DefaultTableModel model;

        Dlg(Frame f) {
            super(f, "R-logic", true);
        }

        Dlg(Dialog d) {
            super(d, "R-logic", true);
        }

        protected JComponent buildContentPanel() {
            model = new DefaultTableModel(new Object[] {"R-group", "Occurrence", "Rest H", "If it occurs, then"}, 0) {
                private static final long serialVersionUID = 1L;

                public boolean isCellEditable(int row, int column) {
                    // The R-group label in column 0 is fixed; only the conditions can be edited.
                    return column > 0;
                }

                public Class<?> getColumnClass(int column) {
                    // Boolean makes JTable show the rest-H column as a check box.
                    return column == 2 ? Boolean.class : String.class;
                }
            };
            JComboBox ifThen = new JComboBox();
            // The if-then choices are none plus every R-group, written as text such as R2; apply
            // parses the digits back.
            ifThen.addItem(NONE);
            for (int i = 0; i < mol.getRgroupCount(); i++) {
                ifThen.addItem("R" + mol.getRgroupId(i));
            }
            for (int i = 0; i < mol.getRgroupCount(); i++) {
                // An if-then value of 0 or less is shown as none.
                int then = mol.getRLogicIfThen(i);
                model.addRow(new Object[] {"R" + mol.getRgroupId(i), mol.getRLogicRange(i),
                    Boolean.valueOf(mol.isRLogicRestH(i)), then > 0 ? "R" + then : NONE});
            }
            // The listener is added after the rows are filled, so filling them triggers no check.
            model.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    updateOkEnabled();
                }
            });
            JTable table = new JTable(model);
            table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(ifThen));
            table.setPreferredScrollableViewportSize(new Dimension(420, 120));
            return new JScrollPane(table);
        }

        protected JComponent buildButtonBar() {
            return buildOKCancelButtonBar();
        }

        private void updateOkEnabled() {
            boolean ok = true;
            for (int i = 0; i < model.getRowCount(); i++) {
                // A single invalid row disables OK.
                ok &= isValidOccurrence((String) model.getValueAt(i, 1));
            }
            getOKAction().setEnabled(ok);
        }

        public void apply() {
            for (int i = 0; i < model.getRowCount(); i++) {
                String then = (String) model.getValueAt(i, 3);
                // Whitespace is removed before storing, so " 1 - 3 , >0" is stored as "1-3,>0".
                mol.setRLogicRange(i, ((String) model.getValueAt(i, 1)).replaceAll("\\s", ""));
                mol.setRLogicRestH(i, Boolean.TRUE.equals(model.getValueAt(i, 2)));
                // R2 gives 2 and none gives 0, matching how the rows were filled.
                mol.setRLogicIfThen(i, NONE.equals(then) ? 0 : Integer.parseInt(then.substring(1)));
            }
            MolEditor editor = sketchPanel.getEditor();
            editor.historize();
            editor.updateDisplay();
        }
    }
}
