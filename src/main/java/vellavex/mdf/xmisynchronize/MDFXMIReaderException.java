package vellavex.mdf.xmisynchronize;

/**
 * Thrown when a model cannot be read from an XMI file or URL.
 */
public class MDFXMIReaderException extends Exception
{
    private static final long serialVersionUID = 4431853262512815637L;

    public MDFXMIReaderException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is reported along with this
     * one.
     */
    public MDFXMIReaderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
