/*
 * Builds the Swing panel of a periodic table picker for the sketcher. It holds one toggle button
 * per element on a FormLayout grid, group and period labels, an element detail box, atom-list and
 * NOT-list controls and a color-scheme chooser. Clicking an element does one of two things.
 * Normally it sets the sketch panel to draw that single atom. While a list toggle is on, it adds
 * or removes the element from that list instead, and the sorted numbers are written into a
 * one-atom list molecule that becomes the sketch mode. Element buttons and their AtomActions share
 * the index atno-1, and updateColors swaps the icons on every action when the scheme changes. Each
 * change of sketch mode made here is reported to the optional toggle listener.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.PeriodicSystemDialogImpl;
import beldetia.marvin.uif.action.support.ToggleButtonBinding;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Periodic system dialog implementation.
 */
public class PeriodicSystemPanel extends
        JPanel
        implements
            PeriodicSystemDialogImpl.ToggleListener,PeriodicSystemPM {
    private static final String colorTitleKey = "ColorTitle";
    private static final String colorLegendTitleKey = "ColorLegendTitle";
    /**
     * Prefix only: addGroupLabels appends the group number, so the bundle needs the keys Group1
     * through Group18.
     */
    private static final String groupKey = "Group";
    private static final String missingResourcesErrorKey =
            "MissingResourcesError";
    private static final String missingResourcesTitleKey =
            "MissingResourcesTitle";
    private static final String atomListTextKey = "AtomListText";
    private static final String atomListTooltipKey = "AtomListTooltip";
    private static final String notListTextKey = "NOTListText";
    private static final String notListTooltipKey = "NOTListTooltip";
    private static final String clearListTextKey = "ClearListText";
    private static final String clearListTooltipKey = "ClearListTooltip";
    /**
     * Static, so every new panel replaces it, and the nested ElementInfoPanel reads it too; it
     * must be loaded before ElementInfoPanel is constructed.
     */
    private static ResourceBundle resourceBundle;
    /**
     * One Insets object shared by all element buttons as their margin.
     */
    private Insets margin = new Insets(1, 1, 1, 1);
    private JToggleButton atomListButton;
    private JToggleButton notListButton;
    /**
     * Molecules each holding a single LIST or NOTLIST atom; toggleListAtom rewrites that atom's
     * element list and hands the molecule to the sketch panel.
     */
    private Molecule atomListMolecule;
    private Molecule notListMolecule;
    /**
     * Atomic numbers chosen for each list, stored as Integer objects; they persist while the list
     * toggle is off, are restored by applyList, and toIntArray sorts them in place.
     */
    private Vector atomListSelection = new Vector();
    private Vector notListSelection = new Vector();
    /**
     * Parallel vectors filled in atomic-number order starting at 1, so index atno-1 gives that
     * element's button and action.
     */
    private Vector elementButtons = new Vector();
    private Vector elementActions = new Vector();
    /**
     * Six legend labels, created lazily by setupLegendLabel in the order they are placed; the
     * colorizer receives them in that order.
     */
    private Vector legendLabels;
    private SketchPanel sketchPanel;
    private ElementInfoPanel elementInfoPanel;
    /**
     * Optional observer told after each sketch-mode change made by this panel; while it is null
     * nobody is told.
     */
    private PeriodicSystemDialogImpl.ToggleListener toggleListener = null;

    /**
     * Creates a new periodic system dialog implementation.
     */
    public PeriodicSystemPanel(SketchPanel sketchPanel) {
        // Loaded first because the list buttons, the group labels and ElementInfoPanel all read
        // the bundle while they are built.
        resourceBundle = MolPanel.getResourceBundle(getClass().getName());
        this.sketchPanel = sketchPanel;
        // Element cells are mapped to layout column 2*col+2 and row 2*row+1, so content always
        // lands on preferred-size specs with a gap spec between neighbours.
        int startingColumn = 2;
        int startingRow = 1;
        CellConstraints cc = new CellConstraints();
        setBorder(Borders.TABBED_DIALOG_BORDER);
        // 40 columns: a growing margin first and last, and for each of 19 slots a preferred
        // content column followed by a DLUX2 gap, so content sits on layout columns 2, 4, ... 38.
        ColumnSpec[] cospecs = new ColumnSpec[2 * 19 + 2];
        cospecs[0] =
                new ColumnSpec(ColumnSpec.CENTER, Sizes.DEFAULT,
                        1.0);
        for (int i = 0; i < 19; i++) {
            cospecs[2 * i + 1] =
                    new ColumnSpec(ColumnSpec.CENTER, Sizes.PREFERRED,
                            0.0);
            cospecs[2 * i + 2] = new ColumnSpec(Sizes.DLUX2);
        }
        // The gap after the period-label column (layout column 3) becomes a label-to-component gap
        // instead of DLUX2.
        cospecs[2] = FormFactory.LABEL_COMPONENT_GAP_COLSPEC;
        cospecs[2 * 19 + 1] =
                new ColumnSpec(ColumnSpec.CENTER, Sizes.DEFAULT,
                        1.0);
        // 23 rows: a growing, bottom-aligned first row for the group 1 and 18 labels, then 11
        // pairs of DLUX2 gap and preferred content row; grid row r lands on layout row 2r+1.
        RowSpec[] rowspecs = new RowSpec[2 * 11 + 1];
        rowspecs[0] =
                new RowSpec(RowSpec.BOTTOM, Sizes.DEFAULT,
                        1.0);
        for (int i = 0; i < 11; i++) {
            rowspecs[2 * i + 1] = new RowSpec(Sizes.DLUX2);
            rowspecs[2 * i + 2] =
                    new RowSpec(RowSpec.CENTER, Sizes.PREFERRED,
                            0.0);
        }
        // Spec 15 is layout row 16, the gap between grid rows 7 and 8, widened to a related gap.
        // Spec 21 is layout row 22, an unrelated gap before the color panel, whose row fills
        // vertically.
        rowspecs[15] = FormFactory.RELATED_GAP_ROWSPEC;
        rowspecs[21] = FormFactory.UNRELATED_GAP_ROWSPEC;
        rowspecs[22] =
                new RowSpec(RowSpec.FILL, Sizes.PREFERRED,
                        0.0);
        setLayout(new FormLayout(cospecs, rowspecs));

        // Buttons must exist before updateColors gives their actions icons. elementInfoPanel is
        // assigned later, but the hover listeners only read it at event time.
        addElementButtons(cc, startingRow, startingColumn);
        addGroupLabels(cc, startingRow, startingColumn);
        addListControls(cc);
        addPeriodLabels(cc, startingRow, startingColumn);
        elementInfoPanel = new ElementInfoPanel();
        // Spans layout columns 8 to 26 (grid columns 3 to 12) over the top label row and grid rows
        // 1 and 2.
        add(new JScrollPane(elementInfoPanel), cc.xywh(8, 1, 19, 10 - 5));
        // The color panel spans all 40 columns in the last row.
        add(createColorPanel(cc), cc.xywh(1, 23, 40, 1));
        // Runs last because it needs both legendLabels and elementActions filled; the CPK radio
        // button is created selected to match.
        updateColors(String.valueOf(ElementColorizerHandler.CPK_MODE));
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setToggleListener(PeriodicSystemDialogImpl.ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    private void notifyToggleListener() {
        if (toggleListener != null) {
            toggleListener.toggleActionPerformed();
        }
    }

    /**
     * Listens to tool-buttons toggling.
     */
    @Override
    public void toggleActionPerformed() {
        // Another tool became active, so no element or list toggle should look selected; only
        // button states change and the stored list selections are kept.
        deselectAll();
    }

    /**
     * Listens to the selection of an element button.
     */
    @Override
    public void atomActionPerformed(int atomNumber) {
        // While a list toggle is on, a click edits that list instead of choosing a drawing atom;
        // the atom list is checked first.
        if (atomListButton.isSelected()) {
            toggleListAtom(atomListSelection, atomNumber, atomListMolecule);
        } else if (notListButton.isSelected()) {
            toggleListAtom(notListSelection, atomNumber, notListMolecule);
        } else {
            sketchPanel
                    .setSketchMode(createAtomSM(atomNumber), false, false, true,
                            false);
            notifyToggleListener();
            // elementButtons is indexed by atno-1; this clears every other element button and both
            // list toggles but does not itself select the clicked one.
            selectOnly((JToggleButton) elementButtons.get(atomNumber - 1));
        }
    }

    /**
     * Adds atomNumber if absent and removes it if present, so two clicks on the same element
     * cancel out, then pushes the list into the molecule.
     */
    private void toggleListAtom(List list, int atomNumber,
            Molecule atomListMolecule) {
        if (list.contains(atomNumber)) {
            // remove must receive an Integer object, because remove(int) would treat the number as
            // an index.
            list.remove(Integer.valueOf(atomNumber));
        } else {
            list.add(Integer.valueOf(atomNumber));
        }
        toggleListAtom(list, atomListMolecule);
    }

    private boolean isAtomAllowed(int atno) {
        // Builds the same one-atom molecule used for drawing and asks the editor whether it may be
        // placed; buttons for elements that fail this are disabled.
        return sketchPanel.getEditor().isAllowed(createAtomSM(atno).getMol());
    }

    private AtomSM createAtomSM(int atno) {
        MolAtom a = new MolAtom(atno);
        a.setElectronProp(-3);
        return new AtomSM(sketchPanel.getEditor(), a);
    }

    /**
     * Sorts the given list itself, not a copy, then unboxes it. For example, [8, 6, 7] becomes [6,
     * 7, 8] in both the list and the array. Elements must be Integer objects.
     */
    private int[] toIntArray(List integerList) {
        Collections.sort(integerList);
        int[] ints = new int[integerList.size()];
        int i = 0;
        for (Iterator it = integerList.iterator(); it.hasNext();) {
            int j = ((Integer)it.next()).intValue();
            ints[i++] = j;
        }
        return ints;
    }

    /**
     * Clears only button states; list selections and the sketch mode stay as they are.
     */
    private void deselectAll() {
        for (Iterator iter = elementButtons.iterator(); iter.hasNext();) {
            JToggleButton button = (JToggleButton) iter.next();
            button.setSelected(false);
        }
        atomListButton.setSelected(false);
        notListButton.setSelected(false);
    }

    /**
     * Clears every element button and list toggle except checkedButton, whose own state is left
     * untouched, so callers rely on it already being selected.
     */
    private void selectOnly(JToggleButton checkedButton) {
        for (Iterator iter = elementButtons.iterator(); iter.hasNext();) {
            JToggleButton button = (JToggleButton) iter.next();
            if (button != checkedButton) {
                button.setSelected(false);
            }
        }
        if (checkedButton != atomListButton) {
            atomListButton.setSelected(false);
        }
        if (checkedButton != notListButton) {
            notListButton.setSelected(false);
        }
    }

    /**
     * Resets the buttons for an outside molecule: when mol.isAtom() holds, the button matching
     * atom 0's atomic number is selected. Null, any other molecule or an unmatched number leaves
     * everything cleared.
     */
    public void setMolecule(Molecule mol) {
        deselectAll();
        if (mol != null && mol.isAtom()) {
            MolAtom a = mol.getAtom(0);
            for (Iterator iter = elementButtons.iterator(); iter.hasNext();) {
                JToggleButton button = (JToggleButton) iter.next();
                AtomAction action = (AtomAction) button.getAction();
                if (a.getAtno() == action.getAtomNumber()) {
                    button.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Places one button per element from 1 to PeriodicSystem.getElementCount() at the cell given
     * by getGridColumn and getGridRow, and records button and action in matching order.
     */
    private void addElementButtons(CellConstraints cc, int startingRow,
            int startingColumn) throws NullPointerException {
        try {
            for (int atno = 1; atno <= PeriodicSystem.getElementCount(); atno++) {
                int row = getGridRow(atno);
                int col = getGridColumn(atno);
                AtomAction action = new AtomAction(this, atno);
                // The selected icon is read from the action on each call, so updateColors can swap
                // it without touching the button.
                JToggleButton button = new JToggleButton(action) {
                    /**
                     * @see javax.swing.AbstractButton#getSelectedIcon()
                     */
                    @Override
                    public Icon getSelectedIcon() {
                        return (Icon) getAction().getValue(
                                "SelectedIcon");
                    }
                };
               button.setToolTipText(PeriodicSystem.getName(atno));
                ToggleButtonBinding.bind(button,action);
                // Text is cleared so only the icon shows; the element name is in the tooltip.
                button.setText(null);
                button.setMargin(margin);
                button.setBorder(null);
                // Disabled when the editor does not allow a single atom of this element.
                button.setEnabled(isAtomAllowed(atno));
                // Copied to a final local so the listener captures this iteration's number.
                final int element = atno;
                button.addMouseListener(new MouseAdapter() {
                    /**
                     * Updates the info panel if the user rolls the mouse
                     * over an element button.
                     */
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        // Reads the field at hover time, so it works even though the info panel is
                        // created after this loop.
                        elementInfoPanel.showElement(element);
                    }
                });
                add(button, cc.xywh(2 * col + startingColumn, 2 * row
                        + startingRow, 1, 1));
                elementButtons.addElement(button);
                elementActions.addElement(action);
            }
        } catch (NullPointerException npe) {
            JOptionPane.showMessageDialog(sketchPanel,
            		resourceBundle.getString(missingResourcesErrorKey),
                    resourceBundle.getString(missingResourcesTitleKey),
                    JOptionPane.ERROR_MESSAGE);
            throw npe;
        }
    }

    /**
     * Moves elements 58 to 71 and 90 to 103 two grid rows lower than PeriodicSystem.getRow gives.
     * Elements 57, 72, 89 and 104 keep their row, because both comparisons are strict.
     */
    static int getGridRow(int atno) {
        int MEMPTY = 57;
        int LEMPTY = 72;
        int AEMPTY = 89;
        int AEMPTY2 = 104;
        int res = PeriodicSystem.getRow(atno);
        if (atno > MEMPTY && atno < LEMPTY || atno > AEMPTY && atno < AEMPTY2) {
            res += 2;
        }
        return res;
    }

    /**
     * For the same two ranges, adds the distance from 57 or 89 to PeriodicSystem.getColumn, so
     * consecutive elements step one column right each. For example, 58 gets +1, 60 gets +3, 71
     * gets +14 and 90 gets +1.
     */
    static int getGridColumn(int atno) {
        int MEMPTY = 57;
        int LEMPTY = 72;
        int AEMPTY = 89;
        int AEMPTY2 = 104;
        int res = PeriodicSystem.getColumn(atno);
        if (atno > MEMPTY && atno < LEMPTY) {
            res += atno - MEMPTY;
        } else if (atno > AEMPTY && atno < AEMPTY2) {
            res += atno - AEMPTY;
        }
        return res;
    }

    /**
     * Labels 1 to 18 use the button column formula 2*i+2 and are lowered by groupOffset. Groups 1
     * and 18 go in the top row. Groups 2 and 13 to 17 go in layout row 3, just above grid row 2.
     * Groups 3 to 12 go in layout row 7, just above grid row 4.
     */
    private void addGroupLabels(CellConstraints cc, int startingRow, int startingColumn) {
        DefaultComponentFactory factory = DefaultComponentFactory
                .getInstance();
        JLabel label;
        for (int i = 1; i <= 18; i++) {
            int groupOffset = 0;
            if (i == 2 || i > 12 && i < 18) {
                groupOffset = 2;
            } else if (i > 2 && i < 13) {
                groupOffset = 6;
            }
            label = factory.createLabel("" + i);
            label.setToolTipText(resourceBundle.getString(groupKey + i));
            add(label, cc.xy(startingColumn + i * 2, startingRow
                    + groupOffset));
        }
    }

    private void addPeriodLabels(CellConstraints cc, int startingRow,
            int startingColumn) {
        DefaultComponentFactory factory = DefaultComponentFactory
                .getInstance();
        for (int i = 1; i <= 7; i++) {
            // Label i goes in column 2 at layout row 2i+1, the row of grid row i.
            add(factory.createLabel("" + i), cc.xy(startingColumn, 2 * i
                    + startingRow));
        }
    }

    private void addListControls(CellConstraints cc) {
        // The Atom list, NOT list and Clear buttons occupy layout rows 17, 19 and 21 across
        // columns 2 to 8.
        addAtomListButton(cc);
        addNotListButton(cc);
        addClearButton(cc);
    }

    /**
     * Restores a stored list on entering list mode: it selects each listed element's button, then
     * writes the list into the molecule and sets or resets the sketch mode.
     */
    private void applyList(Vector atomList, Molecule mol) {
        for (Iterator iter = atomList.iterator(); iter.hasNext();) {
            int atno = ((Integer) iter.next()).intValue();
            JToggleButton atomButton = (JToggleButton) elementButtons
                    .get(atno - 1);
            atomButton.setSelected(true);
        }
        toggleListAtom(atomList, mol);
    }

    /**
     * Writes the sorted list into the molecule's first atom. An empty list falls back to the
     * default selection mode; any other list makes the molecule the sketch mode. With an empty
     * list the listener is notified twice, once inside resetSelectionMode and once here.
     */
    private void toggleListAtom(List list, Molecule mol) {
        MolAtom a = mol.getAtom(0);
        a.setList(toIntArray(list));
        if (list.isEmpty()) {
            resetSelectionMode();
        } else {
            sketchPanel.setSketchMode(sketchPanel.getEditor().createSM(mol),
                    false, false, true, false);
        }
        notifyToggleListener();
    }

    private void addAtomListButton(CellConstraints cc) {
        MolAtom atomList = new MolAtom(MolAtom.LIST);
        // The LIST atom is wrapped in AtomSM only to obtain its molecule, which this panel keeps
        // and reuses for every later list change.
        this.atomListMolecule = new AtomSM(sketchPanel.getEditor(), atomList)
                .getMol();
        String label = resourceBundle
				.getString(atomListTextKey);
        atomListButton = new JToggleButton(label);
        atomListButton.setToolTipText(resourceBundle
				.getString(atomListTooltipKey));
        atomListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Turning the toggle off clears all buttons and returns to default selection.
                // Turning it on clears everything, reselects this toggle because deselectAll
                // cleared it, and restores its stored list.
                if (!atomListButton.isSelected()) {
                    deselectAll();
                    resetSelectionMode();
                } else {
                    deselectAll();
                    atomListButton.setSelected(true);
                    applyList(atomListSelection, atomListMolecule);
                }
            }
        });
        // Enabled only if the editor allows the list molecule.
        boolean allowed = sketchPanel.getEditor().isAllowed(this.atomListMolecule);
        atomListButton.setEnabled(allowed);
        add(atomListButton, cc.xywh(2, 17, 7, 1));
    }

    private void addNotListButton(CellConstraints cc) {
        MolAtom notList = new MolAtom(MolAtom.NOTLIST);
        this.notListMolecule = new AtomSM(sketchPanel.getEditor(), notList)
                .getMol();
        String label = resourceBundle.getString(notListTextKey);
        notListButton = new JToggleButton(label);
        notListButton.setToolTipText(resourceBundle
				.getString(notListTooltipKey));
        notListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!notListButton.isSelected()) {
                    deselectAll();
                    resetSelectionMode();
                } else {
                    // Leaves only this toggle selected, the same end state the atom list button
                    // reaches with deselectAll followed by reselecting itself.
                    selectOnly(notListButton);
                    applyList(notListSelection, notListMolecule);
                }
            }
        });
        boolean allowed = sketchPanel.getEditor().isAllowed(notListMolecule);
        notListButton.setEnabled(allowed);
        add(notListButton, cc.xywh(2, 19, 7, 1));
    }

    private void addClearButton(CellConstraints cc) {
        JButton clearButton = new JButton(resourceBundle.getString(clearListTextKey));
        clearButton.setToolTipText(resourceBundle.getString(clearListTooltipKey));
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Empties only the active list's stored numbers and clears the element buttons
                // while keeping that list toggle on; with no list toggle on it returns without
                // changing anything.
                if (atomListButton.isSelected()) {
                    atomListSelection.clear();
                    selectOnly(atomListButton);
                } else if (notListButton.isSelected()) {
                    notListSelection.clear();
                    selectOnly(notListButton);
                } else {
                    return;
                }
                // The sketch goes back to default selection; the molecule's atom list is rewritten
                // the next time an element is toggled in this list.
                resetSelectionMode();
            }
        });
        add(clearButton, cc.xywh(2, 21, 7, 1));
    }

    private void resetSelectionMode() {
        sketchPanel.useDefaultSelectionMode();
        notifyToggleListener();
    }

    private JPanel createColorPanel(CellConstraints cc) {
        JPanel panel = new JPanel();
        // Columns 1 and 3 hold the radio buttons, and columns 5, 7 and 9 hold the legend labels,
        // each legend column at least 50dlu wide; rows 3 and 5 carry content and row 1 the titles.
        ColumnSpec[] cospecs = new ColumnSpec[]{FormFactory.DEFAULT_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.UNRELATED_GAP_COLSPEC,
				new ColumnSpec("max(default;50dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				new ColumnSpec("max(default;50dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				new ColumnSpec("max(default;50dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT,
                        1.0)};
        RowSpec[] rowspecs = new RowSpec[]{FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                new RowSpec(RowSpec.FILL, Sizes.DEFAULT,
                        1.0)};
        panel.setLayout(new FormLayout(cospecs, rowspecs));
        DefaultComponentFactory factory = DefaultComponentFactory
                .getInstance();
        panel
                .add(factory.createTitle(resourceBundle
                        .getString(colorTitleKey)), cc.xy(1, 1));
        // Each radio button's action command is its ElementColorizerHandler mode as a string,
        // which updateColors parses back to an int.
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                updateColors(ae.getActionCommand());
            }
        };
        // The group makes the four scheme buttons mutually exclusive.
        ButtonGroup colorizerTypes = new ButtonGroup();
        // Created selected because the constructor applies CPK_MODE at start.
        JRadioButton cpkButton = new JRadioButton("CPK", true);
        cpkButton
                .setActionCommand(String.valueOf(ElementColorizerHandler.CPK_MODE));
        cpkButton.addActionListener(actionListener);
        colorizerTypes.add(cpkButton);
        panel.add(cpkButton, cc.xy(1, 3));
        JRadioButton blockButton = new JRadioButton("Blocks");
        blockButton
                .setActionCommand(String.valueOf(ElementColorizerHandler.BLOCK_MODE));
        blockButton.addActionListener(actionListener);
        colorizerTypes.add(blockButton);
        panel.add(blockButton, cc.xy(1, 5));
        JRadioButton standardStateButton = new JRadioButton("Standard state");
        standardStateButton
                .setActionCommand(String.valueOf(ElementColorizerHandler.AGGREGATION_MODE));
        standardStateButton.addActionListener(actionListener);
        colorizerTypes.add(standardStateButton);
        panel.add(standardStateButton, cc.xy(3, 3));
        JRadioButton metalsButton = new JRadioButton("Metals/Nonmetals");
        metalsButton
                .setActionCommand(String.valueOf(ElementColorizerHandler.METAL_MODE));
        metalsButton.addActionListener(actionListener);
        colorizerTypes.add(metalsButton);
        panel.add(metalsButton, cc.xy(3, 5));
        panel.add(factory.createTitle(resourceBundle
                .getString(colorLegendTitleKey)), cc.xy(5, 1));
        // Legend labels are registered column by column, (5,3), (5,5), (7,3), (7,5), (9,3), (9,5),
        // and the colorizer receives them in that order.
        JLabel firstLabel = new JLabel();
        panel.add(firstLabel, cc.xy(5, 3));
        setupLegendLabel(firstLabel);
        JLabel secondLabel = new JLabel();
        panel.add(secondLabel, cc.xy(5, 5));
        setupLegendLabel(secondLabel);
        JLabel thirdLabel = new JLabel();
        panel.add(thirdLabel, cc.xy(7, 3));
        setupLegendLabel(thirdLabel);
        JLabel fourthLabel = new JLabel();
        panel.add(fourthLabel, cc.xy(7, 5));
        setupLegendLabel(fourthLabel);
        JLabel fifthLabel = new JLabel();
        panel.add(fifthLabel, cc.xy(9, 3));
        setupLegendLabel(fifthLabel);
        JLabel sixthLabel = new JLabel();
        panel.add(sixthLabel, cc.xy(9, 5));
        setupLegendLabel(sixthLabel);
        return panel;
    }

    private void setupLegendLabel(JLabel label) {
        if (legendLabels == null) {
            legendLabels = new Vector();
        }
        // Opaque so that a background color set on the label is painted; a JLabel is transparent
        // by default.
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        legendLabels.add(label);
    }

    private void updateColors(String colorizerType) {
        // Non-numeric input throws NumberFormatException. A fresh colorizer colors the legend,
        // then every element action gets normal, large and selected icons from that same
        // colorizer, which buttons built from the actions show.
        int colorizerTypeInt = Integer.parseInt(colorizerType);
        final ElementColorizerHandler colorizer = new ElementColorizerHandler();
        colorizer.colorize(legendLabels, colorizerTypeInt);
        final AtomIconFactory factory = new AtomIconFactory();
        for (Iterator iter = elementActions.iterator(); iter.hasNext();) {
            AtomAction action = (AtomAction) iter.next();
            action.putValue(Action.SMALL_ICON, factory.getIcon(action
                    .getAtomNumber(), colorizer));
            action.putValue("SwingLargeIconKey", factory
                    .getIcon(action.getAtomNumber(), colorizer));
            action.putValue("SelectedIcon", factory
                    .getSelectedIcon(action.getAtomNumber(), colorizer));
        }
        revalidate();
        // During construction the panel has no window yet, so pack happens only on later scheme
        // changes, and only when the window is narrower than it now prefers.
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null && window.getWidth() < window.getPreferredSize().width) {
            window.pack(); // a longer legend widens the dialog
        }
        repaint();
    }

    /**
     * Detail box filled on hover with five title/value pairs; its titles come from the outer
     * class's static bundle, which must already be loaded.
     */
    static class ElementInfoPanel extends
            JPanel {
		private static final long serialVersionUID = -5253173971526415109L;
        private JLabel nameLabel;
        private JLabel atomNumberLabel;
        private JLabel massLabel;
        private JLabel electronegativityLabel;
        private JLabel oxidationLabel;
        private static final String elementNameKey = "ElementName";
        private static final String elementAtNoKey = "ElementAtNo";
        private static final String elementMassKey = "ElementMass";
        private static final String elementElectronegativityKey =
                "ElementElectronegativity";
        private static final String elementOxidationKey = "ElementOxidation";

        /**
         * Creates a panel that shows the details of a single element.
         */
        public ElementInfoPanel() {
            nameLabel = new JLabel();
            atomNumberLabel = new JLabel();
            massLabel = new JLabel();
            electronegativityLabel = new JLabel();
            oxidationLabel = new JLabel();
            ColumnSpec[] cospecs = new ColumnSpec[]{
                    FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC};
            // 11 rows: a narrow gap before each of five content rows (layout rows 2 to 10), then a
            // line gap at the bottom.
            RowSpec[] rowspecs = new RowSpec[2 * 5 + 1];
            for (int i = 0; i < 5; i++) {
                rowspecs[2 * i] = FormFactory.NARROW_LINE_GAP_ROWSPEC;
                rowspecs[2 * i + 1] = FormFactory.DEFAULT_ROWSPEC;
            }
            rowspecs[2 * 5] = FormFactory.LINE_GAP_ROWSPEC;
            CellConstraints cc = new CellConstraints();
            DefaultComponentFactory factory = DefaultComponentFactory
                    .getInstance();
            setLayout(new FormLayout(cospecs, rowspecs));
            add(
                    factory.createTitle(resourceBundle
							.getString(elementNameKey)), cc.xy(2, 2));
            add(nameLabel, cc.xy(4, 2));
            add(
                    factory.createTitle(resourceBundle
							.getString(elementAtNoKey)), cc.xy(2, 4));
            add(atomNumberLabel, cc.xy(4, 4));
            add(
                    factory.createTitle(resourceBundle
							.getString(elementMassKey)), cc.xy(2, 6));
            add(massLabel, cc.xy(4, 6));
            add(
                    factory
                            .createTitle(
									resourceBundle
                                            .getString(elementElectronegativityKey)),
                    cc.xy(2, 8));
            add(electronegativityLabel, cc.xy(4, 8));
            add(
                    factory.createTitle(resourceBundle
							.getString(elementOxidationKey)), cc.xy(2, 10));
            add(oxidationLabel, cc.xy(4, 10));
        }

        public void showElement(int atno) {
            // Numbers above PeriodicSystem.getElementCount() are ignored and leave the previous
            // element shown.
            if (atno > PeriodicSystem.getElementCount()) {
                return;
            }
            nameLabel.setText(PeriodicSystem.getName(atno) + " ("
                    + PeriodicSystem.getSymbol(atno) + ")");
            atomNumberLabel.setText("" + atno);
            massLabel.setText("" + PeriodicSystem.getMass(atno));
            // The stored value is divided by 10.0, so a stored 25 shows as 2.5.
            electronegativityLabel.setText(""
                    + (MolAtom.electronegOf(atno) / 10.0));
            // States are joined with commas in the order MolAtom.oxstateOf returns them, so states
            // 2 and 3 give "2,3"; an element with none shows an empty label.
            String oxidationString = "";
            int oxidationStates = MolAtom.numoxstatesOf(atno);
            if (oxidationStates != 0) {
                for (int i = 0; i < oxidationStates; i++) {
                    int oxidationState = MolAtom.oxstateOf(atno, i);
                    if (i > 0) {
                        oxidationString += ',';
                    }
                    oxidationString += String.valueOf(oxidationState);
                }
            }
            oxidationLabel.setText(oxidationString);
        }
    }
}
