package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.formats.cml.MrvImport;
import beldetia.struc.MDocument;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.prop.MBooleanProp;
import beldetia.struc.prop.MByteArrayProp;
import beldetia.struc.prop.MDoubleArrayProp;
import beldetia.struc.prop.MDoubleProp;
import beldetia.struc.prop.MFontProp;
import beldetia.struc.prop.MHCoords3DProp;
import beldetia.struc.prop.MHashProp;
import beldetia.struc.prop.MIntegerArrayProp;
import beldetia.struc.prop.MIntegerProp;
import beldetia.struc.prop.MListProp;
import beldetia.struc.prop.MMoleculeProp;
import beldetia.struc.prop.MObjectProp;
import beldetia.struc.prop.MStringProp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

/**
 *
 * Utility methods for reading and writing Marvin-specific MPropertyContainer information
 */

public final class MPropHandler  {

    private static final Properties xsdTypeMap;

    static {
	xsdTypeMap = new Properties();
	xsdTypeMap.put("string", "string");
	xsdTypeMap.put("boolean", "boolean");
	xsdTypeMap.put("int", "integer");
	xsdTypeMap.put("integer", "integer");
	xsdTypeMap.put("double", "double");
	xsdTypeMap.put("decimal", "double");
	xsdTypeMap.put("byte", "byte");
	xsdTypeMap.put("mfont", "mfont");
    }



    /**
     * Creates a scalar MProp of the specified type with the given string representation
     * @param type the type of the MProp created
     * @param value the string representation of the MProp object
     * @see beldetia.struc.MProp
     */
    public static MProp createScalar(String type, String value) throws MolFormatException
    {
	return createScalar(type, value, null);
    }

    /**
     * Creates a scalar MProp of the specified type with the given string representation
     * @param type the type of the MProp created
     * @param value the string representation of the MProp object
     * @param mpm a MProgressMonitor passed to property classes that have a
     *  (String, MProgressMonitor) constructor. May be {@code null}.
     * @see beldetia.struc.MProp
     */
    public static MProp createScalar(String type, String value, MProgressMonitor mpm) throws MolFormatException
    {
	try{
		if (type.equals("string"))
			return new MStringProp(value);

		if (type.equals("boolean"))
			return new MBooleanProp(value);

		if (type.equals("integer"))
			return new MIntegerProp(value);
		
		if (type.equals("double"))
			return new MDoubleProp(value);

		if (type.equals("mfont"))
			return new MFontProp(value);

		if (type.equals("Molecule"))
			try
			{
				return createMMoleculeProp(value);
			}
			catch (IOException ex)
			{
				throw new MolFormatException(ex);
			}

		if (type.equals("MDocument"))
			return MDocument.parseMRV(value).getMProp();

		if (type.equals("MHCoords3D"))
			return new MHCoords3DProp(value);

		if (type.equals("object"))
		{
			try
			{
				return new MObjectProp(value);
			}
			catch (IOException ex)
			{
				throw new MolFormatException(ex);
			}
		}

		String classn = (type.indexOf('.') >= 0 ? type : "beldetia.marvin.modules.mprop." + type);
		MProp mpr = null;
		Class propClass = null;
		Constructor ctor = null;
		int cargs = -1;
		try
		{
			propClass = Class.forName(classn, false, MPropHandler.class.getClassLoader());
			cargs = 2;
		}
		catch(Exception ex)
		{
			throw new MolFormatException("Invalid property class " + classn, ex);
		}
		if (!MProp.class.isAssignableFrom(propClass))
			throw new MolFormatException("Invalid property class " + classn);
		try
		{
			ctor = propClass.getConstructor(new Class[] {String.class, MProgressMonitor.class});
		}
		catch(NoSuchMethodException e)
		{
			try
			{
				ctor = propClass.getConstructor(new Class[] {String.class});
				cargs = 1;
			}
			catch(Exception ex)
			{
				throw new MolFormatException("Invalid property class " + classn, ex);
			}
		}
		catch(Exception ex)
		{
			throw new MolFormatException("Invalid property class " + classn, ex);
		}
		try
		{
			if (cargs == 2)
				mpr = (MProp)ctor.newInstance(new Object[] {value, mpm});
			else
				mpr = (MProp)ctor.newInstance(new Object[] {value});
		}
		catch(InstantiationException e)
		{
			throw new MolFormatException("Cannot create " + classn + ": " + e.getMessage(), e);
		}
		catch(IllegalAccessException e)
		{
			throw new MolFormatException("Cannot create " + classn + ": " + e.getMessage(), e);
		}
		catch(InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			if (t instanceof MolFormatException)
				throw (MolFormatException)t;
			throw new MolFormatException(t);
		}
		return mpr;
	}catch(IllegalArgumentException iae)
	{
		throw new MolFormatException(iae);
	}
    }

