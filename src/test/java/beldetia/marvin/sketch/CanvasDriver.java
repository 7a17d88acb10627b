/*
 * Turns model coordinates into mouse events on a sketch canvas, so tests can move, click and drag
 * as a user would. Every event passes through send, which maps x and y to pixels and stamps a
 * rising event time. The helpers build on one another: click is move, press and release, and
 * dragFromTo adds five drag steps. The editor and its molecule come from the canvas, and atomAt
 * and middle read positions back from the model.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Drives a sketch canvas with mouse events at model coordinates.
 */
class CanvasDriver {

    final SketchCanvas canvas;
    final MolEditor editor;
    /**
     * Each event gets a time one larger than the last, starting at 1.
     */
    private long when = 1;

    CanvasDriver() {
        this(null);
    }

    CanvasDriver(SketchPanel panel) {
        canvas = new SketchCanvas(panel);
        editor = canvas.getEditor();
        DialogDriver.placeView(canvas);
        // Gives the editor room for 100 undo steps, which tests that call undo rely on.
        editor.setUndoCapacity(100);
    }

    Molecule mol() {
        return editor.getMol();
    }

    private int px(double x) {
        // 28 pixels per model unit with the origin at pixel x 400, so x = 2 maps to 456.
        return (int) Math.round(400 + 28 * x);
    }

    private int py(double y) {
        // Model y grows upward but screen y downward, so y = 1.5 maps to 258.
        return (int) Math.round(300 - 28 * y);
    }

    private void send(int id, double x, double y, int mods, int clicks) {
        // Moves carry no button; every other event kind reports button 1.
        int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        canvas.dispatchEvent(new MouseEvent(canvas, id, when++, mods, px(x), py(y), clicks, false, button));
    }

    void move(double x, double y) {
        send(MouseEvent.MOUSE_MOVED, x, y, 0, 0);
    }

    void press(double x, double y) {
        send(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, 1);
    }

    void release(double x, double y) {
        send(MouseEvent.MOUSE_RELEASED, x, y, 0, 1);
    }

    void drag(double x, double y) {
        send(MouseEvent.MOUSE_DRAGGED, x, y, InputEvent.BUTTON1_DOWN_MASK, 0);
    }

    /** Moves to a point and clicks there. */
    void click(double x, double y) {
        move(x, y);
        press(x, y);
        release(x, y);
    }

    /** Presses at one point, drags in steps to another and releases there. */
    void dragFromTo(double x0, double y0, double x1, double y1) {
        move(x0, y0);
        press(x0, y0);
        // Each step covers a fifth of the way; from (0, 0) to (6, 0) the drags land at x = 1.2,
        // 2.4, 3.6, 4.8 and 6.
        for (int i = 1; i <= 5; i++) {
            drag(x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        release(x1, y1);
    }

    /** Draws a single bond by a click at the origin with the bond tool. */
    MolBond drawBond() {
        editor.setSketchMode(new BondSM(editor, 1), false);
        click(0, 0);
        // Bond 0 is returned as the drawn one, which holds only if the molecule had no bonds
        // before.
        return mol().getBond(0);
    }

    /** Gets the middle of a bond. */
    static double[] middle(MolBond b) {
        return new double[] {(b.getAtom1().getX() + b.getAtom2().getX()) / 2,
            (b.getAtom1().getY() + b.getAtom2().getY()) / 2};
    }

    MolAtom atomAt(double x, double y) {
        DPoint3 p = new DPoint3(x, y, 0);
        for (MolAtom a : mol().getAtomArray()) {
            // The first atom within 0.2 units wins; null when none is that close.
            if (a.getLocation().distance(p) < 0.2) {
                return a;
            }
        }
        return null;
    }
}
