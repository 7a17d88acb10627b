package beldetia.marvin.uif.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * A button which has an icon with an arrow on it, and a popup menu that
 * is displayed when the user clicks on the button.
 */
public class PopupButton extends JButton {

	private static final long serialVersionUID = 1L;

	private JPopupMenu popupMenu;

	/**
	 * Creates a new instance of this class.
	 * @param text
	 * @param icon
	 */
	public PopupButton(String text, Icon icon) {
		super(text);

		setIcon(icon);
		// Puts the text to the left of the icon, and so to the left of the arrow.
		setHorizontalTextPosition(SwingConstants.LEFT);

		popupMenu = new JPopupMenu();

		addActionListener(new TriggerHandler());
	}

	/**
	 * Creates a new instance of this class.
	 * @param icon
	 */
	public PopupButton(Icon icon) {
		this(null, icon);
	}

	/**
	 * Creates a new instance of this class.
	 * @param text
	 */
	public PopupButton(String text) {
		this(text, (Icon)null);
	}

	/**
	 * Creates a new instance of this class.
	 */
	public PopupButton() {
		// The cast picks PopupButton(String); a bare null would match both the String and the Icon
		// constructor.
		this((String)null);
	}

	/**
	 * Sets the icon of this button.
	 * If the specified icon is <code>null</code>, then only an arrow icon is displayed.
	 * Overrides {@link JButton#setIcon(Icon)}.
	 * @param icon  the icon to be displayed
	 */
	public void setIcon(Icon icon) {

		// Every call wraps its argument again, and getIcon() returns the wrapped icon. Passing
		// getIcon() back in therefore adds a second arrow.
		super.setIcon(icon != null ? (new CompoundIcon(icon, new ArrowIcon())) : (new ArrowIcon()));
	}

	/**
	 * Adds the specified menu item to the popup menu.
	 * @param menuItem  the menu item to be added
	 */
	public void addPopupItem(JMenuItem menuItem) {
		getPopupMenu().add(menuItem);
	}

	/**
	 * Adds a separator to the popup menu.
	 */
	public void addPopupSeparator() {
		getPopupMenu().addSeparator();
	}

	/**
	 * Returns the menu containing the popup items.
	 * @return the popupmenu
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	//shows the popup
	private class TriggerHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// Shown on every action event, with its top-left corner at the bottom-left of the
			// button. Other action listeners on the button still run.
			popupMenu.show(PopupButton.this, 0, getHeight());
		}
	}
}
