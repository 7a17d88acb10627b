/*
 * Binds a Swing button to an Action so that clicks run the action, and the button's enabled state,
 * visibility, action command and face follow the action, its ActionProperties and the optional
 * DisplayProperties. Construction first syncs the simple states. It then registers a listener on
 * each property source and adds the action as the button's ActionListener, and finally
 * reconfigures the face. The face is built by buildProperties, which layers a resolved name
 * pattern and display overrides on the action properties, and the Configurer applies it only while
 * a ConfigurationContext is set. release unregisters everything and nulls the references; action
 * events that still arrive afterwards are ignored.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.action.support.PropertiesUtil;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.util.listener.ActionPropertyChangeListener;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Binds an action to a button.
 */
class ButtonBinding implements Binding {

    private AbstractButton button;
    private Action action;
    private DisplayProperties displayProperties;
    private ActionProperties actionProperties;
    private Configurer configurer;
    private PropertyChangeListener actionListener;
    private FaceHandler faceListener;
    private PropertyChangeListener displayListener;
    /**
     * Null until supplied; while null, updateButton skips configuring and syncEnabled follows the
     * action alone.
     */
    private ConfigurationContext context;

    /**
     * Creates a button binding without a context.
     * @param button
     * @param action
     * @param actionProperties
     * @param displayProperties
     * @param configurer
     */
    public ButtonBinding(
            AbstractButton button, 
            Action action, 
            ActionProperties actionProperties,
            DisplayProperties displayProperties,             
            Configurer configurer) {
        this(button, action, actionProperties, displayProperties, configurer, null);
    }

    /**
     * Creates a button binding.
     *
     * @param button
     * @param action
     * @param actionProperties
     * @param displayProperties
     * @param configurer
     * @param context
     */
    public ButtonBinding(
            AbstractButton button,
            Action action,
            ActionProperties actionProperties, 
            DisplayProperties displayProperties,
            Configurer configurer,
            ConfigurationContext context) {
        this.button = button;
        this.action = action;
        this.configurer = configurer;
        this.context = context;
        this.actionProperties = actionProperties;
        this.displayProperties = displayProperties;
        // Runs last, after every field is assigned, because each initialization step reads them.
        initialize();
    }

    private void initialize() {
        syncEnabled();
        syncVisible();
        syncActionCommand();
        createListeners();
        addListeners();
        // updateButton is overridable, so a subclass override such as ToggleButtonBinding's runs
        // here, inside this constructor, before the subclass constructor body continues.
        updateButton();
    }

    /**
     * The overrides below are set on a new DefaultActionProperties built from actionProperties.
     * Later steps win: a resolved name pattern is applied first, then the display icon, display
     * name and help ID replace what they cover.
     */
    private ActionProperties buildProperties() {
        DefaultActionProperties properties = new DefaultActionProperties(actionProperties);

        // A pattern is applied only when it resolves; a missing action value or an unclosed brace
        // yields null and leaves the name unchanged.
        if (properties.getNamePattern() != null && resolvePattern(properties.getNamePattern()) != null) {
            PropertiesUtil.configure(properties, resolvePattern(properties.getNamePattern()));
        }
        if (displayProperties != null) {
            if (displayProperties.getIcon() != null) {
                properties.setSmallIcon(displayProperties.getIcon());
            }
            if (displayProperties.getDisplayName() != null) {
                PropertiesUtil.configure(properties, displayProperties.getDisplayName());
            }
            if (displayProperties.getHelpID() != null) {
                properties.setHelpID(displayProperties.getHelpID());
            }
        }
        return properties;
    }

    /**
     * Replaces <tt>${key}</tt> placeholders with the action's values;
     * <tt>\${</tt> is kept literally. Returns null if a value is missing.
     */
    private String resolvePattern(String pattern) {
        // A pattern without "${", or a null pattern, is returned as it is.
        if (pattern == null || pattern.indexOf("${") == -1) {
            return pattern;
        }
        StringBuffer buf = new StringBuffer();
        // n marks the start of the text not yet copied, and i the next "${" to handle.
        int n = 0;
        int i = pattern.indexOf("${");
        while (i != -1) {
            // Escaped case: the backslash is dropped, "${" is copied literally and scanning
            // resumes after it, so "\${x}" becomes "${x}".
            if (i > 0 && pattern.charAt(i - 1) == '\\') {
                buf.append(pattern.substring(n, i-1));
                buf.append("${");
                n = i + 2;
                i = pattern.indexOf("${", n);
            } else {
                // Example: in "Open ${Name}" with the action value Name = "File", i is 5 and j is
                // 11, the key is "Name" and the result is "Open File".
                int j = pattern.indexOf("}", i + 2);
                if (j == -1) {
                    System.out.println("Closing brace not found in " + pattern);
                    return null;
                }
                buf.append(pattern.substring(n, i));

                String key = pattern.substring(i + 2, j);
                Object value = action.getValue(key);
                if (value == null) {
                    return null;
                }
                buf.append(value.toString());

                n = j + 1;
                i = pattern.indexOf("${", n);
            }
        }
        // Copies the text after the last placeholder.
        buf.append(pattern.substring(n));
        return buf.toString();
    }

