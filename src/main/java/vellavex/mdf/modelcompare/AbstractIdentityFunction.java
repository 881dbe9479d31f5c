/*
 * Finds the model 2 counterpart of one model 1 element by running a chain of identity blocks,
 * which a subclass supplies through getMembers. The blocks are rebuilt and linked for every
 * calculate call, and the first block's calculateBlock gives the candidates. Functions can
 * themselves be chained with setNext. A function hands over to the next one only when its blocks
 * return null, not when they return zero or several candidates.
 */
package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.ChainHelper;
import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;
import vellavex.mdf.modelcompare.helper.ModelCompareUtil;
import vellavex.mdf.modelcompare.module.IIdentityFunctionBlock;

import java.util.Collection;
import java.util.List;

public abstract class AbstractIdentityFunction extends AbstractBaseIdentityFunction implements IIdentityFunction{

	/**
	 * The function to try when this one's blocks produce null; it is null at the end of the chain.
	 */
	protected IIdentityFunction _next;
	
	public AbstractIdentityFunction(ICompareEnvironment ce) {
		super(ce);
	}
	
	public IIdentityFunctionMatch calculate(IIdentityFunctionModelInfo modelInfo) {
		Collection<IIdentityFunctionMatch> m = calculateIdentityMatches(modelInfo);
		// A non-null collection ends the search here: exactly one candidate must still pass
		// ModelCompareUtil.isValidMatch, and zero or two or more candidates give null without
		// consulting _next.
		if(m != null){
			if(m.size() == 1){
				IIdentityFunctionMatch result = m.iterator().next();
				// verify result
				if(ModelCompareUtil.isValidMatch(modelInfo, result, _compareEnvironment))
					return result;
				else
					return null; // -> not a/any match
			}
			else
				return null; // -> not a/any match
		}			
		else{
			// Only a null block result falls through to the next identity function.
			if(_next != null)
				return _next.calculate(modelInfo);
			else
				return null;
		}		
	}
	
	/**
	 * calculates all "perfect" matches
	 * cases: <b>1<b> match: -> choose<br>
	 * <code>&gt; 1</code>: for a list of perfect matches -> no matter
	 */
	private Collection<IIdentityFunctionMatch> calculateIdentityMatches(IIdentityFunctionModelInfo modelInfo){
		IIdentityFunctionBlock block = buildIdentityBlock(modelInfo);
			
		Collection<IIdentityFunctionMatch> result = block.calculateBlock(modelInfo);
			
		return result;	
	}
	
	protected abstract List<IIdentityFunctionBlock> getMembers(ICompareEnvironment ce, IIdentityFunctionModelInfo modelInfo);
	
	private IIdentityFunctionBlock buildIdentityBlock(IIdentityFunctionModelInfo modelInfo){
		List<IIdentityFunctionBlock> chain;
		
		// getMembers must return a non-empty list, because the first element is used as the
		// chain's entry point.
		chain = getMembers(this.getCompareEnvironment(), modelInfo);

		ChainHelper.connectChainIFB(chain);
			
		return chain.get(0);

	}
	
	public void setNext(IIdentityFunction next){
		_next = next;
	}
}
