package vellavex.mdf.xmisynchronize;

/**
 * Thrown when a model cannot be written to an XMI file or stream.
 */
public class MDFXMIWriterException extends Exception
{
    private static final long serialVersionUID = -700524858470950263L;

    public MDFXMIWriterException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is reported along with this
     * one.
     */
    public MDFXMIWriterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
