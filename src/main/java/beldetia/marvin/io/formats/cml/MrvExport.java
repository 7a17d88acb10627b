/*
 * Serializes a molecule or a document into MRV XML text, one record per convert call. open returns
 * the XML declaration and the opening cml tag, and close returns the closing tag, so a caller
 * calls open once, convert for each record, then close. Each convert call clears three identity
 * maps of atom, bond and S-group ids and the molecule counter. writeMolecule fills those maps
 * before it writes anything that refers to them, and the atom, bond, S-group and point writers
 * then read the ids back. Every value goes through attr, which leaves out nulls and escapes the
 * text.
 */
package beldetia.marvin.io.formats.cml;

import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.QueryBond;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.prop.MByteArrayProp;
import beldetia.struc.prop.MDoubleArrayProp;
import beldetia.struc.prop.MHashProp;
import beldetia.struc.prop.MIntegerArrayProp;
import beldetia.struc.prop.MListProp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes MRV, the program's XML document format, that {@link MrvImport}
 * reads. A file is a <code>cml</code> element holding one
 * <code>MDocument</code> a record:
 * <pre>
 * &lt;MDocument&gt;
 *   &lt;MChemicalStruct&gt;
 *     &lt;molecule molID="m1" title="name" dim="2"&gt;
 *       &lt;propertyList&gt;&lt;property dictRef="key"&gt;&lt;scalar dataType="xsd:string"&gt;value&lt;/scalar&gt;&lt;/property&gt;&lt;/propertyList&gt;
 *       &lt;atomArray&gt;&lt;atom id="a1" elementType="C" x2="0.0" y2="0.0"/&gt;...&lt;/atomArray&gt;
 *       &lt;bondArray&gt;&lt;bond id="b1" atomRefs2="a1 a2" order="1"/&gt;...&lt;/bondArray&gt;
 *       &lt;molecule id="sg1" role="SuperatomSgroup" atomRefs="a1 a2" .../&gt;  (S-groups)
 *     &lt;/molecule&gt;
 *   &lt;/MChemicalStruct&gt;
 *   &lt;MBracket ...&gt;&lt;MPoint x="" y=""/&gt;...&lt;/MBracket&gt;  (graphics objects)
 * &lt;/MDocument&gt;
 * </pre>
 * The atom and bond attributes are listed in {@link MrvImport}.
 */
public class MrvExport extends MolExportModule {

    /** Ids of the atoms, bonds and S-groups written in the current record. */
    private Map atomIds;
    private Map bondIds;
    private Map sgroupIds;
    /**
     * Numbers the molID attributes m1, m2 and so on. It is shared by every molecule in a record,
     * including reaction components and R-group members, and convert resets it.
     */
    private int moleculeCount;

    /**
     * The format and options are stored by the superclass, which lets getFormat and getOptions
     * work during later convert calls.
     */
    public String open(String format, String options) throws IOException {
        super.open(format, options);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cml>\n";
    }

    /**
     * Closes the root element opened by open, so it belongs after the last record.
     */
    public String close() {
        return "</cml>\n";
    }

    public String convert(Object o) throws IOException {
        // Fresh maps for each record make ids restart at a1, b1 and sg1 in every MDocument
        // element. Identity maps give two distinct but equal atoms two different ids.
        atomIds = new IdentityHashMap();
        bondIds = new IdentityHashMap();
        sgroupIds = new IdentityHashMap();
        moleculeCount = 0;
        StringBuilder sb = new StringBuilder("<MDocument>\n");
        // Anything that is not an MDocument is cast to Molecule, so any other type throws
        // ClassCastException.
        if (o instanceof MDocument) {
            writeDocumentObjects((MDocument)o, sb);
        } else {
            writeStructure((Molecule)o, sb);
        }
        sb.append("</MDocument>\n");
        return sb.toString();
    }

