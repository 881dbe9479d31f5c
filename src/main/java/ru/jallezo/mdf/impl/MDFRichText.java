/*
 * Holds one rich-text item as a map of zip entry names to bytes, built either from a zip archive
 * or from a DOM document. Both paths send content.xml through every registered OSGi
 * IMDFRichTextModfifier service, flatten its office:body text into a plain-text copy, and take an
 * MD5 checksum over the kept entries. storeMDFRichText writes the pending file and HTML preview
 * maps into the local rich-text database through MDFRichTextLocalDataBaseManager and then drops
 * them, so later reads go to that database. When the database has nothing for this UUID, the
 * readers can ask the rich-text transfer service to fill it, query again, and turn further reloads
 * off if that still yields nothing.
 */
package ru.jallezo.mdf.impl;

import vellavex.log.Log;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.filesupport.richtext.IRichTextTransferService;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.Base62Utilities;
import vellavex.utilities.Pair;
import vellavex.utilities.io.IOUtils;

import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.utilities.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import almeRel.ModelContextBase;

import org.eclipse.core.runtime.Assert;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.IMDFRichTextModfifier;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class MDFRichText {

	public static final boolean DEBUG = false;
	
	// for debugging purposes, set this:
	// -DdisableCompressMDFRichText=true
	private static final boolean compressionDisabled = Boolean.getBoolean("disableCompressMDFRichText");
	
	public static final String CONTENT_XML = "content.xml";
	public static final String MANIFEST = "META-INF/manifest.xml";
	public static final String HTML_PREEVIEW_CONTENT_DIRECTORY = "preeviewHTML/";
	public static final String HTML_CONTENT_DOCUMENT = "document.html";
	public static final String HTML_PREEVIEW_CONTENT_DOCUMENT = HTML_PREEVIEW_CONTENT_DIRECTORY + "/" + HTML_CONTENT_DOCUMENT;
	public static final String RICHTEXT_PROPERTIE_FILE = "richtext.properties";
	
	/**
	 * First path segments of zip entries that init skips; a skipped entry is neither stored nor
	 * part of the checksum.
	 */
	public static final Set<String> IGNORED_ODT_CONTENTS = new HashSet<String>();

	static {
		IGNORED_ODT_CONTENTS.add("Thumbnails");
		IGNORED_ODT_CONTENTS.add("Configurations2");
		IGNORED_ODT_CONTENTS.add("styles.xml");
		IGNORED_ODT_CONTENTS.add("settings.xml");
		IGNORED_ODT_CONTENTS.add("mimetype");
		IGNORED_ODT_CONTENTS.add("meta.xml");
	}
	

	/**
	 * Setzt eine neue Prüfsumme
	 * 
	 * @param checkSum
	 */
	public void setCheckSum(String checkSum) {
		_checkSum = checkSum;
	}

	/**
	 * Plain text as UTF-8 bytes, deflated when _plainTextCompressed is set; the uncompressed
	 * length is the UTF-8 byte count that sizes the inflate buffer in getPlainText.
	 */
	protected byte[] _plainTextBytes;
	protected boolean _plainTextCompressed;
	protected int _plainTextUncompressedLength;
	
	protected String _uuid;
	/**
	 * Ids starting with "_" (as given to newly created texts) or "." are treated as never coming
	 * from the repository: getAllRichTextContent does not try the transfer service for them and
	 * wasContentLoadFromReposiotry returns true.
	 */
	protected String _fileId;
	/**
	 * Equality and hashCode rest only on this value.
	 */
	protected String _checkSum;

	
	/**
	 * Datenstruktur für alle Dateien, die innerhalb des RichText liegen.
	 * 
	 */
	private Map<String, byte[]> richTextFiles;

	/**
	 * Outermost Package mit Datenbankverbindung oder <code>null</code> für einen noch nicht gespeicherten Text
	 */
	private MDFOutermostPackage _outermostPackage;
	/**
	 * Preview entries passed to the byte-array constructor; they stay in memory until
	 * storeMDFRichText writes them with the preview flag and clears the field.
	 */
	private Map<String, byte[]> htmlPreviewFiles;
	/**
	 * Set to false once a transfer-service reload left the database empty while the context has a
	 * repository connection, so the same empty text is not fetched again and again.
	 */
	private boolean reloadAllowed = true;
	
	protected MDFRichText() {
		
	}
	
	/**
	 * Rebuilds an item from stored values; richTextFiles stays null, so content reads go to the
	 * database.
	 */
	MDFRichText(String plainText, String uuid, String fileId, String checkSum) {
		Assert.isNotNull(uuid);
		_uuid = uuid;
		setPlainText(plainText);
		_checkSum = checkSum;
		_fileId = fileId;
	}

	/**
	 * Konstruktor, um neuen Richtext aus xml document zu erzeugen.  Neue _uuid wird generiert
	 * Nur zu benutzen, wenn neuer MDFRichText erzeugt wird.
	 * 
	 * 
	 * @param document
	 */
	public MDFRichText(org.w3c.dom.Document document) {
		// The "_" prefix marks the file id as local, which keeps getAllRichTextContent from asking
		// the transfer service for it.
		_uuid = UUIDFactory.createUUID();
		_fileId = "_" + UUIDFactory.generateGUID();
		Assert.isNotNull(_uuid);
		initFromDocument(document);
	}

	/**
	 * Konstruktor, um ein Document, das aus einem RichText kommt wieder in einen RichText zu packen ("write back") 
	 * 
	 * @param document
	 * @param uuid
	 * @param fileId
	 */
	public MDFRichText(org.w3c.dom.Document document, String uuid, String fileId) {
		_uuid = uuid;
		_fileId = fileId;
		Assert.isNotNull(_uuid);
		initFromDocument(document);		
	}

	/**
	 * Konstruktor, um RichText aus einem byte-Array zu erzeugen, welches das Inhaltsverzeichnis des richtexts darstellt
	 * 
	 * @param contentBytes
	 */
	public MDFRichText(byte[] contentBytes, Map<String, byte[]> htmlPreviewFiles) {
		
		// Kept by reference until storeMDFRichText writes and drops it.
		this.htmlPreviewFiles = htmlPreviewFiles;
		
		_uuid = UUIDFactory.createUUID();
		_fileId = "_" + UUIDFactory.generateGUID();
		Assert.isNotNull(_uuid);
		init(contentBytes);
	}

	private void initFromDocument(org.w3c.dom.Document document) {
		
		// A fresh map replaces any earlier entries, so the item holds only the content.xml that
		// prepareContentXml adds.
		richTextFiles = new HashMap<String, byte[]>();
		List<byte[]> checkSumFiles = new ArrayList<byte[]>();
		// serializeDocument only creates richTextFiles when it is still missing, so entries added
		// before this call are kept. The map is only filled afterwards, by prepareContentXml.
		byte[] docContent = serializeDocument(document);

		docContent = prepareContentXml(docContent);
		checkSumFiles.add(docContent);

		// Here the checksum covers only the prepared content.xml bytes.
		_checkSum = createCheckSum(checkSumFiles);
	}

	/**
	 * Serializes with a default identity Transformer; every transform or stream failure is
	 * rethrown as MDFRuntimeException. It also creates richTextFiles when null, which matters when
	 * prepareContentXml calls it after the modifiers changed the document.
	 */
	private byte[] serializeDocument(org.w3c.dom.Document document) {
		byte[] docContent;
		DOMSource source = new DOMSource(document);

		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();)  {

				StreamResult result = new StreamResult(outputStream);
				TransformerFactory transFactory = TransformerFactory.newInstance();
				Transformer transformer = transFactory.newTransformer();
				transformer.transform(source, result);
				if (richTextFiles == null) {
					richTextFiles = new HashMap<String, byte[]>();
				}
				docContent = outputStream.toByteArray();

		} catch (TransformerConfigurationException e) {
			throw new MDFRuntimeException(e);
		} catch (TransformerException e) {
			throw new MDFRuntimeException(e);
		} catch (IOException e) {
			throw new MDFRuntimeException(e);
		}
		
		return docContent;
	}
	
	/**
	 * Reads entries in archive order. content.xml is prepared and stored by prepareContentXml, and
	 * other non-directory entries are stored as they are. The checksum covers the kept entries in
	 * that order, so the same files in another order give another checksum.
	 */
	private void init(byte[] contentBytes) {
				
		try {
			
			richTextFiles = new HashMap<String, byte[]>();
			List<byte[]> checkSumFiles = new ArrayList<byte[]>();
			
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(contentBytes);
			ZipInputStream zipInputStream = new ZipInputStream(byteInputStream);

			ZipEntry entry = zipInputStream.getNextEntry();
			
			while (entry != null) {
				
				if (ignoreEntry(entry.getName())) {
					entry = zipInputStream.getNextEntry();
					continue;
				}

				if (entry.getName().equals(CONTENT_XML)) {
					ByteArrayOutputStream contentXMLOutputStream = new ByteArrayOutputStream();
					IOUtils.copy(zipInputStream, contentXMLOutputStream, false, true, null);

					// The prepared bytes, not the raw entry, go into the checksum, so a change
					// made by a modifier also changes the checksum.
					byte[] prepared = prepareContentXml(contentXMLOutputStream.toByteArray());

					checkSumFiles.add(prepared);
				}
				else if (!entry.isDirectory()) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					IOUtils.copy(zipInputStream, outputStream, false, true, null);

					byte[] fileBytes = outputStream.toByteArray();
					
					richTextFiles.put(entry.getName(), fileBytes);
					checkSumFiles.add(fileBytes);
				}

				entry = zipInputStream.getNextEntry();
			}

			_checkSum = createCheckSum(checkSumFiles);
			zipInputStream.close();

		} catch (IOException e) {
			throw new MDFRuntimeException(e);
		}
	}

	/**
	 * Parses content.xml, lets the modifier services edit it, extracts the plain text, and stores
	 * the result as content.xml in richTextFiles. The result is the original bytes unless some
	 * modifier reported a change.
	 */
	private byte[] prepareContentXml(byte[] docContent) {
		byte[] preparedBytes = docContent;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, element names keep their prefix, which is why the body
			// is looked up by the literal name "office:body".
			factory.setNamespaceAware(false);
			factory.setValidating(false);

			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			// never resolve external entities or DTDs
			documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			org.w3c.dom.Document document = documentBuilder.parse(new ByteArrayInputStream(preparedBytes));
			
			// The activator's bundle context must be available; it is used to find all registered
			// modifier services.
			BundleContext bundleContext = MDFActivator.getDefault().getBundle().getBundleContext();
			
			boolean modified = false;
			try {
				Collection<ServiceReference<IMDFRichTextModfifier>> serviceReferences = bundleContext.getServiceReferences(IMDFRichTextModfifier.class,
					null);
				if (serviceReferences != null) {
					for (ServiceReference<IMDFRichTextModfifier> ref : serviceReferences) {
						IMDFRichTextModfifier modifier = bundleContext.getService(ref);
						// The OR-assignment lets every modifier run even after one reported a
						// change, and each sees the edits of those before it on the same document.
						modified |= modifier.modifyContentBeforeSave(document);
					}
				}
			} catch (InvalidSyntaxException e) {
				// The filter is null, so this exception is not expected; if it happens it is
				// logged and the document stays unmodified.
				Log.logException("", e);
			}			
						
			// Re-serializing only on a reported change keeps the stored bytes, and so the
			// checksum, identical to the input otherwise.
			if (modified) {
				preparedBytes = serializeDocument(document);
			}
						
			// Only the first office:body is used; without one, the plain text keeps whatever value
			// it had before.
			NodeList nodeList = document.getElementsByTagName("office:body");
			if (nodeList.getLength() > 0) {
				Node bodyNode =  nodeList.item(0);
				StringBuffer buffy = new StringBuffer();
				
				extractText(bodyNode, buffy, true);
				
				setPlainText(buffy.toString());
			}

			// Both callers create richTextFiles beforehand; an existing content.xml entry is
			// replaced.
			richTextFiles.put(CONTENT_XML, preparedBytes);			
			
		} catch (SAXException e) {
			throw new MDFRuntimeException(e);
		} catch (IOException e) {
			throw new MDFRuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new MDFRuntimeException(e);
		}
		return preparedBytes;
	}
	
	/**
	 * Walks the tree depth-first and appends text nodes in document order. For example, a node
	 * whose direct children are <text:p>Ab</text:p><text:p>C<text:s text:c="3"/>D</text:p> yields
	 * "Ab\nC   D".
	 */
	private static void extractText(Node node, StringBuffer out, boolean firstParagraph) {
		
		NodeList children = node.getChildNodes();
		
		// Local to each call, so the skipping of the first newline applies per parent node.
		boolean ffirstParagraph = true;
		
		int length = children.getLength();
		
		for (int i = 0; i < length; i++) {
			
			Node child = children.item(i);
			
			if (child.getNodeType() == Node.TEXT_NODE) {
				out.append(child.getNodeValue());
			}
			else {
				// firstParagraph is true only in the top call, because recursion passes false, so
				// newlines separate only text:p elements that are direct children of the starting
				// node.
				if (firstParagraph && child.getNodeName().equals("text:p")) {
					
					if (ffirstParagraph) {
						ffirstParagraph = false;
					}
					else {
						out.append("\n");
					}
				}
				else if (child.getNodeName().equals("text:s")) {
					
					String attrValue = XMLUtil.getValueFromAttribute(child, "text:c");
					
					if (attrValue == null) {
						out.append(" ");
					}
					else {
						try {
							// A zero or negative count adds no spaces; a non-numeric count falls
							// back to one space.
							int nrOfSpaces = Integer.parseInt(attrValue);
							
							for (int loop = 0; loop < nrOfSpaces; loop++) {
								out.append(" ");
							}
						}
						catch (NumberFormatException nfe) {
							out.append(" ");
						}
					}
				}
			}
			// recurse into the children
			extractText(child, out, false);
		}
	}

	/**
	 * Creates a checksome from a collection of files
	 * 
	 * @param byteCollection
	 * @return the mixed md5 checksum
	 */
	public static String createCheckSum(List<byte[]> byteCollection) {
		// Feeds all arrays into one MD5 digest in list order, so the result equals the MD5 of
		// their concatenation; an empty list gives the digest of empty input.
		String checkSum;
		try {
			
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			for (byte[] bytes : byteCollection) {
				messageDigest.update(bytes);
			}
		
			byte[] byteData = messageDigest.digest();
			StringBuffer hexString = new StringBuffer();
			
			for (byte tmp : byteData) {
				// The mask turns a signed byte into 0 to 255; -1 becomes "ff". Digits are not
				// zero-padded, so 0x0A becomes "a" and the string can be shorter than 32
				// characters.
				hexString.append(Integer.toHexString(0xFF & tmp));
			}
			checkSum = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			throw new MDFRuntimeException(e);
		}
		return checkSum;
	}

	/**
	 * _outermostPackage must be set first. A second call does nothing, because both maps are null
	 * after the first.
	 */
	public void storeMDFRichText() {
		
		if (this.richTextFiles != null) {
			storeContents(this.richTextFiles, false);
			// From here on getRichTextContent reads from the database.
			this.richTextFiles = null;
		}

		if (this.htmlPreviewFiles != null) {
			storeContents(this.htmlPreviewFiles, true);
			this.htmlPreviewFiles = null;
		}
	}

	/**
	 * Each entry is inserted and committed on its own. A failure rolls back only the current entry
	 * and stops, so entries committed before it stay in the database.
	 */
	public void storeContents(Map<String, byte[]> filesToStore, boolean isHtmlPreview) {
		
		Set<Entry<String, byte[]>> filesSet = filesToStore.entrySet();
		
		try {
			Connection conn = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(_outermostPackage);
			for (Entry<String, byte[]> entry : filesSet) {

				try {
					MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(this._uuid, entry.getKey(), entry.getValue(), isHtmlPreview, conn);
					conn.commit();
				}
				catch (Exception e) {
					conn.rollback();
					throw new MDFRuntimeException(e);
				}
			}
		} catch (SQLException e) {
			throw new MDFRuntimeException(e);
		}
	}

	/**
	 * The universal unique identifier of this piece of content.
	 */
	public String getUUID() {
		return _uuid;
	}

	/**
	 * Returns the live in-memory map before the text is stored, and a database read afterwards.
	 */
	public Map<String, byte[]> getRichTextContent() {
		
		if (this.richTextFiles != null) {
			return this.richTextFiles;
		}
		else {			
			return loadRichTextFiles(false);
		}
	}
	
	/**
	 * _outermostPackage must be set. Reloading stays allowed when there is no context or no
	 * repository connection, so a later attempt can still try again.
	 */
	private void disableReloadIfConnected() {
		ModelContextBase context = _outermostPackage.getDB().getContext();
		if (context != null && getOutermostPackage().getFileManager().hasRepositoryConnection(context.getId())) {
			this.reloadAllowed = false;
		}
	}

	public Map<String, byte[]> getHTMLPreviewContent() {

		if (this.htmlPreviewFiles != null) {
			return this.htmlPreviewFiles;
		} else {
			return loadRichTextFiles(true);
		}
	}

	/**
	 * The service is given this item; the callers query the local database again afterwards to see
	 * what it stored.
	 */
	private void reloadFromTransferService() {
		IRichTextTransferService richTextTransferService = MDFActivator.getDefault().getRichTextTransferService();
		if (richTextTransferService == null) {
			throw new MDFRuntimeException("Can not load richtext from 2/3-Tier database - service is null");
		}
		richTextTransferService.loadRichTextFromDB(this);
	}

	/**
	 * _outermostPackage must be set. A reload needs all of these: the flag, online mode, reloads
	 * of empty texts enabled on the package, no local files, no content.xml row
	 * (isLoadedFromDatabase), reloadAllowed, and a file id not marked local by "_" or ".".
	 */
	public Map<String, Pair<byte[], Boolean>> getAllRichTextContent(boolean loadFromDatabase) {
		
		try {
			
			boolean reload = loadFromDatabase &&  !_outermostPackage.getDB().isInOfflineMode() && this._outermostPackage.isReloadingOfEmptyRichTextsEnabled();
			Map<String, Pair<byte[], Boolean>> allRichTextFiles = MDFRichTextLocalDataBaseManager.getAllRichTextFiles(this._outermostPackage, this._uuid);
			if (allRichTextFiles.isEmpty() && !isLoadedFromDatabase() && reload && reloadAllowed) {
				if (this._fileId != null && !this._fileId.startsWith("_") && !this._fileId.startsWith(".")) {
					reloadFromTransferService();
					allRichTextFiles = MDFRichTextLocalDataBaseManager.getAllRichTextFiles(this._outermostPackage, this._uuid);
					
					if (allRichTextFiles.isEmpty()) {
						disableReloadIfConnected();
					}
				}
			}
			return allRichTextFiles;
		}
		catch (SQLException e) {
			throw new MDFRuntimeException(e);
		}
	}

	/**
	 * Unlike getAllRichTextContent, this path does not check the file-id prefix or the package's
	 * setting for reloading empty texts.
	 */
	private Map<String, byte[]> loadRichTextFiles(boolean isHTML) {
		try {
			boolean online = !_outermostPackage.getDB().isInOfflineMode();
			Map<String, byte[]> contentBytes = MDFRichTextLocalDataBaseManager.getRichTextFiles(this._outermostPackage, this._uuid, isHTML);

			// Short-circuiting skips the content.xml query whenever files were found.
			if (contentBytes.isEmpty() && !isLoadedFromDatabase() && reloadAllowed && online) {
				reloadFromTransferService();
				contentBytes = MDFRichTextLocalDataBaseManager.getRichTextFiles(this._outermostPackage, this._uuid, isHTML);
				
				if (contentBytes.isEmpty()) {
					disableReloadIfConnected();
				}
			}

			return contentBytes;
		} catch (SQLException e) {
			throw new MDFRuntimeException(e);
		}
	}
	
	/**
	 * Uses the default of allowing a database reload.
	 */
	public Map<String, Pair<byte[], Boolean>> getAllRichTextContent() {
		return getAllRichTextContent(true);
	}

	public String getFileId() {
		return _fileId;
	}
	/**
	 * Always store the fileID first (before storeMDFRichText is called!!!), otherwise concurreny issues could occur
	 * FileID is saved in {@link MDFManifest}
	 *  
	 * @param fileID
	 */
	public void setFileId(String fileID) {
		this._fileId = fileID;
	}

	public String getCheckSum() {
		return _checkSum;
	}

	/**
	 * Gibt UUID, FileId, CheckSum und Klartext encodiert zurück
	 */
	@Override
	public String toString() {
		// Joins the fields as length-prefixed strings. uuid, fileId and checksum each become the
		// Base62 length followed by the value, or just Base62 of zero when null. The plain text
		// gets a two-level prefix: the Base62 length, preceded by the Base62 length of that
		// prefix, or "00" when there is no text.
		String data = "";
		String uuid = "";
		String filId = "";
		String cksum = "";
		String integerStringSize = "00";
		String integerString = "";

		if (_uuid != null) {
			uuid = Base62Utilities.toBase62(_uuid.length()) + _uuid;
		} else {
			uuid = Base62Utilities.toBase62(0);
		}

		if (_fileId != null) {
			filId = Base62Utilities.toBase62(_fileId.length()) + _fileId;
		} else {
			filId = Base62Utilities.toBase62(0);
		}

		if (_checkSum != null) {
			cksum = Base62Utilities.toBase62(_checkSum.length()) + _checkSum;
		} else {
			cksum = Base62Utilities.toBase62(0);
		}

		String ret = null;
		if (_plainTextBytes != null) {

			ret = getPlainText();
			// The length counts UTF-16 characters of the text, not its UTF-8 bytes.
			integerString = Base62Utilities.toBase62(ret.length());
			integerStringSize = Base62Utilities.toBase62(integerString.length());
		}
		integerString = integerStringSize + integerString;

		data = uuid + filId + cksum + integerString + (ret == null ? "" : ret);
		return data;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		// Without a checksum, the identity hash is used; this matches equals, where such an object
		// equals only itself.
		int result = (_checkSum != null) ? _checkSum.hashCode() : super.hashCode();
		result = prime * result;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final MDFRichText other = (MDFRichText) obj;

		// Instances with matching checksums are equal whatever their UUIDs; a null checksum never
		// equals another instance.
		if ((_checkSum != null) && _checkSum.equals(other.getCheckSum())) {
			return true;
		}

		return false;
	}

	public byte[] getPropertiesFile() {
		try {
			// Always reads from the database, even while a properties entry is still pending in
			// richTextFiles.
			return MDFRichTextLocalDataBaseManager.getSingleFile(this.getOutermostPackage(), this._uuid, RICHTEXT_PROPERTIE_FILE);
		}
		catch (SQLException e) {
			throw new MDFRuntimeException(e);
		}
	}
	
	public void setPropertiesFile(byte[] propFileBytes) {
		// Before storing, the file only goes into the pending map; afterwards the stored copy is
		// removed and the new one inserted and committed, with a rollback on any failure.
		if (this.richTextFiles != null)  {
			richTextFiles.put(RICHTEXT_PROPERTIE_FILE, propFileBytes);
			return;
		} else {
			try {
				Connection conn = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(getOutermostPackage());
				try {
					MDFRichTextLocalDataBaseManager.removeSingleFileFromDB(getOutermostPackage(), this._uuid, RICHTEXT_PROPERTIE_FILE);
					MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(this._uuid, RICHTEXT_PROPERTIE_FILE, propFileBytes, false, conn);
					conn.commit();
				}
				catch (Exception e) {
					conn.rollback();					
					throw new MDFRuntimeException(e);
				}

			}
			catch (SQLException e) {
				throw new MDFRuntimeException(e);
			}
		}
	}

	public MDFOutermostPackage getOutermostPackage() {
		return _outermostPackage;
	}

	public void setOutermostPackage(MDFOutermostPackage _outermostPackage) {
		this._outermostPackage = _outermostPackage;
	}

	public void markRichTextAsCandidateForCleanup() {
		try {
			// Needs _outermostPackage; the flag is written to the database row for this UUID.
			MDFRichTextLocalDataBaseManager.markRichTextAsDeletionCandidate(_outermostPackage, this._uuid, true);
		} catch (SQLException e) {
			throw new MDFRuntimeException(e);
		}
	}

	public boolean isLoadedFromDatabase() {
		
		// Without a package or file id there is nothing to load, so the result is true; otherwise
		// it is true only when a content.xml row exists.
		if ((this._outermostPackage != null) && (this._fileId != null)) {
			try {
				byte[] contentXmlByte = MDFRichTextLocalDataBaseManager.getSingleFile(this._outermostPackage, this._uuid, CONTENT_XML);
				if (contentXmlByte != null) {
					return true;
				} else {
					return false;
				}
			} catch (SQLException e) {
				throw new MDFRuntimeException(e);
			}
		} else
			return true;
	}

	public void deleteHTMLPreviewFiles() {
		
		// Does nothing for an item without a package.
		if (this._outermostPackage != null) {
			try {
				MDFRichTextLocalDataBaseManager.deleteHTMLPreviewFiles(this._outermostPackage, this._uuid);
			} catch (SQLException e) {
				throw new MDFRuntimeException(e);
			}
		}
	}

	private synchronized void setPlainText(String plain) {
		
		// A null text clears all three plain-text fields.
		if (plain == null) {
			clearPlainText();
			return;
		}
		
		try {
			
			byte[] bytes = plain.getBytes("UTF-8");
			
			// immer UncompressedLength setzen, damit's beim
			// getPlainText() richtig landet
			_plainTextUncompressedLength = bytes.length;
			
			// mindestens 200 Zeichen?
			if (compressionDisabled || plain.length() < 200) {
				// The threshold counts characters, not bytes: 199 characters stay raw, and 300
				// ASCII characters (300 bytes) are deflated.
				_plainTextCompressed = false;
				_plainTextBytes = bytes;
			}
			else {
				_plainTextCompressed = true;
				// One deflate call writes into a buffer of twice the input size, and only the
				// produced length is copied out.
				byte[] output = new byte[bytes.length * 2];
				Deflater deflater = new Deflater();
				deflater.setInput(bytes);
				deflater.finish();
				int length = deflater.deflate(output);
				_plainTextBytes = new byte[length];
				System.arraycopy(output, 0, _plainTextBytes, 0, length);
				deflater.end();
			}
		}
		catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this path leaves the fields unchanged only in
			// theory.
			Log.logException("", e);
		}
	}

	public synchronized String getPlainText() {
		if (_plainTextBytes == null) {
			return null;
		}
		if (_plainTextCompressed) {
			try {
				Inflater inflater = new Inflater();
				inflater.setInput(_plainTextBytes);
				// Sizing by the stored UTF-8 length lets one inflate call restore the whole text.
				byte[] output = new byte[_plainTextUncompressedLength];
				inflater.inflate(output);
				inflater.end();
				return new String(output, "UTF-8"); 
			}
			catch (DataFormatException e) {
				Log.logException("", e);
			}
			catch (UnsupportedEncodingException e) {
				Log.logException("", e);
			}
			// Corrupt compressed data gives null instead of an exception.
			return null;
		}
		else {
			try {
				return new String(_plainTextBytes, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				Log.logException("", e);
				return null;
			}
		}
	}

	private void clearPlainText() {
		_plainTextBytes = null;
		_plainTextCompressed = false;
		_plainTextUncompressedLength = 0;
	}

	/**
	 * Compares only the part before the first "/". "Thumbnails/thumbnail.png" and "styles.xml" are
	 * skipped, while "Pictures/a.png" is kept.
	 */
	public static boolean ignoreEntry(String entryName) {
		String resourceDir = entryName;
		int index = resourceDir.indexOf("/");
		if (index != -1) {
			resourceDir = resourceDir.substring(0, index);
		}
		return IGNORED_ODT_CONTENTS.contains(resourceDir);
	}
	
	public boolean wasContentLoadFromReposiotry() {

		// _fileId must be non-null here. Local ids count as loaded, and so does an item whose
		// reloads were turned off.
		if (this._fileId.startsWith(".") || this._fileId.startsWith("_")) {
			return true;
		}

		if (this.reloadAllowed) {
			if (this.isLoadedFromDatabase()) {
				return true;
			}
		} else {
			return true;
		}

		return false;

	}

}
