/*
 * Turns in-memory shortcut, customization and configuration objects into SAX events, so that a
 * JAXP Transformer can serialize them as indented UTF-8 XML. The static write methods wrap the
 * object in an ObjectInputSource and pair it with a new ObjectReader in a SAXSource. The
 * transformer then calls parse, which picks a write method from the object's runtime type. Every
 * write method emits elements through openElement and closeElement, which keep a stack of open tag
 * names so each end tag matches its start. Attributes build up in one shared AttributesImpl and
 * are consumed by the next openElement, so they must be added just before the element they belong
 * to.
 */
package beldetia.marvin.uif.builder.parser;

import beldetia.marvin.uif.builder.impl.action.SchemeInfo;
import beldetia.marvin.uif.builder.impl.action.ShortcutInfo;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.impl.config.AddConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.ConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.CustomizationInfo;
import beldetia.marvin.uif.builder.impl.config.MenuBarEntry;
import beldetia.marvin.uif.builder.impl.config.ModifyConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.OrderConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.PopupConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.RemoveConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.ToolBarEntry;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.Separator;
import beldetia.marvin.uif.model.ToolBarGroup;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * XMLReader which can output given objects as if they were parsed.
 */
public class ObjectReader implements XMLReader {

	/**
	 * Passed to the transformer as its output encoding.
	 */
	private static final String ENCODING = "UTF-8";
	
	/**
	 * Indent width, applied both as a factory attribute and as namespaced output properties.
	 */
	private static final int INDENT_AMOUNT = 2;

	/**
	 * Used as the namespace URI of every element and attribute, and as the commandID value when a
	 * shortcut has none.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * Receives all generated events; when it is null, parse emits nothing.
	 */
	private ContentHandler contentHandler;
	/**
	 * Only stored and returned; the writing code never reports anything through it.
	 */
	private ErrorHandler errorHandler;
	
	/**
	 * Names of the currently open elements, innermost on top; recreated at the start of every
	 * parse.
	 */
	private Stack elementStack;
	
	/**
	 * Pending attributes for the next element to be opened; openElement clears them after use.
	 */
	private AttributesImpl attributes = new AttributesImpl();

	
	/**
	 * Returns the ContentHandler.
	 */
	public ContentHandler getContentHandler() {
		return contentHandler;
	}
	
