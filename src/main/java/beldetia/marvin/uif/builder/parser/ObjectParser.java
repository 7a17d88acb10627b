/*
 * Builds an object tree from a SAX stream of UI-description XML. Each start tag creates a
 * descriptor, configuration or model object and pushes it on a stack; the matching end tag pops it
 * and attaches it to the object now on top, so nesting in the XML becomes containment. A second
 * stack of the same depth records the resource bundle and lookup mode for each open element, and a
 * bundle element replaces its parent's entry. Display attributes are resolved through
 * getLocalizedAttribute against that bundle. The object whose end tag empties the stack becomes
 * the result, which the static parse method returns.
 */
package beldetia.marvin.uif.builder.parser;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.action.manager.LazyActionGroup;
import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.action.support.LabelInfo;
import beldetia.marvin.uif.builder.impl.action.ActionDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionFactoryDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionGroupDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.Module;
import beldetia.marvin.uif.builder.impl.action.SchemeInfo;
import beldetia.marvin.uif.builder.impl.action.ShortcutInfo;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.impl.config.AddConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.ConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.CustomizationInfo;
import beldetia.marvin.uif.builder.impl.config.MenuBarEntry;
import beldetia.marvin.uif.builder.impl.config.ModifyConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.OrderConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.PopupConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.RemoveConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.ToolBarEntry;
import beldetia.marvin.uif.model.DefaultItem;
import beldetia.marvin.uif.model.DefaultItemGroup;
import beldetia.marvin.uif.model.DefaultToolbarGroup;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.Separator;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.MappedResourceBundle;
import beldetia.marvin.uif.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser implementation creating action descriptor objects from XML streams.
 * 
 * @see ActionSet
 * @see ActionDescriptor
 * @see ActionGroupDescriptor
 * @see ActionFactoryDescriptor
 * @see ShortcutInfo
 */
public class ObjectParser extends DefaultHandler {

    /**
     * One entry per currently open element, in nesting order; end-tag handlers cast the top entry
     * to the parent type they expect for the tag.
     */
    private Stack objectStack;
    
    /**
     * BundleInfo entries kept in step with objectStack: pushObject and popObject always push and
     * pop both stacks together, so their depths match.
     */
    private Stack bundleStack;
    
    /**
     * Object of the element whose end tag left objectStack empty, normally the document root; null
     * until such an end tag is seen.
     */
    private Object result;
    
    /**
     * Base bundle used to seed bundleStack when an element is pushed onto an empty stack; may be
     * null, in which case attribute values are used as written until a bundle element supplies
     * one.
     */
    private ResourceBundle bundle;

    /**
     * Without a base bundle, localized attributes come back raw unless the document declares a
     * bundle element.
     */
    public ObjectParser() {
        this(null);
    }

    public ObjectParser(ResourceBundle bundle) {
        this.bundle = bundle;
        this.objectStack = new Stack();
        this.bundleStack = new Stack();
    }

    /**
     * No setup is needed per document; both stacks start empty from the constructor.
     */
    @Override
    public void startDocument() throws SAXException {
    }

    /**
     * Nothing to finish here; the result has already been recorded by endElement.
     */
    @Override
    public void endDocument() throws SAXException {
    }

    /**
     * Returns whatever object last closed the outermost element, so it is meaningful only after
     * parsing completes.
     */
    public Object getResult() {
        return result;
    }

