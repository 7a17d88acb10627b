/*
 * Keeps undo snapshots in fixed-size parallel arrays that share one index. position is the current
 * snapshot and lastIndex the newest one that redo can reach; both are -1 when empty. push stores a
 * copy made by cloneDocument after the current slot and discards any redo entries. When the arrays
 * are full, it shifts them left and drops the oldest entry. undo, redo and redoSteps move position
 * and return copies, while peek and current return the stored documents, and each position change
 * notifies listeners of undo and redo availability.
 */
package beldetia.marvin.sketch;

import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * This is a circular buffer for undo.
 */
public class History implements Serializable {
    private MDocument[] st;
    private Point[] ptarr;
    private double[] scalearr;
    private int[] intvalarr;
    private int[][] intarrarr;
    private boolean[] valarr;
    private MoleculeGraph[][] grarrarr;
    private CTransform3D[] trnarr;
    /**
     * Number of slots in every parallel array; setCapacity reallocates all of them and discards
     * the stored history.
     */
    private int capacity;
    private int position;
    private int lastIndex;
    /**
     * Set once an entry has been dropped from the front, so hasChanged stays true even at the
     * oldest remaining snapshot.
     */
    private boolean dirty = false;
    private PropertyChangeSupport changeSupport;

    public History() {
        capacity = 100;
        lastIndex = -1;
        position = -1;
        st = new MDocument[capacity];
        ptarr = new Point[capacity];
        scalearr = new double[capacity];
        intvalarr = new int[capacity];
        intarrarr = new int[capacity][4];
        valarr = new boolean[capacity];
        grarrarr = new MoleculeGraph[capacity][];
        trnarr = new CTransform3D[capacity];
    }

    /**
     * The change support is created lazily on first registration; until then fireUndoRedoChange
     * does nothing.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (changeSupport == null) {
            changeSupport = new SwingPropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(pcl);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener pcl) {
        if (changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(pcl);
    }

    private void fireUndoRedoChange() {
        if (changeSupport == null) {
            return;
        }
        // The old values are null, so both events are delivered on every call, even when
        // availability has not changed.
        changeSupport.firePropertyChange("undoEnabled", null, (isUndoable()) ? Boolean.TRUE : Boolean.FALSE);
        changeSupport.firePropertyChange("redoEnabled", null, (isRedoable()) ? Boolean.TRUE : Boolean.FALSE);
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int i) {
        capacity = i;
        lastIndex = -1;
        position = -1;
        st = new MDocument[capacity];
        ptarr = new Point[capacity];
        scalearr = new double[capacity];
        intvalarr = new int[capacity];
        intarrarr = new int[capacity][4];
        valarr = new boolean[capacity];
        grarrarr = new MoleculeGraph[capacity][];
        trnarr = new CTransform3D[capacity];
        fireUndoRedoChange();
    }

    public void clear() {
        setCapacity(getCapacity());
    }

    public boolean isEmpty() {
        return position == 0;
    }

    public boolean hasChanged() {
        return position > 0 || dirty;
    }

    public boolean isUndoable() {
        return position > 0;
    }

    public synchronized boolean isRedoable() {
        return position < lastIndex;
    }

    /**
     * Relies on isUndoable being true. position is decremented before indexing, and the caller
     * gets a copy rather than the stored snapshot.
     */
    MDocument undo() {
        MDocument mdoc = null;
        if (st.length != 0) {
            mdoc = st[--position].cloneDocument();
        }
        fireUndoRedoChange();
        return mdoc;
    }

    /**
     * Relies on isRedoable being true; position is advanced before indexing.
     */
    MDocument redo() {
        MDocument mdoc = null;
        if (st.length != 0) {
            mdoc = st[++position].cloneDocument();
        }
        fireUndoRedoChange();
        return mdoc;
    }

    /**
     * Advances n snapshots at once while position + n stays inside the arrays. With 100 slots and
     * position 97, n = 2 lands on 99, while n = 3 returns null and leaves position unchanged.
     */
    MDocument redoSteps(int n) {
        if (st.length == 0) {
            position = -1;
            lastIndex = position;
            fireUndoRedoChange();
            return null;
        }
        int len = st.length;
        if (position < len - n) {
            position += n;
            fireUndoRedoChange();
            return st[position].cloneDocument();
        }
        return null;
    }

