package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.sketch.swing.actions.SketchPanelAware;
import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.PopupActionProvider;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Creates a popup menu whose content is provided by a dynamic menu provider at the time
 * the menu is about to be displayed.
 * <p>
 * The <tt>actionPerformed</tt> event handler of this action won't do anything, instead the
 * provided menu asks the menu provider for its items and populates itself just before
 * displaying the popup menu.
 * </p>
 */
public class CustomMenuAction extends AbstractSketchAction implements ComponentProvider.MenuItemProvider, PopupActionProvider
{
	/**
	 * Passed to MenuUtil.populateMenu as its maxRows argument; -1 lays the items out as a plain
	 * vertical list.
	 */
	private int columns;
	private DynamicMenuProvider provider;
	
	/**
	 * Constructs a new instance to popup a menu whose content is dynamically
	 * loaded.
	 * @param provider the menu provider to use
	 */
	public CustomMenuAction (DynamicMenuProvider provider) {
		// -1 selects the plain list layout.
		this(provider,-1);
	}
	
	/**
	 * Constructs a new instance to popup a menu whose content is dynamically
	 * loaded.
	 * @param provider the menu provider to use
	 * @param columns the number of columns to use to layout items
	 */
	public CustomMenuAction (DynamicMenuProvider provider, int columns) {
    configure(provider, columns);
	}
	
	/**
	 * Constructs a new instance for the given <code>SketchPanel</code> to
   * popup a menu whose content is dynamically loaded.
	 * 
	 * @param panel the <code>SketchPanel</code> to operate on
	 * @param provider the menu provider to use
	 */
	public CustomMenuAction (SketchPanel panel, DynamicMenuProvider provider) {
		this(panel, provider,-1);
	}
	
	/**
	 * Constructs a new instance for the given <code>SketchPanel</code> to
   * popup a menu whose content is dynamically loaded.
	 * 
	 * @param panel the <code>SketchPanel</code> to operate on
	 * @param provider the menu provider to use
	 * @param columns the number of columns to use to layout items
	 */
	public CustomMenuAction (SketchPanel panel, DynamicMenuProvider provider, int columns) {
		super(panel);
		configure (provider,columns);	
	}	
	
	private void configure (DynamicMenuProvider provider, int columns) {
		this.provider = provider;
		this.columns = columns;
	}

  public void setSketchPanel(SketchPanel panel) {
    super.setSketchPanel(panel);
    // Providers that work on a panel are kept pointed at the same panel as this action.
    if (provider instanceof SketchPanelAware) {
      ((SketchPanelAware) provider).setSketchPanel(panel);
    }
  }
  
  /**
	 * Returns a menu that is filled from the provider whenever it is selected.
	 */
	public JMenuItem getMenuItem() {
		// Each call builds a new menu with its own listener, so several menus can share this
		// action.
		JMenu menu = new JMenu (this);
		// Items are fetched every time the menu opens, so they reflect the state at that moment,
		// not at creation.
		menu.addMenuListener(new MenuHandler(columns,provider));
		return menu;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt) {}

	/* (non-Javadoc)
	 * @see beldetia.marvin.uif.action.PopupActionProvider#createLocalInstance(beldetia.marvin.uif.action.Context)
	 */
	public Action createLocalInstance(Context popupContext) {
		// Providers that are not popup-aware share this instance unchanged.
		if (provider instanceof PopupActionProvider) {
			Action action = ((PopupActionProvider) provider).createLocalInstance(popupContext);
			// A local action that is itself a menu provider is wrapped in a new CustomMenuAction
			// so that it still opens as a submenu. Any other result, null included, is returned as
			// it is.
			if (action instanceof DynamicMenuProvider) {
				CustomMenuAction local = new CustomMenuAction(getPanel(),(DynamicMenuProvider) action,columns);
				// Copies every property of this action, such as its name, so the local menu looks
				// the same.
				for (Object key : getKeys()) local.putValue((String) key, getValue((String) key)); // the menu's name
				return local;
			}
			else return action;
		}
		else {
			return this;
		}
	}
  
  /**
   * Refills the popup from the provider each time the menu is selected; cancel and deselect need
   * no work.
   */
  private static class MenuHandler implements MenuListener {
  	
  	private int columns;
  	private DynamicMenuProvider provider;
  	private Action[] items;
  	
  	public MenuHandler (int columns, DynamicMenuProvider provider) {
  		this.columns = columns;
  		this.provider = provider;
  	}
  	/* (non-Javadoc)
  	 * @see javax.swing.event.MenuListener#menuCanceled(javax.swing.event.MenuEvent)
  	 */
  	public void menuCanceled(MenuEvent e) {}
  	/* (non-Javadoc)
  	 * @see javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent)
  	 */
  	public void menuDeselected(MenuEvent e) {}
  	/* (non-Javadoc)
  	 * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
  	 */
  	public void menuSelected(MenuEvent e) {
  		JMenu source = (JMenu) e.getSource();
  		items = provider.getMenuItems();
  		MenuUtil.populateMenu(source,Arrays.asList(items),columns);
  	}
  }
}