    /**
     * Dispatches on the local name only, ignoring the namespace, and pushes exactly one object per
     * element so that endElement's single pop always matches. Any create* helper that inspects
     * objectStack.peek() sees the enclosing element, because it runs before its own result is
     * pushed.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Every tag in this chain needs a counterpart in endElement, otherwise the pop there would
        // attach the object to nothing or reject the tag.
        if ("action".equals(localName)) {
            pushObject(createAction(attributes));
        } else if ("action-group".equals(localName)) {
            pushObject(createActionGroup(attributes));
        } else if ("action-set".equals(localName)) {
            pushObject(new ActionSet());
        } else if ("action-ui".equals(localName)) {
            pushObject(createActionUi(attributes));
        } else if ("actions".equals(localName)) {
            pushObject(createActions(attributes));
        } else if ("add".equals(localName)) {
            // An add entry collects the items nested in it; see addItem for how children reach it.
            pushObject(new AddConfigurationEntry(attributes.getValue("path"), attributes.getValue("anchor")));
        } else if ("bundle".equals(localName)) {
            pushObject(createBundle(attributes));
        } else if ("category".equals(localName)) {
            pushObject(createCategory(attributes));
        } else if ("customization".equals(localName)) {
            // The customization object only gathers scheme elements nested in it; its end tag
            // attaches it to nothing.
            pushObject(new CustomizationInfo(attributes.getValue("active")));
        } else if ("context".equals(localName)) {
            pushObject(createContext(attributes));
        } else if ("entry".equals(localName)) {
            pushObject(createGroupEntry(attributes));
        } else if ("factory".equals(localName)) {
            pushObject(createFactory(attributes));
        } else if ("item".equals(localName)) {
            pushObject(createItem(attributes));
        } else if ("keyboard-shortcut".equals(localName)) {
            pushObject(createKeyboardShortcut(attributes));
        } else if ("modify".equals(localName)) {
            pushObject(createModify(attributes));
        } else if ("module".equals(localName)) {
            pushObject(new Module());
        } else if ("menu".equals(localName)) {
            pushObject(createMenu(attributes));
        } else if ("menubar".equals(localName)) {
            // The menubar group has a fixed id; endElement wraps it in a MenuBarEntry for the
            // enclosing configuration.
            pushObject(new DefaultItemGroup("menubar"));
        } else if ("order".equals(localName)) {
            pushObject(new OrderConfigurationEntry(attributes.getValue("path"), attributes.getValue("itemorder")));
        } else if ("popup".equals(localName)) {
            pushObject(createPopup(attributes));
        } else if ("remove".equals(localName)) {
            // Only remove requires its path; add and order accept a missing path as null.
            pushObject(new RemoveConfigurationEntry(getMandatoryAttribute(attributes, "path")));
        } else if ("scheme".equals(localName)) {
            pushObject(createScheme(attributes));
        } else if ("separator".equals(localName)) {
            pushObject(createSeparator(attributes));
        } else if ("shortcuts".equals(localName)) {
            pushObject(createShortcuts(attributes));
        } else if ("toolbar".equals(localName)) {
            pushObject(createToolbar(attributes));
        } else if ("value".equals(localName)) {
            // A value element is parsed exactly like an action; the difference is on the end tag,
            // where it becomes a child of the enclosing action.
            pushObject(createAction(attributes));
        } else {
            // Rejecting unknown tags keeps the two stacks balanced, since nothing would be pushed
            // for them yet endElement would still pop.
            throw new SAXException("Unknown tag: " + localName);
        }
    }

    /**
     * Pops the finished object first, so peek() here returns its parent, and then hands the object
     * to that parent according to the tag.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Popping also discards this element's bundle entry, which is why a closing bundle element
        // has to replace the parent's entry rather than its own.
        Object object = popObject();
        // Actions inside an actions element reach the ActionsInfo, which stamps its category and
        // stores them in its own ActionSet.
        if ("action".equals(localName)) {
            ((ActionsInfo)objectStack.peek()).addAction((ActionDescriptor)object);
        } else if ("action-ui".equals(localName)) {
            // action-ui and action-set may be the document root; with nothing below them they are
            // left to become the result instead of being added to a Module.
            if (!objectStack.isEmpty()) {
                ((Module)objectStack.peek()).addConfiguration((Configuration)object);
            }
        } else if ("actions".equals(localName)) {
            ((ActionSet)objectStack.peek()).add(((ActionsInfo)object).actionSet);
        } else if ("action-group".equals(localName)) {
            ((ActionsInfo)objectStack.peek()).addAction((ActionGroupDescriptor)object);
        } else if ("action-set".equals(localName)) {
            // Same root check as for action-ui: an action-set document yields the ActionSet
            // itself.
            if (!objectStack.isEmpty()) {
                ((Module)objectStack.peek()).setActionSet((ActionSet)object);
            }
        } else if ("add".equals(localName)) {
            ((Configuration)objectStack.peek()).addEntry((ConfigurationEntry)object);
        } else if ("bundle".equals(localName)) {
            // Swaps the enclosing element's bundle entry for the new one, so later siblings and
            // their children inherit it through pushObject; this throws IllegalStateException when
            // a bundle element is the document root and the stack is already empty.
            replaceBundle((BundleInfo)object);
        } else if ("category".equals(localName)) {
            ((ActionSet)objectStack.peek()).addCategory((Category)object);
        } else if ("context".equals(localName)) {
            // The context id set by createContext doubles as the key under which the properties
            // are stored on the enclosing action.
            DefaultActionProperties properties = (DefaultActionProperties)object;
            ((ActionDescriptor)objectStack.peek()).addProperties(properties.getContextID(), properties);
        } else if ("customization".equals(localName)) {
            //do nothing
        } else if ("entry".equals(localName)) {
            // An entry inside an action-group registers an id reference and may also mark it as
            // the group's default.
            addGroupEntry(object);
        } else if ("factory".equals(localName)) {
            ((ActionsInfo)objectStack.peek()).addFactory((ActionFactoryDescriptor)object);
        } else if ("item".equals(localName)) {
            // Items and menus share addItem, which decides from the parent's type where the child
            // goes.
            addItem((Item)object);
        } else if ("keyboard-shortcut".equals(localName)) {
            // A keyboard shortcut may sit inside a shortcuts element or directly inside an
            // action-set.
            addShortcut((ShortcutInfo)object);
        } else if ("menu".equals(localName)) {
            // A menu is an ItemGroup, so once added it can receive further items pushed inside it.
            addItem((Item)object);
        } else if ("menubar".equals(localName)) {
            ((Configuration)objectStack.peek()).addEntry(new MenuBarEntry((ItemGroup)object));
        } else if ("modify".equals(localName)) {
            ((Configuration)objectStack.peek()).addEntry((ConfigurationEntry)object);
        } else if ("module".equals(localName)) {
            //do nothing
        } else if ("order".equals(localName)) {
            ((Configuration)objectStack.peek()).addEntry((ConfigurationEntry)object);
        } else if ("popup".equals(localName)) {
            ((Configuration)objectStack.peek()).addEntry((ConfigurationEntry)object);
        } else if ("remove".equals(localName)) {
            ((Configuration)objectStack.peek()).addEntry((ConfigurationEntry)object);
        } else if ("scheme".equals(localName)) {
            // The scheme tag is overloaded; the object built by createScheme tells which meaning
            // applied.
            addSchemeOrConfiguration(object);
        }else if ("separator".equals(localName)) {
            // Separators are GroupEntryInfo inside action groups and Separator items elsewhere, as
            // decided by createSeparator.
            addSeparator(object);
        } else if ("shortcuts".equals(localName)) {
            //do nothing
        } else if ("toolbar".equals(localName)) {
            ((Configuration)objectStack.peek()).addEntry(new ToolBarEntry((ToolBarGroup)object));
        } else if ("value".equals(localName)) {
            ((ActionDescriptor)objectStack.peek()).addChild((ActionDescriptor)object);
        } else {
            // Reachable only if startElement accepted a tag unknown here, which would leave the
            // two dispatch chains out of step.
            throw new SAXException("Unknown tag: " + localName);
        }
        // Only the root's end tag empties the stack, so result ends up holding the root object.
        if (objectStack.isEmpty()) {
            result = object;
        }
    }

    /**
     * The idRef is appended in document order; when the entry is flagged default, the same id is
     * also recorded as the group's default. A separator entry carries a null id and is never
     * default.
     */
    private void addGroupEntry(Object entry) {
        GroupEntryInfo info = (GroupEntryInfo)entry;
        ActionGroupDescriptor descriptor = (ActionGroupDescriptor)objectStack.peek();
        descriptor.addEntry(info.getId());
        if (info.isDefault()) {
            descriptor.setDefaultID(info.getId());
        }
    }
    
