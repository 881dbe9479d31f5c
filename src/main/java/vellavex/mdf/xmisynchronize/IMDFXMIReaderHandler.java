package vellavex.mdf.xmisynchronize;

import vellavex.mdf.bridge.IMDFModelBridge;

import org.eclipse.core.runtime.IStatus;
import org.xml.sax.ContentHandler;

/**
 * Interface for specialized sax handler to
 * read specific information from an XMi-Element
 * into {@link MDFOutermostPackage} contents
 */
public interface IMDFXMIReaderHandler extends ContentHandler
{
    /**
     * If this is null when XMI.content or XMI.extensions starts, MDFXMIFileReader aborts the
     * parse.
     */
    public IMDFModelBridge<?, ?,?> getBridge();
    
    /**
     * The file reader calls this before it collects getHandlerStatus.
     */
    public void contentFinished();

    public IStatus getHandlerStatus();
}
