package beldetia.marvin.uif.builder.parser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Utility class for creating, pooling and manipulating SAX parsers.
 */
class SAXParserManager {

	private static final SAXParserManager INSTANCE = new SAXParserManager();
	
	private static SAXParserFactory factory;
	
	private List parserPool;
	
	/**
	 * Retuns the sole instance of the manager.
	 */
	public static SAXParserManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Returns a parser from the pool or creates a new one if there's no 
	 * available parser in the pool. 
	 * @throws SAXException 
	 */
	public synchronized SAXParser borrowParser() throws SAXException {
		// Parsers are reused last-in, first-out. A new one is created only when the pool is empty
		// or has not been created yet.
		if (parserPool != null && !parserPool.isEmpty()) {
			return (SAXParser)parserPool.remove(parserPool.size() - 1);
		} else {
			// The shared factory is created on first use and is non-validating and
			// namespace-aware. It is only touched under this instance's lock.
			if (factory == null) {
				factory = SAXParserFactory.newInstance();
				factory.setValidating(false);
				factory.setNamespaceAware(true);
			}
			
			try {
				return factory.newSAXParser();
			} catch (ParserConfigurationException ex) {
				throw new SAXException(
						"Cannot create parser satisfying configuration parameters", ex);
			}
		}
	}
	
	/**
	 * Puts the given parser into the pool and makes it available for later use.
	 */
	public synchronized void returnParser(SAXParser parser) {
		// A null parser is ignored. The pool list is created on the first return, and its size has
		// no limit.
		if (parser == null) {
			return;
		}
		
		if (parserPool == null) {
			parserPool = new ArrayList();
		}
		
		parserPool.add(parser);
	}
}