    /**
     * Checks the parent in a fixed order: ItemGroup first, then the popup inside a
     * PopupConfigurationEntry, and otherwise casts to AddConfigurationEntry, so any other parent
     * ends in a ClassCastException.
     */
    private void addItem(Item item) {
        if (objectStack.peek() instanceof ItemGroup) {
            ((ItemGroup)objectStack.peek()).add(item);
        } else if (objectStack.peek() instanceof PopupConfigurationEntry) {
            ((PopupConfigurationEntry)objectStack.peek()).getPopup().add(item);
        } else {
            //it must be a AddConfigurationEntry
            ((AddConfigurationEntry)objectStack.peek()).addItem(item);
        }        
    }
    
    /**
     * Parents other than ShortcutsInfo are cast to ActionSet, so a shortcut under any other
     * element fails with a ClassCastException.
     */
    private void addShortcut(ShortcutInfo info) {
        if (objectStack.peek() instanceof ShortcutsInfo) {
            ((ShortcutsInfo)objectStack.peek()).addShortcut(info);
        } else {
            //it must be a ActionSet
            ((ActionSet)objectStack.peek()).addShortcut(info);
        }
    }
    
    /**
     * A Configuration built from a scheme tag is handed to the enclosing CustomizationInfo; a
     * SchemeInfo goes to addScheme.
     */
    private void addSchemeOrConfiguration(Object object) {
        if (object instanceof SchemeInfo) {
            addScheme((SchemeInfo)object);
        } else {
            ((CustomizationInfo)objectStack.peek()).addConfiguration((Configuration)object);
        }
    }

