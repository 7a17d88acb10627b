package beldetia.formats;

import beldetia.common.util.MProgressMonitor;
import beldetia.license.LicenseException;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordImporter;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.MonitorableInputStream;
import beldetia.marvin.io.SeekableInputStream;
import beldetia.marvin.io.formats.MoleculeImporterIface;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Imports molecules and documents from a stream of records.<br>
 * The importer keeps a pointer to the current record, which starts at the
 * beginning of the input. <tt>skipRecord()</tt> moves the pointer forward,
 * the read methods read the current record and advance the pointer.
 */
public class MolImporter extends MDocSource implements MoleculeImporterIface {
	
	/**
	 * Indicates whether processing of molecular movies is enabled.
	 *
	 * @deprecated Deprecated. MolImporter automatically detects movies.
	 */
	@Deprecated
	public static final int F_MOLMOVIE = 1;

	private MRecordImporter recordImporter = null;

	private boolean positionSaved = false;
	private long savedFilePointer;
	private int savedLineCount;
	private boolean indexBuilt  = false;

	/**
	 * Set if this importer reads serialized objects.
	 */
	private ObjectInputStream objectStream = null;
	private File file = null;

	/**
	 * Format reported by the record importer.
	 */
	private String format = null;

	/**
	 * Importer options without the encoding part.
	 */
	private String options = null;

	/**
	 * Flags returned by preprocessing the format and options.
	 */
	private int formatFlags = 0;

	/**
	 * Option flags, kept only for the deprecated accessors.
	 */
	private int optionFlags = 0;


	/**
	 * Indicates whether this importer is configured to read queries or non-queries.
	 */
	private boolean queryMode = false;

	private boolean grabbingEnabled = false;

	private String encoding = null;

	private int recordCountMax;
	/** indicated how many records are read by the user */
	private int recordsRead;
	private int recordCount;
	private long maxRecordPointer;
	private boolean endReached;
	private long[] recordPositions = null;
	private int[] recordLineCounts = null;

	
	private String fileName = null;

	/**
	 * Creates empty importer.
	 */
	@Deprecated
	public MolImporter() {
	}

	/**
	 * Constructs a <tt>MolImporter</tt> creating a chemical object document reader
	 * for the given <tt>InputStream</tt>.
	 * @param stream the data source.
	 */	
	public MolImporter(InputStream stream)
			throws IOException, MolFormatException {
		initImport(stream, null, null, null);
	}

	/**
	 * Constructs a <tt>MolImporter</tt> creating a chemical object document reader
	 * for the given <tt>InputStream</tt>.
	 * @param stream the data source.
	 * @param options options of the file reader.
	 */	
	public MolImporter(InputStream stream, String options)
			throws IOException, MolFormatException {
		initImport(stream, options, null, null);
	}
	
	/**
	 * Constructs a <tt>MolImporter</tt> creating a chemical object document reader
	 * for the given <tt>InputStream</tt>.
	 * @param stream the data source.
	 * @param options options of the file reader.
	 * @param encoding optional character set encoding to decode text files.
	 *
	 * @throws IOException
	 * @throws MolFormatException
	 */
	public MolImporter(InputStream stream,String options,String encoding)
			throws IOException, MolFormatException {
		initImport(stream, options, null, encoding);
	}

	/**
	 * Constructs a <tt>MolImporter</tt> creating a chemical object document reader
	 * for the given <tt>InputStream</tt>.
	 * @param stream the data source.
	 * @param options options of the file reader.
	 * @param encoding optional character set encoding to decode text files.
	 * @param source (file) name to detect format based on suffix if not specified in options.
	 *
	 * @throws IOException
	 * @throws MolFormatException
	 */
	public MolImporter(InputStream stream, String options, String encoding, String source)
			throws IOException, MolFormatException {
		initImport(stream, options, source, encoding);
	}

	/**
	 * Constructs a <tt>MolImporter</tt> creating a chemical object document reader
	 * for the given <tt>File</tt> .
	 */
	public MolImporter(File file, String options)
			throws IOException, MolFormatException {
		initImport(new SeekableInputStream(file), options, file.getPath(), null);
	}

	

	/**
	 * Constructs a <tt>MolImporter</tt> creating a file reader for the given file name.
	 * Uses options/format from file name ...
	 * @param fileName file name or URL for the <tt>MolImporter</tt>.
	 */
	public MolImporter(String fileName)
			throws IOException, MolFormatException {
		this(fileName, null, null);
	}

