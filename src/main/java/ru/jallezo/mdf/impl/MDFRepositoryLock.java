/*
 * Serializes work on a repository through one non-fair ReentrantLock and records the holding
 * thread so it can be interrupted. The Runnable and Callable overloads wrap their argument and
 * delegate to the generic ICallable form. A re-entrant call runs at once; a thread the repository
 * counts as its own runs under the lock when no holder is recorded, or otherwise directly; every
 * other thread takes the lock and waits until the repository's operation depth count is zero,
 * unless the repository is read-only.
 */
package ru.jallezo.mdf.impl;

import vellavex.mdf.MDFActivator;
import vellavex.utilities.concurrent.CallableWrapper;
import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.concurrent.RunnableWrapper;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.jallezo.mdf.ext.IRepositoryLockWaitSupport;

public class MDFRepositoryLock {
	private static final boolean DEBUG = false;
  protected ReentrantLock _lock = new ReentrantLock(false);
  private Condition operationCountZero = _lock.newCondition(); 
  private MDFOutermostPackageImpl _repository;
  protected Thread _lockHoldingThread;
  private IRepositoryLockWaitSupport waitSupport;
  /**
   * waitSupport is looked up once, only when the activator exists; if it stays null, waiting uses
   * the condition.
   */
  protected MDFRepositoryLock(MDFOutermostPackageImpl repository) {
    if(MDFActivator.getDefault()!=null){
      BundleContext bCtx = MDFActivator.getDefault().getBundle().getBundleContext();
      ServiceReference sRef = bCtx.getServiceReference(IRepositoryLockWaitSupport.class);
      if(sRef!=null)
        waitSupport = (IRepositoryLockWaitSupport)bCtx.getService(sRef);
    }
    _repository = repository;
  }
  
  public void runRepositoryLocked(final Runnable r) throws InterruptedException {
    runRepositoryLocked(new RunnableWrapper(r));
  }

  public <T_Result> T_Result runRepositoryLocked(Callable<T_Result> c) throws Exception {
    return runRepositoryLocked(new CallableWrapper<T_Result, Exception>(c));
  }

  public <T_Result, T_Exception extends Exception> T_Result runRepositoryLocked(ICallable<T_Result, T_Exception> c) throws T_Exception, InterruptedException {
    //Run the callable if the current thread holds the lock already
    if(_lock.isHeldByCurrentThread())
      return c.call();
    // These threads never wait on the operation count.
    if (_repository.currentThreadBelongsToTransactionThread()||_repository.currentThreadIsRegistered()||_repository.currentThreadIsMCThreadOfHoldingLockThread(Thread.currentThread())) {
      if(_lockHoldingThread==null){
        //FALLS DER THREAD WÄHREND DES ABARBEITENS KEIN LOCK HÄLT, KANN ER AM ENDE DER VERARBEITUNG ZURÜCKGESETZT WERDEN
        try {
          _lock.lock ();
          _lockHoldingThread = Thread.currentThread();
          return c.call();
        } finally {
          _lockHoldingThread = null;
          _lock.unlock ();
        }
      }
      // Runs c without acquiring _lock while another thread is recorded as holder.
      return c.call();
    }
    try {
      //Read-only repositories don't wait for running operations
        _lock.lock ();
        _lockHoldingThread = Thread.currentThread();
	      // The count is re-checked after every wake-up, because await may wake spuriously and
	      // signalAll wakes all waiters.
	      while (!_repository.isReadOnly() && _repository._operationDepthCount != 0) {
	    	// Caution!!! Only this thread can call c!!!
	        if (waitSupport!=null &&waitSupport.willExecuteInSeparateThread()){
	          // The lock is released while the wait is delegated so that other threads can take it
	          // meanwhile; it is reacquired afterwards and the loop checks the count again.
	          _lockHoldingThread = null; // Caution!!! Only this thread can/may call c!!!
	          _lock.unlock ();
	          waitSupport.waitOnOperationCountIs0(this);
	          _lock.lock ();
	          _lockHoldingThread = Thread.currentThread();
	        }
	        else
	          operationCountZero.await();
	      }
	      T_Result result = c.call();
	      return result;
	    } finally  {
	      // Runs even when c throws or the wait is interrupted, so the lock is never left held.
	      _lockHoldingThread = null;
	        _lock.unlock ();
	    }
  }
	/**
	 * If the holder is blocked in await, this makes it throw InterruptedException, which unwinds
	 * through the finally block.
	 */
	protected void interruptRepositoryLockThread() {
	  if (_lockHoldingThread != null)
	    _lockHoldingThread.interrupt();
	}
	
	/**
	 * Condition.signalAll requires the caller to hold _lock; otherwise it throws
	 * IllegalMonitorStateException.
	 */
	protected void signalOperationCountIs0() {
	  operationCountZero.signalAll();
	}
}
