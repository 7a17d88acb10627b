/*
 * Holds one action's display properties in plain fields and sends a bean change event from each
 * ActionProperties setter. Icons can be set directly or given as resource names. A getter turns a
 * resource name into an icon through LazyIcon on first use and caches the result in a transient
 * field. Externalizable serialization writes the resource names rather than the icons, so a read
 * instance rebuilds its icons lazily. equals and hashCode compare the same fields that are
 * serialized.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.resource.LazyIcon;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/** Simple implementation of the {@link ActionProperties} interface, that uses the
 * {@link Model} class to implement the property change
 * behaviour of the interface.
 */
@SuppressWarnings("serial")
public final class DefaultActionProperties extends Model implements ActionProperties, Externalizable {
    private static final long SERIAL_VERSION =0L;
    /**
     * contextID is left out of the copy constructor and fires no event, yet it takes part in
     * equals, hashCode and serialization.
     */
    private String contextID;
    private String name;
    private String shortDescription;
    private String longDescription;
    private String smallIconResource;
    /**
     * Icons are transient, and only the resource names are written out. The getters rebuild an
     * icon from its resource name when the cached icon is null.
     */
    private transient Icon smallIcon;
    private String largeIconResource;
    private transient Icon largeIcon;
    private Integer mnemonicKey;
    private Integer displayedMnemonicIndex;
    private KeyStroke accelerator;
    private String namePattern;
    private String helpID;

    /**
     * Creates a new instance of <code>DefaultActionProperties</code>
     */
    public DefaultActionProperties() {
    }

    /**
     * Creates a new instance of <code>DefaultActionProperties<code> and
     * copies the properties from <code>props</code>.
     * @param props the source of the copied properties
     */
    public DefaultActionProperties(ActionProperties props) {
        // Copies the resolved icons but neither the resource names nor contextID, and no events
        // fire during construction. A copy whose source had only a small icon therefore has a null
        // smallIconResource, so writeExternal drops that icon and equals ignores it.
        this.name = props.getName();
        this.shortDescription = props.getShortDescription();
        this.longDescription = props.getLongDescription();
        this.smallIcon = props.getSmallIcon();
        this.largeIcon = props.getLargeIcon();
        this.mnemonicKey = props.getMnemonicKey();
        this.displayedMnemonicIndex = props.getDisplayedMnemonicIndex();
        this.accelerator = props.getAccelerator();
        this.namePattern = props.getNamePattern();
        this.helpID = props.getHelpID();
    }

    /**
     * {@inheritDoc }
     */
    public KeyStroke getAccelerator() {
        return accelerator;
    }

    /**
     * {@inheritDoc }
     */
    public void setAccelerator(KeyStroke accelerator) {
        // Each setter reads the old value through the getter, assigns the field, then fires with
        // the getter's result, so listeners see what a later get returns.
        KeyStroke old = getAccelerator();
        this.accelerator = accelerator;
        firePropertyChange("accelerator", old, getAccelerator());
    }

    /**
     * {@inheritDoc }
     */
    public Integer getDisplayedMnemonicIndex() {
        return displayedMnemonicIndex;
    }

    /**
     * {@inheritDoc }
     */
    public void setDisplayedMnemonicIndex(Integer displayedMnemonicIndex) {
        Integer old = getDisplayedMnemonicIndex();
        this.displayedMnemonicIndex = displayedMnemonicIndex;
        firePropertyChange("displayedMnemonicIndex", old, getDisplayedMnemonicIndex());
    }

    /**
     * {@inheritDoc }
     */
    public Icon getLargeIcon() {
        // The icon is created from the resource name once and cached. setLargeIconResource clears
        // the cache so the next call rebuilds the icon.
        if (largeIcon == null && largeIconResource != null) {
            largeIcon = LazyIcon.createIcon(largeIconResource);
        }
        return largeIcon;
    }

    /** Sets the resource name of the large icon
     */
    public void setLargeIconResource(String largeIconResource) {
        this.largeIconResource = largeIconResource;
        // Clearing the cached icon forces the next getLargeIcon to build from the new resource
        // name. The event carries no values, so listeners must call getLargeIcon to see the
        // result.
        largeIcon = null;
        firePropertyChange("largeIcon", null, null);
    }

    /**
     * {@inheritDoc }
     */
    public void setLargeIcon(Icon largeIcon) {
        // Reading the old value may create the icon from the resource name. Setting null while a
        // resource name is set does not clear the icon: the field becomes null, but getLargeIcon
        // then rebuilds it from the resource, so both the event's new value and later gets are
        // non-null.
        Icon old = getLargeIcon();
        this.largeIcon = largeIcon;
        firePropertyChange("largeIcon", old, getLargeIcon());
    }

    /**
     * {@inheritDoc }
     */
    public String getLongDescription() {
        return longDescription;
    }

    /**
     * {@inheritDoc }
     */
    public void setLongDescription(String longDescription) {
        String old = getLongDescription();
        this.longDescription = longDescription;
        firePropertyChange("longDescription", old, getLongDescription());
    }

    /**
     * {@inheritDoc }
     */
    public Integer getMnemonicKey() {
        return mnemonicKey;
    }

    /**
     * {@inheritDoc }
     */
    public void setMnemonicKey(Integer mnemonicKey) {
        Integer old = getMnemonicKey();
        this.mnemonicKey = mnemonicKey;
        firePropertyChange("mnemonicKey", old, getMnemonicKey());
    }

