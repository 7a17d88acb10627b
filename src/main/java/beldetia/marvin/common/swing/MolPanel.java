package beldetia.marvin.common.swing;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.util.ErrorDisplay;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Base of the program's molecule panels (the sketcher and the licence
 * panel). Settings come applet-style as named parameters.
 */
public abstract class MolPanel extends JPanel implements KeyListener, ActionListener {

    private static final long serialVersionUID = 1L;

    /** Where errors are shown. */
    protected ErrorDisplay errorDisplay = new ErrorDisplay();

    private final Component applet;
    private final UserSettings userSettings;
    private final Properties parameters = new Properties();

    /**
     * @param applet       the component that hosts the panel, or null
     * @param userSettings the user's settings
     */
    protected MolPanel(Component applet, UserSettings userSettings) {
        this.applet = applet;
        this.userSettings = userSettings;
    }

    /**
     * Returns the resource bundle named by a class name.
     *
     * @throws java.util.MissingResourceException if there is none
     */
    public static ResourceBundle getResourceBundle(String className) {
        return ResourceBundle.getBundle(className);
    }

    /**
     * Returns the host component given at construction, or null.
     */
    public Component getApplet() {
        return applet;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }

    /**
     * Returns the value of a parameter, or null if it is not set.
     */
    public String getParameter(String name) {
        return parameters.getProperty(name);
    }

    /**
     * Sets a parameter; null removes it.
     */
    public void setParameter(String name, String value) {
        if (value == null) {
            parameters.remove(name);
        } else {
            parameters.setProperty(name, value);
        }
    }

    /**
     * Serves the messages of the modules registered with the panel:
     * <code>"getParameter"</code> returns the named parameter.
     */
    public Object callback(String name, Object arg) {
        if ("getParameter".equals(name)) {
            return getParameter((String) arg);
        }
        return null;
    }

    /**
     * Initializes the panel after its parameters are set.
     */
    public abstract void init();

    /**
     * Builds the panel's molecule parts.
     */
    protected abstract void molInit();

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
    }
}