    /**
     * push a doc to the (circular) stack; if stack is full
     * move subsequent items down
     *
     * @param m the doc on top ...
     */
    void push(MDocument m, Point ref, int intval, double scale, CTransform3D trn) {
        // A zero-capacity history stores nothing and just resets to the empty state.
        if (st.length == 0) {
            position = -1;
            lastIndex = position;
            fireUndoRedoChange();
            return;
        }
        // Two empty documents in a row collapse into one slot: the empty current entry is
        // overwritten instead of a new one being added.
        if (position > 0 && st[position].isEmpty() && m.isEmpty()) {
            position--;
        }
        int len = st.length;
        // While room remains, the new entry goes right after the current one, and lastIndex below
        // cuts off whatever was redoable beyond it.
        if (position < len - 1) {
            st[++position] = m.cloneDocument();
            ptarr[position] = ref;
            scalearr[position] = scale;
            intvalarr[position] = intval;
            trnarr[position] = trn;
        } else {
            System.arraycopy(st, 1, st, 0, len - 1);
            st[len - 1] = m.cloneDocument();
            System.arraycopy(ptarr, 1, ptarr, 0, len - 1);
            ptarr[len - 1] = ref;
            System.arraycopy(scalearr, 1, scalearr, 0, len - 1);
            scalearr[len - 1] = scale;
            System.arraycopy(intvalarr, 1, intvalarr, 0, len - 1);
            intvalarr[len - 1] = intval;
            System.arraycopy(trnarr, 1, trnarr, 0, len - 1);
            trnarr[len - 1] = trn;
            System.arraycopy(intarrarr, 1, intarrarr, 0, len - 1);
            intarrarr[len - 1] = new int[4];
            System.arraycopy(valarr, 1, valarr, 0, len - 1);
            valarr[len - 1] = false;
            System.arraycopy(grarrarr, 1, grarrarr, 0, len - 1);
            grarrarr[len - 1] = null;
            dirty = true;
        }
        lastIndex = position;
        fireUndoRedoChange();
    }

    void stepBack() {
        if (position > 0) {
            position--;
            fireUndoRedoChange();
        }
    }

    /**
     * Looks i snapshots back from the current one, or returns null when fewer exist.
     */
    MDocument peek(int i) {
        return (st.length == 0 || position < i) ? null : st[position - i];
    }

    MDocument current() {
        return (st.length == 0 || position < 0) ? null : st[position];
    }

    Molecule currentMolecule() {
        MDocument doc = current();
        return (doc != null) ? (Molecule) doc.getMainMoleculeGraph() : null;
    }

    Point currentPoint() {
        if (position < 0) {
            return null;
        }
        return ptarr[position];
    }

    void setCurrentPoint(Point pt) {
        if (position < 0) {
            return;
        }
        ptarr[position] = pt;
    }

    /**
     * Returns the stored four-element array itself (startx, starty, endx, endy), so changes made
     * by the caller change the history.
     */
    int[] currentSelection() {
        if (position < 0) {
            return null;
        }
        return intarrarr[position];
    }

    void setCurrentSelection(int startx, int starty, int endx, int endy) {
        if (position < 0) {
            return;
        }
        int len = st.length;
        if (position < len) {
            intarrarr[position][0] = startx;
            intarrarr[position][1] = starty;
            intarrarr[position][2] = endx;
            intarrarr[position][3] = endy;
        } else {
            System.arraycopy(intarrarr, 1, intarrarr, 0, len - 1);
            intarrarr[len - 1][0] = startx;
            intarrarr[len - 1][1] = starty;
            intarrarr[len - 1][2] = endx;
            intarrarr[len - 1][3] = endy;
            dirty = true;
        }
    }

    double currentScale() {
        if (position < 0) {
            return 0.0;
        }
        return scalearr[position];
    }

    void setCurrentScale(double scale) {
        if (position < 0) {
            return;
        }
        int len = st.length;
        if (position < len) {
            scalearr[position] = scale;
        } else {
            System.arraycopy(scalearr, 1, scalearr, 0, len - 1);
            scalearr[len - 1] = scale;
            dirty = true;
        }
    }

    int currentValue() {
        return intvalarr[position];
    }

    void setCurrentValue(int val) {
        intvalarr[position] = val;
    }

    boolean currentFlag() {
        if (position < 0) {
            return false;
        }
        return valarr[position];
    }

    void setCurrentFlag(boolean flag) {
        if (position < 0) {
            return;
        }
        int len = st.length;
        if (position < len) {
            valarr[position] = flag;
        } else {
            System.arraycopy(valarr, 1, valarr, 0, len - 1);
            valarr[len - 1] = flag;
            dirty = true;
        }
    }

    MoleculeGraph[] currentGraphs() {
        if (position < 0) {
            return null;
        }
        return grarrarr[position];
    }

    void setCurrentGraphs(MoleculeGraph[] mgra) {
        if (position < 0) {
            return;
        }
        int len = st.length;
        if (position < len) {
            grarrarr[position] = mgra;
        } else {
            System.arraycopy(grarrarr, 1, grarrarr, 0, len - 1);
            grarrarr[len - 1] = mgra;
            dirty = true;
        }
    }

    CTransform3D currentTransform() {
        if (position < 0) {
            return null;
        }
        return trnarr[position];
    }
}
