/*
 * Walks the atoms, bonds, neighbours and reaction or R-group components of one molecule, leaving
 * out atoms and bonds chosen by bit flags and by two overridable exclusion hooks. The constructor
 * decodes the flags into booleans once. The atom, bond and neighbour iterators then ask
 * isAtomSkipped and isBondSkipped, which read those booleans and fall back to the hooks. With the
 * coordinate-replacement flag, a coordinate bond touching a multicenter atom is hidden and
 * replaced by bonds built on the fly to each member of its multicenter Sgroup. Each iterator is an
 * inner class reading the factory's molecule, and the count methods simply exhaust a fresh
 * iterator.
 */
package beldetia.util.iterator;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class IteratorFactory {	
	/**
	 * Bond flags are separate bits that can be ORed; SKIP_COORDINATE_BONDS together with
	 * SKIP_COVALENT_BONDS leaves no bonds, and REPLACE_COORDINATE_BONDS has an effect only while
	 * coordinate bonds are not skipped.
	 */
	public static final int INCLUDE_ALL_BONDS = 0;
	public static final int SKIP_COORDINATE_BONDS = 1;
	public static final int SKIP_COVALENT_BONDS = 2;
	public static final int REPLACE_COORDINATE_BONDS = 4;

	/**
	 * Atom flags are separate bits as well; a value of 0 bypasses every flag check and leaves only
	 * isExcludedAtom.
	 */
	public static final int INCLUDE_ALL_ATOMS = 0;
	public static final int SKIP_EXPLICIT_H = 1;
	public static final int SKIP_MULTICENTER = 2;
	public static final int SKIP_LONE_PAIR = 4;
        public static final int SKIP_PSEUDO_ATOM = 8;
        /**
         * The three bits are distinct, so the sum equals their OR, 4 + 2 + 8 = 14; explicit
         * hydrogens are still included.
         */
        public static final int INCLUDE_CHEMICAL_ATOMS = (SKIP_LONE_PAIR + SKIP_MULTICENTER + SKIP_PSEUDO_ATOM);
        public static final int INCLUDE_CHEMICAL_ATOMS_ONLY = INCLUDE_CHEMICAL_ATOMS;

	private int bondFlags = 0;
	private int atomFlags = 0;
	private Molecule molecule = null;
	
	/**
	 * Booleans decoded from the flag words; only the three-argument constructor sets them.
	 */
	private boolean skipMulticenter = false;
	private boolean skipLonePair = false;
	private boolean skipExplicitH = false;
        private boolean skipPseudoAtom = false;

	private boolean skipCoordinateBonds = false;
	private boolean skipCovalentBonds = false;
	private boolean replaceCoordinateBonds = false;
	
	public IteratorFactory(Molecule mol, int atomFlags, int bondFlags) {
		this.molecule = mol;
		this.bondFlags = bondFlags;
		this.atomFlags = atomFlags;
		
		skipMulticenter = (this.atomFlags & SKIP_MULTICENTER) != 0;
		skipLonePair = (this.atomFlags & SKIP_LONE_PAIR) != 0;
		skipExplicitH = (this.atomFlags & SKIP_EXPLICIT_H) != 0;
                skipPseudoAtom = (this.atomFlags & SKIP_PSEUDO_ATOM) != 0;
		
		skipCoordinateBonds = (this.bondFlags & SKIP_COORDINATE_BONDS) != 0;
		skipCovalentBonds = (this.bondFlags & SKIP_COVALENT_BONDS) != 0;
		replaceCoordinateBonds = (this.bondFlags & REPLACE_COORDINATE_BONDS) != 0;		
	}

	/**
	 * Leaves both flag words at 0 and every boolean false, so atoms and bonds are filtered only by
	 * the exclusion hooks.
	 */
	public IteratorFactory(Molecule mol) {
		this.molecule = mol;
	}
	
	public AtomIterator createAtomIterator() {
		return new AtomIterator();
	}
	
	public BondIterator createBondIterator() {
		return new BondIterator();
	}
	
	public AtomNeighbourIterator createAtomNeighbourIterator(MolAtom atom) {
		return new AtomNeighbourIterator(atom);
	}
	
	public BondNeighbourIterator createBondNeighbourIterator(MolAtom atom) {
		return new BondNeighbourIterator(atom);
	}
	
	public RxnComponentIterator createRxnComponentIterator() {
		return new RxnComponentIterator();
	}

	public RgComponentIterator createRgComponentIterator() {
		return new RgComponentIterator();
	}
	
	/**
	 * 
	 * You either need to override this method or the IteratorFactory will not
	 * filter atoms. 
	 */
	public boolean isExcludedAtom(MolAtom atom) {
		return false;
	}

	/**
	 * 
	 * You either need to override this method or the IteratorFactory will not
	 * filter bonds. 
	 */
	public boolean isExcludedBond(MolBond bond) {
		return false;
	}

	
	/**
	 * 
	 * @return the total number of atoms, where skipped atoms does not count.
	 * This might be slightly slower than molecule.getAtomCount()
	 */
	public int numberOfAtoms() {
		return count(new AtomIterator());
	}

	public int numberOfBonds() {
		return count(new BondIterator());
	}

	public int numberOfNeighbours(MolAtom atom) {
		// Counts through BondNeighbourIterator, so with coordinate replacement the generated
		// secondary bonds are part of the result.
		return count(new BondNeighbourIterator(atom));
	}
	
	/**
	 * Consumes the given iterator; every call walks the whole atom, bond or neighbour list again,
	 * so the cost grows linearly with its size.
	 */
	private int count(Iterator i) {
		int count = 0;
		while(i.hasNext()) {
			i.next();
			count++;
		}
		return count;
	}
	
	private boolean isAtomSkipped(MolAtom atom) {
		// The flag-word test is a shortcut, since with no atom flags none of the booleans can be
		// set; the hook is reached only when no flag rejected the atom.
		if(atomFlags != INCLUDE_ALL_ATOMS) {
                    if(skipMulticenter && atom.getAtno() == MolAtom.MULTICENTER)
                        return true;

                    if(skipPseudoAtom && atom.isPseudo())
                        return true;
                        
                    if(skipLonePair && atom.getAtno() == MolAtom.LP) 
                        return true;

                    if(skipExplicitH && atom.getAtno() == 1)
                        return true;
		}
		return isExcludedAtom(atom);
	}

	private boolean isBondSkipped(MolBond bond) {
		// Same shortcut as for atoms; isExcludedBond runs only when no flag rejected the bond.
		if(bondFlags != INCLUDE_ALL_BONDS) {
			if(skipCoordinateBonds && bond.isCoordinate())
				return true;		
			
			if(skipCovalentBonds && !bond.isCoordinate())
				return true;		
			
			// These coordinate bonds are hidden because the iterators add replacement bonds to
			// each multicenter Sgroup member; showing both would present the same link twice.
			if(replaceCoordinateBonds) {
				if(bond.isCoordinate() && (bond.getAtom1().getAtno() == MolAtom.MULTICENTER || bond.getAtom2().getAtno() == MolAtom.MULTICENTER)) {
					return true;
				}
			}
		}
		return isExcludedBond(bond);
	}
	
	/**
	 * atomIndex always holds the index of the next accepted atom, or the atom count once none
	 * remain, so hasNext is a single comparison.
	 */
	public class AtomIterator implements Iterator {
		int atomIndex = 0;
		
		public AtomIterator() {
			// Starting from -1 makes the search begin at index 0. Example with atoms C, H, O and
			// SKIP_EXPLICIT_H: the start lands on 0; after the first next the search skips 1 and
			// stops at 2; after the second it reaches 3, the count, and hasNext turns false.
			atomIndex = nextAtomIndex(atomIndex - 1);
		}

		public boolean hasNext() {
			return atomIndex < molecule.getAtomCount();
		}

		private int nextAtomIndex(int index) {
			// Advances by at least one and returns either an accepted atom's index or exactly the
			// atom count, never a value above it.
			while (true) {
				index++;

				if (index < molecule.getAtomCount()) {
					MolAtom atom = molecule.getAtom(index);
					if(isAtomSkipped(atom))
						continue;
					else
						return index;
				}else
					return index;
			}
		}

		/**
		 * Same step as next but without the hasNext guard, so the caller must check hasNext first.
		 */
		public MolAtom nextAtom() {
			int ret = atomIndex;
			atomIndex = nextAtomIndex(atomIndex);
			return molecule.getAtom(ret);
		}

		public MolAtom next() {
			if(hasNext()) {
				int ret = atomIndex;
				atomIndex = nextAtomIndex(atomIndex);
				return molecule.getAtom(ret);
			} else
				throw new NoSuchElementException();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}		
	}
	
	/**
	 * Indices run over the molecule's own bonds first, then over secondaryBonds, which the
	 * constructor fills before the first search.
	 */
	public class BondIterator implements Iterator {

		protected int currentBond = 0;

		protected List secondaryBonds = new ArrayList();
		
		public BondIterator() {
			// Expansion must come before positioning, because nextBondIndex bounds its search by
			// totalBondCount, which includes the secondary bonds.
			expandMulticenterBonds();
			currentBond = nextBondIndex(currentBond - 1);
		}
		
		private int totalBondCount() {
			return molecule.getBondCount() + secondaryBonds.size();
		}
		
		/**
		 * Indices below getBondCount() map to molecule bonds; higher ones map into secondaryBonds,
		 * offset by that count.
		 */
		protected MolBond getBond(int index){
			if(index < molecule.getBondCount()){
				return molecule.getBond(index);
			}else{
				return (MolBond) secondaryBonds.get(index - molecule.getBondCount());
			}
		}
		
		private void expandMulticenterBonds() {
			// Runs only when replacement is on and coordinate bonds are kept; the bonds produced
			// are created here rather than taken from the molecule.
			if(replaceCoordinateBonds && !skipCoordinateBonds) {
				
				// Look at all the coordinate bonds where any of its atoms are in a
				// multicenter Sgroup. Then create secondary bonds to all 
				// atoms in both groups - so the coordination bond will 
				// appear to be several normal bonds.
				
				for (int i = 0; i < molecule.getBondCount(); i++) {
					MolBond bond = molecule.getBond(i);
					if(bond.isCoordinate()) {
						MolAtom a1 = bond.getAtom1();
						MolAtom a2 = bond.getAtom2();
						if(a1.getAtno() == MolAtom.MULTICENTER || a2.getAtno() == MolAtom.MULTICENTER) {
							
							if(a1.getAtno() == MolAtom.MULTICENTER && a2.getAtno() == MolAtom.MULTICENTER) {
								MulticenterSgroup sg1 = molecule.findContainingMulticenterSgroup(a1);
								MulticenterSgroup sg2 = molecule.findContainingMulticenterSgroup(a2);

								// Both ends multicenter: one bond per pair of members, so Sgroups
								// of 3 and 2 atoms give 3 × 2 = 6 secondary bonds.
								for (int j = 0; j < sg1.getAtomCount(); j++) {
									for (int k = 0; k < sg2.getAtomCount(); k++) {
										secondaryBonds.add(new MolBond(sg1.getAtom(j), sg2.getAtom(k), MolBond.COORDINATE));											
									}
								}
							}else {
								if(a1.getAtno() == MolAtom.MULTICENTER) {
									MulticenterSgroup sg = molecule.findContainingMulticenterSgroup(a1);
									// One end multicenter: one bond from each Sgroup member to the
									// other end, e.g. 6 bonds for a six-atom group.
									for (int j = 0; j < sg.getAtomCount(); j++) {
										secondaryBonds.add(new MolBond(sg.getAtom(j), a2, MolBond.COORDINATE));	
									}
								}else if(a2.getAtno() == MolAtom.MULTICENTER) {
									MulticenterSgroup sg = molecule.findContainingMulticenterSgroup(a2);
									for (int j = 0; j < sg.getAtomCount(); j++) {
										secondaryBonds.add(new MolBond(a1, sg.getAtom(j), MolBond.COORDINATE));	
									}																				
								}								
							}
						}
					}
				}				
			}
		}
		
		public void remove() {
			throw new UnsupportedOperationException();
		}

		public boolean hasNext() {
			return currentBond < totalBondCount();
		}

		/**
		 * A bond is accepted only when neither the bond nor either endpoint is skipped; secondary
		 * bonds pass through the same checks.
		 */
		private int nextBondIndex(int index) {
			while (true) {
				index++;
				
				if (index < totalBondCount()){
					MolBond bond = getBond(index);
					
					if(isBondSkipped(bond))
						continue;
					else if(isAtomSkipped(bond.getAtom1()))
						continue;
					else if(isAtomSkipped(bond.getAtom2()))
						continue;
					else
						return index;
				}else
					return index;
			}
		}
		
		/**
		 * Unguarded variant of next; call it only after hasNext returned true.
		 */
		public MolBond nextBond() {
			int ret = currentBond;
			currentBond = nextBondIndex(currentBond);
			return getBond(ret);
		}

		public MolBond next() {
			if (hasNext()) {
				int ret = currentBond;
				currentBond = nextBondIndex(currentBond);
				return getBond(ret);
			} else
				throw new NoSuchElementException();
		}

	}

	/**
	 * Walks the bonds of one centre atom, with the secondary bonds built for multicenter links
	 * appended after the atom's own bonds; each neighbour is found with getOtherAtom(atom).
	 */
	public abstract class NeighbourIterator implements Iterator {
		protected MolAtom atom = null;
		protected int currentBond = 0;
		
		protected List secondaryBonds = new ArrayList();

		public NeighbourIterator(MolAtom atom) {
			this.atom = atom;

			addSecondaryBonds();
			
			// A skipped centre atom puts the cursor at the end, so the iterator yields nothing;
			// secondary bonds are built first because totalBondCount depends on them.
			if(isAtomSkipped(atom))
				currentBond = totalBondCount();
			else
				currentBond = nextBondIndex(currentBond - 1);
		}
		
		private int totalBondCount() {
			return atom.getBondCount() + secondaryBonds.size();
		}
		
		protected MolBond getBond(int index) {
			if (index < atom.getBondCount())
				return atom.getBond(index);
			else
				return (MolBond) secondaryBonds.get(index - atom.getBondCount());
		}

		private void addSecondaryBonds() {
			if (replaceCoordinateBonds && !skipCoordinateBonds) {
				// check if there's a multicenter sgroup with only coordinate
				// bonds attached - 
				{
					// First case: the centre atom lies in a multicenter Sgroup whose central atom
					// has only coordinate bonds, so each coordinate partner of that central atom
					// becomes a direct neighbour of this atom.
					MolAtom ca = findCentralAtom(atom);
					if (ca != null) {
						for (int i = 0; i < ca.getBondCount(); i++) {
							if (ca.getBond(i).isCoordinate()) {
								MolAtom a = ca.getBond(i).getOtherAtom(ca);
								secondaryBonds.add(new MolBond(atom, a, MolBond.COORDINATE));
							}
						}
					}
				}

				// create secondary bonds to all atoms in a multicenter
				// Sgroup, if any of it's atoms is connected with a coordinate
				// bond.
				for (int i = 0; i < atom.getBondCount(); i++) {
					MolBond bond = atom.getBond(i);
					if (bond.isCoordinate()) {
						MolAtom a = bond.getOtherAtom(atom);
						if (a.getAtno() == MolAtom.MULTICENTER) {
							// This is a multicenter atom, so find the Sgroup
							MulticenterSgroup sg = molecule.findContainingMulticenterSgroup(a);
							
							for (int j = 0; j < sg.getAtomCount(); j++) {
								secondaryBonds.add(new MolBond(sg.getAtom(j), atom, MolBond.COORDINATE));
							}
						}
					}
				}

			}
		}

		/**
		 * Returns the central atom only when the smallest Sgroup containing a is a multicenter
		 * one, its central atom exists and has bonds, and the group reports no non-coordinate
		 * bond; otherwise null.
		 */
		private MolAtom findCentralAtom(MolAtom a) {
			Sgroup sg = molecule.findSmallestSgroupContaining(a);
			if (sg != null) {
				// 14 is the multicenter Sgroup type
				if (sg.getType() == 14) {
					MulticenterSgroup mg = (MulticenterSgroup) sg;
					MolAtom ca = mg.getCentralAtom();
					if (ca != null && ca.getBondCount() > 0) {
						if (!mg.hasNonCoordinateBond())
							return ca;
					}
				}
			}
			return null;
		}

		public boolean hasNext() {
			return currentBond < totalBondCount();
		}

		/**
		 * Only indices below the atom's own bond count are filtered; once the search reaches that
		 * count it stops there, so each secondary bond is returned without the skip checks.
		 */
		protected int nextBondIndex(int index) {
			while (true) {
				index++;

				if (index < atom.getBondCount()) {
					MolBond bond = getBond(index);
					if(isBondSkipped(bond))
						continue;
					else if(isAtomSkipped(bond.getOtherAtom(atom)))
						continue;
					else
						return index;
				} else
					return index;
			}
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	public class AtomNeighbourIterator extends NeighbourIterator {

		public AtomNeighbourIterator(MolAtom atom) {
			super(atom);
		}

		/**
		 * Unguarded variant of next; check hasNext first.
		 */
		public MolAtom nextAtom() {
			int ret = currentBond;
			currentBond = nextBondIndex(currentBond);
			return getBond(ret).getOtherAtom(atom);
		}

		public MolAtom next() {
			if (hasNext()) {
				int ret = currentBond;
				currentBond = nextBondIndex(currentBond);
				return getBond(ret).getOtherAtom(atom);
			} else
				throw new NoSuchElementException();
		}
	}

	public class BondNeighbourIterator extends NeighbourIterator {

		public BondNeighbourIterator(MolAtom atom) {
			super(atom);
		}

		/**
		 * Unguarded variant of next; check hasNext first.
		 */
		public MolBond nextBond() {
			int ret = currentBond;
			currentBond = nextBondIndex(currentBond);
			return getBond(ret);
		}

		public MolBond next() {
			if (hasNext()) {
				int ret = currentBond;
				currentBond = nextBondIndex(currentBond);
				return getBond(ret);
			} else
				throw new NoSuchElementException();
		}
	}

	/**
	 * Flattens a reaction into one sequence: reactants, then products, then agents; for a molecule
	 * that is not a RxnMolecule all bounds stay 0 and the iterator is empty.
	 */
	public class RxnComponentIterator implements Iterator	{   
		int index = 0;
		private int reactantEnd = 0;
		private int productEnd = 0;
		private int componentCount = 0;
		private RxnMolecule rxnMolecule = null;

		public RxnComponentIterator() {
			if(molecule instanceof RxnMolecule) {
				rxnMolecule = (RxnMolecule)molecule;
				reactantEnd = rxnMolecule.getReactantCount();
				int productCount = rxnMolecule.getProductCount();
				int agentCount = rxnMolecule.getAgentCount();
				productEnd = reactantEnd + productCount;
				// Example: 2 reactants, 1 product and 1 agent give reactantEnd 2, productEnd 3 and
				// componentCount 4; index 3 maps to agent 3 - 3 = 0.
				componentCount = productEnd + agentCount;
			}
		}
		
		/**
		 * Unguarded variant of next; check hasNext first.
		 */
		public Molecule nextComponent() {
			Molecule ret = null;
			if(index < reactantEnd)
				ret = rxnMolecule.getReactant(index);
			else if(index < productEnd)
				ret = rxnMolecule.getProduct(index - reactantEnd);
			else
				ret = rxnMolecule.getAgent(index - productEnd);
			
			index++;
			return ret;
		}

		public boolean hasNext() {
			return index < componentCount;
		}

		public Molecule next() {
			if(hasNext()) {
				Molecule ret = null;
				if(index < reactantEnd)
					ret = rxnMolecule.getReactant(index);
				else if(index < productEnd)
					ret = rxnMolecule.getProduct(index - reactantEnd);
				else
					ret = rxnMolecule.getAgent(index - productEnd);
				
				index++;
				return ret;
			} else
				throw new NoSuchElementException();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}	
	}

	/**
	 * Walks every member of R-group 0, then of R-group 1 and so on, resetting memberIndex each
	 * time a group is finished.
	 */
	public class RgComponentIterator implements Iterator {
		private RgMolecule rgMolecule = null;
		private int rgroupIndex = 0;
		private int memberIndex = 0;
		private int rgroupCount = 0;
		
		public RgComponentIterator() {
			if (molecule instanceof RgMolecule) {
				rgMolecule = (RgMolecule) molecule;
				rgroupCount = rgMolecule.getRgroupCount();
			}
		}

		public boolean hasNext() {
			// rgroupCount stays 0 for a molecule that is not an RgMolecule, so the first test
			// short-circuits before the null rgMolecule is used.
			return rgroupIndex < rgroupCount && memberIndex < rgMolecule.getRgroupMemberCount(rgroupIndex);
		}

		public Molecule nextComponent() {
			Molecule ret = rgMolecule.getRgroupMember(rgroupIndex, memberIndex);
			memberIndex++;
			// Example with member counts 2 and 1: positions go (0,0), (0,1), then the group
			// advances to (1,0), then to (2,0), where hasNext is false.
			if (memberIndex >= rgMolecule.getRgroupMemberCount(rgroupIndex)) {
				rgroupIndex++;
				memberIndex = 0;
			}

			return ret;
		}

		public Molecule next() {
			if (hasNext()) {
				Molecule mol = rgMolecule.getRgroupMember(rgroupIndex, memberIndex);
				memberIndex++;
				if (memberIndex >= rgMolecule.getRgroupMemberCount(rgroupIndex)) {
					rgroupIndex++;
					memberIndex = 0;
				}

				return mol;
			} else
				throw new NoSuchElementException();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
}
