package beldetia.struc.graphics;

import beldetia.struc.MObject;

/**
 * Electrons (a lone pair or a bond's electrons) that an electron flow arrow moves.
 */
public class MElectronContainer extends MObject {

    private static final long serialVersionUID = 1L;
}
