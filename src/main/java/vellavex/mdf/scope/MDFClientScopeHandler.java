/*
 * Keeps named scopes keyed by UUID, of which at most one is active, and copies the active scope's
 * membership onto loaded model elements as in-scope, boundary and out-of-scope-navigable flags.
 * Adding or removing artifacts first updates the scope's permanent or temporary XMI ID set. This
 * runs inside nested wrappers that disable authority management and dynamic load, and adds also
 * disable scope checks. A copy of the listener list then gets an MDFScopeChangeEvent. Element
 * flags change only when the edited scope is the active one. The query methods read those flags
 * only while a scope counts as active.
 */
package vellavex.mdf.scope;

import vellavex.log.Log;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.concurrent.ICallable;

import com.elredor.generalStore.model.MDFRuntimeException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFReference;
import ru.jallezo.mdf.impl.MDFReferenceIterator;

public class MDFClientScopeHandler extends AbstractMDFScopeHandler implements Cloneable {

	/**
	 * All scopes this handler knows, keyed by scope UUID. getScopes returns this same map, so
	 * activateScope and addToScope look up the same entries.
	 */
	private HashMap<String, MDFScope> scopesByUuid = new HashMap<String, MDFScope>();

	/**
	 * Scope whose members are flagged on elements, or null when none is active. Code compares it
	 * by identity with a looked-up scope to decide whether element flags must change too.
	 */
	MDFScope activeScope;

	public MDFClientScopeHandler(MDFOutermostPackage mdfOutermostPackage) {
		super(mdfOutermostPackage);

	}

	/**
	 * Unlike removeFromScope, this throws when no scope is active instead of doing nothing, and it
	 * always removes descendants first.
	 */
	@Override
	public void addToActiveScope(final Collection<? extends MDFObject> artifacts, final boolean temporary) {
		if (activeScope != null) {
			addArtifactsToScope(artifacts, temporary, activeScope, true);
		} else {
			throw new MDFRuntimeException("There is no active scope set!");
		}
	}

	@Override
	public void addToScope(final Collection<? extends MDFObject> artifacts, final boolean temporary, final String scopeUUID) {
		// Defaults to removing descendants of each artifact first, so an entry for a parent
		// replaces the entries for elements it contains.
		addToScope(artifacts, temporary, scopeUUID, true);
	}

	@Override
	public void addToScope(final Collection<? extends MDFObject> artifacts, final boolean temporary, final String scopeUUID,
			final boolean removeDescendantsFromScope) {
		// An unknown UUID throws here, whereas removeFromScope with an unknown UUID returns
		// silently.
		MDFScope scope = this.scopesByUuid.get(scopeUUID);
		if (scope != null) {
			addArtifactsToScope(artifacts, temporary, scope, removeDescendantsFromScope);
		} else {
			throw new MDFRuntimeException(MessageFormat.format("Scope with UUID {0} not found.", scopeUUID));
		}
	}

