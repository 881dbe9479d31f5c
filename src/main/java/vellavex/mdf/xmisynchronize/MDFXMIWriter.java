/*
 * Serializes an MDF model tree to XMI 1.1, either as a plain UTF-8 XML stream or as a zip archive
 * holding an optional serialized model cache, the XMI entry, rich-text and managed-file entries,
 * and optionally the source model file. The public writeModel methods reject a null model, then
 * run the export through the outermost package's scope handler with scopes disabled, and pick the
 * plain or archive path by the deviation flag. writeXmi writes the prolog, namespaces, header and
 * content, and writeObject recurses through child roles. While it recurses it fills instance sets
 * of rich texts, files and branch UUIDs that the extensions section and the archive path read
 * afterwards. Selection, filter, checkout and interrupt settings are instance state that
 * writeObject consults for every element.
 */
package vellavex.mdf.xmisynchronize;

import vellavex.log.Log;
import vellavex.log.utility.ProgressTask;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.dblayer.IModelInfo;
import vellavex.mdf.filesupport.FileActionsInfoViewPrinterRegistry;
import vellavex.mdf.filesupport.IFileActionsInfoViewPrinter;
import vellavex.mdf.filesupport.importexport.FileExportImportHelper;
import vellavex.mdf.filesupport.importexport.FileExportResult;
import vellavex.mdf.filesupport.richtext.RichTextExportResult;
import vellavex.mdf.util.HeaderUtilities;
import vellavex.utilities.CollectionUtils;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.io.Zip64Util;
import vellavex.utilities.string.AlphabeticalCharacterSequenceGenerator;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import de.schlichtherle.io.archive.zip.ZipEntry;
import de.schlichtherle.io.archive.zip.ZipOutputArchive;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * Implements ProgressTask so that the log's progress bar, registered in writeXmi, can poll
 * getMinimum, getMaximum and getValue while the XMI is written.
 */
public class MDFXMIWriter implements IGXMIConstants, ProgressTask {

    /**
     * Exporter version used when the model bridge reports none; it is written into the header and
     * decides the namespace scheme.
     */
    public static final XMIExporterVersion VERSIONNAME = XMIExporterVersion.V_1_0_0;

    /**
     * Exporter name written into the header when the bridge returns a null exporter name.
     */
    public static final String APPLICATIONNAME = "PREEvision";

    /**
     * Set at the start of every writeXmi; when it equals V_1_1_0 each metamodel namespace gets its
     * own generated prefix, otherwise every tag uses the UML prefix.
     */
    private XMIExporterVersion exporterVersion;

    private boolean verbose;

    /**
     * Written as the xmi.version attribute of the root XMI element.
     */
    private Object xmiVersion = "1.1"; // default

    private boolean logProgress;

    private XMLSupport xmlSupport;

    /**
     * Current progress on a 0 to maximum scale; writeXmi moves it from 0 through 10, 20, 80 and 90
     * to 100.
     */
    private int value;

    /**
     * Progress scale, set to 100 at the start of each writeXmi.
     */
    private int maximum;

    /**
     * When non-null, the header gets an XMI.dbmodel element built from it.
     */
    protected IModelInfo _modelInfo = null;

    /**
     * Checked at the start of every writeObject; once true, the next element throws
     * MDFXMIInterruptException, and both write paths catch it and return false.
     */
    private boolean exportInterrupted = false;

    /**
     * Rich texts met as attribute values, keyed by their UUID so a text shared by several
     * attributes is exported once; exportRichTexts clears it after use.
     */
    private Map<String, MDFRichText> richTexts = new HashMap<String, MDFRichText>();

    /**
     * For each rich-text UUID, the (attribute name, owning element) pairs that hold it, passed to
     * the rich-text export with the texts themselves.
     */
    private Map<String, Set<Pair<String, MDFObject>>> richTextOwners = new HashMap<String, Set<Pair<String, MDFObject>>>();

    /**
     * MDFFile elements met during writeObject whose content goes into the archive;
     * exportManagedFiles empties it.
     */
    private Set<MDFFile> files = new HashSet<MDFFile>();
    /**
     * Branch UUIDs of written elements, gathered only when the database supports branches;
     * writeBranchMappings writes mappings for these only.
     */
    private Set<String> branchUuids = new HashSet<String>();

    /**
     * When true every MDFFile element is gathered, otherwise only files the file manager reports
     * as managed; its negation is also passed to the file export helper.
     */
    private boolean includeAllFiles = false;
    private boolean checkoutInformation = false;

    /**
     * Element or reference type name mapped to its finished prefixed tag name; shared by
     * qualifiedElementName and getReferenceElementName.
     */
    private Map<String, String> prefixCache = new HashMap<String, String>();

    /**
     * Namespace URI mapped to prefix; built only by appendNamespaces for V_1_1_0 and read by
     * getNsPrefix.
     */
    private Map<String, String> nsPrefixes;

    /**
     * Null means the whole tree is written; otherwise only members are written as elements or
     * listed as reference ids.
     */
    private Set<RefObject> selectedElements = null;

    /**
     * Optional filter that can drop meta classes, attributes and references; when set, the
     * model.cache entry is not written.
     */
    private IXMIMDFModelFilter filter = null;

    /**
     * Passed through to the rich-text export helper.
     */
    private boolean tempDbForRichText = true;

    /**
     * One of the conditions for writing the serialized model.cache entry in writeZipArchive.
     */
    private boolean useModelCache = true;

