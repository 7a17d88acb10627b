package beldetia.marvin.sketch.modules;

import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SgroupBracketGenerator;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's S-group commands: making a group of the selection, changing
 * a group, and attaching data (MolEditor delegates its edit(int, String),
 * replaceGroup and addToSgroupHierarchy here).
 */
public class SgroupEdit {

    /** The edit code of the attach data dialog. */
    public static final int ATTACH_DATA = 32;

    /** Group dialog codes: code, S-group type, subtype. */
    private static final int[][] TYPES = {
        {10, 0, 0}, {11, 1, 0}, {15, 13, 0}, {16, 8, 0}, {17, 9, 0}, {18, 2, 0}, {19, 2, 0},
        {20, 11, 0}, {21, 5, 0}, {22, 5, 1}, {23, 5, 3}, {24, 5, 2}, {25, 6, 0}, {26, 12, 0},
        {27, 15, 0}, {28, 4, 0}, {29, 7, 0}, {30, 3, 0}, {31, 2, 0}
    };

    /** Connectivity codes: head-to-tail, flipped, head-to-head, flipped, either. */
    private static final String[] CONNECTIVITY = {"htn", "htf", "hhn", "hhf", "eun"};

    private SgroupEdit() {
    }

    /**
     * Carries out an edit command with a text argument: a group dialog code
     * makes a group of the selection, {@link #ATTACH_DATA} attaches data.
     */
    public static void edit(MolEditor editor, int code, String arg) {
        Molecule mol = editor.getMol();
        synchronized (mol.getLock()) {
            if (code == ATTACH_DATA) {
                attachData(editor, arg);
            } else if (code == 14) {
                makeRgroup(editor, arg);
            } else {
                makeGroup(editor, code, arg);
            }
        }
        editor.historize();
        editor.updateDisplay();
    }

    // ------------------------------------------------------------ groups

    /**
     * Makes a group of the selection. The argument is the bracket type
     * (1 the default, 0 the other) for the bracketed types, then for the
     * polymers the connectivity code and the label; for the superatom the
     * name, the multiple group the count, the component "c" and its order;
     * types with a charge location end in it (1 atoms, 2 brackets).
     */
    private static void makeGroup(MolEditor editor, int code, String s) {
        int[] t = typeOf(code);
        MolAtom[] atoms = selectedAtoms(editor);
        if (t == null || atoms.length == 0) {
            return;
        }
        Molecule mol = (Molecule) atoms[0].getParent();
        Sgroup sg = createSgroup(mol, t[1]);
        sg.setSubType(t[2]);
        for (MolAtom a : atoms) {
            mol.setSgroupParent(a, sg, true);
        }
        addToSgroupHierarchy(mol, sg, null);
        String label = s;
        int bracket = 1;
        if (code != 10) {
            bracket = s.startsWith("0") ? 0 : 1;
            label = s.substring(Math.min(1, s.length()));
        }
        if (label.length() >= 3 && isPolymer(code)) {
            setConnectivity(sg, label.substring(0, 3));
            label = label.substring(3);
        }
        if (code == 15 || code == 26 || code == 28 || code == 30) {
            sg.setChargeLocation(label.endsWith("2") ? 2 : 1);
            label = label.substring(0, Math.max(0, label.length() - 1));
        }
        setLabel(sg, code == 15 ? label.substring(Math.min(1, label.length())) : label);
        if (sg instanceof SuperatomSgroup) {
            SuperatomSgroup sa = (SuperatomSgroup) sg;
            for (MolBond b : sa.findCrossingBonds()) {
                sa.addAttachmentPoint(sa.hasAtom(b.getAtom1()) ? b.getAtom1() : b.getAtom2());
            }
            editor.unselect();
            sa.contract(0);
        } else {
            SgroupBracketGenerator.generateBracketCoords(sg, bracket);
        }
    }

    private static boolean isPolymer(int code) {
        return code >= 18 && code <= 25 || code == 27 || code == 29 || code == 31;
    }

    private static int[] typeOf(int code) {
        for (int[] t : TYPES) {
            if (t[0] == code) {
                return t;
            }
        }
        return null;
    }

    private static Sgroup createSgroup(Molecule mol, int type) {
        return MolImportModule.createSgroup(mol, type);
    }

    /** Sets the subscript the user wrote; a component's order number gets its "c". */
    private static void setLabel(Sgroup sg, String label) {
        label = label.trim();
        if (sg.getType() == 13) {
            sg.setSubscript(label.length() == 0 || label.equals("none") ? null : "c" + label);
        } else {
            sg.setSubscript(label.length() == 0 || !SgroupValidate.canHaveSubScript(sg.getType()) ? null : label);
        }
    }