	private void addArtifactsToScope(final Collection<? extends MDFObject> artifacts, final boolean temporary, final MDFScope scope,
			final boolean removeDescendantsFromScope) {
		// A null or empty collection changes nothing and fires no event.
		if ((artifacts != null) && !artifacts.isEmpty()) {
			MDFOutermostPackageImpl mdfOutermostPackageImpl = (MDFOutermostPackageImpl) getOutermostPackage();
			mdfOutermostPackageImpl.runAuthorityManagementDisabled(new Runnable() {

				@Override
				public void run() {
					getOutermostPackage().runWithDisabledDynamicLoad(new ICallable<Void, RuntimeException>() {

						@Override
						public Void call() {
							runScopeDisabled(new Runnable() {

								@Override
								public void run() {
									for (MDFObject mdfObject : artifacts) {
										// Null entries are skipped here but still reach listeners,
										// because the event is built from the caller's collection
										// as given.
										if (mdfObject == null) {
											continue;
										}
										if (removeDescendantsFromScope) {
											// remove descendants from existing scope
											removeDescendantsFromScope(scope, mdfObject);
											// Only when descendants are removed does a permanent
											// add also drop the element's own temporary entry.
											if (!temporary) {
												scope.getTemporaryScope().remove(mdfObject.getXMIID());
											}
										}
										// add if not already there
										if (!temporary || !scope.getScope().contains(mdfObject.getXMIID())) {
											scope.addToScope(mdfObject.getXMIID(), temporary);
											// Flags are kept only for the active scope; an
											// inactive scope just records IDs and gets flagged on
											// activation by markScopeElements.
											if (activeScope == scope) {
												// mark elements as scope members
												markInScope(mdfObject);
											}
										}
									}

								}
							});
							return null;
						}
					});
				}
			});

			MDFScopeChangeEvent mdfScopeChangeEvent;

			// The temporary flag picks the permanent or temporary slot of the event, and the other
			// slot gets an empty set. The whole input collection is reported, including entries
			// that were skipped or already present.
			if (temporary) {
				mdfScopeChangeEvent = new MDFScopeChangeEvent(scope.getScopeUUID(),
						MDFScopeChangeEvent.MDFScopeChangeEventType.ARTIFACTS_ADDED, Collections.<MDFObject>emptySet(), artifacts,
						((activeScope == scope)), getOutermostPackage());
			} else {
				mdfScopeChangeEvent = new MDFScopeChangeEvent(scope.getScopeUUID(),
						MDFScopeChangeEvent.MDFScopeChangeEventType.ARTIFACTS_ADDED, artifacts, Collections.<MDFObject>emptySet(),
						((activeScope == scope)), getOutermostPackage());
			}
			// Listeners are copied first, so a listener that registers or unregisters inside
			// scopeChanged does not disturb this loop.
			List<IMDFScopeChangeListener> mdfScopeChangeListeners = new ArrayList<IMDFScopeChangeListener>(getScopeChangeListeners());
			for (IMDFScopeChangeListener iMDFScopeChangeListener : mdfScopeChangeListeners) {
				iMDFScopeChangeListener.scopeChanged(mdfScopeChangeEvent);
			}

		}
	}

	/**
	 * Drops from both sets every entry whose element is loaded and is a descendant of rootElement
	 * according to MDFScopeUtil.isAncestorOf. IDs that resolve to no loaded element stay. Removal
	 * goes through the iterator because the live sets are changed while they are walked.
	 */
	private void removeDescendantsFromScope(MDFScope scope, MDFObject rootElement) {
		for (Iterator<String> innerIt = scope.getScope().iterator(); innerIt.hasNext();) {
			String uuid = innerIt.next();
			MDFObject scElem = getOutermostPackage().getElementByXmiId(uuid);
			if ((scElem != null) && MDFScopeUtil.isAncestorOf(rootElement, scElem)) {
				innerIt.remove();
			}
		}
		for (Iterator<String> innerIt = scope.getTemporaryScope().iterator(); innerIt.hasNext();) {
			String uuid = innerIt.next();
			MDFObject scElem = getOutermostPackage().getElementByXmiId(uuid);
			if ((scElem != null) && MDFScopeUtil.isAncestorOf(rootElement, scElem)) {
				innerIt.remove();
			}
		}
	}

	/**
	 * Flags every element in the given scope's permanent and temporary sets, using the same
	 * disabled wrappers as an add.
	 */
	private void markScopeElements(final String scopeUuid) {
		MDFOutermostPackageImpl mdfOutermostPackageImpl = (MDFOutermostPackageImpl) getOutermostPackage();
		mdfOutermostPackageImpl.runAuthorityManagementDisabled(new Runnable() {

			@Override
			public void run() {
				getOutermostPackage().runWithDisabledDynamicLoad(new ICallable<Void, RuntimeException>() {

					@Override
					public Void call() {
						runScopeDisabled(new Runnable() {

							@Override
							public void run() {
								for (MDFObject mdfObject : getElementsInScope(scopeUuid)) {
									markInScope(mdfObject);
								}
								for (MDFObject mdfObject : getElementsTemporarilyAddedToScope(scopeUuid)) {
									markInScope(mdfObject);
								}
							}
						});
						return null;
					}
				});

			}
		});
	}

