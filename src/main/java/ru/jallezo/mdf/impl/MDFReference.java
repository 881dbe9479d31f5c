package ru.jallezo.mdf.impl;

import vellavex.utilities.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Представляет собой ссылку на связанный объект 
 */
public class MDFReference implements Iterable<MDFObject> {
	
	/**
	 * Объект, с которого начинается ссылка 
	 */
	private final MDFObject _source;
	
	/**
	 * Роль прикрепленного объекта к исходному
	 */
	private final String _roleName;
	
	/**
	 * Опосредованная роль исходного объекта к прикрепленному
	 */
	private final String _oppositeRoleName;
	
	/**
	 * Полное имя от корневой фабрики в рамках текущей репозитории к прикрепленному объекту
	 */
	private final String roleNameFullyQualified;
	
	/**
	 * Полное имя от корневой фабрики в рамках текущей репозитории к исходному объекту
	 */
	private final String oppositeRoleNameFullyQualified;
	
	/**
	 * Целевой объект, может быть коллекцией (List, Set...), если кратность на стороне t1 или t2 ссылки больше 1. 
	 */
	private final Object target;
	
	/**
	 * Flags describing both ends of the relation; the iterator filters references only through
	 * this object, so it must not be null.
	 */
	private final MDFRelationInfo relationInfo;
	
	public MDFReference(MDFObject object, Object target, String roleName, String oppositeRoleName, String roleNameFullyQualified, String oppositeRoleNameFullyQualified, MDFRelationInfo relationInfo) {
		_source = object;
		this.roleNameFullyQualified = roleNameFullyQualified;
		this.oppositeRoleNameFullyQualified = oppositeRoleNameFullyQualified;
		_roleName = roleName;
		_oppositeRoleName = oppositeRoleName;
		this.target = target;
		this.relationInfo = relationInfo;
	}
	
	/**
	 * Kept for callers that still pass separate booleans; relation info registered on the source's
	 * class wins over those booleans.
	 */
	@Deprecated
	public MDFReference(MDFObject object, Object target, String roleName, String oppositeRoleName, String roleNameFullyQualified, String oppositeRoleNameFullyQualified, boolean toSourceIsComposite, boolean toTargetIsComposite, boolean toSourceIsTypeOf, boolean toTargetIsTypeOf, boolean toTargetIsMultiple) {
		_source = object;
		this.roleNameFullyQualified = roleNameFullyQualified;
		this.oppositeRoleNameFullyQualified = oppositeRoleNameFullyQualified;
		_roleName = roleName;
		_oppositeRoleName = oppositeRoleName;
		this.target = target;
		// Requires a non-null object, because the source's class is asked for relation info before
		// any fallback.
		final MDFRelationInfo info = object.mdfGetClass().mdfGetRelationInfo(roleName);
		if (null == info) {
			short fwTmp = 0;
        	if (toSourceIsComposite) fwTmp |= MDFRelationInfo.TO_SOURCE_IS_COMPOSITE;
        	// The second boolean marks the target side as composite.
        	if (toTargetIsComposite) fwTmp |= MDFRelationInfo.TO_TARGET_IS_COMPOSITE;
        	if (toSourceIsTypeOf) fwTmp |= MDFRelationInfo.TO_SOURCE_IS_TYPE_OF;
        	if (toTargetIsTypeOf) fwTmp |= MDFRelationInfo.TO_TARGET_IS_TYPE_OF;
        	if (toTargetIsMultiple) fwTmp |= MDFRelationInfo.TO_TARGET_IS_MULTIPLE;
        	// Built only from flags, so this info carries no role names and its getters return
        	// null.
        	relationInfo = new MDFRelationInfo(fwTmp);
		}
		else
			relationInfo = info;
	}
	
	public MDFObject getSource() {
		return _source;
	}
	
	public String getRoleName() {
		return _roleName;
	}
	
	public String getOppositeRoleName() {
		return _oppositeRoleName;
	}

	public String getRoleNameFullyQualified() {
		return roleNameFullyQualified;
	}
	
	public String getOppositeRoleNameFullyQualified() {
		return oppositeRoleNameFullyQualified;
	}
	
	/**
	 * Целевой объект: отдельный объект, коллекция (List, Set...) или null
	 */
	public Object getTarget() {
		return target;
	}
	
	@Override
	public Iterator<MDFObject> iterator() {
		// A null target gives an empty iteration, so callers need no null check before a for-each
		// loop.
		if (null == target)
			return Collections.<MDFObject>emptySet().iterator();
	    if (target instanceof MDFObject)
	    	return Collections.singleton((MDFObject) target).iterator();
	    if (target instanceof Collection<?>)
	    	return CollectionUtils.toTargetTypedIterable((Collection<?>) target, MDFObject.class).iterator();
	    // A target that is neither an MDFObject nor a Collection makes this return null, not an
	    // empty iterator.
	    return null;
	}

	/**
	 * Информация о типах сторон отношения
	 */
	public MDFRelationInfo getRelationInfo() {
		return relationInfo;
	}
}
