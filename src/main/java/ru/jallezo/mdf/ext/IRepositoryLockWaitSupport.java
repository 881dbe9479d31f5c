package ru.jallezo.mdf.ext;

import ru.jallezo.mdf.impl.MDFRepositoryLock;

/**
 * Optional OSGi service used by the repository lock while it waits for running operations to end,
 * for hosts that must keep their own thread alive meanwhile (e.g. a UI thread).
 */
public interface IRepositoryLockWaitSupport
{
	/**
	 * Returns true if the waiting is done by this service (waitOnOperationCountIs0) instead of a
	 * plain wait on the lock's condition.
	 */
	public boolean willExecuteInSeparateThread();

	/**
	 * Called without holding the lock; returns once the operation count of the repository may
	 * have reached 0 (the lock checks again).
	 */
	public void waitOnOperationCountIs0(MDFRepositoryLock lock) throws InterruptedException;
}
