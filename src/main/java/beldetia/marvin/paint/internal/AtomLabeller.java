package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Decides and lays out atom labels: the symbol (element, alias, list,
 * R-group, pseudo or abbreviation), the implicit hydrogens of the implicit
 * H option, isotope, charge, map number, radical dots and valence property.
 */
public class AtomLabeller {
    private static final Color MAP_COLOR = new Color(0x0000A0);

    private final MolPainterCommon common;
    private MoleculeGraph mol;
    private Font font = new Font("SansSerif", Font.PLAIN, 11);

    /** A text piece of a label; the colour null means the atom colour. */
    public static class Piece {
        public final String text;
        public final double x, y;
        public final Font font;
        public final Color color;

        Piece(String text, double x, double y, Font font, Color color) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.font = font;
            this.color = color;
        }
    }

    /** A laid out label: its pieces, radical dots and the box bonds stop at. */
    public static class Label {
        public final List<Piece> pieces = new ArrayList<Piece>();
        public final List<double[]> dots = new ArrayList<double[]>();
        public Rectangle2D box;
    }

    public AtomLabeller(MolPainterCommon common) {
        this.common = common;
    }

    /** Sets the molecule whose atoms are labelled. */
    public void setMol(MoleculeGraph mol) {
        this.mol = mol;
    }

    public MoleculeGraph getMol() {
        return mol;
    }

    /** Sets the font of the symbols; the other pieces are smaller. */
    public void setFont(Font f) {
        font = f;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Gets the main text of the atom's label, or null if the atom is drawn
     * without one (a carbon that needs none, a multicenter or editor atom).
     */
    public String getSymbol(MolAtom a) {
        String alias = a.getAliasstr();
        if (alias != null && alias.length() > 0) {
            return alias;
        }
        int z = a.getAtno();
        switch (z) {
            case 128:
            case 129:
                return listLabel(a, z == 129);
            case 130:
                return "LP";
            case 131:
                return "A";
            case 132:
                return "Q";
            case 134:
                return "R" + (a.getRgroup() > 0 ? String.valueOf(a.getRgroup()) : "");
            case 135:
                return a instanceof SgroupAtom ? sgroupLabel((SgroupAtom) a) : a.getSymbol();
            case 138:
                return "*";
            default:
                break;
        }
        // These atom numbers get no label at all.
        if (z == 0 || z == 137 || z >= 200) {
            return null;
        }
        // Other numbers above 128 show the atom's own symbol, without the query string check
        // below.
        if (z > 128) {
            return a.getSymbol();
        }
        String q = a.getQuerystr();
        if (q != null && q.length() > 0) {
            return q;
        }
        if (z == 6 && !needsCarbonLabel(a)) {
            return null;
        }
        // Hydrogen of mass 2 or 3 gets its own isotope symbol when the atom prefers it;
        // isotopeText then adds no mass number for "D" or "T".
        if (z == 1 && a.isSpecIsotopeSymbolPreferred() && (a.getMassno() == 2 || a.getMassno() == 3)) {
            return MolAtom.symbolOf(1, a.getMassno());
        }
        return MolAtom.symbolOf(z);
    }

    private boolean needsCarbonLabel(MolAtom a) {
        return common.isCarbonVisible() || a.getBondCount() == 0 || a.getCharge() != 0
                || a.getMassno() != 0 || a.getRadical() != 0
                || (common.isValencePropertyVisible() && a.getValenceProp() >= 0);
    }

    private static String listLabel(MolAtom a, boolean not) {
        StringBuilder sb = new StringBuilder(not ? "NOT[" : "[");
        int[] list = a.getList();
        for (int i = 0; list != null && i < list.length; i++) {
            // Elements are separated by commas inside the brackets; a null list gives "[]" or
            // "NOT[]".
            sb.append(i > 0 ? "," : "").append(MolAtom.symbolOf(list[i]));
        }
        return sb.append(']').toString();
    }

    private String sgroupLabel(SgroupAtom a) {
        Sgroup sg = a.getSgroup();
        String s = sg == null ? null : sg.getSubscript();
        // An S-group atom without a group or subscript falls back to its own symbol.
        if (s == null) {
            return a.getSymbol();
        }
        // In 1-letter peptide display a residue known to ColorCollection shows its one letter;
        // unknown residues keep the subscript.
        if (sg instanceof AminoAcidSgroup && "1-letter".equals(common.getPeptideDisplayType())) {
            int i = ColorCollection.residueIndex(s);
            if (i >= 0) {
                return String.valueOf(ColorCollection.RESIDUE_LETTERS.charAt(i));
            }
        }
        return s;
    }

    /**
     * Gets the number of implicit hydrogens written in the label of a
     * labelled element atom, by the implicit H option.
     */
    public int getShownHcount(MolAtom a) {
        // Aliases, query strings, special atoms and query atoms never get implicit H text.
        if (!isElementLabel(a) || a.isQuery()) {
            return 0;
        }
        int z = a.getAtno();
        String mode = common.getImplicitH();
        boolean shown;
        if ("all".equals(mode)) {
            shown = true;
        } else if ("heteroterm".equals(mode)) {
            // Non-carbon atoms always; carbon only with at most one bond.
            shown = z != 6 || a.getBondCount() <= 1;
        } else if ("hetero".equals(mode)) {
            // Carbon only when it has no bonds.
            shown = z != 6 || a.getBondCount() == 0;
        } else {
            shown = false;
        }
        return shown ? a.getImplicitHcount() : 0;
    }

    /** Whether the label is an element symbol (no alias, query string or special atom). */
    private static boolean isElementLabel(MolAtom a) {
        int z = a.getAtno();
        String alias = a.getAliasstr();
        String q = a.getQuerystr();
        return z >= 1 && z < MolAtom.LIST && (alias == null || alias.length() == 0) && (q == null || q.length() == 0);
    }

    /**
     * Gets the label of the atom as plain text: isotope, symbol, hydrogens
     * and charge (for example "13CH3", "NH4+"), or null if it has none.
     */
    public String getLabel(MolAtom a) {
        String s = getSymbol(a);
        if (s == null) {
            return null;
        }
        int h = getShownHcount(a);
        String iso = isotopeText(a, s);
        return (iso != null ? iso : "") + s + (h > 0 ? "H" + (h > 1 ? String.valueOf(h) : "") : "")
                + chargeText(a.getCharge());
    }

    private static String isotopeText(MolAtom a, String symbol) {
        int m = a.getMassno();
        // No mass number for zero or negative mass, for special atoms, or for "D" and "T", which
        // already carry it.
        if (m <= 0 || a.getAtno() >= MolAtom.LIST || symbol.equals("D") || symbol.equals("T")) {
            return null;
        }
        return String.valueOf(m);
    }

    /** Gets the charge as written after a label: "+", "2+", "-", "3-"; "" if 0. */
    public static String chargeText(int q) {
        if (q == 0) {
            return "";
        }
        int n = Math.abs(q);
        // For example, -3 gives "3-" and 1 gives "+".
        return (n > 1 ? String.valueOf(n) : "") + (q > 0 ? "+" : "-");
    }

    /**
     * Lays out the label of an atom at a screen point.
     * @param a the atom
     * @param x screen x of the atom
     * @param y screen y of the atom
     * @param dx x of the sum of the bond directions from the atom (screen)
     * @param frc the font render context of the graphics
     * @return the label, or null if the atom has no label and no charge or map text
     */
    public Label layout(MolAtom a, double x, double y, double dx, FontRenderContext frc) {
        String symbol = getSymbol(a);
        // Mass number, hydrogen count, charge and map number use 70% of the symbol size.
        Font small = font.deriveFont(font.getSize2D() * 0.7f);
        double fs = font.getSize2D();
        Label l = new Label();
        // A baseline 0.36 font size below the atom puts the middle of capital letters roughly on
        // the atom point.
        double base = y + 0.36 * fs;
        double left = x, right = x;
        if (symbol != null) {
            int h = getShownHcount(a);
            String htext = h > 0 ? "H" : null;
            // Hydrogens go before the symbol when the bonds lean right on the screen (dx above
            // 0.1), so they do not sit on a bond. An atom without bonds puts them first only for
            // the elements of hLeftWhenAlone.
            boolean hLeft = h > 0 && (dx > 0.1 || (a.getBondCount() == 0 && hLeftWhenAlone(a.getAtno())));
            // A multi-character alias or abbreviation with its bonds to the right is
            // right-aligned: its last character, not its first, is centred on the atom, so the
            // text runs away from the bonds. Element symbols are never reversed.
            boolean reversed = dx > 0.1 && symbol.length() > 1 && !isElementLabel(a);
            String anchor = reversed ? symbol.substring(symbol.length() - 1) : symbol.substring(0, 1);
            double aw = width(anchor, font, frc);
            double sw = width(symbol, font, frc);
            // With anchor width 6 and symbol width 30 at x = 100, a reversed label spans 73 to
            // 103; otherwise it spans 97 to 127.
            left = reversed ? x + aw / 2 - sw : x - aw / 2;
            right = left + sw;
            l.pieces.add(new Piece(symbol, left, base, font, null));
            String iso = isotopeText(a, symbol);
            // The mass number is placed before the hydrogens, so left-hand hydrogens end up left
            // of it.
            if (iso != null) {
                left -= width(iso, small, frc);
                l.pieces.add(new Piece(iso, left, base - 0.45 * fs, small, null));
            }
            if (htext != null) {
                double hw = width(htext, font, frc);
                String count = h > 1 ? String.valueOf(h) : null;
                double cw = count != null ? width(count, small, frc) : 0;
                if (hLeft) {
                    left -= hw + cw;
                    l.pieces.add(new Piece(htext, left, base, font, null));
                    if (count != null) {
                        l.pieces.add(new Piece(count, left + hw, base + 0.3 * fs, small, null));
                    }
                } else {
                    l.pieces.add(new Piece(htext, right, base, font, null));
                    if (count != null) {
                        l.pieces.add(new Piece(count, right + hw, base + 0.3 * fs, small, null));
                    }
                    right += hw + cw;
                }
            }
            // The box is one font size tall around the atom, padded by 0.1 font size on each side.
            // Bond lines stop at it. It is set only when there is a symbol.
            l.box = new Rectangle2D.Double(left - 0.1 * fs, y - 0.5 * fs, right - left + 0.2 * fs, fs);
        }
        // Without a symbol, charge text starts a quarter font size right of the atom point.
        double sx = symbol != null ? right : x + 0.25 * fs;
        String ch = chargeText(a.getCharge());
        if (ch.length() > 0) {
            l.pieces.add(new Piece(ch, sx, base - 0.45 * fs, small, null));
            sx += width(ch, small, frc);
        }
        if (common.isValencePropertyVisible() && a.getValenceProp() >= 0 && a.getAtno() < MolAtom.LIST) {
            String v = "(v" + a.getValenceProp() + ")";
            l.pieces.add(new Piece(v, sx, base - 0.45 * fs, small, null));
        }
        if (common.isAtomMappingVisible() && a.getAtomMap() > 0) {
            l.pieces.add(new Piece(":" + a.getAtomMap(), Math.max(sx, right), base + 0.3 * fs, small,
                    MAP_COLOR));
        }
        int rad = a.getRadicalCount();
        double cx = symbol != null ? (l.box.getMinX() + l.box.getMaxX()) / 2 : x;
        for (int i = 0; i < rad; i++) {
            // Dots are centred over the label; two radical dots are offset by -0.15 and +0.15 font
            // size.
            double off = (i - (rad - 1) / 2.0) * 0.3 * fs;
            l.dots.add(new double[] {cx + off, y - 0.7 * fs, 0.09 * fs});
        }
        // Null only when there is neither text nor a dot. A label with charge text but no symbol
        // has a null box.
        return l.pieces.isEmpty() && l.dots.isEmpty() ? null : l;
    }

    /** Elements written as "H2O", "HCl" when alone: groups 16 and 17. */
    private static boolean hLeftWhenAlone(int z) {
        return z == 8 || z == 16 || z == 34 || z == 52 || z == 9 || z == 17 || z == 35 || z == 53;
    }

    static double width(String s, Font f, FontRenderContext frc) {
        return f.getStringBounds(s, frc).getWidth();
    }

    /**
     * Paints a label.
     * @param c the atom colour
     */
    public void paint(Graphics2D g, Label l, Color c) {
        for (Piece p : l.pieces) {
            g.setColor(p.color != null ? p.color : c);
            g.setFont(p.font);
            g.drawString(p.text, (float) p.x, (float) p.y);
        }
        // Radical dots always take the atom colour, even when a piece has its own.
        g.setColor(c);
        for (double[] d : l.dots) {
            g.fill(new Ellipse2D.Double(d[0] - d[2], d[1] - d[2], 2 * d[2], 2 * d[2]));
        }
    }
}
