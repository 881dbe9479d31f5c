/*
 * Base for container knowledge bound to one outermost package. Subclasses supply the immediate
 * package, the MOF name and the names of parent and child knowledge. mdfGetMetaObject uses the
 * package and the MOF name to find and cache the matching MofContainer.
 */
package ru.jallezo.mdf.ext;

import java.util.Collection;

import javax.jmi.model.MofContainer;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public abstract class MDFContainerKnowledge
{
	protected MDFOutermostPackage repository = null;
	private MofContainer mofContainer = null;
	
	public MDFContainerKnowledge(MDFOutermostPackage repositoryInfo)
	{
		repository = repositoryInfo;
	}
	
	public MDFOutermostPackage mdfGetOutermostPackage()
	{
		return repository;
	}
	
	public MofContainer mdfGetMetaObject()
	{
		// Lookup is lazy and cached, but a null result (no meta object, or no match in its
		// contents) is not cached, so the lookup repeats on the next call.
		if(mofContainer==null)
		{
			RefObject metaObject = refImmediatePackage().refMetaObject();
			if(metaObject!=null)
			{
				// The cast requires the package's meta object to be an MDFObjectImpl.
				Collection<MDFObject> contents = (Collection<MDFObject>) ((MDFObjectImpl)metaObject).mdfGetValue("contents");
				mofContainer = MDFOutermostPackageImpl.lookupContainer(contents, mdfGetMofName());
			}
		}
		
		return mofContainer;
	}
	
	public abstract RefPackage refImmediatePackage();
	
	public abstract String mdfGetMofName();
	
	public abstract Collection<String> mdfGetParentContainerKnowledge();
	
	public abstract Collection<String> mdfGetChildContainerKnowledge();
}
