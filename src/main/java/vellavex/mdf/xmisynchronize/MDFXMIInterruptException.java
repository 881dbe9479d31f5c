package vellavex.mdf.xmisynchronize;

/**
 * Thrown inside the XMI writer when the export was interrupted; the writer stops writing and
 * reports no success.
 */
public class MDFXMIInterruptException extends Exception
{
    private static final long serialVersionUID = -2129718744569785880L;

    public MDFXMIInterruptException()
    {
        // The message is fixed and there is no cause; the interruption itself is the only
        // information.
        super("XMI export interrupted");
    }
}
