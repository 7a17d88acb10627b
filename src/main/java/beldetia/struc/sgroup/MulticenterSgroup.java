package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Map;

/**
 * A multicenter group (type 14): a central atom (atno 137) standing for one of
 * the group's atoms.
 */
public class MulticenterSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    private MolAtom centralAtom;

    public MulticenterSgroup(Molecule parent) {
        super(parent, 14);
    }

    public MolAtom getCentralAtom() {
        return centralAtom;
    }

    public void setCentralAtom(MolAtom a) {
        centralAtom = a;
    }

    /** Creates the central atom (atno 137) at the centre of the group's atoms and adds it to the molecule. */
    public void addCentralAtom() {
        centralAtom = new MolAtom(MolAtom.MULTICENTER);
        centralAtom.setLocation(recalcCentralAtom());
        if (getParentMolecule() != null) {
            getParentMolecule().add(centralAtom);
        }
    }

    /** Moves the central atom (if any) to the centre of the group's atoms and returns that point. */
    public DPoint3 recalcCentralAtom() {
        DPoint3 c = getSgroupGraph().calcCenter();
        if (centralAtom != null) {
            centralAtom.setLocation(c);
        }
        return c;
    }

    /** Tells whether the central atom has a bond that is not a coordinate bond. */
    public boolean hasNonCoordinateBond() {
        for (int i = 0; centralAtom != null && i < centralAtom.getBondCount(); i++) {
            if (!centralAtom.getBond(i).isCoordinate()) {
                return true;
            }
        }
        return false;
    }

    public Sgroup cloneSgroup(Molecule parent, Map<Object, Object> map) {
        MulticenterSgroup c = (MulticenterSgroup) super.cloneSgroup(parent, map);
        c.centralAtom = mapped(map, centralAtom);
        return c;
    }
}
