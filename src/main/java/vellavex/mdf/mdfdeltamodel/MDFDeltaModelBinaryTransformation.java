/*
 * Converts MDF model content into a binary delta stream and merges such a stream back into an
 * outermost package. The content is described by a delta model of created, changed and removed
 * UUIDs. On the write path every convert overload ends in writeDeltaModel, which clones the delta
 * model and, under repository-lock and authority run states, writes object records, relations,
 * variants, context mappings, proxy pairs and implicit check-ins. On the read path, revert copies
 * a RevertEnvironment into fields, and revertInternal reads object records, walks the forward
 * relations twice, then reads the trailing sections. Instance fields carry state between these
 * steps, so one instance serves one run at a time.
 */
package vellavex.mdf.mdfdeltamodel;

import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.deltamodel.DeltaModelMergeResult;
import vellavex.deltamodel.IDeltaModel;
import vellavex.deltamodel.IDeltamodelTransformation;
import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.deltamodel.io.IBinaryReader;
import vellavex.deltamodel.io.IBinaryWriter;
import vellavex.log.Log;
import vellavex.mdf.AbstractMDFObjectProxy;
import vellavex.mdf.IMDFModelAccess;
import vellavex.mdf.IModelAccessSupportKnowledge;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.MDFNoReadAccessProxy;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.bridge.IMDFMetaModelInfo;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.bridge.IModelTransformationDetailResult;
import vellavex.mdf.scope.IMDFScopeHandler;
import vellavex.mdf.util.UUIDCompareUtil;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.utilities.Pair;
import vellavex.utilities.SimpleCache;
import vellavex.utilities.caching.TempCacheRegistry;
import vellavex.utilities.collections.AbstractMultiValueMap;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.concurrent.ICallable;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.GInconsistentContainerTypeStructure;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.IMetaModelInfo;
import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.model.authority.IAuthorityProvider;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;
import almeRel.FlagUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.jallezo.mdf.ext.IRelationChange;
import ru.jallezo.mdf.ext.IRemovedRelation;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFFeatureListImpl;
import ru.jallezo.mdf.impl.MDFInputOutputUtils;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.RunStates;

/**
 * Most fields below are per-run state. writeDeltaModel resets authorityMode and
 * noReadAccessProxyPairs, revertInternal resets noReadAccessProxyPairs and noReadAccessUuids, and
 * applyEnvironment replaces the option fields, ignoredXmiIds and currentOld2NewXmiIds.
 * createdXmiIds, addInsteadOfChangeXmiIds, pendingRevisionUuids, noReadAccessProxyXmiIds and the
 * three caches are never cleared, so they keep growing over successive calls on the same instance.
 */
public class MDFDeltaModelBinaryTransformation implements IDeltamodelTransformation<MDFDeltamodel> {
	/**
	 * Filter consulted on the write path only. isRelevantForConversion gates removed, created,
	 * changed and relation-source objects and the branch entries of created objects. It also
	 * receives null when a created or changed UUID no longer resolves, because
	 * fillAddedObjectsByteArray, writeChangedObjects and writeVariants call it before any null
	 * check. The relation-target variants gate relations by target object or, for proxies, by
	 * target UUID. relevantAritfactsFound is asked once after writing and chooses between OK and
	 * CANCEL status.
	 */
	public interface IConversionStrategy {
		public boolean relevantAritfactsFound();

		public boolean isRelevantRelationTargetForConversion(MDFObject relationSourceObject, String relationTargetObjectUuid);
		
		public boolean isRelevantRelationTargetForConversion(MDFObject relationSourceObject, MDFObject relationTargetObject);

		public boolean isRelevantForConversion(MDFObject mdfObject);
	}

	/**
	 * Accepts every object and relation and reports relevant artifacts as found, so a conversion
	 * using it writes the whole delta and ends with OK unless an error occurs.
	 */
	public static class DefaultConversionStrategy implements IConversionStrategy {
		@Override
		public boolean relevantAritfactsFound() {
			return true;
		}

		@Override
		public boolean isRelevantRelationTargetForConversion(MDFObject relationSourceObject, String relationTargetObjectUuid) {
			return true;
		}

		@Override
		public boolean isRelevantRelationTargetForConversion(MDFObject relationSourceObject, MDFObject relationTargetObject) {
			return true;
		}
		
		@Override
		public boolean isRelevantForConversion(MDFObject mdfObject) {
			return true;
		}
	}

	/**
	 * Option set for one revert. The enclosing class reads these private fields directly:
	 * applyEnvironment copies most flags into its own fields, while relationsToBeIgnored,
	 * missingXmiToExistingUuid, rootSrcObjectTypeToParent, attributesToIgnore, deltaModel and the
	 * run-state flags are read from the environment while the merge runs. The instance stays in
	 * the transformation's revertEnvironment field for the whole run.
	 */
	public static class RevertEnvironment {
		private boolean recreatedLocally;
		private boolean onlyPreserveTypeOfEndsFlag;
		private boolean ignoreExistingObjectsFlag;
		/**
		 * Xmi ids whose records are skipped. applyEnvironment installs this very set as
		 * ignoredXmiIds, and the revert adds to it (analyser results, and existing objects when
		 * ignoreExistingObjects is on), so the caller's set changes and must be mutable.
		 */
		private Set<String> objectsToBeIgnored;
		/**
		 * Source xmi id to target xmi id to relation method names; isRelationToBeIgnored answers
		 * true only when all three levels match. Such links are skipped by linkTarget,
		 * restoreSingleTarget and detachFromFormerContainer and kept by collectIndexedObjects when
		 * a relation is rebuilt.
		 */
		private Map<String, Map<String, Collection<String>>> relationsToBeIgnored;
		private boolean ignoreNotLoadedObjects;
		/**
		 * Copied by applyEnvironment into the transformation's onlyPreserveTypeOfEnds field, which
		 * lets linkTarget put proxies in place of missing targets. Together with
		 * ignoreNotLoadedObjects it also makes applyEnvironment ignore delta objects without
		 * relations to the main model.
		 */
		private boolean enabledLazyLoading;
		private boolean disabledEventPolicy;
		private boolean disabledAuthority;
		private boolean enableLRSCalculation;
		private boolean transactional;
		private boolean revertAttributesWithExplicitAuthority;
		private boolean replaceNoReadAccessProxies;
		private boolean unloadObjectsIfAllowed;
		private boolean dynamicLoadDisabled;
		/**
		 * Delta xmi id of a target that is missing locally, mapped to the UUID of a local object
		 * that takes its place; linkTarget and restoreSingleTarget look targets up here when the
		 * xmi id does not resolve.
		 */
		private Map<String, String> missingXmiToExistingUuid;
		private boolean takeOverReadOnlyFlag;
		private boolean mergeObjectWhenLockedByUser;
		private boolean isNewFlagForReusedObjects;
		private boolean overwriteContextAttributes;
		private boolean resolveProxiesByLazyLoading;
		/**
		 * First value is resolved as the xmi id of the root source object, second as the xmi id of
		 * its new parent. While it is non-null, restoreSingleTarget creates no composite links,
		 * and restoreNonCompositeSingles redirects opposite-composite single relations of that
		 * source to the new parent.
		 */
		private Pair<String, String> rootSrcObjectTypeToParent;
		private boolean syncContainerDisabled;
		private boolean alwaysAddInsteadOfChange;
		/**
		 * Passed unchanged to MDFDeltaMergeAnalyser; the default is an immutable empty set.
		 */
		private Collection<String> mandatoryTypes;
		private boolean ignoreMissingRelationEnds;
		private boolean resetFlagsForExistingObjects;
		private boolean mergeDbConcerningObjectFlags;
		private boolean ignoreMultipleRootsAfterMerge;
		/**
		 * Delta xmi id to local xmi id. When it already has entries at revert start,
		 * applyEnvironment skips the merge analysis; during the run applyObjectRecord adds entries
		 * and resolveXmiId reads them.
		 */
		private Map<String, String> currentOld2NewXmiIds;
		private boolean acceptIdenticalObjects;
		private boolean alwaysMergeRelations;
		private boolean forceCheckAccess;
		private boolean collectModelChanges;
		private boolean checkDefaults;
		/**
		 * Receives the created, changed, removed and implicitly checked-in entries of the merge
		 * and is the delta model of the returned result.
		 */
		private MDFDeltamodel deltaModel;
		/**
		 * Object xmi id to attribute method names that mergeAttributes leaves untouched in both of
		 * its passes.
		 */
		private Map<String, Collection<String>> attributesToIgnore;

		/**
		 * Defaults: authority management, dynamic load and container syncing are disabled during
		 * the revert, takeOverReadOnlyFlag, overwriteContextAttributes and
		 * mergeDbConcerningObjectFlags are on, and every other flag is false, including
		 * checkDefaults, which is never assigned here. Each instance gets its own mutable
		 * collections except mandatoryTypes.
		 */
		public RevertEnvironment() {
			this.recreatedLocally = false;
			this.onlyPreserveTypeOfEndsFlag = false;
			this.ignoreExistingObjectsFlag = false;
			this.ignoreNotLoadedObjects = false;
			this.objectsToBeIgnored = new HashSet();
			this.relationsToBeIgnored = new HashMap<String, Map<String, Collection<String>>>();
			this.enabledLazyLoading = false;
			this.disabledEventPolicy = false;
			this.disabledAuthority = true;
			this.enableLRSCalculation = false;
			this.transactional = false;
			this.revertAttributesWithExplicitAuthority = false;
			this.replaceNoReadAccessProxies = false;
			this.unloadObjectsIfAllowed = false;
			this.dynamicLoadDisabled = true;
			this.missingXmiToExistingUuid = new HashMap<String, String>();
			this.takeOverReadOnlyFlag = true;
			this.mergeObjectWhenLockedByUser = false;
			this.isNewFlagForReusedObjects = false;
			this.overwriteContextAttributes = true;
			this.resolveProxiesByLazyLoading = false;
			this.rootSrcObjectTypeToParent = null;
			this.syncContainerDisabled = true;
			this.alwaysAddInsteadOfChange = false;
			this.mandatoryTypes = Collections.emptySet();
			this.ignoreMissingRelationEnds = false;
			this.resetFlagsForExistingObjects = false;
			this.mergeDbConcerningObjectFlags = true;
			this.ignoreMultipleRootsAfterMerge = false;
			this.currentOld2NewXmiIds = new HashMap<String, String>();
			this.acceptIdenticalObjects = false;
			this.alwaysMergeRelations = false;
			this.forceCheckAccess = false;
			this.collectModelChanges = false;
			this.deltaModel = new MDFDeltamodel();
			this.attributesToIgnore = new HashMap<String, Collection<String>>();
		}

		public void setMergeObjectWhenLockedByUser(boolean mergeObjectWhenLockedByUser) {
			this.mergeObjectWhenLockedByUser = mergeObjectWhenLockedByUser;
		}

		public static RevertEnvironment createDefaultRevertEnvironment() {
			RevertEnvironment revertEnvironment = new RevertEnvironment();
			return revertEnvironment;
		}

		/**
		 * Preset built on the defaults. It substitutes no missing targets (immutable empty map)
		 * and moves no root. It clears takeOverReadOnlyFlag and merges attributes under
		 * temporarily enabled authority. It resets newest-revision marks of other reuses on
		 * changed UUIDs and recalculates local reuse sequences of created roots. It leaves lock
		 * and checkout flags of existing objects as they are.
		 */
		public static RevertEnvironment getMergeClientCommitInServerModel() {
			RevertEnvironment revertEnvironment = RevertEnvironment.createDefaultRevertEnvironment();
			revertEnvironment.setMissingXmiToExistingUUIDMap(Collections.<String, String> emptyMap());
			revertEnvironment.setTypeUUIDOfRootSrcObjectToXMIIDOfNewParent(null);
			revertEnvironment.setTakeOverReadOnlyFag(false);
			revertEnvironment.setRevertAttributesWithExplicitlyEnabledAuthority(true);
			revertEnvironment.setIsNewFlagForReusedObjects(true);
			revertEnvironment.setEnableLRSCalculation(true);
			revertEnvironment.setMergeDbConcerningObjectFlags(false);
			return revertEnvironment;
		}

		public void setTakeOverReadOnlyFag(boolean takeOverReadOnlyFag) {
			this.takeOverReadOnlyFlag = takeOverReadOnlyFag;
		}

		public void setIgnoreExistingObjects(boolean ignoreExistingObjects) {
			this.ignoreExistingObjectsFlag = ignoreExistingObjects;
		}

		public void setObjectsToBeIgnored(Set<String> objectsToBeIgnored) {
			this.objectsToBeIgnored = objectsToBeIgnored;
		}
		
		public void setIgnoreNotLoadedObjects(boolean ignoreNotLoadedObjects) {
			this.ignoreNotLoadedObjects = ignoreNotLoadedObjects;
		}

		public boolean isContextAttributesOverwritten() {
			return overwriteContextAttributes;
		}

		public void setOverwriteContextAttributes(boolean overwriteContextAttributes) {
			this.overwriteContextAttributes = overwriteContextAttributes;
		}

		public boolean isResolveMDFObjectProxiesByLazyLoading() {
			return resolveProxiesByLazyLoading;
		}

		public void setResolveMDFObjectProxiesByLazyLoading(boolean resolveProxiesByLazyLoading) {
			this.resolveProxiesByLazyLoading = resolveProxiesByLazyLoading;
		}

		public void setEnabledLazyLoading(boolean enabled) {
			this.enabledLazyLoading = enabled;
		}

		public void setDisabledEventPolicy(boolean disabledEventPolicy) {
			this.disabledEventPolicy = disabledEventPolicy;
		}

		public void setDisabledAuthority(boolean disabledAuthority) {
			this.disabledAuthority = disabledAuthority;
		}

		public void setEnableLRSCalculation(boolean enableLRSCalculation) {
			this.enableLRSCalculation = enableLRSCalculation;
		}

		public void setTransactional(boolean transactional) {
			this.transactional = transactional;
		}

		public void setIsNewFlagForReusedObjects(boolean isNewFlagForReusedObjects) {
			this.isNewFlagForReusedObjects = isNewFlagForReusedObjects;
		}

		public void setRevertAttributesWithExplicitlyEnabledAuthority(boolean revertAttributesWithExplicitlyEnabledAuthority) {
			this.revertAttributesWithExplicitAuthority = revertAttributesWithExplicitlyEnabledAuthority;
		}

		public void setReplaceNoReadAccessProxys(boolean replaceNoReadAccessProxys) {
			this.replaceNoReadAccessProxies = replaceNoReadAccessProxys;
		}

		public void setUnloadObjectsIfAllowed(boolean unloadObjectsIfAllowed) {
			this.unloadObjectsIfAllowed = unloadObjectsIfAllowed;
		}

		/**
		 * linkTarget tolerates null here, but restoreSingleTarget calls get on this map without a
		 * null check, so a map should always be given.
		 */
		public void setMissingXmiToExistingUUIDMap(Map<String, String> missingXmiToExistingUUID) {
			this.missingXmiToExistingUuid = missingXmiToExistingUUID;
		}

		/**
		 * Pair of (xmi id of root source, xmi id of new parent); both are resolved through
		 * resolveXmiId before use. null, the default, turns root reparenting off.
		 */
		public void setTypeUUIDOfRootSrcObjectToXMIIDOfNewParent(Pair<String, String> typeUUIDOfRootSrcObjectToXMIIDOfNewParent) {
			this.rootSrcObjectTypeToParent = typeUUIDOfRootSrcObjectToXMIIDOfNewParent;
		}

		/**
		 * Read by linkTarget while lazy loading is enabled: when true, a missing target gets a
		 * proxy only if the relation is tagged isTypeOf or requiresCheckIn; when false, any
		 * missing target may get one.
		 */
		public boolean isOnlyPreserveTypeOfEnds() {
			return onlyPreserveTypeOfEndsFlag;
		}

		public void setOnlyPreserveTypeOfEnds(boolean onlyPreserveTypeOfEnds) {
			this.onlyPreserveTypeOfEndsFlag = onlyPreserveTypeOfEnds;
		}

		/**
		 * When true, objects created by this revert are marked recreated locally and changed
		 * objects keep that flag from the delta, both only while the static recreation flag is
		 * enabled. revertInternal also adds the flag to the status flags considered for undo.
		 */
		public void setRevertWithRecreatedLocally(boolean recreatedLocally) {
			this.recreatedLocally = recreatedLocally;
		}

		/**
		 * Every changed-object record whose object is missing locally is first tried as a
		 * creation, as if its xmi id were in the analyser's add-instead-of-change list.
		 */
		public void setAlwaysAddInsteadOfChange(boolean alwaysAddInsteadOfChange) {
			this.alwaysAddInsteadOfChange = alwaysAddInsteadOfChange;
		}

		public boolean getAcceptIdenticalObjectsInMultipleDeltas() {
			return acceptIdenticalObjects;
		}

		/**
		 * When true, an add-instead-of-change record whose xmi id already exists locally falls
		 * back to change handling instead of being treated as a creation.
		 */
		public void setAcceptIdenticalObjectsInMultipleDeltas(boolean acceptIdenticalObjects) {
			this.acceptIdenticalObjects = acceptIdenticalObjects;
		}

		public void setMandatoryTypes(Collection<String> mandatoryTypes) {
			this.mandatoryTypes = mandatoryTypes;

		}

		public boolean isIgnoreMissingRelationEnds() {
			return ignoreMissingRelationEnds;
		}

		/**
		 * When true, linkTarget drops a relation to a missing target silently instead of logging
		 * an error.
		 */
		public void setIgnoreMissingRelationEnds(boolean ignoreMissingRelationEnds) {
			this.ignoreMissingRelationEnds = ignoreMissingRelationEnds;
		}

		/**
		 * Turns off the root-count check at the end of revertInternal.
		 */
		public void setIgnoreMultipleRootsAfterMerge(boolean ignoreMultipleRootsAfterMerge) {
			this.ignoreMultipleRootsAfterMerge = ignoreMultipleRootsAfterMerge;
		}

		public boolean isSyncContainerDisabled() {
			return syncContainerDisabled;
		}

		/**
		 * When true, revertWithEnvironment adds the DISABLED_SYNC_CONTAINERS run state.
		 */
		public void setSyncContainerDisabled(boolean syncContainerDisabled) {
			this.syncContainerDisabled = syncContainerDisabled;
		}

		/**
		 * When true, existing objects get their changed mark cleared and their newest-revision,
		 * database-checkout, shared-object and checkout flags overwritten from the delta record
		 * (applyObjectStatusFlags).
		 */
		public void setResetFlagsForExistingObjects(boolean resetFlagsForExistingObjects) {
			this.resetFlagsForExistingObjects = resetFlagsForExistingObjects;

		}

		/**
		 * When true, mergeAttributes does not reset an attribute that is missing from the delta if
		 * its current value already counts as the metamodel default (isDefaultValue).
		 */
		public void setCheckForDefaultValues(boolean checkDefaults) {
			this.checkDefaults = checkDefaults;
		}

		public void setDeltaModel(MDFDeltamodel deltaModel) {
			this.deltaModel = deltaModel;
		}

		public void setCurrentMapOld2NewXMIID(Map<String, String> newOld2XmiIDMap) {
			this.currentOld2NewXmiIds = newOld2XmiIDMap;
		}

		public boolean isMergeDbConcerningObjectFlags() {
			return mergeDbConcerningObjectFlags;
		}

		/**
		 * When false, applyObjectRecord leaves the lock, shared-lock, checkout and
		 * database-checkout flags of existing objects alone; the newest-revision flag is set
		 * either way.
		 */
		public void setMergeDbConcerningObjectFlags(boolean mergeDbConcerningObjectFlags) {
			this.mergeDbConcerningObjectFlags = mergeDbConcerningObjectFlags;
		}

		public void setRelationsToBeIgnored(Map<String, Map<String, Collection<String>>> relationsToBeIgnored) {
			this.relationsToBeIgnored = relationsToBeIgnored;
		}

		/**
		 * When true, restoreCompositeChildren re-merges every multi-valued composite relation of
		 * the delta, not only those whose targets meet its special conditions.
		 */
		public void setAlwaysMergeRelations(boolean alwaysMergeRelations) {
			this.alwaysMergeRelations = alwaysMergeRelations;
		}

		/**
		 * Access-check setting the package uses during revertInternal; the previous setting is
		 * restored afterwards.
		 */
		public void setForceCheckAccess(boolean forceCheckAccess) {
			this.forceCheckAccess = forceCheckAccess;
		}

		public void setAttributesToIgnore(Map<String, Collection<String>> attributesToIgnore) {
			this.attributesToIgnore = attributesToIgnore;
		}

		/**
		 * When false, the undo manager is put into merging mode for the revert.
		 */
		public void setCollectModelChanges(boolean collectModelChanges) {
			this.collectModelChanges = collectModelChanges;
		}
	}

	/**
	 * Walks the relation section of the reader and yields the relations of one source object per
	 * element. readNextRelationBegin steers it: after -2 a record is read with readNextRelation
	 * and a source lookup, values of 0 or more go to readNextRelationContinue and stay with the
	 * current source, and -1 ends the section. Sources not loaded in the package are skipped.
	 * hasNext must precede each next, since it positions the reader as well as deciding the
	 * answer.
	 */
	class ForwardRelationsIterator implements Iterator<ForwardRelationsOfOneSourceObject> {
		private final IBinaryReader reader;
		/**
		 * True until hasNext has run once after the last next, so repeated hasNext calls return
		 * the stored answer without reading.
		 */
		private boolean firstCall = true;
		private boolean hasPendingRelation = false;
		/**
		 * Last marker from readNextRelationBegin. It stays 0 if the constructor's read fails, and
		 * hasNext then returns false.
		 */
		private int nextRelationMarker;
		private final IMDFModelBridge<?, ?, ?> bridge;
		/**
		 * Set passed by applyForwardRelations; in revertInternal it holds the xmi ids collected
		 * while reading object records. addRelation uses it to keep single relations whose
		 * opposite end is composite from being filed for linking.
		 */
		private final Set<String> ignoredSourceIdsSet;

		public ForwardRelationsIterator(final IBinaryReader reader, final IMDFModelBridge<?, ?, ?> bridge, final Set<String> ignoredSourceIdsSet) {
			this.reader = reader;
			this.bridge = bridge;
			this.ignoredSourceIdsSet = ignoredSourceIdsSet;
			try {
				// Reads the first marker eagerly so hasNext can decide from it; an IO error is
				// only logged.
				this.nextRelationMarker = this.reader.readNextRelationBegin();
			} catch (IOException e) {
				Log.logException("", e);
			}
		}

		@Override
		public boolean hasNext() {
			try {
				if (this.firstCall) {
					// skip the relations of source objects that are not loaded
					while (this.nextRelationMarker == -2) {
						this.reader.readNextRelation();
						String sourceObject = this.reader.getSourceObject();
						sourceObject = resolveXmiId(sourceObject);
						// Source ids are resolved through resolveXmiId and then looked up among
						// loaded objects only.
						MDFObject sourceMDFObject = (MDFObject) ((MDFOutermostPackageImpl) this.bridge.getGenericExtend()).getLoadedXMIID2MDFObject().get(sourceObject);
						if (sourceMDFObject != null) {
							this.hasPendingRelation = true;
							break;
						} else {
							// Source not loaded: its continuation records are consumed so that the
							// next marker belongs to the following source.
							this.nextRelationMarker = this.reader.readNextRelationBegin();
							while (this.nextRelationMarker >= 0) {
								this.reader.readNextRelationContinue(this.nextRelationMarker);
								this.nextRelationMarker = this.reader.readNextRelationBegin();
							}
						}
					}
					// -1 ends the section. Any other marker that is not -2 leaves
					// hasPendingRelation at its previous value.
					if (this.nextRelationMarker == -1) {
						this.hasPendingRelation = false;
					}
				}
			} catch (IOException e) {
				Log.logException("", e);
				return false;
			}
			// Clearing firstCall here makes a second hasNext without a next return the same answer
			// without touching the reader.
			this.firstCall = false;
			return this.hasPendingRelation;
		}

		@Override
		public ForwardRelationsOfOneSourceObject next() {
			// Rearms hasNext so the following call looks at the reader again.
			this.firstCall = true;
			// depending on how the file reading has gone we are now at the
			// beginning of a relation or already within the relation
			ForwardRelationsOfOneSourceObject ret = null;
			try {
				// After hasNext returned true, the marker is -2 and the first record is already
				// read; this branch reads a record itself only when next is called without that
				// positioning.
				if (this.nextRelationMarker != -2) {
					this.nextRelationMarker = this.reader.readNextRelationBegin();
					this.reader.readNextRelation();
				}
				String sourceObject2 = reader.getSourceObject();
				sourceObject2 = resolveXmiId(sourceObject2);
				// May be null when next was called without hasNext having found a loaded source;
				// addRelation then passes null to the bridge queries.
				MDFObject sourceMDFObject2 = (MDFObject) ((MDFOutermostPackageImpl) this.bridge.getGenericExtend()).getLoadedXMIID2MDFObject().get(sourceObject2);
				ret = new ForwardRelationsOfOneSourceObject(sourceObject2);
				addRelation(ret, sourceMDFObject2);
				// Collects continuation records until a marker below 0 appears, which stays in
				// nextRelationMarker for hasNext.
				this.nextRelationMarker = this.reader.readNextRelationBegin();
				while (this.nextRelationMarker >= 0) {
					this.reader.readNextRelationContinue(this.nextRelationMarker);
					addRelation(ret, sourceMDFObject2);
					this.nextRelationMarker = reader.readNextRelationBegin();
				}
			} catch (IOException e) {
				// On an IO error the partly filled group is returned, or null if nothing was built
				// yet.
				Log.logException("", e);
			}
			return ret;
		}

