/*
 * Shows, from left to right, a dimension toggle button, a label that reads " * " while the
 * document has unsaved edits, optional page navigation, and a checker component. The bar listens
 * to mouse events on the dimension button: a click moves focus to the canvas, and a release
 * switches the clean dimension. updateStatus pulls the edit flag and dimension from the sketch
 * panel, and relayout rebuilds the children in the same order.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.CommonStatusBar;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The status bar of the marvin Sketch panel.
 */
public class SketchStatusBar extends CommonStatusBar implements MouseListener {

    private static final long serialVersionUID = -1446485354473544523L;

    private SketchPanel sketchPanel;
    private JLabel dirtyLabel;
    public DimButton dimButton;

    private JComponent checkerComponent = null;

    public SketchStatusBar(SketchPanel sketchPanel, PageActionProvider actionProvider) {
        super(actionProvider);
        this.sketchPanel = sketchPanel;
        // A vertical gap of zero keeps the children flush with the top and bottom of the bar.
        FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
        layout.setVgap(0);
        setLayout(layout);
        dimButton = new DimButton(sketchPanel.getCleanDim());
        add(dimButton);
        dimButton.addMouseListener(this);
        dirtyLabel = new JLabel("");
        Font font = dimButton.getFont();
        // The label takes the button's font family and size but always uses the plain style.
        Font plainFont = new Font(font.getName(), Font.PLAIN, font.getSize());
        dirtyLabel.setFont(plainFont);
        add(dirtyLabel);

        // The checker component is created once and then reused, so relayout adds back the same
        // instance.
        add(getCheckerComponent());
    }

    void updateStatus() {
        MolEditor editor = sketchPanel.getEditor();
        boolean chg = editor.isDocumentEdited();
        dirtyLabel.setText(chg ? " * " : "");
        dimButton.setDim(sketchPanel.getCleanDim());
        // validate runs last because the new label text and dimension can change the children's
        // preferred sizes.
        update(editor.getDocument());        
        validate();
    }
    
    public void relayout(boolean showPageNavigation) {
        // The children are added again in constructor order, with the pages panel inserted only
        // when navigation is requested, so the checker always stays last.
        removeAll();
        
        add(dimButton);
        add(dirtyLabel);
        
        if (showPageNavigation) {
        	add(getPagesPanel());
        }
        add(getCheckerComponent());
	}
    
    void setDimLevel(int dimLevel) {
        dimButton.setDim(dimLevel);
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mouseClicked(MouseEvent e) {
        sketchPanel.changeFocus2Canvas();
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent evt) {
        // Releases are ignored while the bar is disabled.
        if (!isEnabled()) {
            return;
        }
        if (evt.getSource() == dimButton) {
            // Recording is turned off during the switch and then restored to its earlier state, so
            // the explicit historize call stores the switch as a single history step.
            boolean h = sketchPanel.getEditor().setHistorizeEnabled(false);
            sketchPanel.switchCleanDim();
            sketchPanel.getEditor().setHistorizeEnabled(h);
            sketchPanel.getEditor().historize();
        }
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        Component[] children = getComponents();
        for (int i = 0; i < children.length; ++i) {
            children[i].setEnabled(b);            
        }
        // Swing's setEnabled does not reach nested children, so the buttons inside the pages panel
        // are set one by one.
        if (hasPagesPanel()) {
            children = getPagesPanel().getComponents();
            for (int i = 0; i < children.length; ++i) {
                children[i].setEnabled(b);
            }
        }
    }

    private JComponent getCheckerComponent() {
        if (checkerComponent == null) {
            checkerComponent = CheckerStatusbarComponent.getInstance(sketchPanel);
        }
        return checkerComponent;
    }
}