    /**
     * Objects are written in document order. Chemical structures go through writeStructure and
     * every other object through writeObject, so a point that refers to atoms finds ids only for
     * atoms written before it in this record.
     */
    private void writeDocumentObjects(MDocument doc, StringBuilder sb) throws IOException {
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MChemicalStruct) {
                writeStructure((Molecule)((MChemicalStruct)o).getMoleculeGraph(), sb);
            } else {
                writeObject(o, sb);
            }
        }
    }

    private void writeStructure(Molecule mol, StringBuilder sb) {
        sb.append("<MChemicalStruct>\n");
        if (mol instanceof RxnMolecule) {
            writeReaction((RxnMolecule)mol, sb);
        } else {
            writeMolecule(mol, sb);
        }
        sb.append("</MChemicalStruct>\n");
    }

    /**
     * Writes a reaction: its name and properties, and the components in
     * <code>reactantList</code>, <code>agentList</code> and <code>productList</code>.
     */
    private void writeReaction(RxnMolecule rxn, StringBuilder sb) {
        sb.append("<reaction");
        attr(sb, "title", rxn.getName());
        sb.append(">\n");
        writeProperties(rxn.properties(), sb);
        // The role index selects both the element name from MrvImport.REACTION_LISTS and the
        // components, so that table must follow the role numbering. A role with no components gets
        // no element at all.
        for (int role = 0; role < MrvImport.REACTION_LISTS.length; role++) {
            if (rxn.getComponentCount(role) > 0) {
                sb.append('<').append(MrvImport.REACTION_LISTS[role]).append(">\n");
                for (int i = 0; i < rxn.getComponentCount(role); i++) {
                    writeMolecule(rxn.getComponent(role, i), sb);
                }
                sb.append("</").append(MrvImport.REACTION_LISTS[role]).append(">\n");
            }
        }
        sb.append("</reaction>\n");
    }

    //========================================================================
    // Molecules

    /**
     * Writes a molecule; of an R-group query the root, then each R-group
     * definition as an <code>Rgroup</code> element holding its members.
     */
    private void writeMolecule(Molecule mol, StringBuilder sb) {
        // For an R-group query, atoms, bonds and S-groups come from the root. The title, dim and
        // properties are still read from mol itself.
        Molecule content = (mol instanceof RgMolecule) ? ((RgMolecule)mol).getRoot() : mol;
        for (int i = 0; i < content.getAtomCount(); i++) {
            if (content.getAtom(i) instanceof SgroupAtom) { // write contracted groups expanded
                content = beldetia.struc.sgroup.MoleculeSgroups.expandedCopy(content); // keeps the groups' xstate
                break;
            }
        }
        // The counter is incremented before use, so the first molecule of a record is m1 and a
        // nested R-group member gets the next number.
        sb.append("<molecule molID=\"m").append(++moleculeCount).append('"');
        attr(sb, "title", mol.getName());
        attr(sb, "dim", String.valueOf(mol.getDim()));
        sb.append(">\n");
        writeProperties(mol.properties(), sb);
        int natoms = content.getAtomCount();
        if (natoms > 0) {
            sb.append("<atomArray>\n");
            // Every atom gets its id before any atom is written, because the ligandOrder of an R
            // atom refers to the ids of its ligands. Numbering continues across molecules in the
            // record: if the first molecule takes a1 to a3, the next one starts at a4.
            for (int i = 0; i < natoms; i++) {
                atomIds.put(content.getAtom(i), "a" + (atomIds.size() + 1));
            }
            for (int i = 0; i < natoms; i++) {
                // Only a dim of 3 gives x3, y3 and z3 coordinates; any other dim writes x2 and y2
                // and drops z.
                writeAtom(content.getAtom(i), mol.getDim() == 3, sb);
            }
            sb.append("</atomArray>\n");
        }
        if (content.getBondCount() > 0) {
            sb.append("<bondArray>\n");
            for (int i = 0; i < content.getBondCount(); i++) {
                // A bond's id can be assigned just before it is written, since a bond element
                // refers only to atom ids, which are already set.
                bondIds.put(content.getBond(i), "b" + (bondIds.size() + 1));
                writeBond(content.getBond(i), sb);
            }
            sb.append("</bondArray>\n");
        }
        // All S-group ids are assigned before any group is written, so a parentSgroup reference
        // resolves even when the parent comes later in the list.
        for (int i = 0; i < content.getSgroupCount(); i++) {
            sgroupIds.put(content.getSgroup(i), "sg" + (sgroupIds.size() + 1));
        }
        for (int i = 0; i < content.getSgroupCount(); i++) {
            writeSgroup(content.getSgroup(i), sb);
        }
        // Each R-group definition is written after the root's S-groups. Its members recurse
        // through writeMolecule and share this record's id maps and counter, which keeps their
        // atom ids distinct from the root's.
        if (mol instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule)mol;
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                sb.append("<Rgroup");
                attr(sb, "rgroupID", String.valueOf(rg.getRgroupId(i)));
                attr(sb, "rlogicRange", rg.getRLogicRange(i));
                // Passing null makes attr leave the attribute out, so restH appears only when it
                // is true.
                attr(sb, "restH", rg.isRLogicRestH(i) ? "true" : null);
                nonzero(sb, "ifThen", rg.getRLogicIfThen(i));
                sb.append(">\n");
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    writeMolecule(rg.getRgroupMember(i, j), sb);
                }
                sb.append("</Rgroup>\n");
            }
        }
        sb.append("</molecule>\n");
    }

    /**
     * The MrvImport special-code table is searched first. Otherwise codes from 1 up to but not
     * including MolAtom.LIST map to element symbols, and anything else is written as "#" and the
     * number, so atno 0 becomes "#0".
     */
    static String elementType(int atno) {
        for (int i = 0; i < MrvImport.SPECIAL_ATNOS.length; i++) {
            if (MrvImport.SPECIAL_ATNOS[i] == atno) {
                return MrvImport.SPECIAL_SYMBOLS[i];
            }
        }
        return (atno > 0 && atno < MolAtom.LIST) ? MolAtom.symbolOf(atno) : "#" + atno;
    }

    private void writeAtom(MolAtom a, boolean threeD, StringBuilder sb) {
        sb.append("<atom");
        attr(sb, "id", (String)atomIds.get(a));
        attr(sb, "elementType", elementType(a.getAtno()));
        if (threeD) {
            attr(sb, "x3", String.valueOf(a.getX()));
            attr(sb, "y3", String.valueOf(a.getY()));
            attr(sb, "z3", String.valueOf(a.getZ()));
        } else {
            attr(sb, "x2", String.valueOf(a.getX()));
            attr(sb, "y2", String.valueOf(a.getY()));
        }
        nonzero(sb, "formalCharge", a.getCharge());
        nonzero(sb, "isotope", a.getMassno());
        if (a.isSpecIsotopeSymbolPreferred()) {
            attr(sb, "mrvSpecIsotopeSymbolPreferred", "1");
        }
        if (a.getRadical() != 0) {
            attr(sb, "radical", MrvImport.radicalName(a.getRadical()));
        }
        nonzero(sb, "mrvMap", a.getAtomMap());
        // lonePair is also written with a value of 0 when the atom has explicit lone pairs, so
        // that case stays distinguishable from no lone-pair information at all.
        if (a.getElectronProp() != 0 || a.hasExplicitLonePairs()) {
            attr(sb, "lonePair", String.valueOf(a.getElectronProp()));
        }
        if (a.getAtno() == MolAtom.RGROUP) {
            attr(sb, "rgroupRef", String.valueOf(a.getRgroup()));
        }
        int[] list = a.getList();
        if (list != null && list.length > 0) {
            StringBuilder l = new StringBuilder();
            for (int i = 0; i < list.length; i++) {
                l.append((i > 0) ? " " : "").append(elementType(list[i]));
            }
            attr(sb, "mrvList", l.toString());
        }
        attr(sb, "mrvAlias", a.getAliasstr());
        attr(sb, "mrvQueryProps", a.getQuerystr());
        attr(sb, "mrvExtraLabel", a.getExtraLabel());
        if (a.getValenceProp() >= 0) {
            attr(sb, "mrvValence", String.valueOf(a.getValenceProp()));
        }
        // Every query property name except "v" is joined as name:value, separated by semicolons.
        // For example, s = 2 and u = 1 give "s:2;u:1". A null name set writes nothing.
        StringBuilder q = new StringBuilder();
        Set names = a.getQPropNameSet(); // null if none
        for (Iterator it = (names != null) ? names.iterator() : null; it != null && it.hasNext();) {
            String name = (String)it.next();
            if (!name.equals("v")) {
                q.append((q.length() > 0) ? ";" : "").append(name).append(':').append(a.getQPropAsInt(name));
            }
        }
        attr(sb, "mrvQProps", (q.length() > 0) ? q.toString() : null);
        nonzero(sb, "mrvQueryAromaticity", a.getQueryAromaticity());
        nonzero(sb, "mrvAttach", a.getAttach());
        nonzero(sb, "attachmentOrder", a.getRgroupAttachmentPointOrder());
        if (a.getAtno() == MolAtom.RGROUP) {
            writeLigandOrder(a, sb);
        }
        // The link-node range is written as min-max, for example "1-4", and only when the maximum
        // is positive.
        if (a.getMaxRepetitions() > 0) {
            attr(sb, "mrvLinkNodeRep", a.getMinRepetitions() + "-" + a.getMaxRepetitions());
        }
        if (a.getStereoGroupType() != 0) {
            // The type indexes MrvImport.STEREO_GROUPS, and a positive group number is appended to
            // that name.
            attr(sb, "mrvStereoGroup", MrvImport.STEREO_GROUPS[a.getStereoGroupType()]
                    + ((a.getStereoGroupNumber() > 0) ? String.valueOf(a.getStereoGroupNumber()) : ""));
        }
        nonzero(sb, "reactionStereo", a.getReactionStereo());
        nonzero(sb, "mrvFlags", a.getFlags());
        sb.append("/>\n");
    }

    /**
     * Writes the ligands of an R atom in their order.
     */
    private void writeLigandOrder(MolAtom a, StringBuilder sb) {
        // ids holds one slot per bond, indexed by ligand order minus 1. An order outside 1 to the
        // bond count leaves its slot null, and that slot is written as "0".
        String[] ids = new String[a.getBondCount()];
        boolean set = false;
        for (int i = 0; i < ids.length; i++) {
            MolAtom lig = a.getLigand(i);
            int order = a.getLigandOrder(lig);
            if (order >= 1 && order <= ids.length) {
                ids[order - 1] = (String)atomIds.get(lig);
                // set becomes true only when some ligand's order differs from its bond position
                // plus 1. When every order matches its position, no attribute is written.
                set |= order != i + 1;
            }
        }
        if (set) {
            StringBuilder l = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                // For example, two ligands a3 and a5 with orders 2 and 1 give "a5 a3".
                l.append((i > 0) ? " " : "").append((ids[i] != null) ? ids[i] : "0");
            }
            attr(sb, "ligandOrder", l.toString());
        }
    }

    private void writeBond(MolBond b, StringBuilder sb) {
        int flags = b.getFlags();
        int type = b.getType();
        sb.append("<bond");
        attr(sb, "id", (String)bondIds.get(b));
        attr(sb, "atomRefs2", atomIds.get(b.getAtom1()) + " " + atomIds.get(b.getAtom2()));
        // Types 1 to 3 are written as numbers and type 4 as "A". Types 5 to 8 index
        // MrvImport.QUERY_BOND_TYPES from 0, so type 5 takes its first entry. A coordinate bond is
        // written as order 1 with a convention attribute, and any other type is written as its
        // number.
        if (type >= 1 && type <= 4) {
            attr(sb, "order", (type == 4) ? "A" : String.valueOf(type));
        } else if (type >= 5 && type <= 8) {
            attr(sb, "queryType", MrvImport.QUERY_BOND_TYPES[type - 5]);
        } else if (type == MolBond.COORDINATE) {
            attr(sb, "order", "1");
            attr(sb, "convention", "cxn:coord");
        } else {
            attr(sb, "order", String.valueOf(type));
        }
        if (b instanceof QueryBond) {
            attr(sb, "mrvQueryProps", b.getQuerystr());
        }
        // The type and stereo bits are masked out because they are already written as order or
        // queryType and as bondStereo. Only the remaining flag bits go into mrvFlags.
        nonzero(sb, "mrvFlags", flags & ~(MolBond.TYPE_MASK | MolBond.STEREO1_MASK));
        sb.append('>');
        // The bond element is left open so that a bondStereo child can go inside it. The stereo
        // bits shifted right by 4 index MrvImport.BOND_STEREOS.
        int stereo = flags & MolBond.STEREO1_MASK;
        if (stereo != 0) {
            sb.append("<bondStereo>").append(MrvImport.BOND_STEREOS[stereo >> 4]).append("</bondStereo>");
        }
        sb.append("</bond>\n");
    }

    //========================================================================
    // S-groups

    private void writeSgroup(Sgroup sg, StringBuilder sb) {
        sb.append("<molecule");
        attr(sb, "id", (String)sgroupIds.get(sg));
        // The S-group type indexes MrvImport.SGROUP_ROLES, so the role names must follow the type
        // numbering.
        attr(sb, "role", MrvImport.SGROUP_ROLES[sg.getType()]);
        attr(sb, "atomRefs", ids(sg.getAtomArray(), atomIds));
        attr(sb, "title", sg.getSubscript());
        nonzero(sb, "subType", sg.getSubType());
        // A charge location of 1 is treated as the default and is not written.
        if (sg.getChargeLocation() != 1) {
            attr(sb, "chargeLocation", String.valueOf(sg.getChargeLocation()));
        }
        // A group with no parent, or whose parent has no id in this record, gets a null lookup
        // result, so attr leaves parentSgroup out.
        attr(sb, "parentSgroup", (String)sgroupIds.get(sg.getParentSgroup()));
        if (sg instanceof SuperatomSgroup) {
            nonzero(sb, "mrvXState", ((SuperatomSgroup)sg).getXState());
        } else if (sg instanceof RepeatingUnitSgroup) {
            RepeatingUnitSgroup sru = (RepeatingUnitSgroup)sg;
            nonzero(sb, "connect", sru.getConnectivity());
            attr(sb, "headBonds", ids(sru.getHeadCrossingBonds(), bondIds));
            attr(sb, "tailBonds", ids(sru.getTailCrossingBonds(), bondIds));
        } else if (sg instanceof DataSgroup) {
            DataSgroup d = (DataSgroup)sg;
            attr(sb, "fieldName", d.getFieldName());
            attr(sb, "fieldData", d.getData());
            nonzero(sb, "fieldType", d.getFieldType());
            attr(sb, "units", d.getUnits());
            attr(sb, "queryOp", d.getQueryOp());
            attr(sb, "context", d.getContext());
            attr(sb, "tag", d.getTag());
            nonzero(sb, "displayedLines", d.getDisplayedLines());
            nonzero(sb, "displayedChars", d.getDisplayedChars());
            // These three flags are always written as true or false, unlike the zero-omitting
            // numeric fields.
            attr(sb, "detached", String.valueOf(d.isDataDetached()));
            attr(sb, "absolute", String.valueOf(d.isAbsolutePlacement()));
            attr(sb, "unitsDisplayed", String.valueOf(d.isUnitDisplayed()));
            DPoint3 p = d.getAbsoluteXY();
            if (p != null) {
                attr(sb, "x", String.valueOf(p.x));
                attr(sb, "y", String.valueOf(p.y));
            }
        } else if (sg instanceof MulticenterSgroup) {
            attr(sb, "center", (String)atomIds.get(((MulticenterSgroup)sg).getCentralAtom()));
        }
        sb.append(">\n");
        // Each bracket is a child element carrying its type and orientation, with its defining
        // points written as nested elements.
        List brackets = sg.getBrackets();
        for (int i = 0; i < brackets.size(); i++) {
            MBracket br = (MBracket)brackets.get(i);
            sb.append("<MBracket");
            attr(sb, "type", String.valueOf(br.getType()));
            attr(sb, "orientation", String.valueOf(br.getBracketOrientation()));
            sb.append(">\n");
            writePoints(br.getPoints(), sb);
            sb.append("</MBracket>\n");
        }
        sb.append("</molecule>\n");
    }

    /**
     * Returns null for a null array, which makes attr drop the attribute. Otherwise it returns the
     * ids separated by spaces; an object with no id appears as "null".
     */
    private static String ids(Object[] objects, Map ids) {
        if (objects == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            sb.append((i > 0) ? " " : "").append(ids.get(objects[i]));
        }
        return sb.toString();
    }

    //========================================================================
    // Graphics objects

    /**
     * Writes a graphics object as an element named by its class, with its
     * attributes and its defining points as child elements.
     */
    private void writeObject(MObject o, StringBuilder sb) {
        // The element name is the object's simple class name. Attribute names and values come from
        // the object's own key list, and keys whose value is null are skipped by attr.
        String name = o.getClass().getSimpleName();
        sb.append('<').append(name);
        List keys = new ArrayList();
        o.addAttributeKeys(keys);
        for (int i = 0; i < keys.size(); i++) {
            attr(sb, (String)keys.get(i), o.getAttribute((String)keys.get(i)));
        }
        sb.append(">\n");
        MPoint[] points = new MPoint[o.getPointCount()];
        for (int i = 0; i < points.length; i++) {
            points[i] = o.getPoint(i);
        }
        writePoints(points, sb);
        sb.append("</").append(name).append(">\n");
    }

    private void writePoints(MPoint[] points, StringBuilder sb) {
        for (int i = 0; i < points.length; i++) {
            MPoint p = points[i];
            sb.append('<').append(p.getClass().getSimpleName());
            // A point tied to atoms is written as atom ids plus optional weights, for example "0.5
            // 0.5". Any other point is written as x, y and z taken from its location.
            if (p instanceof MAtomSetPoint) {
                attr(sb, "atomRefs", ids(((MAtomSetPoint)p).getAtoms(), atomIds));
                double[] w = ((MAtomSetPoint)p).getWeights();
                if (w != null) {
                    StringBuilder ws = new StringBuilder();
                    for (int k = 0; k < w.length; k++) {
                        ws.append((k > 0) ? " " : "").append(w[k]);
                    }
                    attr(sb, "weights", ws.toString());
                }
            } else {
                DPoint3 loc = p.getLocation();
                attr(sb, "x", String.valueOf(loc.x));
                attr(sb, "y", String.valueOf(loc.y));
                attr(sb, "z", String.valueOf(loc.z));
            }
            sb.append("/>\n");
        }
    }

    //========================================================================
    // Properties

    private static void writeProperties(MPropertyContainer props, StringBuilder sb) {
        // An empty container writes no propertyList element at all.
        if (props.size() == 0) {
            return;
        }
        sb.append("<propertyList>\n");
        for (int i = 0; i < props.size(); i++) {
            String key = props.getKey(i);
            MProp p = props.get(key);
            sb.append("<property");
            attr(sb, "dictRef", key);
            attr(sb, "title", key);
            sb.append('>');
            String type = p.getPropType();
            // Integer, double and byte array properties become an array element carrying the type
            // and element count. Their text comes from the property's toString.
            if (p instanceof MIntegerArrayProp || p instanceof MDoubleArrayProp || p instanceof MByteArrayProp) {
                sb.append("<array");
                attr(sb, "dataType", "xsd:" + type);
                attr(sb, "size", String.valueOf(p.getPropArraySize()));
                sb.append('>').append(escape(p.toString())).append("</array>");
            } else {
                String value = MPropHandler.convertToString(p, "mrv");
                sb.append("<scalar");
                // These four types are written as plain xsd scalars. Any other type is marked
                // ENTITY and its value is prefixed with "MProp:" and a type name, so a hash
                // property with value V becomes "MProp:MHashProp:V".
                if (type.equals("string") || type.equals("boolean") || type.equals("integer") || type.equals("double")) {
                    attr(sb, "dataType", "xsd:" + type);
                } else {
                    attr(sb, "dataType", "ENTITY");
                    type = (p instanceof MHashProp) ? "MHashProp" : (p instanceof MListProp) ? "MListProp" : type;
                    value = "MProp:" + type + ":" + value;
                }
                sb.append('>').append(escape(value)).append("</scalar>");
            }
            sb.append("</property>\n");
        }
        sb.append("</propertyList>\n");
    }

    //========================================================================
    // XML text

    static void attr(StringBuilder sb, String name, String value) {
        // A null value omits the attribute entirely. Only the value is escaped, so attribute names
        // must already be valid XML.
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    /**
     * A value of 0 is never written, so a reader has to treat an absent attribute as 0.
     */
    private static void nonzero(StringBuilder sb, String name, int value) {
        if (value != 0) {
            attr(sb, name, String.valueOf(value));
        }
    }

    /**
     * Escapes text for both attribute values and element content. The apostrophe is left as it is,
     * because attributes are always enclosed in double quotes.
     */
    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                // Newline, carriage return and tab become character references because an XML
                // parser normalizes those raw characters in attribute values to spaces.
                case '\n':
                    sb.append("&#10;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\t':
                    sb.append("&#9;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
