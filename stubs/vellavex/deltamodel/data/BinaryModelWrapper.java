// Stand-in for the outside library vellavex.deltamodel.data (not served by any registry): BinaryModelWrapper with its writer and reader, written from its callers.
package vellavex.deltamodel.data;

import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.io.IBinaryReader;
import vellavex.deltamodel.io.IBinaryWriter;
import vellavex.utilities.Pair;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A binary model held in memory (and serializable with the model it belongs to). Its writer
 * appends records to the sections of the model, its readers give them back in the order they were
 * written; see {@link IBinaryWriter} and {@link IBinaryReader}.
 */
public class BinaryModelWrapper implements IBinaryModelWrapper, Serializable {

	private static final long serialVersionUID = 1L;

	/** The major version of the data format this class writes; higher ones cannot be read. */
	private static final int CURRENT_MAJOR_VERSION = 1;
	/** The minor version of the data format this class writes. */
	private static final int CURRENT_MINOR_VERSION = 0;

	private static final int TYPE_END = -1;
	private static final int TYPE_RELATION_START = -2;
	private static final int TYPE_REMOVED = -6;
	private static final int TYPE_CREATED = -7;
	private static final int TYPE_CHANGED = -8;
	private static final int TYPE_CHANGED_UUID = -9;
	private static final int TYPE_VARIANT = -10;
	private static final int TYPE_READ_ONLY = -19;
	private static final int TYPE_NO_READ_ACCESS = -20;
	private static final int TYPE_CONTEXT_MAPPING = -21;
	private static final int TYPE_IMPLICIT_CHECKIN = -23;
	private static final int TYPE_UUID_TO_XMIID = -24;
	private static final int TYPE_FORBIDDEN_UUID_TO_XMIID = -25;

	private long nextFreeArtifactId;
	private Content content = new Content();

	/**
	 * Everything a writer writes; a new writer starts a new content.
	 */
	private static final class Content implements Serializable {
		private static final long serialVersionUID = 1L;

		private int majorVersion = CURRENT_MAJOR_VERSION;
		private int minorVersion = CURRENT_MINOR_VERSION;
		private ModelInfo modelInfo;
		/** The string table, or null when it has not been written. */
		private List<String> strings;
		private final List<ObjectRecord> objects = new ArrayList<ObjectRecord>();
		private final List<RelationRecord> relations = new ArrayList<RelationRecord>();
		private final List<String[]> variants = new ArrayList<String[]>();
		private final List<String[]> contextMappings = new ArrayList<String[]>();
		private final List<String> implicitCheckins = new ArrayList<String>();
		private List<Pair<String, String>> uuidToXmiidPairs;
		private List<Pair<String, String>> forbiddenUuidToXmiidPairs;
	}

	private static final class ModelInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String metaModelName;
		private final String metaModelVersion;
		private final String description;
		private final boolean partial;
		private final long nextFreeNumericId;

		ModelInfo(String metaModelName, String metaModelVersion, String description, boolean partial, long nextFreeNumericId) {
			this.metaModelName = metaModelName;
			this.metaModelVersion = metaModelVersion;
			this.description = description;
			this.partial = partial;
			this.nextFreeNumericId = nextFreeNumericId;
		}

