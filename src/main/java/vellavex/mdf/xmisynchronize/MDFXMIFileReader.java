package vellavex.mdf.xmisynchronize;

import vellavex.log.Log;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.filesupport.importexport.FileExportImportHelper;
import vellavex.utilities.UtilitiesAccess;
import vellavex.utilities.caching.TempCacheRegistry;
import vellavex.utilities.fileaccess.ExtendedModelArchiveFile;
import vellavex.utilities.fileaccess.FileUtil;
import vellavex.utilities.fileaccess.IFileReader;
import vellavex.utilities.io.ZIPUtil;
import vellavex.utilities.status.IResultStatus;
import vellavex.utilities.status.MultiResultStatus;

import com.elredor.generalStore.model.MDFIncorrectSerializationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * This class handles reading from an XMI-File. To achieve this, this class
 * tries to instantiate an XMLReader instance and uses
 * {@link MDFXMIReaderContentHandler} for the sax event processing
 */
public class MDFXMIFileReader extends DefaultHandler
{
    /**
     * Set by the constructor or by a cache read. If still null, it is taken from the header
     * handler when XMI.content starts.
     */
    private IMDFModelBridge<?, ?, ?> modelBridge;
    private IMDFXMIReaderHandler readerHandler = null;
    /**
     * Recreated at the start of each read(File) call. startElement and endDocument add to it, so
     * parsing must go through read.
     */
    private MultiStatus status = null;
    private boolean fromCache = false;
    private boolean fixRevisionBranch = false;
    private IMDFXMIReaderHandlerProvider handlerProvider;

    
    /**
     * Constructor
     */
    public MDFXMIFileReader()
    {

    }
    
    public MDFXMIFileReader(IMDFXMIReaderHandlerProvider handlerProvider, IMDFModelBridge<?, ?, ?> bridge){
        this.handlerProvider = handlerProvider;
        this.modelBridge = bridge;
    }

