/*
 * Base for SAX handlers that gather problems found while parsing into a shared list and report
 * them together later. Subclasses add statuses to the list, and getHandlerStatus turns it into one
 * combined status.
 */
package vellavex.mdf.xmisynchronize;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractMDFXMIReaderHandler extends DefaultHandler implements IMDFXMIReaderHandler
{
    /**
     * Subclasses append here. Nothing clears the list, so later calls to getHandlerStatus report
     * the same entries again.
     */
    protected List<IStatus> _errors = new ArrayList<IStatus>();

    public AbstractMDFXMIReaderHandler()
    {
    }

    @Override
	public IStatus getHandlerStatus()
    {
        if (!_errors.isEmpty())
        {
            // The MultiStatus constructor takes IStatus.ERROR as its code. Its severity is the
            // highest of the child statuses added below.
            MultiStatus ms = new MultiStatus("vellavex.mdf", IStatus.ERROR, "Error(s) while reading content part of model file", null);

            for (IStatus s : _errors)
            {
                ms.add(s);
            }
            return ms;
        }
        // An empty list yields the shared OK status.
        return Status.OK_STATUS;
    }
}
