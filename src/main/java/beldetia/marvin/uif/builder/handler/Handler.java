package beldetia.marvin.uif.builder.handler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An interface for the classes that are used to process the xml nodes of the <code>ActionSet</code>
 * document.
 * <p/>
 * It usually acts as a factory that creates from a given xml node java object {@link #unmarshal(Element, UnmarshallingContext)}
 * or creates a DOM node from the java object {@link #marshal(Object, Node)}.
 * <p/>
 *
 */
public interface Handler {

	/**
	 * Gets the tagname of the XML nodes to be processed by the <code>handler</code> 
	 *
	 * @return the name of the xml <code>node</code> that is processed by the <code>handler</code>
	 */
	String getTagName();

	/**
	 * Creates the java object represented by the <code>source</code> based on the <code>context</code>.
	 *
	 * @param source DOM element to unmarshal
	 * @param cntx   Resolves local dependencies.
	 * @return the java object represented by the <code>source</code> based on the <code>context</code>.
	 * @throws MarshalException if the <code>source</code> cannot be unmarshalled.
	 */
	Object unmarshal(Element source, UnmarshallingContext cntx) throws MarshalException;

	/**
	 * Creates the DOM object from <code>obj</code>.
	 *
	 * @param obj    the object to marshal
     * @param target the node to append the created DOM object to
	 * @throws java.lang.UnsupportedOperationException if {Handler} implementation does not support marshalling.
	 * @throws MarshalException if the <code>obj</code> cannot be marshalled.
	 */
	void marshal(Object obj, Node target) throws MarshalException;
}
