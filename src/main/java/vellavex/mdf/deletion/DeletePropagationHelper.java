/*
 * Computes every model object that has to be removed along with a root object, and checks write
 * access along the way. computeDeletionSet walks the references depth-first from the root.
 * Composite or unresolved ends pull their targets in, and other ends pull in a target only when
 * losing these objects would push it under its required minimum count. Registered
 * IDeletionPropagator OSGi services can add further objects. Those services are fetched from the
 * bundle context and released again before a status is returned. The public methods either throw
 * DeletionPropagationFailedException on an authority error or, in getDeletePropagationResult, sort
 * each root's set into deletable or protected elements.
 */
package vellavex.mdf.deletion;

import vellavex.log.Log;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.exception.DeletionPropagationFailedException;
import vellavex.utilities.collections.Ref;
import vellavex.utilities.status.IResultStatus;
import vellavex.utilities.status.ResultStatus;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.jmi.model.AggregationKind;
import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MultiplicityType;
import javax.jmi.reflect.RefObject;

import almeRel.DeleteableChecks;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public final class DeletePropagationHelper {

	/**
	 * Shared text for every authority failure, used both in error statuses and in thrown
	 * DeletionPropagationFailedExceptions.
	 */
	private static String authorityErrorMessage = "Delete propagation rejected as artifact is protected by authority control";

	/**
	 * This method computes a RefObject set for deletion
	 * 
	 * @param rootElement
	 * @return a IResultStatus for possible error checking
	 */
	private static IResultStatus<Set<RefObject>> computeDeletionSet(
			final MDFObject rootElement) {
		/* initialize */
		final Set<RefObject> deletionSet = new LinkedHashSet<RefObject>();
		// A null or already removed root yields an OK status with an empty set, so callers delete
		// nothing.
		if (rootElement == null || rootElement.refIsRemoved()) {
			return ResultStatus.createOK(deletionSet);
		}

		// The root is added before the write check, so it is first in the insertion-ordered set;
		// gatherObjectsToDelete(MDFObject) relies on this to name the root in its exception.
		deletionSet.add(rootElement);
		/* check write access */
		if (!rootElement.hasWriteAccess()) {
			return ResultStatus.createError(authorityErrorMessage,
					deletionSet, 4);
		}
		/* here we fetch all deletion propagators registered. */
		Set<IDeletionPropagator> propagators = getDeletionPropagators();
		// One map is reused for all popped objects and cleared before each fill.
		final Map<String, Object> references = new LinkedHashMap<String, Object>();

		// Depth-first worklist. An object may be pushed more than once, but checkedObjects keeps
		// every branch from pushing already visited objects again.
		final Stack<RefObject> toCheck = new Stack<RefObject>();
		toCheck.push(rootElement);
		final Set<MDFObject> checkedObjects = new HashSet<MDFObject>();
		while (!toCheck.isEmpty()) {

			// Only MDFObjects are ever pushed, so the cast holds.
			final MDFObject toDelete = (MDFObject) toCheck.pop();
			references.clear();
			toDelete.mdfGetReferences(references);
			checkedObjects.add(toDelete);
			/* propagate deletion */

			for (final Map.Entry<String, Object> entry : references.entrySet()) {
				// get associationEnd and direction Infos.
				final MDFOutermostPackageImpl outermostPackage = (MDFOutermostPackageImpl) toDelete
						.mdfGetOutermostPackage();
				final Object fo;
				try {
					// The reference value is read with authority management disabled, so protected
					// targets are still found and judged; a null value means nothing is referenced
					// and the entry is skipped.
					final Object tmp = outermostPackage
							.runAuthorityManagementDisabled(new java.util.concurrent.Callable<Object>() {
								public Object call() throws Exception {
									return entry.getValue();
								}
							});
					if (tmp == null) {
						continue;
					}
					fo = tmp;

					// The key is resolved to this object's own end, and the opposite end describes
					// how the referenced objects relate back to it.
					AssociationEnd assEnd = MDFObjectUtil
							.getOppositeAssociationEnd(DeleteableChecks
									.getCachedAssociationEnd(entry.getKey(), toDelete));
					AggregationKind aggType = null;
					if (assEnd != null) {
						aggType = assEnd.getAggregation();
					}
					// When the opposite end is composite, or no end could be resolved, every
					// referenced object is added and pushed without a write check or a
					// multiplicity test.
					if (AggregationKindEnum.COMPOSITE.equals(aggType)
							|| assEnd == null) {
						if (fo instanceof Collection<?>) {
							final Collection<?> fotmp = (Collection<?>) fo;
							// The collection is also walked with authority management disabled,
							// matching how the value was read.
							outermostPackage
									.runAuthorityManagementDisabled(new java.util.concurrent.Callable<Void>() {
										public Void call() throws Exception {
											for (Iterator<?> fotmpIter = fotmp
													.iterator(); fotmpIter
													.hasNext();) {
												final MDFObject fotmpElement = (MDFObject) fotmpIter
														.next();
												deletionSet.add(fotmpElement);
												if (!checkedObjects.contains(fotmpElement)) {
													toCheck.push(fotmpElement);
												}
											}
											return null;
										}
									});

						} else {
							deletionSet.add((MDFObject) fo);
							if (!checkedObjects.contains(fo)) {
								toCheck.push((RefObject) fo);
							}
						}

					} else {
						// For a non-composite end, only a lower bound above zero on the opposite
						// side makes the referenced objects follow the deletion.
						final MultiplicityType oppositeMultiplicity = assEnd
								.getMultiplicity();
						// only a lower bound above zero can be broken by the deletion
						final int lowerMultiplicity = oppositeMultiplicity
								.getLower();

						if (lowerMultiplicity > 0) {
							if (fo instanceof Collection<?>) {
								for (MDFObject foelement : (Collection<MDFObject>) fo) {
									if (!checkedObjects.contains(foelement)) {
										// An upper bound of -1 means unbounded, so this branch
										// covers many-valued opposite ends, where the target only
										// follows if too few of its other references survive.
										if (oppositeMultiplicity.getUpper() == -1
												|| oppositeMultiplicity
														.getUpper() > 1) {
											if (wouldBreakLowerBound(
													foelement,
													assEnd.getName(),
													lowerMultiplicity,
													deletionSet)) {
												// A target without write access aborts the whole
												// computation, unless the root is among its parents,
												// in which case it goes down with the root anyway.
												final Set<MDFObject> parents = MDFObjectUtil
														.getAllParents(foelement);
												if (!foelement
														.hasWriteAccess()
														&& !parents
																.contains(rootElement)) {
													releaseDeletionPropagators();
													return ResultStatus
															.createError(
																	authorityErrorMessage,
																	deletionSet,
																	4);
												}
												// The target is pushed so its own references and
												// propagators are examined on a later pass.
												toCheck.push(foelement);
												deletionSet.add(foelement);
											}
										} else {
											final Set<MDFObject> parents = MDFObjectUtil
													.getAllParents(foelement);
											if (!foelement.hasWriteAccess()
													&& !parents
															.contains(rootElement)) {
												releaseDeletionPropagators();
												return ResultStatus
														.createError(
																authorityErrorMessage,
																deletionSet,
																4);
											}
											toCheck.push(foelement);
											deletionSet.add(foelement);
										}

									}
								}
							} else {
								// A single-valued reference gets the same checks as one collection
								// element; values that are not MDFObjects are ignored.
								if (fo instanceof MDFObject) {
									final MDFObject foelement = (MDFObject) fo;
									if (!checkedObjects.contains(foelement)) {
										if (oppositeMultiplicity.getUpper() == -1
												|| oppositeMultiplicity
														.getUpper() > 1) {
											if (wouldBreakLowerBound(
													foelement,
													assEnd.getName(),
													lowerMultiplicity,
													deletionSet)) {
												final Set<MDFObject> parents = MDFObjectUtil
														.getAllParents(foelement);
												if (!foelement
														.hasWriteAccess()
														&& !parents
																.contains(rootElement)) {
													releaseDeletionPropagators();
													return ResultStatus
															.createError(
																	authorityErrorMessage,
																	deletionSet,
																	4);
												}
												deletionSet.add(foelement);
												toCheck.push(foelement);
											}
										} else {
											final Set<MDFObject> parents = MDFObjectUtil
													.getAllParents(foelement);
											if (!foelement.hasWriteAccess()
													&& !parents
															.contains(rootElement)) {
												releaseDeletionPropagators();
												return ResultStatus
														.createError(
																authorityErrorMessage,
																deletionSet,
																4);
											}
											deletionSet.add(foelement);
											toCheck.push(foelement);
										}
									}

								}

							}
						}
					}

				} catch (GIllegalModelAccessException modelEx) {
					// Services are released before each exception leaves, because the normal
					// release at the end is skipped.
					releaseDeletionPropagators();
					throw new DeletionPropagationFailedException(modelEx,
							rootElement);
				} catch (Exception e) {
					releaseDeletionPropagators();
					throw new RuntimeException(
							"Exception caught were no exception should occur",
							e);
				}

			}
			/* if the deletion propagators say the element is to be deleted, add it */
			for (IDeletionPropagator propagator : propagators) {
				// Propagators run for every popped object after its references. Their extra
				// objects need write access with no parent exemption, unlike the lower-bound case.
				Set<MDFObject> additionalDeletees = propagator
						.propagateDeletion(toDelete, rootElement);
				for (MDFObject additionalDeletee : additionalDeletees) {
					if (!checkedObjects.contains(additionalDeletee)) {
						if (!additionalDeletee.hasWriteAccess()) {
							releaseDeletionPropagators();
							return ResultStatus.createError(
									authorityErrorMessage, deletionSet,
									4);
						}
						toCheck.push(additionalDeletee);
						deletionSet.add(additionalDeletee);
					}
				}

			}

		}
		// Normal completion releases the services fetched at the start.
		releaseDeletionPropagators();
		return ResultStatus.createOK(deletionSet);
	}

	/**
	 * Returns the service instances currently registered under IDeletionPropagator, fetching each
	 * through getService. It returns an empty set when there is no activator or no registration,
	 * and after a filter failure it returns whatever was collected so far.
	 */
	private static Set<IDeletionPropagator> getDeletionPropagators() {
		Set<IDeletionPropagator> retVal = new HashSet<IDeletionPropagator>();
		// Outside OSGi (no activator) no propagator is registered.
		if (MDFActivator.getDefault() == null) {
			return retVal;
		}
		BundleContext bundleContext = MDFActivator.getDefault().getBundle()
				.getBundleContext();
		try {
			ServiceReference[] serviceReference = bundleContext
					.getServiceReferences(IDeletionPropagator.class.getName(),
							null);
			if (serviceReference == null || serviceReference.length == 0) {
				return Collections.emptySet();
			}
			for (ServiceReference curr : serviceReference) {
				/* activates the ServiceReference if it is not active */
				retVal.add((IDeletionPropagator) bundleContext
						.getService(curr));
			}
		} catch (InvalidSyntaxException e) {
			Log.logException("failed to filter for metamodel", e);
		}

		return retVal;
	}

	/**
	 * Looks the references up again and calls ungetService on each one, balancing the getService
	 * calls made in getDeletionPropagators.
	 */
	private static void releaseDeletionPropagators() {
		if (MDFActivator.getDefault() == null) {
			return;
		}
		BundleContext bundleContext = MDFActivator.getDefault().getBundle()
				.getBundleContext();

		try {
			ServiceReference[] serviceReference = bundleContext
					.getServiceReferences(IDeletionPropagator.class.getName(),
							null);
			if (serviceReference == null || serviceReference.length == 0) {
				return;
			}
			for (ServiceReference curr : serviceReference) {
				/* releases the service */
				bundleContext.ungetService(curr);
			}
		} catch (InvalidSyntaxException e) {
			Log.logException("failed to filter for metamodel", e);
		}

	}

	/**
	 * Reads propertyName on object, which is the opposite end's name, and counts its values that
	 * are not in deletionSet. It returns true when that count is below lowerBound, and false for
	 * an already removed object.
	 */
	private static boolean wouldBreakLowerBound(final MDFObject object,
			final String propertyName, final int lowerBound,
			final Set<RefObject> deletionSet) {
		if (object.refIsRemoved()) {
			return false;
		}
		try {
			final MDFOutermostPackageImpl opkg = (MDFOutermostPackageImpl) object
					.mdfGetOutermostPackage();
			return opkg
					.runAuthorityManagementDisabled(new java.util.concurrent.Callable<Boolean>() {

						public Boolean call() throws Exception {
							// Example: lowerBound 1 and the property holds A and B. With only A in
							// deletionSet the count is 1, which is not below 1, so the result is
							// false; with both in the set the count is 0 and the result is true.
							int notToBeDeleted = 0;
							Object value = object.mdfGetValue(propertyName);
							if (value instanceof Collection<?>) {
								for (MDFObject mdfObject : (Collection<MDFObject>) value) {
									if (!deletionSet.contains(mdfObject)) {
										notToBeDeleted++;
									}
								}
							} else {
								if (value instanceof MDFObject) {
									MDFObject mdfObject = (MDFObject) value;
									if (!deletionSet.contains(mdfObject)) {
										notToBeDeleted++;
									}
								}
							}
							if (notToBeDeleted < lowerBound) {
								return true;
							} else {
								return false;
							}
						}
					}).booleanValue();
		} catch (Exception e) {
			// Any failure inside the callable is rethrown unchecked.
			throw new RuntimeException(
					"Exception thrown were no exception should be trown", e);
		}
	}

	/**
	 * Computes the root's deletion set, throwing on authority errors, and may merge the deletion
	 * sets of reuses. With removeReUses and recursive, reuses are only considered if the root's
	 * immediate composite is reused. With removeReUses and not recursive, the root's own reuses
	 * are used. In either case a reuse without write access throws before anything is merged.
	 */
	public static Collection<RefObject> gatherObjectsToDelete(
			final MDFObject rootElement, final boolean removeReUses,
			final boolean recursive) {
		rootElement.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(rootElement);
		Set<RefObject> results = gatherObjectsToDelete(rootElement);
		if (removeReUses) {
			if (recursive
					&& rootElement.refImmediateComposite() != null
					&& MDFObjectUtil.isReUsed(rootElement
							.refImmediateComposite())) {
				final Collection<MDFObject> reUses = new HashSet<MDFObject>();
				if (rootElement.mdfIsMDFContainerRoot()) {
					// The Runnable cannot return a value, so the found reuses are passed out
					// through a Ref.
					final Ref reusesRef = new Ref();
					MDFOutermostPackageImpl pkg = ((MDFOutermostPackageImpl) rootElement
							.mdfGetOutermostPackage());
					pkg
							.runAuthorityManagementDisabled(new java.lang.Runnable() {
								@SuppressWarnings("unchecked")
								public void run() {
									Set<MDFObject> reUses = MDFObjectUtil
											.getReusesOfObjectWithSameLRS(
													rootElement, false);
									reusesRef.setValue(reUses);
								}
							});
					// A container root looks up reuses with the same LRS, and each one must have
					// write access.
					for (MDFObject reusee : (Set<MDFObject>) reusesRef
							.getValue()) {
						if (reusee.hasWriteAccess()) {
							continue;
						}
						throw new DeletionPropagationFailedException(
								authorityErrorMessage, rootElement);
					}
					reUses.addAll((Set<MDFObject>) reusesRef.getValue());
				} else {
					final Ref ref = new Ref();
					MDFOutermostPackageImpl pkg = ((MDFOutermostPackageImpl) rootElement
							.mdfGetOutermostPackage());
					pkg
							.runAuthorityManagementDisabled(new java.lang.Runnable() {
								@SuppressWarnings("unchecked")
								public void run() {
									Set<MDFObject> reUses = MDFObjectUtil
											.getReUsesOfObject(rootElement,
													false, recursive);
									ref.setValue(reUses);
								}
							});
					for (MDFObject reUse : (Set<MDFObject>) ref.getValue()) {
						if (!reUse.hasWriteAccess()) {
							throw new DeletionPropagationFailedException(
									authorityErrorMessage, rootElement);
						}
					}
					reUses.addAll((Set<MDFObject>) ref.getValue());
				}
				// Each reuse brings its full deletion set, computed by the same single-root
				// method.
				for (MDFObject reUse : reUses) {
					results.addAll(gatherObjectsToDelete(reUse));
				}
			} else if (!recursive) {
				final Ref ref = new Ref();

				MDFOutermostPackageImpl pkg = ((MDFOutermostPackageImpl) rootElement
						.mdfGetOutermostPackage());
				pkg.runAuthorityManagementDisabled(new java.lang.Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						Set<MDFObject> reUses = MDFObjectUtil.getReUsesOfObject(
								rootElement, false, recursive);
						ref.setValue(reUses);
					}
				});
				for (MDFObject reUse : (Set<MDFObject>) ref.getValue()) {
					if (!reUse.hasWriteAccess()) {
						throw new DeletionPropagationFailedException(
								authorityErrorMessage, rootElement);
					}
				}
				for (MDFObject reUse : (Set<MDFObject>) ref.getValue()) {
					results.addAll(gatherObjectsToDelete(reUse));
				}
			}
		}
		return results;
	}

	/**
	 * Throws on any error status. The exception names the first element of the partial set, which
	 * is the root.
	 */
	public static Set<RefObject> gatherObjectsToDelete(MDFObject rootElement) {
		IResultStatus<Set<RefObject>> deleteStatus = computeDeletionSet(rootElement);
		if (!deleteStatus.isOK()) {
			throw new DeletionPropagationFailedException(authorityErrorMessage,
					(MDFObject) deleteStatus.getResult().iterator()
							.next());
		}
		return deleteStatus.getResult();
	}

	/**
	 * Never throws for authority errors; the partial set from a failed root goes into the
	 * protected elements, and a successful set goes into the deletable elements.
	 */
	public static DeletionPropagationCollectionResult getDeletePropagationResult(
			Collection<? extends RefObject> rootElements) {
		DeletionPropagationCollectionResult result = new DeletionPropagationCollectionResult();

		for (RefObject currRef : rootElements) {
			// A root that is already inside an earlier root's set, deletable or protected, is not
			// computed again.
			if (result.getDeletableElements().contains(currRef)
					|| result.getAuthorityProtectedElements().contains(currRef)) {
				continue;
			}
			MDFObject currObj = (MDFObject) currRef;

			IResultStatus<Set<RefObject>> deleteStatus = computeDeletionSet(currObj);
			if (!deleteStatus.isOK()) {
				// Raw casts let the RefObject sets from the status be added to the MDFObject sets
				// of the result.
				result.getAuthorityProtectedElements().addAll((Collection) deleteStatus.getResult());
			} else {
				result.getDeletableElements().addAll((Collection) deleteStatus.getResult());
			}
		}
		return result;
	}

	/**
	 * Gather all MDFObjects for deletion for the root elements
	 */
	public static Set<RefObject> gatherObjectsToDelete(
			Collection<? extends RefObject> rootElements) {
		// Roots are expanded without reuses. Propagator additions are then gathered once, over the
		// combined set rather than per root.
		Set<RefObject> potentialObjectsToDelete = new HashSet<RefObject>();

		for (RefObject currRef : rootElements) {
			if (potentialObjectsToDelete.contains(currRef)) {
				continue;
			}
			MDFObject currObj = (MDFObject) currRef;
			potentialObjectsToDelete.addAll(gatherObjectsToDelete(currObj,
					false, false));

		}
		/* now gather the output from all IDeletionPropagators */
		potentialObjectsToDelete
				.addAll(gatherAdditionalObjectsToDelete(potentialObjectsToDelete));
		return potentialObjectsToDelete;
	}

	/**
	 * Each propagator sees the whole collection at once, and the services are released before any
	 * expansion. The returned set holds the additions and their own deletion sets but not the
	 * input objects, and it throws if any addition is protected.
	 */
	public static Set<RefObject> gatherAdditionalObjectsToDelete(
			Collection<? extends RefObject> potentialObjectsToDelete) {
		Set<RefObject> additionalObjectsToDelete = new HashSet<RefObject>();
		/* here we get all deletion propagators registered */
		Set<IDeletionPropagator> deletionPropagators = getDeletionPropagators();
		for (IDeletionPropagator propagator : deletionPropagators) {
			additionalObjectsToDelete.addAll(propagator
					.getAdditionalElementsToDelete(potentialObjectsToDelete));
		}
		releaseDeletionPropagators();

		Set<RefObject> potentialObjectsToDelete2 = new HashSet<RefObject>(
				additionalObjectsToDelete);

		/*
		 * gather all objects to delete for the additional elements
		 */
		for (RefObject currRef : additionalObjectsToDelete) {
			MDFObject currObj = (MDFObject) currRef;
			potentialObjectsToDelete2
					.addAll(gatherObjectsToDelete(currObj));
		}
		return potentialObjectsToDelete2;
	}

}
