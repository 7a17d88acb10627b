/*
 * Shows the presentation model's toolbar template actions as a row of icon-only toggle buttons. It
 * listens for property changes and rebuilds its buttons on a "useLargeIcons" change or a
 * toolbar-actions-changed event. One TemplateDisplayOption is shared by every button's action, so
 * changing its size resizes all the icons on the next rebuild. The rebuild itself is queued on the
 * Swing event thread.
 */
package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.support.ToggleButtonBinding;
import beldetia.marvin.uif.util.swing.ExtendedToolBar;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

public class TemplateToolBar extends ExtendedToolBar implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private SketchPanel sketchPanel;

    private TemplateDisplayOption displayOptions;

    private static final int defaultIconSize = 20;

    public TemplateToolBar(final SketchPanel sketchPanel) {
        this.sketchPanel = sketchPanel;

        // The starting size is 20 + 4 = 24 pixels, the same as the large-icon size set in
        // propertyChange.
        displayOptions = new TemplateDisplayOption(defaultIconSize+4);
        displayOptions.setDisplayMode(TemplateDisplayOption.DISPLAY_AS_IS);
        // Icons use the background of the toolbar
        displayOptions.setBackground(this.getBackground());
        displayOptions.setAtomSize(0.6);
        // Scale 15 applies only to templates that are a single atom or a single bond; other
        // molecules get a fitted scale.
        displayOptions.setSimpleMoleculeScale(15);

        // Use current ToolBar attributes
        setMargin(new Insets(0, 0, 0, 0));
        setRollover(true);
    }

    public TemplateDisplayOption getDisplayOptions() {
        return displayOptions;
    }

    /**
     * The lock covers only the queuing. The buttons are rebuilt later on the event thread from the
     * list passed in, which getToolbarTemplateActions returns as a copy.
     */
    private synchronized void rebuildButtons(final List actions) {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // All buttons are removed first, so repeated events replace the buttons rather
                // than add to them.
                removeAll();

                for (int i = 0; i < actions.size(); i++) {
                    TemplateAction action = (TemplateAction) actions.get(i);
                    action.setDisplayOptions(displayOptions);

                    JToggleButton button = createButton(action);

                    button.setFocusable(false);
                    ToggleButtonBinding.bind(button, action);
                    // The Properties/Remove popup is attached only to editable templates.
                    if (action.getTemplate().isEditable()) {
                        sketchPanel.getTemplatePresentationModel().addPopupMenu(button, action);
                    }
                    add(button);
                    // The action's name is cleared from the button, so it shows only its icon.
                    button.setText(null);
                }
            }

            private JToggleButton createButton(final TemplateAction action) {
                return new JToggleButton(action) {
                    private static final long serialVersionUID = 8412057483732377037L;

                    @Override
                    public JToolTip createToolTip() {
                        JToolTip tip = super.createToolTip();

                        // If there is no tooltip
                        if (getToolTipText() == null || getToolTipText().isEmpty()) {
                            tip.setLayout(new FlowLayout(FlowLayout.CENTER));
                            JLabel c = new JLabel((Icon) action.getValue(TemplateAction.TOOLTIP_ICON));
                            int tooltipIconSize = TemplateIconFactory.DEFAULT_TOOLTIP_IMAGE_SIZE + 20;
                            tip.setPreferredSize(new Dimension(tooltipIconSize, tooltipIconSize));
                            tip.add(c);
                        }

                        return tip;
                    }
                };
            }
        });
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals("useLargeIcons")){
            boolean useLargeIcons = (Boolean) evt.getNewValue();

            if(useLargeIcons){
                // Icons are rendered from displayOptions each time getValue is called, so the new
                // size shows on the buttons rebuilt below.
                displayOptions.setSize(24);
            }else{
                displayOptions.setSize(16);
            }
            rebuildButtons(sketchPanel.getTemplatePresentationModel().getToolbarTemplateActions());
            repaint();
        } else if (TemplatePresentationModel.TEMPLATE_TOOLBAR_ACTIONS_CHANGED.equals(evt.getPropertyName())) {
            // update
            try {
                // An event whose source is not a TemplatePresentationModel is ignored by the
                // catch.
                rebuildButtons(((TemplatePresentationModel) evt.getSource()).getToolbarTemplateActions());
            } catch (ClassCastException ex) {
            }
        }
    }
}
