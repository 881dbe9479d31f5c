/*
 * Tests the shared download job manager. Each download records its name in a shared list, and the
 * tests check three things: the manager runs downloads one at a time, it gives back an operation's
 * status when the call waits, and killing the jobs cancels both the running and the waiting ones.
 * The blocking download lets a test hold a job running until the latch opens or the job is
 * canceled.
 */
package vellavex.mdf.filesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.After;
import org.junit.Test;

import vellavex.utilities.concurrent.IExecuteWithProgress;

/**
 * File downloads run as jobs of the download job family, one after another.
 */
public class FileDownloadJobsManagerTest {

	private final FileDownloadJobsManager downloads = FileDownloadJobsManager.getInstance();
	/**
	 * Synchronized because the downloads add to it from job threads while the test reads it.
	 */
	private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
	private final CountDownLatch release = new CountDownLatch(1);

	@After
	public void endDownloads() {
		// Releases any download still blocking, then waits, so that no job of this test runs on
		// into the next one on the same shared manager.
		release.countDown();
		downloads.watiForDownloadJobsFinished();
	}

	/** A download that records its name and gives the status. */
	private IExecuteWithProgress<IStatus> download(final String name, final IStatus status) {
		return new IExecuteWithProgress<IStatus>() {
			@Override
			public IStatus execute(IProgressMonitor monitor) {
				ran.add(name);
				return status;
			}
		};
	}

	/** A download that runs until it is released or canceled. */
	private IExecuteWithProgress<IStatus> blockingDownload(final String name, final CountDownLatch started) {
		return new IExecuteWithProgress<IStatus>() {
			@Override
			public IStatus execute(IProgressMonitor monitor) {
				ran.add(name);
				started.countDown();
				try {
					// Polls every 10 ms, so a cancel of the job is seen even while the latch stays
					// closed.
					while (!release.await(10, TimeUnit.MILLISECONDS)) {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
					}
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set and falls through to OK.
					Thread.currentThread().interrupt();
				}
				return Status.OK_STATUS;
			}
		};
	}

	@Test
	public void aDownloadWaitedForGivesTheStatusOfItsOperation() {
		IStatus status = new Status(IStatus.WARNING, "test", "one file was not found");

		assertSame(status, downloads.downloadFiles(download("files", status), false, true));
		assertEquals(Collections.singletonList("files"), ran);
		assertFalse(downloads.hasFileDownloadJobs());
	}

	@Test
	public void downloadsRunOneAfterAnother() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		// The call returns OK at once while the first job still blocks; if it waited for the job,
		// it would never return here.
		assertSame(Status.OK_STATUS, downloads.downloadFiles(blockingDownload("first", started), true, false));
		downloads.downloadFiles(download("second", Status.OK_STATUS), false, false);
		assertTrue(started.await(10, TimeUnit.SECONDS));

		// Gives the second job time to start if the jobs ran side by side; that only "first" ran
		// shows they do not.
		Thread.sleep(100);
		assertEquals(Collections.singletonList("first"), ran);
		assertTrue(downloads.hasFileDownloadJobs());

		release.countDown();
		downloads.watiForDownloadJobsFinished();
		assertEquals(java.util.Arrays.asList("first", "second"), ran);
		assertFalse(downloads.hasFileDownloadJobs());
	}

	@Test
	public void killingTheDownloadsCancelsTheRunningAndTheWaitingOnes() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		downloads.downloadFiles(blockingDownload("first", started), false, false);
		downloads.downloadFiles(download("second", Status.OK_STATUS), false, false);
		assertTrue(started.await(10, TimeUnit.SECONDS));

		// The running download sees the cancel through its monitor, and the waiting one is dropped
		// before it starts, so "second" never reaches ran.
		assertTrue(downloads.killAllFileDownloadJobs().isOK());

		assertFalse(downloads.hasFileDownloadJobs());
		assertEquals(Collections.singletonList("first"), ran);
	}
}
