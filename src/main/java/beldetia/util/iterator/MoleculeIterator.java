package beldetia.util.iterator;

import beldetia.struc.Molecule;

import java.util.Iterator;

/**
 * Molecule iterator. Besides iterating over molecules, it can report a stored
 * throwable and an estimate of the iteration progress.
 *
 */
public interface MoleculeIterator extends Iterator {
    
    /**
     * Returns the next Molecule.
     *
     * @return the next Molecule or null. 
     */
    public Molecule next();
       
    /**
     * Indicates whether an next one exists in the iterator.
     * 
     * @return the next one availability.
     */
    public boolean hasNext();

    /** 
     * Returns the stored throwable. 
     * 
     * @return the throwable or null.
     */
    public Throwable getThrowable();
    
    /**
     * Estimates the progress of the iterating process.
     *
     * @return a value between [0, 1]
     */
    public double estimateProgress();
}
