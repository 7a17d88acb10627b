/*
 * Creates Swing menu components whose popups follow one lightweight-popup setting and lay out
 * through SeparatorHandlerLayout. Menus receive the setting when they are built and apply it to
 * their popup once Swing creates that popup; popups from createPopupMenu get it directly and wrap
 * any layout they are given. getInstance returns a shared instance with lightweight popups on, but
 * other instances can be constructed freely.
 */
package beldetia.marvin.uif.component;

import beldetia.marvin.uif.util.swing.SeparatorHandlerLayout;

import java.awt.LayoutManager;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public final class DefaultMenuFactory implements MenuFactory {
    private static MenuFactory instance = new DefaultMenuFactory();

    public static MenuFactory getInstance() {
        return instance;
    }

    /**
     * Read only at creation time, so changing it affects menus and popups created afterwards, not
     * existing ones.
     */
    private boolean useLightWeight;

    public DefaultMenuFactory() {
        this(true);
    }
    
    public DefaultMenuFactory(boolean lightWeight) {
        useLightWeight = lightWeight;
    }
    
    public JCheckBoxMenuItem createCheckBoxMenuItem() {
        return new JCheckBoxMenuItem();
    }

    public JMenu createMenu() {
        return new MenuExt(useLightWeight);
    }

    public JMenuBar createMenuBar() {
        return new JMenuBar();
    }

    public JMenuItem createMenuItem() {
        return new JMenuItem();
    }

    public JPopupMenu createPopupMenu() {
        final PopupExt popup = new PopupExt();
        popup.setLightWeightPopupEnabled(useLightWeight);
        return popup;
    }

    public JRadioButtonMenuItem createRadioButtonMenuItem() {
        return new JRadioButtonMenuItem();
    }

    public boolean isUseLightWeight() {
        return useLightWeight;
    }

    public void setUseLightWeight(boolean lightWeight) {
        this.useLightWeight = lightWeight;
    }

    private static final class MenuExt extends JMenu {
		private static final long serialVersionUID = 1L;
		private final boolean lightWeightPopup;
        
        public MenuExt(boolean lightWeight) {
            lightWeightPopup = lightWeight;
        }

        /**
         * JMenu calls this right after lazily creating its popup, so the popup exists here even
         * though the menu was built without one.
         */
        protected WinListener createWinListener(final JPopupMenu p) {
            // Configures the popup menu of this menu when its window listener is created
            p.setLightWeightPopupEnabled(lightWeightPopup);
            SeparatorHandlerLayout.install(p);
            return super.createWinListener(p);
        }
    }
    
    private static final class PopupExt extends JPopupMenu {
		private static final long serialVersionUID = 1L;

        public PopupExt() {
        }
        
        /**
         * Every layout assigned to this popup is wrapped, so replacing the layout cannot bypass
         * the separator handling.
         */
        public void setLayout(final LayoutManager mgr) {
            super.setLayout(SeparatorHandlerLayout.createWrapper(this, mgr));
        }
    }
}
