/*
 * Rebuilds an MDF object subtree from a binary delta-model snapshot and works out the delta that
 * makes the live model match it; the same path serves reverting objects. The class turns the
 * snapshot back into objects in a temporary package, pairs those objects with the live subtree,
 * and records changed, created and deleted objects in an MDFDeltamodel. It then converts that
 * delta back into a BinaryModelWrapper. revertSingleObject builds that wrapper through
 * createCompatibleBinaryModelWrapper and hands it to MDFDeltaModelBinaryTransformation.revert
 * against the live package. Pairing is done by matchAndFixContextAndXMIIDsOfSubTree in two phases:
 * a recursive match that copies XMI ids and context UUIDs onto the temporary objects, then
 * executeReplace, which re-points external references. The live package stays in _outermostPackage
 * for the object's whole life, and each run of createCompatibleBinaryModelWrapper adds one UUID to
 * uuidsOfCreatedBaseElements.
 */
package vellavex.mdf.mdfdeltamodel.replace;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.deltamodel.DeltaModelMergeResult;
import vellavex.deltamodel.DeltaModelMergeResult.MergeStatus;
import vellavex.deltamodel.IDeltamodelTransformation;
import vellavex.deltamodel.IDeltamodelTransformation.OpenAssociationInfo;
import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.log.Log;
import vellavex.mdf.IMDFInfoService;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.exception.InvisibleChildrenException;
import vellavex.mdf.mdfdeltamodel.MDFDeltaModelBinaryTransformation;
import vellavex.mdf.mdfdeltamodel.MDFDeltaModelBinaryTransformation.RevertEnvironment;
import vellavex.mdf.mdfdeltamodel.MDFDeltamodel;
import vellavex.mdf.modification.ModifiableObjectWrapper;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.modification.ModifiableStateUtil;
import vellavex.mdf.reuseUnit.ReuseUnitModelAccess;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.AbstractMultiValueMap;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.collections.MultiValueSetMap;
import vellavex.utilities.concurrent.CallableAdapter;
import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.status.IResultStatus;
import vellavex.utilities.status.ResultStatus;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import lombok.SneakyThrows;

import almeRel.ChangeTrackable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegration;
import ru.jallezo.mdf.impl.DefaultMDFModelAccess;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl.MDFAutoCloseable;

public class MDFDeltaModelReplaceTransformation
{

	/**
	 * Receives this instance so it can work on the same live package while it handles reuse-unit
	 * subtrees and deletes artefacts from integration packages.
	 */
	private ReuseUnitHelper reuseUnitHelper = new ReuseUnitHelper(this);
	/**
	 * The live model that every revert writes into and that every lookup by UUID or XMI id for the
	 * "source" side goes against; temporary packages are created from its bridge.
	 */
	protected MDFOutermostPackage _outermostPackage;
	private Collection<String>	  uuidsOfCreatedBaseElements	= new ArrayList<String>();

	public MDFDeltaModelReplaceTransformation(MDFOutermostPackage mdfop)
	{
		_outermostPackage = mdfop;
	}

	/**
	 * Unlike revert, this skips the lookup of re-uses, so only the exact object passed in is
	 * restored.
	 */
	public IResultStatus<Object> revertWithoutObject(final IBinaryModelWrapper modelWrapper, final MDFObject object)
	{

		// perform revert of the given object only
		return revertSingleObject(modelWrapper, object);
	}

	/**
	 * Runs revertSingleObject once for every re-use that MDFObjectUtil reports and returns only
	 * the status of the last one; earlier statuses are thrown away, and the result is null when
	 * the re-use set is empty.
	 */
	public IResultStatus<Object> revert(final IBinaryModelWrapper modelWrapper, final MDFObject object)
	{

		// we have to handle all re-uses:
		IResultStatus rStatus = null;
		// Both boolean flags are passed through unchanged; the set's iteration order decides which
		// re-use's status is returned in the end.
		final Set<MDFObject> reUsesOfObject = MDFObjectUtil.getReUsesOfObject(object, true, true);

		for(Iterator<MDFObject> iterator = reUsesOfObject.iterator(); iterator.hasNext();)
		{
			final MDFObject next = iterator.next();

			rStatus = revertSingleObject(modelWrapper, next);

		}

		return rStatus;
	}

