package ru.jallezo.mdf.impl;

/**
 * Контейнер исходной информации о связи на основе "многополья" флагов. 
 * Информация описывается относительно стороны (исходного объекта ссылки, для которого запросили информацию). 
 */
public class MDFRelationInfo {
	
	/**
	 * One bit per property, so the flags combine with OR. For example, 0x0001|0x0040 = 0x0041
	 * means multiple and composite on the target side.
	 */
	public static short TO_TARGET_IS_MULTIPLE = 0x0001;
	public static short TO_SOURCE_IS_MULTIPLE = 0x0002;
	public static short TO_TARGET_IS_ORDERED = 0x0004;
	public static short TO_SOURCE_IS_ORDERED = 0x0008;
	
	public static short TO_TARGET_IS_TYPE_OF = 0x0010;
	public static short TO_SOURCE_IS_TYPE_OF = 0x0020;
	
	public static short TO_TARGET_IS_COMPOSITE = 0x0040;
	public static short TO_SOURCE_IS_COMPOSITE = 0x0080;
	
	public static short TO_TARGET_IS_REQUIRES_SHARED_LOCK = 0x0100;
	public static short TO_SOURCE_IS_REQUIRES_SHARED_LOCK = 0x0200;
	
	/**
	 * Указывает, что при удалении отношения на стороне "от исходного обекта" не нужно защелкивать исходную сторону эксклюзивно.
	 */
	public static short TO_SOURCE_IS_IGNORE_LOCK = 0x0400;
	
	/**
	 * Указывает, что при удалении отношения на стороне "к целевому обекту" не нужно защелкивать целевую сторону эксклюзивно.
	 */
	public static short TO_TARGET_IS_IGNORE_LOCK = 0x0800;
	
	/**
	 * Указывает, что порядок следования участников связи важен и не может абстрагироваться от уровня репозитория.
	 */
	public static short TO_SOURCE_IS_ORDER_RELEVANT = 0x1000;
	
	/**
	 * Указывает, что порядок следования участников связи важен и не может абстрагироваться от уровня репозитория.
	 */
	public static short TO_TARGET_IS_ORDER_RELEVANT = 0x2000;
	
	/**
	 * Указывает, что в данной ссылке содержится ссылка на МС которая использована для синхронизации.
	 * Такие связи формируются только самой репозиторией.
	 */
	public static short RELATION_IS_STRUCTURED_SYNC = 0x4000;

	/**
	 * Starts at 0, meaning no property is set; every is... getter returns false for it.
	 */
	private short flags = 0;
	
	private String _roleName;
	private String _oppositeRoleName;
	
	@Deprecated
	public MDFRelationInfo (final short flags) {
		this.flags = flags;
	}
	
	/**
	 * The single role name is stored as the opposite role; getRoleName stays null.
	 */
	@Deprecated
	public MDFRelationInfo (final short flags, String _roleName) {
		this.flags = flags;
		this._oppositeRoleName = _roleName;
	}
	
	/**
	 * The two names are crossed: the second parameter becomes getOppositeRoleName and the third
	 * becomes getRoleName.
	 */
	public MDFRelationInfo (final short flags, String _roleName, String _opposRoleName) {
		this.flags = flags;
		this._oppositeRoleName = _roleName;
		this._roleName = _opposRoleName;		
	}	

	/**
	 * Кратность на стороне к целевому объекту больше 1?
	 */
	public boolean isToTargetMultiple() {
		// Compares the masked value with the mask, so only this bit matters whatever else is set.
		if ((flags & TO_TARGET_IS_MULTIPLE) == TO_TARGET_IS_MULTIPLE)
			return true;
		return false;
	}

	/**
	 * Кратность на стороне от исходного объекта больше 1?
	 */
	public boolean isToSourceMultiple() {
		if ((flags & TO_SOURCE_IS_MULTIPLE) == TO_SOURCE_IS_MULTIPLE)
			return true;
		return false;
	}

	/**
	 * Кратность на стороне к целевому объекту больше 1 and is Ordered?
	 */	
	public boolean isToTargetIsOrdered() {
		if ((flags & TO_TARGET_IS_ORDERED) == TO_TARGET_IS_ORDERED)
			return true;
		return false;
	}

	/**
	 * Кратность на стороне от исходного объекта больше 1 and is Ordered?
	 */	
	public boolean isToSourceIsOrdered() {
		if ((flags & TO_SOURCE_IS_ORDERED) == TO_SOURCE_IS_ORDERED)
			return true;
		return false;
	}

