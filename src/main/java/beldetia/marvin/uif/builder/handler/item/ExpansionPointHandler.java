/*
 * Maps an expansion-point element to an ExpansionPoint and back, using only the id attribute named
 * by ItemHandler; one shared instance is reached through getInstance.
 */
package beldetia.marvin.uif.builder.handler.item;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.model.ExpansionPoint;
import beldetia.marvin.uif.model.Item;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes an <tt>&lt;expansion-point id="..."/&gt;</tt>.
 */
public class ExpansionPointHandler extends AbstractHandler {

    private static final Handler instance = new ExpansionPointHandler();

    public ExpansionPointHandler() {
        super("expansion-point");
    }

    public static Handler getInstance() {
        return instance;
    }

    public Object unmarshal(Element source, UnmarshallingContext ctx) throws MarshalException {
        // Here the id is mandatory, unlike a separator's, and getMandatoryAttribute decides what
        // happens when it is absent. MenuHandler registers this handler for ExpansionPoint
        // children.
        return new ExpansionPoint(getMandatoryAttribute(source, ItemHandler.ID_ATTRIBUTE));
    }

    public void marshal(Object obj, Node target) {
        // Any Item is accepted and only its ID is written on the element that createInstance
        // builds for target.
        createInstance(target).setAttribute(ItemHandler.ID_ATTRIBUTE, ((Item) obj).getID());
    }
}
