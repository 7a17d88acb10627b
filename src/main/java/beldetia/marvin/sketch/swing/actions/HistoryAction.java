/*
 * Keeps an undo or redo action's enabled state in step with the editor's history, and performs
 * that step when run. A property listener on the history calls update whenever the history
 * changes. setSketchPanel moves that listener from the old panel's history to the new one, and
 * setValue picks the direction. The class declares no constructor that adds the listener, so it is
 * registered only through setSketchPanel.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.History;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.manager.EnumeratedAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Undoes ("undo") or redoes ("redo") the last edit of the sketch; enabled
 * while the editor's history has a state to go to.
 */
public class HistoryAction extends AbstractSketchAction implements EnumeratedAction<String> {

    private static final long serialVersionUID = 1L;

    /**
     * False, the default, means undo; setValue turns any value other than "redo" into undo.
     */
    private boolean redo;

    private final PropertyChangeListener listener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            update();
        }
    };

    public String[] getValues() {
        return new String[] {"undo", "redo"};
    }

    public void setValue(String value) {
        redo = "redo".equals(value);
        update();
    }

    public void setSketchPanel(SketchPanel panel) {
        if (getPanel() != null) {
            // Detach from the old history before super replaces the panel, because after that the
            // old history can no longer be reached from this action.
            getPanel().getEditor().getHistory().removePropertyChangeListener(listener);
        }
        super.setSketchPanel(panel);
        if (panel != null) {
            panel.getEditor().getHistory().addPropertyChangeListener(listener);
            update();
        }
    }

    public void actionPerformed(ActionEvent e) {
        MolEditor editor = getPanel().getEditor();
        // The editor reports whether a state was restored, and the canvas is repainted only in
        // that case.
        if (redo ? editor.redo() : editor.undo()) {
            getPanel().getCanvas().repaint();
        }
    }

    private void update() {
        // Without a panel the enabled state is left as it is, for example when setValue runs
        // before any panel has been set.
        if (getPanel() != null) {
            History h = getPanel().getEditor().getHistory();
            setEnabled(redo ? h.isRedoable() : h.isUndoable());
        }
    }
}
