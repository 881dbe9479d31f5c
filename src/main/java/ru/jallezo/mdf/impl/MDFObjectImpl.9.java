package ru.jallezo.mdf.impl;
import vellavex.core.mm.container.MContainerType;
import vellavex.log.Log;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.exception.InvisibleReuseException;
import vellavex.mdf.modification.ModifiableState;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.status.ResultStatus;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.GCheckOutViolationOfCommonParentException;
import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.GIllegalOppositeObjectAccessException;
import com.elredor.generalStore.model.GIllegalReuseException;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.MDFReuseUnitConstraintViolationException;
import com.elredor.generalStore.model.authority.IAuthorityProvider;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.MofClass;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import almeRel.ChangeTrackable;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFCleanConfiguration;
import ru.jallezo.mdf.ext.MDFCleanFailures;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.ext.event.RefuseReason;

public abstract class MDFObjectImpl extends MDFFeaturedImpl implements MDFObject, IAdaptable
{
	@Override
	public void refSetValue (String attributeName, Object newValue) 
	{
		mdfSetValue (attributeName, newValue);
	}
	
	@Override
	public Object refGetValue (String attributName) 
	{
		return mdfGetValue (attributName);
	}

	protected void internalCollectTaggedRelationOtherSideNames (MDFTag tag,
			Collection<String> foundRelations)
	{
		// for override in subclasses
	}

	protected void internalCollectTaggedRelationNames (MDFTag tag, Collection<String> foundRelations)
	{
		// for override in subclasses
	}

	protected void internalMorphCollectionToRevisionBranch (Collection<?> collection,
			IRevisionIncrementor revIncrementor, String revisionedBranchUUID)
	{
		if (collection != null)
		{
			for (Object obj : collection.toArray())
			{
				internalMorphSingleElementToRevisionBranch (obj, revIncrementor,
						revisionedBranchUUID);
			}
		}
	}

	protected void internalMorphRelatedObjectInstance (Object o)
	{
		if (o != null)
		{
			MDFObjectImpl obj = (MDFObjectImpl) o;
			if (mdfGetMDFContainer() != obj.mdfGetMDFContainer())
			{
				if (obj.mdfGetMDFContainer() instanceof MContainerType)
				{
					obj.morphToInstance (mdfGetMDFContainer());
				}
			}
		}
	}

	protected void internalMorphRelatedListToInstance (Collection<?> collection)
	{
		if (collection != null)
		{
			for (Object obj : collection.toArray())
			{
				if (obj instanceof MDFObjectImpl)
				{
					MDFObjectImpl mdfObj = (MDFObjectImpl) obj;
					if (mdfGetMDFContainer() != mdfObj.mdfGetMDFContainer())
					{
						if (mdfObj.mdfGetMDFContainer() instanceof MContainerType)
						{
							mdfObj.morphToInstance (mdfGetMDFContainer());
						}
					}
				}
			}
		}
	}

	@Override
	public RefPackage refImmediatePackage ()
	{
		return refGetClass().refImmediatePackage();
	}

	@Override
	public RefPackage refOutermostPackage ()
	{
		return refGetClass().refOutermostPackage();
	}

	@Override
	public RefObject refMetaObject ()
	{
		return refGetClass().refMetaObject();
	}

