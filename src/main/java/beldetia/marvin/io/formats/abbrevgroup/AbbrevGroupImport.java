package beldetia.marvin.io.formats.abbrevgroup;

import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.IOException;

/**
 * Reads abbreviated groups, one a line:
 * <pre>name&lt;TAB&gt;SMILES[&lt;TAB&gt;leftName=...][&lt;TAB&gt;rightName=...]</pre>
 * In the SMILES a <code>*</code> marks the attachment point: it is bonded to
 * the atom the group attaches by, for example <code>Et	*CC</code>. The
 * molecule holds the group's atoms in a superatom S-group whose subscript is
 * the name, and the <code>*</code> as an R-group attachment point atom (atom
 * code 138, order 1) outside the group, bonded to the attachment atom, which
 * is the group's attachment point of that order (the <code>*</code> its leaving atom). The
 * other names are read by {@link beldetia.util.abbrevgroup.AbbrevGroup}.
 */
public class AbbrevGroupImport extends SmilesImport {

    protected Molecule readInto(Molecule mol, MDocument doc) throws IOException {
        String line = readNonBlankLine();
        if (line == null) {
            return null;
        }
        String[] fields = line.split("\t");
        if (fields.length < 2 || fields[0].length() == 0) {
            throw error("An abbreviated group needs a name and a SMILES separated by a tab");
        }
        parse(fields[1].trim(), mol, true);
        SuperatomSgroup sg = new SuperatomSgroup(mol);
        int attachments = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (a.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                a.setRgroupAttachmentPointOrder(++attachments);
            } else {
                sg.add(a);
            }
        }
        if (attachments == 0) {
            throw error("An abbreviated group needs an attachment point '*': " + fields[1]);
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (a.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT && a.getBondCount() == 1) {
                // the group keeps its attachment atom when the '*' is taken off
                sg.addAttachmentPoint(a.getLigand(0), a.getRgroupAttachmentPointOrder(), a);
            }
        }
        sg.setSubscript(fields[0]);
        mol.addSgroup(sg, true);
        mol.setName(fields[0]);
        mol.setInputFormat(getFormat());
        return mol;
    }
}