    private String getActionCommandKey() {
        return (String) action.getValue(Action.ACTION_COMMAND_KEY);
    }

    private boolean isActionEnabled() {
        return action.isEnabled();
    }

    private void createListeners() {
        actionListener = new ActionHandler(this, action);
        faceListener = new FaceHandler(this, actionProperties);

        if (displayProperties != null) {
            displayListener = new DisplayPropertiesHandler(this, displayProperties);
        }
    }

    private void addListeners() {
        action.addPropertyChangeListener(actionListener);

        actionProperties.addPropertyChangeListener(faceListener);

        if (displayProperties != null) {
            displayProperties.addPropertyChangeListener(displayListener);
        }

        // Registering the action as the button's ActionListener is what makes a click run the
        // action.
        button.addActionListener(action);
    }

    /**
     * Mirrors addListeners one for one, so detach and release undo exactly what attach or
     * construction registered.
     */
    private void removeListeners() {
        action.removePropertyChangeListener(actionListener);

        actionProperties.removePropertyChangeListener(faceListener);

        if (displayProperties != null) {
            displayProperties.removePropertyChangeListener(displayListener);
        }

        button.removeActionListener(action);
    }

    /**
     * release nulls button, so a null button serves as the released flag.
     */
    protected final boolean isReleased() {
        return button == null;
    }

    protected final AbstractButton getButton() {
        return button;
    }

    protected final Action getAction() {
        return action;
    }

    @Override
    public final void setContext(ConfigurationContext context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        ConfigurationContext oldContext = this.context;
        this.context = context;
        // Compares with equals, so setting an equal context again does no work; visibility and the
        // action command are left alone because they do not depend on the context.
        if (!context.equals(oldContext)) {
            updateButton();
            syncEnabled();
        }
    }

    @Override
    public void release() {
        // Listeners are removed before the fields are cleared, because removal needs those
        // references.
        removeListeners();
        displayProperties = null;
        displayListener = null;
        actionProperties = null;
        faceListener = null;
        action = null;
        actionListener = null;
        button = null;
    }

    protected void updateButton() {
        // Without a context the button keeps its current face.
        if (this.context != null) {
            configurer.configure(button, buildProperties(), this.context);
        }
    }

    /**
     * Called when a property of <tt>action</tt> changed.
     *
     * @param evt
     */
    protected void onPropertyChanged(PropertyChangeEvent evt) {
        // Changes to enabled, the action command and "Visible" get targeted syncs; any other
        // property rebuilds the whole face through updateButton.
        if ("enabled".equals(evt.getPropertyName())) {
            syncEnabled();
        } else if (Action.ACTION_COMMAND_KEY.equals(evt.getPropertyName())) {
            syncActionCommand();
        } else if ("Visible".equals(evt.getPropertyName())) {
            syncVisible();
        } else {
            updateButton();
        }
    }

    /**
     * Expected to follow detach, since addListeners registers every listener again each time it
     * runs.
     */
    protected void attach() {
        addListeners();
        updateButton();
    }

    protected void detach() {
        removeListeners();
    }

    protected void refresh() {
        updateButton();
    }

    private void syncActionCommand() {
        button.setActionCommand(getActionCommandKey());
    }

    private void syncEnabled() {
        // Example: an enabled action under a disabled context gives a disabled button; with no
        // context the action alone decides.
        button.setEnabled(isActionEnabled() && (this.context == null || this.context.isEnabled()));
    }

    private void syncVisible() {
        Boolean visible = (Boolean)action.getValue("Visible");
        // A missing "Visible" value leaves the button's visibility as it is.
        if (visible != null) {
            button.setVisible(visible);
        }
    }

    private void onDisplayChanged(PropertyChangeEvent evt) {
        updateButton();
    }

    static class ActionHandler extends ActionPropertyChangeListener {

        private static final long serialVersionUID = 5145742076948669839L;

        public ActionHandler(Object owner, Action source) {
            super(owner, source);
        }

        @Override
        protected void actionPropertyChanged(
                Object owner,
                Action source,
                PropertyChangeEvent evt) {
            // Drops events that arrive after release, when the fields onPropertyChanged reads are
            // null.
            if (!((ButtonBinding) owner).isReleased()) {
                ((ButtonBinding) owner).onPropertyChanged(evt);
            }
        }
    }

    /**
     * Any change to the action properties triggers a full reconfigure through refresh.
     */
    static class FaceHandler extends WeakPropertyChangeListener {

        private static final long serialVersionUID = 1L;

        public FaceHandler(ButtonBinding owner, ActionProperties source) {
            super(owner, source);
        }

        @Override
        protected void propertyChanged(Object owner, Object source, PropertyChangeEvent evt) {
            ((ButtonBinding) owner).refresh();
        }
    }

    /**
     * Any change to the display properties rebuilds the face through updateButton.
     */
    static class DisplayPropertiesHandler extends WeakPropertyChangeListener {

        private static final long serialVersionUID = 376245920711576285L;

        public DisplayPropertiesHandler(Object owner, Object source) {
            super(owner, source);
        }

        @Override
        protected void propertyChanged(
                Object owner,
                Object source,
                PropertyChangeEvent evt) {
            ((ButtonBinding) owner).onDisplayChanged(evt);
        }

    }

}
