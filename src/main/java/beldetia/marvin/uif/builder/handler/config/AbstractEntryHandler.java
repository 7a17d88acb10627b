/*
 * Base for configuration-entry handlers whose element carries a path attribute; subclasses pass
 * their tag name up and read the path as mandatory through one shared helper.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.MarshalException;

import org.w3c.dom.Element;

public abstract class AbstractEntryHandler extends AbstractHandler {
  
  public static final String PATH_ATTRIBUTE = "path";

  public AbstractEntryHandler(String tagName) {
    super(tagName);
  }

  protected String getPathAttribute(Element source) throws MarshalException {
    return getMandatoryAttribute(source, PATH_ATTRIBUTE);
  }
}
