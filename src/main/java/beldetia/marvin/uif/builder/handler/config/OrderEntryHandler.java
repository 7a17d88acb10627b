/*
 * Converts an order entry, a path plus an item-order string, to and from one element with two
 * attributes. When reading, both go through getMandatoryAttribute, and the order string is passed
 * on as it is, without parsing.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.config.OrderConfigurationEntry;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OrderEntryHandler extends AbstractEntryHandler {

  public static final String TAG_NAME = "order";
  public static final String ORDER_ATTRIBUTE = "itemorder";

  private final static Handler instance = new OrderEntryHandler();

  /**
   * Constructor
   */
  public OrderEntryHandler() {
    super(TAG_NAME);
  }

  /**
   * Gets an instance of this class.
   */
  public static Handler getInstance() {
    return instance;
  }

  public void marshal(Object source, Node target) throws MarshalException {
    OrderConfigurationEntry order = (OrderConfigurationEntry) source;
    Element element = createInstance(target);

    element.setAttribute(PATH_ATTRIBUTE, order.getPath());
    element.setAttribute(ORDER_ATTRIBUTE, order.getItemOrder());
  }

  public Object unmarshal(Element source, UnmarshallingContext ctx)
      throws MarshalException {
    // Arguments are evaluated left to right, so the path is checked before itemorder; an element
    // missing both reports the path first.
    return new OrderConfigurationEntry(getPathAttribute(source),
          getMandatoryAttribute(source, ORDER_ATTRIBUTE));
  }
}
