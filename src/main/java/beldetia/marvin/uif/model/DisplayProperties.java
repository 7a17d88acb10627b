package beldetia.marvin.uif.model;

import beldetia.marvin.uif.resource.LazyIcon;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import javax.swing.Icon;

/**
 * The name, icon and help ID an item shows instead of its action's.
 */
public class DisplayProperties extends Model {

    private static final long serialVersionUID = 0L;

    private String displayName;
    private String iconPath;
    private String helpID;
    private transient Icon icon;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        String old = this.displayName;
        this.displayName = displayName;
        firePropertyChange("displayName", old, displayName);
    }

    /**
     * @return the classpath name of the icon, or null
     */
    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        String old = this.iconPath;
        this.iconPath = iconPath;
        icon = null;
        firePropertyChange("iconPath", old, iconPath);
    }

    /**
     * @return the icon loaded from the icon path, or null
     */
    public Icon getIcon() {
        if (icon == null && iconPath != null) {
            icon = LazyIcon.createIcon(iconPath);
        }
        return icon;
    }

    public String getHelpID() {
        return helpID;
    }

    public void setHelpID(String helpID) {
        String old = this.helpID;
        this.helpID = helpID;
        firePropertyChange("helpID", old, helpID);
    }

    /**
     * @return the description shown as tooltip: the display name
     */
    public String getDescription() {
        return displayName;
    }

    public int hashCode() {
        return Utils.hash(displayName, iconPath, helpID);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DisplayProperties)) {
            return false;
        }
        DisplayProperties dp = (DisplayProperties) obj;
        return Utils.equals(displayName, dp.displayName)
            && Utils.equals(iconPath, dp.iconPath)
            && Utils.equals(helpID, dp.helpID);
    }
}
