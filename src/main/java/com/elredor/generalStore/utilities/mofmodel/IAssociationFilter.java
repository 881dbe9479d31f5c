package com.elredor.generalStore.utilities.mofmodel;

import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;

/**
 * Removes open association ends from a clone environment before the relations of copied objects
 * are rebuilt.
 */
public interface IAssociationFilter {

	/**
	 * Removes the association ends that must not be rebuilt from the open association map of the
	 * clone environment.
	 * 
	 * @param p the outermost package the copied objects come from
	 */
	void filterAssociationsEnd(MDFOutermostPackage p, MDFObjectImpl.CloneEnvironment cloneEnvironment);
}
