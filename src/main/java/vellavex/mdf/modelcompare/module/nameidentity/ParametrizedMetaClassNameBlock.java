/*
 * Treats two objects as identical when the runtime class of each is the given class or a subtype
 * of it, which makes the block a pure type filter.
 */
package vellavex.mdf.modelcompare.module.nameidentity;

import vellavex.mdf.modelcompare.helper.ICompareEnvironment;

import ru.jallezo.mdf.ext.MDFObject;

public class ParametrizedMetaClassNameBlock extends AbstractNameIdentityFunctionBlock
{
	private Class<?> metaClass;

	public ParametrizedMetaClassNameBlock(ICompareEnvironment compareEnvironment, Class<?> metaClass) 
	{
		super(compareEnvironment);
		this.metaClass = metaClass;
	}

	@Override
	protected boolean isIdentical(MDFObject model1Object,MDFObject model2Object) 
	{
		Class<?> cls1 = model1Object.getClass();
		Class<?> cls2 = model2Object.getClass();
		if(this.metaClass.isAssignableFrom(cls1) && this.metaClass.isAssignableFrom(cls2))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returning true means a single remaining candidate is not verified and returned here but
	 * passed on to the next block.
	 */
	@Override
	protected boolean isJustFiltering()
	{
		return true;
	}
}
