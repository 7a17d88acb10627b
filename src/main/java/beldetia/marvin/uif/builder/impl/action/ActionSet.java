package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.action.PropertiesConfigurer;
import beldetia.marvin.uif.action.manager.DefaultActionStub;
import beldetia.marvin.uif.action.support.DefaultActionGroup;
import beldetia.marvin.uif.module.ActionFactory;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

/**
 * Holds action definitions.
 * It can be installed to an {@link ActionRegistry} with the
 * {@link #installActions} method, and shortcuts can be installed to
 * a specific shortcut manager with the {@link #installShortcuts} method.
 */
public class ActionSet implements Externalizable {

    private static final long serialVersionUID = 0L;

    /**
     * Descriptors and factories keep insertion order, which is also the order they are installed
     * and serialized in.
     */
    private List actions;
    private List factories;
    private List categories;
    private ShortcutsInfo shortcuts;


    /**
     * Constructs a new empty action set.
     */
    public ActionSet() {
        this.actions = new ArrayList();
        this.factories = new ArrayList(5);
        this.categories = new ArrayList(5);
        this.shortcuts = new ShortcutsInfo();
    }

    /**
     * Creates the properties configurer for all action descriptors.
     * As a prerequisite, all properties used by the built actions or factories
     * should be held by this action set.
     *
     * @return a properties configurer initialised with the properties
     * of this {@code ActionSet}.
     */
    private PropertiesConfigurer createPropertiesConfigurer() {
        PropertiesConfigurerImpl configurer = new PropertiesConfigurerImpl();
        // Only top-level descriptors and their direct children are walked. Children contribute
        // under the combined ID that addChild gave them.
        for (Iterator it = this.actions.iterator(); it.hasNext();) {
            ActionDescriptor descriptor = (ActionDescriptor) it.next();
            addDescriptorProperties(configurer, descriptor);
            ActionDescriptor[] children = descriptor.getChilds();
            for (int i = 0; i < children.length; i++) {
                addDescriptorProperties(configurer, children[i]);
            }
        }
        return configurer;
    }

    /**
     * Adds all properties of the specified action descriptor to the configurer.
     *
     * @param configurer the configurer responsible for assigning the properties
     *                   to the built actions.
     * @param descriptor the descriptor having properties to be added.
     */
    private void addDescriptorProperties(PropertiesConfigurerImpl configurer, ActionDescriptor descriptor) {
        Map props = descriptor.getProperties();
        for (Iterator it = props.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            configurer.addProperties(descriptor.getID(), key, (ActionProperties) props.get(key));
        }
    }

    /**
     * Add all descriptors, shortcut schemas and actions to
     * this {@code ActionSet} having value-identity with the
     * specified {@code ActionSet}.
     *
     * @param actionSet an {@code ActionSet} to be added to this
     *                  action set
     */
    public void add(ActionSet actionSet) {
        // Lists are appended without removing duplicates, and the other set's descriptor objects
        // are shared, not copied. registerCategories later skips any category ID the registry
        // already knows.
        addActionsAndFactories(actionSet);
        addCategories(actionSet);
        addShortcuts(actionSet);
    }

    /**
     * Adds all categories to this action set holding equality-identity with
     * categories in specified action set.
     *
     * @param actionSet set whose categories are to be added to this one.
     */
    private void addCategories(ActionSet actionSet) {
        for (Iterator it = actionSet.categories.iterator(); it.hasNext();) {
            Category c = (Category) it.next();
            addCategory(c);
        }
    }

    /**
     * Adds all action descriptors and factory descriptors to this action set
     * having equality-identity with specified set's objects.
     *
     * @param actionSet set which is the source of this operation.
     */
    private void addActionsAndFactories(ActionSet actionSet) {
        this.actions.addAll(actionSet.actions);
        this.factories.addAll(actionSet.factories);
    }

