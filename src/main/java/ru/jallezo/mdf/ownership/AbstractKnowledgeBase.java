/*
 * Answers whether an object's class, or one attribute of it, matters for synchronization, by
 * looking up the object's interface class in a subclass-supplied map from interface classes to
 * attribute names. Both checks are synchronized on this instance.
 */
package ru.jallezo.mdf.ownership;

import vellavex.utilities.collections.MultiValueMap;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.List;

import ru.jallezo.mdf.ext.MDFObject;

public abstract class AbstractKnowledgeBase implements IKnowledgeBase{

	public synchronized boolean isSyncRelevant(MDFObject mdfObject, String mdfAttributeName){
		Class iClass = MDFObjectUtil.getInterfaceClass(mdfObject);
		List syncRelevantAttribute = getMap().get(iClass);
		// A missing or empty list means no attribute of that class is sync-relevant.
		if(syncRelevantAttribute == null || syncRelevantAttribute.size() == 0){
			return false;
		}
		if(syncRelevantAttribute.contains(mdfAttributeName)){
			return true;
		}
		return false;
	}
	
	protected abstract MultiValueMap<Class<? extends MDFObject>, String> getMap();
	
	public synchronized boolean isSyncRelevantClass(MDFObject mdfObject) {
		Class iClass = MDFObjectUtil.getInterfaceClass(mdfObject);
		return getMap().containsKey(iClass);
	}
}
