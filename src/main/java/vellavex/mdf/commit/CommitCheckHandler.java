package vellavex.mdf.commit;

import vellavex.log.Log;
import vellavex.mdf.MDFActivator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The Class CommitCheckHandler.
 */
public class CommitCheckHandler {
	
	/**
	 * Checks whether a commit is possible, using the default dialog title.
	 *
	 * @return the first status more severe than an error, or OK
	 */
	public static IStatus checkIfCommitPossible() {
		// The title is read from the message bundle, so it follows the user's locale.
		return checkIfCommitPossible(Messages.getString("CommitCheckHandler.dialog.title")); //$NON-NLS-1$
	}

	/**
	 * Asks all registered commit checkers whether a commit is possible.
	 * 
	 * @param dialogTitle
	 *            the dialog title
	 * @return the first status more severe than an error, or OK
	 */
	public static IStatus checkIfCommitPossible(String dialogTitle) {
		ServiceReference[] serviceReferences;
		try {
			// A null filter matches every registered ICommitChecker. An InvalidSyntaxException is
			// only logged, and the method then falls through to OK, so a commit is allowed.
			serviceReferences = MDFActivator.getDefault().getBundle().getBundleContext()
					.getServiceReferences(ICommitChecker.class.getName(), null );
			// no registered checkers
			if (serviceReferences == null) {
				// With no checkers registered there is nothing to veto, so a commit is allowed.
				return Status.OK_STATUS;
			}
			for (ServiceReference sref : serviceReferences) {
				@SuppressWarnings("rawtypes")
				ServiceReference serviceRef = (ServiceReference)sref;
				Object service = MDFActivator.getDefault().getBundle().getBundleContext().getService(serviceRef );
				if (service instanceof ICommitChecker) {
					IStatus status = ((ICommitChecker) service).handleCommitPossibleQuestion(dialogTitle);
					// Only severities above ERROR stop the loop. ERROR, WARNING and INFO results
					// are ignored, and later checkers are still asked. The first status above
					// ERROR wins.
					if (status.getSeverity() > IStatus.ERROR) {
						return status;
					}
				}
			}
		} catch (InvalidSyntaxException e) {
			Log.logException("", e);
		}
		// Every checker answered ERROR or below, or was not an ICommitChecker, so a commit is
		// allowed.
		return Status.OK_STATUS;
	}
}
