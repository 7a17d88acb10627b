/*
 * Puts a molecule into a transferable and reads it back twice: once from the transferable itself
 * and once from its plain-text flavour wrapped in a StringSelection. Both copies must give the
 * same MRV text as the original.
 */
package beldetia.marvin.modules.datatransfer;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/**
 * Molecules through transferables, as drag and drop passes them.
 */
public class ClipboardHandlerTest {

    @Test
    public void moleculeTransferableIsReadBackEqual() throws Exception {
        Molecule m = MolImporter.importMol("CC(=O)[O-]");
        // Laid out before export, so the MRV text compared below carries atom positions as well as
        // the graph.
        m.clean(2, null);
        String mrv = MolExporter.exportToFormat(m, "mrv");
        Transferable t = ClipboardHandler.getTransferableFor(m, null, "___dnd");

        Molecule same = (Molecule) ClipboardHandler.getObjectFromTransferable(t);
        assertNotSame(m, same);
        assertEquals(mrv, MolExporter.exportToFormat(same, "mrv"));

        // another program gets the text only
        String text = (String) t.getTransferData(DataFlavor.stringFlavor);
        Molecule read = (Molecule) ClipboardHandler.getObjectFromTransferable(new StringSelection(text));
        assertEquals(mrv, MolExporter.exportToFormat(read, "mrv"));
    }
}
