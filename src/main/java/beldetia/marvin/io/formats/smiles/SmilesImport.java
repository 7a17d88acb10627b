/*
 * Reads one non-blank line per call: readInto splits it at its first whitespace into the structure
 * string, an optional |...| extension whose (x,y,z;...) part gives coordinates, and the name.
 * parse walks the string with the s/pos cursor, keeping a stack of branch atoms and a table of
 * open ring numbers, and makes atoms through readAtom and bonds through addBond. For the smarts
 * format, bracket atoms go to smartsAtom instead of bracketAtom. smartsAtom parses the content
 * with the expr/epos cursor into a Node tree by operator precedence, then maps it onto a plain,
 * list, not-list or query-string atom. parse returns the atoms in written order so that
 * coordinates can be matched to them.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.QueryBond;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads SMILES, extended SMILES (cxsmiles) and SMARTS, one structure a line:
 * the string, optionally followed by <code>|(x,y,z;...)|</code> atom
 * coordinates (cxsmiles) and by the molecule name.
 * <p>
 * SMILES: organic subset and bracket atoms (isotope, element, aromatic lower
 * case, H count, charge, atom class as map number), bonds
 * <code>- = # : / \</code>, branches, ring closures (digits and
 * <code>%nn</code>), dot-separated fragments; bonds between aromatic atoms are
 * aromatic. <code>*</code> is an any atom. Chirality marks and the direction
 * of <code>/ \</code> bonds are read over; the model keeps stereo in 2D
 * wedges. A bracket H count that differs from the one the valence rules give
 * is kept by the atom's valence property.
 * <p>
 * SMARTS: atom expressions of elements, <code>#n</code>, <code>* a A</code>,
 * <code>H h D X R r v</code> with numbers, charges and isotopes, joined by
 * <code>! & , ;</code>. An element, an element list (<code>[C,N]</code>) or
 * a negated list (<code>[!C;!N]</code>) ANDed with such properties becomes a
 * plain atom, list atom or not-list atom with query properties; any other
 * expression becomes an any atom (or the element it names) holding the
 * expression as its query string. Bond expressions: <code>- = # : ~</code>
 * and <code>-,= -,: =,:</code> give bond types; others a {@link QueryBond};
 * an implicit bond is single or aromatic.
 */
public class SmilesImport extends MolImportModule {

    /**
     * Each symbol ends in a space so sym + " " matches a whole entry, but a lone lower-case letter
     * can still match the tail of an entry, such as l in "Cl ".
     */
    private static final String ORGANIC = "B C N O P S F Cl Br I ";
    private static final String AROMATIC = "b c n o p s se as te ";
    /**
     * In query mode an expression found at index i gets bond type i + 1, e.g. "-,=" at index 4
     * gives 5; any other expression becomes a QueryBond.
     */
    private static final String[] QUERY_BONDS = {"-", "=", "#", ":", "-,=", "-,:", "=,:", "~"};

    /**
     * Cursor over the structure string; both are reset by each parse call.
     */
    private String s;
    private int pos;
    /**
     * True only for the smarts format; it widens the set of bond characters and sends bracket
     * atoms to smartsAtom.
     */
    private boolean query;
    /** Whether '*' is an attachment point rather than an any atom. */
    private boolean starIsAttachment;
    /**
     * Identity set of the atoms written in lower case, which decides whether an implicit bond is
     * aromatic.
     */
    private Map aromatic;
    /**
     * For each bracket atom, the H count written in it, compared with the valence rules after
     * parsing.
     */
    private Map bracketH;

    protected Molecule readInto(Molecule mol, MDocument doc) throws IOException {
        String line = readNonBlankLine();
        if (line == null) {
            return null;
        }
        line = line.trim();
        // Example: "CO |(0,0,;1.5,0,)| methanol" gives the string CO, the coordinate text
        // (0,0,;1.5,0,) and the name methanol.
        int sp = indexOfSpace(line);
        String rest = (sp < 0) ? "" : line.substring(sp).trim();
        String coords = null;
        // Only a |...| block directly after the string is an extension, and it must have a closing
        // bar.
        if (rest.startsWith("|")) {
            int end = rest.indexOf('|', 1);
            if (end < 0) {
                throw error("Unterminated |...| extension");
            }
            coords = rest.substring(1, end);
            rest = rest.substring(end + 1).trim();
        }
        // Parsing comes first because coordinates are assigned by the atom order parse returns.
        List order = parse((sp < 0) ? line : line.substring(0, sp), mol, false);
        if (rest.length() > 0) {
            mol.setName(rest);
        }
        // Only the text between '(' and the first ')' is read as coordinates.
        if (coords != null && coords.startsWith("(")) {
            readCoordinates(coords.substring(1, coords.indexOf(')')), order, mol);
        }
        mol.setInputFormat(getFormat());
        return mol;
    }