	protected void checkNearestCommonParentForCheckout (MDFObject a, MDFObject b, boolean aInB,
			boolean bInA)
	{
		// With access checking off, no reuse-unit or common-parent check runs and the method
		// returns at once.
		if (!repository.isCheckAccess())
		{
			return;
		}
		if (a != null && b != null)
		{
			Set<MDFReuseUnit> aReu = new HashSet<MDFReuseUnit>();
			Set<MDFReuseUnit> bReu = new HashSet<MDFReuseUnit>();
			for (MDFReuseUnit unit : a.mdfGetCoreOfReuseUnits())
			{
				MDFObjectUtil.collectAllChildReuseUnits (unit, aReu);
			}
			for (MDFReuseUnit unit : a.mdfGetBoundaryOfReuseUnits())
			{
				MDFObjectUtil.collectAllChildReuseUnits (unit, aReu);
			}
			for (MDFReuseUnit unit : b.mdfGetCoreOfReuseUnits())
			{
				MDFObjectUtil.collectAllChildReuseUnits (unit, bReu);
			}
			for (MDFReuseUnit unit : b.mdfGetBoundaryOfReuseUnits())
			{
				MDFObjectUtil.collectAllChildReuseUnits (unit, bReu);
			}
			// A reuse unit reached from both a and b (core or boundary, including child units)
			// must be checked out unless it is scheduled for removal; otherwise the change is
			// refused or recorded.
			for (MDFReuseUnit unit : aReu)
			{
				if (bReu.contains (unit))
				{
					if (!((MDFObject) unit).mdfIsCheckedOut() && !((ChangeTrackable) unit).isScheduledForRemove())
					{
						// When a collector for ignored check-in states is set, the violation is
						// recorded as needing CHECKED_OUT instead of thrown, and not even recorded
						// if storage states are being ignored.
						if (repository._ignoreCheckInStatedAndLocksResult != null)
						{
							if (!repository._ignoreCheckinStatesInStorageForIllegalChanges)
							{
								repository._ignoreCheckInStatedAndLocksResult.add (
										MDFObjectWrapper.wrap (unit),
										ModifiableState.CHECKED_OUT);
							}
						}
						else
						{
							throw new MDFReuseUnitConstraintViolationException (
									unit,
									a,
									"Relation not allowed to change, because it is part of checked in reuse unit");
						}
					}
				}
			}
		}
		// No common-parent check is needed if a is being removed, or if b is being removed while a
		// is not inside b.
		if (a instanceof ChangeTrackable)
		{
			if (((ChangeTrackable) a).isScheduledForRemove())
			{
				return;
			}
			else
			{
				if (!aInB && b instanceof ChangeTrackable
						&& ((ChangeTrackable) b).isScheduledForRemove())
					return;
			}
		}
		MDFObject commonParent = null;
		// If a lies inside b, a itself is the parent that must be checked out; otherwise the
		// nearest shared composite is searched, and a null b skips the check.
		if (aInB)
		{
			commonParent = a;
		}
		else
		{
			if (b != null)
			{
				commonParent = MDFObjectUtil.findNearestCommonParent (a, b);
			}
		}
		if (commonParent != null)
		{
			// Invisible reuse of the common parent is always an error, even when exceptions are
			// otherwise collected.
			if (((MDFObjectImpl) commonParent).hasInvisibleReuse())
				throw new InvisibleReuseException (commonParent);
			else if (!commonParent.mdfIsCheckedOut()
					&& !((ChangeTrackable) commonParent).isRecreatedLocally())
			{
				if (repository._ignoreCheckInStatedAndLocksResult == null)
				{
					throw new GCheckOutViolationOfCommonParentException (
							MessageFormat.format (
									"The common parent with uuid {0} is not checked out", commonParent.getUUID()), 
									commonParent, a, b);
				}
				else if (!repository._ignoreCheckinStatesInStorageForIllegalChanges)
				{
					repository._ignoreCheckInStatedAndLocksResult.add (
							MDFObjectWrapper.wrap (commonParent), ModifiableState.CHECKED_OUT);
				}
			}
		}
	}
	
	/**
	 * Throws unless a collector for ignored check-in states is set; then records the object as
	 * needing CHECKED_OUT, unless storage states are ignored.
	 */
	protected void mdfReportMissingCheckOut (MDFObject objectNotCheckedOut)
	{
        if (repository._ignoreCheckInStatedAndLocksResult != null)
        {
            if(!repository._ignoreCheckinStatesInStorageForIllegalChanges)
            {
            	repository._ignoreCheckInStatedAndLocksResult.add(MDFObjectWrapper.wrap(objectNotCheckedOut), ModifiableState.CHECKED_OUT);
            }
        }
        else
        {
	        throw new GIllegalOppositeObjectAccessException (
	                "Object is not checked-out.", objectNotCheckedOut);
        }
	}

	/**
	 * Walks composites only, starting above a and b, so a and b themselves are never returned.
	 * Collects all ancestors of a, then returns the first ancestor of b found among them, or null
	 * if their trees do not meet.
	 */
	protected static MDFObject mdfFindNearestCommonParent (MDFObject a, MDFObject b)
	{
		MDFObject parentOfA = a.refImmediateComposite();
		Set<MDFObject> parentsOfA = new HashSet<MDFObject>();
		while (parentOfA != null)
		{
			parentsOfA.add (parentOfA);
			parentOfA = parentOfA.refImmediateComposite();
		}
		MDFObject parentOfB = b.refImmediateComposite();
		MDFObject commonParent = null;
		while (parentOfB != null)
		{
			if (parentsOfA.contains (parentOfB))
			{
				commonParent = parentOfB;
				break;
			}
			else
			{
				parentOfB = parentOfB.refImmediateComposite();
			}
		}
		return commonParent;
	}

