/*
 * Holds the mutable flags and the attribute-info provider that steer one model comparison. The
 * default constructor leaves every flag false and the provider null, and the other two
 * constructors set either the context flag or the provider. clone gives a field copy, so a caller
 * can change flags on the copy without touching the original.
 */
package vellavex.mdf.modelcompare.helper;

import vellavex.log.Log;
import vellavex.mdf.modelcompare.IMetaClassAttributeInfoProvider;

public class CompareEnvironment  implements ICompareEnvironment 
{
	private boolean ignoreContext = false; 
	private boolean ignoreMetaClass = false;
	private boolean justRootCompare = false;
	private boolean rightToLeftCheck = false;
	private IMetaClassAttributeInfoProvider metaClassAttributeProvider;
	public CompareEnvironment(){}
	public CompareEnvironment(boolean ignoreContext)
	{
		this.ignoreContext = ignoreContext;
	}
	public CompareEnvironment(IMetaClassAttributeInfoProvider metaClassAttributeProvider)
	{
		this.metaClassAttributeProvider = metaClassAttributeProvider;
	}
	public boolean isIgnoreContext()
	{
		return ignoreContext;
	}
	public void setIgnoreContext(boolean ignoreContext) 
	{
		this.ignoreContext = ignoreContext;
	}
	public boolean isIgnoreMetaClass() 
	{
		return ignoreMetaClass;
	}
	public void setIgnoreMetaClass(boolean ignoreMetaClass) 
	{
		this.ignoreMetaClass = ignoreMetaClass;
	}
	/**
	 * Object.clone copies the fields one by one, so the clone shares the same provider instance.
	 * If cloning fails, the exception is logged and null is returned.
	 */
	public ICompareEnvironment clone()
	{
		ICompareEnvironment clonedEnv = null;
		try {
			clonedEnv = (ICompareEnvironment)super.clone();
		} catch (CloneNotSupportedException e) {
			Log.logException("",e, new Object[]{});
		}
		return clonedEnv;
	}
	public boolean isJustRootCompare() 
	{
		return justRootCompare;
	}
	public void setJustRootCompare(boolean justRootCompare) 
	{
		this.justRootCompare = justRootCompare;
	}
	public boolean isRightToLeftCheck() {
		return rightToLeftCheck;
	}

	public void setRightToLeftCheck(boolean rightToLeftCheck) {
		this.rightToLeftCheck = rightToLeftCheck;
	}
	public IMetaClassAttributeInfoProvider getMetaClassAttributeProvider() 
	{
		return this.metaClassAttributeProvider;
	}
}
