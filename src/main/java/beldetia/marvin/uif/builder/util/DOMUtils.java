/*
 * Static helpers for reading and writing XML through the standard DOM and JAXP APIs. The attribute
 * getters tell a missing attribute (null) apart from a present one. The child lookups collect
 * direct element children and filter them by tag name. All parse and createDocument paths go
 * through createDocumentBuilder. All write overloads go through write(Source, Result), which
 * serializes in UTF-8 with a two-space indent. Parser, SAX and transformer failures are rewrapped
 * as ParserException, while I/O errors pass through as IOException.
 */
package beldetia.marvin.uif.builder.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides static helper methods for DOM handling.
 */
public class DOMUtils {

    /**
     * Output encoding declared and used when write serializes to a file or byte stream.
     */
    private static final String ENCODING = "UTF-8";
    /**
     * Spaces per nesting level, passed both to the factory attribute and to the two
     * processor-specific indent-amount output keys.
     */
    private static final int INDENT_AMOUNT = 2;

    private DOMUtils() {
        /* no instances */
    }

    // String/boolean/integer attributes

    public static String getMandatoryAttribute(Element elem, String name) throws ParserException {
        // hasAttribute is checked because DOM's getAttribute returns an empty string for an absent
        // attribute, so a present but empty value is returned while an absent one throws with the
        // attribute and tag names in the message.
        if (!elem.hasAttribute(name)) {
            throw new ParserException("Missing " + name + " of " + elem.getTagName());
        }
        return elem.getAttribute(name);
    }

    public static String getAttribute(Element elem, String name) {
        // Returns null rather than the empty string DOM gives for an absent attribute, so callers
        // can tell missing from empty.
        if (!elem.hasAttribute(name)) {
            return null;
        }
        return elem.getAttribute(name);
    }

    public static Integer getIntegerAttribute(Element elem, String name) {
        if (!elem.hasAttribute(name)) {
            return null;
        }
        // A present value that is not a decimal integer, such as "2px", makes parseInt throw
        // NumberFormatException, while "12" yields 12.
        return new Integer(Integer.parseInt(elem.getAttribute(name)));
    }

    public static int getIntAttribute(Element elem, String name) {
        // The attribute must be present: for an absent one getIntegerAttribute returns null and
        // unboxing it throws NullPointerException.
        return getIntegerAttribute(elem, name).intValue();
    }

    public static Boolean getBooleanAttribute(Element elem, String name) {
        if (!elem.hasAttribute(name)) {
            return null;
        }
        // Boolean.valueOf yields true only for "true" in any letter case, so "yes", "1" or an
        // empty value all give false.
        return Boolean.valueOf(elem.getAttribute(name));
    }

    public static boolean getBoolAttribute(Element elem, String name) {
        // As with getIntAttribute, an absent attribute gives null here and unboxing throws
        // NullPointerException.
        return getBooleanAttribute(elem, name).booleanValue();
    }

    public static void setAttribute(Element elem, String name, String value) {
        // A null value removes the attribute, so passing the result of getAttribute from another
        // element copies absence as well as value.
        if (value != null) {
            elem.setAttribute(name, value);
            return;
        }
        elem.removeAttribute(name);
    }

    // DOM child element operations

    public static Element firstElement(Element elem, String tag) {
        // Only direct children are searched; the first match in document order is returned, or
        // null when none matches.
        List<Element> children = getElements(elem, tag);
        return children.isEmpty() ? null : children.get(0);
    }

    public static List<Element> getElements(Node owner) {
        // getChildNodes covers direct children only, so grandchildren are never included.
        return elementChildren(owner.getChildNodes());
    }

    public static List<Element> getElements(Element owner, String tag) {
        return filterByTagName(getElements(owner), tag);
    }

    private static List<Element> filterByTagName(List<Element> all, String tag) {
        List<Element> filteredElements = new ArrayList<Element>();
        for (Element elem : all) {
            // Exact, case-sensitive match against getTagName, which returns the qualified name, so
            // an element written as ui:menu matches "ui:menu" but not "menu".
            if (tag.equals(elem.getTagName())) {
                filteredElements.add(elem);
            }
        }
        return filteredElements;
    }

