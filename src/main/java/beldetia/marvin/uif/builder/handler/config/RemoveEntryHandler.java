/*
 * Converts a remove entry, which names only a path, to and from an element whose single attribute
 * is that path. Reading goes through getPathAttribute, so the path is mandatory and the entry
 * carries nothing else.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.config.RemoveConfigurationEntry;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RemoveEntryHandler extends AbstractEntryHandler {

  public static final String TAG_NAME = "remove";

  private final static Handler instance = new RemoveEntryHandler();

  /**
   * Constructor
   */
  public RemoveEntryHandler() {
    super(TAG_NAME);
  }

  /**
   * Gets an instance of this class.
   */
  public static Handler getInstance() {
    return instance;
  }

  public void marshal(Object source, Node target) throws MarshalException {
    RemoveConfigurationEntry remove = (RemoveConfigurationEntry) source;
    Element element = createInstance(target);

    element.setAttribute(PATH_ATTRIBUTE, remove.getPath());
  }

  public Object unmarshal(Element source, UnmarshallingContext ctx)
      throws MarshalException {
    return new RemoveConfigurationEntry(getPathAttribute(source));
  }
}
