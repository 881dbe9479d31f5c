package vellavex.mdf.modelcompare.module;

import vellavex.mdf.modelcompare.AbstractBaseIdentityFunction;
import vellavex.mdf.modelcompare.IIdentityFunctionModelInfo;
import vellavex.mdf.modelcompare.IdentityFunctionModelInfo;
import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;
import vellavex.mdf.modelcompare.helper.ModelCompareUtil;

import java.util.Collection;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * One link in a chain: each block narrows the model 2 candidates and hands the rest to _next.
 */
public abstract class AbstractIdentityFunctionBlock extends AbstractBaseIdentityFunction implements IIdentityFunctionBlock
{
	 protected IIdentityFunctionBlock _next = null; 
	 
	 public AbstractIdentityFunctionBlock(ICompareEnvironment iCompareEnvironment)
	 {
		super(iCompareEnvironment);
	 }
 
	public Collection<IIdentityFunctionMatch> calculateBlock(IIdentityFunctionModelInfo modelInfo)
	{
		// A block that does not apply to this object passes all model 2 candidates on unchanged.
		boolean isValidFunctionBlock = isValidFunctionBlock(modelInfo.getModel1MdfObject());
		
		Collection<MDFObject> filteredModelObjects = null;
		if(isValidFunctionBlock)
		{
			Collection<IIdentityFunctionMatch> coll = calculateIdentityMatches(modelInfo);
			filteredModelObjects = ModelCompareUtil.buildMDF(coll); // TODO get rid of MDFObject or IMatch
		}
		else
		{
			filteredModelObjects = modelInfo.getModel2();
		}
		// With no candidates left the chain stops here and null is returned.
		if(filteredModelObjects != null && filteredModelObjects.size() > 0)	
		{
			if(!isJustFiltering()) // otherwise never comes to the function block in the processing chain
			{
				// basisverifikation
				// wenn m genau einen kandidaten liefert, muss er hier geprüft werden,
				// denn sonst erreicht er nie einen identitätsblock, der prüft
				if(filteredModelObjects.size() == 1)
				{
					MDFObject match = (MDFObject) filteredModelObjects.iterator().next();
					// Only a candidate that passes the reverse check is returned; otherwise it
					// still goes on to the next block.
					if(ModelCompareUtil.isValidMatch(modelInfo, match, _compareEnvironment))
					{
						return ModelCompareUtil.build(filteredModelObjects);
					}
					else
					{
						//Match wird nicht abgeliefert
					}
				}
			}
			// Several candidates, or a single one that failed the check, go on with the narrowed
			// set. At the end of the chain null is returned.
			IIdentityFunctionBlock next = getNext();
			if(next != null)
				return next.calculateBlock(new IdentityFunctionModelInfo(modelInfo.getModel1MdfObject(),modelInfo.getModel1(),filteredModelObjects));
		}
		else
		{
			// Don't exist a "model2"-element in context of etc...
		}
		return null;// alternativ auch die MDFObject model1Object überschreiben
	}
	protected abstract Collection<IIdentityFunctionMatch> calculateIdentityMatches(IIdentityFunctionModelInfo modelInfo);
	public boolean isValidFunctionBlock(MDFObject model)
	{
		return true;
	}

	public void setNext(IIdentityFunctionBlock iIdentityFunctionBlock)
	{
		_next = iIdentityFunctionBlock;
		
	}

	public IIdentityFunctionBlock getNext()
	{
		return _next;
	}

	/** 
	  True if this block only narrows the candidates and never accepts a single match itself.
	 */
	protected boolean isJustFiltering()
	{
		return false;
	}
	
}
