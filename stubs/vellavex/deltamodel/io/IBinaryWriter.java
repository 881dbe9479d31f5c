// Stand-in for the outside library vellavex.deltamodel.io (not served by any registry): IBinaryWriter, written from its callers.
package vellavex.deltamodel.io;

import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.utilities.Pair;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Writes the content of a binary model. The object section holds records of these types, in the
 * order they are written: -6 removed object, -19 read-only object, -9 changed UUID, -7 created
 * object, -8 changed object, -20 object without read access. Attributes belong to the object
 * record written last, or (with {@link #fillAttributeForExistingObject}) to the record with the
 * given XMI id. Relations, variants, context mappings, implicit check-ins and UUID/XMI id pairs
 * are sections of their own. Class, attribute and relation names go into a string table that
 * {@link #writeKey2StringByteArray()} writes.
 */
public interface IBinaryWriter {

	/**
	 * Returns the binary model this writer writes.
	 */
	IBinaryModelWrapper getBinaryModelWrapper();

	/**
	 * Writes the model info: the metamodel of the model, why the binary model was written, and
	 * the first free numeric artifact id of the model.
	 */
	void writeModelInfo(String metaModelName, String metaModelVersion, String description, boolean partial, long nextFreeNumericId) throws IOException;

	/**
	 * Writes the version of the data format.
	 */
	void writeDataFormatVersionInfo(int majorVersion, int minorVersion) throws IOException;

	/**
	 * Writes a record of a removed object (-6).
	 *
	 * @param allRemainingReusesHaveReadAccess whether all reuses still existing are readable
	 * @param noMoreReusesExist whether this was the last reuse of the object
	 */
	void writeRemovedObjectsByteArray(ObjectData objectData, boolean allRemainingReusesHaveReadAccess, boolean noMoreReusesExist) throws IOException;

	/**
	 * Writes a record (-19) for each read-only object.
	 */
	void writeReadOnlyObjectsByteArray(Collection<String> uuids) throws IOException;

	/**
	 * Writes a record of a changed UUID (-9).
	 */
	void fillChangedUUIDPair(String oldUUID, String newUUID, boolean checkedOut) throws IOException;

	/**
	 * Writes the record of an object (-7 created, -8 changed); its attributes follow.
	 *
	 * @param revisionId the ids stored with the object, -1 when not known
	 */
	void fillObjectInfo(String className, String xmiId, String uuid, int type, long revisionId, long containerRevisionId, long creationTime,
			long modificationTime, int statusFlags) throws IOException;

	/**
	 * Writes an attribute of the object record written last.
	 */
	void writeAttribute(String name, String value) throws IOException;

	/**
	 * Writes an attribute of the object record with the XMI id.
	 */
	void fillAttributeForExistingObject(String xmiId, String name, String value) throws IOException;

	/**
	 * Writes a record (-20) for each object without read access: pairs of its UUID and the version
	 * id of its parent.
	 */
	void writeNoReadAccessObjectsByteArray(Collection<Pair<String, String>> uuidAndParentVersionIds) throws IOException;

	/**
	 * Writes a relation of the source object to the target object.
	 */
	void writeRelationByteArray(String sourceXmiId, String targetXmiId, String targetUUID, long targetRevisionId, String relationName, boolean targetNoReadAccess)
			throws IOException;

	/**
	 * Writes the string table.
	 */
	void writeKey2StringByteArray() throws IOException;

	/**
	 * Writes a variant: a branch UUID with its name.
	 */
	void writeVariantsByteArray(String branchUUID, String branchName) throws IOException;

	/**
	 * Writes a context mapping: a context UUID with a context UUID that replaces it.
	 */
	void writeContextMappingsByteArray(String contextUUID, String replacementContextUUID) throws IOException;

	/**
	 * Writes the UUIDs of the implicitly checked-in objects.
	 */
	void writeImplicitCheckedInByteArray(Collection<String> uuids) throws IOException;

	/**
	 * Writes the UUID/XMI id pairs of the objects known only as proxies: those that can be loaded
	 * (-24), then those without read access (-25).
	 */
	void writeUuidToXmiidPairByteArray(List<Pair<String, String>> uuidToXmiidPairs, List<Pair<String, String>> forbiddenUuidToXmiidPairs) throws IOException;

	/**
	 * Completes the binary model; nothing can be written after.
	 */
	void finish() throws IOException;
}
