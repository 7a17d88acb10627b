package beldetia.struc;

/**
 * A graph with R-group definitions: a root graph and member graphs.
 */
public interface RgMoleculeGraphIface {

    MoleculeGraph getRootG();

    int getRgroupCount();

    /** Gets the R-group number of the i-th R-group definition. */
    int getRgroupId(int i);

    int getRgroupMemberCount(int i);

    MoleculeGraph getRgroupMemberG(int i, int j);
}