    /**
     * Creates a list of the children of the input which are elements in the
     * DOM-hierarchy.
     */
    private static List<Element> elementChildren(NodeList all) {
        List<Element> children = new ArrayList<Element>();
        for (int i = 0; i < all.getLength(); ++i) {
            // Whitespace text, comments and other non-element nodes are skipped, so the cast below
            // cannot fail.
            if (all.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) all.item(i));
            }
        }
        return children;
    }

    public static Document getOwnerDocument(Node node) {
        // A Document's own getOwnerDocument returns null, so the node itself is returned in that
        // case.
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            return (Document) node;
        }
        return node.getOwnerDocument();
    }

    public static Element createChild(Element parent, String tag) {
        // The child must be created by the parent's document for appendChild to accept it, and it
        // is appended after any existing children.
        Element child = getOwnerDocument(parent).createElement(tag);
        parent.appendChild(child);
        return child;
    }

    // writing

    public static void write(Node node, File target) throws ParserException {
        write(node, new StreamResult(target));
    }

    public static void write(Node node, String filename) throws ParserException {
        write(node, new File(filename));
    }

    public static void write(Node node, OutputStream target) throws ParserException {
        write(node, new StreamResult(target));
    }

    /**
     * The node may be a whole Document or any subtree, and only that subtree is written.
     */
    public static void write(Node node, Result target) throws ParserException {
        write(new DOMSource(node), target);
    }

    public static void write(Source source, Result target) throws ParserException {
        // A new Transformer is made per call, so no serializer state is shared between writes.
        Transformer serializer = createTransformer();
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        serializer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
        serializer.setOutputProperty(OutputKeys.METHOD, "xml");
        // Indent width is set under two processor-specific property names; a processor ignores a
        // namespaced key it does not recognize, so whichever one is in use applies the two-space
        // indent.
        serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                Integer.toString(INDENT_AMOUNT));
        serializer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount",
                Integer.toString(INDENT_AMOUNT));
        try {
            serializer.transform(source, target);
        } catch (TransformerException e) {
            throw new ParserException(e);
        }
    }

    // parser

    public static Document parseString(String content) throws ParserException, IOException {
        // A character stream is supplied, so the parser reads characters directly and any encoding
        // declared in the XML text has no effect.
        return parse(new InputSource(new StringReader(content)));
    }

    public static Document parse(String filename) throws ParserException, IOException {
        // Goes through parse(InputStream) and then parse(InputSource); a missing file throws
        // FileNotFoundException, which is an IOException.
        return parse(new BufferedInputStream(new FileInputStream(filename)));
    }

    public static Document parse(File f) throws ParserException, IOException {
        try {
            DocumentBuilder builder = createDocumentBuilder();
            // SAX errors become ParserException while IOException from reading the file passes
            // through.
            return builder.parse(f);
        } catch (SAXException e) {
            throw new ParserException(e);
        }
    }

    public static Document parse(InputStream in) throws ParserException, IOException {
        return parse(new InputSource(in));
    }

    /**
     * @throws ParserException if no document builder can be created.
     */
    public static Document createDocument() throws ParserException {
        DocumentBuilder db = createDocumentBuilder();
        // The new Document is empty, with no root element; one must be appended before createChild
        // can be used under it.
        return db.newDocument();
    }

    public static Document parse(InputSource in) throws ParserException, IOException {
        try {
            DocumentBuilder db = createDocumentBuilder();
            return db.parse(in);
        } catch (SAXException e) {
            throw new ParserException(e);
        }
    }

    public static DocumentBuilder createDocumentBuilder() throws ParserException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        try {
            // do not resolve external entities or load external DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            /* ignore - the factory does not support these features */
        }
        try {
            // Each call builds a fresh builder, so callers never share one.
            return dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new ParserException(e);
        }
    }

    private static Transformer createTransformer() throws ParserException {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        try {
            // A factory that does not recognize this attribute throws IllegalArgumentException,
            // which is caught so that transformer creation still proceeds.
            tFactory.setAttribute("indent-number", new Integer(INDENT_AMOUNT));
        } catch (IllegalArgumentException iae) {
            /*
             * ignore - the attribute may not be recognized by the factory
             */
        }
        try {
            return tFactory.newTransformer();
        } catch (TransformerConfigurationException e) {
            throw new ParserException(e);
        }
    }
}
