/*
 * Dialog with OK/Cancel buttons that shows an optional label and one radio button per string in
 * choices. After it closes, the caller reads the selection by index or by text. The preselected
 * button is decided only when buildContentPanel runs, from defaultIndex, so setDefault has an
 * effect only if called before that. The button group is created and read under this object's
 * monitor.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioChooserDialog extends AbstractDialog {

    private static final long serialVersionUID = 3593897063185791649L;
    private final String label;
    /**
     * Raw list whose elements are cast to String when the buttons are built; each string is both
     * the button text and its action command.
     */
    private final List choices;
    /**
     * Index of the choice to preselect; the default of 0 preselects the first choice.
     */
    private volatile int defaultIndex = 0;
    private ButtonGroup buttonGroup = null;

    
    public RadioChooserDialog(String label, List choices, Dialog owner) {
        this(label, choices, owner, "");
    }

    public RadioChooserDialog(String label, List choices, Dialog owner, String title) {
        this(label, choices, owner, title, false);
    }

    public RadioChooserDialog(String label, List choices, 
                              Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        this.label = label;
        this.choices = choices;
        configureDialog();
    }

    public RadioChooserDialog(String label, List choices, Frame owner) {
        this(label, choices, owner, "");
    }

    public RadioChooserDialog(String label, List choices, 
                              Frame owner, String title) {
        this(label, choices, owner, title, false);
    }

    public RadioChooserDialog(String label, List choices, 
                              Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        this.label = label;
        this.choices = choices;
        configureDialog();
    }

    public void setDefault(int index) {
        defaultIndex = index;
    }
    public void setDefault(String choice) {
        // When the string is not in the list, indexOf gives -1, which matches no button, so
        // nothing is preselected.
        defaultIndex = choices.indexOf(choice);
    }
    
    public synchronized int getSelectedIndex() {
        // Integer.MIN_VALUE marks a cancelled dialog, which keeps it apart from -1 (no selection)
        // and from every valid index.
        if (isCanceled()) {
            return Integer.MIN_VALUE;
        }
        if (buttonGroup.getSelection() == null) {
            return -1;
        }
        // Maps the selected action command back through indexOf, which returns the first equal
        // element; with choices A, B, A, selecting the third button yields 0.
        return choices.indexOf(buttonGroup.getSelection().getActionCommand());
    }  
    public synchronized String getSelected() {
        // Returns null for both a cancelled dialog and no selection, so callers cannot tell these
        // cases apart here.
        if (isCanceled() || buttonGroup.getSelection() == null) {
            return null;
        }
        return buttonGroup.getSelection().getActionCommand();
    }
    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        if (label != null) {
            p.add(new JLabel(label));
        }
        synchronized (this) {
            buttonGroup = new ButtonGroup();
            for (Iterator it = choices.iterator(); it.hasNext(); ) {
                String choice = (String) it.next();
                JRadioButton rb = new JRadioButton(choice);
                rb.setActionCommand(choice);
                buttonGroup.add(rb);
                p.add(rb);
                
                // The position is found with indexOf, so if the list has duplicates, every copy of
                // the first occurrence's string matches. With A, B, A and defaultIndex 0, both A
                // buttons are set, and the group leaves the later one selected; with defaultIndex
                // 2, none matches.
                if (defaultIndex == choices.indexOf(choice)) {
                    rb.setSelected(true);
                }
            }
        }
        return p;
    }
    
    private void configureDialog() {
        setCloseOnEsc(true);
    }
}
