/*
 * Prunes the open association ends recorded in a clone environment, keeping for each element only
 * the end names whose opposite relation the metamodel marks as multiple.
 */
package almeRel;

import com.elredor.generalStore.model.IMetaModelInfo;
import com.elredor.generalStore.utilities.mofmodel.IAssociationFilter;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.MofClass;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;

public class MultipleAssociationFilter implements IAssociationFilter{
	
	

	@Override
	public void filterAssociationsEnd(MDFOutermostPackage p,
			MDFObjectImpl.CloneEnvironment cloneEnvironment) {
		
		IMetaModelInfo metamodelInfo = p.getModelBridge().getMetamodelInfo();

		for (Map.Entry<MDFObject, Set<String>> entry : cloneEnvironment._openAssociationMap.entrySet()) {
			MDFObject mdfObj2 = entry.getKey();
			
			MofClass mfClass = (MofClass) mdfObj2.refMetaObject();
			final String metamodelName = mfClass.getName();
			
			for (Iterator<String> it = entry.getValue().iterator(); it.hasNext();) {
				String tagertName = it.next();
				// The relation is named by the element's MofClass name and the end name, so class
				// Port and end owner give Port.owner. Its opposite relation is then tested, and
				// the set is pruned in place through the iterator.
				String sourceName=metamodelName+"."+tagertName;			
			
				
				if (!metamodelInfo.isRelationMultiple(metamodelInfo.getOppositeRelationName(sourceName))) {
					//remove associations whose opposite end is not multiple
					it.remove();			
				}
							
			}
			
		}			
	}

}
