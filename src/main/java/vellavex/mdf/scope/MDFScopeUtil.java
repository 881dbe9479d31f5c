/*
 * Static helpers that read and set per-object scope flags (in scope, on the scope boundary,
 * out-of-scope navigable) and answer questions about the composite tree. Objects that are
 * ChangeTrackable or AbstractMDFObjectProxy carry these flags. The setters ignore any other
 * object, while the in-scope and boundary readers throw MDFRuntimeException for it.
 * markTreeAsInScope applies markAsInScope down the composite hierarchy. canBeAddedToScope asks the
 * outermost package's scope handler for the scope's elements and uses isAncestorOf to reject
 * objects already covered by that scope.
 */
package vellavex.mdf.scope;

import vellavex.mdf.AbstractMDFObjectProxy;

import com.elredor.generalStore.model.MDFRuntimeException;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFReference;
import ru.jallezo.mdf.impl.MDFReferenceIterator;

public class MDFScopeUtil
{
	/**
	 * The boundary flag is cleared as well as the in-scope flag being set, so a marked object does
	 * not keep both flags; objects of any other type are skipped without error.
	 */
	public static void markAsInScope(Object in_Object)
	{
		if(in_Object instanceof ChangeTrackable)
		{
			((ChangeTrackable)in_Object).setInScopeBoundary(false);
			((ChangeTrackable)in_Object).setInScope(true);
		}
		else if(in_Object instanceof AbstractMDFObjectProxy)
		{
			((AbstractMDFObjectProxy)in_Object).setInScopeBoundary(false);
			((AbstractMDFObjectProxy)in_Object).setInScope(true);
		}
	}

	public static void markTreeAsInScope(final MDFObject in_Object)
	{
		// The whole walk, including the composite reference iteration, runs inside the scope
		// handler's runScopeDisabled.
		in_Object.mdfGetOutermostPackage().getMdfScopeHandler().runScopeDisabled(new Runnable()
		{
			@Override
			public void run()
			{
				markAsInScope(in_Object);

				Iterator<MDFReference> compositeReferenceIterator = in_Object.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIterator.MDFReferenceIteratorKind.COMPOSITE_CHILDREN));
				while(compositeReferenceIterator.hasNext())
				{
					MDFReference mdfReference = compositeReferenceIterator.next();
					Iterator<MDFObject> it = mdfReference.iterator();
					while(it.hasNext())
					{
						// Recursion per composite child means each tree level enters
						// runScopeDisabled again, and the stack depth grows with the depth of the
						// composite tree.
						MDFScopeUtil.markTreeAsInScope(it.next());
					}
				}
			}
		});
	}

	/**
	 * Sets the boundary flag only on objects not already in scope, and never clears it; other
	 * object types are ignored.
	 */
	public static void markAsInBoundaryIfApplicable(Object in_Object)
	{
		if(in_Object instanceof ChangeTrackable)
		{
			if(!((ChangeTrackable)in_Object).isInScope())
			{
				((ChangeTrackable)in_Object).setInScopeBoundary(true);
			}
		}
		else if(in_Object instanceof AbstractMDFObjectProxy)
		{
			AbstractMDFObjectProxy objectProxy = (AbstractMDFObjectProxy)in_Object;
			if(!objectProxy.isInScope())
			{
				objectProxy.setInScopeBoundary(true);
			}
		}
	}

	/**
	 * Unlike the marking methods, this throws MDFRuntimeException for an object that is neither
	 * ChangeTrackable nor AbstractMDFObjectProxy.
	 */
	public static boolean isInScopeFlagSet(Object in_Object)
	{
		if(in_Object instanceof ChangeTrackable)
		{
			return ((ChangeTrackable)in_Object).isInScope();
		}
		else if(in_Object instanceof AbstractMDFObjectProxy)
		{
			return ((AbstractMDFObjectProxy)in_Object).isInScope();
		}
		throw new MDFRuntimeException("Object has no scope state!");
	}

	// only change-trackable objects carry the out-of-scope navigable flag; all other objects yield false
	public static boolean isInScopeOrOutOfScopeNavigableFlagSet(Object in_Object)
	{
		if(in_Object instanceof ChangeTrackable)
		{
			ChangeTrackable changeTrackable = (ChangeTrackable)in_Object;
			if(changeTrackable.isInScope() || changeTrackable.isOutOfScopeNavigable())
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isInBoundaryFlagSet(Object in_Object)
	{
		if(in_Object instanceof ChangeTrackable)
		{
			return ((ChangeTrackable)in_Object).isInScopeBoundary();
		}
		else if(in_Object instanceof AbstractMDFObjectProxy)
		{
			return ((AbstractMDFObjectProxy)in_Object).isInScopeBoundary();
		}
		throw new MDFRuntimeException("Object has no scope state!");
	}

	/**
	 * Only MDFObjects that are container roots qualify, and a null scope UUID accepts any of them.
	 * Otherwise the object is rejected if it is already an element of that scope or sits below
	 * one. For example, with root A in scope and container root B nested under A, the result is
	 * false.
	 */
	public static boolean canBeAddedToScope(Object in_Object, String in_ScopeUUID)
	{
		if(in_Object instanceof MDFObject)
		{
			MDFObject mdfObject = (MDFObject)in_Object;

			if(!mdfObject.mdfIsMDFContainerRoot())
			{
				return false;
			}

			if(in_ScopeUUID != null)
			{
				Collection<MDFObject> inScopeElements = mdfObject.mdfGetOutermostPackage().getMdfScopeHandler().getElementsInScope(in_ScopeUUID);
				if(inScopeElements.contains(in_Object))
				{
					return false;
				}

				for(MDFObject rootArtifact : inScopeElements)
				{
					if(isAncestorOf(rootArtifact, mdfObject))
					{
						return false;
					}
				}

				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * The climb starts at the object's parent, so an object is never its own ancestor and a
	 * top-level object yields false. Matching is by identity.
	 */
	public static boolean isAncestorOf(MDFObject in_Ancestor, MDFObject in_Object)
	{
		MDFObject currentAncestor = in_Object.refImmediateComposite();
		while(currentAncestor != null)
		{
			if(in_Ancestor == currentAncestor)
			{
				return true;
			}
			currentAncestor = currentAncestor.refImmediateComposite();
		}
		return false;
	}

	/**
	 * Only association references are scanned, not composites, and the first associated object
	 * with its in-scope flag set ends the search. Every associated object is cast to
	 * ChangeTrackable, so each one must implement it.
	 */
	public static boolean hasAssociationToScope(MDFObject in_Object)
	{
		Iterator<MDFReference> refIt = in_Object.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIterator.MDFReferenceIteratorKind.ALL_ASSOCIATIONS));

		while(refIt.hasNext())
		{
			MDFReference mdfReference = refIt.next();
			Iterator<MDFObject> it = mdfReference.iterator();

			while(it.hasNext())
			{
				MDFObject currentObject = it.next();

				if(((ChangeTrackable)currentObject).isInScope())
				{
					return true;
				}
			}
		}

		return false;
	}
}
