/*
 * Checks how the repository coordinates work across calls and threads. operationStarted and
 * operationFinished bracket an operation that runRepositoryLocked has to wait for.
 * runTransactional and MultiOutermostPackageTransaction run code as one unit.
 * execWithAuthorityManagementDisabled and a model context's runInState switch a run state on for a
 * span of code. The timeouts on the concurrency tests turn a deadlock into a failure instead of a
 * hanging build.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jmi.model.MofClass;

import org.junit.Test;

import com.elredor.generalStore.model.ContextRunStateRegistry.ContextRunStates.State;

import almeRel.ModelContextBase;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import ru.jallezo.mdf.mof.MofTestModel.PlainRepositoryTest;
import vellavex.mdf.util.MultiOutermostPackageTransaction;
import vellavex.utilities.concurrent.ICallable;

/**
 * The repository lock, the operations it waits for, and the run states code is run in.
 */
public class MDFRepositoryRunStateTest extends PlainRepositoryTest {

	@Test(timeout = 10000)
	public void lockedCodeWaitsUntilTheRunningOperationHasFinished() throws Exception {
		// The flag and latch let the test thread see whether the locker has run and finished
		// without joining it.
		final AtomicBoolean ran = new AtomicBoolean();
		final CountDownLatch done = new CountDownLatch(1);
		// The operation is opened on the test thread before the locker starts, so the locker's
		// runRepositoryLocked must block.
		repository.operationStarted();
		Thread locker = new Thread() {
			@Override
			public void run() {
				try {
					repository.runRepositoryLocked(new Runnable() {
						@Override
						public void run() {
							ran.set(true);
						}
					});
				} catch (InterruptedException e) {
					// not expected
				}
				// Counted down even after an InterruptedException, so the test stops waiting; ran
				// then stays false and the last assertion fails.
				done.countDown();
			}
		};
		locker.start();
		try {
			// The 300 ms wait is expected to time out, which shows the locker is still blocked.
			assertFalse(done.await(300, TimeUnit.MILLISECONDS));
			assertFalse(ran.get());
		} finally {
			// Closed in finally so that a failed assertion does not leave the operation open and
			// the locker blocked until the timeout.
			repository.operationFinished();
		}
		// Once the operation is finished, the blocked code must run and the locker must end.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(ran.get());
	}

	@Test(timeout = 10000)
	public void transactionRunsLockedCodeWithoutWaitingForItsOwnOperation() throws Exception {
		// The transaction counts as a running operation of the same thread, and the nested
		// runRepositoryLocked must not wait for it. If it did, the call would never return and the
		// 10 s timeout would fail the test.
		String result = repository.runTransactional(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return repository.runRepositoryLocked(new Callable<String>() {
					@Override
					public String call() {
						return "ran";
					}
				});
			}
		}, null);

		assertEquals("ran", result);
	}

	@Test(timeout = 10000)
	public void lockedTransactionIsOneUndoStep() throws Exception {
		MDFUndoManager undoManager = new MDFUndoManager();
		repository.addUndoManager(undoManager);
		// A single-element list, so the transaction spans just this repository.
		List<MDFOutermostPackage> packages = Collections.<MDFOutermostPackage>singletonList(repository);

		// Creating and renaming happen inside one transaction.
		final MofClass person = MultiOutermostPackageTransaction.run(packages, new Callable<MofClass>() {
			@Override
			public MofClass call() {
				MofClass created = createClass("Person");
				created.setName("Human");
				return created;
			}
		}, null, true, false);

		// A single undo removes the created class and leaves nothing more to undo, which shows
		// both changes were recorded as one step.
		assertTrue(undoManager.undo());
		assertTrue(person.refIsRemoved());
		assertFalse(undoManager.canUndo());
	}

	@Test
	public void runStateIsRestoredWhenOverlappingRunsEndFirstInFirstOut() {
		// as two threads whose runs overlap and end in the order they started
		MDFOutermostPackageImpl.MDFAutoCloseable first = repository.execWithAuthorityManagementDisabled();
		// The second run is opened before the first is closed, as overlapping runs of two threads
		// would be.
		MDFOutermostPackageImpl.MDFAutoCloseable second = repository.execWithAuthorityManagementDisabled();

		// Closing the first run must not clear the state while the second is still open; only
		// closing the second restores it.
		first.close();
		assertTrue(repository.isAuthorityManagementDisabled());
		second.close();
		assertFalse(repository.isAuthorityManagementDisabled());
	}

	@Test
	public void contextStateDisablesTheChangeDocumentationWhileItRuns() {
		// The context is attached to the repository's model access, so the state it runs in is
		// what the repository consults.
		ModelContextBase context = new ModelContextBase("runtime-test-context", null);
		((DefaultMDFModelAccess<?, ?>) repository.getDB()).setContext(context);

		// Inside the CHANGE_DOCUMENTATION_DISABLED state the callable reads false. Once runInState
		// returns, change documentation is enabled again.
		boolean inState = context.runInState(State.CHANGE_DOCUMENTATION_DISABLED,
				new ICallable<Boolean, RuntimeException>() {
					@Override
					public Boolean call() {
						return repository.isChangeDocumentaionEnabled();
					}
				});

		assertFalse(inState);
		assertTrue(repository.isChangeDocumentaionEnabled());
	}
}
