/*
 * Wraps a Molecule as a sketch template. createTemplate copies the template's name, abbreviations
 * and rotation unit out of the molecule and its properties, and the setters write the name and
 * left abbreviation back into the molecule. The behaviour code given at creation decides how
 * getBehaviourBasedMolecule cleans a copy before returning it: 1 tries a partial clean against
 * other molecules and falls back to a full clean, 2 runs a full clean, and any other code returns
 * the copy unchanged.
 */
package beldetia.marvin.sketch.templates;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

public final class Template {
	private Molecule molecule;
	private String longName;
	private String leftAbbreviation;

	private String rightAbbreviation;

	public static final String RIGHT_ABBREVIATION = "right_abbreviation";
	
	private int rotationUnit; 
	public static final String ROTATION_UNIT = "rotation.unit";

	private boolean editable = false;
	
	private int behaviour;

    public final static String ABBREVIATION = "abbreviation";

	private Template(Molecule mol) {
		this.molecule = mol;
	}

	public static Template createTemplate(Molecule mol, int behaviour){
		Template t = new Template(mol);
		t.setLongName(mol.getName() != null ? mol.getName() : ""); // an unnamed molecule has no name
		// When the molecule has no name and isAtom reports true, the first atom's alias string
		// names the template, and failing that its symbol.
		if ("".equals(t.getLongName()) && mol.isAtom() ) {
			t.setLongName(mol.getAtom(0).getAliasstr());
			if (t.getLongName() == null){
				t.setLongName(mol.getAtom(0).getSymbol());
			}
		}

		// setLeftAbbreviation ignores null, so a molecule with neither an Sgroup subscript nor an
		// abbreviation property leaves leftAbbreviation null; a found value is also written back
		// into the molecule.
		t.setLeftAbbreviation( getAbbreviation(mol));

		t.setRightAbbreviation(MPropHandler.convertToString( mol.properties(), RIGHT_ABBREVIATION ));

		t.setRotationUnit(MPropHandler.convertToString( mol.properties(), ROTATION_UNIT ));
		
		t.setBehaviour(behaviour);
		
		return t;
    }
    
    /**
     * The ABBREVIATION property wins over the first Sgroup's subscript, e.g. subscript "Ph" with
     * property "Phe" yields "Phe"; the result is null when neither is present.
     */
    public static String getAbbreviation(Molecule mol){
        String abbreviation = null;
        if (mol.getSgroupLigands() != null){
            abbreviation = mol.getSgroup(0).getSubscript();        
        }
        String propAbbreviation = MPropHandler.convertToString( mol.properties(), ABBREVIATION);
        if (propAbbreviation != null){
            abbreviation = propAbbreviation;
        }
        return abbreviation;
    };

    /**
     * Writes the value to both places getAbbreviation reads, so a later getAbbreviation on the
     * same molecule returns it.
     */
    public static void setAbbreviation(Molecule mol, String abbreviation){
        if (mol.getSgroupLigands() != null){
            mol.getSgroup(0).setSubscript(abbreviation);        
        }
        mol.setProperty("abbreviation", abbreviation);
    };

    /**
     * Cleans the result of cloneMoleculeWithDocument rather than the stored molecule; others is
     * used only by the partial clean of behaviour 1.
     */
    public Molecule getBehaviourBasedMolecule(Molecule[] others){
    	Molecule molCopy = getMolecule().cloneMoleculeWithDocument();
    	
    	if (behaviour == 1){
    		// A false result from partialClean triggers the full clean as a fallback.
    		if (!Cleaner.partialClean(molCopy, others, null)){
    			Cleaner.clean(molCopy, 2, null);
    		}
    	} else if (behaviour == 2) {
    		Cleaner.clean(molCopy, 3, null);
    	}
    	
    	return molCopy;
    }
    
	public Molecule getMolecule() {
		return molecule;
	}

	public String getLongName() {
		return longName;
	}

	/**
	 * Also renames the wrapped molecule, keeping its name in step with longName.
	 */
	public void setLongName(String longName) {
		molecule.setName(longName);
		this.longName = longName;
	}

	public String getLeftAbbreviation() {
		return leftAbbreviation;
	}

	public void setLeftAbbreviation(String leftAbbreviation) {
		if ( leftAbbreviation != null ) {
			this.leftAbbreviation = leftAbbreviation;
			Template.setAbbreviation( molecule, leftAbbreviation );
		}
	}

	public String getRightAbbreviation() {
		return rightAbbreviation;
	}

	public void setRightAbbreviation(String rightSideAbbreviation) {
		this.rightAbbreviation = rightSideAbbreviation;
	}

	public int getRotationUnit() {
		return rotationUnit;
	}

	/**
	 * Takes a string because the value comes straight from molecule properties; null or unparsable
	 * input keeps the previous value, which is 0 for a new template.
	 */
	public void setRotationUnit(String rotationUnit) {
		if( rotationUnit == null ) {
			return;
		}
		
		try {
			this.rotationUnit = Integer.parseInt(rotationUnit);
		} catch (NumberFormatException nfe) {
			// do nothing
		}
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public void setBehaviour(int behaviour) {
		this.behaviour = behaviour;
	}
	
	public int getBehaviour() {
		return behaviour;
	}
	
}
