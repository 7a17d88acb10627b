package beldetia.struc;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.graphics.MChemicalStruct;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A document: the molecule (object 0, an MChemicalStruct) and graphics objects.
 */
public class MDocument implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private final List<MObject> objects = new ArrayList<MObject>();
    private transient MObject objectContainingSelection;
    private transient MObject draggedObject;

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
        return objects.size() <= 1 && getMainMoleculeGraph().isEmpty();
    }

    /** Removes all atoms and all objects but the molecule. */
    public void clear() {
        MObject main = objects.get(0);
        objects.clear();
        objects.add(main);
        getMainMoleculeGraph().removeAll();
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
        throw new UnsupportedOperationException("issue 5");
    }

    /** Copies the molecule with its document. */
    static Molecule cloneMoleculeWithDocument(Molecule m) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Copies the atom sets and their colours of d into this document. */
    public void cloneSets(MDocument d) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Tells whether every object of d is in this document. */
    public boolean contains(MDocument d) {
        throw new UnsupportedOperationException("issue 5");
    }

    public int getConnectedObjectCount() {
        throw new UnsupportedOperationException("issue 5");
    }

    public MObject getConnectedObject(int i) {
        throw new UnsupportedOperationException("issue 5");
    }

    public boolean isHighlighted(MObject o) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void selectAllObjects(boolean s) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Removes the atom from the molecule and the objects that depend on it. */
    public void removeAtom(MolAtom a) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Gets the document as a property. */
    public MProp getMProp() {
        throw new UnsupportedOperationException("issue 5");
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