    /**
     * Same parent test as addShortcut: schemes inside shortcuts go to ShortcutsInfo, and otherwise
     * the parent is taken to be the ActionSet, which registers them as shortcut schemas.
     */
    private void addScheme(SchemeInfo info) {
        if (objectStack.peek() instanceof ShortcutsInfo) {
            ((ShortcutsInfo)objectStack.peek()).addScheme(info);
        } else {
            //it must be a ActionSet
            ((ActionSet)objectStack.peek()).addShortcutSchema(info);
        }
    }
    
    /**
     * The type check mirrors createSeparator, so the two must change together.
     */
    private void addSeparator(Object object) {
        if (object instanceof GroupEntryInfo) {
            addGroupEntry(object);
        } else {
            addItem((Item)object);
        }
    }

    /**
     * A new element inherits the bundle entry of its enclosing element; for the outermost element
     * a fresh entry wraps the base bundle with explicit mode off.
     */
    private void pushObject(Object object) {
        if (!bundleStack.isEmpty()) {
            bundleStack.push(bundleStack.peek());
        } else {
            bundleStack.push(new BundleInfo(bundle));
        }
        objectStack.push(object);
    }

    /**
     * Bundle and object are popped together to keep both stacks the same depth.
     */
    private Object popObject() {
        bundleStack.pop();
        return objectStack.pop();
    }

    /**
     * Attributes are resolved while the parent's bundle entry is still on top, because the
     * descriptor is pushed only after this returns.
     */
    private Object createAction(Attributes attributes) throws SAXException {
        ActionDescriptor descriptor = new ActionDescriptor();
        readActionAttributes(attributes, descriptor);
        return descriptor;
    }

    /**
     * A group without a class attribute falls back to LazyActionGroup.
     */
    private Object createActionGroup(Attributes attributes) throws SAXException {
        ActionGroupDescriptor descriptor = new ActionGroupDescriptor();
        readActionAttributes(attributes, descriptor);
        if (descriptor.getClassName() == null) {
            descriptor.setClassName(LazyActionGroup.class.getName());
        }
        return descriptor;
    }

    /**
     * Only the category attribute is kept; scope is read just to warn when it is global.
     */
    private Object createActions(Attributes attributes) {
        String scope = attributes.getValue("scope");
        if ("global".equals(scope)) {
            System.err.println("Global actions deprecated!");
        }
        return new ActionsInfo(attributes.getValue("category"));
    }

    /**
     * base names a resource bundle; when ResourceBundle.getBundle cannot find it, a properties
     * file under the codeBase URL is tried. If both fail, the SAXException wraps the first
     * MissingResourceException, not the second. explicit is on only for the exact string true.
     */
    private static BundleInfo createBundle(Attributes attributes) throws SAXException {
        String base = getMandatoryAttribute(attributes, "base");
        boolean explicit = "true".equals(attributes.getValue("explicit"));
        ResourceBundle bundle;
        try {
            bundle = new MappedResourceBundle(ResourceBundle.getBundle(base));
        } catch (MissingResourceException e1) { //Not found as ResourceBundle, try as properties.
            try {
                bundle = loadPropertiesBundle(base, e1);
            } catch (MissingResourceException e2) {
                throw new SAXException(e1);
            }
        }
        return new BundleInfo(bundle, explicit);
    }