    /**
     * Taken from the model's outermost package in writeXmi; getReferenceElementName needs it for
     * the generic extend value.
     */
    private IMDFModelBridge<Object, Object, Object> bridge;

    /**
     * Reader used by getReferenceElementName to map a meta-class name to its class; set in
     * writeXmi before any element is written.
     */
    private XMI11ReaderSAX2 xmiReader;

    /**
     * Every constructor goes through here so that xmlSupport exists before any write.
     */
    public MDFXMIWriter() {
        super();
        xmlSupport = new XMLSupport(true);
    }

    /**
     * includeAllFiles decides whether all MDFFile elements or only managed ones are packed into
     * the archive.
     */
    public MDFXMIWriter(boolean includeAllFiles) {
        this();
        this.includeAllFiles = includeAllFiles;
    }

    /**
     * useModelCache set to false stops the model.cache entry from being written even when the
     * model supports serialization.
     */
    public MDFXMIWriter(boolean includeAllFiles, boolean useModelCache) {
        this();
        this.includeAllFiles = includeAllFiles;
        this.useModelCache = useModelCache;
    }

    /**
     * Writes to a file without a source model file and without progress reporting.
     */
    public boolean writeModel(File masterFile, MDFObject model, boolean deviation, boolean indent) throws MDFXMIWriterException {
        return writeModel(masterFile, model, deviation, indent, null);
    }


	/**
	 * Uses a NullProgressMonitor, so the many monitor.worked calls made while writing have no
	 * effect.
	 */
	public boolean writeModel(final File masterFile, final MDFObject model,
			final boolean deviation, final boolean indent,
			File sourceFile) throws MDFXMIWriterException {
    	return writeModel(masterFile, model, deviation, indent, sourceFile, new NullProgressMonitor());
	}



    /**
     * Writes the model to masterFile; with deviation a plain XMI file is written, otherwise a zip
     * archive, into which sourceFile is also copied when it is a different path from masterFile.
     */
    public boolean writeModel(final File masterFile, final MDFObject model,
            final boolean deviation, final boolean indent,
            final File sourceFile, final IProgressMonitor monitor)
            throws MDFXMIWriterException {
        // Checked before the callable is built, because the scope handler itself is reached
        // through the model.
        if (model == null) {
            throw new MDFXMIWriterException(Messages
                    .getString("MDFXMIWriter.No_model_supplied.text"));
        }

        final ICallable<Boolean, MDFXMIWriterException> c = new ICallable<Boolean, MDFXMIWriterException>() {

            @Override
            public Boolean call() throws MDFXMIWriterException {
                boolean progress = false;
                if (verbose) {
                    Log.printStatusBar(Messages
                            .getString("MDFXMIWriter.Writing_XMI-file.text"));
                }
                // Parent directories are created first so that opening the FileOutputStream does
                // not fail; getParentFile is null for a bare relative name, in which case nothing
                // is created.
                File outputDir = masterFile.getParentFile();
                if (outputDir != null) {
                    outputDir.mkdirs();
                }

                if (deviation) {
                    progress = writeToFile(masterFile, model, indent, monitor);
                } else {
                    progress = writeToFileWithArchive(masterFile, model,
                            indent, sourceFile, monitor);
                }

                if (verbose) {
                    Log.printInfoText(Messages
                            .getString("MDFXMIWriter.Writing_XMI-file-DONE.text"));
                }
                if (verbose) {
                    Log.printStatusBar("MDFXMIWriter.ready");
                }

                return progress;
            }
        };

        // The whole export runs with the model's scopes disabled; the callable's boolean, which is
        // false after an interruption, is returned as the result.
        return model.mdfGetOutermostPackage().getMdfScopeHandler()
                .runScopeDisabled(c);
    }

    /**
     * Copies the source model file, or recursively a directory, into the archive; the prefix
     * length is the parent path plus one separator, so /data/m/model.db gives offset 8 and an
     * entry path starting at model.db.
     */
    @SuppressWarnings({ "deprecation" })
    private void addModelFile(ZipOutputArchive zip, File modelFile)
            throws MDFXMIWriterException {
        try {
            // A missing or null source file adds nothing and raises no error.
            if (modelFile != null && modelFile.exists()) {
                ArrayList<File> archiveFiles = new ArrayList<File>();
                Zip64Util.addFileRecursively(zip, null, modelFile, modelFile
                        .getParent().length() + 1, null, "modelfile_V2",
                        archiveFiles, null);
            }
        } catch (IOException e) {
            // Any IOException while copying is wrapped in the writer's own exception type.
            throw new MDFXMIWriterException(Messages
                    .getString("MDFXMIWriter.Unexpected_IOException.text"), e);
        }
    }

    private void clearCache() {
    }

