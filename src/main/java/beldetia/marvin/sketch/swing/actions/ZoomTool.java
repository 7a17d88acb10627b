/*
 * Provides an editable combo box that shows the panel's current zoom and applies what the user
 * picks or types. Its entries are rebuilt from ZoomModel.getItems whenever Swing asks for the item
 * count, so the selection and R-group entries follow the current editor state. A shared updating
 * flag on the combo model separates programmatic updates from user choices, so writing the current
 * scale into the box never triggers another zoom. A property listener on the panel resyncs the box
 * when the scale changes.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class ZoomTool {

    private static final String tooltipText = "Zoom Level";
    private static final String prototypeText = "9999%";

    private SketchPanel panel;
    private ZoomModel zoomModel;
    private JComboBox comboBox;
    private Model comboModel;

    public ZoomTool(SketchPanel panel) {
        this.panel = panel;
        zoomModel = new ZoomModel(panel);
        comboModel = new Model(zoomModel);
    }

    /**
     * The combo box and its panel listener are created only on the first call; later calls return
     * the same component.
     */
    public JComponent getTool() {
        if (comboBox == null) {
            comboBox = createComboBox();
            panel.addPropertyChangeListener(new ScaleHandler(this, panel));
            syncFromModel();
        }
        return comboBox;
    }

    private JComboBox createComboBox() {
        JComboBox result = new JComboBox(comboModel) {
            @Override
            public Dimension getMaximumSize() {
                return super.getPreferredSize();
            }

            @Override
            public int getItemCount() {
                // Reloading here refreshes the entries each time the popup queries its size. The
                // updating check stops reloadItems from recursing into itself during its own add
                // and select calls.
                if (dataModel instanceof Model) {
                    Model model = (Model) dataModel;
                    if (!model.isUpdating()) {
                        model.reloadItems();
                    }
                }
                return super.getItemCount();
            }
        };
        result.setToolTipText(tooltipText);
        result.setAlignmentX(0);
        result.setAlignmentY(0.5f);
        result.setPrototypeDisplayValue(prototypeText);
        // Reapplies the column width and tooltip whenever the combo box's editor component is
        // replaced.
        result.addPropertyChangeListener("editor", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                configureEditor((JComboBox) e.getSource());
            }
        });
        result.setEditable(true);
        result.addItemListener(new ItemHandler());
        // The combo box keeps a strong reference to this tool for as long as the box exists.
        result.putClientProperty(this, this);
        configureEditor(result);
        return result;
    }

    private void syncFromModel() {
        if (comboModel.isUpdating()) {
            return;
        }
        // The flag makes applySelection ignore the selection event caused by writing the current
        // scale into the box, so no second zoom follows.
        comboModel.setUpdating(true);
        try {
            comboBox.setSelectedItem(zoomModel.getSelectedItem());
        } finally {
            comboModel.setUpdating(false);
        }
    }

    private void applySelection() {
        if (comboModel.isUpdating()) {
            return;
        }
        // An empty selection makes the box show the panel's current scale again instead of
        // zooming.
        if (comboBox.getSelectedItem() == null) {
            syncFromModel();
        } else {
            zoomModel.setSelectedItem(comboBox.getSelectedItem().toString());
        }
    }

    private static void configureEditor(JComboBox combo) {
        if (combo.getEditor() != null && combo.getEditor().getEditorComponent() instanceof JTextField) {
            JTextField field = (JTextField) combo.getEditor().getEditorComponent();
            field.setColumns(prototypeText.length());
            field.setToolTipText(tooltipText);
        }
    }

    /**
     * Reacts only to SELECTED events, so the DESELECTED half of each change does nothing.
     */
    private class ItemHandler implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent itemEvent) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                applySelection();
            }
        }
    }

    private static class Model extends DefaultComboBoxModel {

        private boolean updating;
        private ZoomModel zoomModel;

        public Model(ZoomModel zoomModel) {
            this.zoomModel = zoomModel;
        }

        public boolean isUpdating() {
            return updating;
        }

        public void setUpdating(boolean updating) {
            this.updating = updating;
        }

        /**
         * Replaces all entries with a fresh list from getItems and then restores the previously
         * selected value. The updating flag is held for the whole rebuild, so the intermediate
         * selection events apply no zoom.
         */
        public void reloadItems() {
            updating = true;
            try {
                Object selected = getSelectedItem();
                removeAllElements();
                String[] newItems = zoomModel.getItems();
                for (int i = 0; i < newItems.length; ++i) {
                    addElement(newItems[i]);
                }
                setSelectedItem(selected);
            } finally {
                updating = false;
            }
        }

    }

    private static class ScaleHandler extends WeakPropertyChangeListener {
        public ScaleHandler(ZoomTool listener, SketchPanel panel) {
            super(listener, panel);
        }

        @Override
        protected void propertyChanged(Object listener, Object source, PropertyChangeEvent e) {
            // A null property name is also handled, since in JavaBeans it signals that unspecified
            // properties changed.
            if (e.getPropertyName() == null || "scale".equals(e.getPropertyName())) {
                ((ZoomTool) listener).syncFromModel();
            }
        }
    }
}
