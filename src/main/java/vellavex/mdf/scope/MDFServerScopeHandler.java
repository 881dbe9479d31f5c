/*
 * Server-side scope handler that keeps the active scope UUID and the scope map in ThreadLocals, so
 * each thread sees its own scope state. Membership is decided by walking composite parents up to
 * one of the active scope's root XMI IDs. isInScopeBoundary builds on this with a recursive
 * association search run under runScopeDisabled. The operations that add, remove or copy scopes
 * throw UnsupportedOperationException.
 */
package vellavex.mdf.scope;

import vellavex.utilities.concurrent.ICallable;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFReference;
import ru.jallezo.mdf.impl.MDFReferenceIterator;

public class MDFServerScopeHandler extends AbstractMDFScopeHandler
{
	/**
	 * A null value for the current thread means no scope is active on it.
	 */
	private ThreadLocal<String> activeScopeUuid = new ThreadLocal<String>();
	/**
	 * getScopes creates the map lazily. getActiveScopeName and setScopeName read the ThreadLocal
	 * directly and treat a missing map as no scopes.
	 */
	private ThreadLocal<Map<String, MDFScope>> scopesByUuid = new ThreadLocal<Map<String, MDFScope>>();

	public MDFServerScopeHandler(MDFOutermostPackage in_OutermostPackage)
	{
		super(in_OutermostPackage);
	}

	@Override
	protected Map<String, MDFScope> getScopes()
	{
		Map<String, MDFScope> scopes = scopesByUuid.get();
		if(scopes == null)
		{
			scopes = new HashMap<String, MDFScope>();
			scopesByUuid.set(scopes);
		}
		return scopes;
	}

	@Override
	public boolean isScopeActive()
	{
		String uuid = getActiveScopeUUID();

		// When the inherited per-thread flag holds a value, that value decides the result. For
		// example, with UUID "x" set and the flag false, the result is false. Without the flag, a
		// set UUID alone makes the scope active.
		if(_isScopeActiveThreadLocal != null)
		{
			Boolean runScopeIncomplete = _isScopeActiveThreadLocal.get();

			if(runScopeIncomplete != null)
			{
				if(uuid != null && runScopeIncomplete)
					return true;
				else
					return false;
			}
		}

		if(uuid != null)
			return true;
		else
			return false;
	}

	@Override
	public void activateScope(String in_ScopeUUID)
	{
		activeScopeUuid.set(in_ScopeUUID);
	}

	@Override
	public String getActiveScopeUUID()
	{
		return activeScopeUuid.get();
	}

	@Override
	public String getActiveScopeName()
	{
		String activeScopeUUID = activeScopeUuid.get();
		Map<String, MDFScope> scopes = scopesByUuid.get();
		if(activeScopeUUID != null && scopes != null)
		{
			// The active UUID must have an entry in the map, since the looked-up scope is
			// dereferenced directly.
			return scopes.get(activeScopeUUID).getName();
		}
		return null;
	}

	@Override
	public void addToActiveScope(Collection<? extends MDFObject> in_Roots, boolean in_FailIfExisting)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	@Override
	public void addToScope(Collection<? extends MDFObject> in_Roots, boolean in_FailIfExisting, String in_ScopeUUID)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	@Override
	public void addToScope(Collection<? extends MDFObject> in_Roots, boolean in_FailIfExisting, String in_ScopeUUID, boolean in_IsInternal)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	@Override
	public void removeFromScope(Collection<? extends MDFObject> in_Roots)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	@Override
	public void removeFromScope(Collection<? extends MDFObject> in_Roots, String in_ScopeUUID)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	@Override
	public boolean isInScope(MDFObject in_Object)
	{
		// With no active scope, every object counts as in scope.
		if(isScopeActive())
			return isUnderScopeRoot(in_Object, getActiveScopeUUID());
		else
			return true;
	}

	/**
	 * Checks the object itself and then each composite parent against the root XMI IDs. For
	 * example, child C of root R yields true at the second step.
	 */
	private boolean isUnderScopeRoot(MDFObject in_Object, String in_ActiveScopeUUID)
	{
		Set<String> scopeRoots = getScopeRoots(in_ActiveScopeUUID);

		MDFObject currentObj = in_Object;

		while(currentObj != null)
		{
			if(scopeRoots.contains(currentObj.getXMIID()))
			{
				return true;
			}

			currentObj = currentObj.refImmediateComposite();
		}

		return false;
	}

