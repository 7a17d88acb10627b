/*
 * Associates a display name with a template location string, lazily turns that location into a
 * TemplateSet, and offers static helpers that read templates from a location or from a string. The
 * nested loader resolves a location in order: as a URL, then as a classpath resource or a path
 * under the code base, then as a dotfile, which it may create empty. A file URL pointing at a
 * directory is walked into a tree of nested sets whose leaves are files with recognized
 * extensions. The cached set is built by the first getTemplateSet or setTemplates call and dropped
 * by isValidTemplateSet. Editable locations write their templates to the "marvin.mytemplates"
 * dotfile in mrv format, a name importTemplates also reads as mrv.
 */
package beldetia.marvin.sketch.templates;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordImporter;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.util.Environment;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class TemplateSetLocation implements Comparable {
    /**
     * Position used by compareTo; -1 means no position and sorts after every indexed location.
     */
    private int index = -1;
    private String name;
    private String location;
    /**
     * Passed unchanged to every TemplateSet and Template built for this location.
     */
    private int behaviour = 0;
    private TemplateSet templateSet = null;
    private boolean editable = false;

    /**
     * Extensions accepted by isTemplateFile while a directory is walked, matched case-sensitively
     * against the text after the last dot.
     */
    private static ArrayList recognizedExtensions = new ArrayList(Arrays.asList(
            MFileFormatUtil.getMolfileFormats()));

    static {
        recognizedExtensions.add("t");
    }


    public TemplateSetLocation(String name, String location) {
        this(name, location, false);
    }

    public TemplateSetLocation(String name, String location, boolean editable) {
        this(name, location, editable, 0);
    }

    public TemplateSetLocation(String name, String location,
            boolean editable, int behaviour) {
        this.name = name;
        this.location = location;
        this.editable = editable;
        this.behaviour = behaviour;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public static ArrayList importTemplates(String location, int maxNum) {
        return importTemplates(location, maxNum, 0);
    }

    public static ArrayList importTemplates(String location, int maxNum, int behaviour) throws TemplateIOException {
        ArrayList templates = new ArrayList();

        try {
            // A null URL means the location resolved nowhere, not even to a dotfile, which happens
            // when the dotfile may not be created.
            URL url = TemplateSetLoader.resolveUrl(location);

            if (url == null) {
                // This is not an error.
                return templates;
            }

            // The format is chosen by suffix only: ".csmol" and ".t" are read as csmol records,
            // ".mrv" and any name ending in "mytemplates" as mrv, and everything else through
            // MolImporter.
            if (location.endsWith(".csmol") || location.endsWith(".t")) {
                importMrecords("csmol", maxNum, templates, url, behaviour);
            } else if (location.endsWith(".mrv") || location.endsWith("mytemplates")) {
                importMrecords("mrv", maxNum, templates, url, behaviour);
            } else {
                importMolfiles(maxNum, templates, url, behaviour);
            }
        } catch (FileNotFoundException ex) {
            // A missing file yields an empty list, just like an unresolved location; other I/O
            // errors, including parse errors rethrown by importMrecords, become the unchecked
            // TemplateIOException.
            return templates;
        } catch (IOException ex) {
            throw new TemplateIOException(ex, location);
        }
        return templates;
    }

    private static void importMrecords(String type, int maxNum, ArrayList templates, URL url, int behaviour) throws IOException {
        MRecordImporter importer;
        Molecule mol = null;
        try {
            // If the stream cannot be set up in the requested format, nothing is added and no
            // error reaches the caller.
            importer = new MRecordImporter(new MolInputStream(url.openStream(), type), null);
        } catch (MolFormatException e) {
            return;
        }

        // Stops after maxNum templates or at the first null molecule, whichever comes first; a
        // maxNum of 0 or less reads nothing.
        for (int i = 0; i < maxNum; i++) {
            try {
                mol = importer.readMol(null);
            } catch (MRecordParseException e) {
                throw new IOException(e.getMessage(), e);
            }
            if (mol == null) {
                break;
            }

            templates.add(Template.createTemplate(mol, behaviour));
        }
    }

    private static void importMolfiles(int maxNum, ArrayList templates, URL url, int behaviour) throws IOException {
        MolImporter importer = new MolImporter(url.openStream());

        Molecule mol;
        int counter = 0;
        // The read happens before the count test, so with maxNum 2 the loop adds two molecules,
        // reads a third, and stops because 2 < 2 fails; maxNum 0 still reads one molecule and adds
        // none.
        while ((mol = importer.read()) != null && counter++ < maxNum) {
            templates.add(Template.createTemplate(mol, behaviour));
        }
    }

    public static ArrayList convertToTemplates(String importString, int behaviour) throws TemplateIOException {
        ArrayList templates = new ArrayList();
        // Empty input returns an empty list without building an importer.
        if ("".equals(importString)) {
            return templates;
        }

        MRecordImporter importer;
        MDocument doc;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(importString.getBytes());
            MolInputStream mis = new MolInputStream(bais, null, null, null);
            importer = new MRecordImporter(mis, "Xsg,S");
            // Each document contributes its main molecule graph; on an I/O or parse error the
            // stack trace is printed and the templates read so far are returned.
            while ((doc = importer.readDoc()) != null) {
                templates.add(Template.createTemplate((Molecule) doc.getMainMoleculeGraph(), behaviour));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MRecordParseException e) {
            e.printStackTrace();
        }

        return templates;
    }

    public static String getValidPath(String path) {
        String validPath;

        try {
            URL url = new URL(path);
            File file = new File(url.getFile());
            // doing the next conversion, some invalid characters can be cleared
            // f.e: "/too/many//slashes" will turn into "/too/many/slashes"
            validPath = url.getProtocol() + ":" + file.getPath();
        } catch (MalformedURLException e) {
            validPath = "";
        }

        return validPath;
    }

    public TemplateSet getTemplateSet() {
        if (templateSet == null) {
            // If loading throws, the empty set that loadTemplateSet cached first stays in place,
            // so later calls return it without retrying and without setting the editable flag.
            loadTemplateSet();
            // The editable flag is copied only when the set is first loaded; a later setEditable
            // does not reach a cached set.
            templateSet.setEditable(editable);
        }
        return templateSet;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Checks whether the location of this TemplateSetLocation can be resolved.
     * The cached TemplateSet is cleared afterwards.
     */
    public boolean isValidTemplateSet() {
        ensureTemplateSet();
        // A fresh loader resolves the location again, which may create an empty dotfile.
        boolean result = new TemplateSetLoader(location, behaviour).isLoadable();
        // Discards any cached set, including templates given through setTemplates, so the next
        // getTemplateSet loads from the location again.
        templateSet = null;
        return result;
    }


    private void loadTemplateSet() {
        TemplateSetLoader loader = new TemplateSetLoader(location, behaviour);
        if (!loader.isLoadable()) {
            // Leaves an empty set cached before throwing.
            ensureTemplateSet();
            throw new TemplateIOException(null, location);
        }
        loader.load();
        templateSet = loader.getTemplateSet();
        // Replaces the name that load derived from the file or directory with this location's
        // display name.
        templateSet.setName(name);
    }

    private void ensureTemplateSet() {
        if (templateSet == null) {
            // Built without reading the location, so a set created here never loads templates from
            // it.
            templateSet = new TemplateSet(location, behaviour);
            templateSet.setName(name);
            templateSet.setLocation(location);
        }
    }

    /**
     * Sets the templates of the TemplateSet that is associated with this
     * object, if the TemplateSet is editable.<br>
     * It also creates a TemplateSet if one does not exist.
     *
     * @param templates the templates that will be set in the TemplateSet.
     */
    public void setTemplates(ArrayList templates) {
        if (!editable) {
            return;
        }
        // When nothing is cached yet, the templates go into a fresh empty set instead of one
        // loaded from the location.
        ensureTemplateSet();
        templateSet.setTemplates(templates);
    }

    /**
     * Saves all the Templates that belong to the TemplateSet that is associated
     * with this TemplateSetLocation, if it is editable. These templates are saved into the
     * "marvin.mytemplates" dotfile.
     *
     * @throws java.io.IOException if an I/O error occurs while writing to the dotfile.
     */
    public void save() throws IOException {
        if (!editable) {
            return;
        }
        // May load from the location first, and throws TemplateIOException if the location cannot
        // be resolved.
        TemplateSet ts = getTemplateSet();
        Iterator iterator = ts.getTemplates().iterator();
        OutputStream os = DotfileUtil.create("marvin.mytemplates");
        MolExporter exporter = new MolExporter(os, "mrv");
        while (iterator.hasNext()) {
            Template template = (Template) iterator.next();
            exporter.write(template.getMolecule());
        }
        // The exporter is closed before the stream it writes to.
        exporter.close();
        os.close();
    }

    public int compareTo(TemplateSetLocation o) {
        int diff;
        // Example: indices 2, -1 and 0 sort as 0, 2, -1; equal indices, including two -1 values,
        // fall back to name order.
        if (index == o.index) {
            diff = getName().compareTo(o.getName());
        } else {
            if (index == -1) {
                diff = +1;
            } else if (o.index == -1) {
                diff = -1;
            } else {
                diff = index - o.index;
            }
        }
        return diff;
    }

    private static boolean isTemplateFile(File file) {
        int i = file.getPath().lastIndexOf(".");
        // Only the text after the last dot of the whole path counts, so "a.d/x" yields "d/x" and
        // is rejected, while "set/ring.t" is accepted.
        return i != -1 && recognizedExtensions.contains(file.getPath().substring(i + 1));
    }

    @Override
    public int compareTo(Object o) {
        // Bridge for the raw Comparable; an argument of any other type throws ClassCastException.
        return compareTo((TemplateSetLocation) o);
    }

    private static class TemplateSetLoader {
        private URL url;
        private TemplateSet templateSet;

        TemplateSetLoader(String location, int behaviour) {
            // Because resolving happens here and not in load, merely creating a loader can create
            // an empty dotfile.
            url = resolveUrl(location);
            this.templateSet = new TemplateSet(location, behaviour);
        }

        public TemplateSet getTemplateSet() {
            return templateSet;
        }

        private static URL resolveUrl(String location) {
            URL url;
            try {
                // A string that parses as a URL is used as is, without checking that the target
                // exists.
                url = new URL(location);
            } catch (MalformedURLException e) {
                // "location" is not a valid URL, so we try:
                // 1. in the classpath (location could be a reference to a locally bundled file).
                url = findClasspathUrl(location);
                if (url != null) {
                    try {
                        URLConnection urlConnection = url.openConnection();
                        // Only an HTTP 404 rejects a found URL; any other protocol passes once a
                        // connection can be opened, and any IOException rejects it.
                        if (urlConnection instanceof HttpURLConnection &&
                                ((HttpURLConnection) urlConnection).getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                            url = null;
                        }
                    } catch (IOException ignore) {
                        url = null;
                    }
                }

                // 2. in the "dotfiles" if it is allowed in this VM
                if (url == null) {
                    url = findDotFileUrl(location);
                }
            }

            return url;
        }

        private static URL findClasspathUrl(String location) {
            URL url = null;

            // Classpath lookup always uses an absolute resource name, so "x.t" and "/x.t" both
            // mean "/x.t".
            url = TemplateSetLoader.class.getResource(location.startsWith("/") ? location : "/" + location);

            if (url == null) {
                URL base = Environment.getCodeBase();
                if (base != null) {
                    try {
                        url = new URL(base, location.startsWith("/") ? location.substring(1) : location);
                    } catch (MalformedURLException e) {
                    }
                }
            }

            return url;
        }

        private static URL findDotFileUrl(String location) {
            File dotfile = DotfileUtil.getDotFile(location);
            // An existing dotfile is returned as a file URL; otherwise one is created empty unless
            // Environment.UNTRUSTED is set, and null is returned when creation is not allowed or
            // fails.
            if (dotfile.exists()) {
                try {
                    return dotfile.toURI().toURL();
                } catch (MalformedURLException e1) {
                    // OK
                }
            } else if (!Environment.UNTRUSTED) {
                try {
                    // in case the DotFile does not exist, this creates it:
                    dotfile.getParentFile().mkdirs();
                    dotfile.createNewFile();
                    return dotfile.toURI().toURL();
                } catch (IOException e1) {
                    // OK
                }
            }

            return null;
        }

        public boolean isLoadable() {
            return url != null;
        }

        public void load() {
            if (!isLoadable()) {
                return;
            }

            // Only file URLs are walked as directories; other protocols only set name and
            // location, leaving the set without templates here.
            if (url.getProtocol().equals("file")) { // it can be a directory
                File baseDir = new File(url.getFile());
                populateSet(baseDir, templateSet);
            } else { // it can't be a directory, just a file
                templateSet.setName(url.getFile());
                templateSet.setLocation(url.toString()); // leave protocol
            }
        }

        private boolean populateSet(File file, TemplateSet currentTemplateSet) {
            // Returns whether the entry belongs in the tree: every directory does, even an empty
            // one, while a file does only with a recognized extension.
            if (file.isDirectory()) {
                currentTemplateSet.setName(file.getName());
                currentTemplateSet.setLocation(url.getProtocol() + ":" + file.getPath());
                // Marks the directory set as holding sub-sets rather than templates of its own.
                currentTemplateSet.setContainsTemplates(false);

                ArrayList children = new ArrayList();
                currentTemplateSet.setTemplateSets(children);
                File[] files = file.listFiles();

                for (int i = 0; i < files.length; i++) {
                    // Children take the root set's identifier and behaviour, not a per-directory
                    // value.
                    TemplateSet childSet = new TemplateSet(templateSet.getIdentifier(),
                            templateSet.getBehaviour());
                    if (populateSet(files[i], childSet)) {
                        children.add(childSet);
                    }
                }
                return true;
            } else {
                currentTemplateSet.setName(file.getName());
                currentTemplateSet.setLocation(url.getProtocol() + ":" + file.getPath());
                return isTemplateFile(file);
            }
        }

    }

}
