/*
 * Builds the generics chooser as nested, titled boxes of buttons laid out with JGoodies
 * FormLayout. createPanel stores the action factory and a new ButtonGroup in fields. It then puts
 * a row of eight atom buttons at the top and a tree of group boxes in the centre: an unlabeled
 * row, then Acyclic and Cyclic boxes that each hold their own sub-boxes. Buttons are identified
 * either by integer indices, which run from 0 to 25 here, or by named GenericsActionFactory
 * constants. Every button is created by the factory with the same shared group, and all helpers
 * read the two fields, so they work only after createPanel has set them.
 */
package beldetia.marvin.sketch.swing.modules;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class GenericsBoxedLayout implements GenericsLayoutStrategy {      
    
    /**
     * Passed to every button this layout creates; it is replaced on each createPanel call, so
     * buttons from an earlier panel keep the earlier group.
     */
    ButtonGroup buttonGroup;
    /**
     * Set by createPanel and read by every add* helper.
     */
    GenericsActionFactory actionFactory;
    DefaultComponentFactory componentFactory = DefaultComponentFactory.getInstance();
    
    @Override
    public JPanel createPanel(GenericsActionFactory actionFactory) {
        // Both fields must be set before the add* helpers run, because the helpers read them
        // instead of taking them as parameters.
        this.actionFactory = actionFactory;
        JPanel panel = new JPanel();
        // A single CellConstraints object is reused for every add in this class; each xy or xywh
        // call resets it just before it is handed to add.
        CellConstraints cc = new CellConstraints();
        buttonGroup = new ButtonGroup();
        panel.setLayout(new BorderLayout());     
        addAtomGenerics(panel, cc);
        addGroupGenerics(panel, cc);
        return panel;
    }

    private void addAtomGenerics(JPanel panel, CellConstraints cc) {
        JPanel atomGenericsPanel = new JPanel();
        atomGenericsPanel.setBorder(new CompoundBorder(new TitledBorder(null, atomGenericsTitle, TitledBorder.CENTER, TitledBorder.CENTER), new EmptyBorder(2, 2, 2, 2)));
        // Nineteen columns: growing fill columns at 1 and 19 centre the buttons, and the button
        // columns are 3, 5, 7, 9, 11, 13, 15 and 17. Unrelated gaps at columns 6, 10 and 14 split
        // the buttons into four pairs.
        atomGenericsPanel.setLayout(new FormLayout(new ColumnSpec[] {// columns
                new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec("max(default;20dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec("max(default;20dlu)"),
                FormFactory.UNRELATED_GAP_COLSPEC,
                new ColumnSpec("max(default;20dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec("max(default;20dlu)"),
                FormFactory.UNRELATED_GAP_COLSPEC,
                new ColumnSpec("max(default;20dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec("max(default;20dlu)"),
                FormFactory.UNRELATED_GAP_COLSPEC,
                new ColumnSpec("max(default;20dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec("max(default;20dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1) }, 
            RowSpec.decodeSpecs("default")));

        // Indices 0 to 7 are the atom generics; the factor of two skips the gap columns, so i=0
        // lands in column 3 and i=7 in column 17.
        for (int i = 0; i < 8; i++) {
            atomGenericsPanel.add(actionFactory.createGenericsButton(i, buttonGroup), cc.xy(3 + i * 2, 1));
        }

        panel.add(atomGenericsPanel, BorderLayout.NORTH);
    }
    
    private JPanel addGroupGenerics(JPanel panel, CellConstraints cc) {
        // Three columns and three rows: row 1 holds the unlabeled buttons across all columns, and
        // row 3 holds Acyclic at column 1 and Cyclic at column 3.
        JPanel groupGenericsPanel = createGroupPanel(groupGenericsTitle, 3, 3);
        addUnlabeledGroups(groupGenericsPanel, cc);
        addAcyclicGroups(groupGenericsPanel, cc);
        addCyclicGroups(groupGenericsPanel, cc);
        panel.add(groupGenericsPanel, BorderLayout.CENTER);      
        return groupGenericsPanel;
    }

    private void addUnlabeledGroups(JPanel panel, CellConstraints cc) {
        // The end index is exclusive, so this places buttons 8 to 11 across columns 1 to 3 of row
        // 1.
        addButtonRow(panel, cc, 8, 12, 1, 1, 3, 1);
    }
    
    private void addAcyclicGroups(JPanel panel, CellConstraints cc) {
        // Buttons 12 and 13 span the top row; the Carbacyclic box goes to row 3, column 1, and the
        // Hetero acyclic box to row 3, column 3.
        JPanel acyclicPanel = createGroupPanel(ACYCLIC, 3, 3);  
        addButtonRow(acyclicPanel, cc, 12, 14, 1, 1, 3, 1);
        addCarbacyclicGroups(acyclicPanel, cc);
        addHeteroAcyclicGroups(acyclicPanel, cc);
        panel.add(acyclicPanel, cc.xy(1, 3));
    }
    
    private void addCarbacyclicGroups(JPanel panel, CellConstraints cc) {
        // Five columns (label, gap, button, gap, button) and seven rows: buttons 16 and 17 span
        // row 1, and the three labelled pairs fill rows 3, 5 and 7.
        JPanel carbacyclicPanel = createGroupPanel(CARB, 5, 7);           
        addButtonRow(carbacyclicPanel, cc, 16, 18, 1, 1, 5, 1);
        carbacyclicPanel.add(componentFactory.createLabel("Alkynyl:"), cc.xy(1, 3));
        carbacyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.AYL, buttonGroup), cc.xy(3, 3));
        carbacyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.AYH, buttonGroup), cc.xy(5, 3));
        carbacyclicPanel.add(componentFactory.createLabel("Alkyl:"), cc.xy(1, 5));
        carbacyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.ALK, buttonGroup), cc.xy(3, 5));
        carbacyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.ALH, buttonGroup), cc.xy(5, 5));
        carbacyclicPanel.add(componentFactory.createLabel("Alkenyl:"), cc.xy(1, 7));
        carbacyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.AEL, buttonGroup), cc.xy(3, 7));
        carbacyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.AEH, buttonGroup), cc.xy(5, 7));        
        panel.add(carbacyclicPanel, cc.xy(1, 3));
    }
    
    private void addHeteroAcyclicGroups(JPanel panel, CellConstraints cc) {
        JPanel heteroAcyclicPanel = createGroupPanel(HETERO_ACYCLIC, 5, 5);
        // Replaces the compound border set by createGroupPanel, so this box has no 2-pixel inner
        // padding and uses the default title position.
        heteroAcyclicPanel.setBorder(new TitledBorder(null, "Hetero acyclic", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
        addButtonRow(heteroAcyclicPanel, cc, 18, 20, 1, 1, 5, 1);       
        heteroAcyclicPanel.add(componentFactory.createLabel("Alkoxy:"), cc.xy(1, 3));
        heteroAcyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.AOX, buttonGroup), cc.xy(3, 3));
        heteroAcyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.AOH, buttonGroup), cc.xy(5, 3));
        panel.add(heteroAcyclicPanel, cc.xy(3, 3));
    }    
    
    private void addCyclicGroups(JPanel panel, CellConstraints cc) {
        // Buttons 14 and 15 span row 1; the Carbocyclic, Heterocyclic and No carbon boxes sit in
        // row 3 at columns 1, 3 and 5.
        JPanel cyclicPanel = createGroupPanel(CYCLIC, 5, 3);
        addButtonRow(cyclicPanel, cc, 14, 16, 1, 1, 5, 1);     
        addCarbocyclicGroups(cyclicPanel, cc);
        addHeterocyclicGroups(cyclicPanel, cc);        
        addNoCarbonGroups(cyclicPanel, cc);     
        panel.add(cyclicPanel, cc.xy(3, 3));
    }
    
    private void addCarbocyclicGroups(JPanel panel, CellConstraints cc) {      
        JPanel carbocyclicPanel = createGroupPanel(CARBO, 5, 7);
        addButtonRow(carbocyclicPanel, cc, 20, 22, 1, 1, 5, 1);
        carbocyclicPanel.add(componentFactory.createLabel("Aryl:"), cc.xy(1, 3));
        carbocyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.ARY, buttonGroup), cc.xy(3, 3));
        carbocyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.ARH, buttonGroup), cc.xy(5, 3));  
        carbocyclicPanel.add(componentFactory.createLabel("Cycloalkyl:"), cc.xy(1, 5));
        carbocyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.CAL, buttonGroup), cc.xy(3, 5));
        carbocyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.CAH, buttonGroup), cc.xy(5, 5));  
        carbocyclicPanel.add(componentFactory.createLabel("Cycloalkenyl:"), cc.xy(1, 7));
        carbocyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.CEL, buttonGroup), cc.xy(3, 7));
        carbocyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.CEH, buttonGroup), cc.xy(5, 7));
        panel.add(carbocyclicPanel, cc.xy(1, 3));
    }
    
    private void addHeterocyclicGroups(JPanel panel, CellConstraints cc) {      
        JPanel heterocyclicPanel = createGroupPanel(HETERO, 5, 5);
        addButtonRow(heterocyclicPanel, cc, 22, 24, 1, 1, 5, 1);
        heterocyclicPanel.add(componentFactory.createLabel("Hetero aryl:"), cc.xy(1, 3));
        heterocyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.HAR, buttonGroup), cc.xy(3, 3));
        heterocyclicPanel.add(actionFactory.createGenericsButton(GenericsActionFactory.HAH, buttonGroup), cc.xy(5, 3));         
        panel.add(heterocyclicPanel, cc.xy(3, 3));
    }
    
    private void addNoCarbonGroups(JPanel panel, CellConstraints cc) {      
        // One column and three rows: buttons 24 and 25 go in row 1, and row 3 stays empty.
        JPanel noCarbonPanel = createGroupPanel(NO_CARBON, 1, 3);
        addButtonRow(noCarbonPanel, cc, 24, 26, 1, 1, 1, 1);
        panel.add(noCarbonPanel, cc.xy(5, 3));
    }  
    
    /**
     * Builds a one-row sub-panel with buttons for indices startIndex up to endIndex minus one,
     * centred between two growing fill columns, and places it in the given cell of panel. endIndex
     * must not be below startIndex, because a negative count makes the column array too short.
     */
    private void addButtonRow(JPanel panel, CellConstraints cc, int startIndex, int endIndex, int x, int y, int w, int h) {
        JPanel buttonPanel = new JPanel();
        // For n = endIndex - startIndex, there is one fill column, n button/gap pairs, an extra
        // leading gap and a closing fill column; for n = 4 that is 1 + 5 * 2 = 11 columns.
        int columns = 1 + (1 + (endIndex-startIndex)) * 2;
        ColumnSpec[] columnSpecs = new ColumnSpec[columns];
        columnSpecs[0] = new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1);
        columnSpecs[1] = FormFactory.LABEL_COMPONENT_GAP_COLSPEC;
        for (int i = 0; i < (endIndex-startIndex); i++) {
            columnSpecs[2 + i*2] = new ColumnSpec("max(default;20dlu)");
            columnSpecs[3 + i*2] = FormFactory.LABEL_COMPONENT_GAP_COLSPEC;           
        }
        columnSpecs[columns-1] = new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1);
        
        buttonPanel.setLayout(new FormLayout(                
            columnSpecs, 
            RowSpec.decodeSpecs("default")));

        for (int i = startIndex; i < endIndex; i++) {
            // Array slot k is FormLayout column k + 1, so button offset j goes to column 3 + 2j;
            // with startIndex 8, buttons 8 to 11 land in columns 3, 5, 7 and 9.
            buttonPanel.add(actionFactory.createGenericsButton(i, buttonGroup), cc.xy(3 + (i-startIndex) * 2, 1));
        }

        panel.add(buttonPanel, cc.xywh(x, y, w, h));
    }
    
    /**
     * Lays out content columns at odd 1-based positions with label gaps between them, and
     * alternates content rows with gaps, so callers place components at odd x and y.
     */
    private JPanel createGroupPanel(String title, int columnsCount, int rowsCount) {
        JPanel panel = new JPanel();
        panel.setBorder(new CompoundBorder(new TitledBorder(null, title, TitledBorder.CENTER, TitledBorder.CENTER), new EmptyBorder(2, 2, 2, 2)));
        ColumnSpec[] columns = new ColumnSpec[columnsCount];
        for (int i = 0; i < columnsCount; i++) {
            if (i % 2 == 0) {
                columns[i] = FormFactory.DEFAULT_COLSPEC;
            } else {
                 columns[i] = FormFactory.LABEL_COMPONENT_GAP_COLSPEC;
            }
        }
        RowSpec[] rows = new RowSpec[rowsCount];
        // rowsCount must be at least 2 because rows[1] is written directly; the first content row
        // is always followed by an unrelated gap, and later ones by line gaps.
        rows[0] = FormFactory.DEFAULT_ROWSPEC; 
        rows[1] = FormFactory.UNRELATED_GAP_ROWSPEC;
        for (int i = 2; i < rowsCount-1; i++) {
            if (i % 2 == 0) {
                rows[i] = FormFactory.DEFAULT_ROWSPEC;
            } else {
                 rows[i] = FormFactory.LINE_GAP_ROWSPEC;
            }
        }
        // The last row is always a FILL row with weight 0. For 7 rows the result is default,
        // unrelated gap, default, line gap, default, line gap, fill; for 2 rows this overwrites
        // the gap just written.
        rows[rowsCount-1] = new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 0);
        panel.setLayout(new FormLayout(columns, rows));
        return panel;
    }
}