	@Override
	public boolean mdfIsCheckedOut ()
	{
		if (repository.isCheckAccess())
		{
			// Ignoring storage check-in states makes every object count as checked out.
			if (repository._ignoreCheckinStatesInStorageForIllegalChanges)
				return true;
			// Objects inside a container take their state from the container root; roots and
			// uncontained objects use their own flag. A container without a root falls through to
			// true.
			if (mdfIsMDFContainerRoot() || mdfGetMDFContainer() == null)
			{
				return isCheckedout();
			}
			else
			{
				MDFObject mdfContainerRoot = mdfGetMDFContainer().mdfGetRoot();
				if (mdfContainerRoot != null)
					return mdfContainerRoot.mdfIsCheckedOut();
			}
		}
		// With access checking off, or no container root, the object always counts as checked out.
		return true;
	}

	@Override
	public boolean mdfIsCheckedOutInDB ()
	{
		if (repository.isCheckAccess())
		{
			// Same delegation as mdfIsCheckedOut, but reads the database state and never honours
			// the ignore flag.
			if (mdfIsMDFContainerRoot() || mdfGetMDFContainer() == null)
			{
				return isCheckedoutInDatabase();
			}
			else
			{
				MDFObject mdfContainerRoot = mdfGetMDFContainer().mdfGetRoot();
				if (mdfContainerRoot != null)
					return mdfContainerRoot.mdfIsCheckedOutInDB();
			}
		}
		return true;
	}

	@Deprecated
	protected boolean mdfContextAttributesChangable ()
	{
		if (repository.isCheckAccess())
			return MDFObjectUtil.areContextAttributeChangeable (this, null);
		else
			return true;
	}

	protected boolean mdfContextAttributesChangable (String attributeName)
	{
		// A refusal fires an event with reason NOT_CHECKEDOUT before returning false, so listeners
		// learn why the change did not happen.
		if (repository.isCheckAccess())
			if (!MDFObjectUtil.areContextAttributeChangeable (this, attributeName))
			{
				((MDFOutermostPackageImpl) mdfGetOutermostPackage())
						.fireRefuseActionAttributeChange (this, attributeName,
								RefuseReason.NOT_CHECKEDOUT);
				return false;
			}
		return true;
	}

	@Deprecated
	public boolean mdfIsSyncedArtefact ()
	{
		return true;
	}

	@Override
	public boolean mdfIsReadOnlyArtifact ()
	{
		return repository.mdfIsReadOnlyArtifact (this);
	}

	@Override
	public void mdfSetReadOnlyArtifact (boolean isReadOnlyArtifact)
	{
		if (isReadOnlyArtifact)
			repository.mdfAddToReadOnlyArtifacts (this);
		else
			repository.mdfRemoveFromReadOnlyArtifacts (this);
	}

	@Override
	public IStatus mdfCleanContextInformation (MDFCleanConfiguration configuration)
	{
		// An unchangeable object returns a single IMMUTABLE status and cleans nothing.
		if (refIsAllowedToChange())
		{
			List<IStatus> localResults = new ArrayList<IStatus>();
			MofClass mc = (MofClass) refMetaObject();
			if (configuration._cleanContextAttributes)
			{
				mdfCleanContextAttributes (mc, localResults, configuration);
			}
			if (configuration._cleanExternalRelations)
			{
				mdfCleanContextRelations (localResults, configuration);
			}
			// Each failure is collected rather than thrown, so one bad attribute or relation does
			// not stop the rest from being cleaned.
			if (localResults.size() == 0)
				return Status.OK_STATUS;
			else
				return new MultiStatus (
						"vellavex.mdf",
						0,
						localResults.toArray (new IStatus[localResults.size()]),
						Messages.getString ("MDFObjectImpl.CleanContextInformation.InformationsOccurred"), null); 
		}
		else
		{
			// The severity is INFO instead of ERROR when IMMUTABLE is in the configuration's
			// ignored failures.
			return new ResultStatus (getSeverity (configuration, MDFCleanFailures.IMMUTABLE),
					"vellavex.mdf", MessageFormat.format (
							Messages.getString ("MDFObjectImpl.CleanContextInformation.ObjectImmutable"), this), //$NON-NLS-1$ 
					MDFCleanFailures.IMMUTABLE);
		}
	}