	/**
	 * Marks the element in scope and follows every reference that does not lead to its composite
	 * parent. Composite children are marked in scope recursively. Other navigable targets become
	 * boundary unless already in scope, and the walk continues through type-of targets. A
	 * reference to the composite parent instead flags the ancestors as out-of-scope-navigable.
	 */
	private void markInScope(MDFObject mdfObject) {
		MDFScopeUtil.markAsInScope(mdfObject);
		Iterator<MDFReference> refIter = mdfObject.mdfCreateReferenceIterator(
				EnumSet.of(MDFReferenceIterator.MDFReferenceIteratorKind.ALL));
		while (refIter.hasNext()) {
			MDFReference mdfReference = refIter.next();
			if (!mdfReference.getRelationInfo().isToTargetIsComposite()) { // aggregation, association, type-of, ...
				for (Iterator<MDFObject> refElemIter = mdfReference.iterator(); refElemIter.hasNext();) {
					MDFObject refElem = refElemIter.next();
					ChangeTrackable changeTrackable = (ChangeTrackable) refElem;
					if (mdfReference.getRelationInfo().isToSourceIsComposite()) { // to composite children
						markInScope(refElem);
					} else { // to other elements to which a relationship is navigable
						// An element that is already in scope keeps only its in-scope flag and is
						// not turned into a boundary.
						if (!changeTrackable.isInScope()) { // not already in scope
							changeTrackable.setInScopeBoundary(true);
							if (mdfReference.getRelationInfo().isToTargetIsTypeOf()) {
								markInScopeBoundary(refElem);
							}
						}
					}
				}
			} else {
				// if the current element is a composite child, then mark all further composite
				// parents of the current element as "out of scope navigable", until a parent is
				// contained in the scope
				markOutOfScopeNavigableUpwards(mdfObject);
			}
		}
	}

	/**
	 * Sets the boundary flag on elem, unless it is in scope, then recurses into its composite
	 * children and type-of targets. The recursion skips any target already flagged as boundary,
	 * which stops the walk at elements visited before.
	 */
	private void markInScopeBoundary(MDFObject elem) {
		ChangeTrackable scopeElem = (ChangeTrackable) elem;
		if (!scopeElem.isInScope()) { // elements explicitly put into scope are already marked
			scopeElem.setInScopeBoundary(true);
		}
		// descend only to children and type-of references
		EnumSet<MDFReferenceIterator.MDFReferenceIteratorKind> kinds = EnumSet
				.of(MDFReferenceIterator.MDFReferenceIteratorKind.COMPOSITE_CHILDREN,
						MDFReferenceIterator.MDFReferenceIteratorKind.TYPE_OF);
		Iterator<MDFReference> refIter = elem.mdfCreateReferenceIterator(kinds);
		while (refIter.hasNext()) {
			MDFReference mdfReference = refIter.next();
			for (MDFObject mdfObject : mdfReference) {
				ChangeTrackable changeTrackable = (ChangeTrackable) mdfObject;
				// skip elements already marked as boundary
				if (!changeTrackable.isInScopeBoundary()) {
					markInScopeBoundary(mdfObject);
				}
			}
		}
	}

	/**
	 * Climbs composite parents and flags each one, stopping at the root or at the first parent
	 * already in scope or already flagged. For a chain C→B→A with A in scope, only B gets flagged.
	 */
	private void markOutOfScopeNavigableUpwards(MDFObject mdfObject) {
		MDFObject nextAncestor = mdfObject.refImmediateComposite();
		while ((nextAncestor != null) && !MDFScopeUtil.isInScopeOrOutOfScopeNavigableFlagSet(nextAncestor)) {
			((ChangeTrackable) nextAncestor).setOutOfScopeNavigable(true);
			nextAncestor = nextAncestor.refImmediateComposite();
		}
	}

	@Override
	public void removeFromScope(final Collection<? extends MDFObject> artifacts) {
		// With no active scope this does nothing and fires no event.
		if (activeScope != null) {
			removeArtifactsFromScope(artifacts, activeScope);
		}
	}