	public MolImporter(String fileName, Object uiParentContainer, String progressMsg)
			throws IOException, MolFormatException {
		options = null;
		openSource(fileName, uiParentContainer, progressMsg, null);
	}

	
	public String getFileName(){
		return fileName;
	}
	
	/**
	 * @deprecated Sets the file name to read.
	 * @param fileName file name for <tt>MolImporter</tt>.
	 */
	@Deprecated
	public void setFileName(String fileName) throws IOException, MolFormatException {
		if (recordImporter != null || objectStream != null) {
			close();
			recordImporter = null;
			objectStream = null;
		}
		openSource(fileName, null, null, null);

		positionSaved = false;
		indexBuilt = false;
	}

	/**
	 * Returns the file attached to this importer or null if a stream is used as source.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Returns the format string which has been used to configure the reader.
	 */
	public String getOptions() {
		return options;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void setOptions(String options) {
		this.options = options;
	}

	/**
	 * Returns the importer module used by this importer, or null when
	 * serialized objects are read.
	 */
	public MolImportModule getMolImportModule() {
		if (recordImporter == null) {
			return null;
		}
		return recordImporter.getMolImportModule();
	}

	public boolean isGrabbingEnabled() {
		return grabbingEnabled;
	}

	public void setGrabbingEnabled(boolean grabbingEnabled) {
		this.grabbingEnabled = grabbingEnabled;
	}

	/**
	 * Returns the string of the previously read molecule.
	 *
	 * @return the molecule letter by letter
	 */
	public String getGrabbedMoleculeString() {
		return recordImporter.getMoleculeString();
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public int getOptionFlags() {
		return optionFlags;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void setOptionFlags(int flags) {
		this.optionFlags = flags;
	}

	/**
	 * Indicates whether molecule sets such as reactions are imported
	 * in a single document.
	 */
	public boolean isMultiSet() {
		return (formatFlags & 1) != 0;
	}

	/**
	 * Returns true if the importer treats the recognized format as molecular movie.
	 * Unless the flags decide otherwise, xyz is read as a movie.
	 */
	public boolean isMolMovie() {
		int multipart = formatFlags & 6;
		return (multipart == 2) || ((multipart != 4) && format.equals("xyz"));
	}

	private InputStream wrapWithProgressMonitor(String source, Object uiParentContainer, String progressMsg, InputStream stream) {
		int i = progressMsg.indexOf("%p");
		if (i >= 0) {
			progressMsg = progressMsg.substring(0, i).
					concat(source).concat(progressMsg.substring(i + 2));
		}
		if (!(stream instanceof SeekableInputStream)) {
			try {
				Class cProgressMonitorInputStream =
						Class.forName("javax.swing.ProgressMonitorInputStream");
				Class cComponent = Class.forName("java.awt.Component");
				Constructor constructor = cProgressMonitorInputStream.getConstructor(new Class[]{cComponent, Object.class, InputStream.class});
				stream = (InputStream)constructor.newInstance(new Object[]{uiParentContainer, progressMsg, stream});
								
			} catch (Exception ex) {
				// progress monitoring is optional
			}
		}
		return stream;
	}

	private void openSource(String source, Object uiParentContainer, String progressMsg, String encoding)
			throws IOException, MolFormatException {
		String[] filenameOptions = MFileFormatUtil.splitFileAndOptions(source);
		InputStream stream;
		if (filenameOptions[0].startsWith("http:/") ||
				filenameOptions[0].startsWith("ftp:/") ||
				filenameOptions[0].startsWith("https:/")) {
			URLConnection urlConnection = (new URL(filenameOptions[0])).openConnection();
			InputStream connectionStream = urlConnection.getInputStream();
			stream = new MonitorableInputStream(connectionStream, urlConnection.getContentLength());

		} else {
			File mfile = new File(filenameOptions[0]);
			stream = new SeekableInputStream(mfile);
			this.file = mfile;
		}
		
		fileName = filenameOptions[0];
		
		if (progressMsg != null) {
			stream = wrapWithProgressMonitor(filenameOptions[0], uiParentContainer, progressMsg, stream);
		}

		/*
		 Without options in the file name, the current options are used
		 */
		if (filenameOptions[1] == null) {
			filenameOptions[1] = getOptions();
		}
		initImport(stream, filenameOptions[1], source, encoding);
	}
	
	private void initImport(InputStream stream, String options, String source, String encoding)
			throws IOException, MolFormatException {

		this.savedFilePointer = 0;
		this.savedLineCount = 0;
		this.recordCountMax = 0;

		this.recordsRead = 0;
		this.recordCount = 0;
		this.maxRecordPointer = 0;

		this.endReached = false;

		this.encoding = encoding;

		/*
		An encoding given explicitly takes precedence over the one in the options
		*/
		options = stripEncoding(options);

		this.options = options;

		String[] formatAndOptions = MFileFormatUtil.splitFormatAndOptions(options);
		formatFlags = MFileFormatUtil.preprocessFormatAndOptions(formatAndOptions);

		String formatIfGuessable = formatAndOptions[0];

		if (formatIfGuessable == null) {
			formatIfGuessable = MFileFormatUtil.getUnguessableFormat(source);
		}

		MolInputStream mstream;
		if (stream instanceof MolInputStream) {
			mstream = (MolInputStream)stream;

		} else {
			mstream = new MolInputStream(stream, formatIfGuessable, this.encoding, source);
		}

		fileName = source;
		
		String format = mstream.getFormat();

		if (!format.equals("beldetia.struc.Molecule")) {
			int colon = format.indexOf(':');
			if (colon >= 0) {
				format = format.substring(0, colon);
			}
			try {
				this.recordImporter = new MRecordImporter(mstream, formatAndOptions[1]);

			} catch (IllegalCharsetNameException ex) {
				throw ex;

			} catch (UnsupportedCharsetException ex) {
				throw ex;

			} catch (MolFormatException mft) {
				throw mft;

			} catch (LicenseException lex) {
				throw lex;

			} catch (Exception ex) {
				throw new MolFormatException("Internal error: cannot create new instance for the " + format + " importer module", ex);
			}

			MFileFormat[] formats = MFileFormatUtil.findFormats(format, 0, 0);
			for (int i = 0; i < formats.length; i++) {
				MFileFormat fmt = formats[i];
				if (fmt.getAssociatedQueryFormat() != null) { // first format is non-query
					queryMode = false;
					break;

				} else if (fmt.getAssociatedNonQueryFormat() != null) { // first format is query
					queryMode = true;
					break;
				}
			}
			recordImporter.setQueryMode(queryMode);

			this.format = recordImporter.getFormat();

		} else {
			objectStream = createObjectInputStream(mstream);
			recordImporter = null;
		}
	}

	/**
	 * Opens a stream of serialized objects that reads only the classes a
	 * serialized molecule or property may hold.
	 */
	public static ObjectInputStream createObjectInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isAllowedSerialClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Class is not allowed in a molecule stream");
				}
				return super.resolveClass(desc);
			}
		};
	}

	private static boolean isAllowedSerialClass(String name) {
		boolean array = name.startsWith("[");
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (array && n.length() == 1) {
			return true; // primitive array
		}
		if (array && n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("beldetia.") || n.startsWith("java.lang.")
				|| n.startsWith("java.util.") || n.startsWith("java.awt.")
				|| n.equals("java.text.AttributedCharacterIterator$Attribute"); // of a Font's TextAttribute keys
	}

	private String stripEncoding(String options) {
		if (options == null) {
			return null;
		}
		String[] enc = MFileFormatUtil.getEncodingFromOptions(options);
		if (this.encoding == null) {
			this.encoding = enc[0];
		}
		return enc[1];
	}

	private void savePosition() {
		if (!positionSaved) {
			positionSaved = true;
			savedFilePointer = recordImporter.getFilePointer();
			savedLineCount = recordImporter.getLineCount();
		}
	}

	/**
	 * Construct the arrays containing the position and line count of all records already read in.
	 *
	 * @see #recordPositions
	 * @see #recordLineCounts
	 */
	private void buildRecordIndex() {
		if (indexBuilt) {
			return;
		}
		savePosition();
		if ((recordImporter != null) && recordImporter.isSeekable()) {
			this.recordPositions = new long[1];
			recordPositions[0] = savedFilePointer;
			this.recordLineCounts = new int[1];
			recordLineCounts[0] = savedLineCount;
		} else {
			this.recordPositions = null;
			this.recordLineCounts = null;
		}
		indexBuilt = true;
	}

	/**
	 * Sets the thread count of the underlying record importer.
	 * @param coreNum thread count.
	 *
	 * @throws IllegalStateException if this instance is opened from a java
	 * object stream.
	 */
	public void setThreadCount(int coreNum) throws IllegalStateException {
		if (recordImporter == null) {
			throw new IllegalStateException("Concurrent processing is not available for import with object input stream.");
		}
		recordImporter.setThreadCount(coreNum);
	}

	/**
	 * Indicates whether this importer is configured to read queries or non-queries.
	 *
	 * @return returns true if this importer is query importer.
	 * Otherwise (false) it is non-query importer
	 */
	public boolean getQueryMode() {
		return queryMode;
	}
	
	/**
	 * Sets query or non-query mode by parameter.
	 * @param queryMode
	 */
	public void setQueryMode(boolean queryMode) {
		this.queryMode = queryMode;

		if (recordImporter != null) {
			recordImporter.setQueryMode(queryMode);
			this.format = recordImporter.getFormat();
		}
	}

    /**
     * Reads the molecule of the current record and advances the pointer to the next record.
     * Records read through the record importer are returned in simplified form.
     *
     * @return the molecule from the current record or
     *		   null if the end of the input is reached.
     */
    @Override
    public Molecule read() throws IOException {
		Molecule mol = null;
		if (objectStream != null) {
			mol = readSerializedMol();
			if (mol != null) {
				advanceRecord(true);
			}

		} else {
			mol = readSimplifiedMol(this);
		}
		return mol;
	}

	/**
	 * @return a molecule from the record importer to read into.
	 */
	public Molecule createMol() {
		savePosition();
        return recordImporter.createMolIfNeeded();
    }

	private static Molecule readSimplifiedMol(MolImporter mimp) throws IOException {
		Molecule parsed;
		Molecule mol = mimp.readMol(mimp.createMol());
		if (mol != null) {
			parsed = mol.getSimplifiedMolecule();
			parsed.setStartPosition(mol.getStartPosition());
			parsed.setEndPosition(mol.getEndPosition());
		} else {
			parsed = null;
		}
		return parsed;
	}


	/**
	 * Reads the current record as a {@link MDocument} and advances pointer to the next record.
	 *
	 * @return the document built from the current record or
	 *			null if the end of the input is reached.
	 *
	 * @throws MolFormatException
	 * @throws IOException
	 */
	public MDocument nextDoc() throws IOException {
		return readDoc(null, null);
	}

	/**
	 * Reads the current record as a document and advances pointer to the next record.
	 * If the record is a multi-set (such as MDL reaction) the whole document is read.
	 *
	 * @param doc a document to read into, or null.
	 * @param mol a Molecule object to wrap into a new document if <tt>doc</tt> is <tt>null</tt>.
	 *
	 * @return the document built from the current record or
	 *		   null if the file pointer is beyond the end of file.
	 */
	public MDocument readDoc(MDocument doc, Molecule mol) throws MolFormatException, IOException {
		if (objectStream != null) {
			try {
				Object o = objectStream.readObject();
				if (o != null) {
					advanceRecord(true);
					if (o instanceof MDocument) {
						return (MDocument)o;
					} else if (o instanceof MoleculeGraph) {
						return new MDocument((MoleculeGraph)o);
					}
				}
				endReached = true;
				throw new IOException("Serialized object " + o + " is not a molecule");

			} catch (EOFException e) {
				endReached = true;
				return null;

			} catch (ClassNotFoundException e) {
				endReached = true;
				throw new IOException("Serialized object is of unknown class");
			}
		} else {
			savePosition();
			if ((doc == null) && (mol != null)) {
				doc = new MDocument(mol);
			}
			if (isMultiSet()) {
				Molecule tmol = (doc != null) ? (Molecule)doc.getMainMoleculeGraph() : null;

				try {

					tmol = recordImporter.readMultiSet(tmol);

				} catch (MRecordParseException mexc) {
					throw new MolFormatException(mexc);
				}

				if (tmol != null) {

					// no document was given
					if (doc == null) {
						doc = new MDocument(tmol);
					}

				} else {
					doc = null;
				}
			} else if (isMolMovie()) {
				doc = recordImporter.readMolMovie(doc);
			} else {
				try {

					doc = recordImporter.readDoc();

				} catch (MRecordParseException mexc) {
					throw new MolFormatException(mexc);
				}
			}
			if (doc != null) {
				advanceRecord(true);
			} else {
				endReached = true;
			}
			return doc;
		}
	}

	/**
	 * Reads the current record into the {@link Molecule} object specified as parameter
	 * and advances pointer to the next record.
	 * The <tt>createMol()</tt> method can be used to create a {@link Molecule} object.
	 *
	 * @param mol a Molecule object where the current record to be read in.
	 *
	 * @return the molecule from the current record or
	 *		   null if the file pointer is beyond the end of file.
	 *
	 * @see #createMol()
	 *
	 * @throws MolFormatException
	 * @throws IOException
	 */
	public Molecule readMol(Molecule mol) throws MolFormatException, IOException {
		if (objectStream != null) {
			Molecule m = readSerializedMol();
			if (m != null) {
				advanceRecord(true);
			}
			return m;

		} else {
			savePosition();
			Molecule tmol;
			try {

				if (isMultiSet()) {
					tmol = recordImporter.readMultiSet(mol);
				} else {
					tmol = recordImporter.readMol(mol);
				}

			} catch (MRecordParseException mexc) {
				throw new MolFormatException(mexc);
			}
			if (tmol != null) {
				advanceRecord(true);
			} else {
				endReached = true;
			}
			return tmol;
		}
	}

	/**
	 * Reads the current record into the {@link Molecule} object specified as parameter
	 * and advances pointer to the next record.
	 *
	 * @param mol a Molecule object where the current record to be read in.
	 *
	 * @return true if a record was read into the given molecule.
	 * Otherwise (false) cannot be read or the end is reached
	 */
	public boolean read(Molecule mol) throws IOException {
		if (objectStream != null) {
			Molecule m = readSerializedMol();
			if (m != null) {
				advanceRecord(true);
				m.clonecopy(mol);
				return true;
			} else {
				return false;
			}
		} else {
			savePosition();
			try {

				if (isMultiSet()) {
					mol = recordImporter.readMultiSet(mol);
				} else {
					if (recordImporter.readMol(mol) == null) {
						endReached = true;
						return false;
					}
				}

			} catch (MRecordParseException mexc) {
				throw new MolFormatException(mexc);
			}
			if (mol != null) {
				advanceRecord(true);
				return true;
			} else {
				endReached = true;
				return false;
			}
		}
	}

	private Molecule readSerializedMol() throws IOException {
		try {
			Object o = objectStream.readObject();
			if (o != null) {
				if (o instanceof MDocument) {
					return (Molecule)((MDocument)o).getMainMoleculeGraph();
				} else if (o instanceof Molecule) {
					return (Molecule)o;
				}
			}
			throw new IOException("Serialized object " + o + " is not a molecule");

		} catch (EOFException e) {
			return null;

		} catch (ClassNotFoundException e) {
			throw new IOException("Serialized object is of unknown class");
		}
	}

	/**
	 * Skips current record and advances record position to the next record.
	 *
	 * @throws IOException
	 */
	public boolean skipRecord() throws MolFormatException, IOException {

		if (objectStream != null) {
			try {
				objectStream.readObject();
				advanceRecord(false);
				return true;

			} catch (ClassNotFoundException e) {
				endReached = true;
				throw new IOException("Cannot skip serialized molecule", e);
			}

		} else {
			MRecord rec;
			savePosition();
			try {

				rec = recordImporter.skipRecord();

			} catch (MRecordParseException exc) {
				throw new MolFormatException(exc);
			}
			if (rec != null) {
				advanceRecord(false);
				return true;
			} else {
				endReached = true;
				return false;
			}
		}
	}

	@Deprecated
	public boolean skipToNext() {
		try {
			return skipRecord();
		} catch (MolFormatException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads and returns with the current record in readable textual format and advances record position to the next
	 * record.
	 * @return the record at the current working position
	 * @throws beldetia.marvin.io.MRecordParseException
	 * @throws beldetia.marvin.io.MolExportException
	 * @throws IOException
	 */
	public String readRecordAsText()
			throws MRecordParseException, MolExportException, IOException {
		if (objectStream != null) {
			try {
				Object o = objectStream.readObject();
				advanceRecord(false);
				if (o instanceof Molecule) {
					return MolExporter.exportToFormat((Molecule)o, "mrv");

				} else if (o instanceof MDocument) {
					return MolExporter.exportToFormat((MDocument)o, "mrv");
				}
				return o.toString();

			} catch (ClassNotFoundException e) {
				return null;
			}

		} else {
			savePosition();
			return recordImporter.readRecordAsText();
		}
	}

	/**
	 * Indicates whether this importer is able to read records by arbitrary position.
	 */
	public boolean isRewindable() {
		buildRecordIndex();
		return recordPositions != null;
	}

	/**
	 * Skips to the specified record for reading. The records are counted from 0.
	 * Seeking back is only available for rewindable importers.
	 *
	 * @param rec
	 * @param monitor
	 * @throws java.io.EOFException
	 * @throws java.io.IOException
	 */
	public void seekRecord(int rec, MProgressMonitor monitor) throws EOFException, IOException {
		if (rec == recordCount) {
			return;
		}
		if (rec > recordCount) { // skip forward
			if (seekForward(rec, monitor, 0, null) == rec) {
				return;
			}
			throw new EOFException("Cannot seek beyond end of file.");
		} else { // skip back
			if (objectStream != null) {
				throw new IOException("Cannot seek back in object input stream.");
			}
			if (isRewindable()) {
				buildRecordIndex();
				recordImporter.seek(recordPositions[rec], recordLineCounts[rec], rec);
				recordCount = rec;
				if ((rec <= recordCountMax) && endReached) {
					endReached = false;
				}
			}
		}
	}
	
	protected void seekVisitedRecord(int rec) throws IOException {
		recordImporter.seek(recordPositions[rec], recordLineCounts[rec], rec);
		recordCount = rec;
		if ((rec <= recordCountMax) && endReached) {
			endReached = false;
		}
	}

	/**
	 * Indicates whether the end is reached, i.e. no molecule can be read from
	 * the current position.
	 */
	public boolean isEndReached() {
		return endReached;
	}

	/**
	 * Estimates the number of records in the current stream using the position
	 * of the last record read and the size of the stream.
	 */
	public int estimateNumRecords() {
		int rec = getRecordCountMax();
		if (isEndReached()) {
			return rec;
		}
		long len, pos = maxRecordPointer;
		try {
			len = recordImporter.length();
		} catch (IOException ex) {
			return 2 * recordsRead; // guessing
		}
		if ((len == 0) || (pos == 0) || (rec == 0)) {
			return -1;
		}
		int est = (int)Math.round((double)len / pos * rec);
		if (est == rec) {
			est++;
		}
		return Math.max(est, rec);
	}

	/**
	 * Returns the current position of the importer.
	 */
	public long tell() throws IOException {
		return recordImporter.getFilePointer();
	}

	/**
	 * Returns the number of lines read from the beginning of the stream.
	 */
	public int getLineCount() {
		buildRecordIndex();
		return (recordLineCounts != null) ?
				recordLineCounts[recordCountMax] :
				recordImporter.getLineCount();
	}

	/**
	 * Returns the current record position.
	 */
	public int getRecordCount() {
		return recordCount;
	}

	/**
	 * Returns the number of maximum number of records already read from the beginning of the stream.
	 */
	public int getRecordCountMax() {
		return recordCountMax;
	}

	private void advanceRecord(boolean recordRead) {
		int rec = ++recordCount;
		if (objectStream == null) {
			buildRecordIndex();
			long pos = recordImporter.getFilePointer();
			if (recordPositions == null) {
				recordCountMax = rec;
				maxRecordPointer = pos;
			} else {
				if (rec >= recordPositions.length) {
					int newlen = (3 * (rec + 1) + 1) / 2;
					long[] newPositions = new long[newlen];
					int[] newLineCounts = new int[newlen];
					System.arraycopy(recordPositions, 0, newPositions, 0, rec);
					System.arraycopy(recordLineCounts, 0, newLineCounts, 0, rec);
					recordPositions = newPositions;
					recordLineCounts = newLineCounts;
				}
				int lc = recordImporter.getLineCount();
				if (rec >= recordCountMax) {
					recordCountMax = rec;
					maxRecordPointer = pos;
				}
				recordPositions[rec] = pos;
				recordLineCounts[rec] = lc;
			}
		} else if (rec > recordCountMax) {
			recordCountMax = rec;
		}
		if (recordRead && (rec > recordsRead)) {
			recordsRead = rec;
		}
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (objectStream != null) {
			objectStream.close();
		} else if (recordImporter != null) {
			recordImporter.close();
		}
	}

	public String getFormat() {
		if (objectStream != null) {
			return "beldetia.struc.Molecule";
		} else if (recordImporter != null) {
			return recordImporter.getFormat();
		} else {
			return null;
		}
	}

	/**
	 * Imports single molecule from byte array. Starts the import using default file format.
	 *
	 * @param input The byte array representing the molecule.
	 * @return the imported molecule.
	 * @throws beldetia.formats.MolFormatException if a problem occurred.
	 */
	public static Molecule importMol(byte[] input) throws MolFormatException {
		return importMol(input, (String)null, null);
	}

	/**
	 * Imports molecule from byte array.
	 *
	 * @param input The byte array representing the molecule.
	 * @param encoding optional character set encoding to decode text files.
	 * @return the imported molecule.
	 * @throws beldetia.formats.MolFormatException if a problem occurred.
	 */
	public static Molecule importMol(byte[] input, String options, String encoding) throws MolFormatException {

		if (input == null) {
			throw new MolFormatException("Can't read molecule from null");
		}
		MolImporter imp = null;
		try {

			ByteArrayInputStream bais = new ByteArrayInputStream(input);
			imp = new MolImporter(bais, options, encoding);
			if (imp.recordImporter != null) {
				imp.recordImporter.setThreadCount(1);
			}
			try {

				Molecule mol = readSimplifiedMol(imp);
				if (mol == null) {
					throw new MolFormatException("Can't read molecule from input.");
				}
				return mol;

			} finally {
				imp.close();
			}
		} catch (MolFormatException mfe) {
			throw mfe;

		} catch (IOException ioe) {
			throw wrapWithLine(ioe, (imp == null)? 0: imp.getLineCount());
		}
	}
	/**
	 * Imports single molecule from byte array. Starts the import using default file format.
	 *
	 * @param input The byte array representing the molecule.
	 * @param mol
	 * @return true if the molecule is imported from the byte array
	 * @throws beldetia.formats.MolFormatException if a problem occurred.
	 */
	public static boolean importMol(byte[] input, Molecule mol) throws MolFormatException {
		return importMol(input, (String)null, null, mol);
	}

	/**
	 * Imports single molecule from byte array.
	 *
	 * @param input The byte array representing the molecule.
	 * @param encoding optional character set encoding to decode text files.
	 * @param mol
	 * @return true if the molecule is imported from the byte array
	 * @throws beldetia.formats.MolFormatException if a problem occurred.
	 */
	public static boolean importMol(byte[] input, String options, String encoding, Molecule mol) throws MolFormatException {
		if (input == null) {
			return false;
		}
		MolImporter imp = null;

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(input);
			imp = new MolImporter(bais, options, encoding);
			if (imp.recordImporter != null) {
				imp.recordImporter.setThreadCount(1);
			}
			try {

				return imp.read(mol);

			} finally {
				imp.close();
			}
		} catch (MolFormatException mfe) {
			throw mfe;

		} catch (IOException ioe) {
			throw wrapWithLine(ioe, ((imp != null) && (imp.recordImporter != null))? imp.recordImporter.getLineCount(): 0);
		}
	}

	/**
	 * Imports single molecule document from byte array. Starts the import using default file format.
	 *
	 * @param input The byte array representing the molecule.
	 * @return molecule document or null if cannot be imported.
	 * @throws beldetia.formats.MolFormatException if a problem occurred.
	 */
	public static MDocument importDoc(byte[] input) throws MolFormatException {
		return importDoc(input, (String)null, null);
	}

	/**
	 * Imports molecule document from byte array.
	 *
	 * @param input The byte array representing the molecule document.
	 * @param encoding optional character set encoding to decode text files.
	 * @return molecule document or null if no molecule can be imported.
	 * @throws beldetia.formats.MolFormatException if a problem occurred.
	 */
	public static MDocument importDoc(byte[] input, String options, String encoding) throws MolFormatException {

		if (input == null) {
			return null;
		}
		MolImporter imp = null;
		try {

			ByteArrayInputStream bais = new ByteArrayInputStream(input);
			imp = new MolImporter(bais, options, encoding);
			if (imp.recordImporter != null) {
				imp.recordImporter.setThreadCount(1);
			}
			try {

				return imp.readDoc(null, null);

			} finally {
				imp.close();
			}
		} catch (MolFormatException mfe) {
			throw mfe;

		} catch (IOException ioe) {
			throw wrapWithLine(ioe, ((imp != null) && (imp.recordImporter != null))? imp.recordImporter.getLineCount(): 0);
		}
	}

	private static MolFormatException wrapWithLine(Exception ioe, int lineCount) {
		StringBuffer buf = new StringBuffer();
		if (lineCount > 0) {
			buf.append("Line " + lineCount);
			buf.append(": ");
		}
		buf.append(ioe.getMessage());
		return new MolFormatException(buf.toString(), ioe);
	}

	/**
	 * Imports single molecule from String. Starts the import using default file format.
	 *
	 * @param input the String representing the molecule.
	 * @return molecule.
	 * @throws beldetia.formats.MolFormatException if a problem occurred.
	 */
	public static Molecule importMol(String input) throws MolFormatException {
		return importMol(input, (String)null);
	}

	public static Molecule importMol(String input, String options) throws MolFormatException {

		if (input == null) {
			throw new MolFormatException("Can't read molecule from null");
		}
		final String enc = "UTF-8";

		try {

			return importMol(input.getBytes(enc), options, enc);

		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("This should not happen, UTF-8 is a standard encoding", ex);
		}
	}

	/**
	 * Imports molecule from String.
	 *
	 * @param input the String representing the molecule.
	 * @param encoding character set encoding used to decode the bytes of the text.
	 * @return molecule.
	 * @throws beldetia.formats.MolFormatException if a problem occurred.
	 */
	@Deprecated
	public static Molecule importMol(String input, String options, String encoding)
			throws MolFormatException {
		return (input == null)? null: importMol(input.getBytes(), options, encoding);
	}

	/**
	 *		Imports single molecule from String. Starts the import using default file format.
	 *
	 *		@param input	the String representing the molecule.
	 *		@param mol
	 *		@return true if the molecule is imported from the string
	 *		@exception beldetia.formats.MolFormatException
	 *					if a problem occurred.
	 */
	public static boolean importMol(String input, Molecule mol) throws MolFormatException {
		return (input == null)? false: importMol(input.getBytes(), null, null, mol);
	}

	/**
	 *		Imports single molecule from String.
	 *		@param mol
	 *		@param input	the String representing the molecule.
	 *		@return true if the molecule is imported from the string
	 *		@exception beldetia.formats.MolFormatException
	 *					if a problem occurred.
	 */
	@Deprecated
	public static boolean importMol(String input, String options, String encoding, Molecule mol) throws MolFormatException {
		return (input == null)? false: importMol(input.getBytes(), options, encoding, mol);
	}

	/**
	 * @return the global properties of the record importer, or null if there is none
	 */
	public MPropertyContainer getGlobalProperties() {
		return (recordImporter != null)? recordImporter.getGlobalProperties(): null;
	}

	/**
	 * Converts a string written in mrv format into an {@link MDocument} object.
	 *
	 * @param mrvDocument string written in mrv format
	 * @return an {@link MDocument} object which was built from the string
	 * @throws java.io.IOException exception throw when mrv string could not parsed
	 */
	public static MDocument parseMRV(String mrvDocument) throws IOException {
		MDocument mdoc = new MDocument(new Molecule());
		parseMrvInto(mdoc, mrvDocument);
		return mdoc;
	}

	static void parseMrvInto(MDocument mdoc, String mrvDocument) throws IOException {
		byte[] bytes = mrvDocument.getBytes();
		MolInputStream mis;
		try {
			mis = new MolInputStream(new ByteArrayInputStream(bytes));
		} catch (MolFormatException mfe) {
			throw mfe;
		} catch (IOException ioe) {
			throw new MolFormatException(ioe);
		}
		String impformat = mis.getFormat();
		if (impformat == null || !impformat.equals("mrv")) {
			throw new IOException("argument is not in MRV format");
		}
		
		MolImportModule mim = MFileFormatUtil.getFormat("mrv").createImportModule();
		MDocument readMdoc = null;
		try {
			mim.initMolImport(mis);
			readMdoc = mim.readDocument(mdoc);
		} catch (IOException mft) {
			throw mft;
		}
		if (readMdoc != mdoc) {
			throw new IOException("Cannot parse document");
		}
	}
}
