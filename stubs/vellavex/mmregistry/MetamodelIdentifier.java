// Stand-in for the outside library vellavex.mmregistry (not served by any registry): MetamodelIdentifier, written from its callers.
package vellavex.mmregistry;

import java.io.Serializable;
import java.util.Objects;

/**
 * A metamodel identifier of a name and a version; identifiers with equal name and version are
 * equal.
 */
public class MetamodelIdentifier implements IMetamodelIdentifier, Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String version;

	public MetamodelIdentifier(String id, String version) {
		this.id = id;
		this.version = version;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IMetamodelIdentifier)) {
			return false;
		}
		IMetamodelIdentifier other = (IMetamodelIdentifier) obj;
		return Objects.equals(id, other.getId()) && Objects.equals(version, other.getVersion());
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, version);
	}

	@Override
	public String toString() {
		return id + ":" + version;
	}
}
