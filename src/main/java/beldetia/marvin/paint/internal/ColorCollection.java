package beldetia.marvin.paint.internal;

import java.awt.Color;
import java.io.Serializable;

/**
 * The colours of a painter: element colours (CPK), residue colours of the
 * shapely scheme, the palette of the group scheme, and the colours of
 * foreground, background, selection and highlights.
 */
public class ColorCollection implements Serializable {
    private static final long serialVersionUID = 1L;

    /** CPK colours by atomic number (0: unknown). */
    private static final int[] CPK = {
        0xFF1493,
        0xFFFFFF, 0xD9FFFF, 0xCC80FF, 0xC2FF00, 0xFFB5B5, 0x909090, 0x3050F8, 0xFF0D0D, 0x90E050, 0xB3E3F5,
        0xAB5CF2, 0x8AFF00, 0xBFA6A6, 0xF0C8A0, 0xFF8000, 0xFFFF30, 0x1FF01F, 0x80D1E3, 0x8F40D4, 0x3DFF00,
        0xE6E6E6, 0xBFC2C7, 0xA6A6AB, 0x8A99C7, 0x9C7AC7, 0xE06633, 0xF090A0, 0x50D050, 0xC88033, 0x7D80B0,
        0xC28F8F, 0x668F8F, 0xBD80E3, 0xFFA100, 0xA62929, 0x5CB8D1, 0x702EB0, 0x00FF00, 0x94FFFF, 0x94E0E0,
        0x73C2C9, 0x54B5B5, 0x3B9E9E, 0x248F8F, 0x0A7D8C, 0x006985, 0xC0C0C0, 0xFFD98F, 0xA67573, 0x668080,
        0x9E63B5, 0xD47A00, 0x940094, 0x429EB0, 0x57178F, 0x00C900, 0x70D4FF, 0xFFFFC7, 0xD9FFC7, 0xC7FFC7,
        0xA3FFC7, 0x8FFFC7, 0x61FFC7, 0x45FFC7, 0x30FFC7, 0x1FFFC7, 0x00FF9C, 0x00E675, 0x00D452, 0x00BF38,
        0x00AB24, 0x4DC2FF, 0x4DA6FF, 0x2194D6, 0x267DAB, 0x266696, 0x175487, 0xD0D0E0, 0xFFD123, 0xB8B8D0,
        0xA6544D, 0x575961, 0x9E4FB5, 0xAB5C00, 0x754F45, 0x428296, 0x420066, 0x007D00, 0x70ABFA, 0x00BAFF,
        0x00A1FF, 0x008FFF, 0x0080FF, 0x006BFF, 0x545CF2, 0x785CE3, 0x8A4FE3, 0xA136D4, 0xB31FD4, 0xB31FBA,
        0xB30DA6, 0xBD0D87, 0xC70066, 0xCC0059, 0xD1004F, 0xD90045, 0xE00038, 0xE6002E, 0xEB0026, 0xEB0026,
        0xEB0026, 0xEB0026, 0xEB0026, 0xEB0026, 0xEB0026, 0xEB0026, 0xEB0026, 0xEB0026
    };

    /** Residue names of the shapely scheme and their colours. */
    private static final String[] RESIDUES = {
        "Ala", "Arg", "Asn", "Asp", "Cys", "Gln", "Glu", "Gly", "His", "Ile",
        "Leu", "Lys", "Met", "Phe", "Pro", "Ser", "Thr", "Trp", "Tyr", "Val"
    };
    private static final int[] RESIDUE_COLORS = {
        0x8CFF8C, 0x00007C, 0xFF7C70, 0xA00042, 0xFFFF70, 0xFF4C4C, 0x660000, 0xFFFFFF, 0x7070FF, 0x004C00,
        0x455E45, 0x4747B8, 0xB8A042, 0x534C52, 0x525252, 0xFF7042, 0xB84C00, 0x4F4600, 0x8C704C, 0xFF8CFF
    };
    /** One-letter codes of {@link #RESIDUES}. */
    static final String RESIDUE_LETTERS = "ARNDCQEGHILKMFPSTWYV";

    /** Palette of the group scheme. */
    private static final int[] GROUP_PALETTE = {
        0x1F77B4, 0xD62728, 0x2CA02C, 0xFF7F0E, 0x9467BD, 0x8C564B, 0xE377C2, 0x17BECF, 0xBCBD22, 0x7F7F7F
    };

    private Color foreground = Color.black;
    private Color background = Color.white;
    private Color selectionColor = new Color(0x0040C0);
    private Color highlightColor = new Color(0x33AAFF);
    private Color atomHighlightColor = new Color(0x0080FF);
    private Color corruptedColor = Color.red;
    private Color errorColor = Color.red;
    private Color labelColor = new Color(0x606060);

    /**
     * Gets the CPK colour of an element, made dark enough to read on a light
     * background unless the background is dark.
     * @param atno the atomic number
     * @param darkBackground true if the colour is for a dark background
     */
    public static Color getColor(int atno, boolean darkBackground) {
        int rgb = CPK[atno > 0 && atno < CPK.length ? atno : 0];
        return darkBackground ? new Color(rgb) : darken(rgb);
    }

    /** Scales down light colours so that they stand out on white. */
    private static Color darken(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        double lum = 0.299 * r + 0.587 * g + 0.114 * b;
        if (lum <= 150) {
            return new Color(rgb);
        }
        double f = 150 / lum;
        return new Color((int) (r * f), (int) (g * f), (int) (b * f));
    }

    /**
     * Gets the shapely colour of an amino acid residue, or null if the name
     * is not a residue name (three- or one-letter).
     */
    public static Color getResidueColor(String name) {
        int i = residueIndex(name);
        return i < 0 ? null : new Color(RESIDUE_COLORS[i]);
    }

    static int residueIndex(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < RESIDUES.length; i++) {
            if (RESIDUES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return name.length() == 1 ? RESIDUE_LETTERS.indexOf(Character.toUpperCase(name.charAt(0))) : -1;
    }

    /** Gets the group scheme colour of the i-th group. */
    public static Color getGroupColor(int i) {
        return new Color(GROUP_PALETTE[Math.abs(i) % GROUP_PALETTE.length]);
    }

    /** Whether the background is dark. */
    public boolean isDarkBackground() {
        Color c = background;
        return 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue() < 128;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color c) {
        foreground = c;
    }

    public Color getBackground() {
        return background;
    }

    /** Sets the background; the foreground follows it (black or white). */
    public void setBackground(Color c) {
        background = c;
        foreground = isDarkBackground() ? Color.white : Color.black;
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public Color getAtomHighlightColor() {
        return atomHighlightColor;
    }

    public Color getCorruptedColor() {
        return corruptedColor;
    }

    public Color getErrorColor() {
        return errorColor;
    }

    /** Colour of secondary text: atom numbers, bond lengths, stereo labels. */
    public Color getLabelColor() {
        return labelColor;
    }
}
