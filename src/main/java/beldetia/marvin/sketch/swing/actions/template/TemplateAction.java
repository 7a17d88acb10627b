/*
 * Provides template drawing tools: a subclass supplies a resource name, and createSketchMode loads
 * that molecule, prepares it, and hands it to the editor's createSM. Loaded molecules are kept in
 * a static cache keyed by name and shared by every instance. Preparing a molecule writes zero
 * under the aromatic flag mask of each atom and moves it so its centre sits at the origin. The
 * initialized flag becomes true on the first createSketchMode call, and until then isModeSelected
 * returns false.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordImporter;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.util.MolLoader;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Action implementation for template drawing tools.
 */
public class TemplateAction extends AbstractSketchModeAction {

    /**
     * Read and written only inside the synchronized loadTemplate. On a hit, the cached Molecule
     * object itself is returned rather than a new read.
     */
    private static Map templateCache = new HashMap();

    private String templateName;

    private boolean initialized;

    public TemplateAction(String resource) {
        templateName = resource;
        initialized = false;
    }

	public TemplateAction(SketchPanel panel, String name) {
		super(panel);
		templateName = name;
	}

    /**
     * Synchronized on the class, so the check and the put happen as one step. A read that throws
     * leaves nothing cached, so the next call tries again.
     */
    private static synchronized Molecule loadTemplate(String templateName) throws IOException, MRecordParseException {
        if (templateCache.containsKey(templateName)) {
            return (Molecule) templateCache.get(templateName);
        }
    	// The name has no leading slash, so it is resolved relative to this class's package.
    	final Molecule mol = readMolecule(TemplateAction.class.getResourceAsStream(templateName));
    	templateCache.put(templateName, mol);
    	return mol;
    }


	private static Molecule readMolecule(InputStream in) throws IOException, MRecordParseException {
        MolInputStream stream = new MolInputStream(new BufferedInputStream(in));
        MRecordImporter imp = MolLoader.createImporter(stream, null);
        MDocument doc = imp.readDoc();
        Molecule mol = doc != null ? (Molecule) doc.getMainMoleculeGraph() : null;
        imp.close();
        stream.close();
        prepareTemplate(mol);
        return mol;
	}

    @Override
    protected boolean isModeSelected() {
        return initialized && super.isModeSelected();
    }

    private static void prepareTemplate(Molecule template) {
        // A two-atom template whose atoms share atomic number 0 or 6 gets an implicit hydrogen
        // count of zero on both atoms.
        if (template.getAtomCount() == 2) {
            MolAtom a0 = template.getAtom(0);
            MolAtom a1 = template.getAtom(1);
            int atno0 = a0.getAtno();
            if (atno0 == a1.getAtno() && (atno0 == 0 || atno0 == 6)) {
                a0.setImplicitHcount(0);
                a1.setImplicitHcount(0);
            }
        }
        // The graph union is walked so that every atom is covered.
        MoleculeGraph mg = template.getGraphUnion();
        for (int i = 0; i < mg.getAtomCount(); i++) {
            MolAtom atom = mg.getAtom(i);
            atom.setFlags(0, MolAtom.AROMATIC_FLAG);
        }

        // Translating by the negated centre moves it to the origin; a centre at (1.5, 2, 0) shifts
        // each atom by (-1.5, -2, 0).
        DPoint3 centerPoint = template.calcCenter();
        CTransform3D trf = new CTransform3D();
        trf.setTranslation(-centerPoint.x, -centerPoint.y, -centerPoint.z);
        template.transform(trf);
        template.setLocation(new DPoint3(0, 0, 0));
    }

    protected SketchMode createSketchMode() {
        try {
           // Set before loading, so it stays true even when the load fails.
           initialized = true;
           return getEditor().createSM(loadTemplate(templateName));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MRecordParseException e) {
            e.printStackTrace();
        }
        // After an IOException or a parse error, the stack trace is printed and null is returned.
        return null;
    }
}
