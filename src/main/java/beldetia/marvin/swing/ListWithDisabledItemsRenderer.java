/*
 * Renders list cells as labels and keeps one enabled flag per index, sized at construction and
 * toggled by index; enabled rows take the list's normal or selection colors, while disabled rows
 * and index -1 keep the list background with the look-and-feel's disabled label text color.
 */
package beldetia.marvin.swing;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * A {@link ListCellRenderer} that shows disabled items in the disabled label color <p>
 */
public class ListWithDisabledItemsRenderer extends JLabel implements
		ListCellRenderer {
	private static final long serialVersionUID = 1L;
	private boolean[] enabledItems;

	public ListWithDisabledItemsRenderer(int itemCount) {
		setOpaque(true);
		enabledItems = new boolean[itemCount];
		// Every item starts enabled, and the length is fixed, so indexes at or past itemCount
		// throw.
		for (int i = 0; i < itemCount; i++) {
			enabledItems[i] = true;
		}
	}

	public void setEnabled(int index, boolean b) {
		enabledItems[index] = b;
	}

	public boolean isEnabled(int index) {
		return enabledItems[index];
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		setText(value == null ? "" : value.toString());
		// Selection is ignored for disabled items, so a selected disabled row looks unselected.
		if (index > -1 && enabledItems[index]) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
		} else {
			setBackground(list.getBackground());
			setForeground(UIManager.getColor("Label.disabledForeground"));
		}
		setFont(list.getFont());
		return this;
	}
}
