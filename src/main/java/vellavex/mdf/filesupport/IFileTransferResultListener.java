/*
 * Callback that receives the ResourceResult of a file transfer.
 */
package vellavex.mdf.filesupport;

public interface IFileTransferResultListener {

    void fileTransfered(ResourceResult resourceResult);
}
