/*
 * Decides which exclusive or shared locks on the two ends of a relation are needed before a
 * relation of a source object is changed. Entry points either take an MDFRelationInfo directly or
 * resolve one from the source's class by role name. They fall back to the bridge's metamodel info
 * when the source is not an MDFObject or has no relation info. Both paths reduce the relation to
 * boolean facts about multiplicity, ordering, type-of, composition, checkout state and lock tags.
 * These feed one rule engine that starts by locking both ends and then drops or downgrades locks
 * in a fixed sequence of steps, later steps overriding earlier ones.
 */
package com.elredor.generalStore.utilities.mofmodel;

import vellavex.log.Log;
import vellavex.mdf.bridge.IMDFMetaModelInfo;
import vellavex.mdf.bridge.IMDFModelBridge;

import com.elredor.generalStore.model.ICheckoutable;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFRelationInfo;

/**
* Determines which locks on the source and the target object are required
* to change a relation between them.
*/
public class MDFAccessUtility
{
	//Don't change the order: the lock for the source comes first and the lock for the target follows.
    public enum Lock {SOURCE, TARGET, SOURCE_SHARED, TARGET_SHARED}; 

    /**
     * Rules run in order, each able to undo the previous ones: multiplicity, then type-of ends,
     * then composition, then the shared-lock tag, then the ignore-for-remove flags. At both call
     * sites an ordered end is always also a multiple end.
     */
    private static EnumSet<Lock> buildLockSet( 	final boolean targetIsMultiple, 
                              					final boolean targetIsSingle, 
    											final boolean targetIsOrdered,
    											final boolean targetIsTypeOf,
    											final boolean targetIsComposite, 
    											
    											final boolean targetRequiresSharedLock,
                                				
                              					final boolean sourceIsMultiple, 
    											final boolean sourceIsSingle,
    											final boolean sourceIsOrdered,
    											final boolean sourceIsTypeOf, 
    											final boolean sourceIsComposite, 
    											
    											final boolean sourceRequiresSharedLock,
                                				final boolean sourceIsCheckedout,
                                				final boolean targetIsCheckedout,
                                				final boolean sourceIsComplex,
                                				final boolean targetIsComplex,

                                				final boolean ignoreSourceLockForRemove,
                                				final boolean ignoreTargetLockForRemove,
                                				final boolean isToSourceOrderRelevant,
                                				final boolean isToTargetOrderRelevant
	)
	{
		// Both ends start exclusively locked; every following rule only removes, re-adds or swaps
		// these entries.
		Set<Lock> lockSet = new HashSet<Lock>();
   
		//Default lock is source and target!!
    	lockSet.add( Lock.SOURCE);
    	lockSet.add( Lock.TARGET);
    
		// Example: a multiple source end with a single target end gives {SOURCE}. Both single, or
		// both multiple and unordered, keeps both locks. Because of the else-if, the source lock
		// is not dropped here once the first test matches.
		if( ( sourceIsMultiple == true  &&  targetIsOrdered == true) || ( sourceIsMultiple == true  &&  targetIsSingle == true))
		{
			lockSet.remove( Lock.TARGET);
		}
		else if( ( targetIsMultiple == true  &&  sourceIsOrdered == true) || ( targetIsMultiple == true  &&  sourceIsSingle == true))
		{
			lockSet.remove( Lock.SOURCE);
		}
  
		// Only the source is examined when both ends are type-of. A checked-out complex object
		// keeps or regains its exclusive lock; anything else gets a shared lock instead. For
		// example, a type-of source that is not checked out ends as SOURCE_SHARED even if the
		// multiplicity step kept SOURCE.
		if( sourceIsTypeOf == true)
		{
			if( ( sourceIsCheckedout ==  true) && ( sourceIsComplex == true))
			{
				lockSet.add( Lock.SOURCE);
			}
			else
			{
				lockSet.remove( Lock.SOURCE);
				lockSet.add( Lock.SOURCE_SHARED);
			}
		}
		else if( targetIsTypeOf == true)
        {
			if( ( targetIsCheckedout ==  true) && ( targetIsComplex == true))
            {
                lockSet.add( Lock.TARGET);
            }
            else
            {
                lockSet.remove( Lock.TARGET);
                lockSet.add( Lock.TARGET_SHARED);
            }
        }
		// Composition is checked source first. For a composite source with a multiple target,
		// order relevance keeps SOURCE and drops TARGET; without it, SOURCE becomes SOURCE_SHARED.
		// An exclusive lock added here can sit next to a shared lock of the same end left by the
		// type-of step.
		if( sourceIsComposite == true)
		{
			if( targetIsMultiple == false)
			{
				lockSet.add( Lock.SOURCE);
			}
			else
			{
				if( isToTargetOrderRelevant == true)
				{
					lockSet.add( Lock.SOURCE);
					lockSet.remove( Lock.TARGET);
				}
				else
				{
					lockSet.remove( Lock.SOURCE);
					lockSet.add( Lock.SOURCE_SHARED);
				}
			}
		}
		else if( targetIsComposite == true)
		{
			if( sourceIsMultiple == false)
			{
				lockSet.add( Lock.TARGET);
			}
			else
			{
				if( isToSourceOrderRelevant == true)
				{
					lockSet.add( Lock.TARGET);
					lockSet.remove( Lock.SOURCE);
				}
				else
				{
					lockSet.remove( Lock.TARGET);
					lockSet.add( Lock.TARGET_SHARED);
				}
			}
		}
  
		// The tag is read globally from MDFObjectUtil, while the per-end flags come from the
		// relation. The shared lock is added even if earlier steps had already removed the
		// exclusive one.
		if( MDFObjectUtil.isRequiresSharedLockTagEnabled() == true)
		{
			// With the tag enabled, ends that require a shared lock get a shared lock instead of an exclusive one.
			if( sourceRequiresSharedLock == true)
			{
				lockSet.remove( Lock.SOURCE);
				lockSet.add( Lock.SOURCE_SHARED);
			}
			if( targetRequiresSharedLock == true)
			{
				lockSet.remove( Lock.TARGET);
				lockSet.add( Lock.TARGET_SHARED);
			}
		}
		//Ignore lock for remove if IgnoreLockForRemove Tag is set true.
        if( ignoreSourceLockForRemove == true)
        {
			lockSet.remove( Lock.SOURCE);
			lockSet.remove( Lock.SOURCE_SHARED);
        }
        if( ignoreTargetLockForRemove == true)
        {
			lockSet.remove( Lock.TARGET);
			lockSet.remove( Lock.TARGET_SHARED);
        }
    		    
        // Empty when both ends are ignored for remove. EnumSet.copyOf would throw
        // IllegalArgumentException on an empty HashSet, so noneOf covers that case. The returned
        // EnumSet iterates in declaration order.
        if( lockSet.isEmpty() == true)
        {
        	return EnumSet.noneOf( Lock.class);
        }
        return EnumSet.copyOf( lockSet);
	}
	