	/**
	 * Retuns the ErrorHandler.
	 */
	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}
	
	/**
	 * Parses the object.
	 */
	public void parse(InputSource source) throws IOException, SAXException {
		// A fresh stack per call means a parse that stopped partway leaves no stale tags behind
		// for the next one.
		elementStack = new Stack();

		// Only an ObjectInputSource carries the object to serialize, so any other source is
		// rejected.
		if (!(source instanceof ObjectInputSource)) {
			throw new SAXException(
					"ObjectReader can only work with source of ObjectInputSource!");
		}
		
		if (contentHandler == null) {
			return;
		}
		
		Object o = ((ObjectInputSource)source).getObject();

		contentHandler.startDocument();
		// ShortcutsInfo and CustomizationInfo are tested first; any other object is cast to
		// Configuration.
		if (o instanceof ShortcutsInfo) {
			writeShortcuts((ShortcutsInfo)o);
		} else if (o instanceof CustomizationInfo) {
			writeCustomization((CustomizationInfo)o);
		} else {
			writeConfiguration((Configuration)o);
		}
		
		contentHandler.endDocument();
	}

	/**
	 * Only object sources are supported, so parsing by system id always throws.
	 */
	public void parse(String systemId) throws IOException, SAXException {
		throw new UnsupportedOperationException();
	}

	public void setContentHandler(ContentHandler contentHandler) {
		this.contentHandler = contentHandler;
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * Emits an element with no children, using whatever attributes are pending.
	 */
	private void writeElement(String tag) throws SAXException {
		openElement(tag);
		closeElement();
	}
	
	/**
	 * The attributes are cleared only after startElement returns, so the handler must read them
	 * during the callback.
	 */
	private void openElement(String tag) throws SAXException {
		elementStack.push(tag);
		contentHandler.startElement(EMPTY_STRING, tag, tag, attributes);
		attributes.clear();
	}
	
	/**
	 * Pops the most recent tag, so open and close calls must nest strictly.
	 */
	private void closeElement() throws SAXException {
		String tag = (String)elementStack.pop();
		contentHandler.endElement(EMPTY_STRING, tag, tag);
	}
	
	/**
	 * A null value is skipped, so unset optional properties leave no attribute at all. Any other
	 * value is written through toString, so Integer 3 becomes "3" and Boolean.TRUE becomes "true".
	 */
	private void addAttribute(String name, Object value) {
		if (value == null) {
			return;
		}
		
		attributes.addAttribute(EMPTY_STRING, name, name, "CDATA", value.toString());
	}

	/**
	 * Every scheme child is written before any keyboard-shortcut child, whatever order the data
	 * was in.
	 */
	private void writeShortcuts(ShortcutsInfo si) throws SAXException {
		addAttribute("active", si.getActive());
		
		openElement("shortcuts");
		
		SchemeInfo[] schemes = si.getSchemes();
		
		for (int i = 0; i < schemes.length; i++) {
			writeScheme(schemes[i]);
		}
		
		ShortcutInfo[] shortcuts = si.getShortcuts();
		
		for (int i = 0; i < shortcuts.length; i++) {
			writeShortcut(shortcuts[i]);
		}
		
		closeElement();
	}
	
	/**
	 * Each configuration becomes a nested scheme element; configurations judged empty by
	 * writeConfiguration produce nothing.
	 */
	private void writeCustomization(CustomizationInfo customizationInfo) throws SAXException {
		addAttribute("active", customizationInfo.getActive());
		
		openElement("customization");
		
		Configuration[] configurations = customizationInfo.getConfigurations();
		
		for (int i = 0; i < configurations.length; i++) {
			writeConfiguration(configurations[i]);
		}
		
		closeElement();
	}
	
	private void writeConfiguration(Configuration configuration) throws SAXException {
		// A configuration with no entries and none of these values set is dropped entirely; an ID
		// alone does not keep it. No attribute has been added yet at this point, so skipping
		// leaves the shared attributes empty.
		if (configuration.getEntries().size() == 0 && configuration.getDisplayName() == null
				&& configuration.getParent() == null && configuration.getIncludePath() == null
				&& configuration.isLargeIcons() == null) {
			return;
		}
		
		addAttribute("id", configuration.getID());
		addAttribute("name", configuration.getDisplayName());
		addAttribute("parent", configuration.getParent());
		addAttribute("include", configuration.getIncludePath());
		addAttribute("largeIcons", configuration.isLargeIcons());

		openElement("scheme");

		// Entries are written in iteration order, and an entry of none of the listed types
		// produces no output.
		Iterator it = configuration.getEntries().iterator();
		
		while (it.hasNext()) {
			ConfigurationEntry entry = (ConfigurationEntry)it.next();
			
			if (entry instanceof AddConfigurationEntry) {
				writeAddEntry((AddConfigurationEntry)entry);
			} else if (entry instanceof OrderConfigurationEntry) {
				writeOrderEntry((OrderConfigurationEntry)entry);
			} else if (entry instanceof ModifyConfigurationEntry) {
				writeModifyEntry((ModifyConfigurationEntry)entry);
			} else if (entry instanceof RemoveConfigurationEntry) {
				writeRemoveEntry((RemoveConfigurationEntry)entry);
			} else if (entry instanceof MenuBarEntry) {
				writeMenuBar(((MenuBarEntry)entry).getMenuBar());
			} else if (entry instanceof ToolBarEntry) {
				writeToolBar(((ToolBarEntry)entry).getToolBar());
			} else if (entry instanceof PopupConfigurationEntry) {
				writePopup((PopupConfigurationEntry)entry);
			}
		}

		closeElement();
	}

	private void writeToolBar(ToolBarGroup toolbarGroup) throws SAXException {
		writeItemProperties(toolbarGroup);
		
		// style 0 (icon only) is the default and is not written
		if (toolbarGroup.getButtonStyle() != 0) {
			// A style of 1 gives "text" and 2 gives "icontext"; any unmapped value yields null,
			// and then no attribute is written.
			addAttribute("style", getStyleString(new Integer(toolbarGroup.getButtonStyle())));
		}

		addAttribute("anchor", toolbarGroup.getAnchor());
		
		// -1 marks an unset row or index; 0 and every other value are written.
		if (toolbarGroup.getRow() != -1) {
			addAttribute("row", new Integer(toolbarGroup.getRow()));
		}
		
		if (toolbarGroup.getIndex() != -1) {
			addAttribute("index", new Integer(toolbarGroup.getIndex()));
		}
		
		// Receives the attributes from writeItemProperties and from the lines above.
		openElement("toolbar");
		writeItems(toolbarGroup);
		closeElement();
	}
	
	/**
	 * Unlike a toolbar, a menubar element carries no attributes.
	 */
	private void writeMenuBar(ItemGroup menubar) throws SAXException {
		openElement("menubar");
		writeItems(menubar);
		closeElement();
	}

	private void writeRemoveEntry(RemoveConfigurationEntry entry) throws SAXException {
		addAttribute("path", entry.getPath());
		writeElement("remove");
	}

	private void writeOrderEntry(OrderConfigurationEntry entry) throws SAXException {
		addAttribute("path", entry.getPath());
		addAttribute("itemorder", entry.getItemOrder());
		writeElement("order");
	}
	
	private void writeAddEntry(AddConfigurationEntry entry) throws SAXException {
		addAttribute("path", entry.getPath());
		addAttribute("anchor", entry.getAnchor());
		openElement("add");
		
		// Each added item is written as a menu, a separator or a plain item, depending on its
		// type.
		Iterator it = entry.getItems().iterator(); 
		
		while (it.hasNext()) {
			writeItem((Item)it.next());
		}
		
		closeElement();
	}
	
	private void writeItems(ItemGroup itemGroup) throws SAXException {
		// Children are written by index, so the output follows the group's item order.
		for (int i = 0; i < itemGroup.getItemCount(); ++i) {
			writeItem(itemGroup.getItem(i));
		}
	}
	
	private void writeItem(Item item) throws SAXException {
		// ItemGroup is tested first, which makes nested groups recurse through writeMenu. Any
		// other non-Separator item becomes a leaf item.
		if (item instanceof ItemGroup) {
			writeMenu((ItemGroup)item);
		} else if (item instanceof Separator) {
			writeSeparator((Separator)item);
		} else {
			writeLeafItem(item);
		}
	}
	
	private void writeSeparator(Separator separator) throws SAXException {
		writeItemProperties(separator);
		writeElement("separator");
	}

	/**
	 * Recurses through writeItems, so the XML nesting depth follows the menu nesting depth.
	 */
	private void writeMenu(ItemGroup menu) throws SAXException {
		writeItemProperties(menu);
		openElement("menu");
		writeItems(menu);
		closeElement();
	}
	
	private void writeLeafItem(Item item) throws SAXException {
		writeItemProperties(item);
		writeElement("item");
	}
	
	private void writeModifyEntry(ModifyConfigurationEntry entry) throws SAXException {
		addAttribute("path", entry.getPath());
		addAttribute("icon", entry.getIcon());
		addAttribute("name", entry.getName());
		addAttribute("visible", entry.getVisible());
		// getStyleString returns null for a null or unmapped style, so the attribute is then
		// omitted.
		addAttribute("style", getStyleString(entry.getStyle()));
		addAttribute("anchor", entry.getAnchor());
		addAttribute("row", entry.getRow());
		addAttribute("index", entry.getIndex());
		writeElement("modify");
	}
	
	private void writePopup(PopupConfigurationEntry entry) throws SAXException {
		ItemGroup popup = entry.getPopup();
		// The popup's own id, visibility, name and icon are combined with its parent popup id on
		// one element.
		writeItemProperties(popup);
		addAttribute("parent", entry.getParentPopupId());
		openElement("popup");
		writeItems(popup);
		closeElement();
	}
	
	private void writeShortcut(ShortcutInfo shortcut) throws SAXException {
		addAttribute("key", shortcut.getKeyStroke());
		// Unlike the other attributes, commandID is always present; it is empty when the shortcut
		// has none.
		addAttribute("commandID", (shortcut.getCommandID() != null) ? shortcut.getCommandID() : EMPTY_STRING);
		addAttribute("scheme", shortcut.getSchemeID());
		writeElement("keyboard-shortcut");
	}
	
	private void writeScheme(SchemeInfo scheme) throws SAXException {
		addAttribute("id", scheme.getId());
		addAttribute("parent", scheme.getParentID());
		addAttribute("name", scheme.getDisplayName());
		// deleted appears only when true; an absent attribute stands for false.
		if (scheme.isDeleted()) {
			addAttribute("deleted", "true");
		}
		writeElement("scheme");
	}
	

	/**
	 * Only adds pending attributes and opens no element, so the caller must open one straight
	 * afterwards. visible is written only when false, and name and icon only when display
	 * properties exist.
	 */
	private void writeItemProperties(Item item) {
		addAttribute("id", item.getID());
		
		if (!item.isVisible()) {
			addAttribute("visible", "false");
		}
		
		DisplayProperties props = item.getDisplayProperties();
		
		if (props != null) {
			addAttribute("name", props.getDisplayName());
			addAttribute("icon", props.getIconPath());
		}		
	}

	/**
	 * Maps 0, 1 and 2 to "icon", "text" and "icontext". Null and any other value return null,
	 * which addAttribute then drops.
	 */
	public static String getStyleString(Integer style) {
		if (style == null) {
			return null;
		}
		
		switch (style.intValue()) {
			case 0:
				return "icon";
			case 1:
				return "text";
			case 2:
				return "icontext";
		}
		
		return null;
	}

	/**
	 * No DTD handler or entity resolver is kept: the getters return null and the setters discard
	 * their argument.
	 */
	public DTDHandler getDTDHandler() {
		return null;
	}

	public EntityResolver getEntityResolver() {
		return null;
	}

	public void setDTDHandler(DTDHandler handler) {
	}

	public void setEntityResolver(EntityResolver resolver) {
	}

	/**
	 * Every feature reads as false, every property reads as null, and the setters ignore their
	 * input.
	 */
	public boolean getFeature(String name) throws SAXNotRecognizedException,
			SAXNotSupportedException {
		return false;
	}

	public Object getProperty(String name) throws SAXNotRecognizedException,
			SAXNotSupportedException {
		return null;
	}

	public void setFeature(String name, boolean value) throws SAXNotRecognizedException,
			SAXNotSupportedException {
	}

	public void setProperty(String name, Object value) throws SAXNotRecognizedException,
			SAXNotSupportedException {
	}
	
// ---------------------------------------------------------------------------
// util methods
// ---------------------------------------------------------------------------	
	
	private static void transform(Source source, Result result) throws TransformerException {
		// A new transformer is created for every call, so no configuration carries over between
		// writes.
		Transformer transformer = createTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		// The width is set under two namespaced keys so that either serializer naming is covered;
		// by JAXP rules, a transformer may ignore namespaced keys it does not recognize.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(INDENT_AMOUNT));
		transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", Integer.toString(INDENT_AMOUNT));
		transformer.transform(source, result);
	}
	
	private static Transformer createTransformer() throws TransformerConfigurationException {
		TransformerFactory tf = TransformerFactory.newInstance();
		// Factories that do not know this attribute throw IllegalArgumentException; it is
		// swallowed so that creating the transformer still succeeds.
		try {
			tf.setAttribute("indent-number", new Integer(INDENT_AMOUNT));
		} catch (IllegalArgumentException e) {
			// ignore
		}
		return tf.newTransformer();
	}
	
	private static void transformToStream(XMLReader reader, InputSource src, OutputStream s) 
			throws TransformerException {
		// With a SAXSource, the transformer gets its input by calling parse(src) on the reader,
		// which drives the object walk above.
		transform(new SAXSource(reader, src), new StreamResult(s));
	}
	
	public static void write(ShortcutsInfo si, OutputStream out) throws TransformerException  {
		// Each call uses its own ObjectReader, so the element stack and attributes are never
		// shared between writes.
		transformToStream(new ObjectReader(), new ObjectInputSource(si), new BufferedOutputStream(out));
	}
	
	public static void write(CustomizationInfo ci, OutputStream out) throws TransformerException  {
		transformToStream(new ObjectReader(), new ObjectInputSource(ci), new BufferedOutputStream(out));
	}
}
