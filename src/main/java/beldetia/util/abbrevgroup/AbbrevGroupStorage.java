/*
 * Keeps abbreviation groups keyed by name, filled by background load tasks and by molecules added
 * directly. prepareLoading queues one load per source: the base resource, each custom file in the
 * order added, then the user dotfile when it exists and is allowed; measureWork counts lines over
 * the same sources for progress. Lookups try the record key first, then an alternative name from a
 * weakly cached map built from the records. The dimension, 2 or 3, is given to each group as it is
 * created and enforced again by cleaning on retrieval.
 */
package beldetia.util.abbrevgroup;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.util.DotfileUtil;
import beldetia.util.storage.PreloadableStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbbrevGroupStorage extends PreloadableStorage {
    private String baseResource;
    private List customFiles;
    private final String userFileName = "user.abbrevgroup";
    private File userFile = null;
    /**
     * Package-visible so load tasks can read it when they run; starts at 2.
     */
    int dimension;
    private boolean userAbbreviationsAllowed;
    /**
     * Weakly held so the alternative-name map can be dropped under memory pressure and rebuilt on
     * demand by otherNameMap.
     */
    private WeakReference weakOtherNameMap;

    public AbbrevGroupStorage(String baseResource) {
        customFiles = new ArrayList();
        userFile = null;
        dimension = 2;
        userAbbreviationsAllowed = true;
        weakOtherNameMap = null;
        this.baseResource = baseResource;
        userFile = DotfileUtil.getDotFile(userFileName);
    }

    /**
     * Custom files and the allow flag must be set before this call to affect what gets loaded.
     */
    public synchronized void prepareLoading() {
        submitTask(createLoadTask(baseResource));
        Iterator i = customFiles.iterator();
        String str;
        for (; i.hasNext(); submitTask(createLoadTask(str)))
            str = (String) i.next();

        if (userFile.exists() && userAbbreviationsAllowed)
            submitTask(createLoadTask(userFile.getAbsolutePath()));
    }

    public void addCustomFile(String file) {
        customFiles.add(file);
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dim) {
        if (dim != 2 && dim != 3) {
            throw new IllegalArgumentException("Dimension can be 2 or 3 only.");
        } else {
            dimension = dim;
            return;
        }
    }

    public boolean isUserAbbreviationsAllowed() {
        return userAbbreviationsAllowed;
    }

    public void setUserAbbreviationsAllowed(boolean userAbbreviationsAllowed) {
        this.userAbbreviationsAllowed = userAbbreviationsAllowed;
    }

    /**
     * A molecule with Sgroups gives one entry per Sgroup with a non-empty subscript, keyed by that
     * subscript and built from that Sgroup's molecule. A molecule without Sgroups is registered
     * whole under its "abbreviation" property, if that converts to a non-null string.
     */
    public void addMolecule(Molecule mol) {
        int i;
        String tmp;
        int sgc = mol.getSgroupCount();
        if (sgc != 0) {
            // The Sgroups read in the loop below come from this clone.
            mol = mol.cloneMolecule();
        } else if ((tmp = MPropHandler.convertToString(mol.properties(),
                "abbreviation")) != null)
            this.putRecord(tmp, new AbbrevGroup(tmp, mol, dimension));
        i = 0;
        for (;i < sgc; i++) {

            Sgroup sg = mol.getSgroup(i);
            tmp = sg.getSubscript();

            if (tmp == null || tmp.isEmpty()) continue;
            AbbrevGroup ag = new AbbrevGroup(tmp, sg.createMolecule(), dimension);
                    putRecord(tmp, ag);
            
        }
        
    }

    /**
     * Record keys are sorted case-insensitively, e.g. "cf3" before "Et" before "Me"; alternative
     * names follow in hash-map order, and nothing removes a name that is in both sets.
     */
    public List getAbbreviationNames() {
        List keys = new ArrayList(getKeys());
        Collections.sort(keys, new Comparator() {
            private int compareNames(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }

            public int compare(Object o1, Object o2) {
                return compareNames((String) o1, (String) o2);
            }

        });
        keys.addAll(otherNameKeys());
        return Collections.unmodifiableList(keys);

    }

    private Set otherNameKeys() {

        return otherNameMap().keySet();

    }

    private HashMap otherNameMap() {
        HashMap map = weakOtherNameMap == null ? null : (HashMap) weakOtherNameMap.get();
        // Loops because the new map is only weakly reachable until it is assigned to map and could
        // already be cleared; the local strong reference then keeps it alive while in use.
        while (map == null) {
            weakOtherNameMap = buildOtherNameMap();
            map = (HashMap) weakOtherNameMap.get();
        }
        return map;
    }

    private WeakReference buildOtherNameMap() {
        HashMap map = new HashMap();
        AbbrevGroup abbrevGroup;
        for (Iterator i = getRecords().iterator(); i.hasNext();) {

            abbrevGroup = (AbbrevGroup) i.next();

            // When two groups share an alternative name, the one iterated later replaces the
            // earlier.
            if (abbrevGroup.getOtherName() != null)
                map.put(abbrevGroup.getOtherName(), abbrevGroup);
        }

        return new WeakReference(map);
    }

    public Molecule getAbbrevGroup(String name) {
        Molecule result = null;
        AbbrevGroup ag = (AbbrevGroup) getRecord(name);
        if (ag == null) {
            ag = (AbbrevGroup) otherNameMap().get(name);
        }
        if ( ag == null ) return null;
            result = ag.getMolecule();
        // The group may have been built at a different dimension than the storage's current one,
        // so the clone is cleaned to match.
        if (result != null && result.getDim() != dimension)
            Cleaner.clean(result, dimension, null);
        return result;
        
    }

    /**
     * Returns 0 without listeners, skipping file reads that only serve progress reporting. An
     * IOException ends the count early and returns the lines counted so far.
     */
    protected int measureWork() {
        if (!hasListeners())
            return 0;
        int work = 0;
        BufferedReader br = null;
        try {
            InputStream in = openResource(baseResource);
            if (in != null) {
                br = new BufferedReader(new InputStreamReader(in));
                work += countLines(br);
            }
            Iterator i = customFiles.iterator();
            do {
                if (!i.hasNext())
                    break;
                String str = (String) i.next();
                if (str != null && !str.isEmpty()) {
                    in = openResource(str);
                    if (in != null) {
                        br = new BufferedReader(new InputStreamReader(in));
                        work += countLines(br);
                    }
                }
            } while (true);
            if (userAbbreviationsAllowed && userFile.exists()) {
                br = new BufferedReader(new InputStreamReader(userFile.toURI()

                        .toURL().openStream()));
                work += countLines(br);
            }
        } catch (IOException e) {
        }

        return work;
    }

    protected ExecutorService getDefaultExecutor() {
        // A single-thread executor runs tasks one after another in submission order.
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Looks the path up on the classpath first and only then as a file-system path.
     */
    private InputStream openResource(String path) throws IOException,
            MalformedURLException {
        InputStream result = BasicEnvironment.getResourceAsStream(getClass(),
                path);
        if (result == null)
            result = (new File(path)).toURI().toURL().openStream();
        return result;
    }

    final List readLines(String resourceName) throws IOException {
        BufferedReader br = null;
        try {
            InputStream in = openResource(resourceName);
            if (in == null)
                return null;
            br = new BufferedReader(new InputStreamReader(in));
            List lines = new ArrayList();
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            } 
            br.close();
            // Cleared after a successful close so the finally block does not close it again; after
            // an exception the finally block does the closing.
            br = null;
            return lines;
            
        } finally {
            if (br != null)
                br.close();
        }
    }

    private PreloadTask createLoadTask(String resourceName) {
        return new AbbrevGroupLoadTask(this, resourceName);
    }

    /**
     * Counts line terminators: "a\nb\n" gives 2 while "a\nb" gives 1. An I/O error gives -1, which
     * lowers the total in measureWork.
     */
    private int countLines(Reader fromReader) {
        try {
            LineNumberReader in = new LineNumberReader(fromReader);
            in.skip(Long.MAX_VALUE);
            return in.getLineNumber();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Affects only prepareLoading and measureWork calls made after it.
     */
    void setUserFile(File userFile) {
        this.userFile = userFile;
    }
}
