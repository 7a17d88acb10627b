package beldetia.marvin.modules.datatransfer;

import beldetia.struc.Molecule;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Moves molecules and text through the system clipboard and drag and drop.
 */
public class ClipboardHandler {

    private ClipboardHandler() {
    }

    /**
     * Returns a transferable holding a molecule.
     *
     * @param mol    the molecule
     * @param format the format to offer, or null for the defaults
     * @param tag    the transfer's tag ("___dnd" for drag and drop)
     */
    public static Transferable getTransferableFor(Molecule mol, Object format, String tag) {
        throw new UnsupportedOperationException("issue 20");
    }

    /**
     * Returns the molecule a transferable holds, or null.
     */
    public static Object getObjectFromTransferable(Transferable t) {
        throw new UnsupportedOperationException("issue 20");
    }

    /**
     * Returns the text of the system clipboard, or null if it holds none.
     */
    public static String getStringFromClipboard() {
        Clipboard cb = getClipboard();
        if (cb == null) {
            return null;
        }
        try {
            return (String) cb.getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts a text to the system clipboard.
     */
    public static void putStringToClipboard(String s) {
        Clipboard cb = getClipboard();
        if (cb != null) {
            StringSelection sel = new StringSelection(s);
            cb.setContents(sel, sel);
        }
    }

    private static Clipboard getClipboard() {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }
}
