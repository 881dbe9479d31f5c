/*
 * Contract for the comparison settings object. Extending Cloneable lets implementations use
 * Object.clone, and clone is redeclared public so that callers can copy the settings before
 * changing them.
 */
package vellavex.mdf.modelcompare.helper;

import vellavex.mdf.modelcompare.IMetaClassAttributeInfoProvider;

public interface ICompareEnvironment extends Cloneable
{
	public boolean isIgnoreContext();
	public boolean isIgnoreMetaClass();
	public void setIgnoreMetaClass(boolean ignoreMetaClass);
	public void setIgnoreContext(boolean ignoreContext);
	public ICompareEnvironment clone();
	public void setJustRootCompare(boolean justRootCompare);
	public boolean isJustRootCompare();
	public boolean isRightToLeftCheck();
	public void setRightToLeftCheck(boolean rightToLeftCheck);
	public IMetaClassAttributeInfoProvider getMetaClassAttributeProvider();
}
