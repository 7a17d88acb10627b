/*
 * Package helpers for the atom menus. They offer integer prompt dialogs that accept an optional
 * case-insensitive prefix, and populateMenu, which refills a JMenu's popup with radio items bound
 * to the given actions. Items are laid out either in a single column or column by column in a
 * GridBagLayout grid. Before refilling, populateMenu detaches and removes the old items and clears
 * the cached layout client properties, so sizes left from a previous fill are dropped.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.uif.action.support.ToggleButtonBinding;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

class MenuUtil 
{
  private static ResourceBundle labelBundle = ResourceBundle.getBundle (
      MenuUtil.class.getName ());
  
  
  /*
   * Client property keys of the layout information shared between menu items
   */
  private static final String MAX_ARROW_ICON_WIDTH 
  	= "maxArrowIconWidth";
  private static final String MAX_CHECK_ICON_WIDTH 
  	= "maxCheckIconWidth";
  private static final String MAX_ICON_WIDTH 
  	= "maxIconWidth";
  private static final String MAX_TEXT_WIDTH 
  	= "maxTextWidth";
  private static final String MAX_ACC_WIDTH 
  	= "maxAccWidth";
  /**
   * These two keys are StringBuffer objects, which compare by identity only. Only code holding
   * these exact instances can read or clear their entries.
   */
  private static final StringBuffer MAX_ICON_OFFSET 
  	= new StringBuffer("maxIconOffset");
  private static final StringBuffer MAX_TEXT_OFFSET 
    = new StringBuffer("maxTextOffset");
  
  private MenuUtil () {}
  
  
  public static Integer showIntegerInput(
  		Component owner, String message, String title) {
  	return showPrefixedIntegerInput(owner,message,title,null);
  }
  
  static Integer showPrefixedIntegerInput(
  		Component owner, String message, String title, String prefix) {
    String input = JOptionPane.showInputDialog(
        owner, message, title, JOptionPane.QUESTION_MESSAGE);
    // A cancelled dialog returns null before any parsing takes place.
    if (input == null) return null;
    input = input.trim ();
    // The prefix match ignores case. For example, with prefix "R" the input " r12 " trims to
    // "r12", is stripped to "12", and parses to 12.
    if (prefix != null && input.toUpperCase().startsWith(prefix.toUpperCase())) {
      input = input.substring(prefix.length()).trim ();
    }
    try {
      // Leftover text that is not a number, such as a bare "R" that strips to an empty string or
      // "x5", fails to parse and returns null.
      return Integer.parseInt (input);
      
    } catch (NumberFormatException nfe) {
      return null;
    }
  }
  
  public static void populateMenu (JMenu menu, List elements, int maxRows) {
  	JPopupMenu popup = menu.getPopupMenu ();
    clearMenu(popup);
	  clearLayoutProperties (popup);

	  // An empty list shows a single disabled placeholder item and returns without revalidating.
	  if (elements.size () == 0) {
	  	addEmptyLabel (menu);
	  	return;
	  }
	  
	  // -1 selects the single-column path. Any other value is used as a divisor, so it must be
	  // positive.
	  if (maxRows != -1) addGridItems (elements,maxRows,popup);
	  else addItems (elements,popup);
	  
	  popup.revalidate ();
	  popup.repaint ();
  }

  private static void clearMenu (JPopupMenu menu) {
	  // setAction(null) unhooks each old item from its action before the items are removed.
	  for (int i = 0; i < menu.getComponentCount (); i++) {
	    Component comp = menu.getComponent (i);
	    if (comp instanceof JMenuItem) {
	      ((JMenuItem) comp).setAction (null);
	    }
	  }
	  menu.removeAll ();
	}

  private static void addGridItems (List elements, int maxRows,  JPopupMenu menu) {
	  GridBagLayout grid = new GridBagLayout ();
	  menu.setLayout (grid);
	  
	  // Worked example: 10 elements with maxRows 3 give 4 columns, (10+2)/3, and then a column
	  // length of 3 rows, (10+4-1)/4. The items fill cells column by column, so the last column
	  // holds one item.
	  maxRows = (elements.size () + maxRows - 1) / maxRows;
	  int length = (elements.size () + maxRows - 1) / maxRows;
	  
	  GridBagConstraints gbc = new GridBagConstraints ();
	  gbc.weightx =0.0;
	  gbc.fill = GridBagConstraints.NONE;  
	  gbc.gridx = 0; gbc.gridy =0;
	  
	  for (int i=0;i<elements.size ();i++) {
	  	Action action = (Action) elements.get (i);
	  	if (action != null) {
	  		JMenuItem item = createMenuItem (action);
	  		// GridBagLayout keeps its own copy of the constraints, which lets gbc be moved on to
	  		// the next cell.
	  		grid.addLayoutComponent (item,gbc);
	  		menu.add (item);
	  	}
	  	else {
	  		// A null entry adds an invisible item, but the position counter below still advances,
	  		// leaving that cell empty.
	  		JMenuItem item = new JMenuItem ();
	  		item.setVisible (false);
	  		menu.add (item);
	  	}
    
	  	// Rows run from 0 to length-1, then wrap to row 0 of the next column.
	  	if (gbc.gridy < (length -1)) gbc.gridy++;
	    else {
	    	gbc.gridy =0;
	      gbc.gridx++;
	    }
	  }
	}

  private static void addItems (List elements, JPopupMenu menu) {
	  for (Iterator iter = elements.iterator (); iter.hasNext ();) {
	    Action action = (Action) iter.next ();
	    // In the single-column path, null entries are skipped entirely.
	    if (action != null) {
	    	menu.add (createMenuItem (action));
	    }
	  }
	}

	private static JMenuItem createMenuItem (Action action) {
    // Every item is a JRadioButtonMenuItem, tied to its action through ToggleButtonBinding.
    JRadioButtonMenuItem item = new JRadioButtonMenuItem (action);
    ToggleButtonBinding.bind(item, action);
		return item;
	}

  private static void addEmptyLabel(JMenu menu) {
    JMenuItem emptyLabel = new JMenuItem (labelBundle.getString ("emptyLabel"));
    emptyLabel.setEnabled (false);
    menu.getPopupMenu ().add (emptyLabel);
  }
	
	/**
	 * Clears all layout information shared between menus. 
	 * 
	 * @param menu The menu that holds shared layout information.
	 */
	private static void clearLayoutProperties (JPopupMenu menu) {
		menu.putClientProperty(MAX_ARROW_ICON_WIDTH, null);
		menu.putClientProperty(MAX_CHECK_ICON_WIDTH, null);
		menu.putClientProperty(MAX_ICON_WIDTH, null);
		menu.putClientProperty(MAX_TEXT_WIDTH, null);
		menu.putClientProperty(MAX_ACC_WIDTH, null);
		menu.putClientProperty(MAX_ICON_OFFSET, null);
		menu.putClientProperty(MAX_TEXT_OFFSET, null);
	}
}
