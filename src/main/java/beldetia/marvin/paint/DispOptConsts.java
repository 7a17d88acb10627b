package beldetia.marvin.paint;

/**
 * Display option constants: the rendering styles, the colour schemes and the
 * bits of the display option word (see
 * {@link beldetia.marvin.paint.internal.MolPainterCommon#setDispopts(int)}).
 */
public interface DispOptConsts {

    /** Rendering styles; the index is the rendering style code. */
    String[] RENDERING_STYLES = {"wireframe", "wireknobs", "sticks", "ballstick", "spacefill"};

    /** Colour schemes; the index is the colour scheme code. */
    String[] COLOR_SCHEMES = {"mono", "cpk", "shapely", "group"};

    /** Implicit hydrogen display modes, indexed by {@code (dispopts & IMPLICITH_MASK) >> 1}. */
    String[] IMPLICIT_H_MODES = {"off", "all", "hetero", "heteroterm"};

    /** Atom numbers are shown. */
    int ATNUMS = 0x1;
    /** Implicit hydrogen display mode bits. */
    int IMPLICITH_MASK = 0x6;
    /** Atom maps are shown. */
    int ATMAPS = 0x8;
    /** Carbon atoms get no label (unless they need one). */
    int CARBON_HIDDEN = 0x400;
    /** Hashed wedges are drawn with the wide end at the stereo centre. */
    int DOWN_WEDGE = 0x100000;
    /** Valence errors are not marked. */
    int NO_VALENCE_ERRORS = 0x800000;
}