	private void mdfCleanContextRelations (List<IStatus> localResults,
			MDFCleanConfiguration configuration)
	{
		Collection<Pair<AssociationEnd, AssociationEnd>> associationEnds = MDFObjectUtil
				.getAssociationEnds (this);
		// Association ends are keyed by the role name of their second end, matching the names
		// mdfGetReferences uses.
		Map<String, Pair<AssociationEnd, AssociationEnd>> assocsByRoleName = new HashMap<String, Pair<AssociationEnd, AssociationEnd>>();
		for (Pair<AssociationEnd, AssociationEnd> pair : associationEnds)
		{
			assocsByRoleName.put (pair.getValue2().getName(), pair);
		}
		Map<String, Object> references = new HashMap<String, Object>();
		mdfGetReferences (references);
		for (Map.Entry<String, Object> curEntry : references.entrySet())
		{
			String key;
			
			// Reference keys may be qualified with dots; only the part after the last dot is the
			// role name, e.g. "a.b.role" gives "role".
			int relationIdIndex = curEntry.getKey().lastIndexOf('.');
			if (relationIdIndex > -1)
			{
				key = curEntry.getKey().substring (relationIdIndex + 1);
			}
			else
				key = curEntry.getKey();
			Pair<AssociationEnd, AssociationEnd> pair = assocsByRoleName.get (key);
			// Composite relations and roles tagged isTypeOf or requiresCheckIn are structural and
			// never cleaned here.
			if (pair.getValue1().getAggregation() != AggregationKindEnum.COMPOSITE
					&& pair.getValue2().getAggregation() != AggregationKindEnum.COMPOSITE
					&& !hasTypeOfOrRequiresCheckInTag (pair.getValue2().getTag()))
			{
				if (!hasWriteAccess (key))
				{
					localResults.add (new ResultStatus (
							getSeverity (configuration, MDFCleanFailures.MISSING_WRITE_ACCESS_TO_ROLE),
							"vellavex.mdf",
							MessageFormat.format (
									Messages.getString ("MDFObjectImpl.CleanContextInformation.MissingWriteAccessToRole"), key, this), //$NON-NLS-1$
							MDFCleanFailures.MISSING_WRITE_ACCESS_TO_ROLE));
				}
				else if (curEntry.getValue() instanceof MDFObject)
				{
					MDFObject other = (MDFObject) curEntry.getValue();
					// The nearest common parent of this and the target decides whether the
					// relation may be removed.
					MDFObject commonParent = mdfFindNearestCommonParent (this, other);
					// remove relation when allowed
					if (hasReusages (commonParent))
					{
						localResults.add (new ResultStatus (getSeverity (configuration,
								MDFCleanFailures.REUSED_CONTEXT_RELATION),
								"vellavex.mdf",
								MessageFormat.format (
										Messages.getString ("MDFObjectImpl.CleanContextInformation.ReusedContextRelation"), key, this, commonParent), 
								MDFCleanFailures.REUSED_CONTEXT_RELATION)); 
					}
					else if (!commonParent.refIsAllowedToChange())
					{
						localResults.add (new ResultStatus (getSeverity (configuration,
								MDFCleanFailures.CONTEXT_IMMUTABLE),
								"vellavex.mdf",
								MessageFormat.format (
										Messages.getString ("MDFObjectImpl.CleanContextInformation.ContextObjectImmutable"), key, this, commonParent), 
								MDFCleanFailures.CONTEXT_IMMUTABLE));
					}
					else
					{
						// Clearing through mdfSetValue runs the normal setter path for a
						// single-valued reference.
						mdfSetValue(key, null);
					}
				}
				else if (curEntry.getValue() instanceof Collection)
				{
					Collection<?> relatedObjectsCol = (Collection<?>) curEntry.getValue();
					// Iterates over a copy because elements are removed from the live collection
					// inside the loop.
					for (Object obj : relatedObjectsCol.toArray())
					{
						if (obj instanceof MDFObject)
						{
							MDFObject other = (MDFObject) obj;
							MDFObject commonParent = mdfFindNearestCommonParent (this, other);
							// remove relation when allowed
							if (MDFObjectUtil.isReUsed (commonParent))
							{
								localResults.add (new ResultStatus (getSeverity (configuration,
										MDFCleanFailures.REUSED_CONTEXT_RELATION),
										"vellavex.mdf",
										MessageFormat.format (
												Messages.getString ("MDFObjectImpl.CleanContextInformation.ReusedContextRelation"), key, this, commonParent), 
										MDFCleanFailures.REUSED_CONTEXT_RELATION)); 
							}
							else if (commonParent != null && !commonParent.refIsAllowedToChange())
							{
								localResults.add (new ResultStatus (getSeverity (configuration,
										MDFCleanFailures.CONTEXT_IMMUTABLE),
										"vellavex.mdf",
										MessageFormat.format (
												Messages.getString ("MDFObjectImpl.CleanContextInformation.ContextObjectImmutable"), key, this, commonParent), 
										MDFCleanFailures.CONTEXT_IMMUTABLE));
							}
							else
							{
								relatedObjectsCol.remove (obj);
							}
						}
						else
						{
							// resolve to MOF error
							localResults
									.add (new Status (
											Status.ERROR,
											"vellavex.mdf",
											MessageFormat.format (
													Messages.getString ("MDFObjectImpl.CleanContextInformation.NonMDFObjectEnd"), key, this, obj))); //$NON-NLS-1$
						}
					}
				}
				else if (curEntry.getValue() != null)
				{
					// resolve to MOF error
					localResults
							.add (new Status (
									Status.ERROR,
									"vellavex.mdf",
									MessageFormat.format (
											Messages.getString ("MDFObjectImpl.CleanContextInformation.NonMDFObjectCollection"), key, this))); //$NON-NLS-1$
				}
			}
		}
	}

