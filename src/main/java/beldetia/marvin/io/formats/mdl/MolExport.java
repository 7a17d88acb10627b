/*
 * Serializes a molecule as V2000 molfile text, either alone or as a record of the format chosen at
 * open. convert takes a document's main molecule, sends reactions in rxn format to writeRxn, and
 * wraps everything else in writeMolfile. writeMolfile first takes an expanded copy and then writes
 * the header, counts, atom and bond lines, property lines and S-group lines. Atom numbers in every
 * line are the copy's indices plus 1. For sdf and cssdf, the molecule's properties follow as data
 * items and the record ends with $$$$.
 */
package beldetia.marvin.io.formats.mdl;

import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes MDL molfiles (V2000); for sdf and cssdf each record also holds the
 * molecule's properties as data items and ends with <code>$$$$</code>; rxn
 * writes reactions as MDL reaction files (other molecules as molfiles).
 * Symbols and codes are those {@link MolImport} reads.
 */
public class MolExport extends MolExportModule {

    public String convert(Object o) throws IOException {
        // For a document only the main molecule graph is written; its other objects are dropped.
        Molecule mol = (o instanceof MDocument) ? (Molecule)((MDocument)o).getMainMoleculeGraph() : (Molecule)o;
        StringBuilder sb = new StringBuilder();
        String fmt = getFormat();
        // A reaction gets the reaction-file layout only in rxn format. In every other format it
        // goes through writeMolfile like any molecule, and a plain molecule in rxn format gets a
        // molfile with no $$$$ line.
        if (fmt.equals("rxn") && mol instanceof RxnMolecule) {
            writeRxn((RxnMolecule)mol, sb);
            return sb.toString();
        }
        writeMolfile(mol, sb);
        // Only sdf and cssdf get data items and a terminator; any other format name yields the
        // bare molfile.
        if (fmt.equals("sdf") || fmt.equals("cssdf")) {
            writeData(mol, sb);
            sb.append("$$$$\n");
        }
        return sb.toString();
    }

    /**
     * Writes an MDL reaction: the header, the counts of reactants, products
     * and agents (if any), and a molfile after <code>$MOL</code> for each.
     */
    private void writeRxn(RxnMolecule rxn, StringBuilder sb) {
        // The header is $RXN, then the name line (empty when the name is null), a program line and
        // an empty line.
        sb.append("$RXN\n").append((rxn.getName() != null) ? rxn.getName() : "").append("\n  Beldetia\n\n");
        sb.append(String.format("%3d%3d", rxn.getReactantCount(), rxn.getProductCount()));
        // The agent count is appended only when agents exist, so a reaction with 2 reactants and 1
        // product gives "  2  1".
        sb.append((rxn.getAgentCount() > 0) ? String.format("%3d\n", rxn.getAgentCount()) : "\n");
        // Components are written as reactants, then products, then agents, each after a $MOL line.
        // This matches the order of the counts.
        int[] roles = {RxnMolecule.REACTANTS, RxnMolecule.PRODUCTS, RxnMolecule.AGENTS};
        for (int r = 0; r < roles.length; r++) {
            for (int i = 0; i < rxn.getComponentCount(roles[r]); i++) {
                sb.append("$MOL\n");
                writeMolfile(rxn.getComponent(roles[r], i), sb);
            }
        }
    }

    //========================================================================
    // Molfile

    void writeMolfile(Molecule mol, StringBuilder sb) {
        // Everything below reads the expanded copy, so the atom indices from indexOf in bonds,
        // properties and S-groups all refer to the same atom list.
        mol = beldetia.struc.sgroup.MoleculeSgroups.expandedCopy(mol); // contracted groups written expanded
        String name = mol.getName();
        sb.append((name != null) ? name : "").append('\n');
        // The program line carries the current time as MMddyyHHmm, then 3D when dim is 3 and 2D
        // otherwise. It is followed by an empty comment line.
        sb.append("  Beldetia").append(new SimpleDateFormat("MMddyyHHmm", Locale.US).format(new Date()))
                .append((mol.getDim() == 3) ? "3D" : "2D").append("\n\n");
        int natoms = mol.getAtomCount();
        int nbonds = mol.getBondCount();
        // Locale.US keeps the digits ASCII whatever the default locale.
        sb.append(String.format(Locale.US, "%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", natoms, nbonds));
        for (int i = 0; i < natoms; i++) {
            MolAtom a = mol.getAtom(i);
            int v = a.getValenceProp();
            // Coordinates use 10.4 fields, and z is written even for 2D. The valence field maps a
            // negative value to 0 and a value of 0 to 15, and writes any other value unchanged.
            sb.append(String.format(Locale.US, "%10.4f%10.4f%10.4f %-3s 0  0  0  0  0%3d  0  0  0%3d%3d  0\n",
                    a.getX(), a.getY(), a.getZ(), symbol(a), (v < 0) ? 0 : (v == 0) ? 15 : v,
                    a.getAtomMap(), a.getReactionStereo()));
        }
        for (int i = 0; i < nbonds; i++) {
            writeBond(mol, mol.getBond(i), sb);
        }
        writeProperties(mol, sb);
        writeSgroups(mol, sb);
        sb.append("M  END\n");
    }