    /**
     * Reads the next line that is not blank.
     * @return the line, or null at the end
     */
    protected String readNonBlankLine() throws IOException {
        String line;
        do {
            line = readLine();
        } while (line != null && line.trim().length() == 0);
        return line;
    }

    static int indexOfSpace(String line) {
        for (int i = 0; i < line.length(); i++) {
            if (Character.isWhitespace(line.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private void readCoordinates(String text, List order, Molecule mol) throws IOException {
        // The -1 limit keeps empty fields, so an entry 1.5,0, has an empty z that counts as 0.
        String[] xyz = text.split(";", -1);
        boolean threeD = false;
        // Entries are matched to atoms by position; extra entries are ignored, and atoms past the
        // last entry keep their coordinates.
        for (int i = 0; i < xyz.length && i < order.size(); i++) {
            String[] c = xyz[i].split(",", -1);
            try {
                double z = (c.length > 2 && c[2].length() > 0) ? Double.parseDouble(c[2]) : 0;
                ((MolAtom)order.get(i)).setXYZ(Double.parseDouble(c[0]), Double.parseDouble(c[1]), z);
                // The molecule becomes 3D only if some z is not zero; all-zero z values give 2D.
                threeD |= z != 0;
            } catch (RuntimeException ex) {
                throw error("Invalid coordinates " + xyz[i]);
            }
        }
        mol.setDim(threeD ? 3 : 2);
    }

    //========================================================================
    // Structure

    /**
     * Parses a SMILES (or, for the smarts format, SMARTS) string into the molecule.
     * @param attachments whether '*' atoms are attachment points
     * @return the atoms in the order of the string
     */
    protected List parse(String str, Molecule mol, boolean attachments) throws IOException {
        s = str;
        pos = 0;
        query = "smarts".equals(getFormat());
        starIsAttachment = attachments;
        aromatic = new IdentityHashMap();
        bracketH = new IdentityHashMap();
        List order = new ArrayList();
        // branches holds the atom each open '(' returns to; rings maps an open ring number to its
        // atom and the bond written when it opened.
        Deque branches = new ArrayDeque();
        Map rings = new HashMap();
        MolAtom prev = null;
        String bond = null;
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (c == '(') {
                if (prev == null) {
                    throw error("Branch without an atom at " + (pos + 1));
                }
                // In CC(O)N the second C is saved at '(' and restored at ')', so N bonds to it.
                branches.push(prev);
                pos++;
            } else if (c == ')') {
                if (branches.isEmpty()) {
                    throw error("Unmatched ')' at " + (pos + 1));
                }
                prev = (MolAtom)branches.pop();
                pos++;
            } else if (c == '.') {
                // A dot starts a new fragment: the next atom gets no bond to the previous one.
                prev = null;
                pos++;
            } else if (isBondChar(c)) {
                // A run of bond characters is kept as one expression, so SMARTS "-,=" or "!@"
                // reaches addBond whole.
                int start = pos;
                while (pos < s.length() && isBondChar(s.charAt(pos))) {
                    pos++;
                }
                bond = s.substring(start, pos);
            } else if (Character.isDigit(c) || c == '%') {
                if (prev == null) {
                    throw error("Ring closure without an atom at " + (pos + 1));
                }
                // The first use of a number opens a ring with the current atom and pending bond;
                // the second closes it with the bond written at closing, else the one from
                // opening, e.g. C=1CCCCC1 closes with a double bond. The number is then free for a
                // new ring.
                Integer n = Integer.valueOf(ringNumber());
                Object[] open = (Object[])rings.remove(n);
                if (open == null) {
                    rings.put(n, new Object[] {prev, bond});
                } else {
                    addBond(mol, (MolAtom)open[0], prev, (bond != null) ? bond : (String)open[1]);
                }
                bond = null;
            } else {
                MolAtom a = readAtom();
                mol.add(a);
                order.add(a);
                if (prev != null) {
                    addBond(mol, prev, a, bond);
                }
                bond = null;
                prev = a;
            }
        }
        // An open branch, an open ring number or a trailing bond is an error, reported in that
        // order of priority.
        if (!branches.isEmpty() || !rings.isEmpty() || bond != null) {
            throw error("Unclosed " + (!branches.isEmpty() ? "branch" : !rings.isEmpty() ? "ring" : "bond"));
        }
        mol.valenceCheck();
        for (int i = 0; i < order.size(); i++) {
            MolAtom a = (MolAtom)order.get(i);
            Integer h = (Integer)bracketH.get(a);
            // Atoms read without brackets have no entry and keep the count the rules give; a
            // bracket atom whose written count differs gets a valence property of half of
            // twicesumbonds(false, false) plus that count, then its own valence check.
            if (h != null && a.getImplicitHcount() != h.intValue()) {
                a.setValenceProp(a.twicesumbonds(false, false) / 2 + h.intValue());
                a.valenceCheck();
            }
        }
        return order;
    }

    private boolean isBondChar(char c) {
        // '$' is accepted in SMILES too, but addBond rejects it there; in SMARTS the extra
        // characters allow expressions such as ~, @ and !@.
        return "-=#$:/\\".indexOf(c) >= 0 || (query && "~@!&,;".indexOf(c) >= 0);
    }

    private int ringNumber() throws IOException {
        // A digit is a number from 0 to 9; '%' needs exactly two digits, e.g. %12 gives 12 and
        // moves pos past all three characters, while %1 is an error.
        if (s.charAt(pos) != '%') {
            return s.charAt(pos++) - '0';
        }
        if (pos + 3 > s.length() || !Character.isDigit(s.charAt(pos + 1)) || !Character.isDigit(s.charAt(pos + 2))) {
            throw error("Invalid ring number at " + (pos + 1));
        }
        pos += 3;
        return Integer.parseInt(s.substring(pos - 2, pos));
    }

    private void addBond(Molecule mol, MolAtom a, MolAtom b, String expr) throws IOException {
        // An atom cannot bond to itself or twice to one neighbour, so C11 or a ring closure onto
        // an existing bond is an error.
        if (a == b || a.getBondTo(b) != null) {
            throw error("Duplicate bond or ring closure on one atom");
        }
        int type;
        if (query) {
            // In SMARTS an implicit bond matches single or aromatic, and / or \ counts as single.
            if (expr == null) {
                type = MolBond.SINGLE_OR_AROMATIC;
            } else if (expr.equals("/") || expr.equals("\\")) {
                type = MolBond.SINGLE;
            } else {
                type = 0;
                for (int i = 0; i < QUERY_BONDS.length; i++) {
                    type = QUERY_BONDS[i].equals(expr) ? i + 1 : type;
                }
                if (type == 0) {
                    mol.add(new QueryBond(a, b, expr));
                    return;
                }
            }
        } else if (expr == null) {
            // With no bond written, two lower-case atoms get an aromatic bond and any other pair a
            // single bond.
            type = (aromatic.containsKey(a) && aromatic.containsKey(b)) ? MolBond.AROMATIC : MolBond.SINGLE;
        } else {
            // The position in "-=#:/\\" plus one gives the type; 1 to 4 are used as they are, /
            // and \ (5 and 6) become single, and any longer expression such as == or an unlisted
            // character such as $ is rejected.
            type = "-=#:/\\".indexOf(expr.charAt(0)) + 1;
            if (expr.length() > 1 || type < 1) {
                throw error("Unsupported bond " + expr);
            }
            type = (type > 4) ? MolBond.SINGLE : type;
        }
        mol.add(new MolBond(a, b, type));
    }

    //========================================================================
    // Atoms

    private MolAtom readAtom() throws IOException {
        char c = s.charAt(pos);
        if (c == '[') {
            // Brackets are counted by depth so an inner bracket, as in [$([OH]C)], does not end
            // the atom.
            int depth = 0;
            int end = pos;
            do {
                char e = s.charAt(end);
                depth += (e == '[') ? 1 : (e == ']') ? -1 : 0;
                end++;
            } while (depth > 0 && end < s.length());
            if (depth > 0) {
                throw error("Unclosed '[' at " + (pos + 1));
            }
            String content = s.substring(pos + 1, end - 1);
            pos = end;
            return query ? smartsAtom(content) : bracketAtom(content);
        }
        if (c == '*') {
            pos++;
            // A bare * is an attachment point only when parse was called with attachments true.
            return new MolAtom(starIsAttachment ? MolAtom.RGROUP_ATTACHMENT_POINT : MolAtom.ANY);
        }
        if (query && (c == 'A' || c == 'a')) {
            pos++;
            MolAtom a = new MolAtom(MolAtom.ANY);
            // SMARTS a is an any atom limited to aromatic (1), A to aliphatic (2).
            a.setQueryAromaticity((c == 'a') ? 1 : 2);
            return a;
        }
        // Two letters are taken only when they form a two-letter ORGANIC entry such as Cl or Br,
        // so Sc reads as S followed by aromatic c.
        String sym = (pos + 1 < s.length() && ORGANIC.indexOf(s.substring(pos, pos + 2) + " ") >= 0)
                ? s.substring(pos, pos + 2) : s.substring(pos, pos + 1);
        boolean arom = sym.length() == 1 && "bcnops".indexOf(c) >= 0;
        // The upper-case test rejects letters such as l that match only the tail of "Cl ".
        if (!arom && (ORGANIC.indexOf(sym + " ") < 0 || !Character.isUpperCase(c))) {
            throw error("Invalid atom '" + c + "' at " + (pos + 1));
        }
        pos += sym.length();
        MolAtom a = new MolAtom(atnoOf(arom ? sym.toUpperCase() : sym));
        if (arom) {
            aromatic.put(a, a);
        }
        if (query) {
            // In SMARTS a bare element also fixes aromaticity: 1 for lower case, 2 for upper case.
            a.setQueryAromaticity(arom ? 1 : 2);
        }
        return a;
    }

    /**
     * Reads an element symbol at index i of t: two letters if they name an
     * element (or an aromatic symbol), else one.
     * @return the symbol, or null if there is none
     */
    private static String symbolAt(String t, int i) {
        if (i >= t.length() || !Character.isLetter(t.charAt(i))) {
            return null;
        }
        // A capital followed by a lower-case letter is one symbol if atnoOf knows it; a lower-case
        // pair counts only if it is in AROMATIC, such as se or as.
        if (i + 1 < t.length() && Character.isLowerCase(t.charAt(i + 1))) {
            String two = t.substring(i, i + 2);
            if ((Character.isUpperCase(two.charAt(0)) && atnoOf(two) > 0) || AROMATIC.indexOf(two + " ") >= 0) {
                return two;
            }
        }
        String one = t.substring(i, i + 1);
        return (atnoOf(one) > 0 || AROMATIC.indexOf(one + " ") >= 0) ? one : null;
    }

    private MolAtom bracketAtom(String t) throws IOException {
        int i = 0;
        // Leading digits are the isotope, e.g. 13 in [13CH4]; with no digits the isotope is 0.
        while (i < t.length() && Character.isDigit(t.charAt(i))) {
            i++;
        }
        int massno = (i > 0) ? Integer.parseInt(t.substring(0, i)) : 0;
        MolAtom a;
        if (i < t.length() && t.charAt(i) == '*') {
            a = new MolAtom(starIsAttachment ? MolAtom.RGROUP_ATTACHMENT_POINT : MolAtom.ANY);
            i++;
        } else {
            String sym = symbolAt(t, i);
            if (sym == null) {
                throw error("Invalid bracket atom [" + t + "]");
            }
            // A lower-case first letter marks an aromatic atom, whose element comes from the
            // capitalised form, so se becomes Se.
            boolean arom = Character.isLowerCase(sym.charAt(0));
            a = new MolAtom(atnoOf(arom ? Character.toUpperCase(sym.charAt(0)) + sym.substring(1) : sym));
            if (arom) {
                aromatic.put(a, a);
            }
            i += sym.length();
        }
        a.setMassno(massno);
        while (i < t.length() && t.charAt(i) == '@') { // chirality, read over
            i++;
            // After each @, upper-case letters other than H and digits are skipped, so @@ and @SP2
            // are passed over and an H after them starts the H count.
            while (i < t.length() && (Character.isUpperCase(t.charAt(i)) && t.charAt(i) != 'H'
                    || Character.isDigit(t.charAt(i)))) {
                i++;
            }
        }
        int h = 0;
        if (i < t.length() && t.charAt(i) == 'H') {
            i++;
            h = 1;
            // Only one digit is read after H, so H2 gives 2; an H with no digit gives 1.
            if (i < t.length() && Character.isDigit(t.charAt(i))) {
                h = t.charAt(i++) - '0';
            }
        }
        // The count is stored even when it is 0, so a bracket atom with no H written is held to
        // zero H after parsing.
        bracketH.put(a, Integer.valueOf(h));
        int[] charge = readCharge(t, i);
        a.setCharge(charge[0]);
        i = charge[1];
        if (i < t.length() && t.charAt(i) == ':') {
            int start = ++i;
            while (i < t.length() && Character.isDigit(t.charAt(i))) {
                i++;
            }
            // A ':' with no digits after it leaves map number 0.
            a.setAtomMap((i > start) ? Integer.parseInt(t.substring(start, i)) : 0);
        }
        // Any text left after the parts read, such as the x in [C+x], makes the atom invalid.
        if (i != t.length()) {
            throw error("Invalid bracket atom [" + t + "]");
        }
        return a;
    }

    /**
     * @return {charge, index after it}
     */
    private static int[] readCharge(String t, int i) {
        if (i >= t.length() || (t.charAt(i) != '+' && t.charAt(i) != '-')) {
            return new int[] {0, i};
        }
        // After the sign, digits give the size; otherwise each repeat of the sign adds one: +2 and
        // ++ give 2, - gives -1, -- gives -2.
        char sign = t.charAt(i++);
        int n = 1;
        if (i < t.length() && Character.isDigit(t.charAt(i))) {
            int start = i;
            while (i < t.length() && Character.isDigit(t.charAt(i))) {
                i++;
            }
            n = Integer.parseInt(t.substring(start, i));
        } else {
            while (i < t.length() && t.charAt(i) == sign) {
                n++;
                i++;
            }
        }
        return new int[] {(sign == '+') ? n : -n, i};
    }

    //========================================================================
    // SMARTS atoms

    /** A node of a SMARTS atom expression: an operator with operands, or a primitive. */
    private static final class Node {
        final char op; // ';' ',' '&' '!' or 'p' for a primitive
        final List operands = new ArrayList();
        /** e element, * a A, H h D X R r v with a number, + charge, i isotope, ? other */
        char kind;
        /**
         * -1 means no number was given.
         */
        int value = -1;
        /** of an element: 0 unspecified (#n), 1 aromatic, 2 aliphatic */
        int arom;

        Node(char op) {
            this.op = op;
        }
    }

    /**
     * Cursor over the bracket content of the SMARTS atom being parsed.
     */
    private String expr;
    private int epos;

    private MolAtom smartsAtom(String content) throws IOException {
        expr = content;
        epos = 0;
        Node root = parseBinary(';');
        // The whole content must be used up; a stray character such as ')' stops the parse early
        // and is reported here.
        if (epos != expr.length()) {
            throw error("Invalid SMARTS atom [" + content + "]");
        }
        List elements = new ArrayList();
        List notElements = new ArrayList();
        List props = new ArrayList();
        boolean complex = false;
        // parseBinary returns a lone operand without a wrapper, so a root that is not a ';' node
        // is a single term.
        List terms = (root.op == ';') ? root.operands : single(root);
        for (int i = 0; i < terms.size(); i++) {
            Node term = (Node)terms.get(i);
            // A ',' term is an element list, as C,N in [C,N;H1]; it makes the atom complex if
            // elements were already collected or if any choice is not a plain element.
            if (term.op == ',') {
                complex |= !elements.isEmpty();
                for (int k = 0; k < term.operands.size(); k++) {
                    Node d = (Node)term.operands.get(k);
                    complex |= d.kind != 'e';
                    elements.add(d);
                }
                continue;
            }
            // Within an '&' term, a negated element goes to the not-list, an element to the
            // elements and a usable property to props; anything else, such as $(...) or a negated
            // property, makes the atom complex.
            List factors = (term.op == '&') ? term.operands : single(term);
            for (int k = 0; k < factors.size(); k++) {
                Node f = (Node)factors.get(k);
                Node negated = (f.op == '!') ? (Node)f.operands.get(0) : null;
                if (negated != null && negated.kind == 'e') {
                    notElements.add(negated);
                } else if (f.kind == 'e') {
                    complex |= !elements.isEmpty();
                    elements.add(f);
                } else if (f.kind == '+' || f.kind == 'i' || "*aA".indexOf(f.kind) >= 0
                        || f.kind != '?' && f.kind != 0 && f.value >= 0) {
                    props.add(f);
                } else {
                    complex = true;
                }
            }
        }
        // Elements and negated elements together, as in [C;!N], also make the atom complex.
        complex |= !elements.isEmpty() && !notElements.isEmpty();
        List list = elements.isEmpty() ? notElements : elements;
        MolAtom a;
        if (complex) {
            // A complex atom keeps the whole bracket text as its query string, with the element if
            // exactly one was named, else as an any atom, and gets no other property.
            a = new MolAtom((elements.size() == 1) ? ((Node)elements.get(0)).value : MolAtom.ANY);
            a.setQuerystr("[" + content + "]");
            return a;
        } else if (list.isEmpty()) {
            a = new MolAtom(MolAtom.ANY);
        } else if (list.size() == 1 && notElements.isEmpty()) {
            a = new MolAtom(((Node)list.get(0)).value);
        } else {
            a = new MolAtom(notElements.isEmpty() ? MolAtom.LIST : MolAtom.NOTLIST);
            int[] atnos = new int[list.size()];
            for (int i = 0; i < atnos.length; i++) {
                atnos[i] = ((Node)list.get(i)).value;
            }
            a.setList(atnos);
        }
        // The aromaticity is the one all listed elements share, else 0: [c,n] gives 1, [c,N] gives
        // 0; a not-list gets none set.
        int arom = list.isEmpty() ? 0 : ((Node)list.get(0)).arom;
        for (int i = 1; i < list.size(); i++) {
            arom = (((Node)list.get(i)).arom == arom) ? arom : 0;
        }
        if (notElements.isEmpty()) {
            a.setQueryAromaticity(arom);
        }
        // Properties are applied after the list aromaticity, so an a or A overrides it, e.g. [C;a]
        // ends up aromatic.
        for (int i = 0; i < props.size(); i++) {
            Node p = (Node)props.get(i);
            if (p.kind == 'a' || p.kind == 'A') {
                a.setQueryAromaticity((p.kind == 'a') ? 1 : 2);
            } else if (p.kind == '+') {
                a.setCharge(p.value);
            } else if (p.kind == 'i') {
                a.setMassno(p.value);
            } else if (p.kind != '*') {
                a.setQProp(String.valueOf(p.kind), p.value); // "v" sets the valence property
            }
        }
        return a;
    }

    private static List single(Node n) {
        List l = new ArrayList();
        l.add(n);
        return l;
    }

    /**
     * Parses operands joined by the operator, ';' binding loosest, then ',',
     * then '&amp;' (also written by putting operands side by side).
     */
    private Node parseBinary(char op) throws IOException {
        // Each level parses operands of the next tighter level: ';' over ',', ',' over '&', and
        // '&' over unary operands.
        char next = (op == ';') ? ',' : '&';
        Node first = (op == '&') ? parseUnary() : parseBinary(next);
        Node n = new Node(op);
        n.operands.add(first);
        while (epos < expr.length()) {
            char c = expr.charAt(epos);
            if (c == op) {
                epos++;
            } else if (op != '&' || c == ';' || c == ',') {
                break;
            }
            n.operands.add((op == '&') ? parseUnary() : parseBinary(next));
        }
        // A single operand is returned as it is, so [C] yields a primitive rather than an operator
        // node.
        return (n.operands.size() == 1) ? first : n;
    }

    private Node parseUnary() throws IOException {
        if (epos >= expr.length()) {
            // An operand missing at the end, as in [C&], is an error.
            throw error("Incomplete SMARTS atom [" + expr + "]");
        }
        if (expr.charAt(epos) == '!') {
            epos++;
            Node n = new Node('!');
            // '!' negates the operand after it and may repeat.
            n.operands.add(parseUnary());
            return n;
        }
        return parsePrimitive();
    }

    private Node parsePrimitive() throws IOException {
        Node p = new Node('p');
        char c = expr.charAt(epos);
        // The symbol is read first so two-letter elements win over one-letter primitives: As is
        // arsenic, not A then s, and Hg is mercury, not H.
        String sym = symbolAt(expr, epos);
        boolean twoLetters = sym != null && sym.length() == 2;
        if (Character.isDigit(c)) {
            p.kind = 'i';
            p.value = number(0);
        } else if (c == '#') {
            epos++;
            p.kind = 'e';
            p.value = number(-1);
            // #n needs a positive number; # alone gives -1 and is rejected.
            if (p.value < 1) {
                throw error("Invalid atomic number in [" + expr + "]");
            }
        } else if (c == '+' || c == '-') {
            int[] ch = readCharge(expr, epos);
            p.kind = '+';
            p.value = ch[0];
            epos = ch[1];
        } else if (c == '$') { // recursive SMARTS
            // Only the balanced parentheses are skipped; their content is not checked, and the
            // primitive makes the atom complex.
            int depth = 0;
            epos++;
            do {
                char e = expr.charAt(epos++);
                depth += (e == '(') ? 1 : (e == ')') ? -1 : 0;
            } while (depth > 0 && epos < expr.length());
            p.kind = '?';
        } else if (c == '@') { // chirality
            // @ and any ? after it are skipped as chirality and make the atom complex.
            while (epos < expr.length() && "@?".indexOf(expr.charAt(epos)) >= 0) {
                epos++;
            }
            p.kind = '?';
        } else if (!twoLetters && "*aA".indexOf(c) >= 0) {
            epos++;
            p.kind = c;
        } else if (!twoLetters && "HhDXRrvx".indexOf(c) >= 0 && !(c == 'H' && isHydrogenElement())) {
            epos++;
            // Without a number, R, r and x get -1 and the others 1, so D means D1; x is kept only
            // as the other kind.
            p.value = number((c == 'R' || c == 'r' || c == 'x') ? -1 : 1);
            p.kind = (c == 'x') ? '?' : c;
        } else if (sym != null) {
            epos += sym.length();
            p.kind = 'e';
            boolean arom = Character.isLowerCase(sym.charAt(0));
            // Lower case is aromatic (1), upper case aliphatic (2); #n leaves 0.
            p.arom = arom ? 1 : 2;
            p.value = atnoOf(arom ? Character.toUpperCase(sym.charAt(0)) + sym.substring(1) : sym);
        } else {
            throw error("Invalid SMARTS atom [" + expr + "]");
        }
        return p;
    }

    /**
     * @return whether the H at the current position is the hydrogen element:
     * only an isotope comes before it, and no element after it
     */
    private boolean isHydrogenElement() {
        // [2H] and [H+] give hydrogen; the C before it in [CH], or after it in [H,C], makes H a
        // property.
        for (int i = 0; i < epos; i++) {
            if (!Character.isDigit(expr.charAt(i))) {
                return false;
            }
        }
        for (int i = epos + 1; i < expr.length(); i++) {
            String sym = symbolAt(expr, i);
            // A '#' after it also makes it a property, as in [H;#6].
            if (expr.charAt(i) == '#' || sym != null && "HhDXRrvx".indexOf(sym) < 0) {
                return false;
            }
        }
        return true;
    }

    private int number(int dflt) {
        int start = epos;
        while (epos < expr.length() && Character.isDigit(expr.charAt(epos))) {
            epos++;
        }
        // With no digits at epos, the default is returned and epos stays where it was.
        return (epos > start) ? Integer.parseInt(expr.substring(start, epos)) : dflt;
    }
}