	@Override
	public void removeFromScope(final Collection<? extends MDFObject> artifacts, final String scopeUUID) {
		// A null or unknown UUID is ignored without an exception or event.
		if (scopeUUID != null) {
			MDFScope scope = this.scopesByUuid.get(scopeUUID);
			if (scope != null) {
				removeArtifactsFromScope(artifacts, scope);
			}
		}
	}

	private void removeArtifactsFromScope(final Collection<? extends MDFObject> artifacts, final MDFScope scope) {
		if ((artifacts != null) && !artifacts.isEmpty()) {
			// These sets record which set each element came out of, so the event lists only
			// elements actually removed; IDs found in neither set are left out.
			final Set<MDFObject> removedFromScope = new HashSet<MDFObject>();
			final Set<MDFObject> removedFromTemporary = new HashSet<MDFObject>();
			MDFOutermostPackageImpl mdfOutermostPackageImpl = (MDFOutermostPackageImpl) getOutermostPackage();
			mdfOutermostPackageImpl.runAuthorityManagementDisabled(new Runnable() {

				@Override
				public void run() {
					getOutermostPackage().runWithDisabledDynamicLoad(new ICallable<Void, RuntimeException>() {

						@Override
						public Void call() {
							for (MDFObject mdfObject : artifacts) {
								if (mdfObject == null) {
									continue;
								}
								// MDFScope.removeFromScope tries the temporary set first, so an ID
								// held in both sets loses only its temporary entry in one call.
								MDFScope.MDFArtifactFromScopeRemovedKind artifactRemovedKind = scope.removeFromScope(mdfObject.getXMIID());
								switch (artifactRemovedKind) {
								case REMOVED_FROM_SCOPE:
									removedFromScope.add(mdfObject);
									if (activeScope == scope) {
										// unmark elements depicting them as scope members
										unmarkFromScope(mdfObject);
									}
									break;
								case REMOVED_FROM_TEMPORARY:
									removedFromTemporary.add(mdfObject);
									if (activeScope == scope) {
										// unmark elements depicting them as scope members
										unmarkFromScope(mdfObject);
									}
									break;
								case NONE:
								default:
									break;
								}
							}
							return null;
						}
					});

				}
			});

			// Unlike an add, this event lists only elements really removed, split by the set they
			// came from.
			MDFScopeChangeEvent mdfScopeChangeEvent = new MDFScopeChangeEvent(scope.getScopeUUID(),
					MDFScopeChangeEvent.MDFScopeChangeEventType.ARTIFACTS_REMOVED, removedFromScope, removedFromTemporary,
					(activeScope == scope), getOutermostPackage());
			List<IMDFScopeChangeListener> mdfScopeChangeListeners = new ArrayList<IMDFScopeChangeListener>(getScopeChangeListeners());
			for (IMDFScopeChangeListener mdfScopeChangeListener : mdfScopeChangeListeners) {
				mdfScopeChangeListener.scopeChanged(mdfScopeChangeEvent);
			}
		}
	}

