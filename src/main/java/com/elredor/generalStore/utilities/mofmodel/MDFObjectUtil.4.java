package com.elredor.generalStore.utilities.mofmodel;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerInstanceImpl;
import vellavex.core.mm.container.MContainerType;
import vellavex.log.Log;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.deletion.DeletePropagationHelper;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.Pair;
import vellavex.utilities.status.ResultStatus;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.model.transfer.Messages;
import com.elredor.generalStore.tools.m2m.utility.GMetaModelUtilities;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;
import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MDFObjectUtil {

	/**
	 * Clears all relations of the given element whose opposite association end
	 * is multivalued.
	 * 
	 * @param element
	 *            the element whose relations are cleared
	 */
	public static void clearAllRelations(MDFObject element) {
		String classifiersName = getClassifiersName(element);
		String nsURI = getNsURI(element);
		GMetaModelUtilities metaModelUtilities = GMetaModelUtilities.getGM2MMetaModelUtilities();
		IMDFModelBridge bridge = element.mdfGetOutermostPackage().getBridge();
		Set<String> roleNames = metaModelUtilities.getRoleNamesForClassifierName(nsURI, classifiersName, bridge);
		MofClass typeClass = getTypeClass(element);
		for (String roleName : roleNames) {
			AssociationEnd oppositeEnd = getOppositeAssocioationEnd(metaModelUtilities, typeClass, roleName, bridge);
			// Only relations whose opposite end can hold more than one value are cleared;
			// relations whose opposite end is single-valued are kept.
			if (oppositeEnd != null && oppositeEnd.getMultiplicity().getUpper() != 1) {
				Object value = getAttributeValueFromMDFObject(element, roleName);
				if (value != null) {
					if (value instanceof Collection) {
						((Collection<?>) getAttributeValueFromMDFObject(element, roleName)).clear();
					} else {
						element.mdfSetValue(roleName, null);
					}
				}
			}
		}
	}

	public static void copyAllPossibleMetainfos(MDFObject to, MDFObject from) {
		// Meta infos are copied only when both objects are ChangeTrackable; otherwise this does
		// nothing.
		if (!(to instanceof ChangeTrackable) || !(from instanceof ChangeTrackable)) {
			return;
		}

		ChangeTrackable from2 = (ChangeTrackable) from;
		ChangeTrackable to2 = (ChangeTrackable) to;

		to2.setLockStatus(from2.isLocked());
		to2.setSharedLockStatus(from2.isSharedLocked());
		to2.setCheckoutStatus(from2.isCheckedout());
		to2.setDBCheckoutStatus(from2.isCheckedoutInDatabase());
		to2.setNewestRevisionStatus(from2.isNewestRevision());
		to2.setRecreatedLocallyStatus(from2.isRecreatedLocally());
	}

	public static void setSameParentOfElement(MDFObject element, MDFObject neu) {
		setSameParentOfElement(element, neu, true);
	}

	/**
	 * Tries to set the new object on the same position (parent+attributeName) as
	 * the old element.
	 * 
	 * @param element
	 *            the old element
	 * @param neu
	 *            the new object
	 * @param replaceExisting
	 *            if this is true and the new object is allowed as value at this
	 *            position, the old element is removed
	 */
	public static void setSameParentOfElement(MDFObject element, MDFObject neu, boolean replaceExisting) {
		MDFObjectImpl refImmediateComposite = (MDFObjectImpl) element.refImmediateComposite();
		String mdfGetImmediateCompositeAttribute;
		if (refImmediateComposite != null) {
			mdfGetImmediateCompositeAttribute = element.mdfGetImmediateCompositeAttribute();
			Class<?> type = refImmediateComposite.mdfGetFeatureType(mdfGetImmediateCompositeAttribute);
			if (Collection.class.isAssignableFrom(type)) {
				if (List.class.isAssignableFrom(type)) {
					Class<?> elementType = refImmediateComposite
							.mdfGetFeatureElementType(mdfGetImmediateCompositeAttribute);
					List<Object> list = (List<Object>) refImmediateComposite.mdfGetValue(mdfGetImmediateCompositeAttribute);
					// The index is taken before removal so that the new object takes exactly the
					// old element's position.
					int index = list.indexOf(element);
					// A new object whose type does not fit the feature is silently not inserted,
					// and the old element stays in place.
					if (elementType.isAssignableFrom(neu.getClass())) {
						if (replaceExisting)
							list.remove(index);
						list.add(index, neu);
					}
				} else {
					Class<?> elementType = refImmediateComposite
							.mdfGetFeatureElementType(mdfGetImmediateCompositeAttribute);
					if (elementType.isAssignableFrom(neu.getClass())) {
						List<Object> list = (List<Object>) refImmediateComposite.mdfGetValue(mdfGetImmediateCompositeAttribute);
						if (replaceExisting)
							list.remove(element);
						list.add(neu);
					}
				}
			} else if (type.isAssignableFrom(neu.getClass())) {
				refImmediateComposite.mdfSetValue(mdfGetImmediateCompositeAttribute, neu);
			}
		}

	}

	public static void addToParent(MDFFeatured object, MDFFeatured parent, String attributeName) {
		Class<?> type = parent.mdfGetFeatureType(attributeName);
		if (Collection.class.isAssignableFrom(type)) {
			// A collection-typed feature is assumed to be a List here.
			List<Object> list = (List<Object>) parent.mdfGetValue(attributeName);
			list.add(object);
		} else {
			parent.mdfSetValue(attributeName, object);
		}
	}

	public static void removeFromParent(MDFObject element) {
		MDFObjectImpl refImmediateComposite = (MDFObjectImpl) element.refImmediateComposite();
		String mdfGetImmediateCompositeAttribute;
		if (refImmediateComposite != null) {
			mdfGetImmediateCompositeAttribute = element.mdfGetImmediateCompositeAttribute();
			Class<?> type = refImmediateComposite.mdfGetFeatureType(mdfGetImmediateCompositeAttribute);
			if (Collection.class.isAssignableFrom(type)) {
				List<Object> list = (List<Object>) refImmediateComposite.mdfGetValue(mdfGetImmediateCompositeAttribute);
				list.remove(element);
			} else {
				refImmediateComposite.mdfSetValue(mdfGetImmediateCompositeAttribute, null);
			}
		}
	}

	static class ElementSnapshot {

		public ElementSnapshot(MDFObject element) {
			super();
			xmiId = element.mdfGenXmiId();
			composedUUID = ComposedUUIDParser.parseComposedUUID(element.getUUID());
			// Taken before deletion, because the old element's container and identifiers cannot be
			// read once it has been removed.
			containedInInstance = element.mdfGetMDFContainer() instanceof MContainerInstance;
			containerRoot = element.mdfIsMDFContainerRoot();
		}

		private ComposedUUID composedUUID;
		private String xmiId;
		private boolean containedInInstance;
		private boolean containerRoot;
	}

	private static void replaceElement(ElementSnapshot elementSnapshot, MDFObject element, boolean isVersionable) {
		String objectUUID = elementSnapshot.composedUUID.getObjectUUID();
		String xmiId = elementSnapshot.xmiId;
		ComposedUUID composedUUID = elementSnapshot.composedUUID;
		boolean containedInInstance = elementSnapshot.containedInInstance;
		boolean containerRoot = elementSnapshot.containerRoot;

		((MDFObjectImpl) element).mdfInternalSetXmiId(xmiId);
		((MDFObjectImpl) element).mdfInternalSetUUID(objectUUID);
		// The UUID is re-read after setting it, because the root flag must come from the element's
		// current UUID and not from the snapshot.
		ComposedUUID composedUUID2 = ComposedUUIDParser.parseComposedUUID(element.getUUID());
		// Only a versionable container root moves its container type to the snapshot's revision
		// and branch; other elements keep the container's current state.
		if (isVersionable && composedUUID2.isRoot()) {
			element.mdfGetMDFContainer().mdfGetContainerType().mdfMorphToRevisionBranch(
					composedUUID.getRevision(), composedUUID.getBranchUUID(), true);
		}
		// A reuse sequence of zero means the element was not a reuse, so the UUID just set is left
		// unchanged; a positive sequence is copied onto the freshly parsed UUID.
		if (composedUUID.getLocalReuseSequence() > 0) {
			composedUUID2 = ComposedUUIDParser.parseComposedUUID(element.getUUID());
			composedUUID2.setLocalReuseSequence(composedUUID.getLocalReuseSequence());
			((MDFObjectImpl) element).mdfInternalSetUUID(composedUUID2.toString());
		}
		// The container is rebound only when the old element was the root of a container instance
		// and the new element now is too; otherwise the context UUIDs of other objects are left
		// alone.
		if (containedInInstance && containerRoot && element.mdfIsMDFContainerRoot()
				&& element.mdfGetMDFContainer() instanceof MContainerInstance) {
			MContainerInstance mContainerInstance = (MContainerInstance) element.mdfGetMDFContainer();
			for (MDFObject containedObject : (Collection<MDFObject>) mContainerInstance.mdfGetContained()) {
				// Every contained object takes the old context UUID so that its composed UUID
				// matches the container's identity again.
				ComposedUUID composedUUID3 = ComposedUUIDParser.parseComposedUUID(containedObject.getUUID());
				composedUUID3.setContextUUID(composedUUID.getContextUUID());
				((MDFObjectImpl) containedObject).mdfInternalSetUUID(composedUUID3.toString());
			}

			// The container is removed from the reused-container registry before its UUID and
			// reuse sequence change and added back afterwards, so it is registered under the new
			// key rather than the old one.
			mContainerInstance.mdfGetOutermostPackage().removeReusedContainer(mContainerInstance);
			((MContainerInstanceImpl) mContainerInstance).setUUID(composedUUID.getContextUUID());
			((MContainerInstanceImpl) mContainerInstance).mdfSetLocalReuseSequence(composedUUID.getLocalReuseSequence());
			mContainerInstance.mdfGetOutermostPackage().addReusedContainer(mContainerInstance);

			((MDFObjectImpl) element).mdfUpdateUUIDForContainer(true);

			// Because of operator precedence, a branch UUID alone triggers the morph even when the
			// element is not versionable.
			if ((isVersionable && composedUUID.getRevision() != null) || composedUUID.getBranchUUID() != null) {
				element.mdfMorphToRevisionBranch(new MDFObject.IRevisionIncrementor() {
					@Override
					public String incrementRevision(String rev) {
						// The incrementor ignores the given revision and always returns the
						// snapshot revision, so the morph restores the old revision instead of
						// advancing it.
						return composedUUID.getRevision();
					}
				}, composedUUID.getBranchUUID(), false, false);
			}
		}
	}

	/**
	 * Deletes the given element together with all objects gathered for deletion
	 * by the {@link DeletePropagationHelper}.
	 * 
	 * @param element
	 *            the element to delete
	 * @return The collection of all deleted objects.
	 */
	public static Collection<RefObject> deleteElement(MDFObject element) {
		Collection<RefObject> deleted = DeletePropagationHelper.gatherObjectsToDelete(element);

		try {
			// Objects that an earlier deletion has already removed are skipped, so one cascade is
			// not deleted twice.
			for (RefObject del : deleted) {
				if (!del.refIsRemoved())
					del.refDelete();
			}
		} catch (GIllegalModelAccessException e) {
			// A failed deletion is only logged; the whole gathered collection is returned even if
			// some objects were not deleted.
			Log.logException("An error occured during deletion.", e);
		}

		return deleted;
	}

	/**
	 * Interface to decouple the MDF object creation for the interface class method
	 * and the metamodel metaclass string method.
	 * 
	 * @param <T_Classification>
	 *            the classifier descriptor type.
	 */
	public interface IMDFObjectCreator<T_Classification> {

		/**
		 * Creates a MDFObject of the given classifier class for the given MDF Model.
		 * 
		 * @param mdfModel
		 *            the model in which the object should be created
		 * @param classification
		 *            the classifier of the object to create
		 */
		MDFObject create(MDFOutermostPackage mdfModel, T_Classification classification) throws GModelBridgeException;

	}

	/**
	 * MDFObject creator for interface classes extending {@link MDFObject} using the
	 * interface classes {@link Class} instance as classification method.
	 */
	public static final IMDFObjectCreator<Class<? extends MDFObject>> INTERFACE_CLASS_MDF_OBJECT_CREATOR;

	/**
	 * {@link IMDFObjectCreator} implementation which uses instances of
	 * {@link String} as classification method
	 */
	public static final IMDFObjectCreator<String> CLASSIFIER_STRING_MDF_OBJECT_CREATOR;

	/**
	 * Replaces the classifier of the given element by creating a new element of
	 * the given classification for it (and for all its reuses if requested),
	 * copying attributes, meta infos and relations, and deleting the old elements.
	 * The new elements take over the UUID and XMI id of the elements they replace.
	 * 
	 * @param <T_Classification>
	 *            the classifier type
	 * @param element
	 *            the element to replace
	 * @param classification
	 *            the classifier of the new element
	 * @param classCreator
	 *            creator for the new MDF Objects
	 * @param replace
	 *            if true, the new element is put at the position of the old
	 *            element in its parent
	 * @param parentByElement
	 *            if not null, maps an old element to the attribute name and the
	 *            parent the new element is added to
	 * @param includeAllReuses
	 *            if true, all reuses of the element are replaced
	 * @return the element replacing the given one, or <code>null</code>
	 */
	public static <T_Classification> MDFObject replaceClassifier(final MDFObject element,
			final T_Classification classification, final IMDFObjectCreator<T_Classification> classCreator,
			final boolean replace, final Map<MDFObject, Pair<String, MDFObject>> parentByElement,
			final boolean includeAllReuses, final boolean isVersionable) throws GModelBridgeException {
		final MDFObject oldElement = element;
		if (element != null) {
			// With access checking on, both the element and its immediate composite must be
			// checked out, since the replacement is inserted into that composite.
			if (element.mdfGetOutermostPackage().isCheckAccess() && (!element.mdfIsCheckedOut()
					|| (element.refImmediateComposite() != null && !element.refImmediateComposite().mdfIsCheckedOut())))
				throw new GIllegalModelAccessException("Element is not allowed to change, because it is checked in.",
						element);

			final Set<? extends MDFObject> reuses = includeAllReuses ? getReUsesOfObject(element)
					: Collections.singleton(element);
			// Several reuses without reattaching to a parent would leave every new element
			// detached, so this case is rejected before anything is created.
			if (reuses.size() > 1 && !replace) {
				throw new IllegalArgumentException(MessageFormat.format(
						"Object {0}:{1}/{2} has more than one reuse. In order to replace it with the classifier {3} reattach-to-parent has to be true.",
						element.mdfGetInterfaceClass(), element.getUUID(), element.getXMIID(), classification));
			}

			try {
				// All creation, copying and deletion runs with container synchronisation disabled,
				// so containers are not synchronised while old and new elements exist side by
				// side.
				return ((MDFOutermostPackageImpl) element.mdfGetOutermostPackage()).runDisabledSyncContainers(
						new Callable<MDFObject>() {

							private MDFObject replacement = null;

							@Override
							public MDFObject call() throws Exception {
								Map<MDFObject, ElementSnapshot> snapshots = new HashMap<MDFObject, ElementSnapshot>();
								// One UUID scope is shared by all reuses: the same revision, root
								// flag, object UUID and, with branch support, the same branch.
								final ComposedUUID uuidScope = new ComposedUUID();
								uuidScope.setRevision(oldElement.mdfGetRevision());
								uuidScope.setRoot(oldElement.mdfIsMDFContainerRoot());
								uuidScope.setObjectUUID(UUIDFactory.createUUID());

								if (oldElement.mdfGetOutermostPackage().getDB().getDatabaseSupportKnowledge()
										.hasBranchSupport())
									uuidScope.setBranchUUID(oldElement.mdfGetBranch());

								for (MDFObject reuse : reuses) {
									String scopedUUID = uuidScope.toString();
									MDFObject neu = classCreator.create(reuse.mdfGetOutermostPackage(), classification);
									// The XMI id must exist before the old element's identifiers
									// are restored onto the new one at the end.
									neu.getXMIID(); // force xmi id generation

									if (neu.getUUID() == null)
										neu.mdfSetUUID(scopedUUID);

									// Reuses already removed get no copy and no snapshot, but a
									// new element is still created for them, and the returned
									// replacement may be that uncopied object.
									if (!reuse.refIsRemoved()) {
										MDFObjectUtil.copyAllPossibleAttributes(neu, reuse);
										MDFObjectUtil.copyAllPossibleMetainfos(neu, reuse);
										MDFObjectUtil.copyAllPossibleRelations(neu, reuse, true);
										if (parentByElement != null) {
											Pair<String, MDFObject> pair = parentByElement.get(reuse);
											if (pair != null)
												MDFObjectUtil.addToParent(neu, pair.getValue2(), pair.getValue1());
										} else if (replace) {
											MDFObjectUtil.setSameParentOfElement(reuse, neu);
											// A new element left without a composite in a
											// container type is turned into a container instance,
											// so it does not stay unattached.
											if (neu.refImmediateComposite() == null
													&& neu.mdfGetMDFContainer() instanceof MContainerType
													&& neu.mdfIsPossibleMDFContainerRoot()) {
												((MDFObjectImpl) neu).morphToInstance(null);
											}
										} else {
											// Elements that stay unattached each get a fresh
											// context UUID, so reuses sharing the scoped object
											// UUID still differ in their composed UUID.
											ComposedUUID newComposedUUID = uuidScope.clone();
											newComposedUUID.setContextUUID(UUIDFactory.createUUID());
											((MDFObjectImpl) neu).mdfInternalSetUUID(newComposedUUID.toString());
										}

										snapshots.put(neu, new ElementSnapshot(reuse));
									}
									if (reuse == oldElement) {
										replacement = neu;
									}

								}

								// The old elements are deleted only after all new ones exist,
								// because copying relations and snapshotting still read from them.
								for (MDFObject reuse : reuses) {
									reuse.mdfDeleteInContext();
								}

								// The old UUID and XMI id are written back only after the
								// deletion, so the old and new elements never hold the same
								// identifiers at the same time.
								for (Map.Entry<MDFObject, ElementSnapshot> snapshot : snapshots.entrySet()) {
									ElementSnapshot elementSnapshot = snapshot.getValue();
									ComposedUUID composedUUID = elementSnapshot.composedUUID;
									String xmiId = elementSnapshot.xmiId;
									MDFObjectImpl element = (MDFObjectImpl) snapshot.getKey();
									element.mdfInternalSetUUID(composedUUID.toString());
									element.mdfInternalSetXmiId(xmiId);
								}
								return replacement;
							}

						});
			} catch (Exception e) {
				Log.logException("error while replacing classifier", e);
				// Runtime exceptions are passed on to the caller; checked exceptions are only
				// logged and lead to a null result.
				if (e instanceof RuntimeException)
					throw (RuntimeException) e;
				return null;
			}
		}
		return null;
	}

	public static MDFObject replaceClassifier(final MDFObject element, final String classType, final boolean replace,
			final Map<MDFObject, Pair<String, MDFObject>> parentByElement) throws GModelBridgeException {
		return replaceClassifier(element, classType, replace, parentByElement, true, false);
	}

	public static MDFObject replaceClassifier(final MDFObject element, final String classType, final boolean replace,
			final Map<MDFObject, Pair<String, MDFObject>> parentByElement, final boolean includeAllReuses,
			final boolean isVersionable) throws GModelBridgeException {
		return replaceClassifier(element, classType, CLASSIFIER_STRING_MDF_OBJECT_CREATOR, replace, parentByElement,
				includeAllReuses, isVersionable);
	}

	public static MDFObject replaceClassifier(final MDFObject element, final Class<? extends MDFObject> classType,
			final boolean replace, final Map<MDFObject, Pair<String, MDFObject>> parentByElement)
			throws GModelBridgeException {
		return replaceClassifier(element, classType, INTERFACE_CLASS_MDF_OBJECT_CREATOR, replace, parentByElement,
				true, false);
	}

	/**
	 * Creates a copy of the given element with its attributes and relations and a
	 * new UUID and XMI id.
	 * 
	 * @param element
	 *            the element to be copied
	 * @return the new element, or <code>null</code> if it could not be created
	 */
	public static MDFObject copyElement(MDFObject element) {
		MDFObject copy = null;

		if (element != null) {
			String classname = element.refGetType();
			IModelBridge bridge = element.mdfGetOutermostPackage().getBridge();

			try {
				copy = (MDFObject) bridge.createMDFObjectByName(classname);
			} catch (GModelBridgeException e) {
				Log.errorMessage("Could not create element of type {0}", classname);
			}
			if (copy != null) {
				copyAllPossibleAttributes(copy, element);
				copyAllPossibleRelations(copy, element, false);

				// The copy gets a fresh UUID, so it never shares identity with the source.
				copy.mdfSetUUID(UUIDFactory.createUUID());
				copy.mdfGenXmiId();
			}
		}
		return copy;
	}

	public static IStatus mergeObjects(MDFObject keep, MDFObject deprecated) {
		return mergeObjects(keep, deprecated, null);
	}

	public static MultiStatus mergeObjects(MDFObject keep, MDFObject deprecated, MultiStatus multiStatus) {
		return mergeObjects(keep, deprecated, multiStatus, true);
	}

	public static MultiStatus mergeObjects(MDFObject keep, MDFObject deprecated, MultiStatus multiStatus,
			boolean checkTypes) {
		MultiStatus result = multiStatus;
		if (result == null)
			result = new MultiStatus("vellavex.mdf", 0,
					Messages.getString("MDFObjectUtil.merge.multiStatus.message"), null);

		// Objects of different types are merged only when the type check is switched off.
		boolean abort = !MDFObjectUtil.getTypeClass(keep).equals(MDFObjectUtil.getTypeClass(deprecated));
		if (!checkTypes)
			abort = false;
		// Merging an object with itself is cancelled like a type mismatch, with a cancel status
		// instead of an exception.
		if (!abort && !keep.equals(deprecated)) {
			MofClass commonClass = MDFObjectUtil.getTypeClass(keep);
			List<AssociationEnd> supportedRelations = MDFObjectUtil.getAvailableChildrensAssociationEnd(commonClass);
			for (AssociationEnd end : supportedRelations) {
				// Single-valued children present on both sides are merged first, recursively, so
				// the child that is kept absorbs the deprecated one before its relations move
				// over.
				if (end.getMultiplicity().getUpper() == 1) {
					MDFObject neu = (MDFObject) keep.mdfGetValue(end.getName());
					if (neu != null) {
						MDFObject old = (MDFObject) deprecated.mdfGetValue(end.getName());
						if (old != null) {
							if (!neu.equals(old)) {
								result = mergeObjects(neu, old, result);
							}
						}
					}
				}
			}
			MDFObjectUtil.copyAllPossibleAttributes(keep, deprecated);
			MDFObjectUtil.copyAllPossibleRelations(keep, deprecated, true, false);

			// If deletion is refused because an object is protected, the merge still counts as
			// done but a warning is added to the status.
			if (!deprecated.refIsRemoved()) {
				try {
					deprecated.mdfDeleteInContext();
				} catch (GIllegalModelAccessException e) {
					String message = Messages.getString("MDFObjectUtil.mergeAborted.notModifyable.message", //$NON-NLS-1$
							e.getProtectedObject().getUUID(), e.getProtectedObject().refGetType());
					Log.errorMessage(message, e.getProtectedObject());
					result.add(new ResultStatus(IStatus.WARNING, "vellavex.mdf", message, e,
							e.getProtectedObject()));
				}
			}
		} else {
			result.add(new Status(IStatus.CANCEL, "vellavex.mdf",
					Messages.getString("MDFObjectUtil.mergeCancelled.message", keep.getUUID(), deprecated.getUUID()))); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Merges the deprecated element and its reuses into the kept element.
	 * 
	 * @param keep
	 *            the element to keep
	 * @param deprecated
	 *            the element to merge into the kept element
	 * @return the status of the merge
	 */
	public static IStatus mergeReusedObjects(MDFObject keep, MDFObject deprecated) {
		return mergeReusedObjects(keep, deprecated, null, true);
	}

}
