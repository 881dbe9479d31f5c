package vellavex.mdf.modelcompare.module.nameidentity;

import vellavex.mdf.modelcompare.IIdentityFunctionModelInfo;
import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;
import vellavex.mdf.modelcompare.helper.ModelCompareUtil;
import vellavex.mdf.modelcompare.module.AbstractIdentityFunctionBlock;

import java.util.ArrayList;
import java.util.Collection;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Base for identity blocks that compare the model 1 element with each model 2 candidate
 * directly, e.g. by name, by an attribute or by meta class; every candidate the subclass accepts
 * is kept.
 */
public abstract class AbstractNameIdentityFunctionBlock extends AbstractIdentityFunctionBlock
{
	public AbstractNameIdentityFunctionBlock(ICompareEnvironment compareEnvironment)
	{
		super(compareEnvironment);
	}

	@Override
	protected Collection<IIdentityFunctionMatch> calculateIdentityMatches(IIdentityFunctionModelInfo modelInfo)
	{
		MDFObject model1Object = modelInfo.getModel1MdfObject();
		Collection<MDFObject> results = new ArrayList<MDFObject>();
		// Every candidate is tested and all accepted ones are kept in iteration order, so there
		// can be several matches.
		for (MDFObject model2Object : modelInfo.getModel2())
		{
			if (isIdentical(model1Object, model2Object))
			{
				results.add(model2Object);
			}
		}
		// No accepted candidate is not treated specially; the empty list goes to build like any
		// other.
		return ModelCompareUtil.build(results);
	}

	/**
	 * Decides whether the model 2 element is the same as the model 1 element for this comparison.
	 */
	protected abstract boolean isIdentical(MDFObject model1Object, MDFObject model2Object);
}