		@Override
		public String toString() {
			return metaModelName + " " + metaModelVersion + ": " + description + (partial ? " (partial)" : "") + ", next free id " + nextFreeNumericId;
		}
	}

	/**
	 * A record of the object section; which fields are set depends on the type.
	 */
	private static final class ObjectRecord implements Serializable {
		private static final long serialVersionUID = 1L;

		private final int type;
		private String uuid;
		private String xmiId;
		private int classKey = -1;
		private long[] ids;
		private int statusFlags;
		private final List<Integer> attributeNameKeys = new ArrayList<Integer>(0);
		private final List<String> attributeValues = new ArrayList<String>(0);
		private String oldUUID;
		private String newUUID;
		private boolean checkedOut;
		private boolean allRemainingReusesHaveReadAccess;
		private boolean noMoreReusesExist;
		private String parentVersionId;

		ObjectRecord(int type) {
			this.type = type;
		}
	}

	private static final class RelationRecord implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String sourceXmiId;
		private final String targetXmiId;
		private final String targetUUID;
		private final long targetRevisionId;
		private final int nameKey;
		private final boolean targetNoReadAccess;

		RelationRecord(String sourceXmiId, String targetXmiId, String targetUUID, long targetRevisionId, int nameKey, boolean targetNoReadAccess) {
			this.sourceXmiId = sourceXmiId;
			this.targetXmiId = targetXmiId;
			this.targetUUID = targetUUID;
			this.targetRevisionId = targetRevisionId;
			this.nameKey = nameKey;
			this.targetNoReadAccess = targetNoReadAccess;
		}
	}

	public BinaryModelWrapper() {
	}

	@Override
	public synchronized IBinaryWriter createWriter() {
		content = new Content();
		return new Writer(content);
	}

	@Override
	public synchronized IBinaryReader createReader() {
		return new Reader(content);
	}

	@Override
	public synchronized boolean isEmpty() {
		return content.objects.isEmpty() && content.relations.isEmpty() && content.variants.isEmpty() && content.contextMappings.isEmpty()
				&& content.implicitCheckins.isEmpty() && isEmpty(content.uuidToXmiidPairs) && isEmpty(content.forbiddenUuidToXmiidPairs);
	}

	private static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	@Override
	public synchronized long getNextFreeArtifactId() {
		return nextFreeArtifactId;
	}

	@Override
	public synchronized void setNextFreeArtifactId(long nextFreeArtifactId) {
		this.nextFreeArtifactId = nextFreeArtifactId;
	}

	@Override
	public synchronized int getMajorVersion() {
		return content.majorVersion;
	}

	@Override
	public synchronized int getMinorVersion() {
		return content.minorVersion;
	}

	@Override
	public synchronized String toString() {
		return "binary model " + (content.modelInfo == null ? "" : content.modelInfo + " ") + "(" + content.objects.size() + " object records, "
				+ content.relations.size() + " relations)";
	}

	/**
	 * Writes into one content of the binary model.
	 */
	private final class Writer implements IBinaryWriter {

		private final Content target;
		private final List<String> strings = new ArrayList<String>();
		private final Map<String, Integer> keys = new HashMap<String, Integer>();
		private final Map<String, ObjectRecord> objectsByXmiId = new HashMap<String, ObjectRecord>();
		private ObjectRecord currentObject;
		private boolean finished;

		Writer(Content target) {
			this.target = target;
		}

		@Override
		public IBinaryModelWrapper getBinaryModelWrapper() {
			return BinaryModelWrapper.this;
		}

		@Override
		public void writeModelInfo(String metaModelName, String metaModelVersion, String description, boolean partial, long nextFreeNumericId)
				throws IOException {
			checkOpen();
			target.modelInfo = new ModelInfo(metaModelName, metaModelVersion, description, partial, nextFreeNumericId);
		}

		@Override
		public void writeDataFormatVersionInfo(int majorVersion, int minorVersion) throws IOException {
			checkOpen();
			target.majorVersion = majorVersion;
			target.minorVersion = minorVersion;
		}

		@Override
		public void writeRemovedObjectsByteArray(ObjectData objectData, boolean allRemainingReusesHaveReadAccess, boolean noMoreReusesExist) throws IOException {
			checkOpen();
			ObjectRecord record = new ObjectRecord(TYPE_REMOVED);
			record.uuid = objectData.getUuid();
			record.xmiId = objectData.getXmiid();
			record.allRemainingReusesHaveReadAccess = allRemainingReusesHaveReadAccess;
			record.noMoreReusesExist = noMoreReusesExist;
			addObjectRecord(record);
		}

		@Override
		public void writeReadOnlyObjectsByteArray(Collection<String> uuids) throws IOException {
			checkOpen();
			for (String uuid : uuids) {
				ObjectRecord record = new ObjectRecord(TYPE_READ_ONLY);
				record.uuid = uuid;
				addObjectRecord(record);
			}
		}

		@Override
		public void fillChangedUUIDPair(String oldUUID, String newUUID, boolean checkedOut) throws IOException {
			checkOpen();
			ObjectRecord record = new ObjectRecord(TYPE_CHANGED_UUID);
			record.oldUUID = oldUUID;
			record.newUUID = newUUID;
			record.checkedOut = checkedOut;
			addObjectRecord(record);
		}

		@Override
		public void fillObjectInfo(String className, String xmiId, String uuid, int type, long revisionId, long containerRevisionId, long creationTime,
				long modificationTime, int statusFlags) throws IOException {
			checkOpen();
			if (type != TYPE_CREATED && type != TYPE_CHANGED) {
				throw new IOException("no object record type: " + type);
			}
			ObjectRecord record = new ObjectRecord(type);
			record.classKey = key(className);
			record.xmiId = xmiId;
			record.uuid = uuid;
			record.ids = new long[] { revisionId, containerRevisionId, creationTime, modificationTime };
			record.statusFlags = statusFlags;
			addObjectRecord(record);
			currentObject = record;
			objectsByXmiId.put(xmiId, record);
		}

		@Override
		public void writeAttribute(String name, String value) throws IOException {
			checkOpen();
			if (currentObject == null) {
				throw new IOException("attribute " + name + " written without an object record");
			}
			addAttribute(currentObject, name, value);
		}

		@Override
		public void fillAttributeForExistingObject(String xmiId, String name, String value) throws IOException {
			checkOpen();
			ObjectRecord record = objectsByXmiId.get(xmiId);
			if (record == null) {
				throw new IOException("attribute " + name + " written for " + xmiId + ", which has no object record");
			}
			addAttribute(record, name, value);
		}

		private void addAttribute(ObjectRecord record, String name, String value) {
			record.attributeNameKeys.add(key(name));
			record.attributeValues.add(value);
		}

		@Override
		public void writeNoReadAccessObjectsByteArray(Collection<Pair<String, String>> uuidAndParentVersionIds) throws IOException {
			checkOpen();
			for (Pair<String, String> pair : uuidAndParentVersionIds) {
				ObjectRecord record = new ObjectRecord(TYPE_NO_READ_ACCESS);
				record.uuid = pair.getValue1();
				record.parentVersionId = pair.getValue2();
				addObjectRecord(record);
			}
		}

		@Override
		public void writeRelationByteArray(String sourceXmiId, String targetXmiId, String targetUUID, long targetRevisionId, String relationName,
				boolean targetNoReadAccess) throws IOException {
			checkOpen();
			RelationRecord record = new RelationRecord(sourceXmiId, targetXmiId, targetUUID, targetRevisionId, key(relationName), targetNoReadAccess);
			synchronized (BinaryModelWrapper.this) {
				target.relations.add(record);
			}
		}

		@Override
		public void writeKey2StringByteArray() throws IOException {
			checkOpen();
			commitStrings();
		}

		@Override
		public void writeVariantsByteArray(String branchUUID, String branchName) throws IOException {
			checkOpen();
			synchronized (BinaryModelWrapper.this) {
				target.variants.add(new String[] { branchUUID, branchName });
			}
		}

		@Override
		public void writeContextMappingsByteArray(String contextUUID, String replacementContextUUID) throws IOException {
			checkOpen();
			synchronized (BinaryModelWrapper.this) {
				target.contextMappings.add(new String[] { contextUUID, replacementContextUUID });
			}
		}

		@Override
		public void writeImplicitCheckedInByteArray(Collection<String> uuids) throws IOException {
			checkOpen();
			synchronized (BinaryModelWrapper.this) {
				target.implicitCheckins.addAll(uuids);
			}
		}

		@Override
		public void writeUuidToXmiidPairByteArray(List<Pair<String, String>> uuidToXmiidPairs, List<Pair<String, String>> forbiddenUuidToXmiidPairs)
				throws IOException {
			checkOpen();
			synchronized (BinaryModelWrapper.this) {
				target.uuidToXmiidPairs = copyPairs(uuidToXmiidPairs);
				target.forbiddenUuidToXmiidPairs = copyPairs(forbiddenUuidToXmiidPairs);
			}
		}

		private List<Pair<String, String>> copyPairs(List<Pair<String, String>> pairs) {
			List<Pair<String, String>> copy = new ArrayList<Pair<String, String>>();
			if (pairs != null) {
				for (Pair<String, String> pair : pairs) {
					copy.add(new Pair<String, String>(pair.getValue1(), pair.getValue2()));
				}
			}
			return copy;
		}

		@Override
		public void finish() throws IOException {
			if (!finished) {
				commitStrings();
				finished = true;
			}
		}

		private void addObjectRecord(ObjectRecord record) {
			synchronized (BinaryModelWrapper.this) {
				target.objects.add(record);
			}
			currentObject = null;
		}

		private int key(String string) {
			Integer key = keys.get(string);
			if (key == null) {
				key = strings.size();
				strings.add(string);
				keys.put(string, key);
			}
			return key;
		}

		private void commitStrings() {
			synchronized (BinaryModelWrapper.this) {
				target.strings = new ArrayList<String>(strings);
			}
		}

		private void checkOpen() throws IOException {
			if (finished) {
				throw new IOException("the binary writer is finished");
			}
		}
	}

	/**
	 * Reads one content of the binary model; each section keeps its own position.
	 */
	private static final class Reader implements IBinaryReader {

		private final Content source;
		private List<String> strings;
		private boolean finished;

		private int objectIndex = -1;
		private ObjectRecord record;
		private int attributeIndex = -1;

		private int relationIndex = -1;
		private int relationGroupStart = -1;
		private RelationRecord relation;

		private int variantIndex = -1;
		private int contextMappingIndex = -1;
		private int implicitCheckinIndex = -1;
		private int pairBlock = 0;
		private List<Pair<String, String>> pairList;

		Reader(Content source) {
			this.source = source;
		}

		@Override
		public void readModelInfo() throws IOException {
			checkOpen();
			if (source.modelInfo == null) {
				throw new IOException("the binary model holds no model info");
			}
			if (source.majorVersion > CURRENT_MAJOR_VERSION) {
				throw new IOException("data format " + source.majorVersion + "." + source.minorVersion + " cannot be read, only up to "
						+ CURRENT_MAJOR_VERSION + ".x");
			}
		}

		@Override
		public void readStringsByteArray() throws IOException {
			checkOpen();
			if (source.strings == null) {
				if (!source.objects.isEmpty() || !source.relations.isEmpty()) {
					throw new IOException("the binary model holds no string table");
				}
				strings = Collections.emptyList();
			} else {
				strings = source.strings;
			}
		}

		private String string(int key) {
			if (key < 0) {
				return null;
			}
			if (strings == null) {
				throw new IllegalStateException("the string table has not been read");
			}
			return strings.get(key);
		}

		// object section

		@Override
		public int readNextType() throws IOException {
			return nextObjectRecord();
		}

		@Override
		public int getNextMarker() throws IOException {
			return nextObjectRecord();
		}

		private int nextObjectRecord() throws IOException {
			checkOpen();
			record = null;
			attributeIndex = -1;
			if (objectIndex < source.objects.size()) {
				objectIndex++;
			}
			return objectIndex < source.objects.size() ? source.objects.get(objectIndex).type : TYPE_END;
		}

		private void readRecord(int... types) throws IOException {
			checkOpen();
			if (objectIndex < 0 || objectIndex >= source.objects.size()) {
				throw new IOException("no object record to read");
			}
			ObjectRecord next = source.objects.get(objectIndex);
			for (int type : types) {
				if (next.type == type) {
					record = next;
					attributeIndex = -1;
					return;
				}
			}
			throw new IOException("the object record is of type " + next.type);
		}

		@Override
		public void readObjectInfo() throws IOException {
			readRecord(TYPE_CREATED, TYPE_CHANGED);
		}

		@Override
		public void readRemovedMetaData() throws IOException {
			readRecord(TYPE_REMOVED);
		}

		@Override
		public void readChangedUUID() throws IOException {
			readRecord(TYPE_CHANGED_UUID);
		}

		@Override
		public void readNoReadAccessMetaData() throws IOException {
			readRecord(TYPE_NO_READ_ACCESS);
		}

		@Override
		public void readReadOnlyMetaData() throws IOException {
			readRecord(TYPE_READ_ONLY);
		}

		@Override
		public void navigateToNextObject() throws IOException {
			checkOpen();
			if (record != null) {
				attributeIndex = record.attributeValues.size();
			}
		}

		@Override
		public boolean areAttributesFollowed() {
			return record != null && attributeIndex + 1 < record.attributeValues.size();
		}

		@Override
		public boolean readNextAttribute() throws IOException {
			checkOpen();
			if (record == null || attributeIndex + 1 >= record.attributeValues.size()) {
				if (record != null) {
					attributeIndex = record.attributeValues.size();
				}
				return false;
			}
			attributeIndex++;
			return true;
		}

		private ObjectRecord current() {
			if (record == null) {
				throw new IllegalStateException("no object record has been read");
			}
			return record;
		}

		@Override
		public String getAttName() {
			ObjectRecord current = current();
			if (attributeIndex < 0 || attributeIndex >= current.attributeValues.size()) {
				throw new IllegalStateException("no attribute has been read");
			}
			return string(current.attributeNameKeys.get(attributeIndex));
		}

		@Override
		public String getAttValue() {
			ObjectRecord current = current();
			if (attributeIndex < 0 || attributeIndex >= current.attributeValues.size()) {
				throw new IllegalStateException("no attribute has been read");
			}
			return current.attributeValues.get(attributeIndex);
		}

		@Override
		public String getUuid() {
			return current().uuid;
		}

		@Override
		public String getObjectName() {
			return current().xmiId;
		}

		@Override
		public String getObjectClass() {
			return string(current().classKey);
		}

		@Override
		public int getObjectStatusFlags() {
			return current().statusFlags;
		}

		@Override
		public boolean getAllRemainingReusesHaveReadAccess() {
			return current().allRemainingReusesHaveReadAccess;
		}

		@Override
		public boolean getNoMoreReusesExist() {
			return current().noMoreReusesExist;
		}

		@Override
		public String getOldUUID() {
			return current().oldUUID;
		}

		@Override
		public String getNewUUID() {
			return current().newUUID;
		}

		@Override
		public boolean isCheckedOut() {
			return current().checkedOut;
		}

		@Override
		public String getParentVersionId() {
			return current().parentVersionId;
		}

		// relations

		@Override
		public int readNextRelationBegin() throws IOException {
			checkOpen();
			List<RelationRecord> relations = source.relations;
			if (relationIndex >= relations.size()) {
				// the section was read to its end: reading it again starts it anew (the revert
				// reads the relations twice)
				relationIndex = -1;
			}
			if (relationIndex < relations.size()) {
				relationIndex++;
			}
			if (relationIndex >= relations.size()) {
				return TYPE_END;
			}
			String sourceXmiId = relations.get(relationIndex).sourceXmiId;
			if (relationIndex == 0 || !sourceXmiId.equals(relations.get(relationIndex - 1).sourceXmiId)) {
				relationGroupStart = relationIndex;
				return TYPE_RELATION_START;
			}
			return relationIndex - relationGroupStart;
		}

		@Override
		public void readNextRelation() throws IOException {
			readRelation();
		}

		@Override
		public void readNextRelationContinue(int marker) throws IOException {
			readRelation();
			if (marker != relationIndex - relationGroupStart) {
				throw new IOException("relation marker " + marker + " does not belong to the current relation");
			}
		}

		private void readRelation() throws IOException {
			checkOpen();
			if (relationIndex < 0 || relationIndex >= source.relations.size()) {
				throw new IOException("no relation to read");
			}
			relation = source.relations.get(relationIndex);
		}

		private RelationRecord relation() {
			if (relation == null) {
				throw new IllegalStateException("no relation has been read");
			}
			return relation;
		}

		@Override
		public String getSourceObject() {
			return relation().sourceXmiId;
		}

		@Override
		public String getRelationObject() {
			return relation().targetXmiId;
		}

		@Override
		public String getRelationName() {
			return string(relation().nameKey);
		}

		@Override
		public String getRelationTargetObjectUUID() {
			return relation().targetUUID;
		}

		@Override
		public long getRelationTargetRevisionId() {
			return relation().targetRevisionId;
		}

		@Override
		public boolean getRelationTargetNoReadAccess() {
			return relation().targetNoReadAccess;
		}

		// variants, context mappings, implicit check-ins, UUID/XMI id pairs

		@Override
		public int readNextVariant() throws IOException {
			checkOpen();
			if (variantIndex < source.variants.size()) {
				variantIndex++;
			}
			return variantIndex < source.variants.size() ? TYPE_VARIANT : TYPE_END;
		}

		private String[] variant() {
			if (variantIndex < 0 || variantIndex >= source.variants.size()) {
				throw new IllegalStateException("no variant has been read");
			}
			return source.variants.get(variantIndex);
		}

		@Override
		public String getVariantUUID() {
			return variant()[0];
		}

		@Override
		public String getVariantName() {
			return variant()[1];
		}

		@Override
		public int readNextContextMapping() throws IOException {
			checkOpen();
			if (contextMappingIndex < source.contextMappings.size()) {
				contextMappingIndex++;
			}
			return contextMappingIndex < source.contextMappings.size() ? TYPE_CONTEXT_MAPPING : TYPE_END;
		}

		private String[] contextMapping() {
			if (contextMappingIndex < 0 || contextMappingIndex >= source.contextMappings.size()) {
				throw new IllegalStateException("no context mapping has been read");
			}
			return source.contextMappings.get(contextMappingIndex);
		}

		@Override
		public String getOriginalContextUUID() {
			return contextMapping()[0];
		}

		@Override
		public String getReplacementContextUUID() {
			return contextMapping()[1];
		}

		@Override
		public int readImplicitCheckinBegin() throws IOException {
			checkOpen();
			return implicitCheckinIndex + 1 < source.implicitCheckins.size() ? TYPE_IMPLICIT_CHECKIN : TYPE_END;
		}

		@Override
		public String readNextImplicitCheckin() throws IOException {
			checkOpen();
			if (implicitCheckinIndex + 1 >= source.implicitCheckins.size()) {
				throw new IOException("no implicit check-in left to read");
			}
			implicitCheckinIndex++;
			return source.implicitCheckins.get(implicitCheckinIndex);
		}

		@Override
		public int readNextUuidToXmiIdPair() throws IOException {
			checkOpen();
			pairList = null;
			while (pairBlock < 2) {
				int block = pairBlock++;
				List<Pair<String, String>> pairs = block == 0 ? source.uuidToXmiidPairs : source.forbiddenUuidToXmiidPairs;
				if (pairs != null) {
					pairList = Collections.unmodifiableList(pairs);
					return block == 0 ? TYPE_UUID_TO_XMIID : TYPE_FORBIDDEN_UUID_TO_XMIID;
				}
			}
			return TYPE_END;
		}

		@Override
		public List<Pair<String, String>> getUuidToXmiidPairList() {
			if (pairList == null) {
				throw new IllegalStateException("no block of UUID/XMI id pairs has been read");
			}
			return pairList;
		}

		@Override
		public void finish() throws IOException {
			finished = true;
		}

		private void checkOpen() throws IOException {
			if (finished) {
				throw new IOException("the binary reader is finished");
			}
		}
	}
}
