package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.Styled;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Configuration entry for modifying <tt>Item</tt>s and <tt>ItemGroup</tt>s.
 * 
 */
public class ModifyConfigurationEntry implements ConfigurationEntry, Externalizable {
    /**
     * Every field may be null. Null means that property of the item is left unchanged.
     */
    private static final long serialVersionUID = 0;
    
    private Boolean visible;
    private Integer style;
    private String path;
    private String name;
    private String icon;
    private String anchor;
    private Integer row;
    private Integer index;

    /**
     * Constructs a new <tt>ModifyConfigurationEntry</tt> with the specified values.
     * 
     * @param path path of the <tt>Item</tt>
     * @param name new name of the <tt>Item</tt>
     * @param icon new icon of the <tt>Item</tt>
     * @param isVisible new visibility of the <tt>ItemGroup</tt>
     * @param style the new style of the <tt>Item</tt>
     * @param anchor anchor value of a <tt>ToolBarGroup</tt>
     * @param row row of the toolbar, in which the <tt>ToolBarGroup</tt> should be placed
     * @param index index of the <tt>ToolBarGroup</tt> in the toolbar
     */
    public ModifyConfigurationEntry(String path, String name, String icon,
            Boolean isVisible, Integer style, String anchor, Integer row,
            Integer index) {
        this.visible = isVisible;
        this.style = style;
        this.path = path;
        this.name = name;
        this.icon = icon;
        this.anchor = anchor;
        this.row = row;
        this.index = index;
    }

    /** Constructs an empty instance for serialization. */
    public ModifyConfigurationEntry() {
    }
    
    /**
     * Gets the icon path of the entry.
     * 
     * @return icon path of the entry
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Gets the display name of the entry.
     * 
     * @return display name of the entry
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the path of the entry.
     * 
     * @return path of the entry
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the style of the entry.
     * 
     * @return style of the entry
     */
    public Integer getStyle() {
        return style;
    }

    /**
     * Gets the visibility of the entry.
     * 
     * @return visibility of the entry.
     */
    public Boolean getVisible() {
        return visible;
    }
    
    /**
     * Gets the anchor of the item in the toolbar.
     * 
     * @return anchor of the item in the toolbar
     */
    public String getAnchor() {
        return anchor;
    }
    
    /**
     * Gets the row of the item in the toolbar.
     * 
     * @return row of the item in the toolbar
     */
    public Integer getRow() {
        return row;
    }

    /**
     * Gets the index of the item in the toolbar.
     * 
     * @return index of the item in the toolbar
     */
    public Integer getIndex() {
        return index;
    }
    
    /**
     * A path that does not resolve makes this entry do nothing.
     */
    public void apply(GUIRegistry registry) {
        Item item = MenuPathHelper.resolveItem(registry, path);
        if (item == null) {
            return;
        }
        
        // Name and icon are applied only through the item's display properties. They are ignored
        // when the item has none.
        DisplayProperties dp = item.getDisplayProperties();
        if (dp != null) {
            applyDisplayProperties(dp);
        }
        
        if (visible != null) {
            item.setVisible(visible.booleanValue());
        }
        
        // Style is applied only to Styled items. Anchor, row and index are applied only to
        // ToolBarGroups. Other item types ignore these values without a message.
        if (style != null && item instanceof Styled) {
            ((Styled)item).setButtonStyle(style.intValue());
        }
        
        if (item instanceof ToolBarGroup) {
            ToolBarGroup tb = (ToolBarGroup)item;
            if (anchor != null) {
                tb.setAnchor(anchor);
            }
            
            if (row != null) {
                tb.setRow(row.intValue());
            }
            
            if (index != null) {
                tb.setIndex(index.intValue());
            }
        }
    }
    
    private void applyDisplayProperties(DisplayProperties dp) {
        if (getName() != null) {
            dp.setDisplayName(getName());
        }
        if (getIcon() != null) {
            dp.setIconPath(getIcon());
        }
    }

    /**
     * Uses the path only. This is consistent with equals, which compares path as well.
     */
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ModifyConfigurationEntry)) {
            return false;
        }
        ModifyConfigurationEntry e = (ModifyConfigurationEntry)obj;
        return Utils.equals(path, e.path)
            && Utils.equals(style, e.style)
            && Utils.equals(visible, e.visible)
            && Utils.equals(name, e.name)
            && Utils.equals(icon, e.icon)
            && Utils.equals(anchor, e.anchor)
            && Utils.equals(row, e.row)
            && Utils.equals(index, e.index);
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // The read order must match writeExternal field for field. A new field has to be added at
        // the same position in both methods.
        visible = SerialUtils.readBoolean(in);
        style = SerialUtils.readInteger(in);
        path = SerialUtils.readString(in);
        name = SerialUtils.readString(in);
        icon = SerialUtils.readString(in);
        anchor = SerialUtils.readString(in);
        row = SerialUtils.readInteger(in);
        index = SerialUtils.readInteger(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeBoolean(out, visible);
        SerialUtils.writeInteger(out, style);
        SerialUtils.writeString(out, path);
        SerialUtils.writeString(out, name);
        SerialUtils.writeString(out, icon);
        SerialUtils.writeString(out, anchor);
        SerialUtils.writeInteger(out, row);
        SerialUtils.writeInteger(out, index);
    }    
}
