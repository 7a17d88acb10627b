/*
 * Builds a Configuration that records how a target registry differs from a base registry. compare
 * first writes the top-level settings that differ, then compares the menu bar, every tool bar and
 * every popup through the recursive compareItems. For each pair, compareItems chooses to remove,
 * add, replace, or compare properties and children. Group children are compared into a nested
 * Configuration, along with an order entry. Paths are built with joinPath from the roots "" (menu
 * bar), "toolbar" and "popup", and createEntry uses these roots to choose whole-container entries.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.Styled;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class RegistryComparator {
	private GUIRegistry baseRegistry;
	private GUIRegistry targetRegistry;

	public RegistryComparator( GUIRegistry baseRegistry, GUIRegistry targetRegistry ) {
		this.baseRegistry = baseRegistry;
		this.targetRegistry = targetRegistry;
	}

	public Configuration compare() {
		Configuration config = new Configuration(targetRegistry.getID());
		if(targetRegistry.getID() != baseRegistry.getID()) {
			config.setParent(baseRegistry.getID());
		}

		// Only differing values are written, so an unchanged display name or icon size leaves that
		// setting unset in config.
		if(!Utils.equals(targetRegistry.getDisplayName(), baseRegistry.getDisplayName())) {
			config.setDisplayName(targetRegistry.getDisplayName());
		}

		if(targetRegistry.getUseLargeIcons() != baseRegistry.getUseLargeIcons()) {
			config.setLargeIcons(targetRegistry.getUseLargeIcons());
		}

		compareMenuBar(config);
		compareToolBars(config);
		comparePopups(config);
		
		return config;
	}
	
	private void compareMenuBar(Configuration config) {
		compareItems("", (Item) baseRegistry.getMenuBar(), (Item) targetRegistry.getMenuBar(), config);
	}

	private void compareToolBars(Configuration config) {
		// The LinkedHashSet merges the IDs from both registries without duplicates: base IDs come
		// first, then target-only IDs. An ID present on one side only yields a null item for the
		// other side in compareItems.
		Collection toolBarIds = new LinkedHashSet();
		
		String[] toolBarIdArray = baseRegistry.getToolBarIDs();
		toolBarIds.addAll(Arrays.asList(toolBarIdArray));
		toolBarIdArray = targetRegistry.getToolBarIDs();
		toolBarIds.addAll(Arrays.asList(toolBarIdArray));
		
		for(Iterator iter = toolBarIds.iterator(); iter.hasNext(); ) {
			String id = (String) iter.next();
			Item baseToolBar = (Item) baseRegistry.getToolBar(id);
			Item targetToolBar = (Item) targetRegistry.getToolBar(id);
			
			compareItems("toolbar", baseToolBar, targetToolBar, config);			
		}
	}

	private void comparePopups(Configuration config) {
		Collection popupIds = new LinkedHashSet();
		
		String[] popupIdArray = baseRegistry.getPopupIDs();
		popupIds.addAll(Arrays.asList(popupIdArray));
		popupIdArray = targetRegistry.getPopupIDs();
		popupIds.addAll(Arrays.asList(popupIdArray));
		
		for(Iterator iter = popupIds.iterator(); iter.hasNext(); ) {
			String id = (String) iter.next();
			Item basePopup = (Item) baseRegistry.getPopup(id);
			Item targetPopup = (Item) targetRegistry.getPopup(id);
			
			compareItems("popup", basePopup, targetPopup, config);
		}
	}
	
	/**
	 * There are five cases. Both null records nothing; only target adds it; only base removes it
	 * by its base path; a changed class removes and then re-adds; the same class compares
	 * properties and, for two groups, their children.
	 */
	private void compareItems(String path, Item baseItem, Item targetItem, Configuration config) {
		if(baseItem == null && targetItem == null) {
			return;
		} else if(baseItem == null && targetItem != null) {
			addItemEntry(config, path, targetItem);
		} else if(baseItem != null && targetItem == null) {
			config.addEntry(
				new RemoveConfigurationEntry(joinPath(path, baseItem.getID())));
		} else if(baseItem.getClass() != targetItem.getClass()) {
			config.addEntry(
				new RemoveConfigurationEntry(joinPath(path, baseItem.getID())));
			addItemEntry(config, path, targetItem);
		} else {
			compareProperties(path, baseItem, targetItem, config);
			if(baseItem instanceof ItemGroup && targetItem instanceof ItemGroup) {
				compareGroups(path, 
						(ItemGroup) baseItem, (ItemGroup) targetItem, 
						config);
			}
		}
	}
	
	private void compareGroups(String path,
			ItemGroup baseGroup, ItemGroup targetGroup, Configuration c) {
		String newPath = joinPath(path, targetGroup.getID());
		
		List baseChildren = listItemIds(baseGroup);
		List targetChildren = listItemIds(targetGroup);

		Collection children = new LinkedHashSet();
		children.addAll(baseChildren);
		children.addAll(targetChildren);
		
		// Child entries collect in a separate Configuration with the same ID, which is attached to
		// c after this group's own entries.
		Configuration subConfig = new Configuration(c.getID());
		for(Iterator ii = children.iterator(); ii.hasNext(); ) {
			String id = (String) ii.next();
			compareItems(newPath, 
				baseGroup.getItem(id), targetGroup.getItem(id), 
				subConfig);
		}
		// Order is compared after the children, so within subConfig the order entry comes after
		// the add, remove and modify entries.
		compareOrder(newPath, baseChildren, targetChildren, subConfig);
		c.add(subConfig);
	}

	private void compareOrder(String path, List baseChildren, List targetChildren, Configuration c) {
		// With fewer than two target children, there is no order to record.
		if(targetChildren.size() < 2) {
			return;
		}
		
		// The intersection keeps the base order of the shared children. If it equals the target
		// list, the target has no new children and its order is unchanged. For example, base
		// [a,b,c] and target [a,c] give no entry, while target [c,a] gives "c/a", and target
		// [a,b,d] gives "a/b/d".
		List intersection = intersect(baseChildren, targetChildren);
        if(intersection.equals(targetChildren)) {
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < targetChildren.size(); i++) {
			if(i != 0) {
				sb.append("/");
			}
			sb.append((String) targetChildren.get(i));
		}
		c.addEntry(new OrderConfigurationEntry(path, sb.toString()));
	}

	private void compareProperties(String path, Item baseItem, Item targetItem, Configuration config) {
		DisplayProperties baseDp = baseItem.getDisplayProperties();
		DisplayProperties targetDp = targetItem.getDisplayProperties();

		// Each value stays null unless that property differs, in which case it takes the target's
		// value.
		Boolean visible = null;
		String displayName = null;
		Integer buttonStyle = null;
		String iconPath = null;
		String anchor = null;
		Integer row = null;
		Integer index = null;
		
		// Display name and icon are compared only when both items have display properties. If
		// either is null, changes to them are not recorded.
		if(baseDp != null && targetDp != null) {
			if(!Utils.equals(targetDp.getDisplayName(), baseDp.getDisplayName())) {
				displayName = targetDp.getDisplayName();
			}
			if(!Utils.equals(targetDp.getIconPath(), baseDp.getIconPath())) {
				iconPath = targetDp.getIconPath();
			}
		}
		
		if(baseItem.isVisible() != targetItem.isVisible()) {
			visible = new Boolean(targetItem.isVisible());
		}
		
		if(baseItem instanceof Styled && targetItem instanceof Styled) {
			Styled baseStyledItem = (Styled) baseItem;
			Styled targetStyledItem = (Styled) targetItem;
			
			if(baseStyledItem.getButtonStyle() != targetStyledItem.getButtonStyle()) {
				buttonStyle = new Integer(targetStyledItem.getButtonStyle());
			}
		}
		
		// Anchor, index and row are compared only when both items are tool bar groups.
		if(baseItem instanceof ToolBarGroup && targetItem instanceof ToolBarGroup) {
			ToolBarGroup baseTb = (ToolBarGroup) baseItem;
			ToolBarGroup targetTb = (ToolBarGroup) targetItem;
			
			if(!Utils.equals(baseTb.getAnchor(), targetTb.getAnchor())) {
				anchor = targetTb.getAnchor();
			}
			if(baseTb.getIndex() != targetTb.getIndex()) {
				index = new Integer(targetTb.getIndex());
			}
			if(baseTb.getRow() != targetTb.getRow()) {
				row = new Integer(targetTb.getRow());
			}
		}
        
        
		
		// At most one ModifyConfigurationEntry is added per item, and only if some property
		// changed.
		if(displayName != null || iconPath != null || visible != null || buttonStyle != null ||
				anchor != null || row != null || index != null) {
			config.addEntry(
				new ModifyConfigurationEntry(joinPath(path, targetItem.getID()), 
				displayName, 
				iconPath,
				visible,
				buttonStyle,
				anchor,
				row,
				index));
		}
	}
    
    private static String joinPath(String parentPath, String itemID) {
        // For example, ("", "file") gives "file" and ("popup", "edit") gives "popup/edit".
        return parentPath.length() == 0 ? itemID : parentPath + "/" + itemID;
    }
    
    private static List listItemIds(ItemGroup group) {
        List list = new ArrayList(group.getItemCount());
        for(int i = 0; i < group.getItemCount(); i++) {
            list.add(group.getItem(i).getID());
        }
        return list;
    }
    
	private static List intersect(List list1, List list2) {
        // The first list is copied, so retainAll leaves the caller's list untouched and the result
        // keeps list1's order.
        List ret = new ArrayList(list1);
        ret.retainAll(list2);
        return ret;
	}

    private static void addItemEntry(Configuration config, String path, Item item) {
        ConfigurationEntry confEntry = createEntry(path, item);
        // Root-level entries for the menu bar, tool bars and popups are added as they are, without
        // merging.
        if(!(confEntry instanceof AddConfigurationEntry)) {
            config.addEntry(confEntry);
            return;
        }
        
        // we can avoid collecting a bunch of AddConfigurationEntry-s with the same path
        AddConfigurationEntry addEntry = findAddEntry(config, path);
        if(addEntry != null) {
            addEntry.addItem(item);
        } else {
            config.addEntry(confEntry);
        }
    }
    
    private static AddConfigurationEntry findAddEntry(Configuration config, String path) {
        // Returns the first AddConfigurationEntry in config whose path matches, or null if there
        // is none.
        for (Iterator it = config.getEntries().iterator(); it.hasNext();) {
            ConfigurationEntry entry = (ConfigurationEntry) it.next();
            if(entry instanceof AddConfigurationEntry && 
                    ((AddConfigurationEntry)entry).getPath().equals(path)) {
                return (AddConfigurationEntry) entry;
            }
        }
        return null;
    }
    
    /**
     * Each root path yields a whole-container entry. The item must then match the cast
     * (ToolBarGroup or ItemGroup), otherwise a ClassCastException is thrown. Any deeper path
     * yields an AddConfigurationEntry holding just this item.
     */
    private static ConfigurationEntry createEntry(String path, Item item) {
        if("toolbar".equals(path)) {
            return new ToolBarEntry((ToolBarGroup) item);
        } else if("".equals(path)) {
            return new MenuBarEntry((ItemGroup) item);
        } else if("popup".equals(path)) {
            return new PopupConfigurationEntry((ItemGroup) item);
        } 
            
        List items = Collections.singletonList(item);
        return new AddConfigurationEntry(path, items);
    }
}
