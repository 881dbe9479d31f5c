/*
 * Registers commit checkers through the OSGi test platform and checks what CommitCheckHandler
 * returns. It returns OK when no checker is registered and OK when the checkers answer error or
 * warning, but once a checker cancels it returns the cancel status itself.
 */
package vellavex.mdf.commit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Rule;
import org.junit.Test;

import vellavex.mdf.MDFActivator;
import vellavex.mdf.OsgiTestPlatform;

/**
 * Whether a commit may go ahead: the commit checkers the host program registers in OSGi are
 * asked in turn; only a checker that cancels stops the commit.
 */
public class CommitCheckHandlerTest {

	@Rule
	public final OsgiTestPlatform platform = new OsgiTestPlatform();

	/**
	 * Records the dialog title each checker is asked with, in call order across all checkers.
	 */
	private final List<String> questions = new ArrayList<String>();

	private ICommitChecker checker(final IStatus answer) {
		return new ICommitChecker() {
			@Override
			public IStatus handleCommitPossibleQuestion(String dialogTitle) {
				questions.add(dialogTitle);
				return answer;
			}
		};
	}

	@Test
	public void commitIsStoppedOnlyByACheckerThatCancels() {
		// With no checker registered, the shared OK_STATUS object itself comes back.
		assertSame(Status.OK_STATUS, CommitCheckHandler.checkIfCommitPossible());

		platform.register(ICommitChecker.class, checker(new Status(IStatus.ERROR, MDFActivator.PLUGIN_ID, "locked")));
		platform.register(ICommitChecker.class, checker(new Status(IStatus.WARNING, MDFActivator.PLUGIN_ID, "old")));
		// Error and warning answers don't stop the commit, and the call without arguments asks
		// with the title "Commit".
		assertSame(Status.OK_STATUS, CommitCheckHandler.checkIfCommitPossible());
		assertEquals(2, questions.size());
		assertEquals("Commit", questions.get(0));

		IStatus cancel = new Status(IStatus.CANCEL, MDFActivator.PLUGIN_ID, "the user cancelled");
		platform.register(ICommitChecker.class, checker(cancel));
		// The cancel status object is returned as it is, and the title passed in reaches the
		// checkers.
		assertSame(cancel, CommitCheckHandler.checkIfCommitPossible("Check in"));
		assertEquals("Check in", questions.get(questions.size() - 1));
	}
}
