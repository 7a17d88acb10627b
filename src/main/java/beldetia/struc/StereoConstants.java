package beldetia.struc;

/**
 * Stereo flag and parity values.
 */
public interface StereoConstants {

    /** Wedge bond (bond flags). */
    int UP = 0x10;
    /** Hashed wedge bond (bond flags). */
    int DOWN = 0x20;
    /** Wavy bond: either (bond flags). */
    int WAVY = 0x30;
    int STEREO1_MASK = 0x30;
    /** Double bond stereo (bond flags), the "trans" state in ring terms. */
    int TRANS = 0x40;
    /** Double bond stereo (bond flags), the "cis" state in ring terms. */
    int CIS = 0x80;
    /** Unspecified double bond stereo (bond flags). */
    int CTUNSPEC = 0x100;
    int CTUMASK = 0x1C0;

    /** Local parities. */
    int PARITY_ODD = 1;
    int PARITY_EVEN = 2;
    int PARITY_EITHER = 3;

    /** CIP chiralities. */
    int CHIRALITY_R = 8;
    int CHIRALITY_S = 16;
    int CHIRALITY_EITHER = 24;
}
