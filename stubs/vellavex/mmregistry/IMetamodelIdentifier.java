// Stand-in for the outside library vellavex.mmregistry (not served by any registry): IMetamodelIdentifier, written from its callers.
package vellavex.mmregistry;

/**
 * Identifies a metamodel by its id (name) and version.
 */
public interface IMetamodelIdentifier {

	String getId();

	String getVersion();
}