	/**
	 * The target is unknown here, so a type-of target cannot be judged complex: a warning is
	 * logged and the target gets a shared lock, unless the source is type-of too.
	 */
	public static EnumSet<Lock> getLocksForRoleName( final IMDFModelBridge<?,?,?> modelBridge, 
			final ICheckoutable source, final String rolename)
	{	
		EnumSet<Lock> locks = getLocksForRole( modelBridge, source, null, rolename);
		return locks;
	}
	
	/**
	 * The locks required to change the given role of the source when the target is not known yet.
	 */
	public static EnumSet<Lock> getRequiredLocks( final IMDFModelBridge<?,?,?> modelBridge,
			final ICheckoutable source, final String rolename)
	{
		return getLocksForRoleName( modelBridge, source, rolename);
	}

	/**
	 * Same as getLocksForRelationInfoWithRemoveFlag without checking the ignore-lock-for-remove flags.
	 */
	public static EnumSet<Lock> getLocksForRelationInfo( final ICheckoutable source, final ICheckoutable target,
			final MDFRelationInfo relationInfo)
	{
		return getLocksForRelationInfoWithRemoveFlag( source, target, relationInfo, false);
	}
	
	/**
	 * Get the required locks for changing active relation end on the relation info.
	 */
	public static EnumSet<Lock> getLocksForRelationInfoWithRemoveFlag( final ICheckoutable source, final ICheckoutable target,
			final MDFRelationInfo relationInfo, final boolean checkIgnoreLockForRemove)
	{
		// Ordered is forced false for a single end, so the multiplicity rule in buildLockSet sees
		// a consistent combination.
		boolean targetIsMultiple = relationInfo.isToTargetMultiple();
		boolean targetIsSingle = !targetIsMultiple;
		boolean targetIsOrdered = ( targetIsMultiple && relationInfo.isToTargetIsOrdered());
		boolean targetIsTypeOf = relationInfo.isToTargetIsTypeOf();
		boolean targetIsComposite = relationInfo.isToTargetIsComposite();
		
		boolean targetRequiresSharedLock = relationInfo.isToTargetRequiresSharedLock();
		
		boolean sourceIsMultiple = relationInfo.isToSourceMultiple();
		boolean sourceIsSingle =  !sourceIsMultiple;
		boolean sourceIsOrdered = ( sourceIsMultiple && relationInfo.isToSourceIsOrdered());
		boolean sourceIsTypeOf = relationInfo.isToSourceIsTypeOf();
		boolean sourceIsComposite = relationInfo.isToSourceIsComposite();
		boolean sourceRequiresSharedLock = relationInfo.isToSourceRequiresSharedLock();
		
		// source must not be null; a null target counts as not checked out.
		boolean sourceIsCheckedout = source.isCheckedout();
		
		boolean targetIsCheckedout = false;
		if( target != null)
		{
			targetIsCheckedout = target.isCheckedout();
		}
		
		boolean sourceIsComplex = false;
		boolean targetIsComplex = false;
		
		// Complexity is resolved only for type-of ends, because buildLockSet consults it only
		// there.
		if( sourceIsTypeOf == true)
		{
			sourceIsComplex = relationInfo.isSourceComplexType( source.getObjectClass());
		}
		
		if( targetIsTypeOf == true)
		{
			if( target != null)
			{
				targetIsComplex = relationInfo.isTargetComplexType( target.getObjectClass());
			}
			else
			{
                String msg = "Target is null - it is not possible to detect if a exclusive " +
                             "lock is needed to change relation";
                Log.warning( msg, new Object[0]);
			}
		}

		boolean ignoreLockForRemoveSource = false;
		boolean ignoreLockForRemoveTarget = false;
		// Only the remove path reads the ignore-for-remove tags; otherwise both stay false and no
		// lock is dropped by that step.
		if( checkIgnoreLockForRemove == true)
		{
			ignoreLockForRemoveSource = relationInfo.isToSourceIgnoreLockForRemove();
			ignoreLockForRemoveTarget = relationInfo.isToTargetIgnoreLockForRemove();
		}
		
		// Order relevance comes from the relation info here, so a composite end with a multiple
		// opposite may end up with a shared lock, unlike on the metamodel path.
		boolean toSourceIsOrderRelevant = relationInfo.isToSourceOrderRelevant();
		boolean toTargetIsOrderRelevant = relationInfo.isToTargetOrderRelevant();
		
		return buildLockSet( targetIsMultiple, targetIsSingle, targetIsOrdered, targetIsTypeOf,
				targetIsComposite, targetRequiresSharedLock, sourceIsMultiple, 
				sourceIsSingle, sourceIsOrdered, sourceIsTypeOf, sourceIsComposite, 
				sourceRequiresSharedLock, sourceIsCheckedout, targetIsCheckedout, 
				sourceIsComplex, targetIsComplex, ignoreLockForRemoveSource, 
				ignoreLockForRemoveTarget, toSourceIsOrderRelevant, toTargetIsOrderRelevant);
	}