    /**
     * The name is looked up under key category.<id>, e.g. category.edit for id edit, when the
     * attribute is absent and the bundle is not explicit.
     */
    private Object createCategory(Attributes attributes) throws SAXException {
        String id = getMandatoryAttribute(attributes, "id");
        return new Category(id, getLocalizedAttribute(attributes, "name", "category." + id, null));
    }

    /**
     * The id is optional here, so a missing one produces the lookup key action-ui.null. Large
     * icons stay on unless largeIcons is exactly false.
     */
    private Object createActionUi(Attributes attributes) {
        String id = attributes.getValue("id");
        Configuration configuration = new Configuration(id);
        configuration.setDisplayName(getLocalizedAttribute(attributes, "name", "action-ui." + id, null));
        configuration.setParent(attributes.getValue("parent"));
        configuration.setIncludePath(attributes.getValue("include"));
        configuration.setLargeIcons(!"false".equals(attributes.getValue("largeIcons")));
        return configuration;
    }

    /**
     * The enclosing element must be an ActionDescriptor; its id builds the key prefix, e.g.
     * action.save, while the context id selects the variant looked up under that prefix.
     */
    private ActionProperties createContext(Attributes attributes) throws SAXException {
        String id = getMandatoryAttribute(attributes, "id");
        DefaultActionProperties properties = createActionProperties(attributes, "action." + ((ActionDescriptor)objectStack.peek()).getID(), id);
        properties.setContextID(id);
        return properties;
    }

    /**
     * default is true only for the exact string true; any other value or none means false.
     */
    private Object createGroupEntry(Attributes attributes) {
        return new GroupEntryInfo(attributes.getValue("idRef"), "true".equals(attributes.getValue("default")));
    }

    /**
     * Only class is mandatory; the category may be overwritten later by an enclosing ActionsInfo.
     */
    private Object createFactory(Attributes attributes) throws SAXException {
        ActionFactoryDescriptor descriptor = new ActionFactoryDescriptor();
        descriptor.setFactoryClassName(getMandatoryAttribute(attributes, "class"));
        descriptor.setCategoryID(attributes.getValue("category"));
        return descriptor;
    }

    /**
     * The id is mandatory and forms the lookup key item.<id> for the display attributes.
     */
    private Object createItem(Attributes attributes) throws SAXException {
        Item item = new DefaultItem(getMandatoryAttribute(attributes, "id"));
        readItemAttributes(item, attributes, "item." + item.getID());
        return item;
    }

    /**
     * All three attributes are required, but an empty commandID is accepted and turned into null.
     */
    private Object createKeyboardShortcut(Attributes attributes) throws SAXException {
        String key = getMandatoryAttribute(attributes, "key");
        String scheme = getMandatoryAttribute(attributes, "scheme");
        String commandID = getMandatoryAttribute(attributes, "commandID");
        if (commandID.length() == 0) { //stored as ""
            commandID = null;
        }
        return new ShortcutInfo(key, commandID, scheme);
    }

    /**
     * Menus get the key prefix menu.<id> and can hold nested items once pushed.
     */
    private Object createMenu(Attributes attributes) throws SAXException {
        ItemGroup group = new DefaultItemGroup(getMandatoryAttribute(attributes, "id"));
        readItemAttributes(group, attributes, "menu." + group.getID());
        return group;
    }

    /**
     * Each optional attribute stays null when absent, so only attributes that are present take
     * effect. visible is true only for the exact string true; style goes through
     * parseToolbarStyle, so an unknown name arrives as -1; a non-numeric row or index throws
     * NumberFormatException.
     */
    private Object createModify(Attributes attributes) throws SAXException {
        Boolean visible = attributes.getValue("visible") != null ? Boolean.valueOf("true".equals(attributes.getValue("visible"))) : null;
        Integer style = attributes.getValue("style") != null ? Integer.valueOf(parseToolbarStyle(attributes.getValue("style"))) : null;
        Integer row = attributes.getValue("row") != null ? Integer.valueOf(attributes.getValue("row")) : null;
        Integer index = attributes.getValue("index") != null ? Integer.valueOf(attributes.getValue("index")) : null;
        return new ModifyConfigurationEntry(getMandatoryAttribute(attributes, "path"), attributes.getValue("name"), attributes.getValue("icon"),
                visible, style, attributes.getValue("anchor"), row, index);
    }

