package com.elredor.generalStore.model;

import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.concurrent.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * {@link ContextRunStateRegistry} keeps one {@link ContextRunStates} per context key.
 * 
 * <p>
 * A {@link ContextRunStates} stores the flag and the lock of each {@link ContextRunStates.State} of a context.
 * 
 * <p>
 * All states are inactive by default. To activate a specific state use {@link ContextRunStates#enterState(ContextRunStates.State)}
 * and enclose the section where the run state has to be active. Finally the returned handle has to be closed to restore the previous value.
 * 
 * To simplify the handling the code can be encapsulated in a generic {@link ICallable}. The callable will automatically be executed
 * within the locked state and the previous value is restored afterwards, also in the exception case, so
 * {@link ContextRunStates#runWithState(ContextRunStates.State, ICallable)} is the preferred way. 
 * 
 * The {@link ContextRunStates} of a context can be retrieved by {@link #getContextRunStates(String)}.  
 */
public class ContextRunStateRegistry {
    
    /**
     * Holds one ContextRunState per State; the constructor fills an entry for every enum constant,
     * so lookups in runWithState and enterState never return null for a known State.
     */
    public static class ContextRunStates {
        
        public enum State {
            /**
             * Only active within {@link ContextRunStates#runWithState(State, ICallable)} when the system property
             * <code>trustedMode</code> is set.
             */           
            TRUST_WORTHY,
            
            CHANGE_DOCUMENTATION_DISABLED;
        }
        
        public ContextRunStates() {
            runStatesByState.put(State.TRUST_WORTHY, new ContextRunState());
            runStatesByState.put(State.CHANGE_DOCUMENTATION_DISABLED, new ContextRunState());
        }
     
        private Map<State, ContextRunState> runStatesByState = 
                new HashMap<ContextRunStateRegistry.ContextRunStates.State, ContextRunState>();
        
        /**
         * Widens getOwner from protected to public so runWithState can compare the holding thread
         * with the caller's top level parent thread.
         */
        static final class OwnerProvidingReentrantLock extends ReentrantLock {
          private static final long serialVersionUID = -1208504597679193622L;

          private OwnerProvidingReentrantLock() {}
          
          @Override
          public Thread getOwner() {
              return super.getOwner();
          }
      }
        
        /**
         * Pairs the active flag with the lock that serializes runWithState calls for one state;
         * enterState changes the flag without taking this lock.
         */
        final static class ContextRunState {
            private ContextRunState() {}
            private boolean active = false; 
            // enterState handles still open, and the value active had before the first of them
            private int entered = 0;
            private boolean activeBeforeEntered = false;
            
            private OwnerProvidingReentrantLock lock = new OwnerProvidingReentrantLock();
        }
        
        /**
         * Runs the callable with the state's flag set to isStateActive(state) under the state's
         * lock and restores the previous flag afterwards, also when the callable throws. A nested
         * call from the thread that holds the lock, or from a child of it, skips locking and just
         * runs the callable.
         */
        public<T_Result, T_CallException extends Exception> T_Result runWithState(
                State state, ICallable<T_Result, T_CallException> callable) throws T_CallException{
            final ContextRunState runState = runStatesByState.get(state);            
            
            // A null owner means the lock is free. Otherwise the lock is taken unless its owner is
            // the top level parent of the current thread, which would otherwise block on a lock
            // its own ancestor holds.
            if(runState.lock.getOwner() == null || 
                    runState.lock.getOwner() != ThreadUtils.getTopLevelParentThreadForChildThread(Thread.currentThread())) {
                runState.lock.lock();
                // Captured after acquiring the lock so the restored value is the one seen by this
                // holder, not one changed by a concurrent caller.
                final boolean wasActive = runState.active;
                T_Result callResult;
                try {
                    runState.active = isStateActive(state);
                    callResult = callable.call();
                }finally {
                    runState.active = wasActive;
                    runState.lock.unlock();
                }
                
                return callResult;
            }else {
                // the lock is already held by the top level parent of the current thread
                return callable.call();
            }
        }

        /**
         * Overridable hook; TRUST_WORTHY follows the trustedMode system property, read on every
         * call, so changing the property affects later runs.
         */
        protected boolean isStateActive(State state) {
            /**
             * {@link State#TRUST_WORTHY} is only active in trusted mode, all other states are always active.
             */
            return state == State.TRUST_WORTHY ? Boolean.getBoolean("trustedMode") : true;
        }
        
        /**
         * Forces the flag to true regardless of trustedMode and takes no lock of the state. Closing
         * the last open handle restores the value seen before the first one, in whatever order the
         * handles are closed.
         */
        public MDFOutermostPackageImpl.MDFAutoCloseable enterState(final State state) {
            final ContextRunState runState = runStatesByState.get(state);
            synchronized (runState) {
                if (runState.entered++ == 0)
                    runState.activeBeforeEntered = runState.active;
                runState.active = true;
            }
            return new MDFOutermostPackageImpl.MDFAutoCloseable() {
                
                private boolean closed = false;
                
                @Override
                public void close() {
                    synchronized (runState) {
                        if (!closed) {
                            closed = true;
                            if (--runState.entered == 0)
                                runState.active = runState.activeBeforeEntered;
                        }
                    }
                }

            };
        }
        
        public boolean isActive(State state) {
            final ContextRunState runState = runStatesByState.get(state);
            // Only reached for a null State, since every enum constant is registered in the
            // constructor.
            if(runState == null)
                return false;
            
            return runState.active;
        }
    }
    
    /**
     * Plain HashMap; all access is synchronized on the map itself in getContextRunStates.
     */
    private static Map<String, ContextRunStates> statesByKey =  new HashMap<String, ContextRunStates>();
    
    /**
     * Creates and registers an instance on first request for a key, so the same key always returns
     * the same object afterwards; a null key is accepted as an ordinary HashMap key.
     */
    public static ContextRunStates getContextRunStates(String key) {
        synchronized (statesByKey) {
            ContextRunStates runStates = statesByKey.get(key);
            if(runStates == null) {
                runStates = new ContextRunStates();
                statesByKey.put(key, runStates);
            }
            
            return runStates;
        }
    }

}
