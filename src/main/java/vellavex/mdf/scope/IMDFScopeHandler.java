/*
 * Contract for a scope handler: scopes are named sets of XMI IDs kept under UUID strings, one of
 * them can be active, and model objects are added to, removed from, tested against and listed from
 * them. Per-thread switches let a callback run with scope checking, the adding of new artifacts,
 * or the scope boundary turned off, and listeners can be registered. AbstractMDFScopeHandler
 * implements the creation, query, switch and copy parts and leaves activation, membership tests,
 * additions and removals to subclasses.
 */
package vellavex.mdf.scope;

import vellavex.utilities.concurrent.ICallable;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public interface IMDFScopeHandler {

	/**
	 * Each constant names one per-thread flag that runWithScopeStates sets false for the callback
	 * and restores afterwards: scope checking, adding new artifacts, and the boundary check, in
	 * that order.
	 */
	public static enum MDFScopeState {
		DISABLED,
		DISABLED_ADD_NEW_ARTIFACTS_TO_SCOPE,
		DISABLED_IS_IN_SCOPE_BOUNDARY,
	}
	
	public abstract boolean isScopeActive();

	public abstract boolean isBoundaryEnabled();

	public abstract void activateScope(String scopeUUID);

	public abstract String getActiveScopeUUID();

	public abstract String getActiveScopeName();

	public abstract void setScopeName(final String scopeUUID, final String newName);

	/**
	 * In AbstractMDFScopeHandler this form keeps an existing scope, while the four-argument form
	 * replaces it.
	 */
	public abstract void createScope(String scopeUUID, String name);
	
	public abstract boolean hasScope(String scopeUUID);

	public abstract void createScope(String scopeUUID, String name, Set<String> scope,
									 Set<String> temporaryScope);

	public abstract void addToActiveScope(Collection<? extends MDFObject> mdfObjects,
										  boolean addToTemporaryScope);

	public abstract void addToScope(Collection<? extends MDFObject> mdfObjects,
			boolean addAssociatedNotNavigableArtifacts,
			final String scopeUUID);
	
	public abstract void addToScope(Collection<? extends MDFObject> mdfObjects,
			boolean addToTemporaryScope, String scopeUUID, final boolean requireBoundaryEnabled);

	public abstract void removeFromScope(Collection<? extends MDFObject> mdfObjects);

	public abstract void removeFromScope(Collection<? extends MDFObject> mdfObjects, String scopeUUID);

	/**
	 * In AbstractMDFScopeHandler both runScopeDisabled forms run the callback directly, with no
	 * flag change, when no scope is active.
	 */
	public abstract void runScopeDisabled(Runnable runnable);

	public abstract <T_Result, T_CallException extends Exception> T_Result runScopeDisabled(
			final ICallable<T_Result, T_CallException> callable)
					throws T_CallException;
	
	public abstract void runWithDisabledAddNewArtifactsToScope(Runnable runnable);

	/**
	 * Takes any mix of MDFScopeState values; an empty set just runs the callable.
	 */
	public abstract <T_Result, T_CallException extends Exception> T_Result runWithScopeStates(
			final EnumSet<MDFScopeState> states, final ICallable<T_Result, T_CallException> callable) throws T_CallException;
	
	public abstract boolean isAddingNewArtifactsToScope();
	
	public abstract boolean isInScope(MDFObject mdfObject);

	public abstract boolean isInScopeBoundary(MDFObject mdfObject);

	public abstract Collection<MDFObject> getElementsInActiveScope();
	
	public abstract Collection<MDFObject> getElementsInScope(String scopeUUID);

	public abstract Collection<MDFObject> getElementsInActiveTemporaryScope();

	public abstract Collection<MDFObject> getElementsTemporarilyAddedToScope(String scopeUUID);

	/**
	 * Tells whether the scope with the given UUID holds temporarily added artifacts.
	 */
	public abstract boolean hasArtifactsInTemporaryScope(String scopeUUID);
	
	public abstract void addScopeChangeListener(IMDFScopeChangeListener listener);
	
	public abstract void removeScopeChangeListener(IMDFScopeChangeListener listener);

	/**
	 * In AbstractMDFScopeHandler this is the union of the active scope's permanent and temporary
	 * IDs, or null when the active UUID has no stored scope.
	 */
	public abstract Set<String> getActiveScopeRootXMIIDs();
	
	public abstract boolean isOutOfScopeNavigable(MDFObject source);

	public abstract void updateChangedXMIIDs(Map<String, String> mappedIDs);

	public abstract boolean isArtifactRootOfScope(String xmiid);

	/**
	 * In AbstractMDFScopeHandler the copy gets fresh per-thread flags seeded from the calling
	 * thread and its own listener set.
	 */
	public abstract IMDFScopeHandler getScopeHandlerCopyForOtherOutermost(
			MDFOutermostPackage mdfop)
	throws CloneNotSupportedException;

	public abstract void cleanup();
	
}
