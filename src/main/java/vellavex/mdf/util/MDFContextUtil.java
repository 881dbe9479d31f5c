/*
 * Resolves the model context of objects and outermost packages through the package's model access
 * (getDB().getContext()). A null package, null model access or null context yields null, while any
 * exception is rethrown as a RuntimeException with a localized message.
 */
package vellavex.mdf.util;

import vellavex.mdf.IMDFModelAccess;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import javax.jmi.reflect.RefObject;

import almeRel.ModelContextBase;
import almeRel.ScopedModelContext;

import ru.jallezo.mdf.ext.MDFBaseObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * A utility class for getting the model context of objects and outermost packages
 * 
 */
public class MDFContextUtil
{
	public static String getContextID(MDFBaseObject obj)
	{
		try
		{
			ModelContextBase context = getContextFromBaseObject(obj);
			if(context == null)
			{
				return null;
			}
			return context.getId();
		}
		catch(Exception e)
		{
			throw new RuntimeException(Messages.getString("RefObjectUtil.Exception.getContextID", obj), e);
		}
	}

	public static ModelContextBase getContextFromBaseObject(MDFBaseObject mdfBaseObj)
	{
		try
		{
			// getContextFromOutermostPackage already wraps its failures, so such errors arrive
			// wrapped twice.
			return getContextFromOutermostPackage(mdfBaseObj.mdfGetOutermostPackage());
		}
		catch(Exception e)
		{
			throw new RuntimeException(Messages.getString("RefObjectUtil.Exception.getContext", mdfBaseObj), e);
		}
	}

	public static String getContextID(MDFOutermostPackage mdfOP)
	{
		try
		{
			ModelContextBase context = getContextFromOutermostPackage(mdfOP);
			if(context == null)
			{
				return null;
			}
			return context.getId();
		}
		catch(Exception e)
		{
			throw new RuntimeException(Messages.getString("RefObjectUtil.Exception.getContextIDForOutermost"), e);
		}
	}

	private static ModelContextBase getContextFromOutermostPackage(MDFOutermostPackage mdfOP)
	{
		try
		{
			if(mdfOP == null)
			{
				return null;
			}
			IMDFModelAccess db = mdfOP.getDB();
			if(db == null)
			{
				return null;
			}
			return db.getContext();
		}
		catch(Exception e)
		{
			throw new RuntimeException(Messages.getString("RefObjectUtil.Exception.getContextIDForOutermost"), e);
		}
	}

	public static ModelContextBase getContext(RefObject refObj)
	{
		try
		{
			// Plain RefObjects are resolved to their outermost package through
			// MDFObjectUtil.getRepository rather than mdfGetOutermostPackage.
			MDFOutermostPackage mdfOP = MDFObjectUtil.getRepository(refObj);
			if(mdfOP == null)
			{
				return null;
			}
			IMDFModelAccess db = mdfOP.getDB();
			if(db == null)
			{
				return null;
			}
			return db.getContext();
		}
		catch(Exception e)
		{
			throw new RuntimeException(Messages.getString("RefObjectUtil.Exception.getContextID", refObj), e);
		}
	}

	/**
	 * For a ScopedModelContext the scope key is returned instead of the id; failures from
	 * getContext propagate as its RuntimeException.
	 */
	public static String getOriginalContextId(RefObject refObj)
	{
		ModelContextBase context = getContext(refObj);
		if(context != null)
		{
			if(context instanceof ScopedModelContext)
			{
				return ((ScopedModelContext)context).getScopeKey();
			}
			else
			{
				return context.getId();
			}
		}

		return null;
	}
}
