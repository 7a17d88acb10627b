/*
 * Adapts arrays, collections and importers to the MoleculeIterator interface. The array and
 * collection adapters return null from next once exhausted instead of throwing, never hold a
 * throwable, and estimate progress as the fraction of molecules already returned; importer
 * iterators are passed through as the importer supplies them.
 */
package beldetia.util.iterator;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Contains special private iterator instances for the specific sources. 
 * This class is used for providing a common iterator interface for different sources
 * of molecules like collections, arrays or anything else.
 * 
 *   
 */
public class MoleculeIteratorFactory {

    /**
     * Creates the iterator instance for the collection.
     * 
     * @return MoleculeIterator instance.
     */
    public static MoleculeIterator createMoleculeIterator(Collection mols) {
        return new MoleculeCollectionIterator(mols);
    }
    
    /**
     * Creates the iterator instance for the array.
     * 
     * @return MoleculeIterator instance.
     */
    public static MoleculeIterator createMoleculeIterator(Molecule[] mols) {
        return new MoleculeArrayIterator(mols);
    }

    /**
     * Creates the relevant iterator from the importer. 
     */
    public static MoleculeIterator getMoleculeIterator(MolImporter mi) {
        return mi.getMoleculeIterator();
    }

    /**
     * Creates the relevant iterator from the importer array. 
     */
    public static MoleculeIterator[] getMoleculeIterators(MolImporter[] mis) {
    	// Builds one iterator per importer in array order, so ret[i] belongs to mis[i].
    	ArrayList list = new ArrayList(); 
    	for (int i = 0; i < mis.length; i++) {
    		list.add(mis[i].getMoleculeIterator());
    	}
    	MoleculeIterator ret[] = new MoleculeIterator[list.size()];
    	list.toArray(ret);
        return ret;
    }
 
    private static class MoleculeArrayIterator implements MoleculeIterator {
        private Molecule molecules[] = null;
        private int index;
        
        MoleculeArrayIterator(Molecule[] mols) {
            // A null or empty array leaves molecules null, which makes hasNext false and
            // estimateProgress 1.0.
            if (mols != null && mols.length > 0) {
                molecules = mols;
                index = 0;
            }            
        }

        public Molecule next() {
            Molecule ret = null;
            if (hasNext()) {
                ret = molecules[index++];
            }
            return ret;
        }
        
        public boolean hasNext() {
            boolean ret = false;
            if (molecules != null) {
                ret = (index < molecules.length);
            }
            return ret;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /** 
         * no stored throwable
         */
        public Throwable getThrowable() {
            return (null);
        }

    	public double estimateProgress() {
    		if (molecules == null || molecules.length <= 0) {
    			return 1.0;
    		}
    		// Fraction consumed so far: after 3 of 4 molecules it is 0.75, and 1.0 once all are
    		// returned.
    		return (double) index / molecules.length;
    	}

    }
    
    private static class MoleculeCollectionIterator implements MoleculeIterator {
        private Iterator iterator = null;
        private int size = 0;
        private int count = 0;
        
        MoleculeCollectionIterator(Collection mols) {
            // The size is read once here and progress divides by that value; a null or empty
            // collection leaves iterator null and the adapter empty.
            if (mols != null && mols.size() > 0) {
                iterator = mols.iterator();
                size = mols.size();
                count = 0;
            }            
        }

        public Molecule next() {
            Molecule ret = null;
            if (hasNext()) {
                // count records molecules returned and is the numerator of estimateProgress.
                count++;
                ret = (Molecule)iterator.next();
            }
            return ret;
        }
        
        public boolean hasNext() {
            boolean ret = false;
            if (iterator != null) {
                ret = iterator.hasNext();
            }
            return ret;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /** 
         * no stored throwable
         */
        public Throwable getThrowable() {
            return (null);
        }
    	
		public double estimateProgress() {
			// Example with 4 molecules: after one next it gives 0.25; after the last one hasNext
			// is false and 1 is returned directly, which also covers an empty source where size is
			// 0 and the division would be 0/0.
			if (hasNext()) return (double)count / size;
			else return 1;
		}
    }
}
