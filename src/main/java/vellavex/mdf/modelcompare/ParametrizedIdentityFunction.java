/*
 * Matches one model element by meta class and by a configured list of attribute names. Each
 * calculate call builds, in order, a filter block that keeps model 2 elements with equal meta
 * class attribute info, a block parameterized by the meta class, and one AttributeBlock per
 * attribute name. The filter block always comes first, so the list is never empty.
 */
package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IMetaClassAttributeInfo;
import vellavex.mdf.modelcompare.module.IIdentityFunctionBlock;
import vellavex.mdf.modelcompare.module.nameidentity.AttributeBlock;
import vellavex.mdf.modelcompare.module.nameidentity.ParametrizedMetaClassNameBlock;

import java.util.ArrayList;
import java.util.List;

public class ParametrizedIdentityFunction extends AbstractIdentityFunction {

	/**
	 * Supplies the meta class and attribute names that set up the blocks.
	 */
	private IMetaClassAttributeInfo metaClassAttributeInfo;
	/**
	 * Passed to the filter block to get each model 2 element's info, which is then compared with
	 * metaClassAttributeInfo.
	 */
	private IMetaClassAttributeInfoProvider metaClassAttributeInfoProvider;
	
	public ParametrizedIdentityFunction(ICompareEnvironment ce, IMetaClassAttributeInfo metaClassAttributeInfo, IMetaClassAttributeInfoProvider metaClassAttributeInfoProvider) {
		super(ce);
		this.metaClassAttributeInfo = metaClassAttributeInfo;
		this.metaClassAttributeInfoProvider = metaClassAttributeInfoProvider;
	}

	protected List<IIdentityFunctionBlock> getMembers(ICompareEnvironment ce, IIdentityFunctionModelInfo modelInfo){

		// A new block list is made on each call, so blocks hold no state between comparisons.
		List<IIdentityFunctionBlock> result = new ArrayList<IIdentityFunctionBlock>();

		// remove all elements of model2 that don't match this meta class
		result.add(	new FilterMatchesNameBlock(ce, metaClassAttributeInfo, metaClassAttributeInfoProvider));
		
		Class metaClass = metaClassAttributeInfo.getMetaClass();
		
		ParametrizedMetaClassNameBlock pmcnb = new ParametrizedMetaClassNameBlock(ce, metaClass);
		result.add(pmcnb);
		
		// With a null or empty list, only the filter and meta class blocks run. Otherwise each
		// name adds one AttributeBlock, in list order.
		List<String> attribs = metaClassAttributeInfo.getAttributeNames();
		// we have something
		if(attribs != null && attribs.size() > 0){
			for(String attrib : attribs){
				IIdentityFunctionBlock att = new AttributeBlock(ce, attrib);
				result.add(att);
			}
		}
		
		
		return result;
	}
}
