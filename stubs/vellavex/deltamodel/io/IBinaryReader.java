// Stand-in for the outside library vellavex.deltamodel.io (not served by any registry): IBinaryReader, written from its callers.
package vellavex.deltamodel.io;

import vellavex.utilities.Pair;

import java.io.IOException;
import java.util.List;

/**
 * Reads back what an {@link IBinaryWriter} wrote, in the order it was written. The string table
 * ({@link #readStringsByteArray()}) is read before names are asked for. The object section is read
 * record by record: {@link #readNextType()} gives the type of the first record and
 * {@link #getNextMarker()} the type of each following one, -1 at the end; the record is read with
 * the read method of its type. Relations are read with {@link #readNextRelationBegin()}: -2 starts
 * the relations of another source object (read with {@link #readNextRelation()}), a value of 0 or
 * more continues those of the same source (read with {@link #readNextRelationContinue(int)}), -1
 * ends them; reading on after the end reads the relations again from the first.
 */
public interface IBinaryReader {

	void readModelInfo() throws IOException;

	void readStringsByteArray() throws IOException;

	// object section

	int readNextType() throws IOException;

	int getNextMarker() throws IOException;

	/** Reads a record of a created (-7) or changed (-8) object. */
	void readObjectInfo() throws IOException;

	/** Reads a record of a removed object (-6). */
	void readRemovedMetaData() throws IOException;

	/** Reads a record of a changed UUID (-9). */
	void readChangedUUID() throws IOException;

	/** Reads a record of an object without read access (-20). */
	void readNoReadAccessMetaData() throws IOException;

	/** Reads a record of a read-only object (-19). */
	void readReadOnlyMetaData() throws IOException;

	/** Skips what is left of the current object record. */
	void navigateToNextObject() throws IOException;

	/** True when attributes of the current object record are left to read. */
	boolean areAttributesFollowed();

	/** Reads the next attribute of the current object; false when none is left. */
	boolean readNextAttribute() throws IOException;

	String getAttName();

	String getAttValue();

	String getUuid();

	/** Returns the XMI id of the current object. */
	String getObjectName();

	String getObjectClass();

	int getObjectStatusFlags();

	boolean getAllRemainingReusesHaveReadAccess();

	boolean getNoMoreReusesExist();

	String getOldUUID();

	String getNewUUID();

	boolean isCheckedOut();

	String getParentVersionId();

	// relations

	int readNextRelationBegin() throws IOException;

	void readNextRelation() throws IOException;

	void readNextRelationContinue(int marker) throws IOException;

	/** Returns the XMI id of the source object of the current relation. */
	String getSourceObject();

	/** Returns the XMI id of the target object of the current relation. */
	String getRelationObject();

	String getRelationName();

	String getRelationTargetObjectUUID();

	long getRelationTargetRevisionId();

	boolean getRelationTargetNoReadAccess();

	// variants, context mappings, implicit check-ins, UUID/XMI id pairs

	/** Reads the next variant: -10, or -1 when none is left. */
	int readNextVariant() throws IOException;

	String getVariantUUID();

	String getVariantName();

	/** Reads the next context mapping: -21, or -1 when none is left. */
	int readNextContextMapping() throws IOException;

	String getOriginalContextUUID();

	String getReplacementContextUUID();

	/** Tells whether an implicit check-in is left: -23, or -1. */
	int readImplicitCheckinBegin() throws IOException;

	/** Reads the UUID of the next implicitly checked-in object. */
	String readNextImplicitCheckin() throws IOException;

	/** Reads the next block of UUID/XMI id pairs: -24, then -25, then -1. */
	int readNextUuidToXmiIdPair() throws IOException;

	List<Pair<String, String>> getUuidToXmiidPairList();

	/** Ends the reading. */
	void finish() throws IOException;
}
