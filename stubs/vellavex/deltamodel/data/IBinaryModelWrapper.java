// Stand-in for the outside library vellavex.deltamodel.data (not served by any registry): IBinaryModelWrapper, written from its callers.
package vellavex.deltamodel.data;

import vellavex.deltamodel.io.IBinaryReader;
import vellavex.deltamodel.io.IBinaryWriter;

/**
 * A binary model: the content of a delta model (objects, their attributes and relations, and the
 * side information that goes with them) in the form a writer writes and readers read back.
 */
public interface IBinaryModelWrapper {

	/**
	 * Returns a new writer; it replaces the content of this binary model.
	 */
	IBinaryWriter createWriter();

	/**
	 * Returns a new reader over the content of this binary model.
	 */
	IBinaryReader createReader();

	/**
	 * True when nothing has been written into this binary model but the model info.
	 */
	boolean isEmpty();

	/**
	 * Returns the first numeric artifact id that is free in the model the binary model was written
	 * from.
	 */
	long getNextFreeArtifactId();

	void setNextFreeArtifactId(long nextFreeArtifactId);

	/**
	 * Returns the major version of the data format of this binary model.
	 */
	int getMajorVersion();

	/**
	 * Returns the minor version of the data format of this binary model.
	 */
	int getMinorVersion();
}
