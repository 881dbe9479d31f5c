// Stand-in for the outside library vellavex.mm.impl.m2m.rm3.core (not served by any registry): IOutermostPackage, written from its callers.
package vellavex.mm.impl.m2m.rm3.core;

import com.elredor.generalStore.model.IModelBridge;

/**
 * The outermost package of a model: the root through which a model of one metamodel is reached.
 *
 * @param <T_Element> the type of the model elements
 */
public interface IOutermostPackage<T_Element> {

	/**
	 * Returns the bridge between the model store and this model.
	 */
	IModelBridge<T_Element, ?, ?, ?> getModelBridge();

	/**
	 * Returns the name of the metamodel of this model.
	 */
	String getMetaModelName();

	/**
	 * Returns the version of the metamodel of this model.
	 */
	String getMetaModelVersion();
}
