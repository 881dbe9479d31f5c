// Stand-in for the outside library vellavex.modelbridge (not served by any registry): the bridge factory that BridgeFactoryHelper hands out, written from its callers.
package vellavex.modelbridge;

import vellavex.mmregistry.IMetamodelIdentifier;

import com.elredor.generalStore.model.IModelBridge;

/**
 * The OSGi service that creates model bridges: a new, separate model of a metamodel together with
 * the bridge to it.
 */
public interface IModelBridgeFactory {

	/**
	 * Creates a bridge to a new model of the metamodel.
	 *
	 * @param withInitialModel true to start the model with the initial model of the metamodel (its
	 *            root elements), false to start it empty
	 * @return the bridge, or null when the metamodel is unknown
	 */
	IModelBridge<?, ?, ?, ?> create(IMetamodelIdentifier metamodel, boolean withInitialModel);
}
