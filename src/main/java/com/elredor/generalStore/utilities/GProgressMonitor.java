package com.elredor.generalStore.utilities;

/**
 * Receives the progress of a long running model operation and tells it whether to stop.
 */
public interface GProgressMonitor {

	/**
	 * Starts a task of the given total amount of work without a name.
	 */
	void beginTask(int totalWork);

	/**
	 * Starts the named task of the given total amount of work.
	 */
	void beginTask(String name, int totalWork);

	/**
	 * The task is finished.
	 */
	void done();

	/**
	 * Reports a fraction of work done.
	 */
	void internalWorked(double work);

	/**
	 * @return true if the operation shall stop.
	 */
	boolean isCanceled();

	/**
	 * Sets the value isCanceled reports to a running operation.
	 */
	void setCanceled(boolean canceled);

	void setTaskName(String name);

	void subTask(String name);

	/**
	 * Reports the given amount of work done.
	 */
	void worked(int work);
}