    private static void setConnectivity(Sgroup sg, String code) {
        if (sg instanceof RepeatingUnitSgroup) {
            RepeatingUnitSgroup ru = (RepeatingUnitSgroup) sg;
            int i = Arrays.asList(CONNECTIVITY).indexOf(code.toLowerCase());
            ru.setConnectivity(i < 0 || i == 4 ? 0 : i < 2 ? 2 : 1);
            ru.setFlipped(i == 1 || i == 3);
        }
    }

    /**
     * Changes a group: its type, subtype, label, connectivity, charge
     * location and bracket type. A group of another type replaces it on
     * the same atoms.
     *
     * @return the changed or the new group
     */
    public static Sgroup replaceGroup(MolEditor editor, Sgroup sg, int type, int subType, String label,
            String connectivity, int chargeLocation, int bracketType) {
        Molecule mol = sg.getParentMolecule() != null ? sg.getParentMolecule() : editor.getMol();
        Sgroup ng = sg;
        synchronized (mol.getLock()) {
            if (sg.getType() != type) {
                MolAtom[] atoms = sg.getAtomArray();
                mol.ungroupSgroup(sg);
                ng = createSgroup(mol, type);
                for (MolAtom a : atoms) {
                    mol.setSgroupParent(a, ng, true);
                }
                addToSgroupHierarchy(mol, ng, null);
            }
            boolean reexpand = ng instanceof MultipleSgroup && ((MultipleSgroup) ng).contract(0);
            ng.setSubType(subType);
            ng.setChargeLocation(chargeLocation);
            setLabel(ng, label);
            setConnectivity(ng, connectivity);
            if (reexpand) {
                ((MultipleSgroup) ng).expand(0);
            }
            if (type != 0) {
                SgroupBracketGenerator.generateBracketCoords(ng, bracketType);
            }
        }
        editor.historize();
        editor.updateDisplay();
        return ng;
    }

    /**
     * Makes the selected atoms a member of an R-group definition ("R1" or
     * "1"); the molecule becomes an R-group molecule if it is not one.
     */
    private static void makeRgroup(MolEditor editor, String label) {
        MolAtom[] atoms = selectedAtoms(editor);
        String n = label.startsWith("R") ? label.substring(1) : label;
        if (atoms.length == 0) {
            return;
        }
        Molecule mol = editor.getMol();
        RgMolecule rg;
        if (mol instanceof RgMolecule) {
            rg = (RgMolecule) mol;
        } else {
            MDocument doc = editor.getDocument();
            rg = new RgMolecule();
            rg.setRoot(mol);
            ((MChemicalStruct) doc.getObject(0)).setMoleculeGraph(rg);
            rg.setDocument(doc);
        }
        Molecule member = new Molecule();
        Map<MolAtom, MolAtom> copies = new IdentityHashMap<MolAtom, MolAtom>();
        for (MolAtom a : atoms) {
            MolAtom c = a.clone();
            copies.put(a, c);
            member.add(c);
        }
        for (MolAtom a : atoms) {
            for (int i = 0; i < a.getBondCount(); i++) {
                MolBond b = a.getBond(i);
                if (b.getAtom1() == a && copies.containsKey(b.getAtom2())) {
                    member.add(new MolBond(copies.get(a), copies.get(b.getAtom2()), b.getFlags()));
                }
            }
        }
        editor.unselect();
        for (MolAtom a : atoms) {
            rg.removeAtom(a);
        }
        rg.addRgroup(n.trim().length() == 0 ? 1 : Integer.parseInt(n.trim()), member);
    }

