/*
 * Static helpers for matching an object of one model against candidates from another. They convert
 * between match wrappers and plain objects, and compare two objects by composite role, by the
 * cardinality of that role, by index within the parent and by metaclass. They also verify a
 * candidate by searching back from it into the first model.
 */
package vellavex.mdf.modelcompare.helper;

import vellavex.mdf.modelcompare.IIdentityFunctionModelInfo;
import vellavex.mdf.modelcompare.IdentityFunctionMatch;
import vellavex.mdf.modelcompare.IdentityFunctionModelInfo;
import vellavex.mdf.modelcompare.IdentityMatchProviderFactory;
import vellavex.utilities.ObjectUtils;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;

import javax.jmi.model.MultiplicityType;

import ru.jallezo.mdf.ext.MDFObject;

public class ModelCompareUtil
{
	public static Collection<MDFObject> buildMDF(Collection<IIdentityFunctionMatch> matches)
	{
		// The list is sized to the input and filled in iteration order, so the output keeps the
		// order of the matches.
		Collection<MDFObject> result =  new ArrayList<>(matches.size());
		for (IIdentityFunctionMatch res : matches) 
		{
			result.add(res.getMatch());
		}
		return result;
	}

	public static Collection<IIdentityFunctionMatch> build(Collection<MDFObject> mdfObjects)
	{
		Collection<IIdentityFunctionMatch> result =  new ArrayList<>(mdfObjects.size());
		for (MDFObject res : mdfObjects) 
		{
			result.add(new IdentityFunctionMatch(res));
		}
		return result;
	}
	
	public static boolean isEqualCompositeRole(MDFObject model1Object, MDFObject model2Object)
	{
		if(ObjectUtils.equalsSafely(getCompositeRole(model1Object), getCompositeRole(model2Object)))
				return true;
		return false;
	}
  public static String getCompositeRole(MDFObject mdfObj) {
    return mdfObj.mdfGetImmediateCompositeAttribute();
  }

  public static boolean isEqualRelationCardinality(
      MDFObject model1Object,
      MDFObject model2Object)
  {
    // An object with no composite parent has a null cardinality; equalsSafely handles that case.
    if(ObjectUtils.equalsSafely(getRelationCardinality(model1Object), getRelationCardinality(model2Object)))
        return true;
    return false;
  }
  /**
   * Reads the multiplicity of the association end that the parent (immediate composite) holds
   * under this object's composite role name. A root object with no parent yields null, and no
   * lookup is made.
   */
  public static MultiplicityType getRelationCardinality(MDFObject mdfObj)
  {
    if (mdfObj.refImmediateComposite() == null)
    {
      return null;
    }
    return MDFObjectUtil.getAssociationEnd(mdfObj.refImmediateComposite(), getCompositeRole(mdfObj)).getMultiplicity();
  }
  public static boolean isTo1CompositeRelation (MDFObject mdfObj)
  {
    MultiplicityType multiplicity = getRelationCardinality(mdfObj);
    if (multiplicity == null)
    {
      return false;
    }
    // A role whose upper bound is 1 gives true; any other upper bound gives false.
    return multiplicity.getUpper() == 1;
  }
  
	public static boolean isEqualMetaClass(MDFObject model1Object, MDFObject model2Object)
	{
		if(model1Object.refMetaObject().equals(model2Object.refMetaObject()))
				return true;
		return false;
	}
	/**
	 * returns true if both MDFObjects are member in the same hierarchical level, and share
	 * the same order in this level
	 * @param model1Object
	 * @param model2Object
	 * @return
	 */
  public static boolean isEqualOrderInSameCompositeRole(MDFObject model1Object, MDFObject model2Object)
  {
    if((isEqualCompositeRole(model1Object, model2Object))&&(isEqualIndexInParentCompositeRelation(model1Object, model2Object)))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  private static boolean isEqualIndexInParentCompositeRelation(MDFObject model1Object, MDFObject model2Object)
  {
    int index1 = MDFObjectUtil.getIndexOfChildInParentCompositeRelation(model1Object);
    int index2 = MDFObjectUtil.getIndexOfChildInParentCompositeRelation(model2Object);
    
    // An index of -1 on either side counts as no position, so two objects that are both at -1 are
    // still unequal. Indices 2 and 2 give true, while 2 and 3 give false.
    if ((index1 == -1) || (index2 == -1))
    {
      return false;
    }
    else if (index1 == index2) 
    {
      return true;
    }
    else
    {
      return false;
    }
	    
  }

  public static ICompareEnvironment getDefaultCompareEnvironment()
  {
	 return new CompareEnvironment(); 
  }

  public static boolean isValidMatch(IIdentityFunctionModelInfo modelInfo, IIdentityFunctionMatch match, ICompareEnvironment compareEnv)
  {
	  return isValidMatch(modelInfo, match.getMatch(), compareEnv);
  }
  
  public static boolean isValidMatch(IIdentityFunctionModelInfo modelInfo, MDFObject match, ICompareEnvironment compareEnv)
  {
	  // The flag is set only on the copied environment below. When it is already set, this call
	  // belongs to a reverse search, and accepting at once stops that search from starting another
	  // reverse check.
	  if(compareEnv.isRightToLeftCheck())//already switched
	  {
		  return true;
	  }
	  // Working on a copy leaves the caller's flags unchanged while the reverse search runs with
	  // justRootCompare and rightToLeftCheck set.
	  ICompareEnvironment compareEnvMatch = compareEnv.clone();
	  compareEnvMatch.setJustRootCompare(true);
	  compareEnvMatch.setRightToLeftCheck(true);
	  // The model info is built with the candidate as the object to find and the two models
	  // swapped, so the search looks for a counterpart of the candidate in the first model.
	  MDFObject matchLeft = IdentityMatchProviderFactory.buildIdentityMatchProvider(compareEnvMatch, match) //from right to left
			  .getMatch(new IdentityFunctionModelInfo(match, modelInfo.getModel2(), modelInfo.getModel1())); 
	  // This is an identity comparison: the candidate is accepted only if the reverse search lands
	  // on the very object that began the forward search. A null or different result rejects it.
	  if(matchLeft != null && (matchLeft == modelInfo.getModel1MdfObject()))
	  {
		  return true;
	  }
	  return false;
  }  
}