	public static EnumSet<Lock> getLocksForRole( final IMDFModelBridge<?,?,?> modelBridge, 
			final ICheckoutable source, final ICheckoutable target, final String rolename)
	{
		EnumSet<Lock> locks = null;

		//remove the sphere from the rolename, because the relation info knows only the relation end name
		if( source instanceof MDFObject)
		{
			// The relation info is consulted first when available. A null info, or a source that
			// is not an MDFObject, falls through to the metamodel with the original role name.
			MDFRelationInfo relationInfo = ((MDFObject)source).mdfGetClass().mdfGetRelationInfo( MDFObjectUtil.shortenName( rolename));
			//without a relation info the locks are determined from the metamodel
			if( relationInfo != null)
			{
				locks = getLocksForRelationInfo( source, target, relationInfo);
				return locks;
			}
		}
		locks = getLocksFromMetaModel( modelBridge, source, target, rolename);
		return locks;
	}
    
    /**
     * Determines the required locks for a role from the metamodel information of the bridge.
     */
    private static EnumSet<Lock> getLocksFromMetaModel(final IMDFModelBridge<?,?,?> modelBridge, 
    		final ICheckoutable source, final ICheckoutable target, final String rolename)
    {
        //the rolename could be 'abc' or 'anotherSphere.abc'
        IMDFMetaModelInfo modelInfo = modelBridge.getMetamodelDependantStorage();
        
        // The role name is fully qualified against the source before every metamodel query, and
        // the opposite end's name is derived from it.
        String fqRolename = MDFObjectUtil.getFullyQualifiedRolename( source, rolename);
        String oppositeRolename = modelInfo.getOppositeRelationName( fqRolename);
        
        // Flags of the far end are read from the role itself, those of the near end from its
        // opposite. Composition is read crosswise: the source counts as composite when the role
        // itself is composite, and the target when the opposite is.
        boolean targetIsMultiple = modelInfo.isRelationMultiple( fqRolename);
        boolean targetIsSingle = !targetIsMultiple;
        boolean targetIsOrdered = ( targetIsMultiple && modelInfo.isRelationOrdered( fqRolename));
        boolean targetIsTypeOf = modelInfo.isTypeOfEnd( fqRolename);
        boolean targetIsComposite = modelInfo.isRelationComposite( oppositeRolename);
        
        boolean targetRequiresSharedLock = modelInfo.isRelationRequiresSharedLock( fqRolename);
        
        boolean sourceIsMultiple = modelInfo.isRelationMultiple( oppositeRolename);
        boolean sourceIsSingle = !sourceIsMultiple;
        boolean sourceIsOrdered = ( sourceIsMultiple && modelInfo.isRelationOrdered( oppositeRolename));
        boolean sourceIsTypeOf = modelInfo.isTypeOfEnd( oppositeRolename);
        
        boolean sourceIsComposite = modelInfo.isRelationComposite( fqRolename);
        
        boolean sourceRequiresSharedLock = modelInfo.isRelationRequiresSharedLock( oppositeRolename);
        
        boolean sourceIsCheckedout = source.isCheckedout();
        boolean targetIsCheckedout = false;
        if( target != null)
        {
            targetIsCheckedout = target.isCheckedout();
        }
        
        // Ignore-for-remove never applies on this path.
        boolean ignoreLockForRemoveSource = false;
        boolean ignoreLockForRemoveTarget = false;
        
        //To check if it is necessary to lock the object itself, the complex type must be looked for.
        boolean sourceIsComplex = false;
        boolean targetIsComplex = false;
        // Complexity comes from the metaobject of the object's class as found through the bridge.
        if( sourceIsTypeOf == true)
        {
            sourceIsComplex = MDFObjectUtil.isComplexType( MDFObjectUtil.getMetaObject( source.getObjectClass(), modelBridge));
        }
        
        if( targetIsTypeOf == true)
        {
            if( target != null)
            {
                targetIsComplex = MDFObjectUtil.isComplexType( MDFObjectUtil.getMetaObject( target.getObjectClass(), modelBridge));
            }
            else
            {
                String msg = "Target is null - it is not possible to detect if a exclusive " +
                             "lock is needed to change relation {0}";
                Log.warning( msg , new Object[] {rolename});
            }
        }
        
        // Both order-relevance flags are passed as true, so at the composite step a composite end
        // with a multiple opposite keeps its exclusive lock and drops the other end's. For
        // example, a composite source with a multiple target gives {SOURCE} at that step.
        return buildLockSet( 
                        targetIsMultiple, targetIsSingle, targetIsOrdered, targetIsTypeOf,
                        targetIsComposite, targetRequiresSharedLock,  
                        
                        sourceIsMultiple, sourceIsSingle, sourceIsOrdered, sourceIsTypeOf, 
                        sourceIsComposite, sourceRequiresSharedLock,
                        
                        sourceIsCheckedout, targetIsCheckedout, sourceIsComplex, targetIsComplex,
                        
                        ignoreLockForRemoveSource, ignoreLockForRemoveTarget, true, true);
    }
}
