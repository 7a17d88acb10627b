/*
 * Builds toolbars and toolbar buttons that share one configuration: text centred under the icon,
 * no focus, rollover enabled, and a margin chosen by Utils.isLafAqua(). Every button it creates
 * gets a shared listener on its UI property, so the margin is chosen again each time the button's
 * UI delegate changes. The private constructor leaves getInstance as the only way to reach the
 * factory.
 */
package beldetia.marvin.uif.component;

import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.swing.DropDownToggleButton;
import beldetia.marvin.uif.util.swing.ExtendedToolBar;

import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;

/**
 * This singleton class creates property changed sensitive toolbars, buttons.
 *
 */
public final class DefaultButtonFactory implements ButtonFactory {
    private static final ButtonFactory instance = new DefaultButtonFactory();
    /**
     * One stateless listener serves all buttons and acts on the event source, which is always an
     * AbstractButton because configureButton is the only place it is registered.
     */
    private static final PropertyChangeListener uiListener = new UIListener();

    public static ButtonFactory getInstance() {
        return instance;
    }

    private static class UIListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            adjustMargin((AbstractButton)evt.getSource());
        }
    }
    private DefaultButtonFactory() {
    }
    
    public JButton createButton() {
        final JButton newButton = new JButton();
        configureButton(newButton);
        return newButton;
    }

    public JToggleButton createToggleButton() {
        final JToggleButton newButton = new JToggleButton();
        configureButton(newButton);
        return newButton;
    }

    public JToolBar createToolBar() {
        ExtendedToolBar bar = new ExtendedToolBar();
        configureButton((AbstractButton)bar.getMoreComponent());
        bar.setMargin(new Insets(0, 0, 0, 0));
        bar.setRollover(true);
        return bar;
    }

    public JToggleButton createSplitToggleButton(JPopupMenu popup) {
        DropDownToggleButton newButton = new DropDownToggleButton(null, popup);;
        configureButton(newButton);
        return newButton;
    }
    
    /**
     * With Utils.isLafAqua() false the margin is forced to zero; otherwise a margin that is not a
     * UIResource, such as zero insets set here before a look-and-feel switch, is cleared to null,
     * while a margin supplied by the look and feel is left alone.
     */
    static void adjustMargin(AbstractButton button) {
        if (!Utils.isLafAqua()) {
            button.setMargin(new Insets(0, 0, 0, 0));
        } else {
            if (!(button.getMargin() instanceof UIResource)) {
                button.setMargin(null); // Restore initial value
            }
        }
    }
    
    private void configureButton(final AbstractButton button) {
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setAlignmentX(0.0f);
        button.putClientProperty("JButton.buttonType", "toolbar");
        button.setAlignmentY(0.5f);
        button.setFocusable(false);
        // The margin is set directly first because the listener added next reacts only to later UI
        // changes.
        adjustMargin(button);
        button.addPropertyChangeListener("UI", uiListener);
        button.setRolloverEnabled(true);
    }
}
