/*
 * Keeps named scopes, each a pair of XMI ID sets (permanent and temporary) stored under a UUID in
 * a map the subclass supplies, and resolves them to model objects through one outermost package.
 * Per-thread switches turn off scope checking, the adding of new artifacts, or the scope boundary
 * for the length of one callback, then put the prior value back even when the callback throws.
 * Subclasses provide the map and the active-scope logic, while this class creates and queries
 * scopes, registers listeners and copies the handler for another outermost package.
 */
package vellavex.mdf.scope;

import vellavex.utilities.concurrent.ICallable;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public abstract class AbstractMDFScopeHandler implements IMDFScopeHandler, Cloneable {
	
	/**
	 * Holds a nullable per-thread Boolean that starts at null, so "never set" stays apart from
	 * true and false; both the scope-active flag and the boundary flag use it.
	 */
	public static final class IsScopeEnabled extends ThreadLocal<Boolean> {
		protected IsScopeEnabled() {
		}

		@Override
		protected Boolean initialValue() {
			return null;
		}
	}
	
	/**
	 * Per-thread flag that starts at true, so every thread adds new artifacts to the scope until a
	 * callback turns it off.
	 */
	public static final class IsAddingNewArtifactsToScope extends ThreadLocal<Boolean> {
		protected IsAddingNewArtifactsToScope() {
		}

		@Override
		protected Boolean initialValue() {
			return true;
		}
	}
	
	/**
	 * Backing map from scope UUID to scope; every lookup and create in this class goes through it,
	 * so the subclass decides the storage.
	 */
	protected abstract Map<String, MDFScope> getScopes();

	/**
	 * Created lazily; stays null until scopes are disabled for a thread.
	 */
	protected ThreadLocal<Boolean> _isScopeActiveThreadLocal;
	/**
	 * Created lazily; while null, the scope boundary counts as enabled.
	 */
	protected ThreadLocal<Boolean> _isBoundaryEnabledThreadLocal;
	protected ThreadLocal<Boolean> _isAddingNewArtifactsToScope = new IsAddingNewArtifactsToScope();
	private MDFOutermostPackage _outermostPackage;
	/**
	 * Being a set, registering the same listener twice keeps one entry.
	 */
	private HashSet<IMDFScopeChangeListener> listeners = new HashSet<IMDFScopeChangeListener>();
	
	public AbstractMDFScopeHandler(final MDFOutermostPackage mdfop) {
		_outermostPackage = mdfop;
	}

	@Override
	public void createScope(String scopeUUID, String name) {
		// An existing scope is left untouched, name included, so a repeat call with a different
		// name does nothing.
		MDFScope scope = getScopes().get(scopeUUID);
		if (scope == null) {
			scope = new MDFScope(scopeUUID, name);
			getScopes().put(scopeUUID, scope);
		}
	}
	
	@Override
	public void createScope(String scopeUUID, String name, final Set<String> scope, final Set<String> temporaryScope) {
		// Unlike the two-argument form, this replaces any scope already stored under the UUID.
		final MDFScope newScope = new MDFScope(scopeUUID, name, scope, temporaryScope);
		getScopes().put(scopeUUID, newScope);
	}
	
	@Override
	public void runScopeDisabled(final Runnable runnable) {
		
		// When no scope is active there is nothing to switch off, so the thread-local is neither
		// created nor written.
		if (!isScopeActive()) {
			runnable.run();
			return;
		}
		
		if (_isScopeActiveThreadLocal == null) {
			_isScopeActiveThreadLocal = new IsScopeEnabled();
		}
		// The previous value may be null (never set on this thread); it is restored as is, so
		// nested calls unwind to the outer state.
		final Boolean isScopeEnabledOld = _isScopeActiveThreadLocal.get();
		_isScopeActiveThreadLocal.set(false);
		try {
			runnable.run();
		} finally {
			_isScopeActiveThreadLocal.set(isScopeEnabledOld);
		}
		
	}
	
	@Override
	public void runWithDisabledAddNewArtifactsToScope(final Runnable runnable) {
		
		// The saved value is restored in finally, so an exception in the runnable cannot leave
		// additions switched off for this thread.
		final boolean isAddingNewArtifactsToScopeOld = _isAddingNewArtifactsToScope.get();
		_isAddingNewArtifactsToScope.set(false);
		try {
			runnable.run();
		} finally {
			_isAddingNewArtifactsToScope.set(isAddingNewArtifactsToScopeOld);
		}
		
	}
	
	@Override
	public <T_Result, T_CallException extends Exception> T_Result runScopeDisabled(final ICallable<T_Result, T_CallException> callable) throws T_CallException {
		
		if (!isScopeActive()) {
			return callable.call();
		}
		
		if (_isScopeActiveThreadLocal == null) {
			_isScopeActiveThreadLocal = new IsScopeEnabled();
		}
		final Boolean isScopeEnabledOld = _isScopeActiveThreadLocal.get();
		_isScopeActiveThreadLocal.set(false);
		try {
			return callable.call();
		} finally {
			_isScopeActiveThreadLocal.set(isScopeEnabledOld);
		}
		
	}
	
	@Override
	public Collection<MDFObject> getElementsInActiveScope() {
		return getElementsInScope(getActiveScopeUUID());
	}
	
	@Override
	public Collection<MDFObject> getElementsInActiveTemporaryScope() {
		return getElementsTemporarilyAddedToScope(getActiveScopeUUID());
	}
	
	@Override
	public Collection<MDFObject> getElementsTemporarilyAddedToScope(final String scopeUUID) {
		
		final MDFScope scope = getScopes().get(scopeUUID);
		if (scope != null) {
			
			// Unlike getElementsInScope, this lookup runs with the current scope state and hands
			// back the package's collection directly.
			final Set<String> scopeUUIDs = scope.getTemporaryScope();
			
			return getOutermostPackage().getElementsByXMIID(scopeUUIDs);
			
		} else {
			return Collections.emptySet();
		}
		
	}
	
	@Override
	public Collection<MDFObject> getElementsInScope(final String scopeUUID) {
		
		final MDFScope scope = getScopes().get(scopeUUID);
		if (scope != null) {
			
			final HashSet<MDFObject> elements = new HashSet<MDFObject>();
			
			// The ID lookup runs with scope checking off and collects into a fresh set that goes
			// back to the caller.
			runScopeDisabled(new Runnable() {
				@Override
				public void run() {
					elements.addAll(getOutermostPackage().getElementsByXMIID(scope.getScope()));
				}});
			
			return elements;
		} else {
			return Collections.emptySet();
		}
		
	}

	@Override
	public boolean hasArtifactsInTemporaryScope(final String scopeUUID) {
		// Reads the scope stored under the scopeUUID argument.
		final MDFScope scope = getScopes().get(scopeUUID);
		// An unknown UUID and an empty temporary set both yield false.
		if (scope != null) {
			if (!scope.getTemporaryScope().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public MDFOutermostPackage getOutermostPackage() {
		return _outermostPackage;
	}

	
	@Override
	public boolean hasScope(String scopeUUID) {
		return getScopes().containsKey(scopeUUID);
	}

	@Override
	public void addScopeChangeListener(IMDFScopeChangeListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public void removeScopeChangeListener(IMDFScopeChangeListener listener) {
		listeners.remove(listener);
	}

	protected Set<IMDFScopeChangeListener> getScopeChangeListeners() {
		return listeners;
	}

	@Override
	public boolean isAddingNewArtifactsToScope() {
		// Without an active scope nothing is added, whatever this thread's flag says; with one,
		// the flag defaults to true.
		if (getActiveScopeUUID() != null) {
			return _isAddingNewArtifactsToScope.get();
		} else {
			return false;
		}
	}

	@Override
	public boolean isBoundaryEnabled() {
		// The boundary counts as enabled unless this thread holds an explicit value, and a null
		// put back by a restore also falls back to true.
		if (_isBoundaryEnabledThreadLocal != null) {
			final Boolean _isBoundaryEnabled = _isBoundaryEnabledThreadLocal.get();
			if (_isBoundaryEnabled != null) {
				return _isBoundaryEnabled;
			}
		}
		return true;
	}

	@Override
	public <T_Result, T_CallException extends Exception> T_Result runWithScopeStates(
			final EnumSet<MDFScopeState> states, final ICallable<T_Result, T_CallException> callable) throws T_CallException {
		
		// Records each requested state's prior value, then sets that flag false; unlike
		// runScopeDisabled, DISABLED applies even when no scope is active. E.g. {DISABLED,
		// DISABLED_IS_IN_SCOPE_BOUNDARY} on a fresh thread records null for both and sets both
		// false, and after the call stores null back, so isBoundaryEnabled returns true again; the
		// add-artifacts flag is never touched.
		final Map<MDFScopeState, Boolean> oldValues = new HashMap<MDFScopeState, Boolean>();
		
		for (final MDFScopeState state : states) {
			switch (state) {
			case DISABLED:
				if (_isScopeActiveThreadLocal == null) {
					_isScopeActiveThreadLocal = new IsScopeEnabled();
				}
				oldValues.put(state, _isScopeActiveThreadLocal.get());
				_isScopeActiveThreadLocal.set(false);
				break;
			case DISABLED_ADD_NEW_ARTIFACTS_TO_SCOPE:
				oldValues.put(state, _isAddingNewArtifactsToScope.get());
				_isAddingNewArtifactsToScope.set(false);
				break;
			case DISABLED_IS_IN_SCOPE_BOUNDARY:
				if (_isBoundaryEnabledThreadLocal == null) {
					_isBoundaryEnabledThreadLocal = new IsScopeEnabled();
				}
				oldValues.put(state, _isBoundaryEnabledThreadLocal.get());
				_isBoundaryEnabledThreadLocal.set(false);
				break;
			}
		}
		
		T_Result ret;
		try {
			ret = callable.call();
		} catch (Throwable e) {
			// The same restore runs on failure; the cast to T_CallException is unchecked, so
			// whatever was thrown, runtime exceptions and errors included, propagates unchanged.
			for (final MDFScopeState state : states) {
				switch (state) {
				case DISABLED:
					_isScopeActiveThreadLocal.set(oldValues.get(state));
					break;
				case DISABLED_ADD_NEW_ARTIFACTS_TO_SCOPE:
					_isAddingNewArtifactsToScope.set(oldValues.get(state));
					break;
				case DISABLED_IS_IN_SCOPE_BOUNDARY:
					_isBoundaryEnabledThreadLocal.set(oldValues.get(state));
					break;
				}
			}
			throw (T_CallException) e;
		}
		
		for (final MDFScopeState state : states) {
			switch (state) {
			case DISABLED:
				_isScopeActiveThreadLocal.set(oldValues.get(state));
				break;
			case DISABLED_ADD_NEW_ARTIFACTS_TO_SCOPE:
				_isAddingNewArtifactsToScope.set(oldValues.get(state));
				break;
			case DISABLED_IS_IN_SCOPE_BOUNDARY:
				_isBoundaryEnabledThreadLocal.set(oldValues.get(state));
				break;
			}
		}
		
		return ret;
		
	}
	
	@Override
	public Set<String> getActiveScopeRootXMIIDs() {
		return getScopeRoots(getActiveScopeUUID());
	}
	
	protected Set<String> getScopeRoots(final String scopeUUID) {
		
		final MDFScope scope = getScopes().get(scopeUUID);
		if (scope != null) {
			// Permanent and temporary IDs are merged into a new set owned by the caller; an
			// unknown UUID gives null rather than an empty set.
			final HashSet<String> roots = new HashSet<String>(scope.getScope());
			roots.addAll(scope.getTemporaryScope());
			return roots;
		} else {
			return null;
		}
		
	}

	@Override
	public boolean isArtifactRootOfScope(final String xmiid) {
		
		// Checks only the permanent sets of every scope, active or not, so an ID held only in a
		// temporary set gives false.
		for (final MDFScope scope : getScopes().values()) {
			if (scope.getScope().contains(xmiid)) {
				return true;
			}
		}
		
		return false;
		
	}
	
	@Override
	public IMDFScopeHandler getScopeHandlerCopyForOtherOutermost(final MDFOutermostPackage mdfop)
	throws CloneNotSupportedException {
		
		// Object.clone makes a shallow copy, so every field not reassigned below is shared with
		// this handler.
		final AbstractMDFScopeHandler handler = (AbstractMDFScopeHandler) super.clone();
		
		handler._outermostPackage = mdfop;
		
		// Fresh thread-locals keep the two handlers from sharing per-thread flags, but only the
		// calling thread's current values carry over; other threads start from the defaults in the
		// copy.
		handler._isAddingNewArtifactsToScope = new IsAddingNewArtifactsToScope();
		handler._isAddingNewArtifactsToScope.set(_isAddingNewArtifactsToScope.get());
		
		if (_isBoundaryEnabledThreadLocal != null) {
			handler._isBoundaryEnabledThreadLocal = new IsScopeEnabled();
			handler._isBoundaryEnabledThreadLocal.set(_isBoundaryEnabledThreadLocal.get());
		}
		
		if (_isScopeActiveThreadLocal != null) {
			handler._isScopeActiveThreadLocal = new IsScopeEnabled();
			handler._isScopeActiveThreadLocal.set(_isScopeActiveThreadLocal.get());
		}
		
		// The copy gets its own listener set holding the same listener objects.
		handler.listeners = (HashSet<IMDFScopeChangeListener>) listeners.clone();
		
		return handler;
		
	}

	@Override
	public void cleanup() {
		// Only the listeners are dropped; scopes and per-thread flags stay as they are.
		listeners.clear();
	}
	
}
