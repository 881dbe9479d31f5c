package ru.jallezo.mdf.ext;

import ru.jallezo.mdf.impl.MDFObjectImpl.CloneEnvironment;

/**
 * OSGi service told of every clone made, so it can adjust the clone after the copy.
 */
public interface IMDFModifyCloneService
{
	/**
	 * Called once the original has been cloned, with the environment of that clone.
	 */
	public void artifactHasBeenCloned(MDFObject original, MDFObject clone, CloneEnvironment env);
}
