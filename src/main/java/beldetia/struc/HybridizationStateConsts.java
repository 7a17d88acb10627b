/*
 * Integer codes for hybridization states: HS_UNKNOWN is zero, the rest ascend from s to sp3d2.
 */
package beldetia.struc;

/**
 * Hybridization states of atoms (MolAtom.getHybridizationState).
 */
public interface HybridizationStateConsts {

    int HS_UNKNOWN = 0;
    int HS_S = 1;
    int HS_SP = 2;
    int HS_SP2 = 3;
    int HS_SP3 = 4;
    int HS_SP3D = 5;
    int HS_SP3D2 = 6;
}