    /**
     * The popup's items are added later through PopupConfigurationEntry.getPopup(); parent is
     * stored as given.
     */
    private Object createPopup(Attributes attributes) throws SAXException {
        ItemGroup group = new DefaultItemGroup(getMandatoryAttribute(attributes, "id"));
        readItemAttributes(group, attributes, "popup." + group.getID());
        String parent = attributes.getValue("parent");
        return new PopupConfigurationEntry(group, parent);
    }

    /**
     * Inside customization a scheme element describes a whole configuration and is parsed like
     * action-ui; anywhere else it is a shortcut scheme.
     */
    private Object createScheme(Attributes attributes) throws SAXException {
        if (objectStack.peek() instanceof CustomizationInfo) { //action-ui
            return createActionUi(attributes);
        } else {
            return createSchemeInfo(attributes);
        }
    }

    /**
     * deleted is set only by the exact string true; the name falls back to the bundle key
     * scheme.<id>.
     */
    private Object createSchemeInfo(Attributes attributes) throws SAXException {
        String id = getMandatoryAttribute(attributes, "id");
        String name = getLocalizedAttribute(attributes, "name", "scheme." + id, null);
        String parent = attributes.getValue("parent");
        boolean deleted = "true".equals(attributes.getValue("deleted"));
        return new SchemeInfo(id, parent, name, deleted);
    }

    /**
     * Inside an action-group the separator becomes an entry with null id and no default flag;
     * elsewhere it is a Separator item with an optional id.
     */
    private Object createSeparator(Attributes attributes) {
        if (objectStack.peek() instanceof ActionGroupDescriptor) {
            return new GroupEntryInfo();
        } else {
            return new Separator(attributes.getValue("id"));
        }
    }

    /**
     * The active attribute is stored as given, null when absent.
     */
    private Object createShortcuts(Attributes attributes) {
        ShortcutsInfo info = new ShortcutsInfo();
        info.setActive(attributes.getValue("active"));
        return info;
    }

    /**
     * The id must be set before the properties are added, because it forms their key prefix, e.g.
     * action.open.
     */
    private void readActionAttributes(Attributes attributes, ActionDescriptor descriptor) throws SAXException {
        descriptor.setId(getMandatoryAttribute(attributes, "id"));
        descriptor.setCategoryID(attributes.getValue("category"));
        descriptor.setClassName(attributes.getValue("class"));
        addActionProperties(descriptor, attributes, "action." + descriptor.getID());
    }

    /**
     * With an explicit bundle only the context-free property set is added, even when empty;
     * otherwise each context is probed through the bundle.
     */
    private void addActionProperties(ActionDescriptor descriptor, Attributes attributes, String key) {
        if (isExplicitBundle()) {
            descriptor.addProperties(null, createActionProperties(attributes, key, null));
        } else {
            addContextProperties(descriptor, attributes, key);
        }
    }
    
    /**
     * Tries the default context (null) and the four named contexts; a context is added only when
     * it produced at least one non-empty property, so an action may carry anywhere from none to
     * five sets.
     */
    private void addContextProperties(ActionDescriptor descriptor, Attributes attributes, String key) {
        String [] contexts = new String[]{null, "menu", "popup", "toolpopup", "toolbar"};
        for (int i = 0; i < contexts.length; i++) {
            DefaultActionProperties properties = createActionProperties(attributes, key, contexts[i]);
            if (!properties.isEmpty()) {
                descriptor.addProperties(contexts[i], properties);
            }
        }
    }

    /**
     * Every display attribute goes through the same prefix and context. The name is parsed by
     * LabelInfo before being applied, and helpID here is localized like the others, unlike the one
     * in readItemDisplayAttributes.
     */
    private DefaultActionProperties createActionProperties(Attributes attributes, String prefix, String context) {
        DefaultActionProperties properties = new DefaultActionProperties();
        LabelInfo.parse(getLocalizedAttribute(attributes, "name", prefix, context)).configure(properties);
        properties.setSmallIconResource(getLocalizedAttribute(attributes, "icon", prefix, context));
        properties.setLargeIconResource(getLocalizedAttribute(attributes, "largeicon", prefix, context));
        properties.setShortDescription(getLocalizedAttribute(attributes, "tooltip", prefix, context));
        properties.setLongDescription(getLocalizedAttribute(attributes, "helptext", prefix, context));
        properties.setNamePattern(getLocalizedAttribute(attributes, "namepattern", prefix, context));
        properties.setHelpID(getLocalizedAttribute(attributes, "helpID", prefix, context));
        return properties;
    }