	/**
	 * Whole procedure runs with container syncing switched off in the live package. A compatible
	 * snapshot is built first, then reverted into the live package, and then the result is checked
	 * for objects the user cannot read.
	 */
	private IResultStatus<Object> revertSingleObject(final IBinaryModelWrapper modelWrapper, final MDFObject object)
	{

		return ((MDFOutermostPackageImpl)_outermostPackage)
		        .runDisabledSyncContainers(new ICallable<ResultStatus<Object>, RuntimeException>()
		        {
			        @Override
			        public ResultStatus<Object> call()
			        {
				        // create a new temp package
				        final IResultStatus<BinaryModelWrapper> binaryModelStatus = createCompatibleBinaryModelWrapper(
				                modelWrapper, object, new HashMap<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>>(), true);

				        // The snapshot is built with a fresh, empty lock map and
				        // deleteExistingArtifacts set to true, so the subtree is registered as
				        // created rather than changed; the lock map filled in there is not used
				        // further in this method.
				        if(binaryModelStatus.isOK())
				        {
					        final MDFDeltaModelBinaryTransformation deltaModelTransformation = new MDFDeltaModelBinaryTransformation(
					                true);

					        final BinaryModelWrapper binaryModelWrapper = binaryModelStatus.getResult();
					        // Context attributes are kept, the access check is forced exactly when
					        // the live package is already running with check-in states and locks
					        // ignored, model changes are collected so the delta model can be
					        // inspected below, and objects recreated locally are included.
					        final RevertEnvironment revertEnv = RevertEnvironment.createDefaultRevertEnvironment();
					        revertEnv.setOverwriteContextAttributes(false);
					        revertEnv.setForceCheckAccess(
					                ((MDFOutermostPackageImpl)_outermostPackage).isExecWithIgnoreCheckInStatesAndLocks());
					        revertEnv.setCollectModelChanges(true);
					        revertEnv.setRevertWithRecreatedLocally(true);

					        DeltaModelMergeResult<MDFDeltamodel> revertResult = null;
					        try
					        {
						        // The revert runs with check-in states in storage ignored for
						        // illegal changes; any exception is logged and turned into a
						        // status built from the exception message, so revertResult is
						        // non-null after this block.
						        revertResult = ((MDFOutermostPackageImpl)_outermostPackage)
						                .runWithIgnoreCheckinStatesInStorageForIllegalChanges(
						                        new ICallable<DeltaModelMergeResult<MDFDeltamodel>, Exception>()
						                        {
							                        @Override
							                        public DeltaModelMergeResult<MDFDeltamodel> call() throws Exception
							                        {
								                        return deltaModelTransformation.revert(binaryModelWrapper,
								                                _outermostPackage, revertEnv);
							                        }
						                        });
					        }
					        catch(Exception e)
					        {
						        Log.logException("", e);
						        return new ResultStatus(4, "vellavex.mdf", e.getMessage());
					        }

					        // The visibility check runs only on a successful merge; any other
					        // merge status falls through and returns the snapshot status
					        // unchanged.
					        if(revertResult.getMergeStatus() == MergeStatus.MERGE_SUCCESS)
					        {
						        // make sure that no new artifacts were created which are not
						        // visible to
						        // the current user
						        final MDFDeltamodel deltaModel = revertResult.getDeltaModel();
						        // Despite the variable name, the collection holds the objects the
						        // current user cannot read, because containsInvisibleArtifacts
						        // removes every readable object before returning.
						        final Collection<MDFObject> visibleArtefacts = containsInvisibleArtifacts(
						                _outermostPackage, deltaModel);

						        // InvisibleChildrenException leaves call(), which only declares
						        // RuntimeException, so it propagates out of
						        // runDisabledSyncContainers to the caller instead of being
						        // returned as a status.
						        if(!visibleArtefacts.isEmpty())
						        {
							        // abort as invisible artifacts where
							        // created
							        throw new InvisibleChildrenException(visibleArtefacts);
						        }

					        }
				        }
				        else
				        {
					        // Snapshot creation failed: its severity, plugin, message and result
					        // are copied into an Object-typed status and the revert is never
					        // attempted.
					        return new ResultStatus<Object>(binaryModelStatus.getSeverity(),
					                binaryModelStatus.getPlugin(), binaryModelStatus.getMessage(),
					                binaryModelStatus.getResult());
				        }
				        // The same path is taken whether or not the merge succeeded, so a
				        // non-successful merge status is not shown in the returned status.
				        return new ResultStatus(binaryModelStatus);
			        }
		        });

	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions, such as those from closing the
	 * auto-closeables, escape without a throws clause.
	 */
	@SneakyThrows
	protected Collection<MDFObject> containsInvisibleArtifacts(
	        MDFOutermostPackage outermostPackage, MDFDeltamodel merge)
	{
		// A set, so an object that is created, changed and renamed in the same merge is checked
		// only once.
		final Collection<MDFObject> objects = new HashSet<MDFObject>();
		// Lookup runs with authority management disabled, so getElementByUUID can resolve every
		// touched object even if the user could not normally see it.
		try (MDFAutoCloseable auth = ((MDFOutermostPackageImpl)outermostPackage)
		        .execWithAuthorityManagementDisabled())
		{

			// UUIDs that no longer resolve, for example objects deleted again by the merge, are
			// skipped by the null checks in all three loops.
			for(final String uuid : merge.getUUIDsOfCreatedObjects())
			{
				final MDFObject object = outermostPackage.getElementByUUID(uuid);
				if(object != null)
				{
					objects.add(object);
				}
			}

			for(final String uuid : merge.getUUIDsOfChangedObjects())
			{
				final MDFObject object = outermostPackage.getElementByUUID(uuid);
				if(object != null)
				{
					objects.add(object);
				}
			}

			// also check the new UUIDs of renamed artifacts
			for(final Map.Entry<?, ?> uuidMapping : merge.getChangedUUIDMap()
			        .entrySet())
			{
				// Only the new UUID, the map value, is looked up; the old UUID no longer
				// identifies the renamed object.
				final MDFObject object = outermostPackage.getElementByUUID((String)uuidMapping.getValue());
				if(object != null)
				{
					objects.add(object);
				}
			}
		}

		// Authority management is switched back on so hasReadAccess reports the real permission of
		// the current user rather than the unrestricted view used above.
		try (MDFAutoCloseable auth = ((MDFOutermostPackageImpl)outermostPackage)
		        .execWithAuthorityManagementEnabled())
		{
			final Iterator<MDFObject> iter = objects.iterator();

			while(iter.hasNext())
			{
				final MDFObject current = iter.next();

				// Readable objects are removed through the iterator, which is needed to remove
				// elements while looping; whatever remains is unreadable.
				if(current.hasReadAccess())
				{
					// remove accessible objects from collection
					iter.remove();
				}
			}
		}
		return objects;

	}

	/**
	 * Builds a binary snapshot of the subtree under object and grows it breadth-first. Every
	 * target reached through an open association whose _typeOfEnd flag is set is pulled in, with
	 * its children, and the snapshot is rebuilt after each round. Value1 is the snapshot from the
	 * last round and Value2 the open associations found in that last analysis.
	 * deleteExistingArtifacts only chooses whether UUIDs are recorded as created or as changed.
	 */
	public Pair<BinaryModelWrapper, Collection<IDeltamodelTransformation.OpenAssociationInfo>> createBinaryModelWrapperOfSubModelRegardingTypeOfEnds(
	        MDFObject object, boolean deleteExistingArtifacts)
	{

		// This scratch package is used only as the reference model for analyseExternalRelations;
		// nothing is reverted into it here.
		MDFOutermostPackage tempPackage = _outermostPackage.getBridge()
		        .createNewInstance().getGenericExtend();
		tempPackage.setCheckAccess(false); // permit everything during this operation.
		// The scratch package's root is deleted so the relation analysis starts from an empty
		// model; getRoot requires the fresh instance to have at least one root.
		getRoot(tempPackage).mdfDeleteInContext();

		final MDFDeltaModelBinaryTransformation deltaModelTransformation = new MDFDeltaModelBinaryTransformation();

		BinaryModelWrapper binaryModel = null;
		// Stays empty only if the loop never runs, which cannot happen because the start object is
		// queued first.
		Collection<IDeltamodelTransformation.OpenAssociationInfo> openAssociations = Collections.emptyList();
		// perform a breadth first search to find all more elements which are referenced via a
		// type end which exits the subgraph
		LinkedList<MDFObject> preloadElements = new LinkedList<MDFObject>();
		preloadElements.add(object);
		// One delta model is shared across all rounds, so each new convert includes every object
		// collected in earlier rounds as well.
		MDFDeltamodel merge = new MDFDeltamodel();

		// The outer loop repeats as long as the analysis queued new type-of targets; the inner
		// loop drains the queue and adds each object and all its children to the merge.
		while(preloadElements.size() > 0)
		{
			while(preloadElements.size() > 0)
			{
				MDFObject currentObject = preloadElements.removeFirst();

				if(deleteExistingArtifacts)
				{
					merge.addToCreatedObjectsCollection(currentObject.getUUID());
				}
				else
				{
					merge.addToChangedObjectsCollection(currentObject.getUUID());
				}

				// The callback receives each child as _input; the flag decides the same
				// created-or-changed choice as for the object itself.
				MDFObjectUtil.executeForEachChild(currentObject,
				        new CallableAdapter<Void, MDFObject, RuntimeException>()
				        {
					        @Override
					        public Void call()
					        {
						        if(deleteExistingArtifacts)
						        {
							        merge.addToCreatedObjectsCollection(_input.getUUID());
						        }
						        else
						        {
							        merge.addToChangedObjectsCollection(_input.getUUID());
						        }
						        return null;
					        }
				        });
			}
			// generate binary model wrapper
			binaryModel = new BinaryModelWrapper();
			// The snapshot is rebuilt from scratch each round rather than extended, so the wrapper
			// from the last round holds the full collection.
			deltaModelTransformation.convert(merge, _outermostPackage, binaryModel);

			// get external relations and add ends of type 'type of' elements to the preload list
			// if necessary
			openAssociations = deltaModelTransformation.analyseExternalRelations(binaryModel,
			        tempPackage);

			// Only associations flagged as type-of ends extend the search; other open associations
			// are returned to the caller but not followed.
			for(OpenAssociationInfo openAssociationInfo : openAssociations)
			{
				if(openAssociationInfo._typeOfEnd)
				{
					final MDFObject targetObject = _outermostPackage
					        .getElementByXmiId(openAssociationInfo._targetXmiid);

					// The queue was drained just above, so this check only prevents the same
					// target from being queued twice within one analysis round.
					if(!preloadElements.contains(targetObject))
					{
						preloadElements.add(targetObject);
					}
				}
			}
		}
		return new Pair<BinaryModelWrapper, Collection<IDeltamodelTransformation.OpenAssociationInfo>>(
		        binaryModel, openAssociations);
	}

	/**
	 * Produces a binary snapshot that can be reverted into the live model and makes it equivalent
	 * to the given snapshot of target. The input snapshot is loaded into a temporary package and
	 * its copy of target is located and matched against the live target. The resulting delta is
	 * converted into a new wrapper. Problems are reported through the returned status, and any
	 * exception is logged and turned into a status with a fixed message.
	 */
	public IResultStatus<BinaryModelWrapper> createCompatibleBinaryModelWrapper(
	        final IBinaryModelWrapper binaryModelWrapper, final MDFObject target,
	        final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> lockMap,
	        final boolean deleteExistingArtifacts)
	{

		try
		{
			// Three nested wrappers: authority management off in the live package, then off in the
			// temporary package, then structured sync checks off in the temporary package; all the
			// real work happens in the innermost call.
			return ((MDFOutermostPackageImpl)_outermostPackage).runAuthorityManagementDisabled(
			        new ICallable<IResultStatus<BinaryModelWrapper>, RuntimeException>()
			        {
				        @Override
				        public IResultStatus<BinaryModelWrapper> call()
				        {
					        // A fresh model instance from the live package's bridge, with access
					        // checks switched off so the snapshot can be loaded without permission
					        // failures.
					        final MDFOutermostPackage tempPackage = _outermostPackage
					                .getBridge().createNewInstance().getGenericExtend();
					        tempPackage.setCheckAccess(false);

					        return ((MDFOutermostPackageImpl)tempPackage)
					                .runAuthorityManagementDisabled(
					                        new ICallable<IResultStatus<BinaryModelWrapper>, RuntimeException>()
					                        {
						                        @Override
						                        public IResultStatus<BinaryModelWrapper> call()
						                        {

							                        return ((MDFOutermostPackageImpl)tempPackage)
							                                .runDisabledStructuredSyncCheck(
							                                        new ICallable<IResultStatus<BinaryModelWrapper>, RuntimeException>()
							                                        {
								                                        @Override
								                                        public IResultStatus<BinaryModelWrapper> call()
								                                                throws RuntimeException
								                                        {
									                                        // ###
									                                        // create a
									                                        // new temp
									                                        // package
									                                        // and insert
									                                        // the
									                                        // subtree
									                                        // which
									                                        // will be
									                                        // updated
									                                        // with
									                                        // checkin
									                                        // disabled
									                                        final MDFObject modificationRoot = target;
									                                        // The default root of the new instance is deleted so
									                                        // the roots of the temporary package afterwards come
									                                        // only from the reverted snapshot, which
									                                        // getBaseObjectOfTempModel and addUnmatchedArtifacts
									                                        // rely on.
									                                        getRoot(tempPackage)
									                                                .mdfDeleteInContext();
									        // External relations of the live target are gathered
									        // before anything is loaded; the map is keyed by
									        // source XMI id and is used by both matching and
									        // executeReplace.
									        AbstractMultiValueMap<String, OpenAssociationInfo, ? extends Collection<OpenAssociationInfo>> sourceToExternalRelationMap = getSourceToExternalRelation(
									                target);

									        // ###
									        // create binary model wrapper of the
									        // current state
									        // of the target
									        final RevertEnvironment env = RevertEnvironment
									                .createDefaultRevertEnvironment();
									        // Objects that are not loaded are skipped and
									        // recreated objects are included; lazy loading is
									        // enabled, only type-of ends are preserved, context
									        // attributes are kept and container syncing is
									        // disabled during this load.
									        env.setIgnoreNotLoadedObjects(true);
									        env.setRevertWithRecreatedLocally(true);
									        env.setEnabledLazyLoading(true);
									        env.setOnlyPreserveTypeOfEnds(true);
									        env.setOverwriteContextAttributes(false);
									        env.setSyncContainerDisabled(true);

									        // For a reuse unit, proxies are resolved through lazy
									        // loading and the temporary package reads through a
									        // ReuseUnitModelAccess backed by the live package.
									        if(target instanceof MDFReuseUnit)
									        {
										        env.setResolveMDFObjectProxiesByLazyLoading(
										                true);
										        tempPackage.setDatabase(
										                new ReuseUnitModelAccess(
										                        _outermostPackage,
										                        tempPackage));
									        }

									        // One transformation instance is reused for loading,
									        // the reuse-unit reload and the final convert of the
									        // merge.
									        final MDFDeltaModelBinaryTransformation binaryChidTransformation = new MDFDeltaModelBinaryTransformation();
									        binaryChidTransformation
									                .revert(binaryModelWrapper, tempPackage, env);

									        // Reuse-unit reload: the loaded package is written
									        // out, every root is deleted, the package is switched
									        // back to default model access and the snapshot is
									        // loaded again, so objects carry XMI ids from a plain
									        // load.
									        if(target instanceof MDFReuseUnit)
									        {
										        // resolve all proxies in the full
										        // graph:
										        // convert the current temp
										        // package and load
										        // it again to ensure that correct
										        // xmi
										        // ids will be used
										        final BinaryModelWrapper tempBinaryModel = new BinaryModelWrapper();
										        binaryChidTransformation.convert(tempPackage,
										                tempBinaryModel);

										        // Roots are deleted one at a time and the set is
										        // re-read after each deletion, so deleting one root
										        // may also remove others without breaking the loop.
										        while(tempPackage.getRoots().size() > 0)
										        {
											        tempPackage.getRoots().iterator().next()
											                .mdfDeleteInContext();
										        }
										        tempPackage.setDatabase(
										                new DefaultMDFModelAccess<>());

										        // The reload uses a separate environment that does
										        // not merge objects locked by the user, and it
										        // leaves lazy loading and type-of-end preservation
										        // at their defaults.
										        final RevertEnvironment innerEnv = RevertEnvironment
										                .createDefaultRevertEnvironment();
										        innerEnv.setRevertWithRecreatedLocally(true);
										        innerEnv.setSyncContainerDisabled(true);
										        innerEnv.setMergeObjectWhenLockedByUser(false);

										        binaryChidTransformation
										                .revert(tempBinaryModel, tempPackage,
										                        innerEnv);
									        }
									        // ###
									        // merge binary model wrapper sub tree
									        // into the
									        // model of the target
									        final MDFObject baseObjectOfTempModel = getBaseObjectOfTempModel(
									                tempPackage, modificationRoot);
									        // Created even when no base object is found, so the
									        // success status then carries an empty wrapper.
									        final BinaryModelWrapper binaryModelWrapper = new BinaryModelWrapper();
									        if(baseObjectOfTempModel != null)
									        {

										        final MDFDeltamodel merge = new MDFDeltamodel();

										        if(target instanceof MDFReuseUnit)
										        {
											        final MDFReuseUnit targetRU = (MDFReuseUnit)target;
											        // With no origin reuse unit, the context UUID parsed
											        // from the live target's UUID must equal the one
											        // parsed from the base object's UUID; otherwise the
											        // method stops with the error message and produces
											        // no delta.
											        if(targetRU
											                .mdfGetOriginReuseUnit() == null)
											        { // simple
												        // reuse
												        // replace
												        final ComposedUUID modifiedReuseUnitUUID = ComposedUUIDParser
												                .parseComposedUUID(
												                        target.getUUID());
												        final ComposedUUID baseReuseUnitUUID = ComposedUUIDParser
												                .parseComposedUUID(
												                        baseObjectOfTempModel.getUUID());

												        if(!modifiedReuseUnitUUID.getContextUUID()
												                .equals(baseReuseUnitUUID
												                        .getContextUUID()))
												        {
													        // in
													        // simple
													        // replace
													        // the
													        // reuse
													        // units
													        // have
													        // to
													        // be
													        // the
													        // same.
													        return new ResultStatus<BinaryModelWrapper>(
													                4,
													                "vellavex.mdf",
													                Messages.getString(
													                        "MDFDeltaModelReplaceTransformation.updateReuseUnit.error"));
												        }
											        }
										        }

										        // ###
										        // create merge by comparing the source
										        // and the
										        // target
										        matchAndFixContextAndXMIIDsOfSubTree(
										                modificationRoot, baseObjectOfTempModel,
										                sourceToExternalRelationMap, merge, null,
										                true);

										        // Hook called with the delta and the base object; in
										        // this class it adds nothing.
										        addParentArtifact(merge, tempPackage, baseObjectOfTempModel);
										        
										        // Integrations and the reuse-unit tree are handled
										        // only when the loaded base object is itself a reuse
										        // unit, and the live target is then cast to
										        // MDFReuseUnit as well.
										        if(baseObjectOfTempModel instanceof MDFReuseUnit)
										        {

											        // ###
											        // handle artifacts from the reuse unit core:
											        // boundary and core integration:
											        revertReuseUnitIntegrations(
											                (MDFReuseUnit)modificationRoot,
											                tempPackage);
											        
											        // The helper fills this raw list with conflicts; the
											        // list is only forwarded to the info view when it is
											        // not empty and the service can be found.
											        final ArrayList conflicts = new ArrayList();
											        reuseUnitHelper.handleReuseUnitTree(
											                (MDFReuseUnit)modificationRoot,
											                sourceToExternalRelationMap,
											                (MDFReuseUnit)baseObjectOfTempModel,
											                merge, conflicts, lockMap,
											                deleteExistingArtifacts);
											        if(!conflicts.isEmpty())
											        {
												        final IMDFInfoService mdfInfoView = getMdfInfoViewService();
												        if(mdfInfoView != null)
												        {
													        mdfInfoView.postConflictToInfoView(
													                Messages.getString(
													                        "MDFDeltaModelReplaceTransformation_conflictOccured"),
													                conflicts);
												        }
											        }
										        }

										        // Every temporary root other than the base object
										        // that cannot be matched to the live package is hung
										        // under a new container and its subtree is recorded
										        // as created.
										        addUnmatchedArtifacts(merge, _outermostPackage,
										                baseObjectOfTempModel,
										                tempPackage.getRoots()
										                        .toArray(new MDFObject[0]),
										                lockMap);

										        // Context UUID replacements made in the temporary
										        // package while matching, including those made by
										        // matchToExistingObject, are copied into the delta
										        // together with the branch UUID-to-name map.
										        merge.addToContextUUIDToReplacement(
										                tempPackage.getContextUUIDReplacementsMap());
										        merge.addToChangedVariants(
										                tempPackage.getBranchesUuid2NameMap());

										        // Recorded before the convert, so the UUID is kept
										        // even if converting the merge throws afterwards.
										        uuidsOfCreatedBaseElements
										                .add(baseObjectOfTempModel.getUUID());
										        // The delta is converted against the temporary
										        // package, so the resulting wrapper carries the
										        // state and XMI ids that were fixed up there.
										        binaryChidTransformation.convert(merge, tempPackage,
										                binaryModelWrapper);

									        }
									        return new ResultStatus<BinaryModelWrapper>(
									                0, "vellavex.mdf",
									                binaryModelWrapper);

								        }
							        });

						        }
					        });
			        }
		        });

		}
		catch(Exception e)
		{
			// Every exception from the nested calls ends here, including the runtime exceptions of
			// the inner callables, and is reported with the same fixed message.
			Log.logException("", e);
			return new ResultStatus(4, "vellavex.mdf",
			        "An Exception occured during revert");
		}

	}

	/**
	 * Create the mapping of source xmiid to the corresponding external relation.
	 */
	protected AbstractMultiValueMap<String, OpenAssociationInfo, ? extends Collection<OpenAssociationInfo>> getSourceToExternalRelation(
	        MDFObject target)
	{
		// A set-backed multi-map, so the same association info is kept only once per source XMI id
		// while different associations of one source add up.
		AbstractMultiValueMap<String, OpenAssociationInfo, ? extends Collection<OpenAssociationInfo>> result = new MultiValueSetMap<String, OpenAssociationInfo>();
		// Builds the type-of-end closure of target with deleteExistingArtifacts false and keeps
		// only the open associations; the snapshot itself is discarded.
		for(OpenAssociationInfo associationInfo : createBinaryModelWrapperOfSubModelRegardingTypeOfEnds(
		        target, false).getValue2())
		{
			result.put(associationInfo._sourceXmiid, associationInfo);
		}
		return result;
	}

	/**
	 * Returns null in this class.
	 */
	protected MDFObject getParent()
	{
		return null;
	}

	/**
	 * Returns the first root of the temporary package whose parsed object UUID equals that of the
	 * object to be replaced, or null if none matches. Context, version and local reuse sequence
	 * are not compared, so a root in another context still matches.
	 */
	protected MDFObject getBaseObjectOfTempModel(MDFOutermostPackage tempPackage,
	        MDFObject objectTobeReplaced)
	{
		MDFObject baseObjectOfTempMode = null;
		final ComposedUUID objectReplacedUUID = ComposedUUIDParser
		        .parseComposedUUID(objectTobeReplaced.getUUID());

		for(final MDFObject root : tempPackage.getRoots())
		{
			final ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(root.getUUID());
			if(objectReplacedUUID.getObjectUUID().equals(composedUUID.getObjectUUID()))
			{
				baseObjectOfTempMode = root;
				break;
			}
		}

		return baseObjectOfTempMode;
	}

	/**
	 * Empty here; createCompatibleBinaryModelWrapper calls it after matching and before reuse-unit
	 * handling, with the base object as root.
	 */
	protected void addParentArtifact(MDFDeltamodel merge, MDFOutermostPackage tempPackage, MDFObject root)
	{
		// hook for subclasses
	}

	/**
	 * Adds all roots of the temporary model which could not be matched to an existing object to a
	 * new container for additional artifacts and registers their subtrees as created objects.
	 */
	private void addUnmatchedArtifacts(MDFDeltamodel merge, MDFOutermostPackage it,
	        MDFObject modificationRoot, MDFObject[] objects,
	        Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> lockMap)
	{

		// The provider is null when no service is registered, and unmatched artifacts are then
		// not attached to a container.
		final IDeltaModelReplaceTransformationTypeOfContainerProvider provider = getTypeOfContainerProvider();
		
		// Shared by all unmatched roots: the container for additional artefacts is created for the
		// first one, and every later one is added to that same container and feature.
		Pair<MDFObject, String> compositeAndFeatureName = null;
		for(final MDFObject artifact : objects)
		{
			// matchToExistingObject runs before the provider check, so its XMI id and context
			// changes on the artefact happen even when no provider is registered and nothing is
			// attached.
			if(artifact != modificationRoot && !matchToExistingObject(it, artifact))
			{
				if(provider == null)
				{
					continue;
				}

				// simple approach:
				// no match has been found
				// add the object to the modification root:
				final MDFObject destinationObject = getRoot(it);
				// The matching composite is looked up in the package of the base object, the
				// temporary one, by the live root's UUID; if it is missing, a copy of the same
				// interface class is created with the same UUID and XMI id so the delta lines up
				// with the live root.
				MDFObject modificationComposite = modificationRoot.mdfGetOutermostPackage()
				        .getElementByUUID(destinationObject.getUUID());

				if(modificationComposite == null)
				{
					modificationComposite = modificationRoot.mdfGetOutermostPackage()
					        .create(destinationObject.mdfGetInterfaceClass());
					modificationComposite.setUUID(destinationObject.getUUID());
					modificationComposite.setXMIID(destinationObject.getXMIID());
				}

				// The live root gets a shared-lock requirement only once, when the container is
				// created; its name combines getNameOfTransformation with the current date and
				// time.
				if(compositeAndFeatureName == null)
				{
					// lock the destinationObject
					ModifiableStateUtil.addRequiredModifiableState(lockMap, destinationObject,
					        ModifiableState.SHARED_LOCKED_ONLY);

					// add new container to the modification composite using a type of which depends
					// on the modification
					compositeAndFeatureName = provider.createContainerForAdditionalArtifacts(
					        modificationComposite, getNameOfTransformation() + " from history at "
                + new Date());
					// Only the new container's UUID is recorded here; the composite it was added
					// to is not added to the delta.
					merge.addToCreatedObjectsCollection(
					        compositeAndFeatureName.getValue1().getUUID());

				}

				// Value2 is the name of the feature on the new container, Value1, that receives
				// each unmatched artefact.
				compositeAndFeatureName.getValue1().refAddToReference(
				        compositeAndFeatureName.getValue2(), artifact);

				// add the whole subtree to the created UUIDs
				Collection<MDFObject> createdObjects = new ArrayList<MDFObject>();
				// The artefact is added after its children, so every object of the attached
				// subtree, the root included, is recorded as created.
				MDFObjectUtil.getAllChildrenRecursive(artifact, createdObjects);
				createdObjects.add(artifact);

				for(MDFObject createdObject : createdObjects)
				{
					merge.addToCreatedObjectsCollection(createdObject.getUUID());
				}
			}
		}
	}

	/**
	 * Prefers the root flagged as model root; if none is flagged, the first root in the set's
	 * iteration order is returned, and an empty root set makes the fallback throw
	 * NoSuchElementException from the iterator.
	 */
	public static MDFObject getRoot(MDFOutermostPackage opTemp)
	{
		Set<MDFObject> roots = opTemp.getRoots();

		// in the default case the model root has been initialized elsewhere
		for(MDFObject mdfObject : roots)
		{
			if(mdfObject.mdfIsModelRoot())
			{
				return mdfObject;
			}
		}

		// in case that no model root is set, fall back to the first root we find.
		return roots.iterator().next();
	}

	/**
	 * Finds the single registered container provider through OSGi: null when no service is
	 * registered, an MDFRuntimeException when more than one is, and InvalidSyntaxException from
	 * the filter lookup is wrapped in an MDFRuntimeException.
	 */
	private IDeltaModelReplaceTransformationTypeOfContainerProvider getTypeOfContainerProvider()
	{
		try
		{
			final BundleContext context = MDFActivator.getDefault().getBundle().getBundleContext();

			// A null filter selects every registration of the interface name; OSGi returns null
			// rather than an empty array when there is none.
			ServiceReference[] refs = context.getServiceReferences(
			        IDeltaModelReplaceTransformationTypeOfContainerProvider.class.getName(), null);
			if(refs == null)
			{
				return null;
			}
			else if(refs.length != 1)
			{
				throw new MDFRuntimeException(MessageFormat.format(
				        "There are {0} references to service {1} - there needs to be exactly one service",
				        refs.length,
				        IDeltaModelReplaceTransformationTypeOfContainerProvider.class.getName()));

			}

			// getService can return null if the service went away after the lookup, in which case
			// addUnmatchedArtifacts skips every artefact.
			IDeltaModelReplaceTransformationTypeOfContainerProvider provider = (IDeltaModelReplaceTransformationTypeOfContainerProvider)context
			        .getService(refs[0]);
			return provider;

		}
		catch(InvalidSyntaxException e)
		{
			throw new MDFRuntimeException("Could not initialize modify clone service", e);
		}
	}

	/**
	 * Used in the name of the container for additional artefacts.
	 */
	protected String getNameOfTransformation()
	{
		return "Replace";
	}

	/**
	 * Match the sub trees starting with the source and target object. Unmatched target objects
	 * will be added to the created objects list in the merge object. Sub trees which are only
	 * available in the source will be deleted.
	 */
	public void matchAndFixContextAndXMIIDsOfSubTree(final MDFObject source, final MDFObject target,
	        AbstractMultiValueMap<String, OpenAssociationInfo, ? extends Collection<OpenAssociationInfo>> sourceToExternalRelationMap,
	        final MDFDeltamodel deltamodel,
	        final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> lockMap,
	        final boolean flagBoolean)
	{

		// Filled by the recursive match with temporary objects and the role names to re-point;
		// nothing is written to references until the whole tree has been matched.
		final MultiValueSetMap<MDFObject, String> relationsToApply = new MultiValueSetMap<MDFObject, String>();
		// match the complete subtree
		internalMatchAndFixContextAndXMIIDsOfSubTree(source, target, sourceToExternalRelationMap,
		        relationsToApply, deltamodel, lockMap, flagBoolean);

		// apply all relations which have been gathered regarding the target model (i.e.
		// temporary package)
		executeReplace(target, sourceToExternalRelationMap, relationsToApply);

	}

	/**
	 * Rewrites references in the temporary model. For each temporary object with recorded roles,
	 * it reads the live counterpart's current value of that role and points the temporary object
	 * at the temporary objects with the same XMI ids. Matching by XMI id works because
	 * handleChangedSourceObject gave each matched temporary object its live XMI id.
	 */
	protected void executeReplace(MDFObject target,
	        AbstractMultiValueMap<String, OpenAssociationInfo, ? extends Collection<OpenAssociationInfo>> sourceToExternalRelationMap,
	        final AbstractMultiValueMap<MDFObject, String, ? extends Collection<String>> relationsToApply)
	{
		for(Map.Entry<MDFObject, ? extends Collection<String>> relationToApplyEntry : relationsToApply
		        .entrySet())
		{
			final MDFObject applyObjectTemp = relationToApplyEntry.getKey();
			// The live counterpart is found by the XMI id copied from the live side during
			// matching.
			final MDFObject applyObjectMOf = _outermostPackage
			        .getElementByXmiId(applyObjectTemp.getXMIID());
			// Relations recorded by the matching phase were keyed by the live source's XMI id, so
			// this lookup finds the associations that caused them.
			final Collection<OpenAssociationInfo> externalAssociationsOfApplyObject = sourceToExternalRelationMap
			        .get(applyObjectMOf.getXMIID());

			// Role names are shortened on both sides so qualified and short forms of the same role
			// compare equal.
			final AbstractMultiValueMap<String, String, ? extends Collection<String>> relationNameToTargetXmiId = new MultiValueSetMap<String, String>();
			for(OpenAssociationInfo openAssociationInfo : externalAssociationsOfApplyObject)
			{
				relationNameToTargetXmiId.put(
				        MDFObjectUtil.shortenName(openAssociationInfo._targetRoleName),
				        openAssociationInfo._targetXmiid);
			}
			for(String relationName : relationToApplyEntry.getValue())
			{
				String shortRelationName = MDFObjectUtil.shortenName(relationName);
				Set<String> xmiidsOfExternalRelatedObject = (Set<String>)relationNameToTargetXmiId
				        .get(shortRelationName);
				// The live value decides the kind of feature: a collection is handled per element,
				// a single object by direct assignment, and any other value, including null,
				// leaves the temporary object unchanged.
				Object previousValue = applyObjectMOf.mdfGetValue(shortRelationName);

				if(previousValue instanceof Collection)
				{

					// collection feature
					for(Object externalRelatedObject : (Collection<?>)previousValue)
					{
						final MDFObject targetExternalRelatedObject = target
						        .mdfGetOutermostPackage().getElementByXmiId(
						                ((MDFObject)externalRelatedObject).getXMIID());
						// For collections, only elements present in the temporary package and
						// listed as external targets of this role are added; live elements inside
						// the subtree are left as they were loaded.
						if(targetExternalRelatedObject != null && xmiidsOfExternalRelatedObject
						        .contains(targetExternalRelatedObject.getXMIID()))
						{
							// check if the related object is already contained and only add if not
							if(!containedInReference(applyObjectTemp, shortRelationName,
							        targetExternalRelatedObject))
							{
								applyObjectTemp.refAddToReference(shortRelationName,
								        targetExternalRelatedObject);
							}
						}
					}
				}
				else if(previousValue instanceof MDFObject)
				{
					// single target object
					final MDFObject targetExternalRelatedObject = target.mdfGetOutermostPackage()
					        .getElementByXmiId(((MDFObject)previousValue).getXMIID());
					// Single-valued roles are set whenever the counterpart exists in the temporary
					// package; unlike the collection case, the set of external target XMI ids is
					// not consulted.
					if(targetExternalRelatedObject != null)
					{
						applyObjectTemp.mdfSetValue(shortRelationName,
						        targetExternalRelatedObject);
					}
				}
			}
		}
	}

	/**
	 * Collection features are checked with contains, any other value with equals on the candidate,
	 * so a null feature value counts as not contained.
	 */
	protected boolean containedInReference(MDFObject applyObjectTemp, String shortRelationName,
	        MDFObject targetExternalRelatedObject)
	{
		boolean result = false;
		Object value = applyObjectTemp.mdfGetValue(shortRelationName);
		if(value instanceof Collection)
		{
			result = ((Collection<?>)value).contains(targetExternalRelatedObject);
		}
		else
		{
			result = targetExternalRelatedObject.equals(value);
		}
		return result;
	}

	/**
	 * Recursive matching step: the target first takes over the identity of the source, and each
	 * external relation of the source is queued as a role to re-point, creating a loose
	 * placeholder when its endpoint is missing from the temporary package. Children are then
	 * paired by object UUID and local reuse sequence. Live children with no partner are recorded
	 * as deleted with their subtrees, and temporary children with no partner get fresh identities
	 * and are recorded as created with their subtrees.
	 */
	protected void internalMatchAndFixContextAndXMIIDsOfSubTree(final MDFObject source,
	        final MDFObject target,
	        AbstractMultiValueMap<String, OpenAssociationInfo, ? extends Collection<OpenAssociationInfo>> sourceToExternalRelationMap,
	        final AbstractMultiValueMap<MDFObject, String, ? extends Collection<String>> relationsToApply,
	        final MDFDeltamodel deltamodel,
	        final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> lockMap,
	        final boolean flagBoolean)
	{

		// Must run first: it copies the source XMI id onto the target, which executeReplace later
		// uses to find the live counterpart.
		handleChangedSourceObject(deltamodel, source, target, lockMap, flagBoolean);

		// apply relations
		final Collection<OpenAssociationInfo> externalRelationsOfSourceModel = sourceToExternalRelationMap
		        .get(source.getXMIID());
		// A null or empty collection means the source has no external relations.
		final boolean hasExternalRelations = externalRelationsOfSourceModel != null
		        && externalRelationsOfSourceModel.size() > 0;
		if(hasExternalRelations)
		{
			// there are external relations
			for(OpenAssociationInfo relationInfo : externalRelationsOfSourceModel)
			{
				// the source model can still be touched:
				final MDFObject externalRelatedObject = _outermostPackage
				        .getElementByXmiId(relationInfo._targetXmiid);

				// check if the object is available in the temporary target model
				final MDFObject targetExternalObject = target.mdfGetOutermostPackage()
				        .getElementByXmiId(relationInfo._targetXmiid);

				// A missing endpoint is created in the temporary package with the live object's
				// interface class and the association's UUID and XMI id but is not added to any
				// container, so executeReplace can find it by XMI id.
				if(targetExternalObject == null)
				{
					// missing related objects are still created, unreferenced
					final MDFOutermostPackage outermostPackageTemp = target.mdfGetOutermostPackage();

					// externalRelatedObject is resolved from the live package and is only used
					// here for its interface class.
					final MDFObject createdObject = outermostPackageTemp
					        .create(externalRelatedObject.mdfGetInterfaceClass());
					createdObject.setUUID(relationInfo._targetUuid);
					createdObject.setXMIID(relationInfo._targetXmiid);
				}
				// mark relation to be applied
				relationsToApply.put(target, relationInfo._targetRoleName);
			}
		}

		// Both maps use the key built by createChildMap, so a live child and a temporary child
		// with the same object UUID and normalised local reuse sequence form a pair.
		Map<Pair<String, Integer>, MDFObject> sourceChildren = createChildMap(source);
		Map<Pair<String, Integer>, MDFObject> targetChildren = createChildMap(target);

		for(Iterator<Map.Entry<Pair<String, Integer>, MDFObject>> iter = sourceChildren.entrySet()
		        .iterator(); iter.hasNext();)
		{
			Map.Entry<Pair<String, Integer>, MDFObject> mapEntry = iter.next();

			final MDFObject sourceChild = mapEntry.getValue();

			// Removing the match from targetChildren leaves exactly the unmatched temporary
			// children for the creation loop below.
			MDFObject targetChild = targetChildren.remove(mapEntry.getKey());

			// Recursive calls pass false for the last flag, so only the top-level pair can get a
			// recalculated local reuse sequence.
			if(targetChild != null)
			{
				// match found
				iter.remove();

				// handle matched child subtree recursively:
				// recursive call for fixing of the matches sub tree:
				internalMatchAndFixContextAndXMIIDsOfSubTree(sourceChild, targetChild,
				        sourceToExternalRelationMap, relationsToApply, deltamodel, lockMap, false);

			}
			else
			{
				// no match on target side exists --> add to delete objects
				deltamodel.addToDeletedObjects(new ObjectData(sourceChild.getUUID(),
				        ((MDFObject)mapEntry.getValue()).getXMIID()));

				// a tree lock is required to delete a child which has been removed
				if(lockMap != null)
				{
					// Deleting a child needs a tree lock on it; this is skipped when lockMap is
					// null, as it is in the call from createCompatibleBinaryModelWrapper.
					ModifiableStateUtil.addRequiredModifiableState(lockMap, (RefObject)sourceChild,
					        Collections.unmodifiableSet(EnumSet.of(ModifiableState.TREE_LOCKED)));
				}

				// A deleted reuse unit also has its artefacts removed from the integration
				// packages by the helper, which receives the whole map entry.
				if(sourceChild instanceof MDFReuseUnit)
				{
					reuseUnitHelper.deleteArtefactsFromIntegrationPackages(deltamodel, mapEntry);
				}

				// Every descendant of the deleted child is recorded as deleted with its own UUID
				// and XMI id.
				MDFObjectUtil.executeForEachChild(mapEntry.getValue(),
				        new CallableAdapter<Void, MDFObject, RuntimeException>()
				        {
					        @Override
					        public Void call()
					        {
						        deltamodel.addToDeletedObjects(
						                new ObjectData(_input.getUUID(), _input.getXMIID()));

						        return null;
					        }
				        });
			}
		}

		// as there was no match on the source side --> add to created object
		for(MDFObject targetChild : targetChildren.values())
		{

			((MDFObjectImpl)targetChild).mdfInternalSetXmiId(generateXmiId(targetChild.mdfGetOutermostPackage(),
			        source.mdfGetOutermostPackage()));
			// target is in fact a temp package where we know nothing about locks
			((ChangeTrackable)targetChild).setLockStatus(false);

			// A new container root gets a freshly generated context UUID so it is not treated as
			// the same reuse context as an existing container.
			if(targetChild.mdfIsMDFContainerRoot())
			{
				((MDFObjectImpl)targetChild).mdfChangeContextUUID(UUIDFactory.createUUID());
			}
			// The new XMI id is drawn from the temporary package and checked against the live
			// package, so it cannot collide with a live XMI id when the delta is applied.
			deltamodel.addToCreatedObjectsCollection(targetChild.getUUID());

			// Descendants of a created child get the same treatment: a new XMI id, a new context
			// UUID for container roots, and an entry in the created list.
			MDFObjectUtil.executeForEachChild(targetChild,
			        new CallableAdapter<Void, MDFObject, RuntimeException>()
			        {
				        @Override
				        public Void call()
				        {
					        ((MDFObjectImpl)_input).mdfInternalSetXmiId(
					                generateXmiId(_input.mdfGetOutermostPackage(),
					                        source.mdfGetOutermostPackage()));
					        if(_input.mdfIsMDFContainerRoot())
					        {
						        ((MDFObjectImpl)_input)
						                .mdfChangeContextUUID(UUIDFactory.createUUID());

					        }
					        deltamodel.addToCreatedObjectsCollection(_input.getUUID());
					        return null;
				        }
			        });
		}

	}

	/**
	 * Gives target the identity of source: the context UUID for container roots, optionally a new
	 * local reuse sequence, the XMI id and the lock status. It then records target as changed and
	 * maps the source UUID to the target UUID in the delta.
	 */
	protected void handleChangedSourceObject(final MDFDeltamodel deltamodel, final MDFObject source,
	        final MDFObject target,
	        final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> lockMap,
	        boolean considerLRSQ)
	{
		// Only the context part of the parsed source UUID is used, and only when target is a
		// container root.
		final ComposedUUID sourceUUID = ComposedUUIDParser.parseComposedUUID(source.getUUID());

		// context: get contextUUID and take it for the target
		if(target.mdfIsMDFContainerRoot())
		{
			((MDFObjectImpl)target).mdfChangeContextUUID(sourceUUID.getContextUUID());
			// The local reuse sequence is only recalculated when requested and when the source has
			// an immediate composite to scan.
			if(considerLRSQ)
			{
				MDFObject immediateComposite = source.refImmediateComposite();
				if(immediateComposite != null)
				{
					int localReuseSequence = calculateLocalReuseSequenceNumber(immediateComposite,
					        target);
					((MDFObjectImpl)target).mdfChangeLocalReuseSequence(localReuseSequence);
				}
			}

		}
		// xmiid: simply take over the xmi from the source
		((MDFObjectImpl)target).mdfInternalSetXmiId(source.getXMIID());

		// lock: update lock state:
		((ChangeTrackable)target).setLockStatus(((ChangeTrackable)source).isLocked());

		// Equal UUIDs mean source and target are the same object, so the recreated-locally flag on
		// the target is cleared; differing UUIDs leave it as loaded.
		if(target.getUUID().equals(source.getUUID()))
		{
			// no conflict exists. ensuring that recreated locally
			// is set to false.
			((ChangeTrackable)target).setRecreatedLocallyStatus(false);
		}

		// all necessary attributes have been changed so we can now add the object to the changed
		// task
		deltamodel.addToChangedObjectsCollection(target.getUUID());
		// Recorded even when both UUIDs are equal, in which case the mapping points to itself.
		deltamodel.addChangedUUIDMap(source.getUUID(), target.getUUID());

		// The live source needs a lock requirement before it can be changed; with a null lockMap
		// no lock is recorded.
		if(lockMap != null)
		{
			ModifiableStateUtil.addRequiredModifiableState(lockMap, source,
			        ModifiableState.LOCKED_ONLY);
		}

	}

	/**
	 * Returns one more than the highest local reuse sequence among the child containers of the
	 * composite's container that share the container type of target's container. Target's own
	 * container is skipped by UUID. For example, siblings of that type with sequences 0 and 2 give
	 * 3; with no such sibling the start value -1 gives 0.
	 */
	protected int calculateLocalReuseSequenceNumber(MDFObject immediateComposite, MDFObject target)
	{
		MContainer sourceContainer = immediateComposite.mdfGetMDFContainer();

		int maxSequencenumber = -1;
		for(MContainer child : (Collection<MContainer>)sourceContainer.mdfGetChildContainer())
		{
			MContainerType containerType = child.mdfGetContainerType();
			if(target.mdfGetMDFContainer().mdfGetContainerType().getUUID()
			        .equals(containerType.getUUID())
			        && (!child.getUUID().equals(target.mdfGetMDFContainer().getUUID())))
			{
				maxSequencenumber = Math.max(child.mdfGetLocalReuseSequence(), maxSequencenumber);
			}
		}
		maxSequencenumber++;
		return maxSequencenumber;
	}

	/**
	 * Children are keyed by object UUID plus local reuse sequence, where any sequence of 0 or
	 * below is stored as -1, so sequences 0 and -1 count as equal; if two children share a key,
	 * the one iterated last replaces the other.
	 */
	protected Map<Pair<String, Integer>, MDFObject> createChildMap(MDFObject onlyElement)
	{

		Map<Pair<String, Integer>, MDFObject> result = new HashMap<Pair<String, Integer>, MDFObject>();
		Set<MDFObject> children = onlyElement.mdfGetElementContents();
		for(MDFObject child : children)
		{
			final ComposedUUID childUUID = ComposedUUIDParser.parseComposedUUID(child.getUUID());
			result.put(
			        new Pair<String, Integer>(childUUID.getObjectUUID(), childUUID
			                .getLocalReuseSequence() <= 0 ? -1 : childUUID.getLocalReuseSequence()),
			        child);

		}
		return result;
	}

	/**
	 * Verfies whether an object already existis in the models module. If there are elements with
	 * the same UUID they matched. If necessary only the context of the object will be exchanged and
	 * all XMIIDs in its sub tree will be renamed. Returns true if a matching element has been found
	 * so there is no need to adde a new parent artifact to the module later on.
	 */
	@SuppressWarnings("rawtypes")
	private boolean matchToExistingObject(MDFOutermostPackage mdfop, MDFObject object)
	{

		// first check by UUID
		final MDFObject match = mdfop.getElementByUUID(object.getUUID());

		// On a UUID match the artefact takes the live XMI id so the delta addresses the existing
		// object.
		if(match != null)
		{

			// match found
			((MDFObjectImpl)object).mdfInternalSetXmiId(match.getXMIID());
			return true;
		}

		// no match found
		// check by context
		final ComposedUUID cUUID = ComposedUUIDParser.parseComposedUUID(object.getUUID());

		// The replacement key is looked up in the artefact's own package, while the candidate
		// contexts come from the package under test.
		final String key = object.mdfGetOutermostPackage()
		        .getContextReplacementUUID(cUUID.getContextUUID());
		// Without a replacement key for the context UUID there is nothing more to try, and the
		// artefact stays unchanged.
		if(key == null)
		{
			// contextUUID is not known and there is no matching object in the current package
			return false;
		}
		// The version id from the parsed UUID must equal the container type UUID of a candidate
		// context for that context to be used.
		final String versionId = cUUID.getVersionID();
		// context is known for version checking.
		for(String contextUUID : mdfop.getContextUUIDReplacements(key))
		{
			// try to find a context which has the correct version
			final MContainerInstance contextInstance = mdfop
			        .getReusedContainerByUUID(contextUUID);

			// The context UUID and the replacement registration are changed as soon as a
			// version-matching context is found, even if no object is found in it; a later
			// candidate in the loop can change them again.
			if(contextInstance != null && versionId
			        .equals(contextInstance.mdfGetContainerType().getUUID()))
			{
				// we found the container:

				// change contextUUID of the current object to the simulated contain uuid of the
				// target:
				((MDFObjectImpl)object).mdfChangeContextUUID(contextUUID);

				// register the context change
				((MDFOutermostPackageImpl)object.mdfGetOutermostPackage())
				        .replaceContextUUIDReplacementFor(key, cUUID.getContextUUID(), contextUUID);

				// try to find the object via the same contextUUID
				final MDFObject matchByContextAndObjectUUID = contextInstance
				        .mdfGetElementByTypeUUID(
				                ComposedUUIDParser.parseComposedUUID(object.getUUID())
				                        .getObjectUUID());
				// The object is looked up inside the chosen context by the object part of the
				// UUID, parsed again because the context UUID was just changed.
				if(matchByContextAndObjectUUID != null)
				{
					// another context and another object found
					((MDFObjectImpl)object)
					        .mdfInternalSetXmiId(matchByContextAndObjectUUID.getXMIID());
					return true;
				}
				// we found the context but no object.
			}
		}

		// no replacement context found with same version
		return false;
	}

	/**
	 * Returns the mfd informaton service, can be null.
	 */
	public static IMDFInfoService getMdfInfoViewService()
	{
		// An error is logged and null returned when no service reference exists; when the
		// reference exists but the service cannot be obtained, an error is logged and null is
		// returned all the same.
		BundleContext context = MDFActivator.getDefault().getBundle().getBundleContext();
		ServiceReference serviceReference = context.getServiceReference(IMDFInfoService.class
		        .getName());
		if(serviceReference == null)
		{
			String errorMessage = MessageFormat.format(
			        "currently no service registered for {0}", IMDFInfoService.class.getName());
			Log.errorMessage(errorMessage, errorMessage);
			return null;
		}
		final IMDFInfoService mdfInfoView = (IMDFInfoService)context.getService(serviceReference);
		if(mdfInfoView == null)
		{
			String errorMessage = MessageFormat.format(
			        "currently no service registered for {0}", IMDFInfoService.class.getName());
			Log.errorMessage(errorMessage, errorMessage);
		}

		return mdfInfoView;
	}

	/**
	 * Contains all UUID of artifacts which are recreated during the replace operation.
	 */
	public Collection<String> getUuidsOfCreatedBaseElements()
	{
		// Returns the instance's own list, not a copy, so callers see later additions and can
		// modify it.
		return uuidsOfCreatedBaseElements;
	}

	/**
	 * Generate a xmi id which is definately not known in a second module
	 */
	public static String generateXmiId(MDFOutermostPackage targetPackage,
	        MDFOutermostPackage testPackage)
	{
		String xmiId = null;
		// Draws ids from the target package until one is not found in the test package; a new id
		// is tested only against testPackage, not against targetPackage.
		do
		{
			xmiId = targetPackage.generateXmiId();

		}
		while(testPackage.getElementByXmiId(xmiId) != null);

		return xmiId;
	}


	/**
	 * Reverts the given reuse unit integrations.
	 * 
	 * @param reuseUnit
	 * @param it
	 *            the target module
	 */
	@SuppressWarnings("unchecked")
	private void revertReuseUnitIntegrations(MDFReuseUnit reuseUnit, MDFOutermostPackage it)
	{
		// Builds a small delta for the integrations of the reuse unit: each existing integration
		// is recorded as changed and its immediate composite as created, so the composite is
		// brought into the target package along with it.
		final MDFDeltamodel deltamodel = new MDFDeltamodel();
		final MDFReuseUnitCoreIntegration coreIntegration = reuseUnit.mdfGetCoreIntegration();

		// A missing core integration or boundary integration is skipped and does not stop the
		// other one from being handled.
		if(coreIntegration != null)
		{
			deltamodel.addToChangedObjectsCollection(((MDFObject)coreIntegration).getUUID());
			deltamodel.addToCreatedObjectsCollection(
			        ((MDFObject)coreIntegration).refImmediateComposite().getUUID());
		}

		final MDFReuseUnitBoundaryIntegration boundaryIntegration = reuseUnit
		        .mdfGetBoundaryIntegration();
		if(boundaryIntegration != null)
		{
			deltamodel.addToChangedObjectsCollection(((MDFObject)boundaryIntegration).getUUID());
			deltamodel.addToCreatedObjectsCollection(
			        ((MDFObject)boundaryIntegration).refImmediateComposite().getUUID());
		}

		// create binary model wrapper
		final MDFDeltaModelBinaryTransformation dmTransformation = new MDFDeltaModelBinaryTransformation();
		final BinaryModelWrapper binaryWrapper = new BinaryModelWrapper();
		// The delta is converted from the reuse unit's own package, the source of the
		// integrations, before it is reverted into the target package.
		dmTransformation.convert(deltamodel, reuseUnit.mdfGetOutermostPackage(), binaryWrapper);

		// Lazy loading is on, type-of ends are not the only ends preserved, and relation ends that
		// cannot be resolved are ignored, so integrations that refer to objects outside the target
		// package can still be loaded.
		final MDFDeltaModelBinaryTransformation.RevertEnvironment revertEnv = MDFDeltaModelBinaryTransformation.RevertEnvironment
		        .createDefaultRevertEnvironment();
		revertEnv.setRevertWithRecreatedLocally(true);
		revertEnv.setSyncContainerDisabled(true);
		revertEnv.setMergeObjectWhenLockedByUser(false);
		revertEnv.setEnabledLazyLoading(true);
		revertEnv.setOnlyPreserveTypeOfEnds(false);
		revertEnv.setIgnoreMissingRelationEnds(true);

		// The revert result is not checked, and any failure only shows up as an exception, which
		// the caller's outer catch handles.
		dmTransformation.revert(binaryWrapper, it, revertEnv);
	}

}