		/**
		 * Files the current record into one bucket of ret by the bridge's view of the relation:
		 * composite multi, composite single, non-composite multi ordered or unordered, or
		 * non-composite single. A single relation whose opposite end is composite and whose target
		 * is in ignoredSourceIdsSet only has its name recorded, so reconcileReferences will not
		 * clear it while nothing is linked. Targets flagged without read access are added by xmi
		 * id to noReadAccessUuids, which linkTarget checks.
		 */
		private void addRelation(ForwardRelationsOfOneSourceObject ret, final MDFObject sourceMDFObject) {
			String relationName = this.reader.getRelationName();
			boolean relationTargetNoReadAccess = reader.getRelationTargetNoReadAccess();
			String relationObject = reader.getRelationObject();
			relationObject = resolveXmiId(relationObject);
			if (relationTargetNoReadAccess) {
				MDFDeltaModelBinaryTransformation.this.noReadAccessUuids.add(relationObject);
			}
			String sourceObject = this.reader.getSourceObject();
			sourceObject = resolveXmiId(sourceObject);
			// extractMethodName turns the stored relation name into the method name under which
			// all buckets file it and under which mdfGetValue later reads it.
			String methodName = this.bridge.extractMethodName(relationName);
			boolean relationOrdered = this.bridge.isOrdered(sourceMDFObject, relationName);
			String relationTargetObjectUUID = this.reader.getRelationTargetObjectUUID();
			boolean relationMultiple = this.bridge.getMetamodelDependantStorage().isRelationMultiple(sourceMDFObject, methodName);
			if (this.bridge.isComposite(relationName)) {
				if (relationMultiple) {
					ret.addRelNameToCompositeTargetObjects(methodName, relationObject, relationTargetObjectUUID);
				} else {
					ret.addCompositeRelNameToSingleTargetObject(methodName, relationObject, relationTargetObjectUUID);
				}
			} else if (relationMultiple) {
				if (relationOrdered) {
					ret.addRelNameToNonCompositeOrderedTargetObjects(methodName, relationObject, relationTargetObjectUUID);
				} else {
					ret.addRelNameToNonCompositeUnorderedTargetObjects(methodName, relationObject, relationTargetObjectUUID);
				}
			} else if (this.bridge.isOppositeComposite(relationName) && this.ignoredSourceIdsSet.contains(relationObject)) {
				ret.getAllExistingRelationNames().add(methodName);
			} else {
				ret.addNonCompositeRelNameToSingleTargetObject(methodName, relationObject, relationTargetObjectUUID);
			}
			// Assertions only run with -ea; otherwise a self-relation passes unchecked.
			assert (relationName != null && methodName != null) : "Relation name should not be null";
			assert (!relationObject.equals(sourceObject)) : "Cycle relation is not supported";
		}

		/**
		 * Removal is not supported and does nothing.
		 */
		@Override
		public void remove() {
		}
	}

	/**
	 * Relations of one source object read from the delta, split by kind. Each pair is (target xmi
	 * id, target UUID). Single maps keep the last target per relation name, and list maps keep all
	 * targets in stream order, which mergeOrdered and isDifferentFromExisting compare position by
	 * position.
	 */
	static class ForwardRelationsOfOneSourceObject {

		// Relation Target Information
		private Map<String, Pair<String, String>> nonCompositeSingleTargets = new HashMap<String, Pair<String, String>>();
		private Map<String, Pair<String, String>> compositeSingleTargets = new HashMap<String, Pair<String, String>>();
		private Map<String, List<Pair<String, String>>> compositeTargets = new HashMap<String, List<Pair<String, String>>>();
		private Map<String, List<Pair<String, String>>> nonCompositeUnorderedTargets = new HashMap<String, List<Pair<String, String>>>();
		private Map<String, List<Pair<String, String>>> nonCompositeOrderedTargets = new HashMap<String, List<Pair<String, String>>>();
		/**
		 * Every relation name seen for the source, including the opposite-composite singles that
		 * addRelation does not file; reconcileReferences clears local references whose name is
		 * absent.
		 */
		private Set<String> allExistingRelationNames = new java.util.HashSet<String>();

		private String sourceXmiId;

		public ForwardRelationsOfOneSourceObject(final String sourceId) {
			this.sourceXmiId = sourceId;
		}

		public Set<String> getAllExistingRelationNames() {
			return allExistingRelationNames;
		}

		public Map<String, Pair<String, String>> getNonCompositeRelNameToSingleTargetObject() {
			return nonCompositeSingleTargets;
		}

		public Map<String, List<Pair<String, String>>> getRelNameToCompositeTargetObjects() {
			return compositeTargets;
		}

		public Map<String, List<Pair<String, String>>> getRelNameToNonCompositeUnOrderedTargetObjects() {
			return nonCompositeUnorderedTargets;
		}

		public Map<String, List<Pair<String, String>>> getRelNameToNonCompositeOrderedTargetObjects() {
			return nonCompositeOrderedTargets;
		}

		/**
		 * A second record for the same single relation replaces the first one.
		 */
		public void addNonCompositeRelNameToSingleTargetObject(String rel, String tarObjXmiId, String tarUUID) {
			nonCompositeSingleTargets.put(rel, new Pair<String, String>(tarObjXmiId, tarUUID));
			allExistingRelationNames.add(rel);
		}

		public void addCompositeRelNameToSingleTargetObject(String rel, String tarObjXmiId, String tarUUID) {
			compositeSingleTargets.put(rel, new Pair<String, String>(tarObjXmiId, tarUUID));
			allExistingRelationNames.add(rel);
		}

		public Map<String, Pair<String, String>> getCompositeRelNameToSingleTargetObject() {
			return compositeSingleTargets;
		}

		/**
		 * Appends to the name's list, creating the list and registering the name on first use; the
		 * ordered and composite variants below work the same way.
		 */
		public void addRelNameToNonCompositeUnorderedTargetObjects(String rel, String tarObjXmiId, String tarUUID) {
			if (nonCompositeUnorderedTargets.get(rel) != null) {
				nonCompositeUnorderedTargets.get(rel).add(new Pair<String, String>(tarObjXmiId, tarUUID));
			} else {
				List<Pair<String, String>> newRelNameToNonCompositeUnorderedTargetObjectList = new ArrayList<Pair<String, String>>();
				nonCompositeUnorderedTargets.put(rel, newRelNameToNonCompositeUnorderedTargetObjectList);
				nonCompositeUnorderedTargets.get(rel).add(new Pair<String, String>(tarObjXmiId, tarUUID));
				allExistingRelationNames.add(rel);
			}
		}

		public void addRelNameToNonCompositeOrderedTargetObjects(String rel, String tarObjXmiId, String tarUUID) {
			if (nonCompositeOrderedTargets.get(rel) != null) {
				nonCompositeOrderedTargets.get(rel).add(new Pair<String, String>(tarObjXmiId, tarUUID));
			} else {
				List<Pair<String, String>> newRelNameToNonCompositeOrderedTargetObjectList = new ArrayList<Pair<String, String>>();
				nonCompositeOrderedTargets.put(rel, newRelNameToNonCompositeOrderedTargetObjectList);
				newRelNameToNonCompositeOrderedTargetObjectList.add(new Pair<String, String>(tarObjXmiId, tarUUID));
				allExistingRelationNames.add(rel);
			}
		}

		public void addRelNameToCompositeTargetObjects(String rel, String tarObjXmiId, String tarUUID) {
			if (compositeTargets.get(rel) != null) {
				compositeTargets.get(rel).add(new Pair<String, String>(tarObjXmiId, tarUUID));
			} else {
				List<Pair<String, String>> newRelNameToCompositeTargetObjectList = new ArrayList<Pair<String, String>>();
				compositeTargets.put(rel, newRelNameToCompositeTargetObjectList);
				newRelNameToCompositeTargetObjectList.add(new Pair<String, String>(tarObjXmiId, tarUUID));
				allExistingRelationNames.add(rel);
			}
		}
	}
	
	/**
	 * Identity and display data of one object record, gathered by readObjectInfos for
	 * analyseExternalRelations.
	 */
	static final class ObjectInfo {
		private String _xmiid;
		private String _uuid;
		private String _name;
		private String _className;

		private ObjectInfo() {
		}
	}

	/**
	 * Outcome of mergeOrdered and mergeUnordered. COMPLETE: the local relation is cleared and
	 * every delta target linked again. ADD_ONLY: only the delta targets missing locally are
	 * linked. SKIP: the relation already matches and is left alone.
	 */
	enum RelationMergeMode {
		COMPLETE, ADD_ONLY, SKIP
	}

	/**
	 * Write-side authority handling. DISABLED runs the write with authority management off.
	 * ENABLED omits created objects that are missing or invisible, recording them as
	 * no-read-access pairs, and omits relations to invisible targets. The proxy variant also
	 * writes those relations flagged as no-read-access, records changed objects that are not
	 * written, and collects references with authority management off.
	 */
	public enum AuthorityMngMode {
		AUTHORITY_MANAGEMENT_DISABLED, AUTHORITY_MANAGEMENT_ENABLED, AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY;
	}

	/**
	 * Static, so it is shared by every instance; setDoNotSetRecrationFlag stores its argument
	 * here, and true enables the recreated-locally handling.
	 */
	private static boolean recreationFlagEnabled = true;

	/**
	 * System property read by init. The value 'all' traces composite and non-composite relation
	 * changes; 'composite' traces composite changes and deletions only. Any other value, or none,
	 * turns tracing off.
	 */
	private static final String revertTraceProperty = "vellavex.trace.deltaModel.revert";
	private static final String TRACE_ALL = "all";
	private static final String TRACE_COMPOSITE = "composite";

	private final static String DEFAULT_DELTA_REASON = "-";

	private boolean onlyPreserveTypeOfEnds = false;
	/**
	 * Written into the model info. The convert overloads that build their own delta model from a
	 * package set it; the others keep the value from the previous call.
	 */
	private String modelInfoDescription = DEFAULT_DELTA_REASON;
	private boolean resetFlagsForExistingObjects;
	private boolean unloadObjectsIfAllowed = false;
	/**
	 * Original delta xmi id to the xmi id given in this package. It is only allocated by the
	 * useXmiIdMapping constructor and only consulted while that flag is set; it is handed to the
	 * merge result as it is, which means null otherwise.
	 */
	private Map<String, String> old2NewXmiIds;
	private boolean takeOverReadOnlyFlag = true;
	/**
	 * Object to visibility as computed by isVisibleWithin; only non-root objects whose answer came
	 * from a recursive walk or from missing read access are stored.
	 */
	private Map<MDFObject, Boolean> authorityVisibilityCache = new HashMap<MDFObject, Boolean>();
	private boolean isNewFlagForReusedObjects = false;
	
	/**
	 * Replaced by the environment's set in applyEnvironment; object records whose xmi id is in it
	 * are skipped.
	 */
	private Set<String> ignoredXmiIds = new HashSet();
	/**
	 * Xmi ids of objects newly instantiated by createObjectFromRecord; clearReusedRootsInDelta and
	 * restoreCompositeChildren read it.
	 */
	private Set<String> createdXmiIds = new HashSet();
	/**
	 * Proxies written as UUID/xmi id pairs by writeUuidToXmiidPairs.
	 */
	private Collection<AbstractMDFObjectProxy> artifactProxies = new ArrayList<AbstractMDFObjectProxy>();
	/**
	 * Xmi ids the analyser marks for creation instead of change; applyObjectRecord tries these as
	 * creations when the object is missing locally.
	 */
	private List<String> addInsteadOfChangeXmiIds = new ArrayList<String>();
	private AuthorityMngMode authorityMode;
	private boolean useXmiIdMapping = false;

	/**
	 * Pairs of (UUID, container or parent id). On write they come from objects that are not
	 * written; on revert they come from no-read-access records, and processNoReadAccessPairs
	 * applies them.
	 */
	private Collection<Pair<String, String>> noReadAccessProxyPairs;

	/**
	 * Xmi ids of relation targets the delta flags without read access, despite the name;
	 * addRelation fills it and linkTarget checks it. It is null until revertInternal creates it.
	 */
	private java.util.HashSet<String> noReadAccessUuids;

	/**
	 * From replaceNoReadAccessProxies: linkTarget then creates an MDFObjectProxy instead of an
	 * MDFNoReadAccessProxy for flagged targets.
	 */
	private boolean proxyAsObjectProxy;

	private boolean ignoreExistingObjects;

	private boolean revertAttributesWithAuthority;

	private boolean resolveProxiesByLazyLoading;

	private boolean ignoreMissingRelationEnds;

	private boolean acceptIdenticalObjects;

	private boolean checkForDefaultValues;

	private boolean mergeObjectWhenLockedByUser;

	/**
	 * Caches isTypeOfRelation answers keyed by package, class and relation name; 2000 is passed to
	 * SimpleCache as is.
	 */
	private SimpleCache<Boolean> lockedCache = new SimpleCache<Boolean>(2000);

	private boolean overwriteContextAttributes;

	private boolean traceEnabled;

	private boolean traceRelations;

	/**
	 * Replaced by the environment's map in applyEnvironment and extended by applyObjectRecord;
	 * resolveXmiId uses it when the useXmiIdMapping map has no entry.
	 */
	private Map<String, String> currentOld2NewXmiIds = new HashMap<String, String>();

	/**
	 * Environment of the running revert; isRelationToBeIgnored, isIgnoredAttribute and linkTarget
	 * read it, so those helpers only work once a revert has started.
	 */
	private RevertEnvironment revertEnvironment = null;

	private IConversionStrategy conversionStrategy = new DefaultConversionStrategy();

	/**
	 * Xmi ids of registered no-read-access proxies met by linkTarget; handed to the merge result
	 * as proxies still to resolve.
	 */
	private Collection<String> noReadAccessProxyXmiIds = new java.util.HashSet<String>();

	/**
	 * Old UUIDs from changed-UUID records whose object was not loaded yet; refreshPendingRevisions
	 * handles them after the relation passes.
	 */
	private Collection<String> pendingRevisionUuids = new java.util.HashSet<>();
	
	/**
	 * Metaclass to attribute name to Attribute, filled lazily by defaultAttributeValue.
	 */
	private Map<MofClass, Map<String, Attribute>> attributeByNameCache = new HashMap<MofClass, Map<String, Attribute>>();
	
	public MDFDeltaModelBinaryTransformation() {
		init();
	}

	/**
	 * init runs first, so tracing is configured before the strategy replaces the default one.
	 */
	public MDFDeltaModelBinaryTransformation(final IConversionStrategy strategy) {
		init();
		this.conversionStrategy = strategy;
	}

	/**
	 * Enables xmi id remapping on revert: createObjectFromRecord gives new objects the xmi id of a
	 * removed object with the same UUID, or a fresh one, and records old to new ids for
	 * resolveXmiId and the merge result.
	 */
	public MDFDeltaModelBinaryTransformation(final boolean useXmiIdMapping) {
		init();
		this.useXmiIdMapping = useXmiIdMapping;
		this.old2NewXmiIds = new HashMap<String, String>();
	}

	/**
	 * Reads the trace property once per instance; a later change of the property does not affect
	 * an existing instance.
	 */
	private void init() {
		String traceLevel = System.getProperty(revertTraceProperty);
		if (TRACE_ALL.equalsIgnoreCase(traceLevel)) {
			traceEnabled = true;
			traceRelations = true;
		} else if (TRACE_COMPOSITE.equalsIgnoreCase(traceLevel)) {
			traceEnabled = true;
			traceRelations = false;
		} else {
			traceEnabled = false;
			traceRelations = false;
		}
	}

	/**
	 * Writes an existing delta model and the given proxies through a new writer. writer.finish is
	 * reached only when writeDeltaModel returns normally; any exception yields an ERROR status
	 * instead.
	 */
	public IStatus convert(final IDeltaModel deltamodel, final MDFOutermostPackage mdfop, final AuthorityMngMode authority, final IBinaryModelWrapper binaryDeltaModel, Collection<AbstractMDFObjectProxy> artifactProxies) {
		try {
			final IBinaryWriter writer = binaryDeltaModel.createWriter();
			this.artifactProxies = artifactProxies;
			IStatus status = writeDeltaModel(deltamodel, mdfop, authority, writer, false);
			writer.finish();
			return status;
		} catch (final Exception e) {
			Log.logException("Error during conversion to binary form", e);
			return new Status(IStatus.ERROR, "vellavex.mdf", "Error during conversion to binary form", e);
		}

	}

	/**
	 * Uses the default reason, which the three-argument overload below turns into an
	 * authority-enabled write of the whole package.
	 */
	public IStatus convert(final IOutermostPackage<MDFObject> outermostPackage, final IBinaryModelWrapper binaryDeltaModel) {
		return convert(outermostPackage, binaryDeltaModel, DEFAULT_DELTA_REASON);
	}

	/**
	 * Builds a delta model that lists every UUID of the package as created, together with the
	 * branch names and context replacements, so the stream describes the whole model.
	 */
	public IStatus convert(final IOutermostPackage<MDFObject> outermostPackage, final IBinaryModelWrapper binaryDeltaModel, final AuthorityMngMode authority) {
		this.modelInfoDescription = DEFAULT_DELTA_REASON;
		MDFDeltamodel deltamodel = new MDFDeltamodel();
		deltamodel.addUUIDsOfCreatedObjects(((MDFOutermostPackage) outermostPackage).getUUID2MDFObject().keySet());
		deltamodel.addToChangedVariants(((MDFOutermostPackage) outermostPackage).getBranchesUuid2NameMap());
		deltamodel.addToContextUUIDToReplacement(((MDFOutermostPackage) outermostPackage).getContextUUIDReplacementsMap());
		return convert(deltamodel, outermostPackage, authority, binaryDeltaModel, false);
	}	
	
	/**
	 * Same construction as above, but with the given reason as description and authority
	 * management enabled.
	 */
	public IStatus convert(final IOutermostPackage<MDFObject> outermostPackage, final IBinaryModelWrapper binaryDeltaModel, final String deltaReason) {
		this.modelInfoDescription = deltaReason;
		MDFDeltamodel deltamodel = new MDFDeltamodel();
		deltamodel.addUUIDsOfCreatedObjects(((MDFOutermostPackage) outermostPackage).getUUID2MDFObject().keySet());
		deltamodel.addToChangedVariants(((MDFOutermostPackage) outermostPackage).getBranchesUuid2NameMap());
		deltamodel.addToContextUUIDToReplacement(((MDFOutermostPackage) outermostPackage).getContextUUIDReplacementsMap());
		return convert(deltamodel, outermostPackage, AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED, binaryDeltaModel, false);
	}

	
	/**
	 * Only the object and its transitive children count as created; branch names and context
	 * replacements still come from the whole package.
	 */
	public IStatus convert(final MDFObject mdfObject, final IBinaryModelWrapper binaryDeltaModel) {	
		this.modelInfoDescription = DEFAULT_DELTA_REASON;	
		MDFDeltamodel deltamodel = new MDFDeltamodel();
		Collection allChildrenRecursive = new java.util.HashSet();		
		Collection<String> uuidsOfCreatedObjects = new java.util.HashSet<String>();
		MDFObjectUtil.getAllChildrenRecursive(mdfObject, allChildrenRecursive);
		for (RefObject object : (Collection<RefObject>) allChildrenRecursive) {
			uuidsOfCreatedObjects.add(object.getUUID());	
		}
		uuidsOfCreatedObjects.add(mdfObject.getUUID());
		deltamodel.addUUIDsOfCreatedObjects(uuidsOfCreatedObjects);
		MDFOutermostPackage mdfop = mdfObject.mdfGetOutermostPackage();
		deltamodel.addToChangedVariants(mdfop.getBranchesUuid2NameMap());
		deltamodel.addToContextUUIDToReplacement(mdfop.getContextUUIDReplacementsMap());
		return convert(deltamodel, mdfop, AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED, binaryDeltaModel, false);		
	}	
	