    /**
     * A missing style means 0, the value parseToolbarStyle gives for icon; an unknown style is
     * rejected. row and index stay unset when absent and throw NumberFormatException when not
     * numeric.
     */
    private Object createToolbar(Attributes attributes) throws SAXException {
        ToolBarGroup group = new DefaultToolbarGroup(getMandatoryAttribute(attributes, "id"));
        readItemAttributes(group, attributes, "toolbar." + group.getID());
        String style = attributes.getValue("style");
        if (style != null) {
            if (parseToolbarStyle(style) == -1) {
                throw new SAXException("Unknown toolbar style " + style + "!");
            }
            group.setButtonStyle(parseToolbarStyle(style));
        } else {
            group.setButtonStyle(0);
        }
        group.setAnchor(attributes.getValue("anchor"));
        if (attributes.getValue("row") != null) {
            group.setRow(Integer.parseInt(attributes.getValue("row")));
        }
        if (attributes.getValue("index") != null) {
            group.setIndex(Integer.parseInt(attributes.getValue("index")));
        }
        return group;
    }

    /**
     * visible is changed only when the attribute is present, and only the exact string true makes
     * the item visible.
     */
    private void readItemAttributes(Item item, Attributes attributes, String key) {
        if (attributes.getValue("visible") != null) {
            item.setVisible("true".equals(attributes.getValue("visible")));
        }
        readItemDisplayAttributes(item, attributes, key);
    }

    /**
     * Items without display properties keep none; for the others, name and icon are localized
     * under the given key while helpID is copied raw.
     */
    private void readItemDisplayAttributes(Item item, Attributes attributes, String key) {
        if (item.getDisplayProperties() == null) {
            return;
        }
        item.getDisplayProperties().setDisplayName(getLocalizedAttribute(attributes, "name", key, null));
        item.getDisplayProperties().setHelpID(attributes.getValue("helpID"));
        item.getDisplayProperties().setIconPath(getLocalizedAttribute(attributes, "icon", key, null));
    }

    /**
     * Replaces the entry at the top, which after popObject belongs to the bundle element's parent.
     */
    private void replaceBundle(BundleInfo info) {
        if (bundleStack.isEmpty()) {
            throw new IllegalStateException(); //should never happen
        }
        bundleStack.pop();
        bundleStack.push(info);
    }

    /**
     * Reads the top entry, so during create* calls it reports the enclosing element's mode. peek
     * throws on an empty stack.
     */
    private boolean isExplicitBundle() {
        BundleInfo info = (BundleInfo)bundleStack.peek();
        return info != null ? info.explicit : false;
    }

    /**
     * Returns null both for an empty stack and for an entry that holds no bundle, which makes
     * getLocalizedAttribute return raw values.
     */
    private ResourceBundle currentBundle() {
        if (bundleStack.isEmpty()) {
            return null;
        }
        BundleInfo info = (BundleInfo)bundleStack.peek();
        return info != null ? info.bundle : null;
    }

    /**
     * Accepts an empty string; only a missing attribute is rejected.
     */
    private static String getMandatoryAttribute(Attributes attributes, String name) throws SAXException {
        String value = attributes.getValue(name);
        if (value == null) {
            throw new SAXException("Missing mandatory attribute " + name);
        }
        return value;
    }

    /**
     * Without a bundle the raw value wins. In explicit mode only values starting with % are looked
     * up, e.g. %file.open reads key file.open and anything else is returned unchanged. In the
     * other mode the bundle is consulted only when the attribute is absent, via key, name and
     * context; a value that is present is used as written.
     */
    protected String getLocalizedAttribute(Attributes attributes, String name, String key, String context) {
        String value = attributes.getValue(name);
        if (currentBundle() == null) { //no bundle -> return raw value
            return value;
        }
        if (isExplicitBundle()) {
            if (startsWithPercent(value)) { //key is specified explicitly
                return Utils.getString(currentBundle(), stripPercent(value), null);
            }
        } else if (value == null) { //resolve from key+context
            return Utils.getString(currentBundle(), key, name, context, null);
        }
        return value;
    }

