package beldetia.marvin.modules.datatransfer;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Moves molecules and text through the system clipboard and drag and drop.
 */
public class ClipboardHandler {

    /** A molecule object (the same program, or a serialized copy). */
    public static final DataFlavor MOLECULE_FLAVOR = new DataFlavor(Molecule.class, "Molecule");

    private ClipboardHandler() {
    }

    /**
     * Returns a transferable holding a copy of a molecule, as the molecule
     * itself and as text (for other programs).
     *
     * @param mol    the molecule
     * @param format the format of the text, or null for MRV
     * @param tag    the transfer's tag ("___dnd" for drag and drop); the
     *               transferable is the same for every tag
     */
    public static Transferable getTransferableFor(Molecule mol, Object format, String tag) {
        return new MolTransferable(mol.cloneMolecule(), format != null ? format.toString() : "mrv");
    }

    /**
     * Returns the molecule a transferable holds, or null: a molecule object,
     * the molecules of a list of files fused into one, or a text in a
     * format that the importer recognizes (such as MRV, molfile or SMILES).
     * Something that holds no atoms is not a molecule.
     */
    public static Object getObjectFromTransferable(Transferable t) {
        Molecule m = null;
        try {
            if (t.isDataFlavorSupported(MOLECULE_FLAVOR)) {
                m = ((Molecule) t.getTransferData(MOLECULE_FLAVOR)).cloneMolecule();
            } else if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                m = new Molecule();
                for (Object f : (List) t.getTransferData(DataFlavor.javaFileListFlavor)) {
                    MolImporter importer = new MolImporter((File) f, null);
                    try {
                        Molecule read = importer.read();
                        if (read != null) {
                            m.fuse(read);
                        }
                    } finally {
                        importer.close();
                    }
                }
            } else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                m = MolImporter.importMol((String) t.getTransferData(DataFlavor.stringFlavor));
            }
        } catch (IOException e) {
            return null;
        } catch (UnsupportedFlavorException e) {
            return null;
        }
        return m != null && !m.isEmpty() ? m : null;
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

    /**
     * A molecule offered as the object and as text of a format.
     */
    private static class MolTransferable implements Transferable {

        private final Molecule mol;
        private final String format;

        MolTransferable(Molecule mol, String format) {
            this.mol = mol;
            this.format = format;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {MOLECULE_FLAVOR, DataFlavor.stringFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return MOLECULE_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (MOLECULE_FLAVOR.equals(flavor)) {
                return mol;
            }
            if (DataFlavor.stringFlavor.equals(flavor)) {
                return MolExporter.exportToFormat(mol, format);
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
