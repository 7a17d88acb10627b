/*
 * Lists the bond choices that BondModeAction accepts through setValue; each constant carries an
 * integer that BondModeAction hands to BondSM.createBondMol as bond flags.
 */
package beldetia.marvin.sketch.swing.actions.template;

/**
 *
 * Valid values of {@link BondModeAction}.
 *
 */
enum BondType {

    /**
     * SINGLE_DOUBLE_TRIPLE and SINGLE carry the same value, so both yield the same bond.
     */
    SINGLE_DOUBLE_TRIPLE(1),
    SINGLE(1),
    DOUBLE(2),
    TRIPLE(3),
    AROMATIC(4),
    SINGLE_UP(17),
    SINGLE_DOWN(33),
    SINGLE_EITHER(49),
    DOUBLE_CT(194),
    DOUBLE_CTU(450),
    SINGLE_OR_DOUBLE(5),
    SINGLE_OR_AROMATIC(6),
    DOUBLE_OR_AROMATIC(7),
    ANY(0),
    COORD(9);


    private final int value;

    BondType(){
        value = 0;
    }

    BondType(int value) {
        this.value = value;
    }


    public int getValue(){
        return value;
    }
}