    /**
     * {@inheritDoc }
     */
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc }
     */
    public void setName(String name) {
        String old = getName();
        this.name = name;
        firePropertyChange("name", old, getName());
    }

    /**
     * {@inheritDoc }
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * {@inheritDoc }
     */
    public void setShortDescription(String shortDescription) {
        String old = getShortDescription();
        this.shortDescription = shortDescription;
        firePropertyChange("shortDescription", old, getShortDescription());
    }

    /**
     * {@inheritDoc }
     */
    public Icon getSmallIcon() {
        if (smallIcon == null && smallIconResource != null) {
            smallIcon = LazyIcon.createIcon(smallIconResource);
        }
        return smallIcon;
    }

    /** Sets the resource name of the small icon
     */
    public void setSmallIconResource(String smallIconResource) {
        this.smallIconResource = smallIconResource;
        smallIcon = null;
        firePropertyChange("smallIcon", null, null);
    }

    /**
     * {@inheritDoc }
     */
    public void setSmallIcon(Icon smallIcon) {
        // Same rules as setLargeIcon: with smallIconResource set, a null argument is replaced by
        // an icon rebuilt from the resource.
        Icon old = getSmallIcon();
        this.smallIcon = smallIcon;
        firePropertyChange("smallIcon", old, getSmallIcon());
    }

    /**
     * {@inheritDoc }
     */
    public String getNamePattern() {
        return namePattern;
    }

    /**
     * {@inheritDoc }
     */
    public void setNamePattern(String namePattern) {
        String old = getNamePattern();
        this.namePattern = namePattern;
        firePropertyChange("namePattern", old, getNamePattern());
    }

    /** {@inheritDoc }
     */
    public String getHelpID() {
        return helpID;
    }

    /** {@inheritDoc }
     */
    public void setHelpID(String helpID) {
        String old = getHelpID();
        this.helpID = helpID;
        firePropertyChange("helpID", old, getHelpID());
    }

    /**
     * Sets the string representation of the context this action is for.
     */
    public void setContextID(String contextID) {
        this.contextID = contextID;
    }
    
    /**
     * Returns the string representation of the context this action is for.
     */
    public String getContextID() {
        return contextID;
    }
    
    /**
     * {@inheritDoc}
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // readExternal reads fields in exactly this order, so both methods must change together.
        // Icons travel only as their resource names.
        SerialUtils.writeString(out, name);
        SerialUtils.writeString(out, contextID);
        SerialUtils.writeString(out, shortDescription);
        SerialUtils.writeString(out, longDescription);

        SerialUtils.writeString(out, smallIconResource);
        SerialUtils.writeString(out, largeIconResource);
        
        SerialUtils.writeInteger(out, mnemonicKey);
        SerialUtils.writeInteger(out, displayedMnemonicIndex);
        
        SerialUtils.writeKeyStroke(out, accelerator);
        SerialUtils.writeString(out, namePattern);
        SerialUtils.writeString(out, helpID);
    }

    /**
     * {@inheritDoc}
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Cached icons stay null after reading. getSmallIcon and getLargeIcon recreate them from
        // the resource names on first use.
        name = SerialUtils.readString(in);
        contextID = SerialUtils.readString(in);
        shortDescription = SerialUtils.readString(in);
        longDescription = SerialUtils.readString(in);

        smallIconResource = SerialUtils.readString(in);
        largeIconResource = SerialUtils.readString(in);

        mnemonicKey = SerialUtils.readInteger(in);
        displayedMnemonicIndex = SerialUtils.readInteger(in);

        accelerator = SerialUtils.readKeyStroke(in);
        namePattern = SerialUtils.readString(in);
        helpID = SerialUtils.readString(in);
    }

    /** {@inheritDoc }
     */
    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, using resource names instead of
        // icons, so equal instances hash alike.
        return Utils.hash(name, contextID, shortDescription, longDescription, smallIconResource, largeIconResource, mnemonicKey, displayedMnemonicIndex, accelerator, namePattern, helpID);
    }
    
    /** {@inheritDoc }
     */
    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null.
        if (!(obj instanceof DefaultActionProperties)) {
            return false;
        }
        DefaultActionProperties dap = (DefaultActionProperties)obj;
        return Utils.equals(name, dap.name) && Utils.equals(contextID, dap.contextID) && Utils.equals(shortDescription, dap.shortDescription) && Utils.equals(longDescription, dap.longDescription) && Utils.equals(smallIconResource, dap.smallIconResource) && Utils.equals(largeIconResource, dap.largeIconResource) && Utils.equals(mnemonicKey, dap.mnemonicKey) && Utils.equals(displayedMnemonicIndex, dap.displayedMnemonicIndex) && Utils.equals(accelerator, dap.accelerator) && Utils.equals(namePattern, dap.namePattern) && Utils.equals(helpID, dap.helpID);
    }

    /**
     * Returns true if all proeprties are <code>null</code>.
     */
    public boolean isEmpty() {
        // Tests the cached icon fields rather than the resource names, and skips contextID. An
        // instance with only smallIconResource set, whose icon has not been fetched yet, reports
        // empty, but after one getSmallIcon call it does not.
        return name == null && shortDescription == null && longDescription == null && smallIcon == null && largeIcon == null && mnemonicKey == null && displayedMnemonicIndex == null && accelerator == null && namePattern == null && helpID == null;
    }
}
