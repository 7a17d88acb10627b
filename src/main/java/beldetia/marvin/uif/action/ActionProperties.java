package beldetia.marvin.uif.action;

import beldetia.marvin.uif.util.bean.Observable;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Action properties in an object facade style.
 * The action properties refers to the action's standard properties and some icon related properties.
 * Some property values may be overwriten for a particular context (category,
 * name). These properties - like large icon, small icon, short description,
 * long description - are often called as <em>action's face</em>.
 * Other properties, such as category and namePattern are only taken into account
 * when the action is registered to the {@link ActionRegistry}.
 */
public interface ActionProperties extends Observable {
    /**
     * Key of the property for accelerator.
     */
    public static final String PROPERTY_ACCELERATOR = "accelerator";

    /**
     * Key of the property for the position of the mnemonic character in the name of the action.
     */
    public static final String PROPERTY_DISPLAYED_MNEMONIC_INDEX = "displayedMnemonicIndex";

    /**
     * Key of the property for large icon.
     */
    public static final String PROPERTY_LARGE_ICON = "largeIcon";

    /**
     * Key of the property for long description.
     */
    public static final String PROPERTY_LONG_DESCRIPTION = "longDescription";

    /**
     * Key of the property for the mnemonic key code. The value of the
     * "mnemonicKey" property altimately determined the mnoemonic character.
     */
    public static final String PROPERTY_MNEMONIC_KEY = "mnemonicKey";

    /**
     * Key of the property for the action's normal name.
     */
    public static final String PROPERTY_NAME = "name";

    /**
     * Key of the property for the action's name pattern.
     * @see ActionRegistry#register(String, javax.swing.Action)
     */
    public static final String PROPERTY_NAME_PATTERN = "namePattern";

    /**
     * Key of the property for short description.
     */
    public static final String PROPERTY_SHORT_DESCRIPTION = "shortDescription";

    /**
     * Key of the property for small icon.
     */
    public static final String PROPERTY_SMALL_ICON = "smallIcon";

    /**
     * Key of the property for help ID.
     */
    public static final String PROPERTY_HELP_ID = "helpID";

    /**
     * Sets the accelerator for the action.
     * @param aAccelerator
     */
    void setAccelerator(KeyStroke aAccelerator);

    /**
     * Sets the position of the mnemonic character.
     * @param aDisplayedMnemonicIndex
     */
    void setDisplayedMnemonicIndex(Integer aDisplayedMnemonicIndex);

    /**
     * Sets the large icon (icon of big size) of the action.
     *
     * @param aLargeIcon
     */
    void setLargeIcon(Icon aLargeIcon);

    /**
     * Sets the long description for the action.
     * @param aLongDescription
     */
    void setLongDescription(String aLongDescription);

    /**
     * Sets the mnemonic key for the action.
     * @param aMnemonicKey
     */
    void setMnemonicKey(Integer aMnemonicKey);

    /**
     * Sets the name of the action.
     * This is the normal name.
     * @param aName
     */
    void setName(String aName);

    /**
     * Sets the name pattern of the action.
     * When the action is registered to the {@link ActionRegistry}, this name
     * pattern is used to group similar actions together - it may be useful in 
     * MRU menus and alike.
     * @param aNamePattern
     */
    void setNamePattern(String aNamePattern);

    /**
     * Sets the short descripton of the action.
     * @param aShortDescription
     */
    void setShortDescription(String aShortDescription);

    /**
     * Sets the small icon (icon of small size) of the action.
     *
     * @param aSmallIcon
     */
    void setSmallIcon(Icon aSmallIcon);

    /**
     * Sets the help ID of the action. The help ID refers to a detailed documenation for the action.
     * @param helpID the ID in the help hierarchy
     */
    void setHelpID(String helpID);

    /**
     * Returns the accelerator for the action.
     * @return accelerator
     */
    KeyStroke getAccelerator();

    /**
     * Returns the position of the mnemonic character in the name.
     * @return displayed mnemonic index
     */
    Integer getDisplayedMnemonicIndex();

    /**
     * Returns the large icon (icon of big size) of the action.
     * @return large icon
     */
    Icon getLargeIcon();

    /**
     * Returns the long description of the action.
     * @return long description
     */
    String getLongDescription();

    /**
     * Returns the mnemonic key for the action.
     * @return mnemonic key code
     */
    Integer getMnemonicKey();

    /**
     * Returns the name of the action. This is the normal name.
     * @return name name
     */
    String getName();

    /**
     * Returns the name pattern of the action.
     * When the action is registered to the {@link ActionRegistry}, this name
     * pattern is used to group similar actions together - it may be useful in 
     * MRU menus and alike.
     * @return the name pattern
     */
    String getNamePattern();

    /**
     * Returns the short description of the action.
     * @return short description
     */
    String getShortDescription();

    /**
     * Returns a small icon (icon of small size) for the action.
     * @return small icon
     */
    Icon getSmallIcon();

    /**
     * Returns the help ID of the action. The help ID refers to a detailed documenation for the action.
     * @return the ID in the help hierarchy
     */
    String getHelpID();

}
