/*
 * Loads the attach data dialog's contexts once, in the constructor, from an XML resource found
 * relative to this class, and then answers lookups over that fixed list. readContext turns each
 * context element into a Context that holds Name objects with their values and units. The getters
 * scan the list in document order and return the first match, or null. A missing or unreadable
 * resource only prints to standard error and leaves the list empty or partly filled.
 */
package beldetia.marvin.sketch.swing.modules.attachdatadialog.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The attach data dialog's configuration: contexts and their data names,
 * read from a resource beside this class. The resource holds
 * <code>&lt;context name displayName nameFieldEditable&gt;</code> elements
 * of <code>&lt;name name tag multipleSelect valueFieldEditable&gt;</code>
 * elements, each with its <code>&lt;value&gt;</code> and
 * <code>&lt;unit&gt;</code> texts. The first context is the default.
 */
public class ConfigProvider {

    /**
     * Kept in document order; the first entry serves as the default context.
     */
    private final List<Context> contexts = new ArrayList<Context>();

    public ConfigProvider(String resource) {
        InputStream in = ConfigProvider.class.getResourceAsStream(resource);
        if (in == null) {
            System.err.println(resource + " not found");
            return;
        }
        try {
            try {
                // getElementsByTagName finds context elements at any depth below the root, not
                // only its direct children.
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                NodeList cl = root.getElementsByTagName("context");
                for (int i = 0; i < cl.getLength(); i++) {
                    contexts.add(readContext((Element) cl.item(i)));
                }
            } finally {
                // The stream is closed whether parsing succeeds or not; any exception, including
                // one thrown by close, is caught below.
                in.close();
            }
        } catch (Exception e) {
            System.err.println("Cannot read " + resource + ": " + e);
        }
    }

    private static Context readContext(Element e) {
        // A missing nameFieldEditable attribute reads as an empty string, so editing stays allowed
        // unless the value is exactly false; multipleSelect, by contrast, is on only when exactly
        // true.
        Context c = new Context(e.getAttribute("name"), e.getAttribute("displayName"),
                !"false".equals(e.getAttribute("nameFieldEditable")));
        NodeList nl = e.getElementsByTagName("name");
        for (int i = 0; i < nl.getLength(); i++) {
            Element ne = (Element) nl.item(i);
            // hasAttribute lets a missing tag become null, as distinct from an empty tag.
            Name n = new Name(ne.getAttribute("name"), ne.hasAttribute("tag") ? ne.getAttribute("tag") : null,
                    "true".equals(ne.getAttribute("multipleSelect")),
                    !"false".equals(ne.getAttribute("valueFieldEditable")));
            NodeList vl = ne.getElementsByTagName("value");
            for (int j = 0; j < vl.getLength(); j++) {
                // Values follow the empty value that Name adds for an editable field, and each
                // text is taken whole and untrimmed.
                n.addValue(vl.item(j).getTextContent());
            }
            NodeList ul = ne.getElementsByTagName("unit");
            for (int j = 0; j < ul.getLength(); j++) {
                n.addUnit(ul.item(j).getTextContent());
            }
            // Context keys its data names by name, so a name repeated within one context replaces
            // the earlier entry.
            c.addDataName(n);
        }
        return c;
    }

    /**
     * Returns the display names of the contexts, in order.
     */
    public Collection getContextNames() {
        List<String> l = new ArrayList<String>();
        for (Context c : contexts) {
            l.add(c.getDisplayName());
        }
        return l;
    }

    public Context getContext(String name) {
        for (Context c : contexts) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    public Context getContextByDisplayName(String displayName) {
        for (Context c : contexts) {
            if (c.getDisplayName().equals(displayName)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the first context that offers the data name, or null.
     */
    public Context getContextByFieldName(String fieldName) {
        for (Context c : contexts) {
            if (c.containsName(fieldName)) {
                return c;
            }
        }
        return null;
    }

    public Context getDefaultContext() {
        // Null when nothing was loaded.
        return contexts.isEmpty() ? null : contexts.get(0);
    }
}