    /**
     * Read model from XMI file
     * 
     * @param pXmiFile the local xmi representation of this model
     * @param pPm The progress monitor
     * @return the status of the read operation
     * @throws MDFXMIReaderException if an error occurs while reading
     */
    public IResultStatus<MDFObject> read(File pXmiFile, IProgressMonitor pPm) throws MDFXMIReaderException
    {
        IFileReader reader = null;
        ExtendedModelArchiveFile extendedModelArchive = null;
        try
        {
            status = new MultiStatus("vellavex.mdf", IStatus.OK, MessageFormat.format("Reading model from file {0}",
                    pXmiFile.getAbsolutePath()), null);
            // A ZIP archive may hold a serialized cache and rich texts. A plain file is read
            // directly as XMI.
            boolean containsExceptions = ZIPUtil.isZipArchive(pXmiFile);
            // only if containsExceptions = false -> exception model file has to be used for legacy import
            if (containsExceptions)
            { // check if an older model version without exceptions was stored to cache by exporting from this
              // workspace -> reading from cache
                extendedModelArchive = new ExtendedModelArchiveFile(pXmiFile);
                // A valid cache sets fromCache, which skips the XML parse and the structured sync
                // check. An invalid serialization falls back silently. Any other exception is
                // logged, and reading continues from the XMI.
                if (extendedModelArchive.getCacheFileInputStream() != null)
                { // cache available
                    try (ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(extendedModelArchive.getCacheFileInputStream())))
                    {
                        try
                        { // read from cache
                            modelBridge = MDFOutermostPackageImpl.readFromSerializedCache(ois).getBridge();
                            fromCache = true;
                            extendedModelArchive.closeArchive();
                        }
                        catch (MDFIncorrectSerializationException e)
                        {
                            // no valid cache found -> call standard file reader
                        }
                        catch (Exception e)
                        { // unknown error
                            Log.logException("Error while reading model from Cache file - reading will be continued by reading model from XMI", e);
                        }
                    }
                }
                // new model -> use model file with exceptions as well
                reader = extendedModelArchive.getModelReader();
            }
            else
            {
                reader = UtilitiesAccess.getFileReaderFactory().createFileReader(pXmiFile, true);
            }

            if (!fromCache)
            {
                final XMLReader xr = XMLReaderFactory.createXMLReader();
                xr.setContentHandler(this);
                // These temporary caches are registered before the parse, so they exist for all
                // element handling, and are removed after it.
                TempCacheRegistry.getInstance().registerCache("CONSTRUCTOR_CREATE_MDF", HashMap.class);
                TempCacheRegistry.getInstance().registerCache("CLASS_FOR_NAME", HashMap.class);
                xr.parse(new InputSource(reader.getReader()));
                TempCacheRegistry.getInstance().removeCache("CLASS_FOR_NAME");
                TempCacheRegistry.getInstance().removeCache("CONSTRUCTOR_CREATE_MDF");
            }
            // import rich text workspaces
            if (containsExceptions)
            {
                // Needs modelBridge, from the cache or from the parse. This runs for archives on
                // both paths.
                FileExportImportHelper.importAllRichTexts(pXmiFile, modelBridge.getGenericExtend().getRichTextWorkspaceDirectory()
                        .getAbsolutePath(), pPm);
            }

            // post reading stuff here:
            // retrieve root elements:
            Set<?> roots = modelBridge.getGenericExtend().getRoots();
            // Exactly one root is required. Zero roots gives an error with no object. Several
            // roots give an error attached to whichever root the set iterates first. The collected
            // section statuses are appended in both cases.
            if (roots.size() != 1)
            {
                MultiResultStatus reply = null;
                if (roots.isEmpty())
                {
                    reply = MultiResultStatus.createError(null, MessageFormat.format("Could not read model from file {0}", pXmiFile
                            .getAbsolutePath()), null);
                }
                else
                {
                    // several roots in memory
                    reply = MultiResultStatus.createError((MDFObject) roots.iterator().next(), MessageFormat.format(
                            "There are multiple roots after reading from file {0}", pXmiFile.getAbsolutePath()), null);
                }
                reply.addAll(status);
                return reply;
            }
            MDFObject rootPackage = (MDFObject) roots.iterator().next();
            // check status
            if (!status.isOK())
            { // error state
                // The root is still returned, inside an error result, when a section handler
                // reported problems.
                MultiResultStatus reply = MultiResultStatus.createError(rootPackage, MessageFormat.format(
                        "There are errors while reading model from file {0}", pXmiFile.getAbsolutePath()), null);
                reply.addAll(status);
                return reply;
            }
            // Runs only for models built by the XML parse.
            if (!fromCache)
            {
                // do the structured sync check stuff
                MDFOutermostPackageImpl outer = ((MDFOutermostPackageImpl) rootPackage.mdfGetOutermostPackage());
                outer.checkStructuredSync();
            }

            // ok, everything worked well at this point
            return MultiResultStatus.create(status.getMessage(), rootPackage);

        }
        catch (SAXException e)
        {
            // SAX and I/O failures are wrapped. The finally block still closes the archive, and
            // only logs close errors, so this exception is what the caller sees.
            throw new MDFXMIReaderException(MessageFormat.format("Error while reading file {0}", pXmiFile.getAbsolutePath()), e);
        }
        catch (IOException e)
        {
            throw new MDFXMIReaderException(MessageFormat.format("Can not read from File {0}", pXmiFile.getAbsolutePath()), e);
        }
        finally
        {
            if (extendedModelArchive != null)
            {
                try
                {
                    extendedModelArchive.closeArchive();
                }
                catch (Exception e)
                {
                    Log.logException("Error while closing model archive", e);
                }
            }
        }
    }

    /**
     * Read model from URL
     * 
     * @param pUrl URL to read from
     * @param pPm The progress monitor
     * @return the status of the operation
     * @throws MDFXMIReaderException if an error occurs while reading
     */
    public IResultStatus<MDFObject> read(URL pUrl, IProgressMonitor pPm) throws MDFXMIReaderException
    {
        try
        {
            // Only ZIP archives or file: URLs are turned into a File. Any other URL falls through
            // to the exception below.
            if (ZIPUtil.isZipArchive(pUrl) || "file".equals(pUrl.getProtocol()))
            { // read from archive file
                return read(FileUtil.getFile(pUrl), pPm);
            }
        }
        catch (IOException e)
        {
            throw new MDFXMIReaderException(MessageFormat.format("Can not read from URL {0}", pUrl.toString()), e);
        }
        // if we've reached this point, we don't know from where to read ...
        throw new MDFXMIReaderException(MessageFormat.format("Can not read from URL {0}", pUrl));
    }

    // ------ defines sax event
    @Override
    public void startElement(String pNamespace, String pLocalName, String pTagName, Attributes pAttributes) throws SAXException
    {

        // Elements before XMI.header have no handler and are dropped. A new header handler
        // replaces any active handler without calling contentFinished.
        if (IGXMIConstants.XMI_ELEM_HEADER.equals(pLocalName))
        {
            this.readerHandler = new MDFXMIReaderHeaderHandler();
        }
        else if (IGXMIConstants.XMI_ELEM_CONTENT.equals(pLocalName))
        {
            // The active handler, normally the header handler, must already supply a bridge. It is
            // finished and its status merged before the content handler takes over.
            if ((this.readerHandler == null) || (readerHandler.getBridge() == null))
            {
                throw new SAXException("Bridge not initialized - can not read model");
            }
            this.readerHandler.contentFinished();
            this.status.addAll(readerHandler.getHandlerStatus());

            // set modelBridge if needed
            if (this.modelBridge == null)
            {
                this.modelBridge = this.readerHandler.getBridge();
            }
            // fixRevisionBranch reaches only the default content handler. A provider builds its
            // handler from the bridge alone, so set the flag before read.
            if (handlerProvider == null){
                this.readerHandler = new MDFXMIReaderContentHandler(modelBridge, fixRevisionBranch);
            }else{
                this.readerHandler = handlerProvider.create(this.modelBridge);
            }
        }
        else if (IGXMIConstants.XMI_ELEM_EXTENSIONS.equals(pLocalName))
        {
            if ((this.readerHandler == null) || (readerHandler.getBridge() == null))
            {
                throw new SAXException("Bridge not initialized - can not read model");
            }

            this.readerHandler.contentFinished();
            this.status.addAll(readerHandler.getHandlerStatus());

            // The content handler is finished and its status merged before this handler replaces
            // it.
            this.readerHandler = new MDFXMIReaderExtensionHandler(this.modelBridge);
        }
        else
        {
            if (this.readerHandler != null)
            {
                // SAX may reuse the Attributes object after this call returns, so the handler must
                // copy any values it keeps.
                final Attributes completeAttrs = pAttributes;
                // Only start tags are forwarded. End tags and character data reach the no-op
                // DefaultHandler methods.
                this.readerHandler.startElement(pNamespace, pLocalName, pTagName, completeAttrs);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException
    {
        // Finishes the last active handler. Earlier handlers were finished at each section switch,
        // so every handler's status is merged exactly once.
        if (this.readerHandler != null)
        {
            this.readerHandler.contentFinished();
            this.status.addAll(readerHandler.getHandlerStatus());
        }
        super.endDocument();
    }

    /**
     * Look for flag for serialized model.
     * 
     * @return serialized true or not
     */
    public boolean modelReadFromCache()
    {
        return fromCache;
    }

    public boolean isFixRevisionBranch()
    {
        return fixRevisionBranch;
    }

    public void setFixRevisionBranch(boolean fixRevisionBranch)
    {
        this.fixRevisionBranch = fixRevisionBranch;
    }

}
