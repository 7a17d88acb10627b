package beldetia.marvin.common;

/**
 * Base of the collections of parameter names of the program's panels.
 */
public class ParameterConstants {

    protected ParameterConstants() {
    }
}