    /**
     * Adds all shortcut schemes to this action set having value-identity with
     * schemes in specified action set.
     *
     * @param actionSet set which is the source of this operation.
     */
    private void addShortcuts(ActionSet actionSet) {
        this.shortcuts.add(actionSet.shortcuts);
    }

    /**
     * Adds the specified action descriptor to the set.
     *
     * @param ad the action descriptor to be added.
     */
    public void addAction(ActionDescriptor ad) {
        this.actions.add(ad);
    }

    /**
     * Adds the specified action factory descriptor to the set.
     *
     * @param fd the action factory descriptor to be added.
     */
    public void addFactory(ActionFactoryDescriptor fd) {
        this.factories.add(fd);
    }

    /**
     * Gets all action descriptors stored in the set.
     *
     * @return the action descriptors.
     */
    public ActionDescriptor[] getLocalActions() {
        return (ActionDescriptor[]) this.actions.toArray(new ActionDescriptor[this.actions.size()]);
    }

    /**
     * Adds a category description to the set.
     *
     * @param category the description of the category.
     */
    public void addCategory(Category category) {
        this.categories.add(category);
    }

    /**
     * Gets all category descriptions stored in the set.
     *
     * @return the descriptions of the categories.
     */
    public Category[] getCategories() {
        return (Category[]) this.categories.toArray(new Category[this.categories.size()]);
    }

    /**
     * Adds shortcut description to the set's contained schemes info.
     *
     * @param shortcutInfo shortcut info to be added.
     */
    public void addShortcut(ShortcutInfo shortcutInfo) {
        shortcuts.addShortcut(shortcutInfo);
    }

    /**
     * Adds shortcut schemes info to the set's shortcut info.
     *
     * @param schemeInfo the shortcut schemes info to be added.
     */
    public void addShortcutSchema(SchemeInfo schemeInfo) {
        shortcuts.addScheme(schemeInfo);
    }

    /**
     * Gets the schemes info object containing all needed shortcutInfo data.
     *
     * @return the schemes info object.
     */
    public ShortcutsInfo getShortcuts() {
        return shortcuts;
    }

    /**
     * Installs this ActionSet's action and action factory descriptions into an action registry.
     *
     * @param registry    the action registry.
     * @param configurers configurers for setting action properties.
     */
    public void installActions(ActionRegistry registry, Configurer[] configurers) {
        // Categories go in first so registerAction can find them and keep each action's category.
        // The properties configurer is added before any action is built, and factory actions are
        // registered before descriptor actions.
        registerCategories(registry);
        registerConfigurer(registry);
        installFactories(registry, configurers);
        installDescriptors(registry, configurers);
    }

    /**
     * Installs all action descriptors held by current action set into specified action registry.
     *
     * @param registry    the action registry.
     * @param configurers configurers for setting action properties.
     */
    private void installDescriptors(ActionRegistry registry, Configurer[] configurers) {
        for (Iterator it = this.actions.iterator(); it.hasNext();) {
            ActionDescriptor descriptor = (ActionDescriptor) it.next();
            installDescriptor(registry, descriptor, configurers);
        }
    }

    /**
     * Installs all action factory descriptors held by current action set into specified action registry.
     *
     * @param registry    the action registry.
     * @param configurers configurers for setting action properties.
     */
    private void installFactories(ActionRegistry registry, Configurer[] configurers) {
        for (Iterator it = this.factories.iterator(); it.hasNext();) {
            ActionFactoryDescriptor descriptor = (ActionFactoryDescriptor) it.next();
            installFactory(registry, descriptor, configurers);
        }
    }

    /**
     * Adds the built-in properties configurer to the registry.
     *
     * @param registry the action registry.
     */
    private void registerConfigurer(ActionRegistry registry) {
        registry.addConfigurer(createPropertiesConfigurer());
    }

