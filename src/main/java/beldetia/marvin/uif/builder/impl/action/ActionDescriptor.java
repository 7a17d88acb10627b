package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ActionDescriptor encapsulates data necessary for creating an action.
 * ActionDescriptor can have a structure:
 * E.g.
 * id = "beldetia.marvin.action.main.view"
 *
 * sub-action  |-------------------------------------------------|
 * descriptors | id                    |   subID                 |
 *             |-------------------------------------------------|
 *             | "beldetia.marvin.     | Card3D                  |
 *             |  action.main.view.    |                         |
 *             |       Card3D"         |                         |
 *             |-------------------------------------------------|
 *             | "beldetia.marvin.     | RasMol                  |
 *             |  action.main.view.    |                         |
 *             |       RasMol"         |                         |
 *             |-------------------------------------------------|
 */
public class ActionDescriptor implements Externalizable {

    /**
     * The implicit public no-argument constructor is needed by Externalizable. readExternal fills
     * the fields in the same order writeExternal writes them.
     */
    private static final long serialVersionUID = 0L;

    private String id;
    private String className;
    private String subId;
    private String categoryID;
    /**
     * Stays null until the first addChild, or a read with a non-zero child count. isEnumerated and
     * getChilds treat null as having no children.
     */
    private List children;

    /**
     * Keyed by sub-ID. Values are always DefaultActionProperties, because addProperties and
     * readExternal store only that type, and the cast in writeExternal relies on it.
     */
    private Map properties = new HashMap(3);

    private boolean shared;

    /**
     * Sets whether the action is shared among modules (global scope).
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * Gets the name of the action's class.
     *
     * @return the class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Sets the name of the action's class.
     *
     * @param className the class name.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Gets the action identifier.
     *
     * @return the action ID.
     */
    public String getID() {
        return id;
    }

    /**
     * Sets the action identifier.
     *
     * @param id the ID of the action.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the actions specifier at the same level.
     *
     * @return the sub-ID of the action.
     */
    public String getSubID() {
        return subId;
    }

    /**
     * Sets the actions specifier at the same level.
     *
     * @param subId the sub-ID of the action.
     */
    public void setSubID(String subId) {
        this.subId = subId;
    }

    /**
     * Indicates whether this action has sub-action descriptors.
     *
     * @return true if this action is enumerated; otherwise false.
     */
    public boolean isEnumerated() {
        return children != null && children.size() > 0;
    }

    /**
     * Gets the category identifier for this action.
     *
     * @return the category ID.
     */
    public String getCategoryID() {
        return categoryID;
    }

    /**
     * Sets the category identifier for this action.
     *
     * @param categoryID the category ID.
     */
    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    /**
     * Adds a sub-action descriptor.
     * Collects sub-action descriptors.
     *
     * @param child the action descriptor to be added.
     */
    public void addChild(ActionDescriptor child) {
        if (children == null) {
            children = new ArrayList();
        }
        // The sub-ID must be copied before the ID is rewritten, or it would receive the combined
        // ID. Example: parent "beldetia.marvin.action.main.view" and child "Card3D" give sub-ID
        // "Card3D" and ID "beldetia.marvin.action.main.view.Card3D".
        child.setSubID(child.getID());
        // A parent ID holding "{0}" is used as a MessageFormat pattern: parent "a.{0}.b" with
        // child "X" gives "a.X.b". The parent ID must be set before children are added, since a
        // null ID throws here.
        if (this.getID().contains("{0}")) {
            child.setId(MessageFormat.format(this.getID(), child.getID()));
        } else {
            child.setId(this.getID() + "." + child.getID());
        }
        // The child is changed in place, so adding it to a second parent would prefix its already
        // combined ID again.
        children.add(child);
    }

    /**
     * Gets the sub-action descriptors of this action descriptor.
     *
     * @return descriptors of sub actions.
     */
    public ActionDescriptor[] getChilds() {
        // Returns a fresh array on each call, and an empty array rather than null when there are
        // no children.
        return children != null ? (ActionDescriptor[]) children.toArray(new ActionDescriptor[children.size()]) : new ActionDescriptor[0];
    }

    /**
     * Gets a top-level sub-action property holder.
     *
     * @param subId the sub-ID of the action.
     * @return an action property holder instance.
     */
    public ActionProperties getProperties(String subId) {
        return (ActionProperties) properties.get(subId);
    }

    /**
     * Gets all top-level sub-action property holders.
     *
     * @return an unmodifiable collection of action
     *         property holder instances.
     */
    public Map getProperties() {
        // A read-only view; changes go through addProperties and show up in views handed out
        // earlier.
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Adds a property holder instance for one of the sub-actions
     * of this action.
     *
     * @param subId the sub-ID of the action.
     * @param props a property holder.
     */
    public void addProperties(String subId, DefaultActionProperties props) {
        // A second holder for the same sub-ID replaces the first.
        properties.put(subId, props);
    }

    /**
     * {@inheritDoc}
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        id = SerialUtils.readString(in);
        subId = SerialUtils.readString(in);
        categoryID = SerialUtils.readString(in);
        className = SerialUtils.readString(in);

        // Entries are added to the existing map, so reading into a descriptor that already has
        // properties merges the two.
        int propSize = in.readInt();
        String key;
        for (int i = 0; i < propSize; i++) {
            key = SerialUtils.readString(in);
            DefaultActionProperties prop = new DefaultActionProperties();
            prop.readExternal(in);
            properties.put(key, prop);
        }

        // The child count is one byte, read with read() to match out.write in writeExternal; both
        // calls must change together. Each child is read recursively with this same layout.
        int childrenSize = in.read();
        if (childrenSize > 0) {
            children = new ArrayList();
            for (int i = 0; i < childrenSize; i++) {
                ActionDescriptor ad = new ActionDescriptor();
                ad.readExternal(in);
                children.add(ad);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, id);
        SerialUtils.writeString(out, subId);
        SerialUtils.writeString(out, categoryID);
        SerialUtils.writeString(out, className);

        //properties
        out.writeInt(properties.size());
        // Each entry is written as its key followed by its properties, the pairing readExternal
        // expects.
        Iterator it = properties.keySet().iterator();
        while (it.hasNext()) {
            String next = (String) it.next();
            SerialUtils.writeString(out, next);
            DefaultActionProperties ap = (DefaultActionProperties) properties.get(next);
            ap.writeExternal(out);
        }

        // Written as a single byte, matching the read() in readExternal.
        out.write(getChilds().length);
        ActionDescriptor[] childs = getChilds();
        for (int i = 0; i < childs.length; i++) {
            childs[i].writeExternal(out);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Uses only the id. Equal descriptors always share an id, so this agrees with equals.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        if (!(o instanceof ActionDescriptor)) {
            return false;
        }

        ActionDescriptor d = (ActionDescriptor) o;
        return Utils.equals(id, d.id) &&
                Utils.equals(subId, d.subId) &&
                Utils.equals(categoryID, d.categoryID) &&
                Utils.equals(className, d.className) &&
                Utils.equals(properties, d.properties) &&
                Utils.equals(children, d.children);
    }
}
