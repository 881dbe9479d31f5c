package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;
import vellavex.mdf.modelcompare.helper.IMetaClassAttributeInfo;
import vellavex.mdf.modelcompare.helper.ModelCompareUtil;
import vellavex.mdf.modelcompare.module.nameidentity.AbstractNameIdentityFunctionBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * removes all elements of model2 that don't match the given meta class and attributes
 * should create no match if no match could be found or more than one match (for identical types)
 */
public class FilterMatchesNameBlock extends AbstractNameIdentityFunctionBlock {

	private IMetaClassAttributeInfo metaClassAttributeInfo; 
	private IMetaClassAttributeInfoProvider metaClassAttributeInfoProvider;
	
	public FilterMatchesNameBlock(ICompareEnvironment environment, IMetaClassAttributeInfo metaClassAttributeInfo, IMetaClassAttributeInfoProvider metaClassAttributeInfoProvider) {
		super(environment);
		this.metaClassAttributeInfo = metaClassAttributeInfo;
		this.metaClassAttributeInfoProvider = metaClassAttributeInfoProvider;
	}

	/**
	 * criteria are meta class and given attribute matches
	 */
	@Override
	protected Collection<IIdentityFunctionMatch> calculateIdentityMatches(IIdentityFunctionModelInfo modelInfo) {
    	// The candidates are copied so the filtering never touches the collection owned by
    	// modelInfo.
    	Collection<MDFObject> model2 = new ArrayList<MDFObject>();
    	model2.addAll(modelInfo.getModel2());
    	
    	Map<MDFObject, IMetaClassAttributeInfo> metaClazzAttribInfoModel2 = new HashMap<MDFObject, IMetaClassAttributeInfo>();
    	
    	// Each candidate is keyed by identity in a HashMap, so duplicate objects in model2
    	// collapse to one entry. Result order follows hash order, not model2 order.
    	for(MDFObject o : model2)
    		metaClazzAttribInfoModel2.put(o, metaClassAttributeInfoProvider.getMetaClassAttributeInfo(o));
    	
    	Collection<MDFObject> model2FilteredByMm = new ArrayList<MDFObject>();
    	
    	for(Map.Entry<MDFObject, IMetaClassAttributeInfo> e : metaClazzAttribInfoModel2.entrySet())
    		if(metaClassAttributeInfo.equals(e.getValue()))
    			model2FilteredByMm.add(e.getKey());
		
		return ModelCompareUtil.build(model2FilteredByMm);
	}

	@Override
	protected boolean isIdentical(MDFObject modelElement1,
			MDFObject modelElement2) {
		// here is nothing to be decided - just filter
		return true;
	}
	
	@Override
	protected boolean isJustFiltering() {
		return true;
	}
}
