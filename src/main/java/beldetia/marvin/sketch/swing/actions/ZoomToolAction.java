/*
 * Supplies the zoom controls for the toolbar and the menu. The toolbar gets a fresh ZoomTool combo
 * box, and the menu gets a submenu that is refilled from ZoomModel.getItems each time it opens.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.ComponentProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ZoomToolAction extends AbstractSketchAction
        implements ComponentProvider.MenuItemProvider, ComponentProvider.ToolBarItemProvider {

    public ZoomToolAction() {
    }

    public ZoomToolAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public JComponent getToolBarItem() {
        // Each call builds a new ZoomTool with its own ZoomModel.
        return new ZoomTool(getPanel()).getTool();
    }

    @Override
    public JMenuItem getMenuItem() {
        JMenu zoomMenu = new JMenu(this);
        zoomMenu.addMenuListener(new MenuFiller(new ZoomModel(getPanel())));
        return zoomMenu;
    }

    private static class MenuFiller implements MenuListener  {

        private ZoomModel zoomModel;

        public MenuFiller(ZoomModel zoomModel) {
            this.zoomModel = zoomModel;
        }

        @Override
        public void menuSelected(MenuEvent menuEvent) {
            JMenu menu = (JMenu) menuEvent.getSource();
            // Rebuilding on every open keeps the selection and R-group entries in step with the
            // current editor state.
            menu.removeAll();
            String[] items = zoomModel.getItems();
            for (int i = 0; i < items.length; ++i) {
                menu.add(new AbstractAction(items[i]) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The entry's label goes back through setSelectedItem, which parses
                        // percentages or matches labels the same way it does for text typed into
                        // the toolbar combo box.
                        zoomModel.setSelectedItem(getValue(Action.NAME).toString());
                    }
                });
            }
        }

        @Override
        public void menuDeselected(MenuEvent menuEvent) {
        }

        @Override
        public void menuCanceled(MenuEvent menuEvent) {
        }
    }
}