    /**
     * Adds a group to the molecule and to the S-group hierarchy: under the
     * given parent, else under the smallest group holding all its atoms;
     * the groups it holds become its children.
     */
    public static void addToSgroupHierarchy(Molecule mol, Sgroup sg, Sgroup parent) {
        mol.addSgroup(sg, true);
        if (parent == null && !sg.isEmpty()) {
            for (int i = 0; i < mol.getSgroupCount(); i++) {
                Sgroup g = mol.getSgroup(i);
                if (g != sg && g.getType() != 10 && g.containsAllAtomsOf(sg)
                        && (parent == null || g.getAtomCount() < parent.getAtomCount())) {
                    parent = g;
                }
            }
        }
        if (parent != null) {
            parent.addChildSgroup(sg);
        }
        if (sg.getType() == 10 || sg.isEmpty()) {
            return;
        }
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup g = mol.getSgroup(i);
            if (g != sg && g != parent && g.getParentSgroup() == parent && sg.containsAllAtomsOf(g)) {
                if (parent != null) {
                    parent.removeChildSgroup(g);
                }
                sg.addChildSgroup(g);
            }
        }
    }

    /**
     * Makes a bond drawn to a contracted superatom take the attachment point
     * of the given order: the point's leaving group goes, and the superatom
     * stays where it is drawn.
     */
    public static void useAttachmentPoint(MolBond bond, SuperatomSgroup sg, int order) {
        Molecule mol = sg.getParentMolecule();
        SgroupAtom sa = sg.getSuperAtom();
        MolAtom other = bond.getOtherAtom(sa);
        DPoint3 at = sa.getLocation();
        sg.expand(0);
        mol.removeBond(bond);
        sg.removeLeavingGroup(Integer.valueOf(order));
        mol.add(new MolBond(other, sg.getAttachmentPointAtom(order), bond.getFlags()));
        sg.contract(0);
        sa.setLocation(at);
    }

    /**
     * Finds the data group whose label is drawn at a point (rotated
     * coordinates), placing the label as the painter does: at its absolute
     * place, or below its atoms.
     *
     * @return the data group, or null
     */
    public static DataSgroup findDataLabel(Molecule mol, MolPainter painter, double x, double y) {
        double px = painter.getOffsetX() + painter.getScale() * x;
        double py = painter.getOffsetY() - painter.getScale() * y;
        double fs = 0.75 * painter.getAtomSize() * painter.getScale();
        for (int i = mol.getSgroupCount() - 1; i >= 0; i--) {
            if (!(mol.getSgroup(i) instanceof DataSgroup)) {
                continue;
            }
            DataSgroup ds = (DataSgroup) mol.getSgroup(i);
            String data = ds.getData();
            if (data == null || data.length() == 0 || ds.getAbsoluteXY() == null && ds.isEmpty()) {
                continue;
            }
            DPoint3 p = painter.getDataLabelOrigin(ds, fs);
            String[] lines = data.split("\n");
            int chars = 0;
            for (String l : lines) {
                chars = Math.max(chars, l.length());
            }
            if (px >= p.x && px <= p.x + 0.6 * fs * chars && py >= p.y - fs && py <= p.y + 1.2 * fs * (lines.length - 1) + 0.3 * fs) {
                return ds;
            }
        }
        return null;
    }

    private static MolAtom[] selectedAtoms(MolEditor editor) {
        MoleculeGraph union = editor.getMol().getGraphUnion();
        List<MolAtom> l = new ArrayList<MolAtom>();
        MoleculeGraph sel = editor.getSelectionMolecule();
        for (int i = 0; i < sel.getAtomCount(); i++) {
            if (union.contains(sel.getAtom(i))) {
                l.add(sel.getAtom(i));
            }
        }
        return l.toArray(new MolAtom[l.size()]);
    }

    // -------------------------------------------------------------- data

    /**
     * Sets the fields of the editor's current data group, or of a new one
     * on the selected atoms (without a selection, on the molecule's atoms). The argument is the attach data dialog's
     * fields, each after the separator U+9999: absolute placement, value,
     * detached, shown characters, shown lines, field name, "mQ" or "none",
     * query operator, tag, units shown, units (U+9998 for none), context.
     */
    private static void attachData(MolEditor editor, String s) {
        String[] f = s.split("\u9999", -1);
        DataSgroup ds = editor.getCurrentDataSgroup();
        if (ds == null) {
            MolAtom[] atoms = selectedAtoms(editor);
            if (atoms.length == 0) {
                atoms = editor.getMol().getAtomArray();
            }
            if (atoms.length == 0) {
                return;
            }
            Molecule mol = (Molecule) atoms[0].getParent();
            ds = new DataSgroup(mol);
            for (MolAtom a : atoms) {
                mol.setSgroupParent(a, ds, true);
            }
            addToSgroupHierarchy(mol, ds, null);
        }
        ds.setAbsolutePlacement(Boolean.parseBoolean(f[1]));
        ds.setData(f[2]);
        ds.setDataDetached(Boolean.parseBoolean(f[3]));
        ds.setDisplayedChars(Integer.parseInt(f[4]));
        ds.setDisplayedLines(Integer.parseInt(f[5]));
        ds.setFieldName(f[6]);
        ds.setQueryOp(f[7].equals("mQ") ? f[8] : null);
        ds.setTag(f[9].trim());
        ds.setUnitDisplayed(Boolean.parseBoolean(f[10]));
        ds.setUnits(f[11].equals("\u9998") ? null : f[11]);
        ds.setContext(f[12]);
        if (f[2].matches("(?i)(https?|ftp|file)://\\S+")) {
            ds.setFieldType(4);
        } else if (ds.getFieldType() == 4) {
            ds.setFieldType(0);
        }
        if (ds.getAbsoluteXY() == null && !ds.isEmpty()) {
            double x = -Double.MAX_VALUE;
            double y = Double.MAX_VALUE;
            for (int i = 0; i < ds.getAtomCount(); i++) {
                x = Math.max(x, ds.getAtom(i).getX());
                y = Math.min(y, ds.getAtom(i).getY());
            }
            ds.setAbsoluteXY(new DPoint3(x + 0.77, y - 0.77, 0));
        }
    }
}
