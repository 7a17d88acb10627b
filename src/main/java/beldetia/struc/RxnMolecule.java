package beldetia.struc;

/**
 * A reaction: reactant, agent and product molecules and the arrow.
 */
public class RxnMolecule extends RgMolecule {

    private static final long serialVersionUID = 1L;

    public static final int REACTANTS = 0;
    public static final int AGENTS = 1;
    public static final int PRODUCTS = 2;

    /** Gets the reaction the molecule belongs to, or null. */
    public static RxnMolecule getReaction(Molecule m) {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean isReaction() {
        return true;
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
        throw new UnsupportedOperationException("issue 6");
    }

    public int getComponentCount(int role) {
        throw new UnsupportedOperationException("issue 6");
    }

    public Molecule getComponent(long id) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** @return the id of the component containing the atom, -1 if none */
    public long getComponentID(MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** @return the id of the component, -1 if it is not one */
    public long getComponentID(Molecule m) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Splits a component into its connected fragments. */
    public void splitDisconnectedComponent(long id) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void splitAllDisconnectedComponents() {
        throw new UnsupportedOperationException("issue 6");
    }
}
