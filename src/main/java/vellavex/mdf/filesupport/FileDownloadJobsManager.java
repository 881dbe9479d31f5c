/*
 * Runs file download operations as Eclipse jobs and lets other code find, wait for or cancel them
 * as one group. Every scheduled job shares the single scheduling rule held by the eagerly created
 * singleton, so the job manager runs at most one download at a time. Each job also reports
 * membership in the FILE_DOWNLOAD_JOB_NAME family, and that is the key that hasFileDownloadJobs,
 * killAllFileDownloadJobs and watiForDownloadJobsFinished pass to the job manager. Callers get the
 * instance through getInstance and start work with downloadFiles.
 */
package vellavex.mdf.filesupport;

import vellavex.log.Log;
import vellavex.utilities.concurrent.IExecuteWithProgress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public final class FileDownloadJobsManager {

    /**
     * This rule conflicts only with itself. Download jobs are therefore serialized with each other
     * but do not wait on jobs that hold other rules.
     */
    final class FileDownloadRule implements ISchedulingRule {

        private FileDownloadRule() {
        }

        @Override
        public boolean contains(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean isConflicting(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            } else {
                return false;
            }
        }

    }

    final class FileDownloadJob extends Job {

        /**
         * The work executed in run. The status it returns becomes the job result that
         * downloadFiles reads when it waits.
         */
        IExecuteWithProgress<IStatus> operation;

        /**
         * @param operation
         */
        public FileDownloadJob(IExecuteWithProgress<IStatus> operation) {
            super(Messages.getString("Filetransfer.getting.files.progress.start"));
            this.operation = operation;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            return operation.execute(monitor);
        }

        @Override
        public boolean belongsTo(Object family) {
            // The jobs are grouped by this family string, not by their display name from Messages.
            // This is what lets find, cancel and join on the job manager reach every download job.
            if (FILE_DOWNLOAD_JOB_NAME.equals(family)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private static FileDownloadJobsManager fileDownloadJobsManager = new FileDownloadJobsManager();

    /**
     * There is one rule instance for the whole singleton. Since the rule compares by identity, a
     * new rule per job would not conflict with the others, and downloads would then run in
     * parallel.
     */
    private FileDownloadRule downloadRule = new FileDownloadRule();

    private final static String FILE_DOWNLOAD_JOB_NAME = "File download job";

    private FileDownloadJobsManager() {
    }

    public static FileDownloadJobsManager getInstance() {
        return fileDownloadJobsManager;
    }

    public boolean hasFileDownloadJobs() {
        IJobManager jobMgr = Job.getJobManager();
        if (jobMgr.find(FILE_DOWNLOAD_JOB_NAME).length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Kill all Running Jobs with the name {@link #FILE_DOWNLOAD_JOB_NAME}
     *
     * @return {@link IStatus#OK} {@link IStatus#ERROR} only
     */
    public IStatus killAllFileDownloadJobs() {
        IJobManager jobMgr = Job.getJobManager();
        if (jobMgr.find(FILE_DOWNLOAD_JOB_NAME).length > 0) {
            try {
                Log.trace("Killing all running file download jobs");
                // cancel only requests cancellation. The following join blocks until every job in
                // the family has ended, so the method returns OK only after they have stopped.
                jobMgr.cancel(FILE_DOWNLOAD_JOB_NAME);
                jobMgr.join(FILE_DOWNLOAD_JOB_NAME, new NullProgressMonitor());
            } catch (OperationCanceledException e) {
                Log.logException("", e);
                return new Status(IStatus.ERROR, "vellavex.mdf", Messages.getString("Filetransfer.problem.file.downlod.kill.job"), e);
            } catch (InterruptedException e) {
                Log.logException("", e);
                return new Status(IStatus.ERROR, "vellavex.mdf", Messages.getString("Filetransfer.problem.file.downlod.kill.job"), e);
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Download Files in a Different Thread using a job to do that.
     *
     * @param operationToDownloadFiles - The Operation done in the downlod thread
     * @param doFilesDownload - whether the job is shown as a user job
     * @param waitForFinish - <code>true</code> occur waiting for the finish of the downlod of files
     * @return the job result if waiting for finish, otherwise {@link Status#OK_STATUS}
     */
    public IStatus downloadFiles(IExecuteWithProgress<IStatus> operationToDownloadFiles, boolean doFilesDownload, boolean waitForFinish) {
        IStatus result = Status.OK_STATUS;

        Job downloadJob = new FileDownloadJob(operationToDownloadFiles);

        // A user job is one the Eclipse UI may show with a progress dialog. A false value keeps it
        // as a background job.
        downloadJob.setUser(doFilesDownload);
        downloadJob.setRule(downloadRule);

        downloadJob.schedule();

        if (waitForFinish == true) {
            try {
                downloadJob.join();
            } catch (InterruptedException e) {
                Log.logException("", e);
            }
            // If the join is interrupted, the job may still be running, and getResult then returns
            // null rather than a status.
            result = downloadJob.getResult();
        }
        return result;
    }

    /**
     * Occur to wait until all download jobs are finished
     */
    public void watiForDownloadJobsFinished() {
        IJobManager jobMgr = Job.getJobManager();
        if (jobMgr.find(FILE_DOWNLOAD_JOB_NAME).length > 0) {
            try {
                // Both exceptions are only logged, so the caller cannot tell an interrupted wait
                // from a completed one.
                jobMgr.join(FILE_DOWNLOAD_JOB_NAME, new NullProgressMonitor());
            } catch (OperationCanceledException e) {
                Log.logException("", e);
            } catch (InterruptedException e) {
                Log.logException("", e);
            }
        }
    }

}
