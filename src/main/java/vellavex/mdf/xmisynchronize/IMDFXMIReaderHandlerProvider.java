package vellavex.mdf.xmisynchronize;

import vellavex.mdf.bridge.IMDFModelBridge;

/**
 * Creates the handler that reads the content part of an XMI file in place of the default
 * {@link MDFXMIReaderContentHandler}.
 */
public interface IMDFXMIReaderHandlerProvider
{
    /**
     * @param bridge the bridge of the model being read
     * @return the handler for the XMI content
     */
    public IMDFXMIReaderHandler create(IMDFModelBridge<?, ?, ?> bridge);
}
