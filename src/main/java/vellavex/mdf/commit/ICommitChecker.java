package vellavex.mdf.commit;

import org.eclipse.core.runtime.IStatus;

/**
 * The Interface ICommitChecker.
 */
public interface ICommitChecker {
	
	/**
	 * Handles the commit possible question. Severity codes like IStatus's.
	 *
	 * @param dialogTitle the dialog title
	 * @return the status code of the commit
	 */
	public IStatus handleCommitPossibleQuestion(String dialogTitle);

}