    /**
     * Installs the specified action descriptor into an action registry.
     *
     * @param registry    the action registry.
     * @param descriptor  the action descriptor.
     * @param configurers configurers for setting action properties.
     */
    private void installDescriptor(ActionRegistry registry, ActionDescriptor descriptor, Configurer[] configurers) {
        // A plain descriptor without a class name registers nothing.
        if (descriptor.getClassName() == null && !(descriptor instanceof ActionGroupDescriptor)) {
            return;//descriptors without a class name are skipped unless they are groups
        }
        // Each child becomes its own action under its combined ID. All children share the parent's
        // class name and category and differ only by index and sub-ID; the second child "RasMol"
        // gets index 1 and sub-ID "RasMol".
        if (descriptor.isEnumerated()) {
            ActionDescriptor[] children = descriptor.getChilds();
            for (int i = 0; i < children.length; i++) {
                registerAction(registry,
                        new SimpleActionStub(descriptor.getClassName(),
                                configurers,
                                i,
                                children[i].getSubID()),
                        descriptor.getCategoryID(),
                        children[i].getID());
            }
        } else {
            registerAction(registry, (descriptor instanceof ActionGroupDescriptor)
                            ? new ActionGroupStub((ActionGroupDescriptor) descriptor, configurers, registry)
                            : new SimpleActionStub(descriptor.getClassName(), configurers),
                    descriptor.getCategoryID(), descriptor.getID());
        }
    }

    /**
     * Registers an action into the action registry.
     *
     * @param registry   the action registry.
     * @param action     the action.
     * @param categoryID the ID of the category.
     * @param actionID   the ID of the action.
     */
    private void registerAction(ActionRegistry registry, Action action, String categoryID, String actionID) {
        // An unknown category is reported on standard error. The action is still registered,
        // without a category, instead of failing the install.
        String finalCategoryID = categoryID;
        if (categoryID != null && registry.getCategory(categoryID) == null) {
            System.err.println("Missing category for action " + actionID);
            finalCategoryID = null;
        }
        registry.register(actionID, finalCategoryID, action);
    }

    /**
     * Installs the specified action factory descriptor into an action registry.
     *
     * @param registry    the action registry.
     * @param fd          the action factory descriptor.
     * @param configurers configurers for setting action properties.
     */
    private void installFactory(ActionRegistry registry, ActionFactoryDescriptor fd, Configurer[] configurers) {
        Object factory = null;
        try {
            // The factory is configured before createActions so its settings can affect the
            // actions it builds. Each action is configured again before it is registered.
            factory = fd.createInstance();
            configureAll(factory, configurers);
            Action[] actions = ((ActionFactory) factory).createActions();
            for (int i = 0; i < actions.length; i++) {
                configureAll(actions[i], configurers);
                // The registry ID is the action's command key; "ActionCommandKey" is the value of
                // Action.ACTION_COMMAND_KEY.
                registry.register((String) actions[i].getValue("ActionCommandKey"), fd.getCategoryID(), actions[i]);
            }
        } catch (Exception x) {
            // Any failure, including a class that is not an ActionFactory, is logged and stops
            // only this factory. Actions it already registered remain, and the other factories are
            // still installed.
            System.err.println("Invalid factory class " + fd.getFactoryClassName());
            x.printStackTrace();
        }
    }

    /**
     * Registers the used category descriptions in the action registry.
     *
     * @param registry the action registry.
     */
    private void registerCategories(ActionRegistry registry) {
        for (Iterator it = categories.iterator(); it.hasNext();) {
            Category c = (Category) it.next();
            // The first registration of an ID wins; later categories with the same ID are ignored.
            if (registry.getCategory(c.getID()) == null) {
                registry.registerCategory(c);
            }
        }
    }

    /**
     * Installs shortcut schemes and their shortcuts into a shortcut manager.
     *
     * @param shortcutManager shortcut manager to which the shortcuts and schemes are to be installed.
     */
    public void installShortcuts(ShortcutManager shortcutManager) {
        shortcuts.installShortcuts(shortcutManager);
    }

