package beldetia.struc;

import beldetia.struc.graphics.MRArrow;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A reaction: reactant, agent and product molecules and the arrow. The components
 * are parts of the union this molecule shows, after the root (which holds what is
 * not assigned to a role yet) and before the R-group members. A component id is
 * the role in the high 32 bits and the index in the low ones.
 */
public class RxnMolecule extends RgMolecule {

    private static final long serialVersionUID = 1L;

    public static final int REACTANTS = 0;
    public static final int AGENTS = 1;
    public static final int PRODUCTS = 2;

    private final List<List<Molecule>> components = new ArrayList<List<Molecule>>();
    private MRArrow reactionArrow;

    public RxnMolecule() {
        for (int i = 0; i < 3; i++) {
            components.add(new ArrayList<Molecule>());
        }
    }

    /** Gets the reaction the molecule is or belongs to, or null. */
    public static RxnMolecule getReaction(Molecule m) {
        if (m instanceof RxnMolecule) {
            return (RxnMolecule) m;
        }
        MoleculeGraph p = m == null ? null : m.getParent();
        return p instanceof RxnMolecule ? (RxnMolecule) p : null;
    }

    List<Molecule> parts() {
        List<Molecule> l = new ArrayList<Molecule>();
        l.add(getRoot());
        for (List<Molecule> c : components) {
            l.addAll(c);
        }
        addMembers(l);
        return l;
    }

    public boolean isReaction() {
        return true;
    }

    /** A reaction simplifies to itself: its root is only the unassigned part. */
    public Molecule getSimplifiedMolecule() {
        return this;
    }

    public int getReactantCount() {
        return getComponentCount(REACTANTS);
    }

    public int getAgentCount() {
        return getComponentCount(AGENTS);
    }

    public int getProductCount() {
        return getComponentCount(PRODUCTS);
    }

    public Molecule getReactant(int i) {
        return getComponent(REACTANTS, i);
    }

    public Molecule getAgent(int i) {
        return getComponent(AGENTS, i);
    }

    public Molecule getProduct(int i) {
        return getComponent(PRODUCTS, i);
    }

    /** Gets the i-th component of a role (0 reactants, 1 agents, 2 products). */
    public Molecule getComponent(int role, int i) {
        return components.get(role).get(i);
    }

    public int getComponentCount(int role) {
        return components.get(role).size();
    }

    /** Adds a component of a role. */
    public void addComponent(Molecule m, int role) {
        components.get(role).add(part(m));
        refresh();
    }

    /** Removes a component (its atoms leave the reaction). */
    public void removeComponent(int role, int i) {
        components.get(role).remove(i).parentGraph = null;
        refresh();
    }

    public MRArrow getReactionArrow() {
        return reactionArrow;
    }

    public void setReactionArrow(MRArrow a) {
        reactionArrow = a;
    }

    /** @return the component of an id, or null */
    public Molecule getComponent(long id) {
        int role = (int) (id >>> 32);
        int i = (int) id;
        return id < 0 || role > 2 || i >= components.get(role).size() ? null : components.get(role).get(i);
    }

    /** @return the id of the component containing the atom, -1 if none */
    public long getComponentID(MolAtom a) {
        Molecule p = partOf(a);
        return p == null ? -1 : getComponentID(p);
    }

    /** @return the id of the component, -1 if it is not one */
    public long getComponentID(Molecule m) {
        for (int role = 0; role < 3; role++) {
            int i = components.get(role).indexOf(m);
            if (i >= 0) {
                return (long) role << 32 | i;
            }
        }
        return -1;
    }

    /** Splits a component into its connected fragments (S-groups hold theirs together); the new ones follow in its role. */
    public void splitDisconnectedComponent(long id) {
        Molecule m = getComponent(id);
        if (m == null) {
            return;
        }
        List<List<MolAtom>> frags = fragments(m);
        for (int k = 1; k < frags.size(); k++) {
            Molecule c = new Molecule();
            moveAtoms(m, c, frags.get(k));
            components.get((int) (id >>> 32)).add(part(c));
        }
        if (m.isEmpty()) {
            components.get((int) (id >>> 32)).remove(m);
            m.parentGraph = null;
        }
        refresh();
    }

