// Stand-in for the outside library vellavex.mm.impl.m2m.rm3.core (not served by any registry): IM2MModelElement, written from its callers.
package vellavex.mm.impl.m2m.rm3.core;

/**
 * The type of every element of a model (objects and containers), as model-to-model services see
 * them.
 */
public interface IM2MModelElement {

	/** The UUID of the element. */
	String getUUID();
}
