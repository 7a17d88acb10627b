package beldetia.marvin.uif.util.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A toolbar that shows a "more" button at its end when its components do not
 * fit; the button pops up the buttons that were left out.
 */
public class ExtendedToolBar extends JToolBar {

    private static final long serialVersionUID = 0L;

    private final JButton moreButton;

    public ExtendedToolBar() {
        moreButton = new JButton(new ArrowIcon());
        moreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHiddenButtons();
            }
        });
        setLayout(new ToolBarLayout(this, moreButton, getOrientation()));
    }

    /**
     * @return the button that pops up the components that do not fit
     */
    public JComponent getMoreComponent() {
        return moreButton;
    }

    /**
     * Removes the components, but keeps the more button.
     */
    public void removeAll() {
        super.removeAll();
        if (moreButton != null) {
            add(moreButton);
        }
    }

    private void showHiddenButtons() {
        JPopupMenu popup = new JPopupMenu();
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            if (c != moreButton && c.isVisible() && c.getWidth() == 0 && c instanceof AbstractButton) {
                popup.add(createItem((AbstractButton) c));
            }
        }
        popup.show(moreButton, 0, moreButton.getHeight());
    }

    private static JMenuItem createItem(final AbstractButton button) {
        String text = button.getText();
        JMenuItem item = new JMenuItem(text != null && text.length() > 0 ? text : button.getToolTipText(),
                button.getIcon());
        item.setEnabled(button.isEnabled());
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button.doClick();
            }
        });
        return item;
    }
}