    /**
     * Query, pseudo and R-group codes get their molfile symbols here. writeProperties also
     * compares this result with the alias to decide whether an alias line is needed.
     */
    private static String symbol(MolAtom a) {
        int atno = a.getAtno();
        switch (atno) {
            case MolAtom.ANY:
                return "A";
            case MolAtom.HETERO:
                return "Q";
            case MolAtom.LIST:
            case MolAtom.NOTLIST:
                return "L";
            case MolAtom.LP:
                return "LP";
            case MolAtom.RGROUP:
                return "R#";
            case MolAtom.RGROUP_ATTACHMENT_POINT:
            case 133: // star atom of a repeating unit
                return "*";
            case MolAtom.PSEUDO:
                String alias = a.getAliasstr();
                // The three-character symbol field takes an alias of 1 to 3 characters. A longer
                // or empty alias falls back to A, and writeProperties then writes the full alias
                // on its own lines.
                return (alias != null && alias.length() > 0 && alias.length() <= 3) ? alias : "A";
            default:
                // Codes below 1, or at or above MolAtom.LIST, that no case above covered are
                // written as A.
                if (atno < 1 || atno >= MolAtom.LIST) {
                    return "A";
                }
                // A hydrogen that prefers its isotope symbol gets that symbol from its mass
                // number, and atomValue then writes no ISO entry for it.
                return (atno == 1 && a.isSpecIsotopeSymbolPreferred())
                        ? MolAtom.symbolOf(1, a.getMassno()) : MolAtom.symbolOf(atno);
        }
    }

    private static void writeBond(Molecule mol, MolBond b, StringBuilder sb) {
        int flags = b.getFlags();
        int type = b.getType();
        int stereo = 0;
        // Up maps to 1, down to 6 and wavy to 4. With none of these, a bond that has both CIS and
        // TRANS set gets 3; otherwise the stereo field is 0.
        switch (flags & MolBond.STEREO1_MASK) {
            case MolBond.UP:
                stereo = 1;
                break;
            case MolBond.DOWN:
                stereo = 6;
                break;
            case MolBond.WAVY:
                stereo = 4;
                break;
            default:
                if ((flags & (MolBond.CIS | MolBond.TRANS)) == (MolBond.CIS | MolBond.TRANS)) {
                    stereo = 3;
                }
        }
        int topo = flags & MolBond.TOPOLOGY_MASK;
        // The reacting-center bits start at bit 12 and index MolImport.REACTING_CENTERS. A value
        // beyond that table is written as 1.
        int rc = (flags & MolBond.REACTING_CENTER_MASK) >> 12;
        // The atom numbers are 1-based indices in the expanded copy. A type outside 1 to 9 becomes
        // 8. Topology is written as 1 for ring, 2 for chain and 0 otherwise.
        sb.append(String.format(Locale.US, "%3d%3d%3d%3d  0%3d%3d\n", mol.indexOf(b.getAtom1()) + 1,
                mol.indexOf(b.getAtom2()) + 1, (type < 1 || type > 9) ? 8 : type, stereo,
                (topo == MolBond.TOPOLOGY_RING) ? 1 : (topo == MolBond.TOPOLOGY_CHAIN) ? 2 : 0,
                (rc < MolImport.REACTING_CENTERS.length) ? MolImport.REACTING_CENTERS[rc] : 1));
    }

