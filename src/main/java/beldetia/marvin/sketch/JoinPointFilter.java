package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;

/**
 * Decides whether an atom moved with the pointer can be joined to an atom
 * under the pointer.
 */
public interface JoinPointFilter {

    /**
     * If this returns false, the objects cannot be joined.
     * @param moveableAtom an atom which is moved with the mouse cursor.
     * @param fixAtom an atom under the mouse cursor
     * @return true if the two atom can be joined
     */
    boolean isValidJoin(MolAtom moveableAtom, MolAtom fixAtom);
}