    /**
     * Callers first check startsWithPercent, so the value is non-null and at least one character
     * long.
     */
    private static String stripPercent(String value) {
        return value.substring(1);
    }

    private static boolean startsWithPercent(String value) {
        return value != null && value.length() > 0 && value.charAt(0) == '%';
    }

    /**
     * Maps icon, text and icontext to 0, 1 and 2; anything else, including null, gives -1.
     */
    private static int parseToolbarStyle(String style) {
        if ("icon".equals(style)) {
            return 0;
        } else if ("text".equals(style)) {
            return 1;
        } else if ("icontext".equals(style)) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Handles a single document per call: the stream is closed and the borrowed parser returned in
     * every case, including when parsing throws.
     */
    public static Object parse(InputStream stream, ResourceBundle bundle) throws SAXException, IOException {
        SAXParser parser = SAXParserManager.getInstance().borrowParser();
        try {
            ObjectParser handler = new ObjectParser(bundle);
            parser.parse(stream, handler);
            return handler.getResult();            
        } finally {
            Utils.close(stream);
            SAXParserManager.getInstance().returnParser(parser);
        }
    }

    /**
     * The properties file is resolved against the URL in system property
     * beldetia.marvin.util.codeBase. Every failure, whether no property, a blocked read, a bad URL
     * or an I/O error, rethrows the MissingResourceException passed in, so callers see one
     * exception type.
     */
    private static ResourceBundle loadPropertiesBundle(String baseName, MissingResourceException e) throws MissingResourceException {
        ResourceBundle bundle;
        String propertiesPath = joinPath(baseName, "properties");
        String codeBase;
        try {
            codeBase = System.getProperty("beldetia.marvin.util.codeBase");
        } catch (SecurityException e1) {
            throw e;
        }
        if (codeBase == null) {
            throw e;
        }
        try {
            URL url = new URL(codeBase);
            // Dropping a leading slash makes the path resolve relative to the codeBase URL instead
            // of replacing its whole path.
            URLConnection connection = new URL(url, propertiesPath.charAt(0) != '/' ? propertiesPath : propertiesPath.substring(1))
                    .openConnection();
            if (connection == null) {
                throw e;
            } else {
                // The stream is closed in finally even when PropertyResourceBundle fails while
                // reading it.
                connection.setUseCaches(true);
                InputStream inputStream = connection.getInputStream();
                try {
                    bundle = new PropertyResourceBundle(inputStream);
                } finally {
                    inputStream.close();
                }
            }
        } catch (MalformedURLException e1) {
            throw e;
        } catch (IOException e1) {
            throw e;
        }
        return bundle;
    }

    /**
     * Turns dots into slashes and appends the extension, e.g. joinPath("app.Labels", "properties")
     * gives app/Labels.properties.
     */
    private static final String joinPath(String path, String name) {
        StringBuilder sb = new StringBuilder(path.length() + 1 + name.length());
        sb.append(path.replace('.', '/')).append('.').append(name);
        return sb.toString();
    }
    
    /**
     * Carries an id reference from an entry or separator element until endElement adds it to the
     * enclosing action group.
     */
    private static class GroupEntryInfo {
        
        private String id;
        
        private boolean isDefault;
                
        /**
         * Used for separators: id stays null and isDefault false.
         */
        public GroupEntryInfo() {
        }
        
        public GroupEntryInfo(String id, boolean isDefault) {
            this.id = id;
            this.isDefault = isDefault;
        }

        public String getId() {
            return id;
        }

        public boolean isDefault() {
            return isDefault;
        }
    }
    
    /**
     * Wraps an ActionSet for an actions element and stamps its category on each action and factory
     * added, overwriting any category attribute they carried.
     */
    private static class ActionsInfo {

        private String categoryID;
        
        private ActionSet actionSet;
        
        public ActionsInfo(String categoryID) {
            this.categoryID = categoryID;
            // The set is created empty here and added to the enclosing ActionSet when the actions
            // element ends.
            this.actionSet = new ActionSet();
        }
        
        public void addAction(ActionDescriptor descriptor) {
            descriptor.setCategoryID(categoryID);
            actionSet.addAction(descriptor);
        }
        
        public void addFactory(ActionFactoryDescriptor descriptor) {
            descriptor.setCategoryID(categoryID);
            actionSet.addFactory(descriptor);
        }
        
    }


}
