/*
 * Provides equality tests that the mode actions use to decide whether the editor's current mode
 * already uses their atom or bond. Atoms are compared by charge, atomic number, radical and alias.
 * Valence and query properties are also compared, but only when the first atom has atomic number
 * 0. Bonds match on equal flags and on endpoints in either order.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.Iterator;
import java.util.Set;

/**
 *
 * Utility class containing matching function for atoms and bonds.
 *
 */
class Utils {

	private Utils() {
	}

	public static boolean atomsMatch(MolAtom a, MolAtom b) {
		// Two identical references match, including two nulls; exactly one null gives false.
		return (a == b) ||
				(a != null) && (b != null) &&
						a.getCharge() == b.getCharge() &&
						a.getAtno() == b.getAtno() &&
						a.getRadical() == b.getRadical() &&
						objectsEqual(a.getAliasstr(), b.getAliasstr()) &&
						(!isDummyAtom(a) || atomPropsMatch(a, b));
	}

	private static boolean atomPropsMatch(MolAtom a, MolAtom b) {
		return valenceMatch(a, b) &&
				qPropsMatch(a, b);
	}

	protected static boolean qPropsMatch(MolAtom a, MolAtom b) {
		Set aSet = a.getQPropNameSet();
		Set bSet = b.getQPropNameSet();
		// When both sets are null the atoms match; when only one is null, objectsEqual returns
		// false.
		if (aSet == null && bSet == null) {
			return true;
		}
		return objectsEqual(aSet, bSet) &&
				qPropValuesMatch(aSet, a, b);
	}

	protected static boolean valenceMatch(MolAtom a, MolAtom b) {
		return a.getValenceProp() == b.getValenceProp();
	}

	private static boolean qPropValuesMatch(Set aSet, MolAtom a, MolAtom b) {
		// Walking only aSet's keys is enough, since the caller has already checked that the two
		// sets are equal.
		for (Iterator i = aSet.iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (!objectsEqual(a.getQProp(key), b.getQProp(key))) {
				return false;
			}
		}
		return true;
	}

	private static boolean objectsEqual(Object a, Object b) {
		return a == b ||
				a != null && a.equals(b);
	}


	private static boolean isDummyAtom(MolAtom a) {
		return a.getAtno() == 0;
	}

	public static boolean bondsMatch(MolBond a, MolBond b) {
		// Bonds with equal flags match even when reversed, e.g. a C–N bond against an N–C bond, by
		// the second pair of checks.
		return a.getFlags() == b.getFlags() &&
				(atomsMatch(a.getAtom1(), b.getAtom1()) &&
						atomsMatch(a.getAtom2(), b.getAtom2()) ||
						atomsMatch(a.getAtom2(), b.getAtom1()) &&
								atomsMatch(a.getAtom1(), b.getAtom2()));
	}


}
