package beldetia.marvin.uif.action.support;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Updates the text, icon and mnemonic of a <code>JMenuItem</code> according to its client
 * properties.
 */
public class CustomMenuHandler implements PropertyChangeListener {
	private JMenuItem menuItem;
	/**
	 * The values captured at construction are restored whenever the custom name or icon client
	 * property is absent.
	 */
	private String originalName;
	private Icon originalIcon;
	private int originalMnemonic;
	private Integer originalMnemonicIndex;

	/**
	 * Registers itself as a property change listener for the supplied <code>JMenuItem</code>.
	 * <br>
	 * After a call to this method, the supplied <code>JMenuItem</code> will listen to the
	 * following: <br>
	 * 1. changes of <code>showMnemonics</code> property to update the visibility of the
	 * mnemonics of the item. <br>
	 * 2. changes of <code>showIcons</code> property to update the visibility of the icons
	 * of the item. <br>
	 * 3. changes of <code>customName</code> to set a logical name for the item. <br>
	 * 4. changes of <code>customIcon</code> to set an icon for the item. <br>
	 * 
	 * @param menuItem
	 *            the item whose properties to customize.
	 */
	public CustomMenuHandler(JMenuItem menuItem) {
		this.menuItem = menuItem;
		originalName = menuItem.getText();
		originalIcon = menuItem.getIcon();
		originalMnemonic = menuItem.getMnemonic();
		// Captured once, so later changes made to the item outside this handler are not picked up
		// as the original.
		originalMnemonicIndex = getOriginalMnemonicIndex();
		menuItem.addPropertyChangeListener(this);
	}

	/**
	 * showIcons and customIcon both feed the same icon decision, so either change recomputes it
	 * from scratch.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("showMnemonics".equals(evt.getPropertyName())) {
			updateMnemonic();
		} else if ("showIcons".equals(evt.getPropertyName())) {
			updateIcon();
		} else if ("customIcon".equals(evt.getPropertyName())) {
			updateIcon();
		} else if ("customName".equals(evt.getPropertyName())) {
			updateText();
		}
	}

	private void updateText() {
		// A new custom name can change the mnemonic too, because the mnemonic comes from the
		// parsed label; hence the mnemonic update.
		menuItem.setText(hasCustomName() ? getCustomLabel() : originalName);
		updateMnemonic();
	}

	private void updateIcon() {
		// The icon is hidden unless showIcons is exactly Boolean.TRUE, so an unset property also
		// hides it.
		if (isIconHidden())
			menuItem.setIcon(null);
		else
			menuItem.setIcon(hasCustomIcon() ? getCustomIcon() : originalIcon);
	}

	private void updateMnemonic() {
		// Only a showMnemonics value of exactly Boolean.TRUE shows a mnemonic. VK_UNDEFINED clears
		// it otherwise.
		if (isMnemonicHidden())
			menuItem.setMnemonic(KeyEvent.VK_UNDEFINED);
		else {
			// The custom name property is parsed anew for each value read here.
			menuItem.setMnemonic(hasCustomName() ? getCustomMnemonicKey() : originalMnemonic);
			int index = hasCustomName() ? getCustomMnemonicIndex() : originalMnemonicIndex.intValue();
			menuItem.setDisplayedMnemonicIndex(index);
		}
	}

	private boolean hasCustomIcon() {
		return getCustomIcon() != null;
	}

	private boolean isIconHidden() {
		return !Boolean.TRUE.equals(getShowIconsProperty());
	}

	private boolean isMnemonicHidden() {
		return !Boolean.TRUE.equals(getShowMnemonicsProperty());
	}

	private boolean hasCustomName() {
		// A custom name counts only when the parsed name is non-null, not merely when the client
		// property is set.
		return getCustomLabel() != null;
	}

	private Boolean getShowMnemonicsProperty() {
		return (Boolean) menuItem.getClientProperty("showMnemonics");
	}

	private Boolean getShowIconsProperty() {
		return (Boolean) menuItem.getClientProperty("showIcons");
	}

	private String getCustomLabel() {
		return LabelInfo.parse(getCustomNameProperty()).getName();
	}

	private int getCustomMnemonicIndex() {
		return LabelInfo.parse(getCustomNameProperty()).getMnemonicIndex();
	}

	private int getCustomMnemonicKey() {
		return LabelInfo.parse(getCustomNameProperty()).getMnemonicKey();
	}

	private String getCustomNameProperty() {
		return (String) menuItem.getClientProperty("customName");
	}

	private Icon getCustomIcon() {
		return (Icon) menuItem.getClientProperty("customIcon");
	}

	private Integer getOriginalMnemonicIndex() {
		return new Integer(menuItem.getDisplayedMnemonicIndex());
	}
}
