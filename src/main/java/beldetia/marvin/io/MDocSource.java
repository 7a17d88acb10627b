package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.io.IOException;

/**
 * A source of molecules and documents read record by record.
 */
public abstract class MDocSource {

    /**
     * Reads the molecule of the current record and advances to the next record.
     * @return the molecule, or null at the end
     */
    public abstract Molecule read() throws IOException;

    /**
     * Skips the current record.
     * @return false at the end
     */
    public abstract boolean skipRecord() throws IOException;

    /**
     * @return the index of the current record
     */
    public abstract int getRecordCount();

    /**
     * @return the estimated number of records, or -1 if unknown
     */
    public int estimateNumRecords() {
        return -1;
    }

    public void close() throws IOException {
    }

    /**
     * Skips records forward until the given record.
     * @param rec index of the record to reach
     * @param monitor progress monitor, may be null
     * @param first reserved, 0
     * @param arg reserved, null
     * @return the index of the record reached; less than <code>rec</code> if
     * the end came first
     */
    protected int seekForward(int rec, MProgressMonitor monitor, int first, Object arg) throws IOException {
        while (getRecordCount() < rec && skipRecord()) {
            // skipping
        }
        return getRecordCount();
    }

    /**
     * @return an iterator over the molecules of the remaining records; a read
     * error ends the iteration and is kept as its throwable; next() gives null
     * at the end
     */
    public MoleculeIterator getMoleculeIterator() {
        return new MoleculeIterator() {
            private Molecule next = null;
            private Throwable throwable = null;
            private boolean end = false;

            public boolean hasNext() {
                if (next == null && !end) {
                    try {
                        next = read();
                    } catch (IOException ex) {
                        throwable = ex;
                    }
                    end = (next == null);
                }
                return next != null;
            }

            public Molecule next() {
                if (!hasNext()) {
                    return null;
                }
                Molecule m = next;
                next = null;
                return m;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }

            public Throwable getThrowable() {
                return throwable;
            }

            public double estimateProgress() {
                int n = estimateNumRecords();
                return end ? 1.0 : (n > 0) ? Math.min(1.0, (double)getRecordCount() / n) : 0.0;
            }
        };
    }
}