	/**
	 * Сторона "к целевому объекту" является типом?
	 */	
	public boolean isToTargetIsTypeOf() {
		if ((flags & TO_TARGET_IS_TYPE_OF) == TO_TARGET_IS_TYPE_OF)
			return true;
		return false;
	}
	
	/**
	 * Сторона "от исходного объекта" является типом?
	 */
	public boolean isToSourceIsTypeOf() {
		if ((flags & TO_SOURCE_IS_TYPE_OF) == TO_SOURCE_IS_TYPE_OF)
			return true;
		return false;
	}

	/**
	 * Сторона "к целевому объекту" является композитой?
	 */	
	public boolean isToTargetIsComposite() {
		if ((flags & TO_TARGET_IS_COMPOSITE) == TO_TARGET_IS_COMPOSITE)
			return true;
		return false;
	}

	/**
	 * Сторона "от исходного объекта" является композитой?
	 */	
	public boolean isToSourceIsComposite() {
		if ((flags & TO_SOURCE_IS_COMPOSITE) == TO_SOURCE_IS_COMPOSITE)
			return true;
		return false;
	}

	/**
	 * Сторона "к целевому объекту" требует использований shared lock'а
	 */
	public boolean isToTargetRequiresSharedLock() {
		if ((flags & TO_TARGET_IS_REQUIRES_SHARED_LOCK) == TO_TARGET_IS_REQUIRES_SHARED_LOCK)
			return true;
		return false;
	}

	/**
	 * Сторона "от исходного объекта" требует использований shared lock'а
	 */
	public boolean isToSourceRequiresSharedLock() {
		if ((flags & TO_SOURCE_IS_REQUIRES_SHARED_LOCK) == TO_SOURCE_IS_REQUIRES_SHARED_LOCK)
			return true;
		return false;
	}

	
	/**
	 * Целевой тип является комплексным типом? Пока всегда false.
	 */
	public boolean isTargetComplexType(String typeId) {
		// Ignores typeId and always returns false.
		return false;
	}

	/**
	 * Исходный тип является комплексным типом? Пока всегда false.
	 */
	public boolean isSourceComplexType(String typeId) {
		return false;
	}
	
	/**
	 * Нужно ли игнорировать защелкивание на стороне "к нашему объекту", если делается операция удаления
	 */
	public boolean isToSourceIgnoreLockForRemove() {
		if ((flags & TO_SOURCE_IS_IGNORE_LOCK) == TO_SOURCE_IS_IGNORE_LOCK)
			return true;
		return false;
	}
	
	/**
	 * Нужно ли игнорировать защелкивание на стороне "от нашего объекта", если делается операция удаления
	 */
	public boolean isToTargetIgnoreLockForRemove() {
		if ((flags & TO_TARGET_IS_IGNORE_LOCK) == TO_TARGET_IS_IGNORE_LOCK)
			return true;
		return false;
	}	

	/**
	 * Важен ли порядок следования участников со стороны исходного объекта?
	 */
	public boolean isToSourceOrderRelevant() {
		if ((flags & TO_SOURCE_IS_ORDER_RELEVANT) == TO_SOURCE_IS_ORDER_RELEVANT)
			return true;
		return false;
	}

	/**
	 * Важен ли порядок следования участников со стороны целевого объекта?
	 */
	public boolean isToTargetOrderRelevant() {
		if ((flags & TO_TARGET_IS_ORDER_RELEVANT) == TO_TARGET_IS_ORDER_RELEVANT)
			return true;
		return false;
	}
	
	/** 
	 * @return имя противоположной роли, может быть null
	 */
	public String getOppositeRoleName() {
		return _oppositeRoleName;
	}

	/**
	 * Сторона "от исходного объекта" содержит ссылку на элемент синхронизации, который реализует
	 * эту связь и формируется только самой репозиторией
	 */
	public boolean isStructureSyncRelation() {
		// 0x4000 still fits in a positive short, so the masked value equals the mask without sign
		// issues.
		if ((flags & RELATION_IS_STRUCTURED_SYNC) == RELATION_IS_STRUCTURED_SYNC)
			return true;
		return false;
	}
	
	/**
	 * @return имя роли, может быть null
	 */
	public String getRoleName() {
		return _roleName;
	}
	/**
	 * Сырые флаги
	 */
	short getFlags() {
		// Package-private so callers outside this package see flags only through the named
		// getters.
		return flags;
	}
}