	private boolean hasReusages (MDFObject commonParent)
	{
		// Reuse known to the database wins; otherwise the relation counts as reused when its
		// container type has more than one instance and reusable containers are supported.
		if (repository.getDB().hasReusages (this))
			return true;
		else
		{
			Log.warning ("{0} has to model-access", new Object[]
			{ this });
			if (repository.hasReusableContainerSupport()
					&& commonParent.mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances()
							.size() > 1)
			{
				return true;
			}
		}
		return false;
	}

	private void mdfCleanContextAttributes (MofClass mc, List<IStatus> localResults, MDFCleanConfiguration configuration)
	{
		for (Attribute attribute : MDFObjectUtil.getAllAttributes (mc))
		{
			if (attribute.getAttributeKind() == AttributeKindEnum.CONFIGURATION_ATTRIBUTE
					|| attribute.getAttributeKind() == AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE)
			{
				// Configuration attributes are reset to the initial value from the metamodel
				// through the model bridge; a bridge failure is logged, not added to the results.
				if (hasWriteAccess (attribute.getName()))
				{
					try
					{
                        ((IMDFModelBridge)repository.getModelBridge()).writeAttributeOnObject (
								attribute.getName(),
								attribute.getInitialValue(), this);
					}
					catch (GModelBridgeException e)
					{
						Log.logException (
								"Could not clean context information on object {0} for attribute {1}", e, //$NON-NLS-1$
								new Object[]
								{ getUUID(), attribute.getName() });
					}
				}
				else
				{
					localResults.add (new Status (getSeverity (configuration,
							MDFCleanFailures.MISSING_WRITE_ACCESS_TO_ATTRIBUTE),
							"vellavex.mdf",
							MessageFormat.format (
									Messages.getString ("MDFObjectImpl.CleanContextInformation.MissingWriteAccessToAttribute"), attribute.getName(), this))); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Returns INFO if any given failure kind is in the configuration's ignored failures, otherwise
	 * ERROR.
	 */
	private int getSeverity (MDFCleanConfiguration configuration,
			MDFCleanFailures...failureChecks)
	{
		for (MDFCleanFailures cleanFailures : failureChecks)
		{
			if (configuration._ignoreFailures.contains (cleanFailures))
				return IStatus.INFO;
		}
		return IStatus.ERROR;
	}

	private boolean hasTypeOfOrRequiresCheckInTag (List<?> tags)
	{
		return hasTag (tags, "isTypeOf", "requiresCheckIn");
	}

	private boolean hasTag (List<?> tags, String... tagNames)
	{
		// Every element must be a Tag; any other element raises ClassCastException.
		for (Object object : tags)
		{
			Tag tag = (Tag) object;
			for (String curTagName : tagNames)
			{
				if (curTagName.equals (tag.getTagId()))
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean mdfIsSystemAttribute (String attributeName)
	{
		return false;
	}

	@Override
	public void checkForReuseInHierarchy (MDFObject possibleReUseRoot)
	{
		if (!repository.isCheckAccess())
		{
			return;
		}
		// Only container roots in a package with reusable-container support are checked; other
		// targets are accepted without a walk.
		if (possibleReUseRoot != null && possibleReUseRoot.mdfIsMDFContainerRoot() && possibleReUseRoot.mdfGetOutermostPackage().hasReusableContainerSupport())
		{
			MDFObject nextParent = this;
			ComposedUUID possibleReUseRootUUID = ComposedUUIDParser
					.parseComposedUUID (possibleReUseRoot.getUUID());
			if (possibleReUseRoot.mdfGetMDFContainer() != null)
			{
				// Walks from this object up through its composites to the top.
				while (nextParent != null)
				{
					// An ancestor in a different container of the same container type means a
					// reuse of the target is already in the hierarchy, which would nest a
					// container in itself.
					if (nextParent.mdfGetMDFContainer() != possibleReUseRoot.mdfGetMDFContainer()
							&& nextParent.mdfGetMDFContainer() != null
							&& nextParent.mdfGetMDFContainer().mdfGetContainerType() != null
							&& nextParent.mdfGetMDFContainer().mdfGetContainerType()
									.equals (
											possibleReUseRoot.mdfGetMDFContainer()
													.mdfGetContainerType()))
					{
						throw new GIllegalReuseException (
								"Object can not be added as child, because a reuse of it is already in hierarchy", 
								possibleReUseRoot);
					}
					// do not allow nesting of different revisions
					ComposedUUID nextParentUUID = ComposedUUIDParser
							.parseComposedUUID (nextParent.getUUID());
					// Revisions of one object may not nest: with the same object UUID, a
					// relative-revision target is refused when the ancestor is absolute or has a
					// relative revision not greater than the target's. An absolute target is
					// refused when the ancestor is absolute with a revision not above the
					// target's.
					if (possibleReUseRootUUID.getObjectUUID().equals (
							nextParentUUID.getObjectUUID()))
					{
						if (possibleReUseRootUUID.isRelativeRevision())
						{
							if (!nextParentUUID.isRelativeRevision()
									|| nextParentUUID.getRelativeRevision() <= possibleReUseRootUUID
											.getRelativeRevision())
							{
								throw new GIllegalModelAccessException (
										MessageFormat.format ("Object with uuid {0} can not be added because in parent hierarchy is an artifact with a lower revision ({1}) ", possibleReUseRoot.getUUID(), nextParent.getUUID()), nextParent);
							}
						}
						else
						{
							if (!nextParentUUID.isRelativeRevision()
									&& possibleReUseRootUUID.getRevisionAsNumber() >= nextParentUUID
											.getRevisionAsNumber())
							{
								throw new GIllegalModelAccessException (
										MessageFormat.format ("Object with uuid {0} can not be added because in parent hierarchy is an artifact with a lower revision ({1}) ", possibleReUseRoot.getUUID(), nextParent.getUUID()), nextParent);
							}
						}
					}
					nextParent = nextParent.refImmediateComposite();
				}
			}
		}
	}

	protected void checkCreationRightsInRightsmanagement ()
	{
		// Creation is checked only with rights management active and the activator present; a
		// missing authority provider only logs a warning.
		if (repository.isRightsManagementActive()
				&& MDFActivator.getDefault() != null)
		{
			IAuthorityProvider authProvider = MDFActivator.getDefault().getAuthorityProvider();
			if (authProvider != null)
			{
				MDFClass metaClass = (MDFClass) refGetClass();
				RefEnum authorityEnum = authProvider.getMetaClassAuthority (metaClass);
				// Creation is allowed with either the creation authority or the
				// creation-without-lock authority; otherwise a refusal event fires before the
				// exception.
				if (!authProvider.getCreationAuthorityEnum()
						.equals (authorityEnum)
						&& !authProvider
								.getCreationWithoutLockAuthorityEnum().equals (authorityEnum))
				{
					repository.fireRefuseActionCreationAccess (metaClass);
					throw new IllegalAuthorityCreateException (MessageFormat.format (
							"Insufficient Privilegs for the User to create {0}", metaClass.getClass().getName()), metaClass);  
				}
			}
			else
				Log.warning ("Authority Provider is not present.", new Object[0]); 
		}
	}
}
