package beldetia.struc;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.prop.MDocumentProp;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A document: the molecule (object 0, an MChemicalStruct) and graphics objects, in
 * painting order (the last is in front), with the colours of atom sets.
 */
public class MDocument implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Object 0 is always the MChemicalStruct; the loops over graphics objects start at 1.
     */
    private final List<MObject> objects = new ArrayList<MObject>();
    /**
     * Transient: both are null after deserialization.
     */
    private transient MObject objectContainingSelection;
    private transient MObject draggedObject;
    private final Map<Integer, Color> atomSetColors = new HashMap<Integer, Color>();

    /** Creates a document of the graph and sets the graph's document. */
    public MDocument(MoleculeGraph g) {
        objects.add(new MChemicalStruct(g));
        g.setDocument(this);
    }

    public MoleculeGraph getMainMoleculeGraph() {
        return ((MChemicalStruct) objects.get(0)).getMoleculeGraph();
    }

    /** Gets the main molecule, or null if the main graph is not a Molecule. */
    public Molecule getPrimaryMolecule() {
        MoleculeGraph g = getMainMoleculeGraph();
        return g instanceof Molecule ? (Molecule) g : null;
    }

    public int getObjectCount() {
        return objects.size();
    }

    public MObject getObject(int i) {
        return objects.get(i);
    }

    /** Gets a new list of the objects. */
    public List<MObject> getAllObjects() {
        return new ArrayList<MObject>(objects);
    }

    public void addObject(MObject o) {
        objects.add(o);
    }

    public void removeObject(MObject o) {
        objects.remove(o);
    }

    public void removeObject(int i) {
        objects.remove(i);
    }

    public boolean contains(MObject o) {
        return objects.contains(o);
    }

    /** Tells whether the molecule has no atoms and there are no other objects. */
    public boolean isEmpty() {
        // True only when the molecule is the sole object and has no atoms.
        return objects.size() <= 1 && getMainMoleculeGraph().isEmpty();
    }

    /** Removes all atoms and all objects but the molecule. */
    public void clear() {
        // Walks backwards so removals don't shift the remaining indices. It stops at 1 so the
        // molecule stays.
        for (int i = objects.size() - 1; i > 0; i--) {
            removeObject(i);
        }
        getMainMoleculeGraph().removeAll();
    }

    /** Moves the object in front of the others. */
    public void moveObjectToFront(MObject o) {
        // indexOf > 0 leaves the molecule (0) and objects not in the document (-1) untouched.
        if (objects.indexOf(o) > 0 && objects.remove(o)) {
            objects.add(o);
        }
    }

    /** Moves the object behind the other graphics objects (the molecule stays object 0). */
    public void moveObjectToBack(MObject o) {
        if (objects.indexOf(o) > 0 && objects.remove(o)) {
            // Inserting at 1 keeps the molecule at position 0.
            objects.add(1, o);
        }
    }

    public MObject getObjectContainingSelection() {
        return objectContainingSelection;
    }

    public void setObjectContainingSelection(MObject o) {
        objectContainingSelection = o;
    }

    public MObject getDraggedObject() {
        return draggedObject;
    }

    public void setDraggedObject(MObject o) {
        draggedObject = o;
    }

    /** Copies the molecule and every object, with the objects' atom references remapped. */
    public MDocument cloneDocument() {
        return cloneWith(getMainMoleculeGraph());
    }

    /** Copies the molecule with its document. */
    static Molecule cloneMoleculeWithDocument(Molecule m) {
        MDocument d = m.getDocument();
        // A molecule without a document is copied alone.
        return d == null ? m.cloneMolecule() : (Molecule) d.cloneWith(m).getMainMoleculeGraph();
    }

    /**
     * Makes a document of a copy of g with copies of this document's objects; the
     * atoms of g that the objects' points refer to are replaced by their copies.
     */
    private MDocument cloneWith(MoleculeGraph g) {
        MoleculeGraph c = (MoleculeGraph) g.clone();
        MDocument d = new MDocument(c);
        d.cloneSets(this);
        // Atoms are paired by position in the unions. This relies on the copy keeping the atom
        // order.
        MoleculeGraph from = g.getGraphUnion();
        MoleculeGraph to = c.getGraphUnion();
        // Keyed by identity: atoms that are equal but different must not share a copy.
        Map<MolAtom, MolAtom> map = new IdentityHashMap<MolAtom, MolAtom>();
        for (int i = 0; i < from.getAtomCount(); i++) {
            map.put(from.getAtom(i), to.getAtom(i));
        }
        // Starts at 1: the new document already holds the copied molecule.
        for (int i = 1; i < objects.size(); i++) {
            MObject o = (MObject) objects.get(i).clone();
            for (int j = 0; j < o.getPointCount(); j++) {
                MPoint p = o.getPoint(j);
                if (p instanceof MAtomSetPoint) {
                    // A copy of the array is walked while its atoms are replaced. Atoms outside g
                    // keep pointing to the originals.
                    for (MolAtom a : ((MAtomSetPoint) p).getAtoms().clone()) {
                        if (map.containsKey(a)) {
                            p.replaceAtom(a, map.get(a));
                        }
                    }
                }
            }
            d.objects.add(o);
        }
        return d;
    }

    /** Gets the colour of an atom set, or null if it has none. */
    public Color getAtomSetColor(int set) {
        return atomSetColors.get(set);
    }

    public void setAtomSetColor(int set, Color c) {
        atomSetColors.put(set, c);
    }

    /** Copies the atom sets and their colours of d into this document. */
    public void cloneSets(MDocument d) {
        // Replaces the colours rather than merging them.
        atomSetColors.clear();
        atomSetColors.putAll(d.atomSetColors);
    }

    /** Tells whether the molecule of d and every other object of d are in this document. */
    public boolean contains(MDocument d) {
        if (!getMainMoleculeGraph().contains(d.getMainMoleculeGraph())) {
            return false;
        }
        // d's molecule is compared by atoms; its other objects must each be present here.
        for (int i = 1; i < d.objects.size(); i++) {
            if (!objects.contains(d.objects.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Gets the number of objects connected to the document: all of them. */
    public int getConnectedObjectCount() {
        return objects.size();
    }

    public MObject getConnectedObject(int i) {
        return objects.get(i);
    }

    /** Tells whether o is the dragged object or has it as a point. */
    public boolean isHighlighted(MObject o) {
        return draggedObject != null && (o == draggedObject || draggedObject.isChildOf(o));
    }

    public void selectAllObjects(boolean s) {
        for (MObject o : objects) {
            o.setSelected(s);
        }
    }

    /**
     * Removes the atom from the molecule and the objects that depend on it;
     * the neighbours' implicit hydrogens are counted again.
     */
    public void removeAtom(MolAtom a) {
        // The ligands are taken first because removal unregisters the atom's bonds.
        MolAtom[] ligands = a.getLigands();
        getMainMoleculeGraph().removeAtom(a);
        for (MolAtom l : ligands) {
            l.valenceCheck();
        }
        // Backwards, so removals don't shift unvisited objects. One point on the atom is enough to
        // drop the object.
        for (int i = objects.size() - 1; i > 0; i--) {
            MObject o = objects.get(i);
            for (int j = 0; j < o.getPointCount(); j++) {
                if (o.getPoint(j).containsAtom(a)) {
                    removeObject(i);
                    break;
                }
            }
        }
    }

    /** Gets the document as a property. */
    public MProp getMProp() {
        return new MDocumentProp(this);
    }

    /** Reads a document from MRV text. */
    public static MDocument parseMRV(String s) throws MolFormatException {
        try {
            return MolImporter.parseMRV(s);
        } catch (MolFormatException e) {
            throw e;
        } catch (IOException e) {
            throw new MolFormatException(e);
        }
    }
}
