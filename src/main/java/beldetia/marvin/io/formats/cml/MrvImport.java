/*
 * Collects the whole record text, parses it into a DOM tree, and builds a Molecule, RxnMolecule or
 * RgMolecule from it, plus the graphics objects of a document. readInto chooses the class from the
 * structure element. The readers share the id maps atoms, bonds and sgroups, which are rebuilt for
 * each record, so references (atomRefs2, atomRefs, headBonds, parentSgroup, ligandOrder, point
 * atomRefs) resolve only to objects created earlier in the same record. Atoms are read before
 * bonds, bonds before S-groups, and all S-groups before their parent links. Errors surface as
 * format exceptions from error(), and XML errors also set the line count.
 */
package beldetia.marvin.io.formats.cml;

import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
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
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads MRV, the program's XML document format (see {@link MrvExport} for
 * the layout). A record is an <code>MDocument</code> or a
 * <code>molecule</code> element, alone or under a <code>cml</code> root.
 * <p>
 * Atom attributes: <code>id</code>; <code>elementType</code>, an element
 * symbol or one of <code>L</code> (atom list), <code>NL</code> (negated
 * list), <code>LP</code>, <code>A</code> (any), <code>Q</code> (hetero),
 * <code>R</code> (R-group atom), <code>SA</code> (S-group atom),
 * <code>Pseudo</code>, <code>MC</code> (multicenter), <code>*</code>
 * (attachment point) or <code>#</code> and the atom code;
 * <code>x2 y2</code> or <code>x3 y3 z3</code>; <code>formalCharge</code>,
 * <code>isotope</code>, <code>radical</code> (monovalent, divalent,
 * divalent1, divalent3, trivalent, trivalent2, trivalent4, tetravalent),
 * <code>mrvMap</code>, <code>lonePair</code>, <code>rgroupRef</code>,
 * <code>mrvList</code>, <code>mrvAlias</code>, <code>mrvQueryProps</code>,
 * <code>mrvExtraLabel</code>, <code>mrvValence</code>, <code>mrvQProps</code>
 * (<code>name:value;...</code>), <code>mrvQueryAromaticity</code>,
 * <code>mrvAttach</code>, <code>attachmentOrder</code>,
 * <code>ligandOrder</code> (atom ids in order), <code>mrvLinkNodeRep</code>
 * (<code>min-max</code>), <code>mrvStereoGroup</code> (abs, andN, orN),
 * <code>reactionStereo</code>, <code>mrvFlags</code>. The CML array form,
 * an <code>atomArray</code> whose attributes list the values of all atoms
 * (<code>atomID="a1 a2" elementType="C O"</code>), is read too.
 * <p>
 * Bond attributes: <code>atomRefs2</code>; <code>order</code> (1, 2, 3, A)
 * or <code>queryType</code> (SD, SA, DA, Any); <code>convention="cxn:coord"</code>
 * for coordinate bonds; <code>mrvQueryProps</code>; <code>mrvFlags</code>
 * (the flag bits above type and wedge); a <code>bondStereo</code> child
 * holding W (wedge), H (hash) or wavy.
 * <p>
 * Properties: <code>property</code> elements with <code>dictRef</code>,
 * holding a <code>scalar</code> or an <code>array</code> (with
 * <code>size</code>) whose <code>dataType</code> is an XML schema type or
 * <code>ENTITY</code> with the value <code>MProp:type:text</code>, read by
 * {@link MPropHandler}.
 * <p>
 * S-groups: <code>molecule</code> elements inside the molecule with
 * <code>id</code>, <code>role</code> (the S-group type), <code>atomRefs</code>,
 * <code>title</code> (the subscript), <code>subType</code>,
 * <code>chargeLocation</code>, <code>parentSgroup</code>; superatoms
 * <code>mrvXState</code>; repeating units <code>connect</code>,
 * <code>headBonds</code>, <code>tailBonds</code>; data groups
 * <code>fieldName fieldData fieldType units queryOp context tag
 * displayedLines displayedChars detached absolute unitsDisplayed x y</code>;
 * multicenter groups <code>center</code>; <code>MBracket</code> children with
 * <code>type</code> and <code>orientation</code>.
 * <p>
 * Reactions: a <code>reaction</code> element (<code>title</code>,
 * properties) with the component molecules in <code>reactantList</code>,
 * <code>agentList</code> and <code>productList</code>; the reaction arrow is
 * the document's MRArrow. R-group queries: the root molecule holds an
 * <code>Rgroup</code> element (<code>rgroupID rlogicRange restH ifThen</code>)
 * of member molecules for each definition.
 * <p>
 * Graphics objects: an element named by the class (of
 * <code>beldetia.struc.graphics</code> or <code>beldetia.struc</code>) whose
 * attributes go to {@link MObject#setAttribute}, with point children
 * (<code>MPoint x y z</code>; atom-set points such as
 * <code>MAtomSetPoint</code> and <code>MEFlowBasePoint</code> with
 * <code>atomRefs weights</code>).
 */
public class MrvImport extends MolImportModule {

    /**
     * Parallel to SPECIAL_SYMBOLS: the symbol at index i stands for the atom code at index i, so
     * "NL" gives MolAtom.NOTLIST.
     */
    static final int[] SPECIAL_ATNOS = {MolAtom.LIST, MolAtom.NOTLIST, MolAtom.LP, MolAtom.ANY,
        MolAtom.HETERO, MolAtom.RGROUP, MolAtom.SGROUP, MolAtom.PSEUDO, MolAtom.MULTICENTER,
        MolAtom.RGROUP_ATTACHMENT_POINT};
    static final String[] SPECIAL_SYMBOLS = {"L", "NL", "LP", "A", "Q", "R", "SA", "Pseudo", "MC", "*"};
    /**
     * Parallel to RADICAL_NAMES: "divalent1", at index 4, gives code 6.
     */
    private static final int[] RADICALS = {1, 2, 3, 4, 6, 7, 10, 11};
    private static final String[] RADICAL_NAMES = {"monovalent", "divalent", "trivalent", "tetravalent",
        "divalent1", "trivalent2", "divalent3", "trivalent4"};
    /**
     * The index is the stereo group type. Index 0 is empty and is skipped by readAtom, since ""
     * would be a prefix of every value.
     */
    static final String[] STEREO_GROUPS = {"", "abs", "or", "and"};
    /**
     * The index plus 5 is the bond type: "SD" gives 5 and "Any" gives 8.
     */
    static final String[] QUERY_BOND_TYPES = {"SD", "SA", "DA", "Any"};
    /**
     * The index is the wedge value that readBond shifts 4 bits into the bond flags; index 0 means
     * none.
     */
    static final String[] BOND_STEREOS = {"", "W", "H", "wavy"};
    /** The component lists of a reaction element, by role. */
    static final String[] REACTION_LISTS = {"reactantList", "agentList", "productList"};
    /** S-group roles by type code. */
    static final String[] SGROUP_ROLES = {"SuperatomSgroup", "MultipleSgroup", "SruSgroup",
        "MonomerSgroup", "MerSgroup", "CopolymerSgroup", "CrosslinkSgroup", "ModificationSgroup",
        "MixtureSgroup", "FormulationSgroup", "DataSgroup", "AnyPolymerSgroup", "GenericSgroup",
        "ComponentSgroup", "MulticenterSgroup", "GraftSgroup"};

    /** Atoms, bonds and S-groups of the current record by id. */
    private Map atoms;
    private Map bonds;
    private Map sgroups;

    /**
     * Inverse of the radical lookup in readAtom. A code with no name comes back as its decimal
     * text, so 5 gives "5".
     */
    static String radicalName(int r) {
        for (int i = 0; i < RADICALS.length; i++) {
            if (RADICALS[i] == r) {
                return RADICAL_NAMES[i];
            }
        }
        return String.valueOf(r);
    }

    protected Molecule readInto(Molecule mol, MDocument doc) throws IOException {
        // A blank record parses to null, and the method then reports the record as empty.
        Element root = parse();
        // A cml wrapper is replaced by its first child element of any name. If it has none, root
        // becomes null and the record counts as empty.
        if (root != null && root.getTagName().equals("cml")) {
            root = firstChild(root, null);
        }
        if (root == null) {
            return null;
        }
        // The maps are rebuilt for each record. Within a record, all component molecules of a
        // reaction or R-group query share them.
        atoms = new HashMap();
        bonds = new HashMap();
        sgroups = new HashMap();
        boolean isDoc = root.getTagName().equals("MDocument");
        // For a document, the structure is the first child element of MChemicalStruct. If that is
        // missing, struct is null, the Rgroup test sees null, and an empty plain Molecule results.
        Element struct = isDoc ? firstChild(firstChild(root, "MChemicalStruct"), null) : root;
        Molecule read;
        // moleculeOf reuses mol only when its class is exactly the one the record needs; otherwise
        // it makes a new instance.
        if (struct != null && struct.getTagName().equals("reaction")) {
            read = moleculeOf(RxnMolecule.class, mol);
            readReaction(struct, (RxnMolecule)read);
        } else if (firstChild(struct, "Rgroup") != null) {
            read = moleculeOf(RgMolecule.class, mol);
            readRgMolecule(struct, (RgMolecule)read);
        } else {
            read = moleculeOf(Molecule.class, mol);
            if (struct != null) {
                readMolecule(struct, read);
            }
        }
        // Runs after every atom and bond of the structure is in place.
        read.valenceCheck();
        beldetia.struc.sgroup.MoleculeSgroups.applyXStates(read); // groups read as contracted contract
        read.setInputFormat("mrv");
        // Graphics are read only when the root is an MDocument and the caller passed a document.
        // Every child other than MChemicalStruct becomes an object, and an MRArrow is also given
        // to a reaction as its arrow.
        if (isDoc && doc != null) {
            for (Element o = firstChild(root, null); o != null; o = nextSibling(o, null)) {
                if (!o.getTagName().equals("MChemicalStruct")) {
                    MObject obj = readObject(o);
                    doc.addObject(obj);
                    if (obj instanceof MRArrow && read instanceof RxnMolecule) {
                        ((RxnMolecule)read).setReactionArrow((MRArrow)obj);
                    }
                }
            }
        }
        // When the record needed another class than mol, mol gets a copy and the new molecule is
        // returned, as readMol documents.
        if (read != mol) {
            read.clonecopy(mol);
        }
        return read;
    }

    /**
     * Role indexes follow REACTION_LISTS: 0 reactants, 1 agents, 2 products. A missing list
     * element yields null from firstChild and adds nothing.
     */
    private void readReaction(Element e, RxnMolecule rxn) throws IOException {
        if (e.hasAttribute("title")) {
            rxn.setName(e.getAttribute("title"));
        }
        readProperties(firstChild(e, "propertyList"), rxn.properties());
        for (int role = 0; role < REACTION_LISTS.length; role++) {
            Element list = firstChild(e, REACTION_LISTS[role]);
            for (Element m = firstChild(list, "molecule"); m != null; m = nextSibling(m, "molecule")) {
                Molecule c = new Molecule();
                readMolecule(m, c);
                rxn.addComponent(c, role);
                // The reaction's dimension is the largest among its components: a 2D reactant and
                // a 3D product give 3.
                rxn.setDim(Math.max(rxn.getDim(), c.getDim()));
            }
        }
    }

    private void readRgMolecule(Element e, RgMolecule rg) throws IOException {
        // The root structure is read as a plain Molecule. Its name, dimension and properties are
        // then copied onto the RgMolecule.
        Molecule root = new Molecule();
        readMolecule(e, root);
        rg.setName(root.getName());
        rg.setDim(root.getDim());
        MPropertyContainer props = root.properties();
        for (int i = 0; i < props.size(); i++) {
            rg.properties().set(props.getKey(i), props.get(props.getKey(i)));
        }
        rg.setRoot(root);
        for (Element r = firstChild(e, "Rgroup"); r != null; r = nextSibling(r, "Rgroup")) {
            // A missing rgroupID reads as 0, because getAttribute returns "" and intValue maps ""
            // to 0.
            int id = intValue(r.getAttribute("rgroupID"));
            for (Element m = firstChild(r, "molecule"); m != null; m = nextSibling(m, "molecule")) {
                Molecule member = new Molecule();
                readMolecule(m, member);
                rg.addRgroup(id, member);
            }
            // The index is looked up after the members are added, so an Rgroup element with no
            // molecule children has no index and fails here.
            int i = rg.findRgroupIndex(id);
            if (i < 0) {
                throw error("R-group " + id + " without members");
            }
            if (r.hasAttribute("rlogicRange")) {
                rg.setRLogicRange(i, r.getAttribute("rlogicRange"));
            }
            // restH is true only for the exact text "true"; a missing ifThen gives 0.
            rg.setRLogicRestH(i, r.getAttribute("restH").equals("true"));
            rg.setRLogicIfThen(i, intValue(r.getAttribute("ifThen")));
        }
    }

    //========================================================================
    // Molecules

    private void readMolecule(Element e, Molecule mol) throws IOException {
        if (e.hasAttribute("title")) {
            mol.setName(e.getAttribute("title"));
        }
        readProperties(firstChild(e, "propertyList"), mol.properties());
        // A molecule without atomArray has no atoms; bonds to it then fail in atom().
        Element atomArray = firstChild(e, "atomArray");
        List atomAttrs = (atomArray != null) ? atomAttributes(atomArray) : new ArrayList();
        boolean threeD = false;
        for (int i = 0; i < atomAttrs.size(); i++) {
            Map attrs = (Map)atomAttrs.get(i);
            MolAtom a = readAtom(attrs);
            threeD |= attrs.containsKey("z3");
            // A duplicate id replaces the earlier map entry, so later references resolve to the
            // last atom with that id.
            atoms.put(attrs.get("id"), a);
            mol.add(a);
        }
        // An explicit dim attribute wins. Otherwise the dimension is 3 if any atom had z3, else 2.
        mol.setDim(e.hasAttribute("dim") ? intValue(e.getAttribute("dim")) : threeD ? 3 : 2);
        Element bondArray = firstChild(e, "bondArray");
        // Bonds come after all atoms because readBond resolves atomRefs2 through the atoms map.
        for (Element b = firstChild(bondArray, "bond"); b != null; b = nextSibling(b, "bond")) {
            MolBond bond = readBond(b);
            bonds.put(b.getAttribute("id"), bond);
            mol.add(bond);
        }
        // Two passes: the first creates and registers every S-group, and the second links parents,
        // so a child may come before its parent in the file.
        for (Element g = firstChild(e, "molecule"); g != null; g = nextSibling(g, "molecule")) {
            sgroups.put(g.getAttribute("id"), readSgroup(g, mol));
        }
        for (Element g = firstChild(e, "molecule"); g != null; g = nextSibling(g, "molecule")) {
            if (g.hasAttribute("parentSgroup")) {
                sgroup(g.getAttribute("parentSgroup")).addChildSgroup(sgroup(g.getAttribute("id")));
            }
        }
        // Runs after the bonds are in place. Position k sets ligand order k+1 and "0" leaves a
        // position unset: "a2 0 a5" sets order 1 to a2 and order 3 to a5.
        for (int i = 0; i < atomAttrs.size(); i++) {
            String order = (String)((Map)atomAttrs.get(i)).get("ligandOrder");
            if (order != null) {
                String[] ids = order.trim().split("\\s+");
                MolAtom r = atom(((Map)atomAttrs.get(i)).get("id"));
                for (int k = 0; k < ids.length; k++) {
                    if (!ids[k].equals("0")) {
                        r.setLigandOrder(k + 1, atom(ids[k]));
                    }
                }
            }
        }
    }

    /**
     * @return the attributes of each atom, from the atom elements or from
     * the array form
     */
    private static List atomAttributes(Element atomArray) {
        List list = new ArrayList();
        // Array form: every attribute of atomArray is split on whitespace and its i-th token goes
        // to the i-th atom. An attribute with fewer tokens is left out for the later atoms. atomID
        // is copied too, under its own name.
        if (atomArray.hasAttribute("atomID")) {
            NamedNodeMap attrs = atomArray.getAttributes();
            String[] ids = atomArray.getAttribute("atomID").trim().split("\\s+");
            for (int i = 0; i < ids.length; i++) {
                Map m = new HashMap();
                m.put("id", ids[i]);
                for (int k = 0; k < attrs.getLength(); k++) {
                    String[] values = attrs.item(k).getNodeValue().trim().split("\\s+");
                    if (i < values.length) {
                        m.put(attrs.item(k).getNodeName(), values[i]);
                    }
                }
                list.add(m);
            }
        }
        // atom child elements are appended after the array atoms, so both forms can appear
        // together.
        for (Element a = firstChild(atomArray, "atom"); a != null; a = nextSibling(a, "atom")) {
            list.add(attributes(a));
        }
        return list;
    }

    private MolAtom readAtom(Map attrs) throws IOException {
        String el = (String)attrs.get("elementType");
        // elementType is the only required atom attribute; every other attribute falls back to 0
        // or null.
        if (el == null) {
            throw error("Atom without elementType");
        }
        MolAtom a = new MolAtom(atnoOfType(el));
        // x3 selects 3D coordinates, with a missing y3 or z3 read as 0. Otherwise x2 and y2 are
        // used with z 0.
        if (attrs.containsKey("x3")) {
            a.setXYZ(doubleAttr(attrs, "x3"), doubleAttr(attrs, "y3"), doubleAttr(attrs, "z3"));
        } else {
            a.setXYZ(doubleAttr(attrs, "x2"), doubleAttr(attrs, "y2"), 0);
        }
        a.setCharge(intAttr(attrs, "formalCharge"));
        // The 0x1000 bit is added whenever mrvSpecIsotopeSymbolPreferred is present, whatever its
        // value.
        a.setMassno(intAttr(attrs, "isotope") | (attrs.containsKey("mrvSpecIsotopeSymbolPreferred") ? 0x1000 : 0));
        String rad = (String)attrs.get("radical");
        if (rad != null) {
            // A known name gives its code; anything else is parsed as a number, so "5" gives 5.
            int r = -1;
            for (int i = 0; i < RADICALS.length; i++) {
                r = RADICAL_NAMES[i].equals(rad) ? RADICALS[i] : r;
            }
            a.setRadical((r >= 0) ? r : intValue(rad));
        }
        a.setAtomMap(intAttr(attrs, "mrvMap"));
        a.setElectronProp(intAttr(attrs, "lonePair"));
        // The lone pair count defaults to 0, but it is marked explicit only when the attribute is
        // present.
        a.setExplicitLonePairs(attrs.containsKey("lonePair"));
        a.setRgroup(intAttr(attrs, "rgroupRef"));
        String list = (String)attrs.get("mrvList");
        if (list != null) {
            String[] els = list.trim().split("\\s+");
            int[] atnos = new int[els.length];
            for (int i = 0; i < els.length; i++) {
                // List entries go through atnoOfType, so special symbols and #code entries are
                // accepted as well as elements.
                atnos[i] = atnoOfType(els[i]);
            }
            a.setList(atnos);
        }
        a.setAliasstr((String)attrs.get("mrvAlias"));
        a.setQuerystr((String)attrs.get("mrvQueryProps"));
        a.setExtraLabel((String)attrs.get("mrvExtraLabel"));
        // Set only when present, so a missing attribute leaves the atom's own default.
        if (attrs.containsKey("mrvValence")) {
            a.setValenceProp(intAttr(attrs, "mrvValence"));
        }
        String qprops = (String)attrs.get("mrvQProps");
        if (qprops != null) {
            // Items are name:value pairs: "H:2;X:3" sets H to 2 and X to 3. An item without a
            // colon is an error.
            String[] items = qprops.split(";");
            for (int i = 0; i < items.length; i++) {
                int colon = items[i].indexOf(':');
                if (colon < 0) {
                    throw error("Invalid query property: " + items[i]);
                }
                a.setQProp(items[i].substring(0, colon), intValue(items[i].substring(colon + 1)));
            }
        }
        a.setQueryAromaticity(intAttr(attrs, "mrvQueryAromaticity"));
        a.setAttach(intAttr(attrs, "mrvAttach"));
        a.setRgroupAttachmentPointOrder(intAttr(attrs, "attachmentOrder"));
        String rep = (String)attrs.get("mrvLinkNodeRep");
        if (rep != null) {
            // "1-3" gives min 1, max 3. Without a dash, dash is -1, so min reads "" as 0 and max
            // takes the whole text: "4" gives min 0, max 4.
            int dash = rep.indexOf('-');
            a.setMinRepetitions(intValue(rep.substring(0, Math.max(dash, 0))));
            a.setMaxRepetitions(intValue(rep.substring(dash + 1)));
        }
        String sg = (String)attrs.get("mrvStereoGroup");
        if (sg != null) {
            // Values are matched by prefix and the rest is the number: "and2" gives type 3, number
            // 2, and "abs" gives type 1, number 0. The three prefixes differ, so at most one
            // matches.
            for (int t = 1; t < STEREO_GROUPS.length; t++) {
                if (sg.startsWith(STEREO_GROUPS[t])) {
                    a.setStereoGroupType(t);
                    String nr = sg.substring(STEREO_GROUPS[t].length());
                    a.setStereoGroupNumber((nr.length() > 0) ? intValue(nr) : 0);
                }
            }
        }
        a.setReactionStereo(intAttr(attrs, "reactionStereo"));
        a.setFlags(intAttr(attrs, "mrvFlags"), ~0);
        return a;
    }

    private int atnoOfType(String el) throws IOException {
        // Tried in order: special symbol, then #code, then element symbol. "Q" gives HETERO and
        // "#138" gives 138.
        int special = indexOf(SPECIAL_SYMBOLS, el);
        if (special >= 0) {
            return SPECIAL_ATNOS[special];
        }
        if (el.startsWith("#")) {
            return intValue(el.substring(1));
        }
        int atno = atnoOf(el);
        if (atno < 0) {
            throw error("Unknown element type " + el);
        }
        return atno;
    }

    private MolBond readBond(Element e) throws IOException {
        // A missing attribute splits to a single empty token and fails the two-reference check.
        String[] refs = e.getAttribute("atomRefs2").trim().split("\\s+");
        if (refs.length != 2) {
            throw error("Bond without two atom references");
        }
        MolAtom a1 = atom(refs[0]);
        MolAtom a2 = atom(refs[1]);
        int type;
        String order = e.getAttribute("order");
        // The coordinate convention overrides queryType and order.
        if (e.getAttribute("convention").equals("cxn:coord")) {
            type = MolBond.COORDINATE;
        } else if (e.hasAttribute("queryType")) {
            // An unknown query type has index -1, which gives 4, below 5, and so an error.
            type = 5 + indexOf(QUERY_BOND_TYPES, e.getAttribute("queryType"));
            if (type < 5) {
                throw error("Unknown bond query type " + e.getAttribute("queryType"));
            }
        } else {
            // "A" is aromatic; otherwise the order is the integer itself, and a missing order
            // reads as 0.
            type = order.equals("A") ? MolBond.AROMATIC : intValue(order);
        }
        // The bond type sits in the low bits and the stored extra flags are ORed over it; missing
        // mrvFlags adds nothing.
        int flags = type | intValue(e.getAttribute("mrvFlags"));
        Element stereo = firstChild(e, "bondStereo");
        if (stereo != null) {
            int s = indexOf(BOND_STEREOS, stereo.getTextContent().trim());
            // The stereo index goes into the bits from 4 up: "H" gives 2 << 4 = 32. Empty or
            // unknown text adds nothing.
            flags |= (s > 0) ? s << 4 : 0;
        }
        String query = e.hasAttribute("mrvQueryProps") ? e.getAttribute("mrvQueryProps") : null;
        // Any mrvQueryProps attribute, even an empty one, makes a QueryBond.
        MolBond b = (query != null) ? new QueryBond(a1, a2, query) : new MolBond(a1, a2);
        b.setFlags(flags);
        return b;
    }

    //========================================================================
    // S-groups

    private Sgroup readSgroup(Element e, Molecule mol) throws IOException {
        // The role's index is the S-group type code: "DataSgroup" gives 10, and "SruSgroup" gives
        // 2, a RepeatingUnitSgroup.
        int type = indexOf(SGROUP_ROLES, e.getAttribute("role"));
        if (type < 0) {
            throw error("Unknown S-group role " + e.getAttribute("role"));
        }
        Sgroup sg = createSgroup(mol, type);
        if (sg instanceof SuperatomSgroup) {
            ((SuperatomSgroup)sg).setXState(intValue(e.getAttribute("mrvXState")));
        } else if (sg instanceof RepeatingUnitSgroup) {
            RepeatingUnitSgroup sru = (RepeatingUnitSgroup)sg;
            sru.setConnectivity(intValue(e.getAttribute("connect")));
            // bondList returns null for a missing attribute, so the crossing bonds are then set to
            // null.
            sru.setHeadCrossingBonds(bondList(e, "headBonds"));
            sru.setTailCrossingBonds(bondList(e, "tailBonds"));
        } else if (sg instanceof DataSgroup) {
            readDataSgroup(e, (DataSgroup)sg);
        } else if (sg instanceof MulticenterSgroup && e.hasAttribute("center")) {
            ((MulticenterSgroup)sg).setCentralAtom(atom(e.getAttribute("center")));
        }
        // Empty tokens are skipped, so a missing or blank atomRefs adds no atoms.
        String[] refs = e.getAttribute("atomRefs").trim().split("\\s+");
        for (int i = 0; i < refs.length; i++) {
            if (refs[i].length() > 0) {
                sg.add(atom(refs[i]));
            }
        }
        if (e.hasAttribute("title")) {
            sg.setSubscript(e.getAttribute("title"));
        }
        sg.setSubType(intValue(e.getAttribute("subType")));
        if (e.hasAttribute("chargeLocation")) {
            sg.setChargeLocation(intValue(e.getAttribute("chargeLocation")));
        }
        for (Element b = firstChild(e, "MBracket"); b != null; b = nextSibling(b, "MBracket")) {
            MBracket br = new MBracket();
            // Missing type or orientation reads as 0; the bracket's points come from its child
            // elements.
            br.setType(intValue(b.getAttribute("type")));
            br.setBracketOrientation(intValue(b.getAttribute("orientation")));
            br.setPoints(readPoints(b));
            sg.addBracket(br);
        }
        mol.addSgroup(sg, true);
        return sg;
    }

    private void readDataSgroup(Element e, DataSgroup d) throws IOException {
        // stringAttr keeps missing attributes as null rather than the "" that getAttribute
        // returns.
        d.setFieldName(stringAttr(e, "fieldName"));
        d.setData(stringAttr(e, "fieldData"));
        d.setFieldType(intValue(e.getAttribute("fieldType")));
        d.setUnits(stringAttr(e, "units"));
        d.setQueryOp(stringAttr(e, "queryOp"));
        d.setContext(stringAttr(e, "context"));
        d.setTag(stringAttr(e, "tag"));
        d.setDisplayedLines(intValue(e.getAttribute("displayedLines")));
        d.setDisplayedChars(intValue(e.getAttribute("displayedChars")));
        // Boolean.valueOf is true only for "true", ignoring case, so a missing attribute is false.
        d.setDataDetached(Boolean.valueOf(e.getAttribute("detached")).booleanValue());
        d.setAbsolutePlacement(Boolean.valueOf(e.getAttribute("absolute")).booleanValue());
        d.setUnitDisplayed(Boolean.valueOf(e.getAttribute("unitsDisplayed")).booleanValue());
        // The absolute position is set only when x is present; a missing y then reads as 0.
        if (e.hasAttribute("x")) {
            d.setAbsoluteXY(new DPoint3(doubleValue(e.getAttribute("x")), doubleValue(e.getAttribute("y")), 0));
        }
    }

    private static String stringAttr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private MolBond[] bondList(Element e, String name) throws IOException {
        if (!e.hasAttribute(name)) {
            return null;
        }
        String[] ids = e.getAttribute(name).trim().split("\\s+");
        MolBond[] list = new MolBond[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each id must name a bond already read in this record.
            list[i] = (MolBond)bonds.get(ids[i]);
            if (list[i] == null) {
                throw error("Unknown bond reference " + ids[i]);
            }
        }
        return list;
    }

    private Sgroup sgroup(String id) throws IOException {
        Sgroup sg = (Sgroup)sgroups.get(id);
        if (sg == null) {
            throw error("Unknown S-group reference " + id);
        }
        return sg;
    }

    //========================================================================
    // Graphics objects

    /**
     * Creates a graphics object of the class the element names, by the public
     * constructor that takes its points (two points, a point array or the
     * atoms of its first atom-set point) or none, and sets its points and
     * attributes.
     */
    private MObject readObject(Element e) throws IOException {
        // Points are read first because the constructors may take them.
        MPoint[] points = readPoints(e);
        MObject o = null;
        try {
            Constructor[] ctors = graphicsClass(e.getTagName()).getConstructors();
            // The first matching constructor, in getConstructors order, creates the object. A
            // two-point constructor needs at least two points, and an atom constructor needs an
            // atom-set point first.
            for (int i = 0; i < ctors.length && o == null; i++) {
                Class[] params = ctors[i].getParameterTypes();
                if (params.length == 0) {
                    o = (MObject)ctors[i].newInstance();
                } else if (params.length == 2 && params[0] == MPoint.class && params[1] == MPoint.class
                        && points.length >= 2) {
                    o = (MObject)ctors[i].newInstance(points[0], points[1]);
                } else if (params.length == 1 && params[0] == MPoint[].class) {
                    o = (MObject)ctors[i].newInstance(new Object[] {points});
                } else if (params.length == 1 && params[0] == MolAtom[].class && points.length > 0
                        && points[0] instanceof MAtomSetPoint) {
                    o = (MObject)ctors[i].newInstance(new Object[] {((MAtomSetPoint)points[0]).getAtoms()});
                }
            }
        } catch (Exception ex) {
            // Reflection failures, including a constructor that throws, become format errors.
            throw error("Cannot create the graphics object " + e.getTagName() + ": " + ex);
        }
        if (o == null) {
            throw error("Cannot create the graphics object " + e.getTagName());
        }
        // A polyline gets the full point list even when its constructor took only two.
        if (o instanceof MPolyline) {
            ((MPolyline)o).setPoints(points);
        }
        // Every XML attribute of the element is passed on, the ones used above included.
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            o.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        return o;
    }

    private Class graphicsClass(String name) throws IOException {
        try {
            // The name is looked up first in beldetia.struc.graphics, then in beldetia.struc.
            return Class.forName("beldetia.struc.graphics." + name);
        } catch (ClassNotFoundException ex) {
            try {
                return Class.forName("beldetia.struc." + name);
            } catch (ClassNotFoundException ex2) {
                throw error("Unknown graphics object " + name);
            }
        }
    }

    /**
     * Reads the point children: plain points with <code>x y z</code>, and
     * atom-set points (of the class the element names) with
     * <code>atomRefs</code> and <code>weights</code>.
     */
    private MPoint[] readPoints(Element e) throws IOException {
        List points = new ArrayList();
        for (Element p = firstChild(e, null); p != null; p = nextSibling(p, null)) {
            // Every child element counts as a point. One without atomRefs is a plain MPoint, and a
            // missing coordinate reads as 0.
            if (!p.hasAttribute("atomRefs")) {
                points.add(new MPoint(doubleValue(p.getAttribute("x")), doubleValue(p.getAttribute("y")),
                        doubleValue(p.getAttribute("z"))));
                continue;
            }
            String[] refs = p.getAttribute("atomRefs").trim().split("\\s+");
            MolAtom[] list = new MolAtom[refs.length];
            for (int i = 0; i < refs.length; i++) {
                list[i] = atom(refs[i]);
            }
            MAtomSetPoint ap;
            try {
                // An atom-set point class needs a public constructor taking MolAtom[].
                ap = (MAtomSetPoint)graphicsClass(p.getTagName()).getConstructor(MolAtom[].class)
                        .newInstance(new Object[] {list});
            } catch (Exception ex) {
                throw error("Cannot create the point " + p.getTagName() + ": " + ex);
            }
            if (p.hasAttribute("weights")) {
                String[] ws = p.getAttribute("weights").trim().split("\\s+");
                double[] w = new double[ws.length];
                for (int i = 0; i < ws.length; i++) {
                    w[i] = doubleValue(ws[i]);
                }
                ap.setWeights(w);
            }
            points.add(ap);
        }
        return (MPoint[])points.toArray(new MPoint[points.size()]);
    }

    /**
     * Takes Object because ids also come as map values of the array form.
     */
    private MolAtom atom(Object id) throws IOException {
        MolAtom a = (MolAtom)atoms.get(id);
        if (a == null) {
            throw error("Unknown atom reference " + id);
        }
        return a;
    }

    //========================================================================
    // Properties

    private void readProperties(Element list, MPropertyContainer props) throws IOException {
        // A null list (no propertyList) yields no properties. The key is dictRef, or title when
        // dictRef is absent.
        for (Element p = firstChild(list, "property"); p != null; p = nextSibling(p, "property")) {
            String key = p.hasAttribute("dictRef") ? p.getAttribute("dictRef") : p.getAttribute("title");
            Element v = firstChild(p, null);
            // The value is the first child element; a property without one is skipped.
            if (v == null) {
                continue;
            }
            String type = v.hasAttribute("dataType") ? v.getAttribute("dataType") : null;
            String text = v.getTextContent();
            try {
                if (v.getTagName().equals("array")) {
                    props.set(key, MPropHandler.stringToArray(type, text, intValue(v.getAttribute("size")), -1));
                } else {
                    props.set(key, MPropHandler.stringToScalar(type, text));
                }
            } catch (IllegalArgumentException ex) {
                // Value conversion errors from MPropHandler become format errors that name the
                // key.
                throw error("Invalid value of property " + key + ": " + ex.getMessage());
            }
        }
    }

    //========================================================================
    // XML

    private Element parse() throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        // The whole record is read into memory before parsing.
        while ((n = getReader().read(buf)) > 0) {
            text.append(buf, 0, n);
        }
        if (text.toString().trim().length() == 0) {
            return null;
        }
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // External entities and external DTD loading are switched off, so parsing fetches
            // nothing outside the text.
            f.setExpandEntityReferences(false);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(null);
            return b.parse(new InputSource(new StringReader(text.toString()))).getDocumentElement();
        } catch (SAXParseException ex) {
            // Stores the XML line of the error, so getLineCount reports where parsing failed.
            setLineCount(ex.getLineNumber());
            throw error(ex.getMessage());
        } catch (SAXException ex) {
            throw error(ex.getMessage());
        } catch (ParserConfigurationException ex) {
            // A parser configuration failure is not a format error, so it is wrapped as a plain
            // IOException.
            throw new IOException(ex);
        }
    }

    /**
     * @return the first child element with the name (any name if null), or null
     */
    static Element firstChild(Element e, String name) {
        // A null element yields null, so callers can chain lookups on optional elements without
        // checks.
        if (e == null) {
            return null;
        }
        Node n = e.getFirstChild();
        // Text, comment and other non-element nodes are skipped.
        while (n != null && !(n instanceof Element && (name == null || n.getNodeName().equals(name)))) {
            n = n.getNextSibling();
        }
        return (Element)n;
    }

    static Element nextSibling(Element e, String name) {
        // Unlike firstChild, this takes no null; callers pass an element found by firstChild.
        Node n = e.getNextSibling();
        while (n != null && !(n instanceof Element && (name == null || n.getNodeName().equals(name)))) {
            n = n.getNextSibling();
        }
        return (Element)n;
    }

    private static Map attributes(Element e) {
        Map m = new HashMap();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            m.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        return m;
    }

    private int intAttr(Map attrs, String name) throws IOException {
        String v = (String)attrs.get(name);
        // A missing attribute reads as 0.
        return (v != null) ? intValue(v) : 0;
    }

    private double doubleAttr(Map attrs, String name) throws IOException {
        String v = (String)attrs.get(name);
        return (v != null) ? doubleValue(v) : 0;
    }

    private double doubleValue(String v) throws IOException {
        try {
            return (v.length() == 0) ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException ex) {
            throw error("Invalid number " + v);
        }
    }

    private int intValue(String v) throws IOException {
        try {
            // "" reads as 0, so missing DOM attributes, which getAttribute returns as "", count as
            // 0. Surrounding spaces are trimmed.
            return (v.length() == 0) ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException ex) {
            throw error("Invalid integer " + v);
        }
    }
}
