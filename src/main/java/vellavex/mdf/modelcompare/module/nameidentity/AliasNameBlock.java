/*
 * Compares objects by their context name, so no attribute name is passed on. An
 * IllegalArgumentException from reading the name becomes the checked exception, which
 * AttributeBlock.isIdentical treats as not identical.
 */
package vellavex.mdf.modelcompare.module.nameidentity;

import vellavex.mdf.modelcompare.helper.ICompareEnvironment;

import ru.jallezo.mdf.ext.MDFObject;

public class AliasNameBlock extends AttributeBlock 
{

	public AliasNameBlock(ICompareEnvironment compareEnvironment) 
	{
		super(compareEnvironment, null);
	}
	
	protected Object getAttributeValueForArtifact(MDFObject mdfObject) throws CheckedIllegalAttributeException
	{
		try {
			return mdfObject.mdfGetContextName();
		} catch (IllegalArgumentException e) {
			throw new CheckedIllegalAttributeException(e);
		}
	}
}