    /**
     * {@inheritDoc}
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int actionSize = in.readInt();
        for (int i = 0; i < actionSize; i++) {
            // A flag before each descriptor tells whether it is a group. The section order
            // (actions, factories, categories, shortcuts) must match writeExternal.
            ActionDescriptor ad = in.readBoolean() ? new ActionGroupDescriptor() : new ActionDescriptor();
            ad.readExternal(in);
            this.actions.add(ad);
        }

        int factorySize = in.readInt();
        for (int i = 0; i < factorySize; i++) {
            ActionFactoryDescriptor fd = new ActionFactoryDescriptor();
            fd.readExternal(in);
            factories.add(fd);
        }

        int categorySize = in.readInt();
        for (int i = 0; i < categorySize; i++) {
            Category c = new Category();
            c.readExternal(in);
            categories.add(c);
        }

        // Read into the ShortcutsInfo created by the constructor.
        shortcuts.readExternal(in);
    }

    /**
     * {@inheritDoc}
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(actions.size());
        for (Iterator it = actions.iterator(); it.hasNext();) {
            ActionDescriptor ad = (ActionDescriptor) it.next();
            out.writeBoolean(ad instanceof ActionGroupDescriptor);
            ad.writeExternal(out);
        }

        out.writeInt(factories.size());
        for (Iterator it = factories.iterator(); it.hasNext();) {
            ActionFactoryDescriptor afd = (ActionFactoryDescriptor) it.next();
            afd.writeExternal(out);
        }

        out.writeInt(categories.size());
        for (Iterator it = categories.iterator(); it.hasNext();) {
            Category c = (Category) it.next();
            c.writeExternal(out);
        }

        shortcuts.writeExternal(out);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        return Utils.hash(actions, factories, categories, shortcuts);
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        if (!(o instanceof ActionSet)) {
            return false;
        }

        final ActionSet actionSet = (ActionSet) o;

        return Utils.equals(actions, actionSet.actions) &&
                Utils.equals(factories, actionSet.factories) &&
                Utils.equals(categories, actionSet.categories) &&
                Utils.equals(shortcuts, actionSet.shortcuts);
    }

    private static class SimpleActionStub extends DefaultActionStub {

        private final Configurer[] configurers;

        public SimpleActionStub(String className, Configurer[] configurers) {
            // Index -1 and a null sub-ID mark an action that is not one of an enumerated set.
            this(className, configurers, -1, null);
        }

        public SimpleActionStub(String className, Configurer[] configurers, int index, String subID) {
            super(className, index, subID);
            this.configurers = configurers;

        }

        /**
         * Configurers run after the base initialisation, in array order, so they see the
         * initialised action.
         */
        public void init(Action action) {
            super.init(action);
            configureAll(action, configurers);
        }
    }

    private static class ActionGroupStub extends SimpleActionStub {

        private String[] entries;
        private String defaultID;
        private ActionRegistry registry;

        /**
         * Creates a new {@code ActionGroupStub} instance.
         * @param descriptor descriptor for the new group and all of its categories.
         */
        public ActionGroupStub(ActionGroupDescriptor descriptor,
                Configurer[] configurers,
                ActionRegistry registry) {
            super(descriptor.getClassName(), configurers);
            // getEntries returns a copy, so entries added to the descriptor after install do not
            // reach this group.
            this.entries = descriptor.getEntries();
            this.defaultID = descriptor.getDefaultID();
            this.registry = registry;
        }

        public void init(Action action) {
            super.init(action);
            // Group setup applies only when the built action is a DefaultActionGroup; any other
            // class gets only the plain stub initialisation.
            if (action instanceof DefaultActionGroup) {
                ((DefaultActionGroup) action).init(registry, defaultID, entries);
            }
        }
    }

    /**
     * A null array throws NullPointerException; an empty array configures nothing.
     */
    private static void configureAll(Object obj, Configurer[] configurers) {
        for (int i = 0; i < configurers.length; ++i) {
            configurers[i].configure(obj);
        }
    }
}