    private static void writeProperties(Molecule mol, StringBuilder sb) {
        // Each key is turned into per-atom numbers by atomValue, and atoms whose number is 0 are
        // left out.
        String[] keys = {"CHG", "RAD", "ISO", "RGP", "APO", "SUB", "UNS", "RBC"};
        for (int k = 0; k < keys.length; k++) {
            List pairs = new ArrayList();
            for (int i = 0; i < mol.getAtomCount(); i++) {
                int v = atomValue(mol.getAtom(i), keys[k]);
                if (v != 0) {
                    pairs.add(new int[] {i + 1, v});
                }
            }
            // Pairs are written at most 8 to a line, so 10 charged atoms give one CHG line of 8
            // and one of 2.
            for (int i = 0; i < pairs.size(); i += 8) {
                int n = Math.min(8, pairs.size() - i);
                sb.append("M  ").append(keys[k]).append(String.format("%3d", n));
                for (int j = i; j < i + n; j++) {
                    int[] p = (int[])pairs.get(j);
                    sb.append(String.format(" %3d %3d", p[0], p[1]));
                }
                sb.append('\n');
            }
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            int[] list = a.getList();
            // An atom list is written as ALS with T for a negated list and F otherwise, followed
            // by one left-justified four-character symbol per element.
            if ((a.getAtno() == MolAtom.LIST || a.getAtno() == MolAtom.NOTLIST) && list != null) {
                sb.append(String.format("M  ALS %3d%3d %c ", i + 1, list.length,
                        (a.getAtno() == MolAtom.NOTLIST) ? 'T' : 'F'));
                for (int j = 0; j < list.length; j++) {
                    sb.append(String.format("%-4s", MolAtom.symbolOf(list[j])));
                }
                sb.append('\n');
            }
            String alias = a.getAliasstr();
            // An alias that the atom line already shows as its symbol is not repeated here; any
            // other non-empty alias gets an A line followed by the alias text.
            if (alias != null && alias.length() > 0 && !symbol(a).equals(alias)) {
                sb.append(String.format("A  %3d\n", i + 1)).append(alias).append('\n');
            }
            if (a.getExtraLabel() != null) {
                sb.append(String.format("V  %3d ", i + 1)).append(a.getExtraLabel()).append('\n');
            }
        }
    }

