/*
 * Collects the contents below a root MDFObject whose model type matches a name, either exactly by
 * MofClass name or by subtype test, optionally at every depth. findAll first prepares the database
 * for a subtree walk, then hands an output list to collectInto.
 */
package almeRel;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.jmi.model.MofClass;

import ru.jallezo.mdf.ext.MDFObject;

public class ElementCollector {
	private String typeName;
	private boolean matchSubtypes;
	private boolean recursive;
	
	public ElementCollector(String typeName, boolean matchSubtypes, boolean recursive) {
		this.typeName = typeName;
		this.matchSubtypes = matchSubtypes;
		this.recursive = recursive;
	}
	
	
	public List<MDFObject> findAll(MDFObject root){
		if (root == null){
			return Collections.emptyList();
		}else {	
			List<MDFObject> result = new ArrayList<MDFObject>();		
			root.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(root);			
			collectInto(root, result);			
			return result;
		}
	}

	/**
	 * The root itself is never tested, only its contents. Children that are not MDFObject are
	 * skipped, and with recursive set, a child's contents are searched whether or not the child
	 * matched.
	 */
	private void collectInto(MDFObject root, Collection<MDFObject> target) {
		for (Object o : root.mdfGetElementContents()){
			if (o instanceof MDFObject){
				MDFObject mdfChild = (MDFObject)o;
				if (matchSubtypes){
					if (MDFObjectUtil
							.isSubtypeOf(mdfChild, typeName)) {
						target.add(mdfChild);
					}
				}else {
					MofClass mMofClass=MDFObjectUtil.getTypeClass(mdfChild);					
					if (mMofClass.getName().equals(typeName)) {
						target.add(mdfChild);
					}					
				}
				
				if (recursive){
					collectInto(mdfChild, target);
				}
			}
		}		
	}
	
}