    public void splitAllDisconnectedComponents() {
        for (int role = 0; role < 3; role++) {
            for (int i = components.get(role).size() - 1; i >= 0; i--) {
                splitDisconnectedComponent((long) role << 32 | i);
            }
        }
    }

    /**
     * Assigns the structures of the root and of the components to roles by their
     * place along the arrow: a fragment whose centre projects before the arrow's
     * tail is a reactant, after its head a product, between them an agent. Each
     * fragment becomes a component of its own. Without an arrow nothing changes.
     */
    public void assignComponents() {
        if (reactionArrow == null) {
            return;
        }
        DPoint3 tail = reactionArrow.getPoint(0).getLocation();
        DPoint3 head = reactionArrow.getPoint(reactionArrow.getPointCount() - 1).getLocation();
        double dx = head.x - tail.x;
        double dy = head.y - tail.y;
        double len2 = dx * dx + dy * dy;
        List<Molecule> sources = new ArrayList<Molecule>();
        sources.add(getRoot());
        for (List<Molecule> c : components) {
            sources.addAll(c);
            c.clear();
        }
        for (Molecule src : sources) {
            for (List<MolAtom> frag : fragments(src)) {
                DPoint3 c = new DPoint3();
                for (MolAtom a : frag) {
                    c.x += a.getX() / frag.size();
                    c.y += a.getY() / frag.size();
                }
                double t = len2 == 0 ? 0 : ((c.x - tail.x) * dx + (c.y - tail.y) * dy) / len2;
                Molecule m = new Molecule();
                moveAtoms(src, m, frag);
                components.get(t < 0 ? REACTANTS : t > 1 ? PRODUCTS : AGENTS).add(part(m));
            }
            if (src != getRoot()) {
                src.parentGraph = null;
            }
        }
        refresh();
    }

    /** Gets the connected fragments of a molecule's atoms; the atoms of an S-group are one fragment. */
    private static List<List<MolAtom>> fragments(Molecule m) {
        Map<MolAtom, MolAtom> up = new IdentityHashMap<MolAtom, MolAtom>();
        for (MolAtom a : m.atoms) {
            up.put(a, a);
        }
        for (MolBond b : m.bonds) {
            union(up, b.getAtom1(), b.getAtom2());
        }
        for (Sgroup sg : m.sgroups) {
            MolAtom first = null;
            for (int i = 0; i < sg.getAtomCount(); i++) {
                MolAtom a = sg.getAtom(i);
                if (up.containsKey(a)) {
                    if (first == null) {
                        first = a;
                    }
                    union(up, first, a);
                }
            }
        }
        Map<MolAtom, List<MolAtom>> groups = new IdentityHashMap<MolAtom, List<MolAtom>>();
        List<List<MolAtom>> frags = new ArrayList<List<MolAtom>>();
        for (MolAtom a : m.atoms) {
            MolAtom r = find(up, a);
            List<MolAtom> f = groups.get(r);
            if (f == null) {
                f = new ArrayList<MolAtom>();
                groups.put(r, f);
                frags.add(f);
            }
            f.add(a);
        }
        return frags;
    }

    private static MolAtom find(Map<MolAtom, MolAtom> up, MolAtom a) {
        MolAtom r = a;
        while (up.get(r) != r) {
            r = up.get(r);
        }
        up.put(a, r);
        return r;
    }

    private static void union(Map<MolAtom, MolAtom> up, MolAtom a, MolAtom b) {
        if (up.containsKey(a) && up.containsKey(b)) {
            up.put(find(up, a), find(up, b));
        }
    }

    Map<Object, Object> cloneMolecule(Molecule target) {
        Map<Object, Object> map = super.cloneMolecule(target);
        if (target instanceof RxnMolecule) {
            RxnMolecule t = (RxnMolecule) target;
            for (int role = 0; role < 3; role++) {
                t.components.get(role).clear();
                for (Molecule m : components.get(role)) {
                    t.components.get(role).add(t.part(copyPart(m, map)));
                }
            }
            t.reactionArrow = reactionArrow;
            t.refresh();
        }
        return map;
    }
}