    /**
     * Creates an array MProp of the specified type with the given string representation and dimensions
     * @param type the type of the MProp created
     * @param value the string representation of the MProp object
     * @param xrank the rank of the first subscript
     * @param yrank the rank of the second subscript
     * @see beldetia.struc.MProp
     */
    public static MProp createArray(String type, String value, int xrank, int yrank) throws MolFormatException, IllegalArgumentException
    {
	if (type.equals("integer"))
		return new MIntegerArrayProp(value, xrank, yrank);
		 
	if (type.equals("double"))
		return new MDoubleArrayProp(value, xrank, yrank);

	if (type.equals("byte"))
		return new MByteArrayProp(value, xrank, yrank);
		
	String classn = (type.indexOf('.') >= 0 ? type : "beldetia.marvin.modules.mprop." + type);
	MProp mpr = null;
	Class propClass = null;
	Constructor ctor = null;
	try
	{
		propClass = Class.forName(classn);
	}
	catch(Exception ex)
	{
		throw new MolFormatException("Invalid property class " + classn, ex);
	}
	try
	{
		ctor = propClass.getConstructor(new Class[] {String.class, Integer.TYPE, Integer.TYPE});
	}
	catch(Exception ex)
	{
		throw new MolFormatException("Invalid property class " + classn, ex);
	}
	try
	{
		mpr = (MProp)ctor.newInstance(new Object[] {value, new Integer(xrank), new Integer(yrank)});
	}
	catch(InstantiationException e)
	{
		throw new MolFormatException("Cannot create " + classn + ": " + e.getMessage(), e);
	}
	catch(IllegalAccessException e)
	{
		throw new MolFormatException("Cannot create " + classn + ": " + e.getMessage(), e);
	}
	catch(InvocationTargetException e)
	{
		Throwable t = e.getTargetException();
		if (t instanceof MolFormatException)
			throw (MolFormatException)t;
		throw new MolFormatException(t);
	}
	return mpr;
    }

    /**
     * Creates a scalar MProp of the specified XML-schema type with the given string representation
     * @param xsdType a string denoting the XML schema type of the property described by the MProp created
     * @param value the string representation of the MProp object
     * @see beldetia.struc.MProp
     */
	public static MProp createScalarXSD(String xsdType, String value) throws MolFormatException
	{
		String type = xsdTypeMap.getProperty(xsdType);
		if (type != null)
			return createScalar(type, value);
		return new MStringProp(value);
	}


    /**
     * Creates an array MProp of the specified XML-schema type with the given string representation
     * @param xsdType a string denoting the XML schema type of the property described by the MProp created
     * @param value the string representation of the MProp object
     * @param xrank the rank of the first subscript
     * @param yrank the rank of the second subscript
     * @see beldetia.struc.MProp
     */
	public static MProp createArrayXSD(String xsdType, String value, int xrank, int yrank) throws MolFormatException
	{
		String type = xsdTypeMap.getProperty(xsdType);
		if (type != null)
			return createArray(type, value, xrank, yrank);
		return new MStringProp(value);
	}
    
    /**
     * Gets a string representation of the MProp passed.
     * Hashes and lists are written as a comma separated sequence of
     * bracketed components.
     * @param mp an MProp
     */
    public static String convertToString(MProp mp, String molFormat) throws IllegalArgumentException {
		if (mp instanceof MStringProp) {
	    		return ((MStringProp) mp).stringValue();
		}
		else if (mp instanceof MHashProp) {
	    	return convertHashToString((MHashProp)mp, molFormat);
		} else if (mp instanceof MListProp) {
	    	return convertListToString((MListProp)mp, molFormat);
		} else if (mp instanceof MMoleculeProp) {
	    	return convertMoleculeToString((MMoleculeProp)mp, molFormat);
		}
		return mp == null ? null : mp.toString();
    }