	/**
	 * A non-null UUID switches the active scope, and null deactivates it; re-activating the
	 * current UUID clears, marks again and fires the event again.
	 */
	@Override
	public void activateScope(final String scopeUUID) {
		if (scopeUUID != null) {
			MDFScope mdfScope = getScopes().get(scopeUUID);
			// Throws before any state changes, so the previous scope stays active and flagged.
			if (mdfScope == null) {
				throw new MDFRuntimeException(MessageFormat.format("There is no scope with UUID {0} defined", scopeUUID));
			}
			// Old flags are cleared before the switch so that no marks from the previous scope
			// remain on shared elements.
			if (activeScope != null) { // deactivate old scope
				// remove old scope elements indication
				clearScopeFlags();
			}
			activeScope = mdfScope;
			// activate new scope
			IDynamicLoadService dlService = getOutermostPackage().getDB().getDynamicLoadService();
			if (dlService != null) {
				Set<String> activeScopeRootXMIIDs = getActiveScopeRootXMIIDs();
				for (MDFObject mdfObject : getOutermostPackage().getElementsByXMIID(activeScopeRootXMIIDs)) {
					dlService.loadCompositionTree(null, mdfObject, 2, false);
				}
			}
			Log.printInfoText("Activate scope ''{0}'' with UUID ''{1}'', root elements: {2}", new Object[] { activeScope.getName(),
					activeScope.getScopeUUID(), getActiveScopeRootXMIIDs() });

			markScopeElements(scopeUUID);

			MDFScopeChangeEvent mdfScopeChangeEvent = new MDFScopeChangeEvent(scopeUUID,
					MDFScopeChangeEvent.MDFScopeChangeEventType.SCOPE_ACTIVATED, null, null, true, getOutermostPackage());
			List<IMDFScopeChangeListener> mdfScopeChangeListeners = new ArrayList<IMDFScopeChangeListener>(getScopeChangeListeners());
			for (IMDFScopeChangeListener mdfScopeChangeListener : mdfScopeChangeListeners) {
				mdfScopeChangeListener.scopeChanged(mdfScopeChangeEvent);
			}
		} else {
			// Null with no active scope does nothing and fires no event.
			if (activeScope != null) {
				Log.printInfoText("Deactivate scope ''{0}'' with UUID ''{1}''", new Object[] { activeScope.getName(),
						activeScope.getScopeUUID() });
				// The UUID is saved before activeScope is nulled, because the event still has to
				// name the deactivated scope.
				String deactivatedScopeUUID = activeScope.getScopeUUID();
				activeScope = null;
				clearScopeFlags();

				MDFScopeChangeEvent mdfScopeChangeEvent = new MDFScopeChangeEvent(deactivatedScopeUUID,
						MDFScopeChangeEvent.MDFScopeChangeEventType.SCOPE_DEACTIVATED, null, null, false, getOutermostPackage());
				List<IMDFScopeChangeListener> mdfScopeChangeListeners = new ArrayList<IMDFScopeChangeListener>(getScopeChangeListeners());
				for (IMDFScopeChangeListener mdfScopeChangeListener : mdfScopeChangeListeners) {
					mdfScopeChangeListener.scopeChanged(mdfScopeChangeEvent);
				}
			}
		}
	}

	/**
	 * Resets in-scope, boundary and out-of-scope-navigable on every loaded element.
	 */
	private void clearScopeFlags() {
		MDFOutermostPackageImpl mdfOutermostPackageImpl = (MDFOutermostPackageImpl) getOutermostPackage();
		mdfOutermostPackageImpl.runAuthorityManagementDisabled(new Runnable() {

			@Override
			public void run() {
				getOutermostPackage().runWithDisabledDynamicLoad(new ICallable<Void, RuntimeException>() {

					@Override
					public Void call() {
						// Resetting every loaded element, not just the scope members, also clears
						// the boundary and navigable flags set on non-members.
						for (MDFObject mdfObject : getOutermostPackage().getUUID2MDFObject().values()) {
							ChangeTrackable changeTrackable = (ChangeTrackable) mdfObject;
							changeTrackable.setInScope(false);
							changeTrackable.setInScopeBoundary(false);
							changeTrackable.setOutOfScopeNavigable(false);
						}
						return null;
					}
				});
			}
		});
	}

