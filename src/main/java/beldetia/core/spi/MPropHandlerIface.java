package beldetia.core.spi;

import beldetia.struc.MProp;

/**
 * Converts properties to their string form; loaded by name so that the property
 * classes do not depend on the file format modules.
 */
public interface MPropHandlerIface {

    String convertToString(MProp prop, String format);
}