	@Override
	public boolean isOutOfScopeNavigable(MDFObject in_Object)
	{
		// Checks the opposite direction from isInScope: true when the object is a strict ancestor
		// of some active scope root, i.e. a container above the scope. Root IDs that no longer
		// resolve to an element are skipped.
		if(isScopeActive())
		{
			Set<String> activeScopeRootXMIIDs = getActiveScopeRootXMIIDs();
			for(String scopeRootXMIID : activeScopeRootXMIIDs)
			{
				MDFObject scopeRoot = getOutermostPackage().getElementByXmiId(scopeRootXMIID);
				if(scopeRoot != null)
				{
					if(MDFScopeUtil.isAncestorOf(in_Object, scopeRoot))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean isInScopeBoundary(final MDFObject mdfObject)
	{
		// An object is on the boundary when a scope is active, the object is outside it, and it is
		// associated with the scope; the association search runs with the scope disabled.
		if(isScopeActive() && !isInScope(mdfObject))
		{
			return runScopeDisabled(new ICallable<Boolean, RuntimeException>()
			{
				@Override
				public Boolean call()
				{
					return isAssociatedWithScope(mdfObject);
				}
			});
		}

		return false;
	}

	/**
	 * Inspects targets of association and composite-parent references. A target counts if it lies
	 * under a scope root. It is also searched recursively when the relation marks its source as
	 * type-of.
	 */
	private boolean isAssociatedWithScope(MDFObject in_Object)
	{
		Iterator<MDFReference> refIt = in_Object.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIterator.MDFReferenceIteratorKind.ALL_ASSOCIATIONS, MDFReferenceIterator.MDFReferenceIteratorKind.COMPOSITE_PARENT));

		while(refIt.hasNext())
		{
			MDFReference mdfReference = refIt.next();
			Iterator<MDFObject> it = mdfReference.iterator();

			while(it.hasNext())
			{
				MDFObject currentObject = it.next();

				if(isUnderScopeRoot(currentObject, getActiveScopeUUID()))
				{
					return true;
				}
				else if(mdfReference.getRelationInfo().isToSourceIsTypeOf() && isAssociatedWithScope(currentObject))
				{
					return true;
				}
			}

			// For composite-target references, each component's instance-of targets also count if
			// they are under a scope root or recursively associated with the scope.
			if(mdfReference.getRelationInfo().isToTargetIsComposite())
			{
				for(MDFObject componentActiveBuildSet : mdfReference)
				{
					Iterator<MDFReference> instanceRefIt = componentActiveBuildSet.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIterator.MDFReferenceIteratorKind.INSTANCE_OF));
					while(instanceRefIt.hasNext())
					{
						MDFReference instanceRef = instanceRefIt.next();
						Iterator<MDFObject> configurationItIt = instanceRef.iterator();
						while(configurationItIt.hasNext())
						{
							MDFObject configurationItem = configurationItIt.next();

							if(isUnderScopeRoot(configurationItem, getActiveScopeUUID()) || isAssociatedWithScope(configurationItem))
							{
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

	@Override
	public boolean isAddingNewArtifactsToScope()
	{
		// The server handler always reports that new artifacts are not added to the scope.
		return false;
	}

	@Override
	public void updateChangedXMIIDs(final Map<String, String> changedXMIIDsMappedOnToXMIID)
	{

	}

	@Override
	public void setScopeName(final String in_ScopeUUID, final String in_ScopeName)
	{
		// The rename does nothing when this thread has no scope map or the UUID is unknown.
		Map<String, MDFScope> scopes = scopesByUuid.get();
		if(scopes != null)
		{
			MDFScope scope = scopes.get(in_ScopeUUID);
			if(scope != null)
			{
				scope.setName(in_ScopeName);
			}
		}
	}

	@Override
	public IMDFScopeHandler getScopeHandlerCopyForOtherOutermost(MDFOutermostPackage in_NewOutermost) throws CloneNotSupportedException
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}
}