    /**
     * Plain XMI into masterFile; writeToStream is told to close the stream once the XML has been
     * written.
     */
    private boolean writeToFile(File masterFile, MDFObject model, boolean indent, IProgressMonitor monitor) throws MDFXMIWriterException {
        try {
            if (logProgress) {
                Log.printInfoText(Messages.getString("MDFXMIWriter.open_xmi_theFile_({0}).text"), new Object[]{masterFile.getPath()});
            }
            FileOutputStream outStream = new FileOutputStream(masterFile);
            boolean progress = writeToStream(outStream, model, indent, monitor, true);
            return progress;
        } catch (IOException e) {
            throw new MDFXMIWriterException(
                    Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), e); //$NON-NLS-1$
        }
    }

    /**
     * Passes the absolute target path as fileToExport so writeZipArchive can tell whether the
     * source model file is the file being written.
     */
    private boolean writeToFileWithArchive(final File masterFile,
            final MDFObject model, final boolean indent, File sourceFile,
            final IProgressMonitor monitor) throws MDFXMIWriterException {
        try {
            FileOutputStream outStream = new FileOutputStream(masterFile);
            boolean progress = writeZipArchive(outStream, model, indent,
                    sourceFile, masterFile.getAbsolutePath(), monitor, true);
            return progress;
        } catch (FileNotFoundException e) {
            throw new MDFXMIWriterException(Messages
                    .getString("MDFXMIWriter.Unexpected_IOException.text"), e);
        }
    }

    /**
     * The negated includeAllFiles flag goes to the helper; the finally block empties files even if
     * the export throws, so the next export starts from an empty set.
     */
    private FileExportResult exportManagedFiles(
            ZipOutputArchive zip, IProgressMonitor monitor) {
        try {
            return FileExportImportHelper.exportFiles(zip, files, !includeAllFiles, false, monitor);
        } finally {
            files.clear();
        }
    }

    /**
     * Returns null when no rich text was collected; richTexts is cleared afterwards in every case.
     */
    private RichTextExportResult exportRichTexts(
            ZipOutputArchive zip, MDFOutermostPackage model, boolean indoor, IProgressMonitor monitor) {
        try {
            if (!richTexts.isEmpty()) {

                return FileExportImportHelper.exportRichTextFiles(zip, richTexts, richTextOwners, model, indoor, tempDbForRichText, monitor);
            }else {
				return null;
			}
        } finally {
            richTexts.clear();
        }
    }

    /**
     * Writes the whole document: prolog and root tag, header, content and extensions; progress
     * moves to 10 after the header and to 100 at the end.
     */
    @SuppressWarnings("hiding")
    private void writeXmi(Writer writer, MDFObject element, boolean indent, IProgressMonitor monitor) throws IOException, MDFXMIInterruptException {
        // Resets progress and registers this writer with the log so the progress bar reads
        // getValue during the export.
        value = 0;
        maximum = 100;
        Log.setProgressBarTask(this);
        // Bridge, reader and exporter version must be set before appendNamespaces and writeObject,
        // which use all three.
        bridge = element.mdfGetOutermostPackage().getBridge();
        xmiReader = (XMI11ReaderSAX2) bridge.getXMIReader();
        exporterVersion = bridge.getExporterVersion();
        if (exporterVersion == null) {
            exporterVersion = VERSIONNAME;
        }
        // Indentation restarts at zero so a reused writer does not inherit nesting from an earlier
        // export.
        xmlSupport.resetIndent();
        // Namespace declarations must be appended between the tag name and the xmi.version
        // attribute, so the root tag is assembled in a buffer first.
        StringBuffer begin = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<"); //$NON-NLS-1$
        begin.append("XMI");
        appendNamespaces(element, begin);
        begin.append(new StringBuilder(" xmi.version=\"").append(xmiVersion).append("\" >").toString()); //$NON-NLS-1$
        writer.write(begin.toString());
        xmlSupport.increaseIndent();
        writeHeader(writer, false, element);
        monitor.worked(1);
        value = maximum / 10;
        writeContent(writer, element, indent, monitor);
        xmlSupport.decreaseIndent();
        writer.write("\n</"); //$NON-NLS-1$
        writer.write("XMI");
        writer.write(">");
        // Progress is set to maximum and the task unregistered only on normal completion; an
        // interruption or IOException leaves here by exception first.
        value = maximum;
        Log.setProgressBarTask(null);
    }

    /**
     * The UML namespace is always declared; for V_1_1_0 a vendor namespace and one generated
     * prefix per model namespace URI are added and recorded in nsPrefixes, so later tags can look
     * up the prefix by URI.
     */
    private void appendNamespaces(MDFObject element, StringBuffer begin) {
        Set<String> nsURIs = ((MDFOutermostPackageImpl) element.mdfGetOutermostPackage()).getNsURIs();
        begin.append(" xmlns:UML=\"omg.org/UML/1.4\""); //$NON-NLS-1$
        if (exporterVersion.equals(XMIExporterVersion.V_1_1_0)) {
            nsPrefixes = new HashMap<String, String>();
            begin.append(" xmlns:vendor=\"http://vendor.example/\""); //$NON-NLS-1$
            nsPrefixes.put("http://vendor.example/", "vendor");
            AlphabeticalCharacterSequenceGenerator nsPrefixGenerator = new AlphabeticalCharacterSequenceGenerator();
            for (String uri : nsURIs) {
                String nsPrefix = nsPrefixGenerator.getNextSequence();
                begin.append(new StringBuilder(" xmlns:").append(nsPrefix).append("=\"").append(uri).append("\"").toString()); //$NON-NLS-1$
                nsPrefixes.put(uri, nsPrefix);
            }
        }

    }

    /**
     * Writes the content section with the root object tree, then the extensions section; the
     * extensions come after writeObject because branchUuids is only filled while objects are
     * written.
     */
    private void writeContent(Writer writer, MDFObject element, boolean indent, IProgressMonitor monitor)
            throws IOException, MDFXMIInterruptException {
        xmlSupport.appendOpenElement(writer, "XMI.content", null, indent);
        writer.write("\n");
        // Progress goes to 20 before the object tree and to 80, then 90, after it.
        value = (int) (maximum * 0.2);
        writeObject(writer, element, indent, monitor);
        value = (int) (maximum * 0.8);
        value = (int) (maximum * 0.9);
        xmlSupport.appendCloseElement(writer, "XMI.content", indent);
        writer.write("\n");
        xmlSupport.appendOpenElement(
                writer,
                "XMI.extensions",
                Collections.singletonMap("xmi.extender",
                        "Example Vendor Ltd"), indent);
        // Only branches whose UUIDs were met while writing objects appear in this mapping.
        writeBranchMappings(writer, element
                .mdfGetOutermostPackage().getBranchesUuid2NameMap(), indent);
        writeContextUUIDReplacements(writer, element.mdfGetOutermostPackage(),
                element.mdfGetOutermostPackage().getOriginalContextUUIDsHavingReplacements(),
                indent);
        // Checkout status is written only after setWriteCheckoutInformation(true).
        if (isWriteCheckoutInformation()) {
            writeCheckoutStatus(writer, element.mdfGetOutermostPackage(), indent);
        }
        xmlSupport.appendCloseElement(writer, "XMI.extensions", indent);
    }

    /**
     * Writes one vendor-prefixed empty element per original and replacement UUID pair, so an
     * original with two replacements gives two elements.
     */
    private void writeContextUUIDReplacements(Writer writer, MDFOutermostPackage outermost, Collection<String> originalUUIDs, boolean indent) throws IOException {
        for (String elementUuid : originalUUIDs) {
            Collection<String> replacements = outermost.getContextUUIDReplacements(elementUuid);
            for (String replacementUuid : replacements) {
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put("originaluuid", elementUuid);
                attributes.put("replacementuuid", replacementUuid);
                xmlSupport.appendEmptyElement(writer, getNsPrefix("http://vendor.example/") + ":" + "ContextUUIDReplacements", attributes, indent);
            }
        }
    }

    /**
     * Each branch UUID to name entry is written only if an exported element carried that branch
     * UUID.
     */
    private void writeBranchMappings(Writer writer, Map<String, String> branchMappings, boolean indent)
            throws IOException {
        for (Map.Entry<String, String> entry : branchMappings.entrySet()) {
            if (!branchUuids.contains(entry.getKey())) {
                continue;
            }
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("uuid", entry.getKey());
            attributes.put("branch", entry.getValue());
            xmlSupport.appendEmptyElement(writer, getNsPrefix("http://vendor.example/") + ":" + "Branch2UUID", true, attributes, indent);
        }
    }

    /**
     * Lists only elements that are not checked out, each with checkedOut set to false; the cast
     * needs every mapped object to implement ChangeTrackable.
     */
    private void writeCheckoutStatus(Writer writer, MDFOutermostPackage outermost, boolean indent)
            throws IOException {
        for (Map.Entry<String, MDFObject> entry : outermost.getXMIID2MDFObject().entrySet()) {
            Map<String, String> attributes = new HashMap<String, String>();
            if (!((ChangeTrackable) entry.getValue()).isCheckedout()) {
                // The id gets the same gsid: normalization as xmi.id in writeObject so both refer
                // to the element the same way.
                attributes.put("xmiid", entry.getKey().startsWith("gsid:") ? entry.getKey() : "gsid:" + entry.getKey());
                attributes.put("checkedOut", Boolean.FALSE.toString());
                xmlSupport.appendEmptyElement(writer, getNsPrefix("http://vendor.example/") + ":" + "XMIID2CheckoutStatus", attributes, indent);
            }
        }
    }

    /**
     * Writes one element with its attributes and non-containment references as XML attributes,
     * then recurses into child roles; returning early skips the element and its whole subtree.
     */
    private void writeObject(Writer writer, MDFObject element, boolean indent, IProgressMonitor monitor)
            throws IOException, MDFXMIInterruptException {
        // Interruption is checked per element, so setInterruptExport from another thread stops the
        // export at the next element.
        if (exportInterrupted) {
            Log.warning("Export interrupted");
            throw new MDFXMIInterruptException();
        }
        // An unselected element is skipped even when its parent was written, so selections must
        // include descendants to be exported.
        if (selectedElements != null && !selectedElements.contains(element)) {
            return;
        }

        if (element.refIsRemoved()) {
            Log.errorMessage("skipping object that has already been removed");

            return;
        }

        if (filter != null && filter.isMetaClassFiltered(element)) {
            return;
        }

        // Sorted by name, so attributes reach appendOpenElement in alphabetical order and output
        // is stable between runs.
        SortedMap<String, CharSequence> childText = new TreeMap<String, CharSequence>();
        IModelBridge modelBridge = element.mdfGetOutermostPackage().getBridge();
		for (String attributeName : CollectionUtils.toTargetTypedIterable(element.refGetAllAttributesNames(), String.class)) {
			// Volatile attributes and attributes rejected by the filter are never written.
			if (!modelBridge.isVolatileAttribute(attributeName) && (filter == null || !filter.isMetaAttributeFiltered(attributeName, element))) {
				try {
					Object value = element.refGetAttributeValue(attributeName);
					if (value != null) {
						String stringValue = null;
						// A rich text is written inline by its string form and also registered,
						// with its owning attribute and element, for export as an archive entry.
						if (value instanceof MDFRichText) {
							stringValue = value.toString();
							MDFRichText richText = (MDFRichText) value;
							richTexts.put(richText.getUUID(), richText);

							// Owner set is created on first sight of a rich-text UUID; later
							// owners of the same text are added to it.
							if (richTextOwners.get(richText.getUUID()) == null) {
								richTextOwners.put(richText.getUUID(), new HashSet<Pair<String,MDFObject>>());
							}

							richTextOwners.get(richText.getUUID()).add(new Pair<String, MDFObject>(attributeName, element));
						} else if (value instanceof Date ) {
							// Dates use MDFObjectUtil's string format rather than Date.toString.
							stringValue = MDFObjectUtil.convertToString((Date) value);
						} else {
							stringValue = "" + value;
						}

						// Values are escaped here, so appendOpenElement gets ready text.
						childText.put(attributeName, XMLSupport.xmlEscape(stringValue));
					}
				} catch (IllegalArgumentException e) {
					Log.logException("error on refGetAttributeValue", e);
				}
			}
		}

        // Normalizes the id: an XMI id of 123 becomes gsid:123, while gsid:123 is kept as it is.
        String xmiid = "gsid:";

        if (!element.getXMIID().startsWith("gsid:")) {
            xmiid += element.getXMIID();
        } else {
            xmiid = element.getXMIID();
        }
        String uuid = element.getUUID();
        // Branch UUID is taken from the composed element UUID and kept only when the database
        // supports branches and one is found.
        String branchUuid = ComposedUUIDParser.extractBranchUUID(uuid);
        if (element.mdfGetOutermostPackage().getDB().getDatabaseSupportKnowledge().hasBranchSupport() && branchUuid != null) {
            branchUuids.add(branchUuid);
        }

        // Put after the attribute loop, so these two keys win over any model attribute with the
        // same name.
        childText.put("xmi.id", xmiid);
        childText.put("xmi.uuid", uuid);

        // References under these role names become nested elements; all other references become
        // space-separated id lists on the element itself.
        List<String> allChildrenRoleNames = element.refGetAllChildrenRoleNames();
        Set<String> childRoleNamesSet = new HashSet<String>(allChildrenRoleNames);
        SortedMap<String, Object> references = new TreeMap<String, Object>();
        // Filled with qualified reference names as keys; the text after the last dot is the
        // relation name.
        element.mdfGetReferences(references);

        // Files are gathered here so the archive path can pack their content after the XMI entry
        // is complete.
        if (element instanceof MDFFile) {
            if (includeAllFiles) {
                files.add((MDFFile) element);
            } else if (element.mdfGetOutermostPackage().getFileManager().isManagedFile((MDFFile) element)) {
                files.add((MDFFile) element);
            }
        }

        // Must run before the open tag is written, because it adds the reference id lists to the
        // tag's attributes.
        collectReferences(element, references, childText, childRoleNamesSet, monitor);

        xmlSupport.appendOpenElement(writer, qualifiedElementName(element), childText, indent);
        writer.write("\n");

        writeReferences(writer, element, indent, childRoleNamesSet, references, monitor);

        xmlSupport.appendCloseElement(writer, qualifiedElementName(element),
                indent);
        writer.write("\n");
        monitor.worked(1);
    }

    /**
     * Turns every non-child reference into an attribute holding the ids of its targets, skipping
     * unselected, filter-rejected and removed targets.
     */
    private void collectReferences(MDFObject element, SortedMap<String, Object> references, Map<String, CharSequence> childText, Set<String> childRoleNamesSet, IProgressMonitor monitor) {
        for (Map.Entry<String, Object> entry : references.entrySet()) {
            String key = entry.getKey();
            // A key such as a.b.Class.owner gives the relation name owner.
            String relationName = key.substring(key.lastIndexOf('.') + 1);

            // Child roles are left for writeReferences; filtered references are dropped entirely.
            if (childRoleNamesSet.contains(relationName) || filter != null && filter.isMetaReferenceFiltered(key, element)) {
                continue;
            }
            Object value = entry.getValue();
            if (value != null) {
                if (value instanceof Collection<?>) {
                    @SuppressWarnings("unchecked")
                    Collection<MDFObject> children = (Collection<MDFObject>) value;
                    for (MDFObject child : children) {
                        if (selectedElements == null || selectedElements.contains(child)) {
                            if (filter != null && filter.isMetaClassFiltered(child)) {
                                continue;
                            }
                            addReferenceId(childText, relationName, child);
                        }
                    }
                } else {
                    MDFObject child = (MDFObject) value;
                    if (selectedElements == null || selectedElements.contains(child)) {
                        if (filter != null && filter.isMetaClassFiltered(child)) {
                            continue;
                        }
                        addReferenceId(childText, relationName, child);
                    }
                }
            }
        }
    }

    /**
     * Appends one target id to the relation's id list; only id lists are kept as StringBuilder, so
     * a non-StringBuilder value means an attribute of the same name exists and the reference is
     * logged and dropped.
     */
    private void addReferenceId(Map<String, CharSequence> text, String relation, RefObject value) {
        if (value.refIsRemoved()) {
            Log.errorMessage("skipping object that has already been removed");

            return;
        }
        CharSequence elementToAdd = text.get(relation);
        if (elementToAdd != null && !(elementToAdd instanceof StringBuilder)) {
            Log.errorMessage("{0} is an attribute and also a relation", relation);

            return;
        }
        StringBuilder derefstr = (StringBuilder) elementToAdd;
        // First id starts a new list, later ids are space separated: targets with ids 1 and gsid:2
        // give gsid:1 gsid:2.
        if (derefstr == null) {
            derefstr = new StringBuilder();
            text.put(relation, derefstr);
        } else {
            derefstr.append(" ");
        }
        if (!value.getXMIID().startsWith("gsid:")) {
            derefstr.append("gsid:");
        }
        derefstr.append(value.getXMIID());
    }

    /**
     * Prefixed tag name for an element, computed once per type and then served from prefixCache.
     */
    private String qualifiedElementName(MDFObject element) {
        String elementType = element.refGetType();
        String qualifiedName = prefixCache.get(elementType);
        if (qualifiedName == null) {
            String qualifiedNamePrefix = getNsPrefix(getNsURI(element));
            qualifiedName = qualifiedNamePrefix + ":" + getLocalName(elementType);

            prefixCache.put(elementType, qualifiedName);
        }
        return qualifiedName;
    }

    /**
     * For V_1_1_0 the URI comes from the element's metadata; otherwise every element uses the UML
     * URI declared in every export.
     */
    private String getNsURI(MDFObject element) {
        if (exporterVersion.equals(XMIExporterVersion.V_1_1_0)) {
            return MDFObjectUtil.getNsURI(element);
        } else {
            return "omg.org/UML/1.4";
        }
    }

    /**
     * Returns UML unless V_1_1_0 is active and appendNamespaces has built nsPrefixes.
     */
    private String getNsPrefix(String uri) {
        if (exporterVersion.equals(XMIExporterVersion.V_1_1_0) && nsPrefixes != null) {
            return nsPrefixes.get(uri);
        } else {
            return "UML";
        }
    }

    /**
     * Tag name for a child-role wrapper; the key without its last segment names the meta class,
     * looked up in full first and then by its simple name, e.g. a.b.Class.role tries a.b.Class and
     * then Class.
     */
    private String getReferenceElementName(String elementType) {
        String qualifiedName = prefixCache.get(elementType);
        if (qualifiedName == null) {
            String metaClassName = elementType.substring(0, elementType.lastIndexOf('.'));
            Class<? extends MDFObject> metaClass = xmiReader.getClass4LocalName(metaClassName);
            if (metaClass == null) {
                metaClass = xmiReader.getClass4LocalName(metaClassName.substring(metaClassName.lastIndexOf('.') + 1));
            }
            String qualifiedNamePrefix = getNsPrefix(MDFObjectUtil.getNsURI(metaClass, bridge.getGenericExtend()));
            qualifiedName = qualifiedNamePrefix + ":" + getLocalName(elementType);

            prefixCache.put(elementType, qualifiedName);
        }
        return qualifiedName;
    }

    /**
     * Keeps the last two dotted segments: a.b.Class.role gives Class.role, while Class.role and
     * Class are returned unchanged.
     */
    private String getLocalName(String elementType) {
        String localName = elementType;
        if (elementType.indexOf('.') > -1) {
            String metaClassName = elementType.substring(0, elementType.lastIndexOf('.'));
            if (metaClassName.indexOf('.') > -1) {
                localName = elementType.substring(metaClassName.lastIndexOf('.') + 1);
            }
        }
        return localName;
    }

    /**
     * Writes each child-role reference as a wrapper element containing the recursively written
     * children; an empty collection writes no wrapper, a single value always gets one.
     */
    private void writeReferences(Writer writer, MDFObject element,
            boolean indent, Set<String> childRoleNamesSet,
            SortedMap<String, Object> references, IProgressMonitor monitor)
            throws IOException, MDFXMIInterruptException {
        for (Map.Entry<String, Object> entry : references.entrySet()) {
            String key = entry.getKey();
            String relationName = key.substring(key.lastIndexOf('.') + 1);
            if (!childRoleNamesSet.contains(relationName)) {
                continue;
            }
            // Same filter as in collectReferences, so a filtered child role is neither nested nor
            // listed as ids.
            if (filter != null && filter.isMetaReferenceFiltered(key, element)) {
                continue;
            }
            Object value = entry.getValue();
            if (value != null) {
                String relationElementName = getReferenceElementName(key);
                if (value instanceof Collection<?>) {
                    @SuppressWarnings("unchecked")
                    Collection<MDFObject> children = (Collection<MDFObject>) value;
                    if (!children.isEmpty()) {
                        xmlSupport.appendOpenElement(writer, relationElementName,
                                null, indent);
                        writer.write("\n");
                        for (MDFObject child : children) {
                            writeObject(writer, child, indent, monitor);
                        }
                        xmlSupport.appendCloseElement(writer, relationElementName,
                                indent);
                        writer.write("\n");
                    }
                } else {
                    MDFObject child = (MDFObject) value;
                    xmlSupport.appendOpenElement(writer, relationElementName,
                            null, indent);
                    writer.write("\n");
                    writeObject(writer, child, indent, monitor);
                    xmlSupport.appendCloseElement(writer, relationElementName,
                            indent);
                    writer.write("\n");
                }
            }
        }
    }

    /**
     * Writes the header with the metamodel name and version, optional database model info,
     * exporter name and version, and a notice; writeXmi calls it with indentation off.
     */
    private void writeHeader(Writer writer, boolean indent, MDFObject veryFirstElement)
            throws IOException {
        xmlSupport.appendOpenElement(writer, "XMI.header", null, indent);
        writer.write("\n");
        Map<String, String> pairs = new HashMap<String, String>();
        MDFOutermostPackage pakage = veryFirstElement.mdfGetOutermostPackage();
		// String concatenation turns a null model name or version into the text null instead of
		// failing.
		pairs.put("xmi.name", "" + pakage.mdfGetModelName());

        pairs.put("xmi.version", "" + pakage.mdfGetModelVersion());
        xmlSupport.appendEmptyElement(writer, "XMI.metamodel", pairs,
                indent);
        writer.write("\n");
        xmlSupport.appendOpenElement(writer, "XMI.documentation", null, indent);
        writer.write("\n");

        appendModelInfoIfNecessary(writer, indent);

        IMDFModelBridge<?, ?, ?> modelBridge = pakage.getBridge();
        if (modelBridge instanceof IMDFModelBridge<?, ?, ?>) {
            String exporterName = ((IMDFModelBridge<?, ?, ?>)modelBridge).getExporter();
            if (exporterName == null) {
                exporterName = APPLICATIONNAME;
            }
            xmlSupport.appendValueElement(writer, "XMI.exporter", null,
                    exporterName, indent);
            writer.write("\n");

            xmlSupport.appendValueElement(writer, "XMI.exporterVersion",
                    null, exporterVersion.toString(), indent);
            writer.write("\n");
        }

        xmlSupport.appendValueElement(writer, "XMI.notice", null,
                HeaderUtilities.createNotice(), indent);
        writer.write("\n");
        xmlSupport.appendCloseElement(writer, "XMI.documentation", indent);
        writer.write("\n");
        xmlSupport.appendCloseElement(writer, "XMI.header", indent);
        writer.write("\n");
    }

    /**
     * Adds XMI.dbmodel only when model info is set; the UUID attribute is omitted when null, the
     * version numbers are always written as text.
     */
    protected void appendModelInfoIfNecessary(Writer writer, boolean indent) throws IOException {
        if (_modelInfo != null) {
            // create tag with information about database model
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.clear();
            if (_modelInfo.getModelUUID() != null) {
                attributes.put("xmi.uuid", _modelInfo.getModelUUID());
            }
            attributes.put("xmi.majorVersion", _modelInfo
                    .getMajorVersion()
                    + "");
            attributes.put("xmi.minorVersion", _modelInfo
                    .getMinorVersion()
                    + "");
            xmlSupport.appendEmptyElement(writer, "XMI.dbmodel", attributes,
                    indent);
            writer.write("\n");
        }
    }

    /**
     * ProgressTask scale read by the progress bar; it is 100 from the first writeXmi on.
     */
    public int getMaximum() {
        return maximum;
    }

    public int getMinimum() {
        return 0;
    }

    public int getValue() {
        return value;
    }

    /**
     * Copies the given elements into a set; passing null leaves any earlier selection in place.
     */
    public void setSelectedElements(Collection<RefObject> selectedElements) {
        if (selectedElements != null) {
            this.selectedElements = new HashSet<RefObject>();
            this.selectedElements.addAll(selectedElements);
        }
    }

    /**
     * Null disables filtering; any filter also disables the model.cache entry.
     */
    public void setFilter(IXMIMDFModelFilter filter) {
        this.filter = filter;
    }

    public void setCreateTempDbForRichTextExport(boolean tempDbForRichText) {
        this.tempDbForRichText = tempDbForRichText;
    }

    public boolean isCreateTempDbForRichTextExport() {
        return this.tempDbForRichText;
    }

    public boolean isWriteCheckoutInformation() {
        return checkoutInformation;
    }

    /**
     * When true the extensions section lists every element that is not checked out.
     */
    public void setWriteCheckoutInformation(boolean checkoutInformation) {
        this.checkoutInformation = checkoutInformation;
    }

    /**
     * @param exportInterrupted the exportInterrupted to set
     */
    public void setInterruptExport(boolean exportInterrupted) {
        // The flag stays set until called again with false, so later exports on the same writer
        // stop at their first element.
        this.exportInterrupted = exportInterrupted;
    }

	/**
	 * Writes to a caller-supplied stream; no directory is created and no source model file is
	 * added, and closeStream decides whether the stream is closed afterwards.
	 */
	public boolean writeModel(final OutputStream outStream, final MDFObject model,
			final boolean deviation, final boolean indent,
			final IProgressMonitor monitor, final boolean closeStream)
			throws MDFXMIWriterException {
        if (model == null) {
            throw new MDFXMIWriterException(Messages
                    .getString("MDFXMIWriter.No_model_supplied.text"));
        }

        final ICallable<Boolean, MDFXMIWriterException> c = new ICallable<Boolean, MDFXMIWriterException>() {
            @Override
            public Boolean call() throws MDFXMIWriterException {
                boolean progress = false;
                if (verbose) {
                    Log.printStatusBar(Messages
                            .getString("MDFXMIWriter.Writing_XMI-file.text"));
                }

                if (deviation) {
                    progress = writeToStream(outStream, model, indent, monitor, closeStream);
                } else {
                	// Null source file and target path, so writeZipArchive never adds a model file
                	// on this path.
                	progress = writeToStreamWithArchive(outStream, model, indent, null, null, monitor, closeStream);
                }

                if (verbose) {
                    Log.printInfoText(Messages
                            .getString("MDFXMIWriter.Writing_XMI-file-DONE.text"));
                }
                if (verbose) {
                    Log.printStatusBar("MDFXMIWriter.ready");
                }

                return progress;
            }
        };

        return model.mdfGetOutermostPackage().getMdfScopeHandler()
                .runScopeDisabled(c);
	}

	/**
	 * Writes plain UTF-8 XMI to the stream; returns true when complete and false when interrupted,
	 * in which case the stream is not closed.
	 */
	private boolean writeToStream(OutputStream outStream, MDFObject model, boolean indent, IProgressMonitor monitor, boolean closeStream) throws MDFXMIWriterException {
        boolean progress = false;
		try {
			Writer writer = new OutputStreamWriter(outStream, "UTF-8");
		    if (logProgress) {
		        Log.printInfoText(Messages.getString("MDFXMIWriter.done_build_xml.text"));//$NON-NLS-1$
		    }
		    writeXmi(writer, model, indent, monitor);
		    if (logProgress) {
		        Log.printInfoText(Messages.getString("MDFXMIWriter.done.text"));//$NON-NLS-1$
		    }
		    // The writer is flushed first because it buffers encoded characters that have not yet
		    // reached the stream.
		    writer.flush();
		    outStream.flush();
		    if (closeStream) {
		    	outStream.close();
		    	writer.close();
		    }
		    progress = true;
		} catch (MDFXMIInterruptException e) {
		    clearCache();
		} catch (IOException e) {
			throw new MDFXMIWriterException(
					Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), //$NON-NLS-1$
					e);
		}
		return progress;
	}


    private boolean writeToStreamWithArchive(OutputStream outStream,
            final MDFObject model, final boolean indent, File sourceFile, String fileToExport,
            final IProgressMonitor monitor, boolean closeStream) throws MDFXMIWriterException {
        boolean progress = writeZipArchive(outStream, model, indent,
                sourceFile, fileToExport, monitor, closeStream);
        return progress;
    }

    /**
     * Entry order is model.cache, when allowed, then model.xmi, rich texts, managed files and the
     * source model file; the later entries depend on sets filled while model.xmi was written.
     */
    private boolean writeZipArchive(OutputStream outStream, final MDFObject model, final boolean indent,
            File sourceModelFile, String fileToExport,
            final IProgressMonitor monitor, boolean closeStream) throws MDFXMIWriterException {
        ZipOutputArchive zip = null;
        Writer fw = null;
        boolean progress = false;
        try {
            zip = new ZipOutputArchive(new BufferedOutputStream(outStream), "UTF-8",
                    1, null);

            // The serialized cache is written only for a complete, unfiltered export with caching
            // enabled and a package that supports serialization.
            if (selectedElements == null && filter == null
            		&& useModelCache
            		&& ((MDFOutermostPackageImpl) model.mdfGetOutermostPackage()).supportsSerialization()) {
                zip.putNextEntry(new ZipEntry("model.cache"));

                ObjectOutputStream stream = new ObjectOutputStream(new BufferedOutputStream(zip));

                ((MDFOutermostPackageImpl) model.mdfGetOutermostPackage()).writeModel(stream,
                        new MDFOutermostPackageImpl.SerializationEnvironment(null, false, true));
                // The object stream is only flushed, never closed, since closing it would close
                // the zip archive beneath it.
                stream.flush();

                zip.closeEntry();
            }

            zip.putNextEntry(new ZipEntry("model.xmi"));

            // The 64 KiB writer is flushed before closeEntry so every XML byte lands in the
            // model.xmi entry.
            fw = new BufferedWriter(new OutputStreamWriter(zip, "UTF-8"), 65536);
            if (logProgress) {
                Log.printInfoText(Messages
                        .getString("MDFXMIWriter.done_build_xml.text"));//$NON-NLS-1$
            }
            writeXmi(fw, model, indent, monitor);
            fw.flush();
            zip.closeEntry();

            // Rich texts and files can only be exported now, because writeXmi is what collected
            // them.
            RichTextExportResult richExportReport = exportRichTexts(zip,
                    model.mdfGetOutermostPackage(), false, monitor);

            FileExportResult fileExportReport = exportManagedFiles(zip, monitor);
            // The results printer is optional; without one the export reports are discarded.
            IFileActionsInfoViewPrinter actionsPrinter = FileActionsInfoViewPrinterRegistry.getResultPriniter();
            if (actionsPrinter != null) {
            	actionsPrinter.mergeAndPrintExportResults(richExportReport, fileExportReport);
            }

            // The source model file is added only when it is not the file being written, so the
            // archive never copies itself.
            if (sourceModelFile != null && fileToExport != null
                    && !fileToExport.equals(sourceModelFile.getAbsolutePath())) {
                addModelFile(zip, sourceModelFile);
            }
            if (logProgress) {
                Log.printInfoText(
                		Messages.getString("MDFXMIWriter.done.text"));//$NON-NLS-1$
            }
            progress = true;
        } catch (MDFXMIInterruptException e) {
            clearCache();
        } catch (IOException io) {
            throw new MDFXMIWriterException(
                    Messages.getString("MDFXMIWriter.Unexpected_IOException.text"), //$NON-NLS-1$
                    io);
        } finally {
        	// The zip is always flushed but closed only when closeStream is set; close failures
        	// are logged and do not replace the method's result or exception.
        	if (zip != null) {
        		try {
					zip.flush();
					if (closeStream) {
						zip.close();
					}
				} catch (IOException e) {
					Log.logException("", e);
				}
        	}
        	if (closeStream && fw != null) {
        		try {
					fw.close();
				} catch (IOException e) {
				}
        	}
        }
        return progress;
    }

}
