/*
 * Converts between an MDF model and the binary wrapper form in both directions.
 * createMDFFromDeltaModel builds a model for the given metamodel, empties it and replays the
 * wrapper into it, and createDeltaModelFromMDF converts a whole model into a new wrapper.
 */
package vellavex.mdf.mdfdeltamodel;

import vellavex.deltamodel.DeltaModelMergeResult;
import vellavex.deltamodel.DeltaModelMergeResult.MergeStatus;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.log.Log;
import vellavex.mdf.MDFActivator;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.mmregistry.MetamodelIdentifier;
import vellavex.modelbridge.BridgeFactoryHelper;

import com.elredor.generalStore.model.IModelBridge;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.osgi.framework.BundleContext;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MDFDeltaModelHelper {

    public static IOutermostPackage<MDFObject> createMDFFromDeltaModel(final IBinaryModelWrapper deltaModel, final MetamodelIdentifier mmid) {

	final BundleContext ctx = MDFActivator.getDefault().getBundle().getBundleContext();

	IModelBridge bridge = BridgeFactoryHelper.retrieveBridgeFactory(ctx).create(mmid, true);
	// The bridge factory is released right after create; the bridge it produced stays in use
	// below.
	BridgeFactoryHelper.releaseBridgeFactory(ctx);
	
	final MDFOutermostPackage ret = (MDFOutermostPackage)bridge.getGenericExtend();

	// Deleting every root leaves the new model empty, so afterwards it holds only what the revert
	// puts in.
	for (MDFObject root : ret.getRoots()) {
	    root.mdfDeleteAll();
	}

	try {
	    ((MDFOutermostPackageImpl)ret).runDisabledSyncContainers(new Callable<DeltaModelMergeResult<MDFDeltamodel>>() {
		@Override
		public DeltaModelMergeResult<MDFDeltamodel> call() throws Exception {
		    MDFDeltaModelBinaryTransformation bmbt = new MDFDeltaModelBinaryTransformation();
		    DeltaModelMergeResult<MDFDeltamodel> result = bmbt.revert(deltaModel, ret, new HashMap<>(), null);
		    // The revert reports its own failures by the merge status.
		    if (result.getMergeStatus() == MergeStatus.MERGE_FAILED_MODEL_CHANGED
			    || result.getMergeStatus() == MergeStatus.MERGE_FAILED_MODEL_UNCHANGED) {
			throw new IllegalStateException("the merge failed: " + result.getMergeStatus());
		    }
		    return result;
		}
	    });
	} catch (Exception e) {
	    // Any failure, including the failed merge status thrown above, is logged and rethrown
	    // unchecked, so a model is returned only after a successful revert.
	    Log.logException("unable to convert binary model to model", e);
	    throw new RuntimeException("unable to convert binary model to model", e);
	}
	return ret;

    }

    public static IBinaryModelWrapper createDeltaModelFromMDF(IOutermostPackage model) {
	MDFDeltaModelBinaryTransformation bm = new MDFDeltaModelBinaryTransformation();
	BinaryModelWrapper wrapper = new BinaryModelWrapper();
	bm.convert(model, wrapper);
	return wrapper;
    }

}
