package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;

public class IdentityMatchProvider{
	
	private IIdentityFunction identityFunction;
	
	public IdentityMatchProvider(IIdentityFunction identityFunction) {
		this.identityFunction = identityFunction;
	}
	
	/**
	 * The result maps each model-1 object to its model-2 match, or to null when unmatched. A
	 * parent is always resolved before its children, because a child's candidates are its matched
	 * parent's contents.
	 */
	public Map<MDFObject, MDFObject> getIdentityPairs(MDFObject rootObject1, MDFObject rootObject2){
		Map<MDFObject, MDFObject> result = new HashMap<MDFObject, MDFObject>();
		
		ICompareEnvironment ce = identityFunction.getCompareEnvironment();

		// recursive
		Collection objects = new ArrayList<MDFObject>(1000);

		if(ce.isJustRootCompare()){
			objects.add(rootObject1);
			// In root-only mode the containers are paired instead, so the root's parent lookup
			// succeeds and the root gets matched against its siblings.
			result.put(rootObject1.refImmediateComposite(), rootObject2.refImmediateComposite());
		}
		else{
			MDFObjectUtil.getAllChildrenRecursive(rootObject1, objects);
			// add root local objects
			result.put(rootObject1, rootObject2);
		}

		Set usedMatches = new HashSet();
		for(Iterator i = objects.iterator(); i.hasNext();){
			MDFObject o = (MDFObject) i.next();
			// This skips objects already mapped, including descendants that were pre-marked
			// unmatched because an ancestor had no match.
			if(result.containsKey(o)){
				// already processed
				continue;
			}
			
			// If the parent is mapped to null or unmapped, there are no candidates, so the whole
			// subtree is unmatched.
			MDFObject pObj = (MDFObject) result.get(o.refImmediateComposite());
			
			if(pObj != null){
				Set children = pObj.mdfGetElementContents();
				
				// build input info for our algorithm; model 1 side are the siblings of o, so the
				// right-to-left check searches back among the same scope as the candidates
				MDFObject p1Obj = o.refImmediateComposite();
				IIdentityFunctionModelInfo modelInfo = new IdentityFunctionModelInfo(o, p1Obj != null ? p1Obj.mdfGetElementContents() : objects, children);
				
				MDFObject match = IdentityMatchProvider.findMatch(identityFunction, modelInfo);
				if(match != null && !usedMatches.add(match)){
					// multiple match -> null is used
					match = null;
				}
				
				// put into the result
				result.put(o, match);
				
				if(match == null){
					// -> figure out non matching children recursively and add to the result
					markChildrenUnmatched(result, o);
				}
			}
			else{
				// -> figure out non matching children recursively and add to the result
				markChildrenUnmatched(result, o);
			}
		}
		
		return result;
	}
	
	/**
	 * Single match for the given model info
	 */
	public MDFObject getMatch(IIdentityFunctionModelInfo modelInfo){
		return IdentityMatchProvider.findMatch(identityFunction, modelInfo);
	}
	
	/**
	 * The uniqueness set is new on every call, so it never detects a repeat across calls. Repeats
	 * across a whole run are rejected in getIdentityPairs.
	 */
	private static MDFObject findMatch(IIdentityFunction identityFunction, IIdentityFunctionModelInfo modelInfo){
		Set alreadyUsedMatches = new HashSet();
		// catch result
		IIdentityFunctionMatch imatch = identityFunction.calculate(modelInfo);
				
		MDFObject match = null;
		if(imatch != null)
			match = imatch.getMatch();
		
		// check the new match for uniqueness
		if(match != null){
			if(alreadyUsedMatches.contains(match.getUUID())){
				// multiple match -> null is used
				match = null;
			}
			else{
				alreadyUsedMatches.add(match.getUUID());
			}
		}
		return match;
	}
	
	private static void markChildrenUnmatched(Map<MDFObject, MDFObject> result, MDFObject object){
		Set children = new HashSet<MDFObject>();
		MDFObjectUtil.getAllChildrenRecursive(object, children);
		
		for(Iterator j = children.iterator(); j.hasNext();){
			result.put((MDFObject) j.next(), null);				
		}
	}
}
