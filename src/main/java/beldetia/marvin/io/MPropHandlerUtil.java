package beldetia.marvin.io;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;

/**
 * Module loaded by name that lets property classes outside this package
 * convert properties to strings through {@link MPropHandler}.
 */
public class MPropHandlerUtil implements MPropHandlerIface {

    public String convertToString(MProp prop, String format) {
        return MPropHandler.convertToString(prop, format);
    }
}
