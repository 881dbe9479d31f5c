package almeRel;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Iterator;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;

public class InvisibleContentChecker {

	/**
	 * checks if a hidden element is contained in the trees of the given elements
	 * @param affectedModelElements the elements to check
	 * @return true if there is an hidden element in one of the affectedModelElements' trees 
	 * */
	public static boolean hasInvisibleContents(
			final Collection<? extends RefObject> affectedModelElements) {
		
		// An empty collection returns false before the subtree hint and the root computation.
		if (affectedModelElements.size() < 1)
			return false;

		// Only the first element's database gets the traversal hint. The others are assumed to
		// share it.
		RefObject o = affectedModelElements.iterator().next();

		if (o instanceof MDFObject) {		
			((MDFObject)o).mdfGetOutermostPackage().getDB().hintSubtreeTraverse((MDFObject)o);
		} 
		
		
		Collection<? extends RefObject> rootsOfDisjunctSubtrees = MDFObjectUtil
					.getRootsOfDisjunctSubtreesAndDeleteChilds(affectedModelElements);	
		

		for (RefObject uo : rootsOfDisjunctSubtrees) {
			// Each root is cast to MDFObject, so a non-MDFObject root throws ClassCastException.
			if (isInvisibleSubtree((MDFObject) uo)) {
				return true;
			}
		}
		
		
		return false;
	}

	
	/**
	 * helper method for {@link #hasInvisibleContents(Collection)} 
	 * @param model the selected tree 
	 * @return true if the selected tree contains invisible element contents
	 * */
	public static boolean isInvisibleSubtree(MDFObject model) {

		// Checks the node's own hidden-content flag first, then recurses into visible contents.
		// Every content must be an MDFObject.
		if (model.mdfContainsInvisbleElementContents())
			return true;
		for (Object contentObj : model.mdfGetElementContents()) {
			MDFObject content = (MDFObject) contentObj;
			 
			if (isInvisibleSubtree(content)) {
				return true;
			}
		}
		return false;
	}

}