	/**
	 * Writes the loaded part of the package into a writer owned by the caller, which is not
	 * finished here. The description is left as it was.
	 */
	public IStatus convert(final MDFOutermostPackage outermostPackage, final IBinaryWriter binaryDeltaModel, final AuthorityMngMode authority) {
		final MDFDeltamodel deltamodel = new MDFDeltamodel();
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// The loaded UUIDs are collected inside runWithStates so the authority and
					// dynamic-load states chosen below apply while reading them.
					deltamodel.addUUIDsOfCreatedObjects(outermostPackage.getLoadedUUID2MDFObject().keySet());
					Map<String, String> branchesUuid2NameMap = outermostPackage.getBranchesUuid2NameMap();
					deltamodel.addToChangedVariants(branchesUuid2NameMap);
					AbstractMultiValueMap contextMappings = outermostPackage.getContextUUIDReplacementsMap();
					deltamodel.addToContextUUIDToReplacement(contextMappings);
					return Boolean.TRUE;
				}
			};
			List<RunStates> states = new ArrayList<RunStates>();
			// In DISABLED mode the UUIDs are collected with authority management and dynamic load
			// off; otherwise no extra state is used.
			if (authority.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_DISABLED)) {
				states.add(RunStates.AUTHORITY_MANAGMENT_DISABLED);
				states.add(RunStates.DISABLED_DYNAMIC_LOAD);
			}
			outermostPackage.runWithStates(callable, states, Collections.emptyMap());
			// With active dynamic load, the package's artifacts as proxies are written as UUID/xmi
			// id pairs at the end of the stream.
			if (outermostPackage.getDB().getDynamicLoadService() != null && outermostPackage.getDB().getDynamicLoadService().isDynamicLoadActive(null)) {
				this.artifactProxies = ((MDFOutermostPackageImpl)outermostPackage).getArtifactsAsProxy();
			}
			return writeDeltaModel(deltamodel, outermostPackage, authority, binaryDeltaModel, false);
		} catch (final Exception e) {
			Log.logException("Error during conversion to binary form", e);
			return new Status(IStatus.ERROR, "vellavex.mdf", "Error during conversion to binary form", e);
		}
	}	

	/**
	 * Interface entry point; writes with authority management disabled and without the locked-only
	 * restriction.
	 */
	@Override
	public IStatus convert(IDeltaModel deltamodel, IOutermostPackage outermostPackage, IBinaryModelWrapper binaryDeltaModel) {
		return convert(deltamodel, outermostPackage, AuthorityMngMode.AUTHORITY_MANAGEMENT_DISABLED, binaryDeltaModel, false);
	}

	/**
	 * Creates the writer and always finishes it in the finally block, even after a failure;
	 * limitToLocked becomes the returnNullIfNotLocked argument of shouldWrite.
	 */
	public IStatus convert(IDeltaModel deltamodel, IOutermostPackage<MDFObject> outermostPackage, AuthorityMngMode authority, IBinaryModelWrapper binaryDeltaModel, boolean limitToLocked) {
		IBinaryWriter writer = null;
		try {
			writer = binaryDeltaModel.createWriter();
			return writeDeltaModel(deltamodel, outermostPackage, authority, writer, limitToLocked);			
		} catch (final Exception e) {
			Log.logException("Error during conversion to binary form", e);
			return new Status(IStatus.ERROR, "vellavex.mdf", "Error during conversion to binary form", e);
		} finally {
			if (writer != null) {
				try {
					writer.finish();
				} catch (IOException e) {
					Log.logException("Error during conversion to binary form (closing delta model file)", e);
				}
			}
		}
	}
	

	/**
	 * Sets up and runs the write. The stream is filled inside the delta model's lock, within the
	 * package's run states. Errors from IO, SAX or the bridge are turned into statuses inside the
	 * callable; any other exception reaches the outer catch and becomes an ERROR status. Any
	 * non-OK status is logged before being returned.
	 */
	private IStatus writeDeltaModel(final IDeltaModel deltamodel, final IOutermostPackage<MDFObject> outermostPackage, final AuthorityMngMode authority, final IBinaryWriter binaryWriter, final boolean returnNullIfNotLocked) {		
		this.authorityMode = authority;
		// Fresh per write: filled while created and changed objects are written and emitted at the
		// end of writeDeltaContent.
		this.noReadAccessProxyPairs = new HashSet();
		final IBinaryModelWrapper binaryWrapper = binaryWriter.getBinaryModelWrapper();
		final MDFOutermostPackage mdfop = (MDFOutermostPackage) outermostPackage;
	    binaryWrapper.setNextFreeArtifactId(mdfop.getNextFreeNumericID());
		final IMDFModelBridge bridge = (IMDFModelBridge<?, ?, ?>) outermostPackage.getModelBridge();
		final Callable<IStatus> callable = new Callable<IStatus>() {
			@Override
			public IStatus call() throws Exception {				
				// Verification and cleanup below work on this clone rather than on the delta model
				// passed in.
				final MDFDeltamodel deltamodelCopy = (MDFDeltamodel) deltamodel.clone();				
				return deltamodelCopy.runWithLockedDeltaModel(new Callable<IStatus>() {		
					@Override
					public IStatus call() throws Exception {
						IStatus status = null;
						// The model info carries metamodel name and version, the description and
						// the package's next free numeric id, the same value that was put into the
						// wrapper above.
						binaryWriter.writeModelInfo(outermostPackage.getMetaModelName(), outermostPackage.getMetaModelVersion(), modelInfoDescription, false, ((MDFOutermostPackage)outermostPackage).getNextFreeNumericID());
						// Filled with every object written as created or changed; writeRelations
						// then writes relations only for these objects.
						final HashMap<String, MDFObject> xmiId2MDFObjectMap = new HashMap<String, MDFObject>();
						deltamodelCopy.verifyWithCacheModelWithAuthorityManagementDisabled(mdfop);
						deltamodelCopy.cleanupChangedUUIDs();
						try {
							MDFDeltaModelBinaryTransformation.this.writeDataFormatVersion(binaryWriter, binaryWrapper.getMajorVersion(), binaryWrapper.getMinorVersion());
							// writeDeltaContent must run before writeRelations, because it fills
							// the map that writeRelations walks.
							MDFDeltaModelBinaryTransformation.this.writeDeltaContent(bridge, deltamodelCopy, xmiId2MDFObjectMap, binaryWriter, returnNullIfNotLocked);
							MDFDeltaModelBinaryTransformation.this.writeRelations(mdfop, xmiId2MDFObjectMap, binaryWriter, returnNullIfNotLocked);
							MDFDeltaModelBinaryTransformation.this.writeKey2StringBytes(binaryWriter);
							MDFDeltaModelBinaryTransformation.this.writeVariants(mdfop, deltamodelCopy, binaryWriter);
							MDFDeltaModelBinaryTransformation.this.writeContextMappings(deltamodelCopy, binaryWriter);
							MDFDeltaModelBinaryTransformation.this.writeUuidToXmiidPairs(mdfop, binaryWrapper, binaryWriter);							
							MDFDeltaModelBinaryTransformation.this.writeImplicitCheckedIn(deltamodelCopy, binaryWriter);
						} catch (IOException e) {
							return new Status(IStatus.ERROR, "vellavex.mdf", "IO error when convert to binary form", e);
						} catch (SAXException e) {
							return new Status(IStatus.ERROR, "vellavex.mdf", "Syntatic error when convert to binary form", e);
						} catch (GModelBridgeException e) {
							return new Status(IStatus.ERROR, "vellavex.mdf", "Error during conversion to binary form", e);
						}
						// Writing completed; the strategy decides whether the result is OK or
						// CANCEL.
						if (!conversionStrategy.relevantAritfactsFound()) {
							status =  new Status(IStatus.CANCEL, "vellavex.mdf", "The delta model doesn't contains observed artifacts");
						} else {
							status = Status.OK_STATUS;
						}
						return status;
					}
				});
			}
		};
		IStatus status = Status.OK_STATUS;
		try {
			final List<RunStates> states = new ArrayList<RunStates>();
			// The repository lock and disabled dynamic load apply to every write; authority is
			// either switched off by run state or temporarily enabled around the whole run.
			states.add(RunStates.LOCKED_REPOSITORY);
			states.add(RunStates.DISABLED_DYNAMIC_LOAD);
			if (authorityMode.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_DISABLED)) {
				states.add(RunStates.AUTHORITY_MANAGMENT_DISABLED);
				status = mdfop.runWithStates(callable, states, Collections.emptyMap());
			} else {
				status = ((MDFOutermostPackageImpl) mdfop).runWithTemporaryEnabledAuthority(new ICallable<IStatus, Exception>() {
					@Override
					public IStatus call() throws Exception {
						return mdfop.runWithStates(callable, states, Collections.emptyMap());
					}
				});
			}
		} catch (final Exception e) {
			status = new Status(IStatus.ERROR, "vellavex.mdf", "Error during conversion to binary form", e);
		}
		if (!status.isOK()) {
			Log.logException(status.getMessage(), status.getException());
		}
		return status;
	}

	/**
	 * Reads object infos and relations from the stream without changing the package and returns
	 * each relation whose target is neither an object record of the stream nor found by xmi id in
	 * the package. IO errors are logged and the relations found so far are returned. The reading
	 * runs with authority management disabled.
	 */
	@Override
	public Collection<OpenAssociationInfo> analyseExternalRelations(final BinaryModelWrapper binaryDeltaModel, final IOutermostPackage outermostPackage) {
		final java.util.HashSet<OpenAssociationInfo> relations = new java.util.HashSet<OpenAssociationInfo>();
		final MDFOutermostPackage mdfop = (MDFOutermostPackage) outermostPackage;
		MDFOutermostPackageImpl mdfOutermostPackage = (MDFOutermostPackageImpl) mdfop;
		mdfOutermostPackage.runAuthorityManagementDisabled(new Runnable() {
			public void run() {
				try {
					IBinaryReader reader = binaryDeltaModel.createReader();
					reader.readStringsByteArray();
					Map<String, ObjectInfo> xmiidToObjectMap = readObjectInfos(reader);
					collectOpenAssociations(reader, mdfop, xmiidToObjectMap, relations);
				} catch (IOException e) {
					Log.logException("unexpected error while reading/analizing binary-delta", e);
				}
			}
		});
		return relations;
	}

	/**
	 * Scans the object section and maps each xmi id to its ObjectInfo. Records tagged -7 and -8,
	 * which the writer uses for created and changed objects, produce entries; the other known
	 * markers only have their record read so the reader stays in step. -1 or any non-negative
	 * marker ends the scan. A repeated xmi id overwrites the earlier entry.
	 */
	private Map<String, ObjectInfo> readObjectInfos(IBinaryReader reader) throws IOException {
		Map<String, ObjectInfo> xmiidToObjectMap = new HashMap<String, ObjectInfo>();
		boolean goon = true;
		int nextMarker = reader.readNextType();
		while (goon) {
			if (nextMarker >= 0) {
				break;
			} else {
				switch (nextMarker) {
				case -6 : reader.readRemovedMetaData() ; break;
				case -9 : reader.readChangedUUID(); break;
				case -20 : reader.readNoReadAccessMetaData(); break;
				case -19 : reader.readReadOnlyMetaData(); break;
				case -1 : 
					goon = false;
					break;
				case -8:
				case -7:
					reader.readObjectInfo();
					String uuid = reader.getUuid();
					String xmiId = reader.getObjectName();	
					String name = null;					
					// All attributes are read even when no name is found, which advances the
					// reader past the record; the last matching name attribute wins, and the
					// literal string "null" counts as no name.
					if (reader.areAttributesFollowed()) {
						while (reader.readNextAttribute()) {
							if ("vellavex.mm.commoncore.NamedArtefact.name".equals(reader.getAttName()) && !"null".equals(reader.getAttValue())) {
								name = reader.getAttValue();
							}
						}
					}
					ObjectInfo objectInfo = new ObjectInfo();
					objectInfo._xmiid = xmiId;
					objectInfo._uuid = uuid;
					objectInfo._name = name;
					objectInfo._className = reader.getObjectClass();
					xmiidToObjectMap.put(xmiId, objectInfo);
					break;
				default:
					break;
				}
			}
			// After the first readNextType, each further marker comes from getNextMarker.
			nextMarker = reader.getNextMarker();
		}
		return xmiidToObjectMap;
	}
	
	/**
	 * Loops over relation records while the marker is -2 or non-negative, reading each with
	 * readNextRelation or readNextRelationContinue as the marker requires. An OpenAssociationInfo
	 * is built from the source's ObjectInfo plus the target's id, UUID, revision and role, and
	 * typeOfEnd tells whether the relation is tagged isTypeOf or requiresCheckIn.
	 */
	private void collectOpenAssociations(final IBinaryReader reader, final MDFOutermostPackage mdfop, final Map<String, ObjectInfo> xmiidToObjectMap, final Set<OpenAssociationInfo> openAssociationInfos) throws IOException {		
		int nextMarker = reader.readNextRelationBegin();
		while (nextMarker == -2 || nextMarker >= 0) {
			if (nextMarker == -2) {
				reader.readNextRelation();
			} else if (nextMarker >= 0) {
				reader.readNextRelationContinue(nextMarker);
			}
			String objectXmiId = reader.getRelationObject();
			// If the object is part of the delta model or if it exists in the target-model-->ignore it
			if (!xmiidToObjectMap.containsKey(objectXmiId) && mdfop.getElementByXmiId(objectXmiId) == null) {
				String sourceObjectXmiId = reader.getSourceObject();
				ObjectInfo sourceObjectInfo = xmiidToObjectMap.get(sourceObjectXmiId);
				OpenAssociationInfo openAssociationInfo = new OpenAssociationInfo();
				openAssociationInfo._sourceClassName = sourceObjectInfo._className;
				openAssociationInfo._sourceName = sourceObjectInfo._name;
				openAssociationInfo._sourceXmiid = sourceObjectInfo._xmiid;
				openAssociationInfo._sourceUuid = sourceObjectInfo._uuid;
				openAssociationInfo._targetXmiid = objectXmiId;
				openAssociationInfo._targetUuid = reader.getRelationTargetObjectUUID();
				openAssociationInfo._targetRevisionId = reader.getRelationTargetRevisionId();
				openAssociationInfo._targetRoleName = reader.getRelationName();
				openAssociationInfo._typeOfEnd = isTypeOfEnd(mdfop, openAssociationInfo);
				openAssociationInfos.add(openAssociationInfo);
			}
			nextMarker = reader.readNextRelationBegin();
		}
	}

	private boolean isTypeOfEnd(MDFOutermostPackage mdfop, OpenAssociationInfo openAssociationInfo) {
		return isTypeOfRelation(mdfop, openAssociationInfo._sourceClassName, openAssociationInfo._targetRoleName);
	}
	
	/**
	 * Memoizes isTypeOfRelation2 in lockedCache. The key joins the package's toString, the class
	 * name and the relation name with "$$", for example "pkg$$Block$$owner", and true and false
	 * answers are both cached.
	 */
	private boolean isTypeOfRelation(MDFOutermostPackage mdfop, String className, String relationName) {
		String cacheKey = mdfop.toString() + "$$" + className + "$$" + relationName;
		boolean typeOfRelationResult;
		if (lockedCache.containsKey(cacheKey)) {
			typeOfRelationResult = lockedCache.get(cacheKey);
		} else {
			typeOfRelationResult = isTypeOfRelation2(mdfop, className, relationName);
			lockedCache.put(cacheKey, Boolean.valueOf(typeOfRelationResult));
		}
		return typeOfRelationResult;
	}
	
	/**
	 * Breadth-first search over the class named className and its supertypes; visitedClasses stops
	 * a supertype shared by two branches from being searched twice. For every association end of a
	 * visited class, the other ends of the same association are compared with the local relation
	 * name, for example "owner" from "pkg.Block.owner". The first end with that name decides: true
	 * if it carries an isTypeOf or requiresCheckIn tag, false otherwise; when no end matches, the
	 * answer is false.
	 */
	private boolean isTypeOfRelation2(final MDFOutermostPackage mdfop, final String className, final String referenceName) {
		IModelBridge bridge = (IModelBridge) mdfop.getBridge();
		// asSubclass throws ClassCastException when the resolved class is not an MDFObject type.
		Class<? extends MDFObject> typeClass = bridge.getClassFromLocalName(className).asSubclass(MDFObject.class);
		MofClass sourceMetaObjectProxy = (MofClass) mdfop.getMetaObjectProxyFromInterface(typeClass).refMetaObject();
		int index = referenceName.lastIndexOf('.');
		String referenceLocalName;
		if (index > -1) {
			referenceLocalName = referenceName.substring(index + 1);
		} else {
			referenceLocalName = referenceName;
		}
		boolean result = false;
		Set<MofClass> visitedClasses = new java.util.HashSet<MofClass>();
		LinkedList<MofClass> visitList = new LinkedList<MofClass>();
		visitList.add(sourceMetaObjectProxy);
		mainLoop: while (visitList.size() > 0) {
			MofClass typeClassProxy = visitList.removeFirst();
			if (visitedClasses.add(typeClassProxy) == false) continue mainLoop;
			visitList.addAll(typeClassProxy.getSupertypes());			
			for (Object feature : typeClassProxy.getTypedElements()) {			
				if (feature instanceof AssociationEnd) {
					Association association = (Association)((AssociationEnd) feature).getContainer();					
					for (Object feature2 : association.getContents()) {
						if (feature2 == feature) {
							continue;	
						}
						if (feature2 instanceof AssociationEnd) {
							AssociationEnd other = (AssociationEnd) feature2;
							if (referenceLocalName.equals(other.getName())) {
								for (Object tagObject : other.getTag()) {
									Tag tag = (Tag) tagObject;
									if ("isTypeOf".equals(tag.getTagId()) || "requiresCheckIn".equals(tag.getTagId())) {
										result = true;
										break mainLoop;
									}									
								}
								result = false;
								break mainLoop;
							}
						}
					}			
				}
			}
		}
		return result;
	}	
	
	/**
	 * Interface entry point: default environment plus the caller's missing-target substitutions
	 * and root reparenting pair.
	 */
	@Override
	public DeltaModelMergeResult<MDFDeltamodel> revert(IBinaryModelWrapper binaryDeltaModel, IOutermostPackage<?> outermostPackage, Map<String, String> missingAssociationTargets, Pair<String, String> rootObjectPair) {
		RevertEnvironment revertEnvironment = RevertEnvironment.createDefaultRevertEnvironment();
		revertEnvironment.setMissingXmiToExistingUUIDMap(missingAssociationTargets);
		revertEnvironment.setTypeUUIDOfRootSrcObjectToXMIIDOfNewParent(rootObjectPair);
		return revertWithEnvironment(binaryDeltaModel, (MDFOutermostPackage) outermostPackage, revertEnvironment);
	}

	public DeltaModelMergeResult<MDFDeltamodel> revert(IBinaryModelWrapper binaryDeltaModel, MDFOutermostPackage mdfOutermostPackage, RevertEnvironment revertEnvironment) {
		return revertWithEnvironment(binaryDeltaModel, mdfOutermostPackage, revertEnvironment);
	}

	/**
	 * Stores the environment for the helpers, then nests the merge: the package's run states,
	 * disabled extended move, disabled scope handling and disabled change documentation around
	 * revertInternal. The event policy is saved before and restored in finally, temporary caches
	 * are registered for the run, and operationStarted is paired with operationFinished. Any
	 * throwable yields a fresh MERGE_FAILED_MODEL_UNCHANGED result. If operationFinished throws
	 * GInconsistentContainerTypeStructure, the return inside finally replaces any other result
	 * with MERGE_FAILED_MODEL_CHANGED.
	 */
	private DeltaModelMergeResult<MDFDeltamodel> revertWithEnvironment(final IBinaryModelWrapper binaryModelWrapper, final MDFOutermostPackage mdfOutermostPackage, final RevertEnvironment revertEnvironment) {
		this.revertEnvironment = revertEnvironment;
		// An empty stream leaves the package untouched and returns the environment's delta model
		// with EMPTY_BINARY_MODEL_MERGE_NOT_EXECUTED.
		if (binaryModelWrapper.isEmpty()) {
			DeltaModelMergeResult<MDFDeltamodel> result = new DeltaModelMergeResult<MDFDeltamodel>(this.revertEnvironment.deltaModel);
			result.setMergeStatus(DeltaModelMergeResult.MergeStatus.EMPTY_BINARY_MODEL_MERGE_NOT_EXECUTED);
			return result;
		}

		MDFOutermostPackage.EVENT_POLICY policy = mdfOutermostPackage.getEventPolicy();
		try {
			try {
				// applyEnvironment runs inside the outer try, so a failing merge analysis also
				// ends with MERGE_FAILED_MODEL_UNCHANGED.
				applyEnvironment(revertEnvironment, mdfOutermostPackage, binaryModelWrapper);
				if (revertEnvironment.disabledEventPolicy) {
					mdfOutermostPackage.setEventPolicy(MDFOutermostPackage.EVENT_POLICY.DISABLED);
				}
				ICallable<DeltaModelMergeResult<MDFDeltamodel>, IOException> callable = new ICallable<DeltaModelMergeResult<MDFDeltamodel>, IOException>() {
					@Override
					public DeltaModelMergeResult<MDFDeltamodel> call() throws IOException {
						return ((MDFOutermostPackageImpl) mdfOutermostPackage).runWithDisabledExtendedMove(new ICallable<DeltaModelMergeResult<MDFDeltamodel>, IOException>() {
							@Override
							public DeltaModelMergeResult<MDFDeltamodel> call() throws IOException {
								return mdfOutermostPackage.getMdfScopeHandler().runWithScopeStates(EnumSet.of(IMDFScopeHandler.MDFScopeState.DISABLED, IMDFScopeHandler.MDFScopeState.DISABLED_ADD_NEW_ARTIFACTS_TO_SCOPE), new ICallable<DeltaModelMergeResult<MDFDeltamodel>, IOException>() {
									@Override
									public DeltaModelMergeResult<MDFDeltamodel> call() throws IOException {
										MDFOutermostPackageImpl.MDFAutoCloseable forChangeDocumentation = null;
										try {
											forChangeDocumentation = ((MDFOutermostPackageImpl) mdfOutermostPackage).execWithChangeDocumentationDisabled();
											return revertInternal(binaryModelWrapper, mdfOutermostPackage, revertEnvironment);
										} finally {
											if (forChangeDocumentation != null) {
												forChangeDocumentation.close();
											}
										}
									}
								});
							}
						});
					}
				};
				List<RunStates> states = new ArrayList<RunStates>();
				// LRS recalculation and change documentation are always disabled; the other states
				// follow the environment flags.
				states.add(RunStates.DISABLED_LRS_RECALCULATION);
				states.add(RunStates.DISABLED_CHANGE_DOCUMENTATION);
				
				if (revertEnvironment.disabledAuthority) {
					states.add(RunStates.AUTHORITY_MANAGMENT_DISABLED);
				}
				if (revertEnvironment.dynamicLoadDisabled) {
					states.add(RunStates.DISABLED_DYNAMIC_LOAD);
				}
				if (revertEnvironment.transactional) {
					states.add(RunStates.TRANSACTIONAL);
				}

				if (revertEnvironment.syncContainerDisabled) {
					states.add(RunStates.DISABLED_SYNC_CONTAINERS);
				}
				
				((MDFOutermostPackageImpl) mdfOutermostPackage).operationStarted();
				TempCacheRegistry.getInstance().registerCache("CONSTRUCTOR_CREATE_MDF", HashMap.class);
				TempCacheRegistry.getInstance().registerCache("CLASS_FOR_NAME", HashMap.class);
				DeltaModelMergeResult<MDFDeltamodel> result = (DeltaModelMergeResult<MDFDeltamodel>) mdfOutermostPackage.runWithStates(callable, states, Collections.emptyMap());
				return result;
			} catch (Throwable e) {
				Log.logException(Messages.getString("MDFDeltaModelBinaryTransformation.exception.unexpectedError"), e);
				final DeltaModelMergeResult<MDFDeltamodel> result = new DeltaModelMergeResult<MDFDeltamodel>();
				result.setMergeStatus(DeltaModelMergeResult.MergeStatus.MERGE_FAILED_MODEL_UNCHANGED);
				return result;
			}
		} finally {
			TempCacheRegistry.getInstance().removeCache("CLASS_FOR_NAME");
			TempCacheRegistry.getInstance().removeCache("CONSTRUCTOR_CREATE_MDF");
			mdfOutermostPackage.setEventPolicy(policy);
			try {
				((MDFOutermostPackageImpl) mdfOutermostPackage).operationFinished();
			} catch (GInconsistentContainerTypeStructure e) {
				Log.logException("Exception during operation-finished", e);
				final DeltaModelMergeResult<MDFDeltamodel> result = new DeltaModelMergeResult<MDFDeltamodel>();
				result.setMergeStatus(DeltaModelMergeResult.MergeStatus.MERGE_FAILED_MODEL_CHANGED);
				return result;
			}
		}		
	}

	/**
	 * Copies the environment into the instance fields read during the merge and runs the merge
	 * analysis. Note that onlyPreserveTypeOfEnds is taken from enabledLazyLoading; the
	 * environment's own onlyPreserveTypeOfEndsFlag is read later through isOnlyPreserveTypeOfEnds.
	 * The analysis only runs while currentOld2NewXmiIds is null or empty, and analyser.finish is
	 * always called.
	 */
	private void applyEnvironment(final RevertEnvironment revertEnvironment, final MDFOutermostPackage mdfop, final IBinaryModelWrapper wrapper) throws Exception {
		ignoredXmiIds = revertEnvironment.objectsToBeIgnored;
		ignoreExistingObjects = revertEnvironment.ignoreExistingObjectsFlag;
		takeOverReadOnlyFlag = revertEnvironment.takeOverReadOnlyFlag;
		onlyPreserveTypeOfEnds = revertEnvironment.enabledLazyLoading;
		unloadObjectsIfAllowed = revertEnvironment.unloadObjectsIfAllowed;
		proxyAsObjectProxy = revertEnvironment.replaceNoReadAccessProxies;
		revertAttributesWithAuthority = revertEnvironment.revertAttributesWithExplicitAuthority;
		mergeObjectWhenLockedByUser = revertEnvironment.mergeObjectWhenLockedByUser;
		isNewFlagForReusedObjects = revertEnvironment.isNewFlagForReusedObjects;
		overwriteContextAttributes = revertEnvironment.overwriteContextAttributes;
		resolveProxiesByLazyLoading = revertEnvironment.resolveProxiesByLazyLoading;
		ignoreMissingRelationEnds = revertEnvironment.ignoreMissingRelationEnds;
		this.resetFlagsForExistingObjects = revertEnvironment.resetFlagsForExistingObjects;
		this.currentOld2NewXmiIds = revertEnvironment.currentOld2NewXmiIds;
		this.acceptIdenticalObjects = revertEnvironment.acceptIdenticalObjects;
		checkForDefaultValues = revertEnvironment.checkDefaults;
		// do not reiterate if this step has alread been executed!
		if (currentOld2NewXmiIds == null || currentOld2NewXmiIds.size() == 0) {
			MDFDeltaMergeAnalyser analyser = new MDFDeltaMergeAnalyser(wrapper, mdfop, revertEnvironment.mandatoryTypes);
			try {
				analyser.analyseCompositeRelations();
				// With lazy loading and ignoreNotLoadedObjects, delta objects without relations to
				// the main model are ignored when the package holds at least one object, and in
				// either case registered as MDFObjectProxy entries in the package maps.
				if (revertEnvironment.ignoreNotLoadedObjects && revertEnvironment.enabledLazyLoading) {
					if (mdfop.getUUID2MDFObject().entrySet().iterator().hasNext()) {
						ignoredXmiIds.addAll(analyser.getXmiIdsOfObjectsWithoutRelationsToMainModel());	
					}
					for (DeltaObjectInfo object : analyser.getObjectsWithoutRelationsToMainModel()) {
						((MDFOutermostPackageImpl)mdfop).addProxyToMaps(new MDFObjectProxy(object.getUuid(), object.getXmiid()));
					}
				}
				// Appends to a list that is never cleared, so ids from earlier runs on this
				// instance stay in it.
				addInsteadOfChangeXmiIds.addAll(analyser.getAddInsteadOfChange());
			} finally {
				analyser.finish();
			}
		}
	}

	/**
	 * Applies the stream to the package. The reader goes through model info, strings, object
	 * records, two relation passes, variants, context mappings and implicit check-ins. Container
	 * revisions, UUID/xmi id pairs, authority caches, pending revisions and no-read-access pairs
	 * are then brought up to date. Exceptions are caught and logged here and turned into a failure
	 * status; the reader is finished in every case.
	 */
	private DeltaModelMergeResult<MDFDeltamodel> revertInternal(final IBinaryModelWrapper binaryModelWrapper, final MDFOutermostPackage mdfOutermostPackage,
			final RevertEnvironment revertEnvironment) throws IOException {
		boolean oldIsMerging = false;
		final MDFUndoManager undoManager = ((MDFOutermostPackageImpl)mdfOutermostPackage).getUndoManager();
		if (undoManager != null) {
			oldIsMerging = undoManager.isMerging();
			// The undo manager merges silently unless model changes are to be collected; its
			// previous merging flag is put back only in the success branch below.
			undoManager.setIsMerging(!revertEnvironment.collectModelChanges);
		}
		if (traceEnabled) {
			Log.printInfoText("Start of MDFDeltaModelBinaryTransformation.revertInternal", new Object[0]);
		}
		noReadAccessProxyPairs = new HashSet();
		noReadAccessUuids = new java.util.HashSet<String>();
		final IMDFModelBridge bridge = (IMDFModelBridge<?, ?, ?>) mdfOutermostPackage.getModelBridge();		
		
		MDFOutermostPackageImpl mdfOutermostPackageImpl = (MDFOutermostPackageImpl)mdfOutermostPackage;
		// Root count before the merge, compared with the count afterwards.
		final int rootsBeforeMerge = mdfOutermostPackageImpl.getRoots().size();
		MDFDeltamodel deltamodel = revertEnvironment.deltaModel;
		final DeltaModelMergeResult<MDFDeltamodel> mergeResult = new DeltaModelMergeResult<MDFDeltamodel>(deltamodel);
		boolean success = false;		
		IBinaryReader binaryReader = binaryModelWrapper.createReader();	
		try {				
			binaryReader.readModelInfo();

			// Takes over the next free numeric id stored in the stream by the writer.
			mdfOutermostPackageImpl.updateNextFreeNumericID(binaryModelWrapper.getNextFreeArtifactId());
			
			if (!binaryModelWrapper.isEmpty()) {
				
				boolean oldCheckAccess = mdfOutermostPackageImpl.isCheckAccess();
    	    	int oldObjectStatusFlagConsideredForUndo = mdfOutermostPackageImpl.getObjectStatusFlagConsideredForUndo();
    	    	try {
					// The recreated-locally flag takes part in undo only when both the environment
					// and the static flag ask for it; the checked-out flag always does.
					if (revertEnvironment.recreatedLocally && recreationFlagEnabled) {
	    	    		mdfOutermostPackageImpl.addObjectStatusFlagConsideredForUndo(ChangeTrackable.FLAG_RECREATED_LOCALLY);
	    	    	}
	    	    	mdfOutermostPackageImpl.addObjectStatusFlagConsideredForUndo(ChangeTrackable.FLAG_CHECKED_OUT);				
					mdfOutermostPackageImpl.setCheckAccess(revertEnvironment.forceCheckAccess);
					binaryReader.readStringsByteArray();
					HashSet readObjectsByteArray = new HashSet();
					// readObjectsByteArray collects the xmi id of every object the object records
					// touched; it then serves as the set that the relation passes compare targets
					// against.
					readObjectRecords(binaryReader, revertEnvironment, bridge, deltamodel, readObjectsByteArray);
	
					applyForwardRelations(binaryReader, bridge, revertEnvironment, readObjectsByteArray, mdfOutermostPackageImpl);
					readVariants(binaryReader, bridge);
					readContextMappings(binaryReader, bridge);	
					readImplicitCheckins(binaryReader, deltamodel, bridge);
					if (revertEnvironment.enableLRSCalculation) {
						// Only environments with LRS calculation enabled renumber created
						// container roots that clash with sibling reuses.
						clearReusedRootsInDelta(deltamodel, mdfOutermostPackage);
					}

					updateChangedContainerRevisions(bridge, deltamodel);
					readUuidToXmiidPairs(binaryReader, bridge);
					invalidateAuthorityCaches(deltamodel.getUUIDsOfCreatedObjects(), mdfOutermostPackage);
					
					refreshPendingRevisions(mdfOutermostPackage);					

					processNoReadAccessPairs(mdfOutermostPackageImpl);
					if (deltamodel.existContent() == false) {
						deltamodel = null;
					}
					if (!revertEnvironment.ignoreMultipleRootsAfterMerge && ! mdfOutermostPackageImpl.isTemporaryOutermost()) {
						// Examples: 0 roots before and 1 after passes; 2 before and 2 after
						// passes; 2 before and 3 after logs the multiple-roots error; 0 before and
						// 0 after logs the no-roots error.
						if ((rootsBeforeMerge == 0 && mdfOutermostPackageImpl.getRoots().size() == 1) || (mdfOutermostPackageImpl.getRoots().size() <= rootsBeforeMerge)) {
							if (rootsBeforeMerge == 0 && mdfOutermostPackageImpl.getRoots().size() == 0) {
								Log.errorMessage("No roots exist after merging delta model. Result is incorrect.");
							}
						} else {
							Log.errorMessage("Multiple roots exist after merging delta model. Result may not be correct.");
						}
					}
					success = true;
				} catch (final UnsupportedEncodingException e) {
					Log.logException(Messages.getString("MDFDeltaModelBinaryTransformation.exception.encodingFailed"), e);
				} catch (final SAXException e) {
					Log.logException(Messages.getString("MDFDeltaModelBinaryTransformation.MergingFailed"), e);
				} catch (final Exception e) {
					Log.logException(Messages.getString("MDFDeltaModelBinaryTransformation.exception.unexpectedError"), e);
				} finally {
					// Undo flags and access checking are restored whatever happened.
					mdfOutermostPackageImpl.setObjectStatusFlagConsideredForUndo(oldObjectStatusFlagConsideredForUndo);
					mdfOutermostPackageImpl.setCheckAccess(oldCheckAccess);
					if (success) {	
						mergeResult.setOld2NewXMIIDs(old2NewXmiIds);
						mergeResult.setNoReadAccessProxiesToResolve(noReadAccessProxyXmiIds);						
						mergeResult.setMergeStatus(DeltaModelMergeResult.MergeStatus.MERGE_SUCCESS);	
						if (undoManager != null) {
							undoManager.setIsMerging(oldIsMerging);
						} 
					} else {
						// Failure counts as MODEL_CHANGED when the delta model already holds
						// entries, MODEL_UNCHANGED otherwise.
						if (deltamodel != null && deltamodel.existContent()) {
							mergeResult.setMergeStatus(DeltaModelMergeResult.MergeStatus.MERGE_FAILED_MODEL_CHANGED);
						} else {
							mergeResult.setMergeStatus(DeltaModelMergeResult.MergeStatus.MERGE_FAILED_MODEL_UNCHANGED);
						}						
					}	
				}
			} else {
				mergeResult.setMergeStatus(DeltaModelMergeResult.MergeStatus.EMPTY_BINARY_MODEL_MERGE_NOT_EXECUTED);
			}
		} finally {
			if (binaryReader != null) {
				try {
					binaryReader.finish();
				} catch (IOException e) {
					Log.logException("", e);
				}
			}
		}
		if (traceEnabled) {
			Log.printInfoText("End of MDFDeltaModelBinaryTransformation.revertInternal: {0}", new Object[] { mergeResult.getMergeStatus() });
		}
		return mergeResult;
	}
	
	/**
	 * Runs the newest-revision reset for UUIDs whose objects were not loaded when their
	 * changed-UUID record was read; the set is not cleared afterwards.
	 */
	private void refreshPendingRevisions(MDFOutermostPackage mdfOutermostPackage) {
		for (String pendingRevisionUuid : pendingRevisionUuids) {
			resetNewestRevisionStatus(mdfOutermostPackage, pendingRevisionUuid);
		}
	}

  	/**
  	 * For each container root created by this revert that sits under the same immediate composite
  	 * as another instance of its reusable container type, the local reuse sequence is
  	 * recalculated. The delta model's created set then has the old UUID, parsed before the change,
  	 * replaced by the object's new UUID. Created xmi ids that no longer resolve, or that are not
  	 * container roots, are skipped.
  	 */
  	private void clearReusedRootsInDelta(MDFDeltamodel deltamodel, MDFOutermostPackage outermostPackage) {
     	if (outermostPackage.hasReusableContainerSupport() == false) {
     		return;
     	}
     	for (String xmiId: this.createdXmiIds) {
     		MDFObject element = outermostPackage.getElementByXmiId(xmiId);
     		if (element.mdfIsMDFContainerRoot() == false) {
     			continue;
     		}
     		String uuid = element.getUUID();
     		ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(uuid);
     		MContainerType<?> mcontainerType = outermostPackage.getReusableContainerByUUID(composedUUID.getVersionID());
     		for (MContainerInstance mcontainerInstance: mcontainerType.mdfGetInstances()) {
     			MDFObject mdfObject = mcontainerInstance.mdfGetRoot();
     			if (mdfObject == element) {
     				continue;
     			}
     			if (element.refImmediateComposite() != mdfObject.refImmediateComposite()) {
     				continue;
     			}
     			// Recalculate LRS-uuid, to avoid LRS clash
     			int localReuseSequence = MDFObjectUtil.calculateLocalReuseSequenceNumber(element.refImmediateComposite(), element);
     			((MDFObjectImpl)element).mdfChangeLocalReuseSequence(localReuseSequence);
     			deltamodel.removeUUIDOfCreatedObjects(composedUUID.toString());
     			deltamodel.addToCreatedObjectsCollection(element.getUUID());
     		}
     	}
	}

	/**
	 * For each old-to-new UUID pair whose new UUID resolves to a container root, the container is
	 * morphed to the new branch and revision when either part changed; the incrementor ignores its
	 * input and always returns the new revision. A pure revision increase on the same branch, with
	 * both revisions absolute, also clears the newest-revision mark of every object contained in
	 * the instances of the old version's reusable container. For example, revision 3 to 5 on one
	 * branch does both.
	 */
	private void updateChangedContainerRevisions(IMDFModelBridge<?, ?, ?> bridge, final MDFDeltamodel deltamodel) {
		if (bridge.getGenericExtend().hasReusableContainerSupport() == false) {
			return;
		}
		Set<Entry<String, String>> changedContainerUUIDMap = deltamodel.getChangedUUIDMap().entrySet();
		for (Iterator<Entry<String, String>> iterator = changedContainerUUIDMap.iterator(); iterator.hasNext();) {
			Entry<String, String> changedContainerUUIDMapEntry = iterator.next();
			final String oldContainerUUID = changedContainerUUIDMapEntry.getKey();
			String newContainerUUID = changedContainerUUIDMapEntry.getValue();			
			MDFOutermostPackage outermostPackage = bridge.getGenericExtend();
			final MDFObject container = outermostPackage.getElementByUUID(newContainerUUID);
			if (container == null) {
				continue;
			}
			if (container.mdfIsMDFContainerRoot() == false) {
				continue;
			}
			final ComposedUUID newId = ComposedUUIDParser.parseComposedUUID(newContainerUUID);
			if (UUIDCompareUtil.isBranchChanged(oldContainerUUID, newContainerUUID) || UUIDCompareUtil.isRevisionChanged(oldContainerUUID, newContainerUUID)) {
				MDFObject.IRevisionIncrementor revisionIncrementor = new MDFObject.IRevisionIncrementor() {
					@Override
					public String incrementRevision(String revision) {
						return newId.getRevision();
					}
				};
				container.mdfMorphToRevisionBranch(revisionIncrementor, newId.getBranchUUID(), true, false);
			}			
			final ComposedUUID oldId = ComposedUUIDParser.parseComposedUUID(oldContainerUUID);
			if (UUIDCompareUtil.isRevisionChanged(oldContainerUUID, newContainerUUID) && !newId.isRelativeRevision() && !oldId.isRelativeRevision() && newId.getRevisionAsNumber() > oldId.getRevisionAsNumber() && !UUIDCompareUtil.isBranchChanged(oldContainerUUID, newContainerUUID)) {
				String versionId = ComposedUUIDParser.extractVersionID(oldContainerUUID);
				MContainerType<?> reusableContainer = outermostPackage.getReusableContainerByUUID(versionId);
				if (reusableContainer != null) {
					for (MContainerInstance mcontainerInstance: reusableContainer.mdfGetInstances()) {
						for (MDFObject mdfObject: (Collection<MDFObject>) mcontainerInstance.mdfGetContained()) {
							((ChangeTrackable) mdfObject).setNewestRevisionStatus(false);
						}
					}
				}
			}
		}
	}	

	/**
	 * Dispatches object-section records until -1. -7 records, which fillAddedObjectsByteArray
	 * writes for created objects, are instantiated; -8 records, from writeChangedObjects, are
	 * merged into existing objects. -6, -9, -19 and -20 records go to their handlers. A
	 * non-negative marker stops the loop with an error log, and unknown negative markers are
	 * passed over. Returns the xmi ids of changed records that could not be matched locally.
	 */
	private Set<String> readObjectRecords(final IBinaryReader binaryReader, final RevertEnvironment revertEnvironment, final IMDFModelBridge<?, ?, ?> bridge, final MDFDeltamodel deltamodel,
			final Set<String> readObjectsByteArray) throws SAXException, IOException, GModelBridgeException {
		java.util.HashSet<String> currentIgnoredXmiIds = new java.util.HashSet<String>();
		Map<String, String> uuidToXmiidMapForExistingRelated = new HashMap<String, String>();
		boolean runFlag = true;
		int markerCode = binaryReader.readNextType();
		while (runFlag) {
			if (markerCode >= 0) {
				Log.errorMessage("stopped reading objects without FILE_END");
				break;
			} else {
				switch (markerCode) {
				case -6:
					applyRemovedObject(binaryReader, bridge, deltamodel);
					break;
				case -20:
					readNoReadAccessRecord(binaryReader);
					break;
				case -19:
					readReadOnlyRecord(binaryReader);
					break;
				case -8:
					applyObjectRecord(binaryReader, bridge, revertEnvironment, deltamodel, currentIgnoredXmiIds, readObjectsByteArray, uuidToXmiidMapForExistingRelated);
					break;
				case -7:
					createObjectFromRecord(binaryReader, bridge, revertEnvironment, deltamodel, readObjectsByteArray, false);
					break;
				case -9:
					applyChangedUuidRecord(binaryReader, bridge, deltamodel, uuidToXmiidMapForExistingRelated);
					break;
				case -1:
					runFlag = false;
					break;
				default:
					break;
				}
			}
			markerCode = binaryReader.getNextMarker();
		}
		return currentIgnoredXmiIds;
	}	

	/**
	 * Applies one old/new UUID record. The parsed old UUID gets the new one's revision, branch and
	 * local reuse sequence, so the two compare equal exactly when they differ only in those parts.
	 * Unless the object is missing, the pair is recorded in the delta model and the new-to-old map
	 * for applyObjectRecord, and the checkout flag is applied. For UUIDs that differ in more than
	 * those parts, only root changes act: root to non-root deletes the object, non-root to root
	 * switches it, and root to root sets the new UUID string.
	 */
	private void applyChangedUuidRecord(IBinaryReader binaryReader, IMDFModelBridge<?, ?, ?> bridge, final MDFDeltamodel deltamodel, Map<String, String> uuidToXmiidMapForExistingRelated) throws IOException {
		binaryReader.readChangedUUID();
		final String oldUuid = binaryReader.getOldUUID();
		String newUuid = binaryReader.getNewUUID();	
		boolean checkedOut = binaryReader.isCheckedOut();
		
		final MDFObject changedUuidObject = bridge.getGenericExtend().getElementByUUID(oldUuid);
		
		ComposedUUID oldId = ComposedUUIDParser.parseComposedUUID(oldUuid);
		final ComposedUUID newId = ComposedUUIDParser.parseComposedUUID(newUuid);
		oldId.setRevision(newId.getRevision());
		oldId.setBranchUUID(newId.getBranchUUID());
		oldId.setLocalReuseSequence(newId.getLocalReuseSequence());
		// For a checked-out object moved to another revision of the same context, other reuses
		// lose their newest-revision mark now, or after the relation passes if the object is not
		// loaded yet.
		if (checkedOut && isSameContextOtherRevision(oldUuid, newUuid) && isNewFlagForReusedObjects) {
			if (changedUuidObject != null) {
				resetNewestRevisionStatus(bridge.getGenericExtend(), oldUuid);
			} else {
				pendingRevisionUuids.add(oldUuid);
			}
		}
		if (changedUuidObject == null) {
			return;
		}
		deltamodel.addChangedUUIDMap(oldUuid, newUuid);
		// Keyed by the new UUID with the old UUID as value, so a later changed-object record
		// carrying the new UUID still finds the object.
		uuidToXmiidMapForExistingRelated.put(newUuid, oldUuid);
		((ChangeTrackable)changedUuidObject).setCheckoutStatus(checkedOut);
		if (oldId.equals(newId)) {
			((MDFObjectImpl)changedUuidObject).mdfInternalSwitchUUID(newId);			
		} else {
			if ((oldId.isRoot() || newId.isRoot()) == false) {
				return;
			}
			if (oldId.isRoot() && !newId.isRoot()) {
				MDFObject object = bridge.getGenericExtend().getElementByUUID(oldUuid);
				if (object != null) {
					invalidateAuthorityCache(object);
					logDeletedObject(object);
					((MDFObjectImpl)object).mdfDetach();
					object.mdfDeleteInContext();
				}
			} else if (!oldId.isRoot() && newId.isRoot()) {
				((MDFObjectImpl)changedUuidObject).mdfInternalSwitchUUID(newId);				
			} else {
				((MDFObjectImpl)changedUuidObject).mdfInternalSetUUID(newUuid);
			}
		}
		return;		
	}

	/**
	 * True when both UUIDs have the same context, different revisions, and the old branch is
	 * either unset or equal to the new one. For example, same context and branch with revisions 1
	 * and 2 gives true; equal revisions give false.
	 */
	private boolean isSameContextOtherRevision(String oldUuid, String newUuid) {
		ComposedUUID oldId = ComposedUUIDParser.parseComposedUUID(oldUuid);
		ComposedUUID newId = ComposedUUIDParser.parseComposedUUID(newUuid);
		if (!oldId.getContextUUID().equals(newId.getContextUUID())) {
			return false;
		}
		if (oldId.getRevision().equals(newId.getRevision())) {
			return false;		
		}
		return oldId.getBranchUUID() == null || oldId.getBranchUUID().equals(newId.getBranchUUID());
	}	

	/**
	 * For a root UUID, clears the newest-revision mark on the roots of all other instances of its
	 * reusable container; the instance whose root has exactly this UUID is left alone. Non-root
	 * UUIDs, unknown containers and non-instance entries are ignored.
	 */
	private void resetNewestRevisionStatus(final MDFOutermostPackage outermostPackage, final String uuid) {
		ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(uuid);
		if (composedUUID.isRoot() == false) {
			return;
		}
		MContainerType reusableContainer = outermostPackage.getReusableContainerByUUID(composedUUID.getVersionID());
		if (reusableContainer == null) {
			return;
		}
		Collection mcontainerInstances = reusableContainer.mdfGetInstances();
		for (Object object: mcontainerInstances) {			
			if (object instanceof MContainerInstance == false) {
				continue;
			}
			MContainerInstance containerInstance = (MContainerInstance) object;
			MDFObject root = containerInstance.mdfGetRoot();
			if (root.getUUID().equals(uuid)) {
				continue;
			}
			((ChangeTrackable)containerInstance.mdfGetRoot()).setNewestRevisionStatus(false);
		}
	}

	/**
	 * Applies one removed-object record: maps the xmi id through currentOld2NewXmiIds, skips
	 * ignored ids, finds the object by UUID and otherwise by xmi id, deletes it or its proxy, and
	 * records the removal in the delta model. For root UUIDs, the reuse flags of the remaining
	 * reuses are updated from the record before the deletion, while getReusesByUUID can still find
	 * them.
	 */
	private void applyRemovedObject(final IBinaryReader binaryReader, final IMDFModelBridge<?, ?, ?> bridge, final MDFDeltamodel deltamodel) throws IOException {
		binaryReader.readRemovedMetaData();
		final String uuid = binaryReader.getUuid();
		String xmiid = binaryReader.getObjectName();
		final boolean withReadAccess = binaryReader.getAllRemainingReusesHaveReadAccess();
		final boolean allReusesLost = binaryReader.getNoMoreReusesExist();
		if (this.currentOld2NewXmiIds.containsKey(xmiid)) {
			xmiid = this.currentOld2NewXmiIds.get(xmiid);
		}		
		if (ignoredXmiIds.contains(xmiid)) {
			return;
		}
		ObjectData objectData = new ObjectData(uuid, xmiid);
		final String removedUUID = objectData.getUuid();		
		MDFObject object = bridge.getGenericExtend().getElementByUUID(removedUUID);
		if(object != null) {
			invalidateAuthorityCache(object);
		} else {
			String removedXmiId = objectData.getXmiid();
			object = bridge.getGenericExtend().getElementByXmiId(removedXmiId);
		}		
		ComposedUUID removedUuidId = ComposedUUIDParser.parseComposedUUID(removedUUID);
		if (removedUuidId.isRoot() == true) {
			// When all remaining reuses have read access, no contained object of any reuse is an
			// invisible reuse any more.
			if (withReadAccess) {
				Collection<MDFObject> reuseObjects = MDFObjectUtil.getReusesByUUID(removedUUID, bridge.getGenericExtend());
				for (MDFObject reuseObject: reuseObjects) {
					Collection<MDFObject> reuses = reuseObject.mdfGetMDFContainer().mdfGetContained();
					for (MDFObject reuseMDFObject: reuses) {
						((ChangeTrackable)reuseMDFObject).setInvisibleReuse(false);
					}
				}
			}
			// When no other reuse exists, the contained objects of the reuses found lose their
			// has-reuse mark.
			if (allReusesLost) {
				Collection<MDFObject> reuseObjects = MDFObjectUtil.getReusesByUUID(removedUUID, bridge.getGenericExtend());
				for (MDFObject reuseObject: reuseObjects) {
					Collection<MDFObject> reuses = reuseObject.mdfGetMDFContainer().mdfGetContained();
					for (MDFObject reuseMDFObject: reuses) {						
						((ChangeTrackable)reuseMDFObject).setHasReuse(false);
					}
				}
			}
		}
		if (object != null) {
			logDeletedObject(object);
			((MDFObjectImpl)object).mdfDetach();
			object.mdfDeleteInContext();
		} else {
			// A missing object may be present only as a proxy, which is deleted instead.
			if (((MDFOutermostPackageImpl)bridge.getGenericExtend()).getProxy(xmiid) != null) {
				((MDFOutermostPackageImpl)bridge.getGenericExtend()).deleteProxy(xmiid);
			}
		}
		deltamodel.addToDeletedObjects(objectData);		
	}

	private void logDeletedObject(MDFObject mdfObject) {
		if (! traceEnabled) {
			return;
		}
		MDFObject composite = mdfObject.refImmediateComposite();
		if (composite != null) {
			Log.printInfoText("Object {0} deleted (former container: {1})", describeObject(mdfObject), describeObject(composite));
		} else {
			Log.printInfoText("Object {0} deleted (former container: none)", describeObject(mdfObject));
		}
	}

	/**
	 * No-op without an activator or authority provider; otherwise invalidates the rights cache of
	 * the protected artefact that the object's authority assignment refers to.
	 */
	private void invalidateAuthorityCache(final MDFObject object) {
		IAuthorityProvider authorityProvider = MDFActivator.getDefault() == null ? null : MDFActivator.getDefault().getAuthorityProvider();
		if (authorityProvider == null) {
			return;
		}
		MDFObject protectedObject = authorityProvider.getProtectedArtefactOfAuthorityAssignment(object);		
		if (protectedObject != null) {
			 protectedObject.invalidateRightsManagementCache();
		}	
	}

	/**
	 * Invalidates authority caches for every created UUID that resolves after the merge.
	 */
	private void invalidateAuthorityCaches(Set<String> createdUUIDS, MDFOutermostPackage outermostPackage) {
		for (String uuid: createdUUIDS) {
			MDFObject element = outermostPackage.getElementByUUID(uuid);
			if (element != null) {
				this.invalidateAuthorityCache(element);
			}
		}
	}
	
	/**
	 * Reads the record so the stream stays aligned; nothing from it is applied.
	 */
	private void readReadOnlyRecord(IBinaryReader binaryReader) throws IOException {
		binaryReader.readReadOnlyMetaData();
	}

	/**
	 * Stores (UUID, parent version id) for processNoReadAccessPairs.
	 */
	private void readNoReadAccessRecord(IBinaryReader binaryReader) throws IOException {
		binaryReader.readNoReadAccessMetaData();
		noReadAccessProxyPairs.add(new Pair<String, String>(binaryReader.getUuid(), binaryReader.getParentVersionId()));
	}

	/**
	 * Merges one changed-object record into a local object. The object is found by UUID, by the
	 * new-to-old UUID map, by mapped xmi id, or by container and type UUID, in that order, and ids
	 * are aligned when it is found another way. Flags, classifier and attributes are then taken
	 * from the record. Ignored or missing objects are skipped with navigateToNextObject, except
	 * that with dynamic load support a missing object becomes a no-read-access proxy.
	 */
	private void applyObjectRecord(final IBinaryReader binaryReader, final IMDFModelBridge<?, ?, ?> bridge, final RevertEnvironment revertEnvironment, final MDFDeltamodel deltamodel,
			final Set<String> currentIgnoredXmiIds, final Set<String> readObjectsByteArray, final Map<String, String> uuidToXmiidMapForExistingRelated) throws IOException, SAXException,
			GModelBridgeException{
		binaryReader.readObjectInfo();
		String objectName = binaryReader.getObjectName();
		
		// Ignored objects still count as read, so the relation passes treat them as part of the
		// delta.
		if (ignoredXmiIds.contains(objectName)) {
			readObjectsByteArray.add(objectName);
			binaryReader.navigateToNextObject();
			return;
		} 
		String uuid = binaryReader.getUuid();
		int statusFlags = binaryReader.getObjectStatusFlags();
		// Check state-flags:
		boolean isLocked = FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_LOCKED);
		boolean isSharedLock = FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_SHARED_LOCKED);
		boolean isCheckedOut = FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_CHECKED_OUT);
		boolean isCheckedOutOnDB = FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_CHECKED_OUT_IN_DATABASE);
		boolean isNewestRevision = FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_NEWEST_REVISION);
		boolean recreatedLocally = FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_RECREATED_LOCALLY);

		// get a modifiable object...		
		MDFObject existingObject = bridge.getGenericExtend().getElementByUUID(uuid);
		if (existingObject == null) {
			String existingUuid = uuidToXmiidMapForExistingRelated.get(uuid);
			existingObject = bridge.getGenericExtend().getElementByUUID(existingUuid);
		}
		// With mergeObjectWhenLockedByUser, an object locked by the current user keeps its local
		// state and the record is skipped.
		if (mergeObjectWhenLockedByUser && existingObject != null && isLockedByCurrentUser2(existingObject)) {
			binaryReader.navigateToNextObject();
			return;
		}
		if (existingObject == null) {
			if (addInsteadOfChangeXmiIds.contains(binaryReader.getObjectName()) || revertEnvironment.alwaysAddInsteadOfChange) {
				// createObjectFromRecord returns false only when identical objects are accepted
				// and the xmi id already exists; the record is then handled as a change below.
				if (createObjectFromRecord(binaryReader, bridge, revertEnvironment, deltamodel, readObjectsByteArray, true)) {
					return;
				}
			}
			if (currentOld2NewXmiIds.containsKey(binaryReader.getObjectName())) {
				objectName = currentOld2NewXmiIds.get(binaryReader.getObjectName());
			}
			MDFObject otherObject = bridge.getGenericExtend().getElementByXmiId(objectName);
			if (otherObject == null) {
				// Falls back to an object with the same container and type UUID; its differing xmi
				// id is recorded so later lookups and relations use the local id.
				MDFObject mdfObjectByContainerAndTypeUUID = MDFObjectUtil.getMDFObjectByContainerAndTypeUUID(uuid, bridge
						.getGenericExtend());
				if (mdfObjectByContainerAndTypeUUID != null && !objectName.equals(mdfObjectByContainerAndTypeUUID.getXMIID())) {
					currentOld2NewXmiIds.put(objectName, mdfObjectByContainerAndTypeUUID.getXMIID());
					otherObject = mdfObjectByContainerAndTypeUUID;
				}
			}
			if (otherObject == null) {
				// With dynamic load support the missing object is represented by a no-read-access
				// proxy and counted as read; otherwise its xmi id joins the unmatched set.
				if (isDynamicLoadSupported(bridge)) {
					final MDFNoReadAccessProxy mdfProxy = new MDFNoReadAccessProxy(uuid, objectName);
					((MDFOutermostPackageImpl) bridge.getGenericExtend()).addProxyToMaps(mdfProxy);
					readObjectsByteArray.add(objectName);
				} else {
					currentIgnoredXmiIds.add(binaryReader.getObjectName());
					Log.trace("Object {0} {1}:{2} doesn't exist locally. Skipping.", binaryReader.getObjectClass(), binaryReader.getUuid(), binaryReader.getObjectName());
				}
			} else {
				existingObject = otherObject;				
				String existingUUID = existingObject.getUUID();
				ComposedUUID existingComposedUUID = ComposedUUIDParser.parseComposedUUID(existingUUID);
				ComposedUUID objectComposedUUID = ComposedUUIDParser.parseComposedUUID(uuid);
				// Both are roots: if they differ only in revision, branch and reuse sequence,
				// other reuses lose their newest-revision mark and the object takes the delta's
				// UUID.
				if (existingComposedUUID.isRoot() && objectComposedUUID.isRoot()) {
					existingComposedUUID.setRevision(objectComposedUUID.getRevision());
					existingComposedUUID.setBranchUUID(objectComposedUUID.getBranchUUID());
					existingComposedUUID.setLocalReuseSequence(objectComposedUUID.getLocalReuseSequence());
					if (existingComposedUUID.equals(objectComposedUUID)) {
						resetNewestRevisionStatus(bridge.getGenericExtend(), existingUUID);
						((MDFObjectImpl)existingObject).mdfInternalSetUUID(objectComposedUUID.toString());						
					}
				}
			}
		}

		if (existingObject == null) {
			// Skips the attributes of a record that matched nothing.
			binaryReader.navigateToNextObject();			
		} else {
			invalidateAuthorityCache(existingObject);

			String xmiIdCandidate = objectName;
			if (currentOld2NewXmiIds.containsKey(binaryReader.getObjectName())) {
				xmiIdCandidate = currentOld2NewXmiIds.get(binaryReader.getObjectName());
			} else {
				// If the UUIDs agree once branch and revision are removed, the delta's xmi id is
				// mapped to the local one and the local id is kept.
				ComposedUUID newUUID = ComposedUUIDParser.parseComposedUUID(uuid);
				newUUID.setBranchUUID(null);
				newUUID.setRevision(null);
				ComposedUUID existingUUID = ComposedUUIDParser.parseComposedUUID(existingObject.getUUID());
				existingUUID.setBranchUUID(null);
				existingUUID.setRevision(null);
				if (newUUID.equals(existingUUID)) {
					currentOld2NewXmiIds.put(xmiIdCandidate, existingObject.getXMIID());
					xmiIdCandidate = existingObject.getXMIID();
				}
			}
			if (!existingObject.getXMIID().equals(xmiIdCandidate)) {
				((MDFObjectImpl)existingObject).mdfInternalSetXmiId(xmiIdCandidate);
			}
			readObjectsByteArray.add(existingObject.getXMIID());
			// Database-related flags come from the record only when the environment asks for it;
			// the newest-revision flag always does.
			if (revertEnvironment.mergeDbConcerningObjectFlags == true) {
				((ChangeTrackable)existingObject).setLockStatus(isLocked);
				((ChangeTrackable)existingObject).setSharedLockStatus(isSharedLock);
				((ChangeTrackable)existingObject).setCheckoutStatus(isCheckedOut);
				((ChangeTrackable)existingObject).setDBCheckoutStatus(isCheckedOutOnDB);
			}
			((ChangeTrackable)existingObject).setNewestRevisionStatus(isNewestRevision);
			if (recreationFlagEnabled) {
				((ChangeTrackable) existingObject).setRecreatedLocallyStatus(recreatedLocally & revertEnvironment.recreatedLocally);
			}
			// The delta's UUID is recorded, which may differ from the local UUID if the object was
			// found another way.
			deltamodel.addToChangedObjectsCollection(uuid);
			String objectClass = binaryReader.getObjectClass();
			if (!objectClass.equals(bridge.getUMLFullyQualifiedName(existingObject))) {
				// replaceClassifier returns the replacement object, which then receives the
				// attributes.
				existingObject = MDFObjectUtil.replaceClassifier(existingObject, objectClass, true, null, false, false);
			}
			Map<String, String> readAttributes = new HashMap<String, String>();
			Map<String, String> oldAttributes = new HashMap<String, String>();
			if (binaryReader.areAttributesFollowed()) {
				readAttributeMap(binaryReader, readAttributes, bridge);
				existingObject.mdfGetAttributes(oldAttributes);
				// With revertAttributesWithExplicitAuthority the same merge runs under temporarily
				// enabled authority.
				if (this.revertAttributesWithAuthority) {
					mergeAttributesWithAuthority(existingObject, readAttributes, oldAttributes, bridge);
				} else {
					mergeAttributes(existingObject, readAttributes, oldAttributes, bridge);
				}
			}
			if (this.resetFlagsForExistingObjects) {
				applyObjectStatusFlags(existingObject, statusFlags);
			}
		}
	}
	
	/**
	 * False when the database offers no support knowledge.
	 */
	private boolean isDynamicLoadSupported(IMDFModelBridge bridge) {
		IModelAccessSupportKnowledge supportKnowledge = bridge.getGenericExtend().getDB().getDatabaseSupportKnowledge();
		if (supportKnowledge != null) {
			return supportKnowledge.isDynamicLoadSupported();
		}
		return false;
	}

	private void writeDataFormatVersion(final IBinaryWriter binaryWriter, int majorVersion, int minorVersion) throws IOException, SAXException {
		binaryWriter.writeDataFormatVersionInfo(majorVersion, minorVersion);
	}
	
	/**
	 * Writes the object section: removed objects without read-only or irrelevant ones, the
	 * read-only UUIDs, the changed UUID pairs, the created objects and the changed objects. The
	 * no-read-access pairs are written last because fillAddedObjectsByteArray and
	 * writeChangedObjects add to them.
	 */
	private void writeDeltaContent(final IMDFModelBridge<?, ?, ?> bridge, final MDFDeltamodel deltamodel, final Map<String, MDFObject> xmiId2MDFObjectMap, final IBinaryWriter binaryWriter, final boolean returnNullIfNotLocked)
			throws Exception {		
		Set<String> readOnlyObjects = collectReadOnlyUuids(bridge);
		Collection<ObjectData> removedObjects = filterRemovedObjects(bridge, deltamodel, readOnlyObjects);
		writeRemovedObjects(removedObjects, binaryWriter, bridge);
		binaryWriter.writeReadOnlyObjectsByteArray(readOnlyObjects);
		writeChangedUuidPairs(deltamodel.getChangedUUIDMap(), binaryWriter, bridge);
		Set<String> uuidsForCreatedObjects = deltamodel.getUUIDsOfCreatedObjects();
		Set<String> uuidsForChangedObjects = deltamodel.getUUIDsOfChangedObjects();
		fillAddedObjectsByteArray(uuidsForCreatedObjects, xmiId2MDFObjectMap, binaryWriter, bridge, returnNullIfNotLocked);
		writeChangedObjects(deltamodel, uuidsForChangedObjects, xmiId2MDFObjectMap, binaryWriter, bridge, returnNullIfNotLocked, deltamodel.getChangedUUIDMap());
		binaryWriter.writeNoReadAccessObjectsByteArray(this.noReadAccessProxyPairs);
	}

    /**
     * For a root UUID with a reusable container, hasMoreReuses means more than one instance, and
     * read access means every instance root has it; the check stops at the first unreadable root.
     * Other UUIDs count as readable without further reuses. For example, three instances with one
     * unreadable root write hasReadAccess false and false as the last argument.
     */
    private void writeRemovedObjects(final Collection<ObjectData> removedObjects, final IBinaryWriter binaryWriter, final IMDFModelBridge<?, ?, ?> bridge) throws Exception {
		MDFOutermostPackage outermostPackage = bridge.getGenericExtend();
		for (ObjectData objectData: removedObjects) {
			String uuid = objectData.getUuid();
			ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(uuid);
			final boolean hasReadAccess;
			boolean hasMoreReuses = false;
			if (composedUUID.isRoot()) {
				MContainerType reusableContainer = outermostPackage.getReusableContainerByUUID(composedUUID.getVersionID());
				if (reusableContainer != null) {
					Collection mcontainerInstances = reusableContainer.mdfGetInstances();
					hasMoreReuses = mcontainerInstances.size() > 1;
					boolean allRootsHaveReadAccess = true;
					for (Object object: mcontainerInstances) {		
						MContainerInstance containerInstance = (MContainerInstance) object;
						MDFObject root = containerInstance.mdfGetRoot();
						if (root.hasReadAccess() == false) {
							allRootsHaveReadAccess = false;
							break;
						}
					}
					hasReadAccess = allRootsHaveReadAccess;
				} else {
					hasReadAccess = true;
				}
			} else {
				hasReadAccess = true;
			}
			binaryWriter.writeRemovedObjectsByteArray(objectData, hasReadAccess, hasMoreReuses == false);
		}		
	}

	/**
	 * Drops removed objects that still resolve when the object or any ancestor is read-only or is
	 * rejected by the strategy. Objects that no longer resolve are kept, since the ancestor walk
	 * starts from null.
	 */
	private Collection<ObjectData> filterRemovedObjects(final IMDFModelBridge<?, ?, ?> bridge, final MDFDeltamodel deltamodel, final Set<String> readOnlyObjects) {
		ArrayList<ObjectData> removedObjects = new ArrayList<ObjectData>(deltamodel.getUUIDToRemovedObjectData().values());
		Iterator<ObjectData> iterator = removedObjects.iterator();
		MDFOutermostPackage outermostPackage = bridge.getGenericExtend();		
		while (iterator.hasNext()) {
			String uuid = iterator.next().getUuid();
			MDFObject mdfObject = outermostPackage.getElementByUUID(uuid);
			while (mdfObject != null) {
				if (readOnlyObjects.contains(mdfObject.getUUID())) {
					iterator.remove();
					break;
				} else if (!conversionStrategy.isRelevantForConversion(mdfObject)) {
					iterator.remove();
					break;
				}
				mdfObject = mdfObject.refImmediateComposite();
			}			
		}
		return removedObjects;
	}
	
	/**
	 * UUIDs of read-only artifacts that are not removed.
	 */
	private Set<String> collectReadOnlyUuids(final IMDFModelBridge<?, ?, ?> bridge) {
		Set<String> readonlyIds = new java.util.HashSet<String>();
		Collection<MDFObject> readOnlyObjects = bridge.getGenericExtend().mdfGetReadOnlyArtifacts();
		for (MDFObject object : readOnlyObjects) {			
			if (! object.refIsRemoved()) {
				readonlyIds.add(object.getUUID());
			}			
		}
		return readonlyIds;
	}
	
	/**
	 * Only pairs whose new UUID still resolves are written, together with that object's current
	 * checkout state.
	 */
	private void writeChangedUuidPairs(final Map<String, String> changedUUIDsMap, final IBinaryWriter binaryWriter, final IMDFModelBridge<?, ?, ?> bridge) throws IOException {
        for (final Entry<String, String> changedUUIDPair : changedUUIDsMap.entrySet()) {
            final String oldUUID = changedUUIDPair.getKey();
            final String newUUID = changedUUIDPair.getValue();
            final MDFObject existingObject = bridge.getGenericExtend().getElementByUUID(newUUID);
            if (existingObject != null) {
                binaryWriter.fillChangedUUIDPair(oldUUID, newUUID, ((ChangeTrackable)existingObject).isCheckedout());
            }
        }
 	}
	
	/**
	 * Looks the object up with authority management disabled and returns its immediate composite's
	 * UUID, or null when the UUID does not resolve.
	 */
	private String findContainerUuid(final String uuid, final IMDFModelBridge<?, ?, ?> bridge) {
		MDFOutermostPackageImpl.MDFAutoCloseable autoClose = ((MDFOutermostPackageImpl) bridge.getGenericExtend()).execWithAuthorityManagementDisabled();
		try {
			final MDFObject object = bridge.getGenericExtend().getElementByUUID(uuid);
			if (object != null) {
				return object.refImmediateComposite().getUUID();
			} 
		} finally {
			if (autoClose != null) {
				autoClose.close();
			}
		}
		return null;
	}

	/**
	 * Writes one -7 record with attributes per created UUID the strategy accepts. In the
	 * authority-enabled modes, objects that are missing or not visible are not written and become
	 * (UUID, container UUID) pairs. shouldWrite applies the locked-only restriction. Written
	 * objects go into xmiId2MDFObjectMap for writeRelations, and their status flags gain has-reuse
	 * and invisible-reuse bits from the current reuse state.
	 */
	protected void fillAddedObjectsByteArray(final Set<String> uuidsForCreatedObjects, final Map<String, MDFObject> xmiId2MDFObjectMap, final IBinaryWriter binaryWriter, final IMDFModelBridge<?, ?, ?> bridge, final boolean returnNullIfNotLocked) throws Exception {	
		for (String uuid: uuidsForCreatedObjects) {
			final MDFObject object = bridge.getGenericExtend().getElementByUUID(uuid);
			if (!conversionStrategy.isRelevantForConversion(object)) {
				continue;
			}
			if (this.authorityMode.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED) || this.authorityMode.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY)) {				
				if (object == null || !isVisibleForWriting(object)) {
					this.noReadAccessProxyPairs.add(new Pair<String, String>(uuid, findContainerUuid(uuid, bridge)));
					continue;
				}
			}
			if (shouldWrite(object, returnNullIfNotLocked)) {
				xmiId2MDFObjectMap.put(object.mdfGenXmiId(), object);
				int objectStatusFlags = ((ChangeTrackable)object).getObjectStatusFlags();
				boolean hasAnyReuse = !MDFObjectUtil.getReUsesOfObject(object, false).isEmpty();
				if (hasAnyReuse) {
					objectStatusFlags = FlagUtil.setFlag(objectStatusFlags, ChangeTrackable.FLAG_HAS_REUSE);
				}
				boolean hasInvisibleReuse = MDFObjectUtil.hasInvisibleReuse(object);
				if (hasInvisibleReuse) {
					objectStatusFlags = FlagUtil.setFlag(objectStatusFlags, ChangeTrackable.FLAG_INVISIBLE_REUSE);
				}
				binaryWriter.fillObjectInfo(bridge.getUMLFullyQualifiedName(object), object.mdfGenXmiId(), object.mdfGetUUID(), -7, -1L, -1L, -1L, -1L, objectStatusFlags);
				writeObjectAttributes(object, binaryWriter);
			}
		}
	}

	/**
	 * Writes -8 records for the changed UUIDs plus the new UUID of every changed-UUID pair whose
	 * object is recreated locally. In the proxy mode, objects that shouldWrite rejects, including
	 * missing ones, become (UUID, container UUID) pairs.
	 */
	private void writeChangedObjects(final IDeltaModel deltamodel, final Set<String> uuidsForChangedObjects, final Map<String, MDFObject> xmiId2MDFObjectMap, final IBinaryWriter binaryWriter, final IMDFModelBridge<?, ?, ?> bridge,
			final boolean returnNullIfNotLocked, final Map<String, String> changedUuidToOldMapping) throws Exception {
		final Set<String> objectsForMerge = new java.util.HashSet<String>();
		objectsForMerge.addAll(uuidsForChangedObjects);		
		for (Entry<String, String> entry : changedUuidToOldMapping.entrySet()) {
			String newUuid = entry.getValue();
			final MDFObject object = bridge.getGenericExtend().getElementByUUID(newUuid);
			if (object != null && ((ChangeTrackable)object).isRecreatedLocally()) {
				objectsForMerge.add(newUuid);
			}
		}
		for (String uuid : objectsForMerge) {
			final MDFObject object = bridge.getGenericExtend().getElementByUUID(uuid);
			if (!conversionStrategy.isRelevantForConversion(object)) {
				continue;
			}
			if (shouldWrite(object, returnNullIfNotLocked)) {
				xmiId2MDFObjectMap.put(object.getXMIID(), object);
				binaryWriter.fillObjectInfo(bridge.getUMLFullyQualifiedName(object), object.mdfGenXmiId(), object.mdfGetUUID(), -8, -1L, -1L, -1L, -1L, ((ChangeTrackable)object)
						.getObjectStatusFlags());
				writeObjectAttributes(object, binaryWriter);
			} else if(this.authorityMode.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY)) {
				this.noReadAccessProxyPairs.add(new Pair<String, String>(uuid, findContainerUuid(uuid, bridge)));
			}
		}
	}

	/**
	 * Without the locked-only restriction every existing object is written. With it, existing
	 * objects must be locked themselves, and new objects need a locked ancestor as
	 * hasLockedAncestor finds it.
	 */
	private boolean shouldWrite(final MDFObject object, final boolean returnNullIfNotLocked) {
		if (object == null) {
			return false;
		}
		if (returnNullIfNotLocked) {
			if (object.refIsNewObject()) {
				return hasLockedAncestor(object);
			} else if (((ChangeTrackable)object).isLocked()) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the immediate composite and keeps climbing only while the current object is new, so
	 * the walk looks one level past the first existing ancestor. For example, new A inside
	 * unlocked existing B inside locked C gives true, while A inside unlocked B inside unlocked C
	 * gives false.
	 */
	private boolean hasLockedAncestor(final MDFObject object) {
		MDFObject composite = object.refImmediateComposite();
		if (composite == null) {			
			return false;					
		}
		if (((ChangeTrackable)composite).isLocked()) {
			return true;
		}
		if (object.refIsNewObject()) {
			return hasLockedAncestor(composite);			
		}
		return false;
	}

	/**
	 * Reads every attribute with authority management disabled and writes those with non-empty
	 * values, so attributes with empty values arrive at the reader as missing.
	 */
	private void writeObjectAttributes(final MDFObject mdfObject, final IBinaryWriter binaryWriter) throws Exception {
		((MDFOutermostPackageImpl)mdfObject.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new ICallable<Void, Exception>() {
			public Void call() throws Exception {
				Map<String, String> attributes = new HashMap<String, String>();
				mdfObject.mdfGetAttributes(attributes);				
				for (Iterator<Entry<String, String>> iter = attributes.entrySet().iterator(); iter.hasNext();) {
					Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					String value = entry.getValue();
					if ((value == null) || value.isEmpty()) {
						continue;
					}
					binaryWriter.writeAttribute(key, value);
				}
				return null;
			}
		});
	}
	
	/**
	 * Joins the elements' string forms with commas, for example [a, b] becomes "a,b";
	 * convertAttributeValue splits such values on every comma when they are read back.
	 */
	private void writeCollectionAttribute(final MDFObject mdfObject, final Collection<?> collection, final String attName, final IBinaryWriter binaryWriter) throws IOException {	
		StringBuilder attValueBuilder = new StringBuilder();
		for (Object object : collection) {
			if (attValueBuilder.length() != 0) {
				attValueBuilder.append(",");
			}
			attValueBuilder.append(object + "");
		}
		binaryWriter.fillAttributeForExistingObject(mdfObject.mdfGenXmiId(), attName, attValueBuilder.toString());
	}

	/**
	 * Writes the references of every object written as created or changed. In a collection,
	 * MDFObject and proxy elements are written one by one after the strategy check. At the first
	 * element of any other type the whole collection is written as one comma-joined attribute and
	 * the loop stops. A single target is checked by the strategy only when it is an MDFObject.
	 */
	private void writeRelations(final MDFOutermostPackage outermostPackage, final Map<String, MDFObject> xmiId2MDFObjectMap, final IBinaryWriter binaryWriter, final boolean returnNullIfNotLocked)
			throws IOException, GModelBridgeException {
		for (final Entry<String, MDFObject> entry : xmiId2MDFObjectMap.entrySet()) {
			final MDFObject mdfObject = entry.getValue();
			if (!conversionStrategy.isRelevantForConversion(mdfObject)) {
				continue;
			}
			if (shouldWrite(mdfObject, returnNullIfNotLocked)) {
				Map<String, Object> references = new HashMap<String, Object>();
				collectReferences(outermostPackage, mdfObject, references);
				for (Entry<String, Object> relationEntry : references.entrySet()) {
					final Object target = relationEntry.getValue();
					if (target == null) {
						continue;
					}
					final String key = relationEntry.getKey();
					if (target instanceof Collection<?>) {
						for (Object object : (Collection<?>) target) {
							if (object instanceof MDFObject || object instanceof AbstractMDFObjectProxy) {
								boolean isRelevantRelation = true;
								if (object instanceof MDFObject) {
									isRelevantRelation = this.conversionStrategy.isRelevantRelationTargetForConversion(mdfObject, (MDFObject) object);
								} else if (object instanceof AbstractMDFObjectProxy) {
									isRelevantRelation = this.conversionStrategy.isRelevantRelationTargetForConversion(mdfObject, ((AbstractMDFObjectProxy) object).getUuid());
								}
								if (isRelevantRelation) {
									writeRelation(binaryWriter, mdfObject, object, key);
								}
							} else {
								writeCollectionAttribute(mdfObject, (Collection<?>) target, key, binaryWriter);
								break;
							}
						}
						continue;
					}
					boolean isRelevantRelation = true;
					if (target instanceof MDFObject) {
						isRelevantRelation = this.conversionStrategy.isRelevantRelationTargetForConversion(mdfObject, (MDFObject)target);
					}
					if (isRelevantRelation) {
						writeRelation(binaryWriter, mdfObject, target, key);
					}					
				}
			}
		}
	}	

	/**
	 * In the proxy mode references are gathered with authority management disabled, so invisible
	 * targets are included and can be flagged by writeRelation.
	 */
	private void collectReferences(final MDFOutermostPackage outermostPackage, final MDFObject object, final Map<String, Object> references) {
		if (this.authorityMode.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY)) {
			((MDFOutermostPackageImpl)outermostPackage).runAuthorityManagementDisabled(new Runnable() {
				public void run() {
					((MDFObjectImpl)object).mdfGetReferencesInternal(references);
				}
			});
		} else {
			((MDFObjectImpl)object).mdfGetReferencesInternal(references);
		}
	}
	
	/**
	 * Writes one relation record with revision -1. In ENABLED mode an invisible target is left
	 * out; in the proxy mode it is written with the no-read-access flag. An MDFNoReadAccessProxy
	 * target is always flagged. Values that are neither objects nor proxies are ignored.
	 */
	private void writeRelation(final IBinaryWriter binaryWriter, final MDFObject mdfObject, final Object target, final String key) throws IOException {
		if (target instanceof MDFObject || target instanceof AbstractMDFObjectProxy) {
			boolean noReadAccess = false;
			if (target instanceof MDFObject) {
				if (this.authorityMode.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED) && !isVisibleForWriting((MDFObject) target)) {
					return;
				} else if (this.authorityMode.equals(AuthorityMngMode.AUTHORITY_MANAGEMENT_ENABLED_WITH_NOREADACCESS_PROXY)) {
					noReadAccess = !isVisibleForWriting((MDFObject) target);
				}
			} else if (target instanceof MDFNoReadAccessProxy) {
				noReadAccess = true;
				
			}
			String targetXmiid = target instanceof MDFObject ? ((MDFObject) target).getXMIID() : ((AbstractMDFObjectProxy)target).getXmiid();
			String targetUUID = target instanceof MDFObject ? ((MDFObject) target).getUUID() : ((AbstractMDFObjectProxy)target).getUuid();
			binaryWriter.writeRelationByteArray(mdfObject.getXMIID(), targetXmiid, targetUUID, -1L, key, noReadAccess);
		}
	}

	/**
	 * Answers from the cache when possible, otherwise walks up from the object with the package's
	 * current roots.
	 */
	private boolean isVisibleForWriting(final MDFObject object) {
		Boolean cached = this.authorityVisibilityCache.get(object);
		if (cached != null) {
			return cached.booleanValue();
		}		
		return isVisibleWithin(object, new java.util.HashSet<MDFObject>(object.mdfGetOutermostPackage().getRoots()));
	}

	/**
	 * Roots are visible. An object without read access is invisible, and that answer is cached. An
	 * object with no composite that is not a root is invisible, an object directly under a root is
	 * visible, and anything else inherits its composite's visibility, which is cached.
	 */
	private boolean isVisibleWithin(final MDFObject object, final Set<MDFObject> modelRoots) {
		Boolean cached = this.authorityVisibilityCache.get(object);
		if (cached != null) {
			return cached.booleanValue();
		}
		if (modelRoots.contains(object)) {
			return true;
		}
		MDFObject composite = object.refImmediateComposite();
		if (object.hasReadAccess() == false) {
			this.authorityVisibilityCache.put(object, Boolean.FALSE);
			return false;
		}
		if (composite == null) {
			return false;
		}
		if (modelRoots.contains(composite)) {
			return true;
		}
		boolean visible = isVisibleForWriting(composite);
		this.authorityVisibilityCache.put(object, Boolean.valueOf(visible));
		return visible;
	}

    private void writeKey2StringBytes(final IBinaryWriter binaryWriter) throws IOException {
        binaryWriter.writeKey2StringByteArray();
    }

	/**
	 * Writes the changed variants, with "-" standing in for a null name, then the branch of every
	 * relevant created object that is not among them, as long as the package knows a name for it.
	 */
	private void writeVariants(final MDFOutermostPackage outermostPackage, final MDFDeltamodel deltamodel, final IBinaryWriter binaryWriter) throws IOException {
		Map<String, String> changedVariantsBranchName = deltamodel.getChangedVariantsUuid2Name();
		for (final Entry<String, String> e : changedVariantsBranchName.entrySet()) {
			if (e.getValue() == null) {
				binaryWriter.writeVariantsByteArray(e.getKey(), "-");
			} else {
				binaryWriter.writeVariantsByteArray(e.getKey(), e.getValue());
			}
		}
		for (String uuid : deltamodel.getUUIDsOfCreatedObjects()) {
			MDFObject object = outermostPackage.getElementByUUID(uuid);
			if (!conversionStrategy.isRelevantForConversion(object)) {
				continue;
			}
			String branchUUID = ComposedUUIDParser.extractBranchUUID(uuid);
			if (branchUUID != null && changedVariantsBranchName.containsKey(branchUUID) == false) {
				String branchName = outermostPackage.getBranchName(branchUUID);
				if (branchName != null) {
					binaryWriter.writeVariantsByteArray(branchUUID, branchName);
				}
			}
		}
	}

	/**
	 * One record per context UUID and replacement pair.
	 */
	private void writeContextMappings(final MDFDeltamodel deltamodel, final IBinaryWriter binaryWriter) throws IOException {
		final Map<String, Set<String>> contextToReplacementsMap = deltamodel.getContextUUIDToReplacements();
		for (Entry<String, Set<String>> entry : contextToReplacementsMap.entrySet()) {
			String contextUuid = entry.getKey();
			Set<String> replacementContextUuids = entry.getValue();
			for (String replacementContextUuid : replacementContextUuids) {
				binaryWriter.writeContextMappingsByteArray(contextUuid, replacementContextUuid);
			}
		}
	}
	
    private void writeImplicitCheckedIn(final MDFDeltamodel deltamodel, final IBinaryWriter binaryWriter) throws IOException {
        binaryWriter.writeImplicitCheckedInByteArray(deltamodel.getUUIDsOfImlicitCheckedInObjects());
    }

    /**
     * Splits the artifact proxies into no-read-access ones and all others; readUuidToXmiidPairs
     * rebuilds them as the matching proxy types.
     */
    private void writeUuidToXmiidPairs(final MDFOutermostPackage mdfop, final IBinaryModelWrapper wrapper, final IBinaryWriter binaryWriter) throws IOException {
    	List<Pair<String, String>> remainingUuidPairs = new ArrayList<Pair<String, String>>();    	
    	List<Pair<String, String>> forbiddenUuidPairs = new ArrayList<Pair<String, String>>();    	    	
    	for (AbstractMDFObjectProxy proxy: this.artifactProxies) {
    		Pair<String, String> pair = new Pair<String, String>();
    		pair.setValue1(proxy.getUuid());
    		pair.setValue2(proxy.getXmiid());
    		if (proxy instanceof MDFNoReadAccessProxy) {
    			forbiddenUuidPairs.add(pair);
    		} else {
    			remainingUuidPairs.add(pair);
    		}
    	}
        binaryWriter.writeUuidToXmiidPairByteArray(remainingUuidPairs, forbiddenUuidPairs);
    }

	/**
	 * Creates an object from a -7 record, or an add-instead-of-change record when
	 * objectInfoAlreadyRead is true. Returns false only when identical objects are accepted and
	 * the xmi id exists; the reader is then left before the attributes for the caller. Every other
	 * path consumes the record and returns true, whether the object was skipped, merged into a
	 * loaded object with the same UUID and xmi id, or newly created.
	 */
	private boolean createObjectFromRecord(final IBinaryReader binaryReader, final IMDFModelBridge<?, ?, ?> bridge, final RevertEnvironment revertEnvironment, final MDFDeltamodel deltamodel,
			final Set<String> readObjectsByteArray, final boolean objectInfoAlreadyRead) throws IOException, GModelBridgeException, SAXException {
		if (!objectInfoAlreadyRead) {
			binaryReader.readObjectInfo();
		}
		MDFOutermostPackage outermostPackage = bridge.getGenericExtend();
		String xmiId = resolveXmiId(binaryReader.getObjectName());
		if (ignoredXmiIds.contains(xmiId)) {
			binaryReader.navigateToNextObject();
			return true;
		}
		MDFObject existingObject = outermostPackage.getElementByXmiId(xmiId);
		if (objectInfoAlreadyRead && this.acceptIdenticalObjects && existingObject != null) {
			return false;
		}

		// With ignoreExistingObjects an existing object is left alone and ignored from now on,
		// except that reuse marks the delta no longer carries are cleared locally.
		if (this.ignoreExistingObjects && existingObject != null) {
			ignoredXmiIds.add(xmiId);
			if (((ChangeTrackable) existingObject).hasReuse()) {
				boolean hasReuseInDelta = FlagUtil.hasFlag(binaryReader.getObjectStatusFlags(), ChangeTrackable.FLAG_HAS_REUSE);
				if (!hasReuseInDelta) {
					((ChangeTrackable) existingObject).setHasReuse(false);
				}
			}
			if (((ChangeTrackable) existingObject).hasInvisibleReuse()) {
				boolean hasInvisibleReuseInDelta = FlagUtil.hasFlag(binaryReader.getObjectStatusFlags(), ChangeTrackable.FLAG_INVISIBLE_REUSE);
				if (!hasInvisibleReuseInDelta) {
					((ChangeTrackable) existingObject).setInvisibleReuse(false);
				}
			}
			binaryReader.navigateToNextObject();
			return true;
		}
		if (this.unloadObjectsIfAllowed) {
			int statusFlags = binaryReader.getObjectStatusFlags();
			// Skips records carrying status bit 4096 while unloadObjectsIfAllowed is on.
			boolean unloaded = FlagUtil.hasFlag(statusFlags, 4096);
			if (unloaded) {
				binaryReader.navigateToNextObject();
				return true;
			}
		}
		String uuid = binaryReader.getUuid();
		// The instance is created before the cache check, so it is deleted again when a loaded
		// object with the same UUID and xmi id takes its place.
		final MDFObject newInstance = bridge.createMDFObjectByName(binaryReader.getObjectClass());
		final MDFObject objectInCache = (MDFObject) ((MDFOutermostPackageImpl) bridge.getGenericExtend()).getLoadedUUID2MDFObject().get(binaryReader.getUuid());
		if (objectInCache != null) {
			if (objectInCache.getXMIID().equals(xmiId)) {
				String className = MDFObjectUtil.getClassifiersName(newInstance);
				newInstance.mdfDeleteInContext();
				if (mergeObjectWhenLockedByUser && isLockedByCurrentUser2(objectInCache)) {
					binaryReader.navigateToNextObject();
					return true;					
				}				
				final MDFObject newOid;
				// The loaded object is given the record's classifier when its class differs, and
				// its attributes are merged rather than written.
				if (objectInCache.getClass().equals(newInstance.getClass()) == false) {
					newOid = MDFObjectUtil.replaceClassifier(objectInCache, className, true, null, true, true);
				} else {
					newOid = objectInCache;
				}
				if (binaryReader.areAttributesFollowed()) {
					Map<String, String> readAttributes = new HashMap<String, String>();
					readAttributeMap(binaryReader, readAttributes, bridge);
					Map<String, String> oldAttributes = new HashMap<String, String>();
					newOid.mdfGetAttributes(oldAttributes);
					mergeAttributes(newOid, readAttributes, oldAttributes, bridge);
				}
				deltamodel.addToCreatedObjectsCollection(uuid);
				if (resetFlagsForExistingObjects) {
					applyObjectStatusFlags(newOid, binaryReader.getObjectStatusFlags());
				}
				readObjectsByteArray.add(newOid.getXMIID());
				return true;
			} else {
				((MDFObjectImpl) objectInCache).mdfDetach();
				objectInCache.mdfDeleteInContext();
			}
		}
		if (this.useXmiIdMapping) {
			String newXmiId;
			// The new xmi id is the removed object's id for the same UUID if there is one,
			// otherwise the resolved id when it differs from the stream's id, otherwise a freshly
			// generated one.
			final ObjectData obData = deltamodel.getObjectDataForRemovedObject(binaryReader.getUuid());
			if (obData != null) {
				newXmiId = obData.getXmiid();
			} else if (!xmiId.equals(binaryReader.getObjectName())) {
				newXmiId = xmiId;
			} else {
				newXmiId = newInstance.mdfGenXmiId();
			}
			this.old2NewXmiIds.put(binaryReader.getObjectName(), newXmiId);
			xmiId = newXmiId;
		}
		((MDFObjectImpl)newInstance).mdfInternalSetXmiId(xmiId);
		newInstance.mdfSetUUID(uuid);
		int statusFlags = binaryReader.getObjectStatusFlags();
		((ChangeTrackable)newInstance).setFlags(statusFlags);
		if (recreationFlagEnabled && revertEnvironment.recreatedLocally) {
			((ChangeTrackable) newInstance).setRecreatedLocallyStatus(true);
		}
		if (binaryReader.areAttributesFollowed()) {
			readAttributesOnObject(binaryReader, newInstance, binaryReader.getObjectClass(), bridge);
		}
		readObjectsByteArray.add(newInstance.getXMIID());
		createdXmiIds.add(newInstance.getXMIID());
		deltamodel.addToCreatedObjectsCollection(uuid);
		boolean dbCheckedIn = FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_CHECKED_OUT_IN_DATABASE);
		boolean objectCheckedIn = FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_CHECKED_OUT);
		// A record checked out in the database but not checked out itself is noted as implicitly
		// checked in.
		if (!objectCheckedIn && dbCheckedIn) {
			deltamodel.addToImplicitCheckedInObjects(uuid);
		}
		return true;
	}

	/**
	 * Clears the changed mark and sets newest revision, database checkout, shared object and
	 * checkout from the record's flags.
	 */
	private void applyObjectStatusFlags(final MDFObject object, final int statusFlags) {
		((ChangeTrackable)object).setChanged(false);
		((ChangeTrackable)object).setNewestRevisionStatus(FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_NEWEST_REVISION));
		((ChangeTrackable)object).setDBCheckoutStatus(FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_CHECKED_OUT_IN_DATABASE));
		((ChangeTrackable)object).setSharedObject(FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_SHARED_OBJECT));
		((ChangeTrackable)object).setCheckoutStatus(FlagUtil.hasFlag(statusFlags, ChangeTrackable.FLAG_CHECKED_OUT));
	}

	/**
	 * Writes each attribute through the bridge as read, without comparing against existing values.
	 */
	private void readAttributesOnObject(final IBinaryReader binaryReader, final MDFObject newOid, final String omName, final IMDFModelBridge<?, ?, ?> bridge) throws GModelBridgeException, IOException {
		while (binaryReader.readNextAttribute()) {
			bridge.writeAttributeOnObject(binaryReader.getAttName(), binaryReader.getAttValue(), newOid);
		}
	}

	/**
	 * Both passes read from the same binaryReader. The first pass frees every composite child
	 * moved by this delta from its old container before the second pass links children, restores
	 * non-composite relations and reconciles the rest, so a child is never claimed by two
	 * containers at once. The set argument is the set of xmi ids collected while reading object
	 * records.
	 */
	private void applyForwardRelations(final IBinaryReader binaryReader, final IMDFModelBridge<?, ?, ?> bridge, final RevertEnvironment revertEnvironment, final Set<String> currentIgnoredXmiIds,
			final MDFOutermostPackageImpl mdfop) {
		ForwardRelationsIterator iterator = new ForwardRelationsIterator(binaryReader, bridge, currentIgnoredXmiIds);
		// First pass: detach the composite targets from their former containers
		while (iterator.hasNext()) {
			ForwardRelationsOfOneSourceObject allSourceRelationInfo = iterator.next();
			resolveOldReferences(bridge, mdfop, allSourceRelationInfo);
		}
		// Second pass: restore composite and non-composite relations and reconcile the remaining references
		ForwardRelationsIterator iterator1 = new ForwardRelationsIterator(binaryReader, bridge, currentIgnoredXmiIds);
		while (iterator1.hasNext()) {
			// Fresh per source object, so relation changes recorded for opposite ends are applied
			// right after that source.
			Map<String, Map<String, Map<String, String>>> relationMap = new HashMap<String, Map<String, Map<String, String>>>();
			ForwardRelationsOfOneSourceObject allSourceRelationInfo = iterator1.next();
			restoreCompositeChildren(allSourceRelationInfo, bridge, revertEnvironment, currentIgnoredXmiIds, mdfop);
			restoreNonCompositeRelations(allSourceRelationInfo, bridge, revertEnvironment, currentIgnoredXmiIds, mdfop, relationMap);
			restoreSourceObject(allSourceRelationInfo, bridge, revertEnvironment);
		}
	}

	/**
	 * Runs detachFromFormerContainer for every composite target of the source, multi-valued first,
	 * then single.
	 */
	private void resolveOldReferences(IMDFModelBridge<?, ?, ?> bridge, MDFOutermostPackageImpl mdfop, ForwardRelationsOfOneSourceObject allSourceRelationInfo) {
		String sourceObjectXmiid = allSourceRelationInfo.sourceXmiId;
		MDFObject sourceObject = mdfop.getElementByXmiId(sourceObjectXmiid);
		// detach from former container
		for (Entry<String, List<Pair<String, String>>> entry : allSourceRelationInfo.compositeTargets.entrySet()) {
			for (Pair<String, String> target : entry.getValue()) {
				detachFromFormerContainer(bridge, mdfop, sourceObject, target);
			}
		}
		for (Iterator<Entry<String, Pair<String, String>>> iter = allSourceRelationInfo.compositeSingleTargets.entrySet().iterator(); iter.hasNext();) {
			Entry<String, Pair<String, String>> entry = iter.next();				
			detachFromFormerContainer(bridge, mdfop, sourceObject, entry.getValue());
		}
	}

	/**
	 * Clears the target's reference to its current container when that container is not the new
	 * source. The reference is found as the opposite end of the container's composite attribute.
	 * Nothing happens when the target is missing or uncontained, or when the relation is to be
	 * ignored in either direction.
	 */
	private void detachFromFormerContainer(IMDFModelBridge<?, ?, ?> bridge, MDFOutermostPackageImpl mdfop, MDFObject sourceObject, Pair<String, String> relationInfo) {
		String targetXmiid = relationInfo.getValue1();
		MDFObject targetObject = mdfop.getElementByXmiId(targetXmiid);
		if (targetObject == null) {
			return;
		}
		MDFObject compositeTarget = targetObject.refImmediateComposite();
		if (compositeTarget == null || compositeTarget == sourceObject) {
			return;
		}
		String compAttributeName = targetObject.mdfGetImmediateCompositeAttribute();
		String oppRelationName = bridge.getMetamodelDependantStorage().getOppositeRelationName(compositeTarget, compAttributeName);
		String oppMethodName = bridge.extractMethodName(oppRelationName);
		if (sourceObject != null && isRelationToBeIgnored(targetXmiid, sourceObject.getXMIID(), oppMethodName)) {
			return;
		} else if (sourceObject != null && isRelationToBeIgnored(sourceObject.getXMIID(), targetXmiid, compAttributeName)) {
			return;
		}
		targetObject.mdfSetValue(oppMethodName, null);
	}

	/**
	 * Reconciles the source's remaining references once its relations are restored; unknown
	 * sources are traced and skipped.
	 */
	private void restoreSourceObject(ForwardRelationsOfOneSourceObject forwardRelationsOfOneSourceObject, IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment revertEnvironment) {
		String sourceXmiId = forwardRelationsOfOneSourceObject.sourceXmiId;
		MDFObject sourceObject = bridge.getGenericExtend().getElementByXmiId(sourceXmiId);
		if (sourceObject == null) {
			Log.trace("source-object {0} does not exist. Skipping...", sourceXmiId);
			return;
		}
		reconcileReferences(sourceObject, forwardRelationsOfOneSourceObject, bridge, revertEnvironment);
	}
	
	/**
	 * Restores the non-composite relations of one source, then applies the opposite-end changes
	 * recorded for it in relationMap; onlyPreserveTypeOfEndsLoadedFlag is always false here.
	 */
	private void restoreNonCompositeRelations(ForwardRelationsOfOneSourceObject forwardRelationsOfOneSourceObject, IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment revertEnvironment, Set<String> currentIgnoredXmiIds, MDFOutermostPackageImpl mdfop, Map<String, Map<String, Map<String, String>>> relationMap) {
		// Preparation: additional relation info to restore from the 'missing association targets'-map
		Map<String, String> missingAssociationTargets = revertEnvironment.missingXmiToExistingUuid;
		String xmiIdOfRootSourceObject = null;
		if (revertEnvironment.rootSrcObjectTypeToParent != null) {
			xmiIdOfRootSourceObject = resolveXmiId(revertEnvironment.rootSrcObjectTypeToParent.getValue1());
		}
		String xmiIdOfRootNewTargetObject = null;
		if (revertEnvironment.rootSrcObjectTypeToParent != null) {
			xmiIdOfRootNewTargetObject = resolveXmiId(revertEnvironment.rootSrcObjectTypeToParent.getValue2());
		}
		String sourceObjectXmiId = forwardRelationsOfOneSourceObject.sourceXmiId;
		boolean onlyPreserveTypeOfEndsLoadedFlag = false;

		// restore non-composite relations
		restoreRelationsOfSource(bridge, revertEnvironment, missingAssociationTargets, xmiIdOfRootSourceObject, xmiIdOfRootNewTargetObject, relationMap, sourceObjectXmiId, forwardRelationsOfOneSourceObject, mdfop, onlyPreserveTypeOfEndsLoadedFlag, currentIgnoredXmiIds);

		// restore non-composite relation map entries
		restoreRelationMapEntries(bridge, revertEnvironment, mdfop, relationMap);
	}
	
	/**
	 * relationMap is source xmi id to relation name to target xmi id to target UUID. Entries
	 * without UUID are skipped. A target that does not resolve is linked from the source. A
	 * resolved target not yet in the source's relation is linked from the target's side through
	 * the opposite end.
	 */
	private void restoreRelationMapEntries(IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment revertEnvironment, MDFOutermostPackageImpl mdfop, Map<String, Map<String, Map<String, String>>> relationMap) {
		for (Entry<String, Map<String, Map<String, String>>> relationMapForSource : relationMap.entrySet()) {
			String sourceUuidOfRestoredObject = relationMapForSource.getKey();
			MDFObject sourceObject = mdfop.getElementByXmiId(sourceUuidOfRestoredObject);
			Map<String, Map<String, String>> containedObjectLists = relationMapForSource.getValue();
			for (Entry<String, Map<String, String>> containedObjectListMapping : containedObjectLists.entrySet()) {
				for (Entry<String, String> containedObject : containedObjectListMapping.getValue().entrySet()) {
					String containedObjectXmiid = containedObject.getKey();
					if (containedObject.getValue() == null) {						
						continue;
					}

					MDFObject relatedObject = mdfop.getElementByXmiId(containedObjectXmiid);
					if (relatedObject == null) {
						linkTarget(bridge, revertEnvironment, containedObjectListMapping.getKey(), false, sourceUuidOfRestoredObject, containedObjectXmiid, containedObject.getValue(), sourceObject, revertEnvironment.missingXmiToExistingUuid, Collections.<MDFObject, Integer> emptyMap(), mdfop);
					} else {
						String relationCompName = containedObjectListMapping.getKey();
						boolean attrLinked = isAttributeValueLinked(sourceObject, relationCompName, relatedObject);
						if (! attrLinked) {
							String otherRelationName = oppositeRelationEnd(bridge, sourceObject, relationCompName);
							linkTarget(bridge, revertEnvironment, otherRelationName, false, containedObjectXmiid, sourceUuidOfRestoredObject, sourceObject.getUUID(), relatedObject, revertEnvironment.missingXmiToExistingUuid, Collections.<MDFObject, Integer> emptyMap(), mdfop);
						}					
					}
				}
			}			
		}
	}
	
	/**
	 * Collections are checked with contains; single values must be the same instance.
	 */
	private static boolean isAttributeValueLinked(MDFObject object, String attName, MDFObject value) {
		Object objectv = object.mdfGetValue(attName);
		if (objectv instanceof Collection) {
			return ((Collection<?>)objectv).contains(value);
		}
		if (objectv == null || (objectv != value)) {
			return false;
		}
		return true;
	}

	/**
	 * Restores the non-composite relations of one source in three groups: singles, unordered
	 * multis and ordered multis.
	 */
	private void restoreRelationsOfSource(IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment revertEnvironment, Map<String, String> missingAssociationTargets, String xmiIdOfRootSourceObject, String xmiIdOfRootNewTargetObject,
			Map<String, Map<String, Map<String, String>>> relationMapForSource, String sourceObjectXmiId, ForwardRelationsOfOneSourceObject allSourceRelationInfo, MDFOutermostPackageImpl mdfop, boolean onlyPreserveTypeOfEndsLoadedFlag, Set<String> currentIgnoredXmiIds) {
		MDFObject sourceObject = bridge.getGenericExtend().getElementByXmiId(sourceObjectXmiId);
		if (sourceObject == null) {
			Log.errorMessage("Object {0} doen not exist in the GUI-cache. Unable to restore associations.", sourceObjectXmiId);
			return;
		}
		// single - non - composite
		restoreNonCompositeSingles(bridge, revertEnvironment, missingAssociationTargets, xmiIdOfRootSourceObject, xmiIdOfRootNewTargetObject, allSourceRelationInfo, sourceObject, mdfop);
		// multiple - non - composite - unordered
		restoreMultiTargets(bridge, revertEnvironment, missingAssociationTargets, sourceObjectXmiId, allSourceRelationInfo.getRelNameToNonCompositeUnOrderedTargetObjects(), sourceObject, relationMapForSource, mdfop, onlyPreserveTypeOfEndsLoadedFlag, currentIgnoredXmiIds);
		// multiple - non - composite - ordered
		restoreMultiTargets(bridge, revertEnvironment, missingAssociationTargets, sourceObjectXmiId, allSourceRelationInfo.getRelNameToNonCompositeOrderedTargetObjects(), sourceObject, relationMapForSource, mdfop, onlyPreserveTypeOfEndsLoadedFlag, currentIgnoredXmiIds);
	}

	/**
	 * Links each single non-composite target. When the source's object UUID part equals the
	 * reparenting pair's first value and the relation's opposite end is composite, the link goes
	 * instead to the new parent through the composite end found between source and parent, without
	 * a UUID.
	 */
	private void restoreNonCompositeSingles(IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment revertEnvironment, Map<String, String> missingAssociationTargets, String xmiIdOfRootSourceObject, String xmiIdOfRootTargetObject, ForwardRelationsOfOneSourceObject allSourceRelationInfo, MDFObject sourceObject, MDFOutermostPackage mdfop) {
		for (Entry<String, Pair<String, String>> singleRelationObject : allSourceRelationInfo.getNonCompositeRelNameToSingleTargetObject().entrySet()) {
			String relationMethodName = singleRelationObject.getKey();
			Pair<String, String> targetContainerPair = singleRelationObject.getValue();
			String targetXmiId = targetContainerPair.getValue1();
			String targetUuid = targetContainerPair.getValue2();

			String sourceRootUuid = sourceObject.getUUID();
			ComposedUUID sourceUuidAsComposedUUID = ComposedUUIDParser.parseComposedUUID(sourceRootUuid);
			String sourceRootObject = sourceUuidAsComposedUUID.getObjectUUID();

			boolean isTypedRel = xmiIdOfRootSourceObject != null && xmiIdOfRootSourceObject.equals(sourceRootObject);
			boolean isIsTypeOfRelation;
			if (isTypedRel) {
				isIsTypeOfRelation = isOppositeCompositeRelation(bridge, sourceObject, relationMethodName);
			} else {
				isIsTypeOfRelation = false;
			}
			if (isTypedRel && isIsTypeOfRelation) {
				targetXmiId = xmiIdOfRootTargetObject;
				targetUuid = null;
				AssociationEnd relEnd = findCompositeEnd(sourceObject, bridge.getGenericExtend().getElementByXmiId(targetXmiId));
				relationMethodName = relEnd.getName();
			}
			linkTarget(bridge, revertEnvironment, relationMethodName, false, sourceObject.getXMIID(), targetXmiId, targetUuid, sourceObject, missingAssociationTargets, new HashMap<MDFObject, Integer>(0), mdfop);
		}		
	}
	
	/**
	 * Restores each multi-valued non-composite relation of the source. Relations whose opposite
	 * end is ordered and multiple are only recorded in relationMap and linked later from the other
	 * side. Otherwise the local and delta targets are merged, indexed objects that must survive
	 * are collected, and the chosen targets are linked; linkTarget removes each linked target from
	 * indexedObjects. After a COMPLETE merge the surviving objects are linked again, past the
	 * ignore check.
	 */
	private void restoreMultiTargets(IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment revertEnvironment, Map<String, String> missingAssociationTargets, String sourceObjectXmiId, Map<String, List<Pair<String, String>>> allRelationsInfo, MDFObject sourceObject, Map<String, Map<String, Map<String, String>>> relationMapForSource, MDFOutermostPackage mdfop, boolean onlyPreserveTypeOfEndsLoadedFlag, Set<String> currentIgnoredXmiIds) {
		for (Entry<String, List<Pair<String, String>>> multiRelationObject : allRelationsInfo.entrySet()) {
			String relationMethodName = multiRelationObject.getKey();
			if (!onlyPreserveTypeOfEndsLoadedFlag) {
				if (isOppositeOrderedRelation(bridge, sourceObject, relationMethodName)) {
					for (Pair<String, String> targetContainerPair : multiRelationObject.getValue()) {
						String targetXmiId = targetContainerPair.getValue1();
						String targetUuid = targetContainerPair.getValue2();
						recordRelationChange(relationMapForSource, sourceObject.getXMIID(), targetXmiId, targetUuid, relationMethodName, currentIgnoredXmiIds, false);
					}
					continue;
				}
			}
			List<Pair<String, String>> relationsToBeAdded = multiRelationObject.getValue();
			Collection<?> existingContainedObjects = (Collection<?>) sourceObject.mdfGetValue(relationMethodName);
			Map<MDFObject, Integer> indexedObjects = collectIndexedObjects(sourceObjectXmiId, relationMethodName, existingContainedObjects);
			List<Pair<String, String>> newContainedObjects = new ArrayList<Pair<String, String>>();
			RelationMergeMode mergeMode = RelationMergeMode.COMPLETE;
			if (existingContainedObjects != null) {
				if (bridge.isOrdered(sourceObject, relationMethodName)) {
					mergeMode = mergeOrdered(existingContainedObjects, relationsToBeAdded, newContainedObjects);
				} else {
					mergeMode = mergeUnordered(existingContainedObjects, relationsToBeAdded, newContainedObjects);
				}
				switch (mergeMode) {
				case COMPLETE:
					existingContainedObjects.clear();
					newContainedObjects = relationsToBeAdded;
					break;
				case ADD_ONLY:
					break;
				case SKIP:
					continue;
				}				
			} else {
				newContainedObjects = relationsToBeAdded;
			}
			
			for (Pair<String, String> targetContainerPair : newContainedObjects) {
				String targetXmiId = targetContainerPair.getValue1();
				String targetUuid = targetContainerPair.getValue2();
				
				// Opposite-ordered relations have already been diverted above, so this records
				// only for relations that are ordered here with a multiple, unordered opposite
				// end.
				if (!onlyPreserveTypeOfEndsLoadedFlag && isOrderedBidirectionalRelation(bridge, sourceObject, relationMethodName)) {
					String oppositeRelationEnd = oppositeRelationEnd(bridge, sourceObject, relationMethodName);
					recordRelationChange(relationMapForSource, targetXmiId, sourceObject.getXMIID(), sourceObject.getUUID(), oppositeRelationEnd, currentIgnoredXmiIds, true);
				}
				
				MDFObject target = mdfop.getElementByXmiId(targetXmiId);
				// In merge-when-locked mode targets locked by the current user are not linked.
				if (this.mergeObjectWhenLockedByUser && target != null && (isLockedByCurrentUser2(target) || isLockedByCurrentUserOther(target))) {
					continue;
				}
				linkTarget(bridge, revertEnvironment, relationMethodName, false, sourceObjectXmiId, targetXmiId, targetUuid, sourceObject, missingAssociationTargets, indexedObjects, mdfop);
			}
			if (indexedObjects.size() > 0 && mergeMode == RelationMergeMode.COMPLETE) {
				for (MDFObject nonExistingContainedObject : indexedObjects.keySet()) {
					linkTarget(bridge, revertEnvironment, relationMethodName, false, sourceObjectXmiId, nonExistingContainedObject.getXMIID(), nonExistingContainedObject.getUUID(), sourceObject, missingAssociationTargets, new HashMap<MDFObject, Integer>(), mdfop, false);
				}
			}
		}
	}
	
	/**
	 * Compares local targets and delta pairs position by position by xmi id. Equal lists give
	 * SKIP. A delta that is a strict extension gives ADD_ONLY with only the extra pairs, for
	 * example local {A, B} and delta {A, B, C} add C. A shorter delta or any mismatch gives
	 * COMPLETE with all delta pairs, for example local {A, B, C} and delta {A, C}.
	 */
	private RelationMergeMode mergeOrdered(Collection<?> existingObjects, List<Pair<String, String>> newObjects, List<Pair<String, String>> remainingObjectsToBeAdded) {
		Iterator<?> existingObjectsIterator = existingObjects.iterator();
		Iterator<Pair<String, String>> newObjectsIterator = newObjects.iterator();
		while (true) {
			if (newObjectsIterator.hasNext() == false && existingObjectsIterator.hasNext() == true) {
				// delta-model is shorter: the relation is replaced completely. Example:
				// server {A, B, C} vs. client {A, B} (reorder)
				remainingObjectsToBeAdded.addAll(newObjects);
				return RelationMergeMode.COMPLETE;
			} else if (newObjectsIterator.hasNext() == true && existingObjectsIterator.hasNext() == false) {
				// the delta-model is larger than the gui model. Add the ones that don't exist. Example:
				// server {A, B} client {A, B, C}---> add C
				while (newObjectsIterator.hasNext()) {
					Pair<String, String> tempPair = newObjectsIterator.next();
					remainingObjectsToBeAdded.add(tempPair);
				}
				return RelationMergeMode.ADD_ONLY;
			} else if (newObjectsIterator.hasNext() == false && existingObjectsIterator.hasNext() == false) {
				break;
			} else {
				Pair<String, String> newTargetPair = newObjectsIterator.next();
				MDFObject existingObject = (MDFObject) existingObjectsIterator.next();
				String existingUuid = existingObject.getXMIID();
				String newUuid = newTargetPair.getValue1();
				if (newUuid.equals(existingUuid)) {
					continue;
				}
				remainingObjectsToBeAdded.addAll(newObjects);
				return RelationMergeMode.COMPLETE;
			}
		}
		return RelationMergeMode.SKIP;
	}
	
	/**
	 * Compares as sets of xmi ids. Local {A, B} with delta {B, A} gives SKIP. Local {A} with delta
	 * {A, C} gives ADD_ONLY with C. Local {A, B} with delta {A} gives COMPLETE with all delta
	 * pairs. A delta entry repeated after its match is counted as missing and added again.
	 */
	private RelationMergeMode mergeUnordered(Collection<?> existingTargetObjects, List<Pair<String, String>> relationObjectPairs, List<Pair<String, String>> remainingObjectsToBeAdded) {
		Set<String> relationTargetObjectUuids = new java.util.HashSet<String>(existingTargetObjects.size());
		RelationMergeMode mergeMode = RelationMergeMode.SKIP;
		for (Object obj : existingTargetObjects) {
			MDFObject mdfObj = (MDFObject) obj;
			relationTargetObjectUuids.add(mdfObj.getXMIID());
		}
		for (Pair<String, String> relationPair : relationObjectPairs) {
			String relationXmiId = relationPair.getValue1();
			if (relationTargetObjectUuids.remove(relationXmiId) == false) {
				remainingObjectsToBeAdded.add(relationPair);
				mergeMode = RelationMergeMode.ADD_ONLY;
			}
		}
		if (relationTargetObjectUuids.size() > 0) {
			remainingObjectsToBeAdded.clear();
			remainingObjectsToBeAdded.addAll(relationObjectPairs);
			mergeMode = RelationMergeMode.COMPLETE;
		}
		return mergeMode;
	}
	
	/**
	 * Builds "Class.relation" from the source's metaclass, asks for the opposite full name and
	 * returns the part after the last dot.
	 */
	private String oppositeRelationEnd(IMDFModelBridge<?, ?, ?> bridge, MDFObject sourceObject, String relationMethodName) {
		IMetaModelInfo metaModelInfo = (IMetaModelInfo) bridge.getMetamodelDependantStorage();
		String sourceClassName = ((MofClass) sourceObject.refMetaObject()).getName();
		String fullRelName = sourceClassName + "." + relationMethodName;
		String oppFullRelname = metaModelInfo.getOppositeRelationName(fullRelName);
		int index = oppFullRelname.lastIndexOf(".");
		return oppFullRelname.substring(index + 1);
	}

    /**
     * Maps local targets that must survive a rebuild to their position in the existing collection,
     * in encounter order. In merge-when-locked mode these are new objects and objects locked by
     * the current user; otherwise they are targets of relations to be ignored.
     */
    private Map<MDFObject, Integer> collectIndexedObjects(String contSoId, final String relMethodName, final Collection<?> exContObjects) {
    	Map<MDFObject, Integer> indexedObjs = new LinkedHashMap<MDFObject, Integer>();
    	int i = 0;
    	for (Object existingContainedObject : exContObjects) {
    		MDFObject mdfObject = (MDFObject) existingContainedObject;
    		if (mergeObjectWhenLockedByUser && (mdfObject.refIsNewObject() || isLockedByCurrentUser2(mdfObject) || isLockedByCurrentUserOther(mdfObject))) {
    			indexedObjs.put(mdfObject, i);
    		} else if (isRelationToBeIgnored(contSoId, mdfObject.getXMIID(), relMethodName)) {
    			indexedObjs.put(mdfObject, i);				
    		}
    		i++;
    	}
    	return indexedObjs;		
	}
    
    /**
     * Reads the environment of the running revert.
     */
    private boolean isRelationToBeIgnored(String sourceObjectXmiId, String targetObjectXmiId, String methodName) {
    	Map<String, Collection<String>> sourceObjectRelationMap = revertEnvironment.relationsToBeIgnored.get(sourceObjectXmiId);
		if (sourceObjectRelationMap != null && sourceObjectRelationMap.containsKey(targetObjectXmiId) && sourceObjectRelationMap.get(targetObjectXmiId).contains(methodName)) {
			return true;
		} else {
			return false;
		}
	}
    
    /**
     * Asks the database by xmi id whether the current user holds a lock.
     */
    private boolean isLockedByCurrentUser2(MDFObject object) {
    	return object.mdfGetOutermostPackage().getDB().isLockedByCurrentUser(object.getXMIID());
	}
    
    private boolean isLockedByCurrentUserOther(MDFObject object) {
    	return object.mdfGetOutermostPackage().getDB().isLockedByCurrentUser(object.getXMIID());
	}
	
	/**
	 * Toggles target in map[source][methodName]: a second record of the same triple removes the
	 * first. With targetObjectRemoved it never creates the outer maps, so it only acts where the
	 * source and relation already have entries. It returns early when the relevant end is in the
	 * set passed in: the source for removals, the target otherwise.
	 */
	private void recordRelationChange(Map<String, Map<String, Map<String, String>>> map, String source, String target, String targetUUID, String methodName, Set<String> currentIgnoredXmiIds, boolean targetObjectRemoved) {
		if (targetObjectRemoved && currentIgnoredXmiIds.contains(source)) {
			return;
		} else if (targetObjectRemoved == false && currentIgnoredXmiIds.contains(target)) {
			return;
		}
		Map<String, Map<String, String>> sourceMappings = map.get(source);
		if (sourceMappings == null) {
			if (targetObjectRemoved) {
				return;
			}
			sourceMappings = new HashMap<String, Map<String, String>>();
			map.put(source, sourceMappings);
		}
		Map<String, String> relationList = sourceMappings.get(methodName);
		if (relationList == null) {
			if (targetObjectRemoved) {
				return;
			}
			relationList = new HashMap<String, String>();
			sourceMappings.put(methodName, relationList);
		}			
        if (relationList.containsKey(target)) {
        	// gui map contains object, delta doesn't, so remove gui-entry
            relationList.remove(target);				
        } else { 
        	// gui map doesn't contain object, delta does, so add delta-entry
            relationList.put(target, targetUUID);
        }		
	}

	/**
	 * True when both ends are multiple and this end is ordered.
	 */
	private boolean isOrderedBidirectionalRelation(IMDFModelBridge<?, ?, ?> bridge, MDFObject sourceObject, String relationMethodName) {
		MofClass refMetaObjectProxy = (MofClass) sourceObject.refMetaObject();
		String relName = refMetaObjectProxy.getName() + "." + relationMethodName;
		IMetaModelInfo metaModelInfo = bridge.getMetamodelDependantStorage();
		String oppRelationName = metaModelInfo.getOppositeRelationName(refMetaObjectProxy.getName() + "." + relationMethodName); 
		boolean isStartEndMultiple = metaModelInfo.isRelationMultiple(relName);
		boolean isOppositeEndMultiple = metaModelInfo.isRelationMultiple(oppRelationName);
		return isStartEndMultiple && isOppositeEndMultiple && metaModelInfo.isRelationOrdered(relName);
	}
	
	/**
	 * True when the opposite end of the relation is both multiple and ordered.
	 */
	private boolean isOppositeOrderedRelation(IMDFModelBridge<?, ?, ?> bridge, MDFObject sourceObject, String relationMethodName) {
		IMetaModelInfo metaModelInfo = bridge.getMetamodelDependantStorage();
		MofClass refMetaObjectProxy = (MofClass) sourceObject.refMetaObject();
		String oppositeRelationEnd = metaModelInfo.getOppositeRelationName(refMetaObjectProxy.getName() + "." + relationMethodName);
		if (!metaModelInfo.isRelationMultiple(oppositeRelationEnd)) {
			return false;
		}
		if (!metaModelInfo.isRelationOrdered(oppositeRelationEnd)) {
			return false;
		}
		return true;
	}	
	
	private boolean isOppositeCompositeRelation(IMDFModelBridge<?, ?, ?> bridge, MDFObject sourceObject, String relationMethodName) {
		MofClass refMetaObjectProxy = (MofClass) sourceObject.refMetaObject();		
		return bridge.isOppositeComposite(refMetaObjectProxy.getName() + "." + relationMethodName);
	}

	/**
	 * Restores the composite children of one source. For a multi-valued relation, isRelMultiple
	 * actually holds whether the relation is ordered; it chooses ordered or unordered merging and
	 * whether survivors are reinserted at their old index. A relation is only handled when
	 * alwaysMergeRelations is set, the source was created by this revert, or a target meets the
	 * check below, and only when the children differ from the delta in order or content. Single
	 * composite children are replaced unless they already match.
	 */
	private void restoreCompositeChildren(ForwardRelationsOfOneSourceObject forwardRelationsOfOneSourceObject, IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment revertEnvironment, Set<String> currentIgnoredXmiIds, MDFOutermostPackageImpl mdfop) {
		String xmiIdForRootSourceObject = null;
		if (revertEnvironment.rootSrcObjectTypeToParent != null) {
			xmiIdForRootSourceObject = resolveXmiId(revertEnvironment.rootSrcObjectTypeToParent.getValue1());
		}

		// restore composite children
		String sourceXmiId = forwardRelationsOfOneSourceObject.sourceXmiId;
		MDFObject sourceObject = bridge.getGenericExtend().getElementByXmiId(sourceXmiId);
		if (sourceObject == null) {
			Log.errorMessage("Object {0} does not exist in the GUI-cache. Unable to restore composite-children", sourceXmiId);
			return;
		}
		for (Entry<String, List<Pair<String, String>>> relMethodNameAndPair : forwardRelationsOfOneSourceObject.getRelNameToCompositeTargetObjects().entrySet()) {
			String relMethodName = relMethodNameAndPair.getKey();
			boolean isRelMultiple = bridge.isOrdered(sourceObject, relMethodName);

			List<Pair<String, String>> relNameToCompositeMultiTargets = relMethodNameAndPair.getValue();
			boolean handleRegardless = revertEnvironment.alwaysMergeRelations;
			if (!this.createdXmiIds.contains(sourceXmiId)) {
				for (Pair<String, String> targetRefObj : relNameToCompositeMultiTargets) {
					// By operator precedence a target qualifies when it is in the passed set, or
					// when lazy loading is on or it lacks read access and the loaded-objects map
					// has no entry for its id.
					if (currentIgnoredXmiIds.contains(targetRefObj.getValue1()) || (this.onlyPreserveTypeOfEnds || this.noReadAccessUuids.contains(targetRefObj.getValue1())) && ((MDFOutermostPackageImpl) bridge.getGenericExtend()).getLoadedUUID2MDFObject().get(targetRefObj.getValue1()) == null) {
						handleRegardless = true;
						break;
					}
				}
			} else {
				handleRegardless = true;
			}
			if (!handleRegardless) {
				continue;
			}
			@SuppressWarnings("unchecked")
			Collection<MDFObject> existingRelatedObjects = (Collection<MDFObject>) sourceObject.mdfGetValue(relMethodName);
			if (!isDifferentFromExisting(existingRelatedObjects, relNameToCompositeMultiTargets)) {
				continue;
			}
			Map<MDFObject, Integer> indexedExistingRelatedObjects = collectIndexedObjects(sourceXmiId, relMethodName, existingRelatedObjects);			
			List<Pair<String, String>> relationObjectsToBeAdded = new ArrayList<Pair<String, String>>();
			RelationMergeMode mergeMode = RelationMergeMode.COMPLETE;
			if (existingRelatedObjects != null) {
                if (isRelMultiple) {
                    mergeMode = mergeOrdered(existingRelatedObjects, relNameToCompositeMultiTargets, relationObjectsToBeAdded);
                } else {
                    mergeMode = mergeUnordered(existingRelatedObjects, relNameToCompositeMultiTargets, relationObjectsToBeAdded);
                }
                switch (mergeMode) {
                case COMPLETE:
                    existingRelatedObjects.clear();
                    relationObjectsToBeAdded = relNameToCompositeMultiTargets;
                    break;
                case ADD_ONLY:
                    break;
                case SKIP:
                    continue;
                }                					
			} else {
				relationObjectsToBeAdded = relNameToCompositeMultiTargets;
			}
			for (final Pair<String, String> existingTarget : relationObjectsToBeAdded) {
				restoreSingleTarget(bridge, revertEnvironment, sourceObject, xmiIdForRootSourceObject, sourceXmiId, relMethodName, existingTarget, indexedExistingRelatedObjects, mdfop);
			}
			// Survivors are reinserted in ascending original position, which keeps their relative
			// order.
			Collection<Entry<MDFObject, Integer>> remainingRelatedObjects = sortByIndex(indexedExistingRelatedObjects);
			if (indexedExistingRelatedObjects.size() > 0 && mergeMode == RelationMergeMode.COMPLETE) {
				for (Entry<MDFObject, Integer> existingRelatedObject : remainingRelatedObjects) {
					MDFObject object = existingRelatedObject.getKey();
					if (traceEnabled) {
						Log.printInfoText("Composite relation ''{0}'' from container {1} to object {2} restored", relMethodName, describeObject(sourceObject), describeObject(object));
					}
					MDFFeatureListImpl featureList = (MDFFeatureListImpl) sourceObject.refGetValue(relMethodName);
					int index = existingRelatedObject.getValue();
					// Ordered relations put a survivor back at its old index while that index is
					// inside the list; otherwise it is appended.
					if (isRelMultiple && index < featureList.size()) {
						featureList.add(index, object);
					} else {
						featureList.add(object);
					}
				}
			}
		}

		for (Entry<String, Pair<String, String>> relMethodNameAndPair : forwardRelationsOfOneSourceObject.getCompositeRelNameToSingleTargetObject().entrySet()) {
			String relMethodName = relMethodNameAndPair.getKey();
			Pair<String, String> pair = relMethodNameAndPair.getValue();
			MDFObject existingChild = (MDFObject) sourceObject.mdfGetValue(relMethodName);
			if (existingChild!= null && pair.getValue1().equals(existingChild.getXMIID()) == true) {
				continue;
			}
			// In merge-when-locked mode a new or locked child is kept; any other child is removed
			// first and the delta child linked after.
			if (mergeObjectWhenLockedByUser && existingChild != null) {
				if (existingChild.refIsNewObject() || isLockedByCurrentUser2(existingChild) || isLockedByCurrentUserOther(existingChild)) {
					continue;
				} else {
					if (traceEnabled) {
						Log.printInfoText("Composite relation ''{0}'' from container {1} to object {2} (temporarily) removed", relMethodName, describeObject(sourceObject), describeObject(existingChild));
					}
					sourceObject.mdfSetValue(relMethodName, null);
				}				
			}			
			restoreSingleTarget(bridge, revertEnvironment, sourceObject, xmiIdForRootSourceObject, sourceXmiId, relMethodName, pair, new HashMap<MDFObject, Integer>(0), mdfop);
		}
	}	

	/**
	 * Sorts survivors by their original position so inserting them one by one keeps their order;
	 * for example survivors at 3 and 1 are inserted at 1 and then at 3.
	 */
	private List<Entry<MDFObject, Integer>> sortByIndex(Map<MDFObject, Integer> indexedExistingRelatedObjects) {
		List<Entry<MDFObject, Integer>> resultList = new ArrayList<Entry<MDFObject,Integer>>();
		resultList.addAll(indexedExistingRelatedObjects.entrySet());
		Collections.sort(resultList, new Comparator<Entry<MDFObject, Integer>>() {
			@Override
			public int compare(java.util.Map.Entry<MDFObject, Integer> arg0,
					java.util.Map.Entry<MDFObject, Integer> arg1) {				
				return arg0.getValue().compareTo(arg1.getValue());
			}
		});
		return resultList;
	}

	/**
	 * Order-sensitive comparison by xmi id. A null local collection counts as different, and only
	 * RefObject elements are counted, so proxies make the sizes differ. For example, local [A, B]
	 * against delta [B, A] is different.
	 */
	private boolean isDifferentFromExisting(Collection<MDFObject> existingRelatedObjects, List<Pair<String, String>> collection) {
		if (existingRelatedObjects == null) {
			return true;
		}
		List<String> existingTargetUUIDs = new ArrayList<String>();
		for (Object element : existingRelatedObjects) {
			if (element instanceof RefObject) {
				RefObject refObject = (RefObject) element;
				existingTargetUUIDs.add(refObject.getXMIID());
			}
		}
		if (existingTargetUUIDs.size() == collection.size()) {
			boolean different = false;
			int index = 0;
			for (Pair<String, String> pair : collection) {
				 if(existingTargetUUIDs.get(index).equals(pair.getValue1()) == false) {
					 different = true;
					 break;
				 }
				 index++;
			}
			if (different == false) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Moves one composite child under the source. The child is found among loaded objects by xmi
	 * id or through the missing-target map; ignored or removed relations are skipped. The child is
	 * then taken out of a different current container, from its list or single slot. It is linked
	 * only while no root reparenting is configured.
	 */
	private void restoreSingleTarget(IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment revertEnvironment, MDFObject sourceObject, String xmiIdOfRootSourceObject, String sourceObjectXmiId, String relMethodName, Pair<String, String> relRefObjToBeAdded, Map<MDFObject, Integer> indexedExistingRelatedObjects, MDFOutermostPackageImpl mdfop) {
		String targetXmiId = relRefObjToBeAdded.getValue1();
		String targetUuid = relRefObjToBeAdded.getValue2();

		// remove object from other container
		boolean isDifferentContainer = true;
		MDFObject existingReference = (MDFObject) ((MDFOutermostPackageImpl) bridge.getGenericExtend()).getLoadedXMIID2MDFObject().get(targetXmiId);
		if (existingReference == null) {
			String realObjectUuid = revertEnvironment.missingXmiToExistingUuid.get(targetXmiId);
			if (realObjectUuid != null) {
				existingReference = bridge.getGenericExtend().getElementByUUID(realObjectUuid);
			}
		}
		if (isRelationToBeIgnored(sourceObjectXmiId, targetXmiId, relMethodName)) {
			return;
		}
		if (isRemovedInChangeRelations(mdfop, relMethodName, targetXmiId, sourceObjectXmiId)) {
			return;
		}		
		if (existingReference != null) {
			MDFObject existingContainerOfTarget = existingReference.refImmediateComposite();
			if (existingContainerOfTarget != null) {
				isDifferentContainer = existingContainerOfTarget.getXMIID().equals(sourceObjectXmiId) == false;
			}
			if (isDifferentContainer && existingContainerOfTarget != null) {
				String compositeRelationName = existingReference.mdfGetImmediateCompositeAttribute(); 
				Object containment = existingContainerOfTarget.mdfGetValue(compositeRelationName);
				if (containment != null) {
					if (containment instanceof Collection<?>) {
						Collection<MDFObject> contList = (Collection<MDFObject>) containment;
						if (contList.contains(existingReference)) {
							if (traceEnabled) {
								Log.printInfoText("Composite relation ''{0}'' from former container {1} to object {2} removed", existingReference.mdfGetImmediateCompositeAttribute(), describeObject(existingContainerOfTarget), describeObject(existingReference));
							}
							contList.remove(existingReference);
						} else {
							// The child names a container whose list does not hold it; it is only
							// warned about and linked anyway.
							Log.warning("Composite relation ''{0}'' from object {2} to container {1} exists, but the container doesn''t know this child", existingReference.mdfGetImmediateCompositeAttribute(), describeObject(existingContainerOfTarget), describeObject(existingReference));
						}						
					} else {
						if (traceEnabled) {
							Log.printInfoText("Composite relation ''{0}'' from former container {1} to object {2} removed", existingReference.mdfGetImmediateCompositeAttribute(), describeObject(existingContainerOfTarget), describeObject(existingReference));							
						}
						existingContainerOfTarget.mdfSetValue(existingReference.mdfGetImmediateCompositeAttribute(), null);
					}
				}
			}
		}
		if (xmiIdOfRootSourceObject == null) {
			linkTarget(bridge, revertEnvironment, relMethodName, true, sourceObjectXmiId, targetXmiId, targetUuid, sourceObject, revertEnvironment.missingXmiToExistingUuid, indexedExistingRelatedObjects, mdfop);
		}		
	}

	private void readVariants(final IBinaryReader binaryReader, final IMDFModelBridge<?, ?, ?> bridge) throws IOException {
		MDFOutermostPackage outermostPackage = bridge.getGenericExtend();
		// Reads variant records while the marker is -10 and adds each branch name to the package.
		while (binaryReader.readNextVariant() == -10) {
			outermostPackage.addBranchUuid2Name(binaryReader.getVariantUUID(), binaryReader.getVariantName());
		}
	}
	
	private void readContextMappings(final IBinaryReader binaryReader, final IMDFModelBridge<?, ?, ?> bridge) throws IOException {
		MDFOutermostPackage outermostPackage = bridge.getGenericExtend();
		// Reads context replacement records while the marker is -21.
		while (binaryReader.readNextContextMapping() == -21) {
			outermostPackage.addContextUUIDReplacementFor(binaryReader.getOriginalContextUUID(), binaryReader.getReplacementContextUUID());
		}
	}

    /**
     * While the marker is -23, clears the checkout flag of each resolvable object and records the
     * UUID as implicitly checked in even when it does not resolve.
     */
    private void readImplicitCheckins(final IBinaryReader binaryReader, final MDFDeltamodel deltamodel, final IMDFModelBridge<?, ?, ?> bridge) throws IOException {
        MDFOutermostPackage outermostPackage = bridge.getGenericExtend();
        while (binaryReader.readImplicitCheckinBegin() == -23) {
            String checkedInUUID = binaryReader.readNextImplicitCheckin();
            MDFObject checkedInObject = outermostPackage.getElementByUUID(checkedInUUID);
            if (checkedInObject != null) {
                ((ChangeTrackable)checkedInObject).setCheckoutStatus(false);
            }
            deltamodel.addToImplicitCheckedInObjects(checkedInUUID);
        }
    }
	
    /**
     * A -24 list becomes MDFObjectProxy entries and a -25 list becomes MDFNoReadAccessProxy
     * entries; the second read happens whether or not the first list was present.
     */
    private void readUuidToXmiidPairs(final IBinaryReader binaryReader, final IMDFModelBridge<?, ?, ?> bridge) throws IOException {
        MDFOutermostPackageImpl outermostPackage = (MDFOutermostPackageImpl) bridge.getGenericExtend();
        if (binaryReader.readNextUuidToXmiIdPair() == -24) {
            for (Pair<String, String> pair : binaryReader.getUuidToXmiidPairList()) {
                final MDFObjectProxy mdfProxy = new MDFObjectProxy(pair.getValue1(), pair.getValue2());
                outermostPackage.addProxyToMaps(mdfProxy);
            }
        }        
        if (binaryReader.readNextUuidToXmiIdPair() == -25) {
            for (Pair<String, String> pair : binaryReader.getUuidToXmiidPairList()) {
                final MDFNoReadAccessProxy mdfProxy = new MDFNoReadAccessProxy(pair.getValue1(), pair.getValue2());
                outermostPackage.addProxyToMaps(mdfProxy);
            }
        }
    }

	/**
	 * Returns the other end of the first possible composite reference from container to child, or
	 * null when there is none.
	 */
	private AssociationEnd findCompositeEnd(final MDFObject container, final MDFObject child) {
		Set possibleCompositeRels = MDFObjectUtil.getPossibleCompositeReferences(container, child);
		
		if (possibleCompositeRels.size() > 0) {
			return ((Reference) possibleCompositeRels.iterator().next()).getReferencedEnd().otherEnd();
		} else {
			return null;
		}
	}

	/**
	 * Single-step lookup. The useXmiIdMapping map wins when enabled and containing the id, then
	 * currentOld2NewXmiIds, otherwise the id is returned unchanged. For example, with {x1 to x7}
	 * "x1" becomes "x7" and "x7" stays.
	 */
	private String resolveXmiId(final String originalObjectName) {
		String resolvedObjectName = originalObjectName;
		if (this.useXmiIdMapping && this.old2NewXmiIds.containsKey(originalObjectName)) {
			resolvedObjectName = this.old2NewXmiIds.get(originalObjectName);
		} else if (this.currentOld2NewXmiIds.containsKey(originalObjectName)) {
			resolvedObjectName = this.currentOld2NewXmiIds.get(originalObjectName);
		}
		return resolvedObjectName;
	}
	
	/**
	 * Brings references the delta does not mention in line with it. A local reference whose name
	 * is absent from allExistingRelationNames is cleared, or for collections rebuilt from the
	 * objects collectIndexedObjects keeps. Proxies in a relation the delta still has are removed
	 * when their xmi id is no longer among the delta's multi-valued targets of that name. Both
	 * steps only reach names present in existingReferences, which means relations holding a single
	 * value or at least one real object.
	 */
	private void reconcileReferences(MDFObject sourceObject, ForwardRelationsOfOneSourceObject forwardRelationsOfOneSourceObject, IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment revertEnvironment) {
		Set<String> existingReferences = new java.util.HashSet<String>();
		Map<String, Object> sourceReferencesMap = new HashMap<String, Object>();
		
		Set<String> mergeReferenceSet = new java.util.HashSet<String>();
		Map<String, Collection<String>> xmiids = new HashMap<String, Collection<String>>();
		((MDFObjectImpl)sourceObject).mdfGetReferencesInternal(sourceReferencesMap);
		for (Entry<String, Object> entry : sourceReferencesMap.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				continue;
			}
			String name = bridge.extractMethodName(entry.getKey());							
			if (value instanceof Collection<?>) {
				for (Object obj : (Collection<?>) value) {
					if (obj instanceof MDFObject) {
						existingReferences.add(name);
						mergeReferenceSet.add(name);						
					} else if (obj instanceof AbstractMDFObjectProxy) {
						Collection<String> set = xmiids.get(name);
						if (set == null) {
							set = new java.util.HashSet<String>();
							xmiids.put(name, set);
						}						
						set.add(((AbstractMDFObjectProxy)obj).getXmiid());
						mergeReferenceSet.add(name);
					} else {
						// A collection whose elements are neither objects nor proxies is treated
						// as no reference from that element on.
						break;
					}
				}				
			} else {
				existingReferences.add(name);				
			}
		}
		for (String relationName: existingReferences) {
			if (!forwardRelationsOfOneSourceObject.allExistingRelationNames.contains(relationName)) {
				Object targetValue = sourceObject.mdfGetValue(relationName);
				if (mergeReferenceSet.contains(relationName)) {
					Collection<?> collection = (Collection<?>)targetValue;					
					Map<MDFObject, Integer> indexedObjects = collectIndexedObjects(sourceObject.getXMIID(), relationName, collection);
					if (collection != null) {
						collection.clear();
					}					
					for (MDFObject mdfObject: indexedObjects.keySet()) {						
						sourceObject.refAddToReference(relationName, mdfObject);
					}		
				} else {					
					// A single value survives only when it is a target to keep.
					if (targetValue != null && collectIndexedObjects(sourceObject.getXMIID(), relationName, Collections.<Object>singleton(targetValue)).isEmpty() == false) {
						continue;
					}
					sourceObject.mdfSetValue(relationName, null);
				}		
			}
			
			Collection<String> xmiid = xmiids.get(relationName);
			if (xmiid != null) {								
				List<Pair<String, String>> newestTargets = new ArrayList<Pair<String, String>>();
				List<Pair<String, String>> compositeTargets = forwardRelationsOfOneSourceObject.compositeTargets.get(relationName);
				if (compositeTargets != null) {
					newestTargets.addAll(compositeTargets);
				}
				List<Pair<String, String>> nonCompositeOrderedTargets = forwardRelationsOfOneSourceObject.nonCompositeOrderedTargets.get(relationName);
				if (nonCompositeOrderedTargets != null) {
					newestTargets.addAll(nonCompositeOrderedTargets);
				}
				List<Pair<String, String>> nonCompositeUnorderedTargets = forwardRelationsOfOneSourceObject.nonCompositeUnorderedTargets.get(relationName);
				if (nonCompositeUnorderedTargets != null) {
					newestTargets.addAll(nonCompositeUnorderedTargets);
				}
				Set<String> targetsToBeRemoved = new java.util.HashSet<String>();
				for (String xmiIdList: xmiid) {
					boolean removeTarget = true;
					for (Pair<String, String> pair: newestTargets) {
						if (pair.getValue1().equals(xmiIdList)) {
							removeTarget = false;
							break;
						}
					}
					if (removeTarget) {
						targetsToBeRemoved.add(xmiIdList);						
					}
				}
				if (!targetsToBeRemoved.isEmpty()) {
					Object targetValue = sourceObject.mdfGetValue(relationName);	
					if (targetValue instanceof MDFListImpl) {
						for (String xmiIdList: targetsToBeRemoved) {
							((MDFListImpl)targetValue).removeProxy(xmiIdList);
						}
					}
				}
			}
		}
	}

	/**
	 * Default form: relations to be ignored are not linked.
	 */
	private void linkTarget(final IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment env, String relationName, final boolean isCompositeRel, final String sourceObjectXmiId, final String targetObjectXmiid, String targetObjectUuid, final MDFObject sourceObject, Map<String, String> missingXmiToExistingUuid, final Map<MDFObject, Integer> existingObjects, MDFOutermostPackage mdfOutermostPackage) {
		linkTarget(bridge, env, relationName, isCompositeRel, sourceObjectXmiId, targetObjectXmiid, targetObjectUuid, sourceObject, missingXmiToExistingUuid, existingObjects, mdfOutermostPackage, true);
	}
	
	/*
	 * A 'link' is a relationship for revert!
	 */
	private void linkTarget(final IMDFModelBridge<?, ?, ?> bridge, RevertEnvironment env, String relationName, final boolean isCompositeRel,
			String sourceObjectXmiId, String targetObjectXmiId, String targetObjectUUID, final MDFObject sourceObject,
			Map<String, String> missingXmiToExistingUUID, final Map<MDFObject, Integer> existingObjects, MDFOutermostPackage mdfOutermostPackage, 
			boolean checkIfIsRelationToBeResolved) {
		// Links one relation from the source to the target. A missing target is replaced through
		// the missing-target map, or represented by a proxy for no-read-access targets and, while
		// lazy loading is enabled, for other targets unless they were removed in this delta.
		// Otherwise it is logged unless ignoreMissingRelationEnds is set. An existing target is
		// linked through the bridge and taken out of the survivor map. A bridge result other than
		// OK throws MDFRuntimeException, which revertInternal catches as a failed merge.
		if(checkIfIsRelationToBeResolved) {
			if (isRelationToBeIgnored(sourceObjectXmiId, targetObjectXmiId, relationName)) {
				return;
			}
		}
		if (isRemovedInChangeRelations(mdfOutermostPackage, relationName, targetObjectXmiId, sourceObjectXmiId)) {
			return;
		}
		
		 MDFObject relationTarget = mdfOutermostPackage.getElementByXmiId(targetObjectXmiId);
		 // Continues with the local object's xmi id once the substitute resolves.
		 if (relationTarget == null && missingXmiToExistingUUID != null) {
			 String replacementUUID = missingXmiToExistingUUID.get(targetObjectXmiId);
			 if (replacementUUID != null) {
				 relationTarget = bridge.getGenericExtend().getElementByUUID(replacementUUID);
				 if (relationTarget != null) {
					 targetObjectXmiId = relationTarget.getXMIID();
				 }					 
			 }				 
		 }
		 if (relationTarget == null) {
			 AbstractMDFObjectProxy proxy = ((MDFOutermostPackageImpl) mdfOutermostPackage).getProxy(targetObjectXmiId);			 
			 if (noReadAccessUuids.contains(targetObjectXmiId)) {
				 AbstractMDFObjectProxy newProxy = null;
				 if (this.proxyAsObjectProxy == false) {
					 newProxy = new MDFNoReadAccessProxy(targetObjectUUID, targetObjectXmiId);
				 } else {
					 newProxy = new MDFObjectProxy(targetObjectUUID, targetObjectXmiId);					 
				 }
				 addProxyRelation(sourceObject, relationName, newProxy, isCompositeRel);
			 } else if (proxy instanceof MDFNoReadAccessProxy) {
				 this.noReadAccessProxyXmiIds.add(proxy.getXmiid());				 
			 } else if (this.onlyPreserveTypeOfEnds) {
				 if (!env.isOnlyPreserveTypeOfEnds() || isTypeOfRelation(bridge.getGenericExtend(), ((MDFClassImpl)sourceObject.refGetClass()).mdfGetMofName(), relationName)) {
					 ObjectData removedObjectData = (ObjectData) revertEnvironment.deltaModel.getUUIDToRemovedObjectData().get(targetObjectUUID);
					 if (removedObjectData != null) {
						 return;
					 }
					 MDFObjectProxy objectProxy = new MDFObjectProxy(targetObjectUUID, targetObjectXmiId);
					 boolean isOppositeComposite = !isCompositeRel && isOppositeCompositeRelation(bridge, sourceObject, relationName);
					 // The proxy is put in place directly unless proxies are to be resolved by
					 // lazy loading or the opposite end is composite; then the database loads it.
					 if (!this.resolveProxiesByLazyLoading && !isOppositeComposite) {
						 addProxyRelation(sourceObject, relationName, objectProxy, isCompositeRel);
					 } else {
						 loadProxy(mdfOutermostPackage, relationName, sourceObject, objectProxy);							
					 }
				 }
			 } else if (!this.ignoreMissingRelationEnds) {
				 Log.errorMessage("Target object of relation " + relationName + " is missing" , targetObjectXmiId);
				 return;
			 }
		 } else {
			 if (existingObjects.size() > 0) {
				 existingObjects.remove(relationTarget);
			 }			 
			 IModelTransformationDetailResult.DETAILEDTRANSFORMATIONRESULTKIND transformationResult = null;
			 if (isCompositeRel) {
				 if (traceEnabled) {
					MDFObject compositeParent = bridge.getGenericExtend().getElementByXmiId(sourceObjectXmiId);
					MDFObject compositeChild = bridge.getGenericExtend().getElementByXmiId(targetObjectXmiId);
					Log.printInfoText("Composite relation ''{0}'' from container {1} to object {2} created", relationName, describeObject(compositeParent), describeObject(compositeChild));
				}
				transformationResult = bridge.createMDFRelation(relationName, sourceObjectXmiId, targetObjectXmiId);				
			 } else {
				 if (traceEnabled && traceRelations) {
					Log.printInfoText("Relation ''{0}'' from source {1} to target {2} created", relationName, describeObject(sourceObject), describeObject(relationTarget));
				}				 
				 transformationResult = bridge.makeNonCompositeRelation(sourceObject, relationTarget, relationName);
			 }
			 if (transformationResult != IModelTransformationDetailResult.DETAILEDTRANSFORMATIONRESULTKIND.OK) {
				 throw new MDFRuntimeException("error creating relations");
			 }
		 }		
	}
	
	/**
	 * Asks the database to load the proxy into the source's relation; without database access
	 * nothing happens.
	 */
	private void loadProxy(MDFOutermostPackage mdfOutermostPackage, final String methodName, final MDFObject sourceObject, final MDFObjectProxy objectProxy) {
		final IMDFModelAccess modelAccess = mdfOutermostPackage.getDB();
		if (modelAccess != null) {
			MDFObjectProxy containerProxy = new MDFObjectProxy(sourceObject);
			modelAccess.loadMDFObjectProxies(containerProxy, methodName, null, new MDFObjectProxy[] { objectProxy });
		}
	}	

	/**
	 * Only active while DELAYED_LOCKING is set: true when the recorded relation changes of the
	 * source list a removal of this relation to this target, in which case the link is not
	 * restored.
	 */
	private boolean isRemovedInChangeRelations(MDFOutermostPackage mdfOutermostPackage, String relationName, String outgoingRelationXmiId, String sourceXmiId) {
		if (MDFOutermostPackage.DELAYED_LOCKING == false) {			
			return false;
		}		
		IIgnoreCheckInStatesAndLocksResult ignoreCheckInStatesAndLocksResult = ((MDFOutermostPackageImpl)mdfOutermostPackage).getIgnoreCheckInStatesAndLocksResult();
		if (ignoreCheckInStatesAndLocksResult == null) {
			return false;
		}
		Map<MDFObjectWrapper, Map<String, List<IRelationChange>>> changes = ignoreCheckInStatesAndLocksResult.getChangeRelations();
		MDFObjectWrapper sourceWrapper = ignoreCheckInStatesAndLocksResult.getMDFObjectWrapper(sourceXmiId);
		MDFObjectWrapper targetWrapper = ignoreCheckInStatesAndLocksResult.getMDFObjectWrapper(outgoingRelationXmiId);
		if (sourceWrapper == null || targetWrapper == null) {
			return false;
		}
		Map<String, List<IRelationChange>> outgoingRels = changes.get(sourceWrapper);
		if (outgoingRels == null) {
			return false;
		}
		List<IRelationChange> relChanges = outgoingRels.get(relationName);
		if (relChanges == null) {
			return false;
		}
		for (IRelationChange relationChange: relChanges) {
			if ((relationChange.getTarget().equals(targetWrapper)) && (relationChange instanceof IRemovedRelation)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the proxy to a collection-typed feature or sets it on a single one, then registers it
	 * in the package maps.
	 */
	private void addProxyRelation(final MDFObject sourceObject, final String methodName, final AbstractMDFObjectProxy mdfProxy, final boolean isCompositeRel) {
		if (traceEnabled) {
			if (isCompositeRel) {
				Log.printInfoText("Composite relation ''{0}'' from container {1} to proxy object {2} created", methodName, describeObject(sourceObject), mdfProxy);
			} else if (traceRelations) {
				Log.printInfoText("Relation ''{0}'' from source {1} to proxy target {2} created", methodName, describeObject(sourceObject), mdfProxy);
			}		
		}
		Class<?> featureType = sourceObject.mdfGetFeatureType(methodName);
		if (Collection.class.isAssignableFrom(featureType)) {
			((Collection<Object>) sourceObject.mdfGetValue(methodName)).add(mdfProxy);
		} else {
			sourceObject.mdfSetValue(methodName, mdfProxy);
		}
		((MDFOutermostPackageImpl) sourceObject.mdfGetOutermostPackage()).addProxyToMaps(mdfProxy);
	}

	/**
	 * Keys are stored as method names, the form mergeAttributes compares against.
	 */
	private void readAttributeMap(final IBinaryReader binaryReader, final Map<String, String> resultMap, final IMDFModelBridge<?, ?, ?> bridge) throws IOException {
		while (binaryReader.readNextAttribute()) {
			resultMap.put(bridge.extractMethodName(binaryReader.getAttName()), binaryReader.getAttValue());
		}
	}	
	
	/**
	 * Two passes. First, local attributes with a value that the delta lacks under both key forms,
	 * and that are not volatile, default or ignored, are reset to the metamodel default. Second,
	 * every delta attribute that is not volatile or ignored is compared and updated. Configuration
	 * attributes change in either pass only when overwriteContextAttributes is set.
	 */
	private void mergeAttributes(final MDFObject mdfObject, final Map<String, String> stringAttributes, final Map<String, String> stringAttributesForComparison, final IMDFModelBridge<?, ?, ?> bridge) {
		for (Entry<String, String> entry : stringAttributesForComparison.entrySet()) {
			String key = entry.getKey();
			String mappedKey = bridge.extractMethodName(key);
			if (stringAttributes.get(key) == null && stringAttributes.get(mappedKey) == null && entry.getValue() != null && !bridge.isVolatileAttribute(key)) {
				if (!isDefaultValue(mdfObject, key) && !isIgnoredAttribute(mdfObject, mappedKey)) {
					AttributeKind attributeKind = mdfObject.mdfGetAttributeKind(mappedKey);
					if (attributeKind == AttributeKindEnum.CONFIGURATION_ATTRIBUTE) {
						if (this.overwriteContextAttributes) {
							mdfObject.mdfSetValue(mappedKey, defaultAttributeValue(mdfObject, mappedKey));
						}
					} else {
						mdfObject.mdfSetValue(mappedKey, defaultAttributeValue(mdfObject, mappedKey));
					}
				}
			}
		}
		for (Entry<String, String> entry : stringAttributes.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			String mappedKey = bridge.extractMethodName(key);
			if (!bridge.isVolatileAttribute(mappedKey) && !isIgnoredAttribute(mdfObject, mappedKey)) {
				AttributeKind attributeKind = mdfObject.mdfGetAttributeKind(mappedKey);
				if (attributeKind == AttributeKindEnum.CONFIGURATION_ATTRIBUTE) {
					if (this.overwriteContextAttributes) {
						MDFObjectUtil.compareAndUpdateAttributeValue(mdfObject, mappedKey, value, bridge);
					}
				} else {
					MDFObjectUtil.compareAndUpdateAttributeValue(mdfObject, mappedKey, value, bridge);
				}	
			}
		}		
	}

	/**
	 * Uses the attributesToIgnore map of the running revert, keyed by the object's xmi id.
	 */
	private boolean isIgnoredAttribute(final MDFObject mdfObject, final String mappedKey) {
		Collection<String> ignoredAttributes = this.revertEnvironment.attributesToIgnore.get(mdfObject.getXMIID());
		if (ignoredAttributes != null && ignoredAttributes.contains(mappedKey)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Looks the Attribute up through the per-metaclass cache and converts its initial value to the
	 * feature's type.
	 */
	private Object defaultAttributeValue(final MDFObject mdfObject, final String attributeName) {
		String shortenedName = MDFObjectUtil.shortenName(attributeName);
		Class<?> fieldClazz = mdfObject.mdfGetFeatureType(shortenedName);
		Map<String, Attribute> attributeMap = this.attributeByNameCache.get(mdfObject.refMetaObject());		
		if (attributeMap == null) {
			attributeMap = new HashMap<String, Attribute>();
			this.attributeByNameCache.put((MofClass) mdfObject.refMetaObject(), attributeMap);				
		}
		Attribute attribute = attributeMap.get(shortenedName);
		if (attribute == null) {
			attribute = MDFObjectUtil.getAttributeByName(mdfObject, shortenedName);
			attributeMap.put(shortenedName, attribute);
		}
		String initialValue = attribute.getInitialValue();
		Object convertAttributeValue = convertAttributeValue(initialValue, fieldClazz, mdfObject.mdfGetOutermostPackage());
		return convertAttributeValue;
	}

	/**
	 * Converts a string to a feature type. A null value gives 0 for Integer, Long, Short, Float
	 * and Double and false for Boolean, and "*" gives -1 for Integer. Collections and lists are
	 * split on commas, for example "a,b" becomes [a, b]. Enums are matched case-insensitively
	 * against the constants of the class named like the type plus "Enum", with null when none
	 * matches. Unknown types raise a RuntimeException.
	 */
	private static Object convertAttributeValue(String attributeValue, final Class<?> attributeClazz, MDFOutermostPackage mdfOutermostPackage) {
		if (attributeClazz == String.class) {
			return attributeValue;
		} else if (attributeClazz == Boolean.class) {
			return Boolean.valueOf(attributeValue);
		} else if (attributeClazz == Byte.class) {
			return Byte.valueOf(attributeValue);
		} else if (attributeClazz == Integer.class) {
			if (attributeValue == null) {
				return Integer.valueOf(0);
			} else if ("*".equals(attributeValue)) {
				return Integer.valueOf(-1);
			}else {
				return Integer.valueOf(attributeValue);
			}
		} else if(attributeClazz == Long.class) {
			if(attributeValue == null) {
				return Long.valueOf(0);
			} else {
				return Long.valueOf(attributeValue);
			}
		} else if (attributeClazz == Short.class) {
			if (attributeValue == null) {
				return Short.valueOf((short) 0);
			} else {
				return Short.valueOf(attributeValue);
			}
		} else if (attributeClazz == Float.class) {
			if (attributeValue == null) {
				return Float.valueOf(0);
			} else {
				return Float.valueOf(attributeValue);
			}
		} else if (attributeClazz == Double.class) {
			if (attributeValue == null) {
				return Double.valueOf(0);
			} else {
				return Double.valueOf(attributeValue);
			}
		} else if (attributeClazz == Date.class) {
			return MDFObjectUtil.convertToDate(attributeValue);		
		} else if (attributeClazz == SimpleDate.class) {
			Date date = MDFObjectUtil.convertToDate(attributeValue);
			if (date == null) {
				return null;
			}		
			return new SimpleDate(date.getTime());
		} else if (attributeClazz == BigInteger.class) {
			return new BigInteger(attributeValue);
		} else if (attributeClazz == BigDecimal.class) {
			return new BigDecimal(attributeValue);
		} else if (attributeClazz == MDFRichText.class) {
			if ( attributeValue == null ) {
				return null;
			} else {
				return MDFInputOutputUtils.convertExpressionToRichText(attributeValue);
			}
		} else if (attributeClazz == Collection.class || attributeClazz == List.class) {
			// TODO: Change the File-Structure into a more readable form (one attribute per line for example.)
			List<String> valueList = new ArrayList<String>();
			StringTokenizer tokenizer = new StringTokenizer(attributeValue, ",");
			while (tokenizer.hasMoreTokens()) {
				valueList.add(tokenizer.nextToken());
			}
			return valueList;
		} else if (RefEnum.class.isAssignableFrom(attributeClazz)) {
			try {
				Class<?> enumClass = mdfOutermostPackage.getClass().getClassLoader().loadClass(attributeClazz.getName() + "Enum");
				if (enumClass.isEnum()) {
					for (Object constant : enumClass.getEnumConstants()) {
						if (constant.toString().equalsIgnoreCase(attributeValue)) {
							return constant;
						}
					}
				}
			} catch (ClassNotFoundException e) {
			}
			return null;
		}
		throw new RuntimeException("Could not convert attribute value to feature type " + attributeClazz.getCanonicalName());
	}
	
	// TODO: Maybe this can be replaced by MDFObjectImpl.mdfGetValue!
	private boolean isDefaultValue(final MDFObject mdfObject, final String attributeName) {
		// Without checkDefaults nothing counts as default. Otherwise the default value is compared
		// with the string form of the current value; when there is no default, false, 0.0 and 0
		// count as default for Boolean, Double and Integer features.
		if (!checkForDefaultValues) {
			return false;
		}
		String shortenedName = MDFObjectUtil.shortenName(attributeName);		
		Class<?> fieldClazz = mdfObject.mdfGetFeatureType(shortenedName);
		Object value = mdfObject.mdfGetValue(shortenedName);
		String objectAttributeValue = value != null ? value.toString() : null;
		Object defaultValue = defaultAttributeValue(mdfObject, attributeName);
		if (defaultValue != null) {
			if (defaultValue.equals(objectAttributeValue)) {
				return true;
			}
		} else {
			if (Boolean.class.isAssignableFrom(fieldClazz) && Boolean.FALSE.equals(mdfObject.mdfGetValue(shortenedName))) {
				return true;
			} else if (Double.class.isAssignableFrom(fieldClazz) && Double.valueOf(0D).equals(mdfObject.mdfGetValue(shortenedName))) {
				return true;
			} else if (Integer.class.isAssignableFrom(fieldClazz) && Integer.valueOf(0).equals(mdfObject.mdfGetValue(shortenedName))) {
				return true;
			}			
		}
		return false;
	}

	/**
	 * Same merge, run inside the package's temporarily enabled authority.
	 */
	private void mergeAttributesWithAuthority(final MDFObject mdfObject, final Map<String, String> stringAttributes, final Map<String, String> stringAttributesForComparison, final IMDFModelBridge<?, ?, ?> bridge) {
		((MDFOutermostPackageImpl)mdfObject.mdfGetOutermostPackage()).runWithTemporaryEnabledAuthority(new ICallable<Void, RuntimeException>() {
			public Void call() {
				MDFDeltaModelBinaryTransformation.this.mergeAttributes(mdfObject, stringAttributes, stringAttributesForComparison, bridge);
				return null;
			}
		});		
	}

	/**
	 * For each no-read-access pair, a loaded object is replaced by a proxy through
	 * detachObjectTree. For an unloaded root UUID with a reusable container, every contained
	 * object of every instance is marked as an invisible reuse.
	 */
	private void processNoReadAccessPairs(MDFOutermostPackageImpl mdfOutermostPackage) {
		IMDFModelBridge bridge = (IMDFModelBridge) mdfOutermostPackage.getModelBridge();
		IMDFMetaModelInfo metaInfo = bridge.getMetamodelDependantStorage();
		for (Pair<String, String> pair : noReadAccessProxyPairs) {
			MDFObject object = mdfOutermostPackage.getElementByUUID(pair.getValue1());
			if (object != null) {
				detachObjectTree(object, bridge, metaInfo);
			} else {				
				String uuid = pair.getValue1();
				ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(uuid);
				ComposedUUID parentComposedUUID = ComposedUUIDParser.parseComposedUUID(pair.getValue2());
				if (composedUUID.isRoot()) {
					MContainerType reusableContainer = mdfOutermostPackage.getReusableContainerByUUID(composedUUID.getVersionID());
					if (reusableContainer != null) {
						Collection mcontainerInstances = reusableContainer.mdfGetInstances();
						String parentContextVersionId = parentComposedUUID.getVersionID();
						for (Object containerInstanceObject: mcontainerInstances) {
							MContainerInstance containerInstance = (MContainerInstance) containerInstanceObject;
							MDFObject parent = containerInstance.mdfGetRoot();
							parent = parent.refImmediateComposite();
							Collection<MDFObject> children = containerInstance.mdfGetContained();
							String parentOfRootContainerVersionID = ComposedUUIDParser.parseComposedUUID(parent.getUUID()).getVersionID();
							for (MDFObject child: children) {							
								((ChangeTrackable)child).setInvisibleReuse(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces an object tree by no-read-access proxies, children first. The opposite relation
	 * names of every referenced object are collected before mdfDetach. After detaching, the proxy
	 * is put into those opposite ends, added to lists or set on single values, and the object is
	 * deleted. Reuses of the object are marked invisible.
	 */
	private void detachObjectTree(MDFObject object, IMDFModelBridge<?, ?, ?> bridge, IMetaModelInfo metaInfo) {
		for (MDFObject child: object.mdfGetElementContents()) {	
			detachObjectTree(child, bridge, metaInfo);
		}				
		
		MDFNoReadAccessProxy proxy = new MDFNoReadAccessProxy(object);
		for (MDFObject reuse: MDFObjectUtil.getReUsesOfObject(object, false, false)) {
			((ChangeTrackable)reuse).setInvisibleReuse(true);
		}
		
		Map<MDFObject, Collection<String>> targetReferenceAttribute = new HashMap<MDFObject, Collection<String>>();
		Map<String, Object> sourceReferences = new HashMap<String, Object>();
		((MDFObjectImpl)object).mdfGetReferencesInternal(sourceReferences);
		for (Entry<String, Object> reference: sourceReferences.entrySet()) {
			Collection<Object> targets = new ArrayList<Object>();
			if (reference.getValue() instanceof MDFObject || reference.getValue() instanceof AbstractMDFObjectProxy) {
				targets.add(reference.getValue());
			} else if (reference.getValue() instanceof Collection<?>) {
				targets.addAll((Collection<?>)reference.getValue());
			}
			for (Object target: targets) {
				if (target instanceof MDFObject) {
					MDFObject t = (MDFObject)target;
					Collection<String> names = targetReferenceAttribute.get(t);
					if (names == null) {
						names = new java.util.HashSet<String>();
						targetReferenceAttribute.put(t, names);
					}
					String name = metaInfo.getOppositeRelationName(MDFObjectUtil.removePackagePrefix(reference.getKey(), true));
					names.add(name);
				}				
			}			
		}
		((MDFObjectImpl)object).mdfDetach();
		for (Entry<MDFObject, Collection<String>> entry: targetReferenceAttribute.entrySet()) {
			MDFObject target = entry.getKey();
			for (String name: entry.getValue()) {
				Object value = target.mdfGetValue(bridge.extractMethodName(name));
				if (value instanceof MDFListImpl) {
					((MDFListImpl)value).internalAdd(proxy);
				} else {
					target.mdfSetValue(bridge.extractMethodName(name), proxy);
				}				
			}
		}
		object.mdfDeleteInContext();		
	}
	
    private String describeObject(final MDFObject mdfObject) {
		return mdfObject.mdfGetInterfaceClass().getSimpleName() + " [UUID: " + mdfObject.getUUID() + " XMIID: " + mdfObject.getXMIID() + "]";
	}

    /**
     * Stores the argument as is in the static flag shared by all instances; true enables
     * recreated-locally handling.
     */
    public static void setDoNotSetRecrationFlag(boolean doNotSetRecreationFlag) {
    	MDFDeltaModelBinaryTransformation.recreationFlagEnabled = doNotSetRecreationFlag;
    }

}