	/**
	 * Reverses markInScope for one element. It clears in-scope and unmarks composite children
	 * recursively. Type-of targets get their boundary rechecked through markUnscopedBoundary, and
	 * other navigable targets get it from hasAssociationToScope. Ancestors lose
	 * out-of-scope-navigable where allowed.
	 */
	final void unmarkFromScope(MDFObject mdfObject) {
		ChangeTrackable changeTrackable = (ChangeTrackable) mdfObject;
		changeTrackable.setInScope(false); // element is not in scope anymore
		Iterator<MDFReference> refIter = mdfObject
				.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIterator.MDFReferenceIteratorKind.ALL));
		while (refIter.hasNext()) {
			MDFReference mdfReference = refIter.next();
			if (!mdfReference.getRelationInfo().isToTargetIsComposite()) { // aggregation, association, type-of, child, ...
				for (Iterator<MDFObject> refIt = mdfReference.iterator(); refIt.hasNext();) {
					MDFObject refElem = refIt.next();

					ChangeTrackable refTrackable = (ChangeTrackable) refElem;
					if (mdfReference.getRelationInfo().isToSourceIsComposite()) { // to composite children
						unmarkFromScope(refElem);
					} else { // to other elements to which a relationship is navigable
						if (mdfReference.getRelationInfo().isToTargetIsTypeOf()) {
							markUnscopedBoundary(refElem);
						} else {
							refTrackable.setInScopeBoundary(MDFScopeUtil.hasAssociationToScope(refElem));
						}
					}
				}
			} else { // to aggregation parents:
				// traverse upwards, so that the out of scope navigable flag gets
				// eventually unmarked for the parents
				ChangeTrackable mdfObjectChange;
				// A parent is cleared only if it is flagged and none of its composite children is
				// in scope or flagged. The climb stops at the first parent that fails either test,
				// so everything above it keeps its flag.
				for (MDFObject parentElement = mdfObject.refImmediateComposite(); parentElement != null; parentElement = parentElement
						.refImmediateComposite()) {
					if (parentElement.mdfIsOutOfScopeNavigable()) {
						boolean eligibleForUnmarkingOutOfScopeNavigable = true;
						Iterator<MDFReference> otherChildrenIt = parentElement.mdfCreateReferenceIterator(
								EnumSet.of(MDFReferenceIterator.MDFReferenceIteratorKind.COMPOSITE_CHILDREN));
						referenceFor: while (otherChildrenIt.hasNext()) {
							MDFReference otherChildRelation = otherChildrenIt.next();
							for (MDFObject otherChild : otherChildRelation) {
								// interrupt at the first child in scope or itself marked as out of scope navigable
								if (otherChild.mdfIsInScope() || otherChild.mdfIsOutOfScopeNavigable()) {
									eligibleForUnmarkingOutOfScopeNavigable = false;
									break referenceFor;
								}
							}
						}
						if (eligibleForUnmarkingOutOfScopeNavigable) { // no other child in scope or out of scope navigable
							mdfObjectChange = (ChangeTrackable) parentElement;
							mdfObjectChange.setOutOfScopeNavigable(false);
						} else {
							break; // no more elements up the aggregation hierarchy are eligible for unmarking
						}
					} else {
						break; // no more elements up the aggregation hierarchy are eligible for unmarking
					}
				}
			}
		}
		// Set last, after the references are handled, so the element stays a boundary only while
		// hasAssociationToScope still finds an association to the scope.
		changeTrackable.setInScopeBoundary(MDFScopeUtil.hasAssociationToScope(mdfObject));
	}

	/**
	 * Recomputes the boundary flag of a former type-of target from hasAssociationToScope, unless
	 * it is still in scope. It then passes its composite children and type-of targets to
	 * markInScopeBoundary.
	 */
	private void markUnscopedBoundary(MDFObject elem) {
		ChangeTrackable scopeElem = (ChangeTrackable) elem;
		if (!scopeElem.isInScope()) { // elements explicitly put into scope are already marked
			scopeElem.setInScopeBoundary(MDFScopeUtil.hasAssociationToScope(elem));
		}
		// descend only to children and type-of references
		EnumSet<MDFReferenceIterator.MDFReferenceIteratorKind> kinds = EnumSet
				.of(MDFReferenceIterator.MDFReferenceIteratorKind.COMPOSITE_CHILDREN,
						MDFReferenceIterator.MDFReferenceIteratorKind.TYPE_OF);
		Iterator<MDFReference> refIter = elem.mdfCreateReferenceIterator(kinds);
		while (refIter.hasNext()) {
			MDFReference mdfReference = refIter.next();
			for (MDFObject mdfObject : mdfReference) {
				markInScopeBoundary(mdfObject);
			}
		}
	}

	/**
	 * When the inherited thread-local holds a value, it decides for the current thread: true still
	 * needs an active scope, and false reports inactive even when one is set. Without a value the
	 * result is just whether activeScope is non-null.
	 */
	@Override
	public boolean isScopeActive() {
		if (_isScopeActiveThreadLocal != null) {
			Boolean isScopeActiveThreadLocalVal = _isScopeActiveThreadLocal.get();
			if (isScopeActiveThreadLocalVal != null) {
				if ((activeScope != null) && isScopeActiveThreadLocalVal.booleanValue()) {
					return true;
				} else {
					return false;
				}
			}
		}
		if (activeScope != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isInScope(MDFObject someArtifact) {
		if (isScopeActive()) {
			// The cast requires every queried artifact to be a ChangeTrackable while a scope is
			// active.
			ChangeTrackable scopeElem = (ChangeTrackable) someArtifact;
			return scopeElem.isInScope();
		} else {
			return true; // if scope inactive, all is in the scope...
		}
	}

	@Override
	public boolean isInScopeBoundary(MDFObject someArtifact) {
		// The boundary also depends on isBoundaryEnabled, so with boundary disabled every element
		// reports false even inside an active scope.
		if (isScopeActive() && isBoundaryEnabled()) {
			ChangeTrackable scopeElem = (ChangeTrackable) someArtifact;
			return scopeElem.isInScopeBoundary();
		} else {
			return false; // if scope inactive or boundary disabled, there is no boundary
		}
	}

	@Override
	public boolean isOutOfScopeNavigable(MDFObject elem) {
		if (isScopeActive()) {
			ChangeTrackable scopeElem = (ChangeTrackable) elem;
			return scopeElem.isOutOfScopeNavigable();
		}
		return false; // if scope inactive, no flag might be set
	}

	@Override
	protected Map<String, MDFScope> getScopes() {
		return scopesByUuid;
	}

	@Override
	public String getActiveScopeUUID() {
		if (activeScope != null) {
			return activeScope.getScopeUUID();
		}
		return null;
	}

	@Override
	public String getActiveScopeName() {
		if (activeScope != null) {
			return activeScope.getName();
		}
		return null;
	}

	/**
	 * Rewrites old XMI IDs to new ones in both sets of every scope, following chains. With the map
	 * {a→b, b→c}, entry a becomes b and then c. Each loop walks a copy because the set changes
	 * inside it.
	 */
	@Override
	public void updateChangedXMIIDs(Map<String, String> changedXMIIDs) {
		for (MDFScope scope : scopesByUuid.values()) {
			for (String string : new ArrayList<String>(scope.getScope())) {
				String newXmiId = null;
				while ((newXmiId = changedXMIIDs.get(string)) != null) {
					scope.getScope().remove(string);
					scope.getScope().add(newXmiId);
					string = newXmiId;
				}
			}
			for (String string : new ArrayList<String>(scope.getTemporaryScope())) {
				String newXmiId = null;
				while ((newXmiId = changedXMIIDs.get(string)) != null) {
					scope.getTemporaryScope().remove(string);
					scope.getTemporaryScope().add(newXmiId);
					string = newXmiId;
				}
			}
		}
	}

	@Override
	public void setScopeName(String someUuid, String newName) {
		// An unknown UUID is ignored silently.
		MDFScope scope = scopesByUuid.get(someUuid);
		if (scope != null) {
			scope.setName(newName);
		}
	}

	@Override
	public IMDFScopeHandler getScopeHandlerCopyForOtherOutermost(MDFOutermostPackage otherMdfOutermostPackage)
			throws CloneNotSupportedException {
		// The superclass copy must return an MDFClientScopeHandler for this cast to succeed.
		MDFClientScopeHandler result = (MDFClientScopeHandler) super.getScopeHandlerCopyForOtherOutermost(otherMdfOutermostPackage);
		result.activeScope = activeScope;
		// The copy gets its own map but holds the same MDFScope objects, because HashMap.clone is
		// shallow, and it shares the activeScope reference.
		result.scopesByUuid = (HashMap<String, MDFScope>) scopesByUuid.clone();
		return result;
	}
}