    /**
     * Writes the S-groups that have an MDL type (all but multicenter groups).
     */
    private static void writeSgroups(Molecule mol, StringBuilder sb) {
        // Only groups whose type has a non-null entry in MolImport.SGROUP_TYPES are written. Each
        // group's molfile number is its position in this filtered list, not in the molecule.
        List groups = new ArrayList();
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (MolImport.SGROUP_TYPES[mol.getSgroup(i).getType()] != null) {
                groups.add(mol.getSgroup(i));
            }
        }
        List sty = new ArrayList();
        List sst = new ArrayList();
        List scn = new ArrayList();
        List spl = new ArrayList();
        List exp = new ArrayList();
        for (int i = 0; i < groups.size(); i++) {
            Sgroup sg = (Sgroup)groups.get(i);
            String index = String.format("%3d", i + 1);
            sty.add(index + " " + MolImport.SGROUP_TYPES[sg.getType()]);
            if (sg.getSubType() > 0 && sg.getSubType() < MolImport.SUBTYPES.length) {
                sst.add(index + " " + MolImport.SUBTYPES[sg.getSubType()]);
            }
            if (sg instanceof RepeatingUnitSgroup) {
                scn.add(index + " " + MolImport.CONNECTIVITIES[((RepeatingUnitSgroup)sg).getConnectivity()] + " ");
            }
            // A parent that was filtered out has no molfile number, so no SPL entry is written for
            // it.
            if (groups.contains(sg.getParentSgroup())) {
                spl.add(index + String.format(" %3d", groups.indexOf(sg.getParentSgroup()) + 1));
            }
            // Every superatom group whose xstate is not XSTATE_C is listed in the SDS EXP line.
            if (sg instanceof SuperatomSgroup && ((SuperatomSgroup)sg).getXState() != SuperatomSgroup.XSTATE_C) {
                exp.add(index);
            }
        }
        writeEntries("M  STY", sty, 8, sb);
        writeEntries("M  SST", sst, 8, sb);
        writeEntries("M  SCN", scn, 8, sb);
        for (int i = 0; i < groups.size(); i++) {
            Sgroup sg = (Sgroup)groups.get(i);
            List atoms = new ArrayList();
            for (int k = 0; k < sg.getAtomCount(); k++) {
                atoms.add(String.format("%3d", mol.indexOf(sg.getAtom(k)) + 1));
            }
            // Atom lists go at most 15 to a line, so a group of 20 atoms gives one SAL line of 15
            // and one of 5.
            writeEntries(String.format("M  SAL %3d", i + 1), atoms, 15, sb);
            if (sg instanceof DataSgroup) {
                writeData(i + 1, (DataSgroup)sg, sb);
            } else if (sg.getSubscript() != null) {
                sb.append(String.format("M  SMT %3d ", i + 1)).append(sg.getSubscript()).append('\n');
            }
        }
        writeEntries("M  SPL", spl, 8, sb);
        writeEntries("M  SDS EXP", exp, 15, sb);
    }

    /**
     * Writes lines of a count and at most max entries each, every entry
     * after a space.
     */
    private static void writeEntries(String head, List entries, int max, StringBuilder sb) {
        for (int i = 0; i < entries.size(); i += max) {
            int n = Math.min(max, entries.size() - i);
            sb.append(head).append(String.format("%3d", n));
            for (int j = i; j < i + n; j++) {
                sb.append(' ').append(entries.get(j));
            }
            sb.append('\n');
        }
    }

    private static void writeData(int index, DataSgroup d, StringBuilder sb) {
        // The field name is padded and cut to 30 characters and the units to 20, with T as the
        // field type. The regex strips the padding spaces left at the end of the line.
        sb.append(String.format(Locale.US, "M  SDT %3d %-30.30s%-2s%-20.20s  %s\n", index,
                (d.getFieldName() != null) ? d.getFieldName() : "", "T",
                (d.getUnits() != null) ? d.getUnits() : "", (d.getQueryOp() != null) ? d.getQueryOp() : "")
                .replaceAll(" +\n", "\n"));
        // A position line is written only for groups with an absolute position, holding its x and
        // y and three one-letter flags.
        if (d.getAbsoluteXY() != null) {
            sb.append(String.format(Locale.US, "M  SDD %3d %10.4f%10.4f    %s%s%s\n", index,
                    d.getAbsoluteXY().x, d.getAbsoluteXY().y, d.isAbsolutePlacement() ? "A" : "R",
                    d.isDataDetached() ? "D" : "A", d.isUnitDisplayed() ? "U" : " ").replaceAll(" +\n", "\n"));
        }
        String data = (d.getData() != null) ? d.getData() : "";
        // last is the start of the final chunk when the data is cut into 69-character pieces. With
        // 150 characters last is 138, so two SCD lines cover 0 to 138 and SED takes the last 12.
        // With exactly 69 characters, or none, last is 0 and a single SED line holds all the data.
        int last = (data.length() == 0) ? 0 : (data.length() - 1) / 69 * 69; // lines of 69 characters
        for (int k = 0; k < last; k += 69) {
            sb.append(String.format("M  SCD %3d ", index)).append(data, k, k + 69).append('\n');
        }
        sb.append(String.format("M  SED %3d ", index)).append(data.substring(last)).append('\n');
    }

    private static int atomValue(MolAtom a, String key) {
        if (key.equals("CHG")) {
            return a.getCharge();
        } else if (key.equals("RAD")) {
            int r = a.getRadical();
            // Radical code 1 gives 2, 6 gives 1, and 10 or 2 give 3. Every other code gives 0 and
            // is left out.
            return (r == 1) ? 2 : (r == 6) ? 1 : (r == 10 || r == 2) ? 3 : 0;
        } else if (key.equals("ISO")) {
            return (a.getAtno() == 1 && a.isSpecIsotopeSymbolPreferred()) ? 0 : a.getMassno();
        } else if (key.equals("RGP")) {
            return (a.getAtno() == MolAtom.RGROUP) ? a.getRgroup() : 0;
        } else if (key.equals("APO")) {
            return a.getAttach();
        }
        // SUB, UNS and RBC read the query properties s, u and rb. A value of 0 is written as -1, a
        // negative value becomes 0 and is left out, and a positive value is kept.
        int v = a.getQPropAsInt(key.equals("SUB") ? "s" : key.equals("UNS") ? "u" : "rb");
        return (v == 0) ? -1 : (v < 0) ? 0 : v;
    }

    //========================================================================
    // SDfile data

    private static void writeData(Molecule mol, StringBuilder sb) {
        MPropertyContainer props = mol.properties();
        for (int i = 0; i < props.size(); i++) {
            String key = props.getKey(i);
            // Each property becomes an SD data item: a "> <key>" line, the value, and a blank
            // line. Properties that convert to null are skipped.
            String value = MPropHandler.convertToString(props, key);
            if (value != null) {
                sb.append("> <").append(key).append(">\n").append(value).append("\n\n");
            }
        }
    }
}
