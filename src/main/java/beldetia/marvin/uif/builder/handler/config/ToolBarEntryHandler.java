/*
 * Lets a toolbar appear as a configuration entry by delegating to the toolbar handler: marshalling
 * writes the entry's toolbar through it, and unmarshalling reads a ToolBarGroup from the same
 * element and wraps it in a ToolBarEntry. The class implements Handler directly, so it registers
 * no child handlers and its tag name is fixed.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.handler.item.ToolBarHandler;
import beldetia.marvin.uif.builder.impl.config.ToolBarEntry;
import beldetia.marvin.uif.model.ToolBarGroup;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ToolBarEntryHandler implements Handler {

  public static final String  TAG_NAME         = "toolbar";

  private final static Handler instance = new ToolBarEntryHandler();

  public ToolBarEntryHandler() {
  }

  public static Handler getInstance() {
    return instance;
  }

  public String getTagName() {
    return TAG_NAME;
  }

  public void marshal(Object source, Node target) throws MarshalException {
    ToolBarEntry entry = (ToolBarEntry) source;
    ToolBarHandler.getInstance().marshal(entry.getToolBar(), target);
  }

  public Object unmarshal(Element source, UnmarshallingContext ctx) throws
      MarshalException {

    ToolBarGroup tool =
    (ToolBarGroup) ToolBarHandler.getInstance().unmarshal(source, ctx);
    return new ToolBarEntry(tool);
  }
}
