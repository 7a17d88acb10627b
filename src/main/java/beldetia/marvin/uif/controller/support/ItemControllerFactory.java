package beldetia.marvin.uif.controller.support;

import beldetia.marvin.uif.model.Item;

/**
 * Creates the controllers of items; null if an item has nothing to show.
 */
public interface ItemControllerFactory {

    MenuItemController createMenuController(Item item);

    ToolBarItemController createToolBarController(Item item);

    void addFactoryListener(FactoryListener listener);

    void removeFactoryListener(FactoryListener listener);
}
