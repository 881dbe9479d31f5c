/*
 * Static entry points that each build a fresh MDFDeltaModelReplaceTransformation bound to one
 * outermost package and pass a single call to it, so no state survives between calls. The methods
 * differ in which package the transformation is bound to: the root's own, the given target
 * package, or the cast outermost package.
 */
package vellavex.mdf.mdfdeltamodel.replace;

import vellavex.deltamodel.IDeltamodelTransformation;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.mdf.modification.ModifiableObjectWrapper;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.utilities.Pair;
import vellavex.utilities.status.IResultStatus;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class MDFDeltaModelReplaceTransformationWrapper {
	public static Pair<BinaryModelWrapper, Collection<IDeltamodelTransformation.OpenAssociationInfo>> createBinaryModelWrapperOfSubModelRegardingTypeOfEnds(MDFObject root, boolean replaceContainedObjectsToNull) {
		// Bound to the package that already contains root.
		MDFDeltaModelReplaceTransformation mdfDMReplaceTransformation = new MDFDeltaModelReplaceTransformation(root.mdfGetOutermostPackage());
		return mdfDMReplaceTransformation.createBinaryModelWrapperOfSubModelRegardingTypeOfEnds(root, replaceContainedObjectsToNull);
	}
	
	public static IResultStatus<BinaryModelWrapper> createCompatibleBinaryModelWrapper(IBinaryModelWrapper sourceBinaryModelWrapper2, 
			MDFObject sourceObject, MDFOutermostPackage targetOp, Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> namedModifiableConfigs, boolean replacePartialSubmodel) {
		
		// Bound to the target package, not to the package of sourceObject.
		MDFDeltaModelReplaceTransformation mdfDMReplaceTransformation = new MDFDeltaModelReplaceTransformation(targetOp);
		return mdfDMReplaceTransformation.createCompatibleBinaryModelWrapper(sourceBinaryModelWrapper2, sourceObject, namedModifiableConfigs, replacePartialSubmodel);
	}

	public static IResultStatus<Object> revert(IBinaryModelWrapper deltaModel, IOutermostPackage<MDFObject> aom, MDFObject targetObject) {
		// The given package must also be an MDFOutermostPackage, or this cast fails.
		MDFDeltaModelReplaceTransformation mdfDMReplaceTransformation = new MDFDeltaModelReplaceTransformation((MDFOutermostPackage) aom);
		return mdfDMReplaceTransformation.revert(deltaModel, targetObject);
	}
}