    private static String convertHashToString(MHashProp mp, final String molFormat) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < mp.size(); i++) {
			String key = mp.getKey(i);
			MProp mp1 = mp.get(i);
			if (i > 0) {
		    	buffer.append(", ");
			}
			buffer.append("[");
			buffer.append(key);
			buffer.append("=");
			buffer.append(convertToString(mp1, molFormat));
			buffer.append("]");
		}
		return buffer.toString();
    }

    private static String convertListToString(MListProp mp, final String molFormat) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < mp.size(); i++) {
			MProp mp1 = mp.get(i);
			if (i > 0) {
		    	buffer.append(", ");
			}
			buffer.append("[");
			if (mp != null) {
		    	buffer.append(convertToString(mp1, molFormat));		
			}
			buffer.append("]");
		}
		return buffer.toString();
    }
    
    /**
     *  converts a given molecule property into a String representation
     *  The molecule must be not be null
     *  The molFormat is the preferred format, may be null,
     *  then the molecule's input format is used, or mrv if that is null too.
     *  rdf is replaced by rxn for reactions and by mol otherwise.
     */
	private static String convertMoleculeToString(MMoleculeProp mmp, final String molFormat) {
		Molecule mol = mmp.getMolecule();

		String format = molFormat;
		if(format == null){
			format = mol.getInputFormat();
		}
		
		if (format == null) {
			//mrv is default
			format = "mrv";
		} else if (format.equals("rdf")) {
			if (mol.isReaction()) {
				format = "rxn";
			} else {
				format = "mol";
			}
		}
		
		
		String exported = null;
		try {
			exported = MolExporter.exportToFormat(mol, format);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		
		// just to avoid the useless <?xml ...?> string
		if (exported.startsWith("<?xml") || exported.startsWith("<?XML")) {
			exported = exported.substring(exported.indexOf("?>") + 2).trim();
		}
		
		return exported;
	}

    /**
     * Gets the String representation of the property with the specified key or null.
     * @param propCtr a MPropertyContainer
     * @param key a property identifier
     * @return the String representation of the MProp or null
     * @see #convertToString(MProp, String)
     */
    public static String convertToString(MPropertyContainer propCtr, String key) {
        MProp prop = propCtr.get(key);
        if (prop != null) {
            try {
                return convertToString(prop, null);
            } catch (IllegalArgumentException ie) {
                return "";
            }
	}
	return null;
    }

	/**
	 * Converts the supplied string to a scalar marvin property.
	 * @param xsdType the type of the property
	 *  represented by the MProp to create,
	 *  that which can be a standard XML schema type (format "xsd:type_name")
	 *  or a Marvin-specific type name
	 * @param value the string representation of the property.
	 * @see #createScalar
	 * @see #createScalarXSD
	 * @throws MolFormatException if the string representation is not correct
	 * @throws IllegalArgumentException if the string representation is not correct
	 */
	public static MProp stringToScalar(String xsdType, String value) throws IOException {
		if (xsdType == null) {
			return new MStringProp(value);
		}
        if (xsdType.startsWith("xsd:")) {
			xsdType = xsdType.substring(4);
		}
		if (xsdType.equals("ENTITY")) {
            			if (value.startsWith("MProp:")) {
                			int colpos = value.indexOf(':', 6);
                			if (colpos >= 0) {
                    				return createScalar(value.substring(6, colpos), value.substring(colpos + 1));
                			}
                			throw new MolFormatException("Cannot read ENTITY type property, \"MProp:\" " +
                                         "is not followed by type name");
            			}
			throw new MolFormatException("Cannot read ENTITY type property, " +
                                         "value does not start with \"MProp:\"");
        	} else {
            			return createScalarXSD(xsdType, value);
        	}
	}

	/**
	 * Converts the supplied string to an array marvin property.
	 * @param xsdType the type of the property
	 *  represented by the MProp to create,
	 *  that which can be a standard XML schema type (format "xsd:type_name")
	 *  or a Marvin-specific type name
	 * @param value the string representation of the property.
	 * @see #createArray
	 * @see #createArrayXSD
	 * @throws MolFormatException if the string representation is not correct
	 * @throws IllegalArgumentException if the string representation is not correct
	 */
	public static MProp stringToArray(String xsdType, String value, int rank1, int rank2) throws IOException {
		if (xsdType == null) {
			return new MByteArrayProp(value, rank1, rank2);
		}
        	if (xsdType.startsWith("xsd:")) {
			xsdType = xsdType.substring(4);
		}
		return createArrayXSD(xsdType, value, rank1, rank2);
	}

	/**
	 * Parses the string representation of a molecule
	 * @throws IOException if the string representation could not be read correctly
	 */
    public static Molecule parseMolecule(String value) throws IOException {
		B:{
			byte[] ba = value.getBytes();
			ByteArrayInputStream bis = new ByteArrayInputStream(ba);
			MolInputStream min;
			try {
				min = new MolInputStream(bis);
			}
			catch (IOException ex) {
				throw ex;
			}
			String format = min.getFormat();
			if (format != null && format.equals("mrv")) {
				MolImportModule molImportModule = new MrvImport();
				try {
					molImportModule.initMolImport(min);
					return molImportModule.readDocument(
						new MDocument(new Molecule()))
						.getPrimaryMolecule();
				}catch (IOException ex) {
					throw ex;
				}
			}
			throw new IOException("argument is not in MRV format");
		}
    }

	/**
	 * Creates a scalar extension of type <code>beldetia.struc.prop.MMoleculeProp</code> from the specified String value.
	 * @throws IOException if the MProp could not created from the string representation.
	 */
    public static MMoleculeProp createMMoleculeProp(String value) throws IOException {
        return new MMoleculeProp(parseMolecule(value));
    }

}
