// Stand-in for the outside library vellavex.mmregistry (not served by any registry): IMetamodelMetadata, written from its callers.
package vellavex.mmregistry;

/**
 * The service type under which the metadata of a generated metamodel is registered in OSGi.
 * Metamodel-specific metadata interfaces extend it with their accessors.
 */
public interface IMetamodelMetadata {
}
