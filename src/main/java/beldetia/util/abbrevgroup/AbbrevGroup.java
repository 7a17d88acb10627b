/*
 * Represents one abbreviation group, made either from a tab-separated text line whose molecule is
 * parsed on first use, or from a ready molecule. getMolecule returns a clone every time it
 * succeeds, so callers can change the result without touching the group or its cache. A parsed
 * molecule is held through a SoftReference, so the garbage collector may drop it and the next call
 * parses the line again.
 */
package beldetia.util.abbrevgroup;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AbbrevGroup {

    /**
     * The greedy leading .* makes the last leftName= (or leftname=) field win; the capture runs up
     * to the next tab, line break or end of line.
     */
    private static final Pattern leftNamePattern = Pattern
            .compile(".*(?<=left[nN]ame=)([^\t\n\r]*)(?=(?:\t|\n|\r|$)).*");
    private static final Pattern rightNamePattern = Pattern
            .compile(".*(?<=right[nN]ame=)([^\t\n\r]*)(?=(?:\t|\n|\r|$)).*");

    private String priorName;
    private String otherName;
    private String originalString;
    private SoftReference cachedMolecule;
    private int dimension;
    private Molecule molecule = null;

    public AbbrevGroup(String line, int dimension) {
        originalString = line;
        cachedMolecule = null;
        this.dimension = dimension;
        // The first tab-separated field is the prior name; e.g. "Me\tleftName=CH3" gives prior
        // name "Me" and other name "CH3". A leftName field takes precedence over a rightName
        // field.
        priorName = originalString.split("\t")[0];
        Matcher m = leftNamePattern.matcher(originalString);
        if (m.matches() && m.groupCount() > 0) {
            otherName = m.group(1);
        } else {
            m = rightNamePattern.matcher(originalString);
            if (m.matches() && m.groupCount() > 0) {
                otherName = m.group(1);
            } else {
                otherName = null;
            }
        }
    }

    public AbbrevGroup(String priorName, Molecule abbrevGroup, int dimension) {
        this.priorName = priorName;
        this.otherName = null;
        // An empty line marks a group built from a molecule; its equality then rests on the
        // molecule and the dimension.
        originalString = "";
        this.dimension = dimension;
        molecule = abbrevGroup;
    }

    public Molecule getMolecule() {


        if (molecule != null) {
            return molecule.cloneMolecule();
        }           

        Molecule cached = cachedMolecule != null ? (Molecule) cachedMolecule.get() : null;
        if (cached != null)
            return cached.cloneMolecule();

        Molecule result;
        MolImporter mi;
        try {
            // getBytes uses the platform default charset.
            mi = new MolImporter(new ByteArrayInputStream(originalString
                    .getBytes()), "abbrevgroup");

            result = mi.read();
            // Cleaned before caching, so later cache hits already have the requested dimension.
            if (result.getDim() != dimension)
                Cleaner.clean(result, dimension, null);
            cachedMolecule = new SoftReference(result);
            return result.cloneMolecule();
            
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    public String getPriorName() {
        return priorName;
    }
    public String getOtherName() {
        return otherName;
    }
    public String getOriginalStringRepresentation() {
        return originalString;
    }
    public int getDimension() {
        return dimension;
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + dimension;
        result = prime * result + ((molecule == null) ? 0 : molecule.hashCode());
        result = prime * result
                + ((originalString == null) ? 0 : originalString.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AbbrevGroup other = (AbbrevGroup) obj;
        if (dimension != other.dimension)
            return false;
        // Molecules are compared by reference, not by content; the names are left out because a
        // line-built group's names come from its line.
        if (molecule == null) {
            if (other.molecule != null)
                return false;
        } else if (molecule != other.molecule)
            return false;
        if (originalString == null) {
            if (other.originalString != null)
                return false;
        } else if (!originalString.equals(other.originalString))
            return false;
        return true;
    }


}
