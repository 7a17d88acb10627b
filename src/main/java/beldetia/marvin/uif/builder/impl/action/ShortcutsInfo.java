/*
 * Holds a plain, serializable snapshot of shortcut schemes and keyboard shortcuts, so they can be
 * taken from a ShortcutManager, merged, written out and later installed back. The manager
 * constructor fills two lists, scheme records and shortcut records keyed by scheme ID, and also
 * records the active scheme name. add appends another snapshot's records. installShortcuts replays
 * the schemes before the shortcuts, because each shortcut is looked up in the manager by its
 * scheme ID. readExternal and writeExternal use the same order: active name, scheme count and
 * schemes, then shortcut count and shortcuts.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.shortcut.KeyboardShortcut;
import beldetia.marvin.uif.shortcut.Shortcut;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.shortcut.ShortcutScheme;
import beldetia.marvin.uif.shortcut.ShortcutUtil;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.KeyStroke;

public class ShortcutsInfo implements Externalizable {
    private static final long serialVersionUID = 0;
    
    /**
     * Raw lists holding SchemeInfo and ShortcutInfo records in insertion order; nothing here
     * removes duplicates.
     */
    private List schemes;
    private List shortcuts;
    
    /** Name of active scheme. */
    private String active;

    /**
     * Both lists must exist before readExternal runs, because it appends to them; Externalizable
     * deserialization creates the object through this public no-arg constructor.
     */
    public ShortcutsInfo() {
        this.schemes = new ArrayList(3);
        this.shortcuts = new ArrayList(10);
    }
    
    public ShortcutsInfo(ShortcutManager manager) {
        this();
        ShortcutScheme scheme[] = manager.getShortcutSchemes();
        
        // All schemes are recorded in a first pass, so every scheme record precedes any shortcut
        // record in the snapshot.
        for (int k = 0; k < scheme.length; ++k) {
            addScheme(new SchemeInfo(scheme[k].getID(),
                    scheme[k].getParentID(),
                    scheme[k].getName()));
        }
        
        for (int k = 0; k < scheme.length; ++k) {
            // Only the shortcuts this scheme overrides are recorded, and of those only keyboard
            // shortcuts; any other kind is skipped. Keystrokes are stored as strings by
            // ShortcutUtil.keyToString and turned back by stringToKey on install.
            Shortcut shortcuts[] = scheme[k].getOverridenShortcuts();
            for (int j = 0; j < shortcuts.length; ++j) {
                if (shortcuts[j] instanceof KeyboardShortcut) {
                    KeyboardShortcut shortcut = (KeyboardShortcut)shortcuts[j];
                    addShortcut(new ShortcutInfo(
                            ShortcutUtil.keyToString(shortcut.getKeyStroke()),
                            scheme[k].getCommandID(shortcuts[j]),
                            scheme[k].getID()));
                }
            }
        }
        setActive(manager.getActive());
    }
    
    /**
     * Adds all the elements from the specified ShortcutsInfo instance to this
     * object.
     * 
     * @param info object to add
     */
    public void add(ShortcutsInfo info) {
        // The active name of info is not copied, and records are appended without checking whether
        // equal ones are already present.
        SchemeInfo[] schemes = info.getSchemes();
        for (int i = 0; i < schemes.length; i++) {
            addScheme(schemes[i]);
        }
        ShortcutInfo[] shortcuts = info.getShortcuts();
        for (int i = 0; i < shortcuts.length; i++) {
            addShortcut(shortcuts[i]);
        }
    }

    /**
     * Gets the value of the schemes property.
     *
     * @return SchemeInfo[] value of the property.
     */
    public SchemeInfo[] getSchemes() {
        // Returns a fresh array, but the record objects in it are the same ones held in the list.
        return (SchemeInfo[])schemes.toArray(new SchemeInfo[schemes.size()]);
    }

    /**
     * Adds a new scheme info to schema collection.
     *
     * @param scheme  value to add.
     */
    public void addScheme(SchemeInfo scheme) {
        schemes.add(scheme);
    }

    /**
     * Gets the value of the shortcuts property.
     *
     * @return ShortcutInfo[] value of the property.
     */
    public ShortcutInfo[] getShortcuts() {
        return (ShortcutInfo[])shortcuts.toArray(
                new ShortcutInfo[shortcuts.size()]);
    }

    /**
     * Adds a new shortcut info to shortcuts collection.
     *
     * @param shortcut  value to add.
     */
    public void addShortcut(ShortcutInfo shortcut) {
        shortcuts.add(shortcut);
    }

    /**
     * Gets the value of the active property.
     *
     * @return String with value of the property.
     */
    public String getActive() {
        return active;
    }

    /**
     * Sets the value of the active property.
     *
     * @param active  String value to setup.
     */
    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Schemes are applied in list order, so a scheme whose parent comes later in the list, and is
     * not already in the manager, is reported and skipped.
     */
    public void installShortcuts(ShortcutManager manager) {
        for (Iterator i = schemes.iterator(); i.hasNext(); ) {
            SchemeInfo info = (SchemeInfo)i.next();
            // A deleted record only removes the scheme with that ID and creates nothing.
            if (info.isDeleted()) {
                manager.removeShortcutSchema(info.getId());
                continue;
            }
            ShortcutScheme parent = null;
            if (info.getParentID() != null) {
                parent = manager.getShortcutScheme(info.getParentID());
                if (parent == null) {
                    System.err.println("Missing parent scheme for " + info.getId());
                    continue;
                }
            }
            // A scheme already present keeps its parent; only its display name is updated, and
            // only when one is given.
            if (!manager.hasShortcutSchema(info.getId())) {                
                manager.addShortcutScheme(new ShortcutScheme(parent, info.getId(), info.getDisplayName()));
            } else if (info.getDisplayName() != null) {
                manager.getShortcutScheme(info.getId()).setName(info.getDisplayName());
            }
        }
        
        for (Iterator i = shortcuts.iterator(); i.hasNext(); ) {
            ShortcutInfo info = (ShortcutInfo)i.next();
            // stringToKey yields null for a string it cannot parse. Such entries, and entries
            // whose scheme is absent (for example one skipped above), are reported on standard
            // error and skipped without stopping the loop.
            KeyStroke stroke = ShortcutUtil.stringToKey(info.getKeyStroke());
            if (stroke == null) {
                System.err.println("Invalid shortcut keystroke: " + info.getKeyStroke());
                continue;
            }            
            ShortcutScheme scheme = manager.getShortcutScheme(info.getSchemeID());
            if (scheme == null) {
                System.err.println("Missing scheme " + info.getSchemeID()
                        + " for key " + info.getKeyStroke());
                continue;
            }
            scheme.addShortcut(info.getCommandID(),
                    new KeyboardShortcut(stroke));
        }
        
        // Runs last so the active scheme can be one created above; a null name leaves the
        // manager's active scheme unchanged.
        if (active != null) {
            manager.setActive(active);
        }
    }
    
    /**
     * Uses only the shortcuts list, which equals also compares, so equal objects get equal hash
     * codes.
     */
    public int hashCode() {
        return shortcuts.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ShortcutsInfo)) {
            return false;
        }
        ShortcutsInfo other = (ShortcutsInfo)obj;
        return this.shortcuts.equals(other.shortcuts)
            && this.schemes.equals(other.schemes)
            && (this.active == other.active
            || (this.active != null && this.active.equals(other.active)));
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // Reads in exactly the order writeExternal writes, with each count coming before its
        // records.
        active = SerialUtils.readString(in);
        int schemeCount = in.readInt();
        for (int k = 0; k < schemeCount; ++k) {
            SchemeInfo scheme = new SchemeInfo();
            scheme.readExternal(in);
            schemes.add(scheme);
        }

        int shortcutCount = in.readInt();
        for (int k = 0; k < shortcutCount; ++k) {
            ShortcutInfo shortcut = new ShortcutInfo();
            shortcut.readExternal(in);
            shortcuts.add(shortcut);
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, active);
        out.writeInt(schemes.size());
        for (Iterator iter = schemes.iterator(); iter.hasNext();) {
            SchemeInfo scheme = (SchemeInfo)iter.next();
            scheme.writeExternal(out);
        }
        out.writeInt(shortcuts.size());
        for (Iterator iter = shortcuts.iterator(); iter.hasNext();) {
            ShortcutInfo shortcut = (ShortcutInfo)iter.next();
            shortcut.writeExternal(out);
        }
    }
}
