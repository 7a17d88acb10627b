/*
 * Wraps the default button and menu factories so that each button, toggle button, split toggle
 * button and toolbar they create gets this object as a mouse listener. Each menu item, check box
 * item and radio item gets it as an action listener. A click on any of these, or a menu action,
 * asks for focus to go back to the sketch canvas. Menus, menu bars and popup menus are returned
 * without a listener. One factory instance is shared as the listener by all components it creates.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.DefaultButtonFactory;
import beldetia.marvin.uif.component.DefaultMenuFactory;
import beldetia.marvin.uif.component.MenuFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Creates various components to show up on top of the sketch panel.
 * Created buttons and toolbars are registered as mouse listeners and created
 * menu items as action listeners so canvas will get back the focus when they
 * are clicked. This is important because you can lose the focus in canvas
 * when a popup menu is asked for.
 */
class SketchComponentFactory extends MouseAdapter 
    implements ButtonFactory, MenuFactory, ActionListener 
{
    
    /**
     * Component that is asked for focus after each click or menu action.
     */
    private SketchCanvas canvas;
    
    
    public SketchComponentFactory(SketchCanvas canvas) {
        this.canvas = canvas;
    }
    
    @Override
    public JButton createButton() {
    JButton b = DefaultButtonFactory.getInstance().createButton();
    b.addMouseListener(this);
    return b;
    }
    
    @Override
    public JToggleButton createSplitToggleButton(JPopupMenu popup) {
        JToggleButton b = DefaultButtonFactory.getInstance().createSplitToggleButton(popup);
        b.addMouseListener(this);
        return b;
    }
    
    @Override
    public JToggleButton createToggleButton() {
        JToggleButton b = DefaultButtonFactory.getInstance().createToggleButton();
        b.addMouseListener(this);
        return b;
    }
    
    
    @Override
    public JToolBar createToolBar() {
    JToolBar toolbar = DefaultButtonFactory.getInstance().createToolBar();
    toolbar.addMouseListener(this);
    return toolbar;
    }
    
    @Override
    public JCheckBoxMenuItem createCheckBoxMenuItem() {
        JCheckBoxMenuItem menuItem = DefaultMenuFactory.getInstance().createCheckBoxMenuItem();
        menuItem.addActionListener(this);
        return menuItem;
    }
    
    @Override
    public JMenu createMenu() {
        // Menus themselves get no listener; only their items return focus.
        return DefaultMenuFactory.getInstance().createMenu();
    }
    
    @Override
    public JMenuBar createMenuBar() {
    return DefaultMenuFactory.getInstance().createMenuBar();
    }
    
    @Override
    public JMenuItem createMenuItem() {
        JMenuItem menuItem = DefaultMenuFactory.getInstance().createMenuItem();
        menuItem.addActionListener(this);
        return menuItem;
    }
    
    @Override
    public JPopupMenu createPopupMenu() {
    return DefaultMenuFactory.getInstance().createPopupMenu();
    }
    
    @Override
    public JRadioButtonMenuItem createRadioButtonMenuItem() {
        JRadioButtonMenuItem menuItem = DefaultMenuFactory.getInstance().createRadioButtonMenuItem();
        menuItem.addActionListener(this);
        return menuItem;
    }
    
    @Override
    public void mouseClicked(MouseEvent evt) {
        // requestFocusInWindow does not bring another window to the front and may be refused, for
        // example when the canvas is not focusable.
        canvas.requestFocusInWindow();
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Menu items report through actions rather than clicks, so they return focus the same way.
        canvas.requestFocusInWindow();
    }

}
