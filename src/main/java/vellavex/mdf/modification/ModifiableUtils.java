package vellavex.mdf.modification;

import vellavex.log.Log;
import vellavex.mdf.IMDFModelAccess;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.bridge.IMDFMetaModelInfo;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.mdf.util.MDFContextUtil;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.HashSet;

import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility;
import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.MofClass;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;
import almeRel.DeleteLockCollector;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.jallezo.mdf.ext.MDFBaseObject;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFFeatureListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFRelationInfo;

public class ModifiableUtils {

	private static final String CHECKER_ELEMENT_NAME = "isModifyableChecker"; //$NON-NLS-1$

	private static Map<String, IModifiableChecker> checkersByModelName;

	private static IModifiableChecker defaultChecker = null;

	private static IDiagramModifyableChecker diagramChecker = null;

	/**
	 * Returns the Set of {@link ModifiableState}s of the given object.
	 * 
	 * @param obj
	 *            The Object, which state is queried
	 * @return The Set of ModifiableStates of the given Object.
	 */
	public static Set<ModifiableState> getModifiableState(final RefObject obj) {
		return getModifiableState(obj, false);
	}

	/**
	 * Returns the Set of {@link ModifiableState}s of the given object.
	 * 
	 * If the parameter strict is set to true, locks and checkOuts are not ignored.
	 * 
	 * @param obj
	 *            The Object, which state is queried
	 * @return The Set of ModifiableStates of the given Object.
	 */
	public static Set<ModifiableState> getModifiableState(final RefObject obj, final boolean strict) {
		if (obj == null) {
			return ModifiableState.EDITABLE_NOTHING;
		}

		ModifiableObjectWrapper wrapper = new ModifiableObjectWrapper((MDFObject) obj);

		final IMDFModelAccess modelAccess = wrapper.getOutermostPackage().getDB();

		if (modelAccess.isHistoricVersion()) {
			return ModifiableState.EDITABLE_NOTHING;
		}

		Set<ModifiableState> modState = getModifiableState(wrapper);
		// In non-strict mode, LOCKED is added when the package runs with check-in states and locks
		// ignored and the model is online. Callers that test for LOCKED then see the object as
		// locked. With strict set to true, the checker's answer is returned unchanged.
		if (!strict) {
			// If locks are ignored, the LOCKED state is added.
			if (((MDFOutermostPackageImpl) wrapper.getOutermostPackage()).isExecWithIgnoreCheckInStatesAndLocks()
					&& !modelAccess.isInOfflineMode() && !modState.contains(ModifiableState.LOCKED)) {
				// The set is copied before LOCKED is added, because the set from the checker may
				// be unmodifiable. The copy is wrapped as unmodifiable again, so callers cannot
				// change it either.
				final Set<ModifiableState> stateSetWithFakedLocked = new HashSet<ModifiableState>(modState);
				stateSetWithFakedLocked.add(ModifiableState.LOCKED);
				modState = Collections.unmodifiableSet(stateSetWithFakedLocked);
			}
		}
		return modState;
	}

	/**
	 * Returns the Set of {@link ModifiableState}s of the given object.
	 * 
	 * @param wrapper
	 *            The ModifiableObjectWrapper for the State
	 * @return The Set of ModifiableStates of the given Object.
	 */
	public static Set<ModifiableState> getModifiableState(final ModifiableObjectWrapper wrapper) {
		if (wrapper == null) {
			return ModifiableState.EDITABLE_NOTHING;
		}

		final Set<ModifiableState> baseStates = internalGetModifiableState(wrapper);
		// EDITABLE_NOTHING is returned as is. An object with no states never gains OWNERSHIP here.
		if (baseStates.equals(ModifiableState.EDITABLE_NOTHING)) {
			return baseStates;
		}
		final MDFFeatured mdfFeatured = wrapper.getMdfFeatured();
		// This is a mutable copy, since the checker's set may be shared or unmodifiable.
		final Set<ModifiableState> checkStates = new HashSet<ModifiableState>();
		checkStates.addAll(baseStates);

		if (mdfFeatured instanceof MDFObject) {

			String attribute = wrapper.getAttributeName();

			// OWNERSHIP follows only the object's own ownership check, whatever the checker
			// reported for it. It is added when the check passes and removed when it does not.
			if (((MDFObject) mdfFeatured).mdfArtifactIsChangeableBecauseOfOwnership(attribute)) {
				checkStates.add(ModifiableState.OWNERSHIP);
			} else {
				checkStates.remove(ModifiableState.OWNERSHIP);
			}
		}
		return checkStates;
	}

	/**
	 * Queries the modifiable state from the registered checkers.
	 * 
	 * @param wrapper
	 *            The wrapper referencing the Object, which state is queried
	 * @return The Set of ModifiableStates of the given Object.
	 */
	public static Set<ModifiableState> internalGetModifiableState(final ModifiableObjectWrapper wrapper) {
		if (wrapper == null) {
			return ModifiableState.EDITABLE_NOTHING;
		}

		MDFFeatured mdfFeatured = wrapper.getMdfFeatured();

		if (mdfFeatured != null) {
			IMDFModelAccess modelAccess = mdfFeatured.mdfGetOutermostPackage().getDB();
			if (modelAccess != null && modelAccess.isHistoricVersion()) {
				// in historic version everything is read only
				return ModifiableState.EDITABLE_NOTHING;
			}
		}

		if (mdfFeatured instanceof MDFObject && ((MDFObject) mdfFeatured).refIsRemoved()) {
			// if Object is removed, then nothing is modifiable anymore.
			return ModifiableState.EDITABLE_NOTHING;
		}

		String feature = wrapper.getAttributeName();
		// An attribute name marks a per-feature query. A null or empty name falls through to the
		// whole-object branch below.
		if (feature != null && !feature.isEmpty() && mdfFeatured instanceof MDFObject) {
			MDFObject obj = (MDFObject) mdfFeatured;
			boolean isRelation = false;

			// A feature counts as a relation when its type is a model object, or a collection
			// whose element type is a model object.
			Class<?> featureType = obj.mdfGetFeatureType(feature);

			if (MDFObject.class.isAssignableFrom(featureType)) {
				isRelation = true;
			}
			if (Collection.class.isAssignableFrom(featureType)) {
				Class<?> dataType = obj.mdfGetFeatureElementType(feature);
				if (MDFObject.class.isAssignableFrom(dataType)) {
					isRelation = true;
				}
			}

			AttributeKind currentAttributeKind = obj.mdfGetAttributeKind(feature);
			// Because && binds tighter than ||, a CONFIGURATION_ATTRIBUTE only passes when its
			// context attributes are changeable, and a VERSION_ATTRIBUTE only passes when it is a
			// relation. A checked-out object passes for every attribute kind. Any other case ends
			// in EDITABLE_NOTHING.
			if (currentAttributeKind == AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE
					|| currentAttributeKind == AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE
					|| currentAttributeKind == AttributeKindEnum.CONFIGURATION_ATTRIBUTE
					&& MDFObjectUtil.areContextAttributeChangeable(obj, feature) || obj.mdfIsCheckedOut()
					|| currentAttributeKind == AttributeKindEnum.VERSION_ATTRIBUTE && isRelation) {
				IModifiableChecker checker = getModifyableChecker(mdfFeatured);
				if (checker != null) {
					return checker.getRefObjectModifiableState(obj, feature);
				}
				Log.warning("Default Modifyable Checker was not avaiable.", new Object[] {}); //$NON-NLS-1$
				// When no checker can be found, the fallback is permissive: all states are
				// reported, not none.
				return ModifiableState.ALL_AVAILABLE_STATES;
			}
			return ModifiableState.EDITABLE_NOTHING;
		} else if (mdfFeatured instanceof MDFObject) {
			MDFObject obj = (MDFObject) mdfFeatured;

			if (obj.mdfIsReadOnlyArtifact()) {
				// Readonly artifacts are never modifiable.
				return ModifiableState.EDITABLE_NOTHING;
			} else {
				// The diagram checker can only veto: an EDITABLE_NOTHING answer ends the query.
				// Any other answer is ignored, and the metamodel checker below decides.
				IDiagramModifyableChecker diagramModifyable = getDiagramModifiableChecker();
				if (diagramModifyable != null) {
					final Set<ModifiableState> diagramModState = diagramModifyable.getModifiableState(obj);

					if (ModifiableState.EDITABLE_NOTHING.equals(diagramModState)) {
						// Diagrams that should not be modifiable never are.
						return diagramModState;
					}
				} else {
					Log.warning("Diagram-ModifyableChecker is not avaiable in ModifiableUtils.", new Object[] {}); //$NON-NLS-1$
					return ModifiableState.ALL_AVAILABLE_STATES;
				}
				IModifiableChecker checker = getModifyableChecker(mdfFeatured);
				if (checker != null) {
					return checker.getRefObjectModifiableState(obj);
				}
				Log.warning("Default Modifyable Checker not avaiable.", new Object[] {}); //$NON-NLS-1$
				return ModifiableState.ALL_AVAILABLE_STATES;
			}
		} else if (mdfFeatured instanceof MDFClass) {
			IModifiableChecker checker = getModifyableChecker(mdfFeatured);
			if (checker != null) {
				return checker.getRefObjectModifiableState(wrapper);
			}
			Log.warning("Default Modifyable Checker not avaiable.", new Object[] {}); //$NON-NLS-1$
			return ModifiableState.ALL_AVAILABLE_STATES;
		}

		// A featured element that is neither an object nor a class has no states.
		return ModifiableState.EDITABLE_NOTHING;
	}

	/**
	 * 
	 * @return the DiagramModifyableChecker from the OSGI context
	 */
	private static IDiagramModifyableChecker getDiagramModifiableChecker() {
		// The service is cached only once found. Until then, every call looks it up again, and the
		// lookup returns null while the activator or service is absent.
		if (diagramChecker == null) {
			MDFActivator activator = MDFActivator.getDefault();
			if (activator != null) {
				BundleContext context = activator.getBundle().getBundleContext();
				ServiceReference reference = context.getServiceReference(IDiagramModifyableChecker.class.getName());
				if (reference != null) {
					IDiagramModifyableChecker checker = (IDiagramModifyableChecker) context.getService(reference);
					if (checker != null) {
						diagramChecker = checker;
					}
				}
			}
		}
		return diagramChecker;
	}

	/**
	 * fetch the set of ModifiableState for the attribute change
	 * 
	 * @param obj
	 *            the object for which the state has to be queried
	 * @param attribute
	 *            the attribute for which the state has to be queried
	 * @return the modifiable states
	 */
	public static Set<ModifiableState> getModifiableState(final RefObject obj, final String attribute) {
		return getModifiableState(new ModifiableObjectWrapper((MDFObject) obj, attribute));
	}

	/**
	 * Returns the registered {@link IModifiableChecker} for the metamodel of the object, which is given as a parameter. If there is no {@link IModifiableChecker}
	 * registered for the metamodel of the given object, the default {@link IModifiableChecker} is returned.
	 * 
	 * @param obj
	 *            The {@link RefObject} for which a modifiableChecker is queried
	 * @return The {@link IModifiableChecker} for the {@link RefPackage} of the given {@link RefObject}
	 */
	public static IModifiableChecker getModifyableChecker(final RefObject obj) {
		return getModifyableChecker((MDFFeatured) obj);
	}

	/**
	 * Returns the registered {@link IModifiableChecker} for the metamodel of the object, which is given as a parameter. If there is no {@link IModifiableChecker}
	 * registered for the metamodel of the given object, the default {@link IModifiableChecker} is returned.
	 * 
	 * @param featured
	 *            The {@link MDFFeatured} for which a modifiableChecker is queried
	 * @return The {@link IModifiableChecker} for the {@link RefPackage} of the given {@link MDFFeatured}
	 */
	public static IModifiableChecker getModifyableChecker(final MDFFeatured featured) {
		// The extension registry is read once, on first use. Extensions that failed to load are
		// only logged and are not retried later.
		if (ModifiableUtils.checkersByModelName == null) {
			ModifiableUtils.loadModifiableCheckers();
		}

		final String modelName = featured.mdfGetOutermostPackage().mdfGetModelName();

		// Keys are stored in lower case when loaded, so the lookup is case-insensitive. The model
		// name must not be null.
		final IModifiableChecker checker = ModifiableUtils.checkersByModelName.get(modelName.toLowerCase());

		// A metamodel without a registered checker uses the default service, which may itself be
		// null.
		if (checker == null) {
			return ModifiableUtils.getDefaultModifiableChecker();
		} else {
			return checker;
		}
	}

	/**
	 * Reads all {@link IModifiableChecker} from the installed plugins and stores them in a map for later queries.
	 */
	private static void loadModifiableCheckers() {
		ModifiableUtils.checkersByModelName = new HashMap<String, IModifiableChecker>();
		// Outside the Eclipse runtime there is no extension registry and so no registered checker.
		if (Platform.getExtensionRegistry() == null) {
			return;
		}

		final IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("vellavex.mdf", ModifiableUtils.CHECKER_ELEMENT_NAME) //$NON-NLS-1$
				.getExtensions();
		for (final IExtension ext : extensions) {

			final IConfigurationElement[] configurationElements = ext.getConfigurationElements();
			for (final IConfigurationElement element : configurationElements) {
				// The metaModelName attribute is read before the element name is checked, but it
				// is used only for checker elements. It must be non-null there, or toLowerCase
				// fails and the failure is logged like a creation error.
				final String metaModelName = element.getAttribute("metaModelName"); //$NON-NLS-1$
				if (ModifiableUtils.CHECKER_ELEMENT_NAME.equals(element.getName())) {
					try {
						// Any failure while creating or casting the extension is logged to both
						// logs. The remaining extensions are still loaded.
						final IModifiableChecker checker = (IModifiableChecker) element.createExecutableExtension("class"); //$NON-NLS-1$
						ModifiableUtils.checkersByModelName.put(metaModelName.toLowerCase(), checker);
					} catch (final Exception e) {
						final Status status = new Status(IStatus.ERROR, "vellavex.mdf", 0, //$NON-NLS-1$
								Messages.getString("ModifyableChecker.error.modifyableCheckerError", metaModelName), e); //$NON-NLS-1$
						MDFActivator.getDefault().getLog().log(status);
						Log.log(status);
					}
				}
			}
		}
	}

	/**
	 * Returns the default {@link IModifiableChecker}
	 * 
	 * @return Returns the default {@link IModifiableChecker} or null, if there is none.
	 */
	public static IModifiableChecker getDefaultModifiableChecker() {
		// The default checker is cached only when the service was found, so a missing service is
		// looked up again on the next call. Without the activator (outside OSGi) there is none.
		if (ModifiableUtils.defaultChecker == null) {
			final MDFActivator activator = MDFActivator.getDefault();
			if (activator == null) {
				return null;
			}
			final BundleContext context = activator.getBundle().getBundleContext();
			final ServiceReference reference = context.getServiceReference(IModifiableChecker.class.getName());
			if (reference != null) {
				final IModifiableChecker checker = (IModifiableChecker) context.getService(reference);
				if (checker != null) {
					ModifiableUtils.defaultChecker = checker;
				}
			}
		}
		return ModifiableUtils.defaultChecker;
	}

	private final static Set<ModifiableState> EDITABLE_VERSION_IF_LOCKED = Collections.unmodifiableSet(EnumSet.of(ModifiableState.CHECKED_OUT,
			ModifiableState.WRITE_ACCESS, ModifiableState.CHANGEABLE));

	public static boolean isEditableVersionIfLocked(final RefObject object) {
		return isEditableVersionIfLocked(new ModifiableObjectWrapper((MDFObject) object));
	}

	/**
	 * Tests, whether the version of the {@link ModifiableObjectWrapper} is editable without lock.
	 */
	public static boolean isEditableVersionIfLocked(final ModifiableObjectWrapper wrapper) {
		return getModifiableState(wrapper).containsAll(ModifiableUtils.EDITABLE_VERSION_IF_LOCKED);
	}

	/**
	 * This method does not alter the model.
	 * 
	 * @param object
	 *            The object to check.
	 * @return whether the version of the object is editable.
	 * 
	 */
	public static boolean isEditableVersion(final RefObject object) {
		return isEditableVersion(new ModifiableObjectWrapper((MDFObject) object));
	}

	/**
	 * Tests, whether the version of the {@link ModifiableObjectWrapper} is writeable with lock.
	 */
	public static boolean isEditableVersion(final ModifiableObjectWrapper wrapper) {
		if (wrapper.getMdfFeatured() == null) {
			return false;
		}
		final Set<ModifiableState> state = getModifiableState(wrapper);

		final IMDFModelAccess modelAccess = wrapper.getOutermostPackage().getDB();
		// With delayed locking, online and on a current version, a lock held by this user is not
		// required. Only a lock or shared lock held by another user blocks the edit, and then
		// EDITABLE_VERSION_IF_LOCKED is enough.
		if (MDFOutermostPackage.DELAYED_LOCKING && !modelAccess.isInOfflineMode() && !modelAccess.isHistoricVersion()) {
			final MDFFeatured mdfFeatured = wrapper.getMdfFeatured();
			if (mdfFeatured instanceof RefObject) {
				final RefObject mdfObj = (RefObject) mdfFeatured;
				if (MDFObjectUtil.isLockedByOtherUser(mdfObj) || mdfObj.refIsSharedLockedByOtherUser()) {
					return false;
				}
			}
			return state.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
		}

		// Otherwise the full EDITABLE_VERSION set, including the held lock, must be present.
		return state.containsAll(ModifiableState.EDITABLE_VERSION);
	}

	/**
	 * This method does not alter the model.
	 * 
	 * @param object
	 *            The object to check.
	 * @return whether the content of the object is editable.
	 * 
	 */
	public static boolean isEditableContent(final RefObject object) {
		return isEditableContent(new ModifiableObjectWrapper((MDFObject) object));
	}

	/**
	 * Tests, whether the content of the {@link ModifiableObjectWrapper} is writeable with lock.
	 */
	public static boolean isEditableContent(final ModifiableObjectWrapper wrapper) {
		if (wrapper.getMdfFeatured() == null) {
			return false;
		}
		final Set<ModifiableState> state = getModifiableState(wrapper);

		final IMDFModelAccess modelAccess = wrapper.getOutermostPackage().getDB();
		if (MDFOutermostPackage.DELAYED_LOCKING && !modelAccess.isInOfflineMode() && !modelAccess.isHistoricVersion()) {
			final MDFFeatured mdfFeatured = wrapper.getMdfFeatured();
			if (mdfFeatured instanceof RefObject) {
				final RefObject mdfObj = (RefObject) mdfFeatured;
				// Unlike the version and context checks, a shared lock by another user does not
				// block content edits here.
				if (MDFObjectUtil.isLockedByOtherUser(mdfObj)) {
					return false;
				}
			}
			return state.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
		}

		return state.containsAll(ModifiableState.EDITABLE_CONTENT);
	}

	/**
	 * This method does not alter the model.
	 * 
	 * @param object
	 *            The object to check.
	 * @return whether the context of the object is editable.
	 * 
	 */
	public static boolean isEditableContext(final RefObject object) {
		return isEditableContext(new ModifiableObjectWrapper((MDFObject) object));
	}

	/**
	 * Tests, whether the context of the {@link ModifiableObjectWrapper} is writeable with lock.
	 */
	public static boolean isEditableContext(final ModifiableObjectWrapper wrapper) {
		if (wrapper.getMdfFeatured() == null) {
			return false;
		}
		final Set<ModifiableState> state = getModifiableState(wrapper);

		final IMDFModelAccess modelAccess = wrapper.getOutermostPackage().getDB();
		if (MDFOutermostPackage.DELAYED_LOCKING && !modelAccess.isInOfflineMode() && !modelAccess.isHistoricVersion()) {
			final MDFFeatured mdfFeatured = wrapper.getMdfFeatured();
			if (mdfFeatured instanceof RefObject) {
				final RefObject mdfObj = (RefObject) mdfFeatured;
				if (MDFObjectUtil.isLockedByOtherUser(mdfObj) || mdfObj.refIsSharedLockedByOtherUser()) {
					return false;
				}
			}
			// Under delayed locking, the context only needs WRITEABLE, not a held lock.
			return state.containsAll(ModifiableState.WRITEABLE);
		}

		return state.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
	}

	private final static Set<ModifiableState> EDITABLE_CONTEXT_IF_LOCKED = Collections.unmodifiableSet(EnumSet.of(ModifiableState.WRITE_ACCESS,
			ModifiableState.CHANGEABLE));

	public static boolean isEditableContextIfLocked(final RefObject object) {
		return isEditableContextIfLocked(new ModifiableObjectWrapper((MDFObject) object));
	}

	/**
	 * Tests, whether the context of the {@link ModifiableObjectWrapper} is writeable and changeable, regardless of locks.
	 */
	public static boolean isEditableContextIfLocked(final ModifiableObjectWrapper wrapper) {
		return getModifiableState(wrapper).containsAll(ModifiableUtils.EDITABLE_CONTEXT_IF_LOCKED);
	}

	/**
	 * Tests whether the element is locked or tree locked.
	 */
	public static boolean isLocked(final RefObject obj) {
		return isLocked(new ModifiableObjectWrapper((MDFObject) obj));
	}

	/**
	 * see {@link ModifiableUtils#isLocked(RefObject obj)}
	 */
	public static boolean isLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> state = getModifiableState(wrapper);

		if (state.contains(ModifiableState.LOCKED) || state.contains(ModifiableState.TREE_LOCKED)) {
			return true;
		}
		return false;
	}

	@Deprecated
	/**
	 * Use {@link ModifiableUtils#isLocked(RefObject)} instead
	 *
	 */
	public static boolean isLockedAndAccessGranted(final RefObject obj) {
		return isLockedAndAccessGranted(new ModifiableObjectWrapper((MDFObject) obj));
	}

	/**
	 * Tests whether the element is locked and writeable.
	 */
	public static boolean isLockedAndAccessGranted(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> state = getModifiableState(wrapper);

		if (isLocked(wrapper) && state.containsAll(ModifiableState.WRITEABLE)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests if the Object is checked out.
	 *
	 * @param obj
	 * @return whether the Object is checked out.
	 */
	public static boolean isCheckedOut(final RefObject obj) {
		return isCheckedOut(new ModifiableObjectWrapper((MDFObject) obj));
	}

	/**
	 * Tests whether the object has the state CHECKED_OUT.
	 */
	public static boolean isCheckedOut(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> state = getModifiableState(wrapper);
		if (state.contains(ModifiableState.CHECKED_OUT)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests whether the {@link RefObject} is checked out and can be modified.
	 */
	public static boolean isCheckedOutAndAccessGranted(final RefObject obj) {
		return isCheckedOutAndAccessGranted(new ModifiableObjectWrapper((MDFObject) obj));
	}

	/**
	 * Tests whether the {@link RefObject} is checked out and can be modified.
	 */
	public static boolean isCheckedOutAndAccessGranted(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> state = getModifiableState(wrapper);

		if (state.contains(ModifiableState.CHECKED_OUT) && state.containsAll(ModifiableState.WRITEABLE)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests whether is locked or some of its child elements is locked
	 */
	public static boolean isTreeLocked(final RefObject obj) {
		return isTreeLocked(new ModifiableObjectWrapper((MDFObject) obj));
	}

	/**
	 * Tests whether is locked or some of its child elements is locked
	 */
	public static boolean isTreeLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> state = getModifiableState(wrapper);

		if (state.contains(ModifiableState.TREE_LOCKED)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests whether is shared locked or some of its child elements is locked
	 */
	public static boolean isSharedTreeLocked(final RefObject obj) {
		return isSharedTreeLocked(new ModifiableObjectWrapper((MDFObject) obj));
	}

	/**
	 * Tests whether is shared locked or some of its child elements is shared locked or locked
	 */
	public static boolean isSharedTreeLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> state = getModifiableState(wrapper);

		if (state.contains(ModifiableState.SHARED_TREE_LOCKED) || state.contains(ModifiableState.TREE_LOCKED)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests whether the element is shared locked.
	 */
	public static boolean isSharedLocked(final RefObject obj) {
		return isSharedLocked(new ModifiableObjectWrapper((MDFObject) obj));
	}

	/**
	 * see {@link ModifiableUtils#isSharedLocked(RefObject obj)}
	 */
	public static boolean isSharedLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> state = getModifiableState(wrapper);

		if (state.contains(ModifiableState.SHARED_LOCKED)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests if the given RefObject is locked or shared locked.
	 * 
	 * @param obj
	 *            the obj to be queried.
	 * @return {@code true}, if, and only if, the RefObject is locked or shared locked.
	 */
	public static boolean isLockedOrSharedLocked(final RefObject obj) {
		return isLocked(obj) || isSharedLocked(obj);
	}

	/**
	 * Tests whether the element is writeable.
	 */
	public static boolean isAccessGranted(final RefObject obj) {
		return isAccessGranted(new ModifiableObjectWrapper((MDFObject) obj));
	}

	/**
	 * Tests whether the object can be modified.
	 */
	public static boolean isAccessGranted(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> state = getModifiableState(wrapper);

		return state.containsAll(ModifiableState.WRITEABLE);
	}

	/**
	 * 
	 * @param obj
	 *            The Object which set of changeable Attributes is being queried
	 * @param attribute
	 *            The Attribute of the Object which changeable state is being queried
	 * @return {@code true}, if, and only if, the given attribute of the given object can be modified.
	 */
	public static boolean isAttributeChangeable(final MDFObject obj, final String attribute) {
		if (obj != null && !obj.refIsRemoved()) {
			final Set<ModifiableState> state = getModifiableState(obj, attribute);
			final AttributeKind kind = obj.mdfGetAttributeKind(attribute);
			final IMDFModelAccess modelAccess = obj.mdfGetOutermostPackage().getDB();
			boolean isRelation = false;
			if (attribute != null && !attribute.isEmpty()) {
				Class<?> featureType = obj.mdfGetFeatureType(attribute);

				if (MDFObject.class.isAssignableFrom(featureType)) {
					isRelation = true;
				}
				if (Collection.class.isAssignableFrom(featureType)) {
					Class<?> elementType = obj.mdfGetFeatureElementType(attribute);
					if (MDFObject.class.isAssignableFrom(elementType)) {
						isRelation = true;
					}
				}
			}

			// These are the same delayed-locking rules as the isEditable methods. Foreign locks
			// refuse at once, and the required sets below leave out the lock that this user would
			// take later.
			if (MDFOutermostPackage.DELAYED_LOCKING && !modelAccess.isInOfflineMode() && !modelAccess.isHistoricVersion()) {
				if (MDFObjectUtil.isLockedByOtherUser(obj) || obj.refIsSharedLockedByOtherUser()) {
					return false;
				}
				// With no checker, this check passes. If a checker answers false for the feature,
				// the attribute is not changeable.
				boolean readOnlyByChecker = true;
				IModifiableChecker checker = getModifyableChecker((MDFFeatured) obj);
				if (checker != null) {
					readOnlyByChecker = checker.isRefObjectReadOnlyByMetamodelFeature(obj, attribute);
				}
				if (!readOnlyByChecker) {
					return false;
				}
				if (AttributeKindEnum.VERSION_ATTRIBUTE.equals(kind)) {
					// A version attribute that is a relation, other than a type-of role, follows
					// the context rules. All other version attributes follow the version rules.
					if (isRelation && !MDFObjectUtil.isTypeOfRole(obj, attribute)) {
						return state.containsAll(ModifiableState.WRITEABLE);
					} else {
						return state.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
					}
				} else if (AttributeKindEnum.CONFIGURATION_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.WRITEABLE);
				} else if (AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.WRITEABLE);
				} else if (AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.WRITEABLE);
				} else if (AttributeKindEnum.ELEMENT_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
				} else if (AttributeKindEnum.UUID_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
				} else if (AttributeKindEnum.XMIID_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
				}
			} else {
				if (AttributeKindEnum.VERSION_ATTRIBUTE.equals(kind)) {
					if (isRelation && !MDFObjectUtil.isTypeOfRole(obj, attribute)) {
						return state.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
					} else {
						return state.containsAll(ModifiableState.EDITABLE_VERSION);
					}
				} else if (AttributeKindEnum.CONFIGURATION_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
				} else if (AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
				} else if (AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
				} else if (AttributeKindEnum.ELEMENT_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.EDITABLE_VERSION);
				} else if (AttributeKindEnum.UUID_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.EDITABLE_VERSION);
				} else if (AttributeKindEnum.XMIID_ATTRIBUTE.equals(kind)) {
					return state.containsAll(ModifiableState.EDITABLE_VERSION);
				}
			}
		}
		// This is also reached for a null or removed object, and for an attribute kind not listed
		// above.
		return false;
	}

	/**
	 * 
	 * @param obj
	 *            The Object for which a {@link Map} of {@link ModifiableObjectWrapper} for a certain attribute is queried.
	 * @param attribute
	 *            The Attribute of the given Object, for which the required {@link Map} of {@link ModifiableObjectWrapper}s is queried.
	 * @return a map with the {@link ModifiableState}s that have to be held for changing the given attribute of the given {@link MDFObject}.
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getModifiableStatesForAttribute(final MDFObject obj, final String attribute) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredStates = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();

		// EDITABLE_VERSION is the default for any kind not listed below.
		Set<ModifiableState> requiredTypes = ModifiableState.EDITABLE_VERSION;
		final AttributeKind kind = obj.mdfGetAttributeKind(attribute);
		if (AttributeKindEnum.VERSION_ATTRIBUTE.equals(kind)) {
			requiredTypes = ModifiableState.EDITABLE_VERSION;
		} else if (AttributeKindEnum.CONFIGURATION_ATTRIBUTE.equals(kind)) {
			requiredTypes = ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE;
		} else if (AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE.equals(kind)) {
			requiredTypes = ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE;
		} else if (AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE.equals(kind)) {
			requiredTypes = ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE;
		} else if (AttributeKindEnum.ELEMENT_ATTRIBUTE.equals(kind)) {
			requiredTypes = ModifiableState.EDITABLE_VERSION;
		} else if (AttributeKindEnum.UUID_ATTRIBUTE.equals(kind)) {
			requiredTypes = ModifiableState.EDITABLE_VERSION;
		} else if (AttributeKindEnum.XMIID_ATTRIBUTE.equals(kind)) {
			requiredTypes = ModifiableState.EDITABLE_VERSION;
		}
		// The object needs the states for its attribute kind, and the attribute wrapper separately
		// needs WRITE_ACCESS. Both entries go into the same map.
		ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredStates, new ModifiableObjectWrapper(obj), requiredTypes);

		// set the WriteAccess on the Attribute
		ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredStates, new ModifiableObjectWrapper(obj, attribute),
				EnumSet.of(ModifiableState.WRITE_ACCESS));
		return requiredStates;
	}

	/**
	 * 
	 * @param obj
	 *            The Object which set of changeable Attributes is being queried
	 * @param attribute
	 *            The Attribute of the Object which changeable state is being queried
	 * @return {@code true}, if, and only if, the given attribute of the given object can be modified.
	 */
	public static boolean isAttributeChangeable(final RefObject obj, final String attribute) {
		if (obj instanceof MDFObject) {
			return isAttributeChangeable((MDFObject) obj, attribute);
		}
		return false;
	}

	/**
	 * 
	 * Tests whether you can connect the two given objects by the given Role
	 * 
	 * @param srcObject
	 *            The source object of the relation within the source and model state is queried
	 * @param srcRole
	 *            The role name of the role needed to build the relation from within the given srcObject
	 * @param targetObject
	 *            The target object of the target role of the source role each defined. The target object, the model and runtime state are queried.
	 * @return Returns {@code true}, if, and only if, the two given objects can be connected by the given Role
	 */
	public static boolean isRelationChangeable(final MDFObject srcObject, final String srcRole, final MDFObject targetObject) {
		// A null or removed source is reported as changeable, and nothing else is checked.
		if (srcObject == null || srcObject.refIsRemoved()) {
			return true;
		}
		final IMDFModelBridge bridge = (IMDFModelBridge) srcObject.mdfGetOutermostPackage().getModelBridge();
		final IMDFMetaModelInfo mdfMetamodelInfo = (IMDFMetaModelInfo) bridge.getMetamodelInfo();

		// The nearest common parent of source and target must be checked out before any other
		// test. The source must not be null here.
		final MDFObject container = MDFObjectUtil.findNearestCommonParent(srcObject, targetObject);
		if (!container.mdfIsCheckedOut()) {
			return false;
		}
		final Set<Lock> locks = MDFAccessUtility.getRequiredLocks(bridge, srcObject, srcRole);
		final Set<ModifiableState> srcState = getModifiableState(new ModifiableObjectWrapper(srcObject));
		final Set<ModifiableState> tarState = getModifiableState(new ModifiableObjectWrapper(targetObject));

		if (!srcState.containsAll(ModifiableState.WRITEABLE) || !tarState.containsAll(ModifiableState.WRITEABLE)) {
			return false;
		}

		boolean srcIsComposite = mdfMetamodelInfo.isRelationComposite((MofClass) srcObject.refMetaObject(), srcRole);
		boolean srcRoleIsType = mdfMetamodelInfo.isTypeOfEnd((MofClass) srcObject.refMetaObject(), srcRole);
		// When the source end is composite or a type-of end, the source must be checked out.
		// Otherwise the opposite end on the target decides whether the target must be checked out.
		if (srcIsComposite || srcRoleIsType) {
			if (!srcState.contains(ModifiableState.CHECKED_OUT)) {
				return false;
			}
		} else {
			final String tarRole = mdfMetamodelInfo.getOppositeRelationName((MofClass) srcObject.refMetaObject(), srcRole);
			boolean tarIsComposite = mdfMetamodelInfo.isRelationComposite((MofClass) targetObject.refMetaObject(), tarRole);
			boolean tarIsType = mdfMetamodelInfo.isTypeOfEnd((MofClass) targetObject.refMetaObject(), tarRole);
			if (tarIsComposite || tarIsType) {
				if (!tarState.contains(ModifiableState.CHECKED_OUT)) {
					return false;
				}
			}
		}

		final IMDFModelAccess access = bridge.getGenericExtend().getDB();

		// Online with delayed locking, only a required side that is locked or shared-locked by
		// another user refuses. In other modes, every required side must already hold LOCKED in
		// its own state.
		if (MDFOutermostPackage.DELAYED_LOCKING && !access.isInOfflineMode() && !access.isHistoricVersion()) {
			if (locks.contains(Lock.SOURCE)) {
				if (MDFObjectUtil.isLockedByOtherUser(srcObject) || srcObject.refIsSharedLockedByOtherUser()) {
					return false;
				}
			}
			if (locks.contains(Lock.TARGET)) {
				if (MDFObjectUtil.isLockedByOtherUser(targetObject) || targetObject.refIsSharedLockedByOtherUser()) {
					return false;
				}
			}
		} else {
			if (locks.contains(Lock.SOURCE)) {
				if (!srcState.contains(ModifiableState.LOCKED)) {
					return false;
				}
			}
			if (locks.contains(Lock.TARGET)) {
				if (!tarState.contains(ModifiableState.LOCKED)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * Tests whether you can connect the two given objects by the given Role
	 * 
	 * @param srcObject
	 *            The source object of the relation within the source and model state is queried
	 * @param srcRole
	 *            The role name of the role needed to build the relation from within the given srcObject
	 * @param targetObject
	 *            The target object of the target role of the source role each defined. The target object, the model and runtime state are queried.
	 * @return Returns {@code true}, if, and only if, the two given objects can be connected by the given Role
	 */
	public static boolean isRelationChangeable(final RefObject srcObject, final String srcRole, final RefObject targetObject) {
		if (srcObject instanceof MDFObject && targetObject instanceof MDFObject) {
			return isRelationChangeable((MDFObject) srcObject, srcRole, (MDFObject) targetObject);
		}
		return false;
	}

	/**
	 * 
	 * @param obj
	 *            The Object that will be annotated with new Objects
	 * @param role
	 *            The Role of the Relation, which change state is being queried
	 * @param includeShared
	 *            Whether a shared lock is accepted, if the relation requires one
	 * @param strictLockNecessary
	 *            Whether locks are checked strictly
	 * @return Returns {@code true}, if, and only if, the given relation of the given object can be modified.
	 */
	public static boolean isChildRelationChangeable(final MDFObject obj, final String role, final boolean includeShared, final boolean strictLockNecessary) {
		boolean isChangeable = false;

		if (obj != null && !obj.refIsRemoved()) {
			final IMDFMetaModelInfo info = obj.mdfGetOutermostPackage().getBridge().getMetamodelDependantStorage();
			// Only composite roles are accepted. Any other role is logged and refused.
			if (!info.isRelationComposite((MofClass) obj.refMetaObject(), role)) {
				Log.warning("{0} is no composite relation for {1}", new Object[] { role, ((MofClass) obj.refMetaObject()).getName() }); //$NON-NLS-1$
				return false;
			}

			// The checkout state is the base value. A required source lock, or a shared lock when
			// includeShared is set, is ANDed onto it.
			isChangeable = obj.mdfIsCheckedOut();

			final Set<Lock> orderedLocks = MDFAccessUtility.getRequiredLocks(obj.mdfGetOutermostPackage().getBridge(), obj, role);
			if (orderedLocks.contains(Lock.SOURCE)) {
				isChangeable &= getModifiableState(obj, strictLockNecessary).contains(ModifiableState.LOCKED);
			} else if (includeShared && orderedLocks.contains(Lock.SOURCE_SHARED)) {
				final Set<ModifiableState> mod = getModifiableState(obj, strictLockNecessary);
				// Where a shared lock is acceptable, a full lock satisfies it as well.
				isChangeable &= mod.contains(ModifiableState.SHARED_LOCKED) || mod.contains(ModifiableState.LOCKED);
			}

		}
		return isChangeable;
	}

	/**
	 * 
	 * @param obj
	 *            The Object that will be annotated with new Objects
	 * @param role
	 *            The Role of the Relation, which change state is being queried
	 * @param tryLock
	 *            Whether a shared lock is accepted, if the relation requires one
	 * @return Returns {@code true}, if, and only if, the given relation of the given object can be modified.
	 */
	public static boolean isChildRelationChangeable(final MDFObject obj, final String role, final boolean tryLock) {
		return isChildRelationChangeable(obj, role, tryLock, false);
	}

	/**
	 * 
	 * @param obj
	 *            The Object that will be annotated with new Objects
	 * @param role
	 *            The Role of the Relation, which change state is being queried
	 * @return Returns {@code true}, if, and only if, the given relation of the given object can be modified.
	 */
	public static boolean isChildRelationChangeable(final MDFObject obj, final String role) {
		return isChildRelationChangeable(obj, role, false);
	}

	public static boolean isChildRelationChangeable(final RefObject obj, final String role) {
		if (obj instanceof MDFObject) {
			return isChildRelationChangeable((MDFObject) obj, role);
		}
		return false;
	}

	/**
	 * 
	 * @param obj
	 *            The object to test
	 * 
	 * @return Returns {@code true}, if, and only if, the given object is reusable.
	 */
	public static boolean isReuseable(final RefObject obj) {
		final Set<ModifiableState> state = getModifiableState(obj);
		if (state.contains(ModifiableState.REUSABLE)) {
			return true;
		}
		return false;
	}

	/**
	 * Collects ModifiableState, which the user does not possess currently.
	 * 
	 * @param requiredStates
	 *            The required {@link ModifiableState}
	 * @return The {@link ModifiableState}s, the user does not possess.
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getMissingModifiableStates(final Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredStates) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> missingStates = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
		for (final Entry<ModifiableObjectWrapper, Set<ModifiableState>> entry : requiredStates.entrySet()) {
			final Set<ModifiableState> missingForObject = getMissingStates(entry.getKey(), entry.getValue());
			// Wrappers with nothing missing are left out, so an empty map means every requirement
			// is met.
			if (!missingForObject.isEmpty()) {
				missingStates.put(entry.getKey(), missingForObject);
			}
		}
		return missingStates;
	}

	/**
	 * Calculates the required ModifiableStates, which the given ModifiableObjectWrapper does not have.
	 * 
	 * @param wrapper
	 *            The Wrapper, which state is being queried
	 * @param requiredStates
	 *            The required ModifiableStates
	 * @return The Set Difference requiredStates / ModifiableState(wrapper)
	 */
	private static Set<ModifiableState> getMissingStates(final ModifiableObjectWrapper wrapper, final Set<ModifiableState> requiredStates) {
		// A copy is made so that the caller's required set stays unchanged. The result is required
		// minus held; for example, required {LOCKED, WRITE_ACCESS} and held {WRITE_ACCESS} leave
		// {LOCKED}.
		final Set<ModifiableState> missingStates = new HashSet<ModifiableState>(requiredStates);
		final Set<ModifiableState> existingStates = getModifiableState(wrapper);
		missingStates.removeAll(existingStates);
		return missingStates;
	}

	/**
	 * Collects ModifiableState, which the user does not possess currently.
	 * 
	 * @param requiredStates
	 *            The required {@link ModifiableState}
	 * @return The {@link ModifiableState}s, the user does not possess.
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getMissingModifiableStatesForLock(final Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredStates) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> missingStates = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
		for (final Entry<ModifiableObjectWrapper, Set<ModifiableState>> entry : requiredStates.entrySet()) {
			final Set<ModifiableState> missingForObject = getMissingStatesForLock(entry.getKey(), entry.getValue());
			if (!missingForObject.isEmpty()) {
				missingStates.put(entry.getKey(), missingForObject);
			}
		}
		return missingStates;
	}

	/**
	 * Calculates the required ModifiableStates, which the given ModifiableObjectWrapper does not have.
	 * 
	 * @param wrapper
	 *            The Wrapper, which state is being queried
	 * @param requiredStates
	 *            The required ModifiableStates
	 * @return The Set Difference requiredStates / ModifiableState(wrapper)
	 */
	private static Set<ModifiableState> getMissingStatesForLock(final ModifiableObjectWrapper wrapper, final Set<ModifiableState> requiredStates) {
		final Set<ModifiableState> missingStates = new HashSet<ModifiableState>(requiredStates);
		final Set<ModifiableState> existingStates = getModifiableState(wrapper);
		missingStates.removeAll(existingStates);
		return missingStates;
	}

	/**
	 * 
	 * @param refObject
	 * @return whether an object is not checked out now, but is checked out in the database.
	 */
	public static boolean isImplicitlyCheckedIn(final RefObject refObject) {
		// This is true only when the object is no longer checked out locally but the database
		// still records it as checked out.
		final boolean checkedOut = MDFObjectUtil.isCheckedOut((MDFObject) refObject);
		final boolean checkedoutInDatabase = ((ChangeTrackable) refObject).isCheckedoutInDatabase();
		if (!checkedOut && checkedoutInDatabase) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param outermostPackage
	 *            the outermost package of the objects
	 * @param objectsToCopy
	 *            the objects involved in the Copy Process
	 * @return The Required States for a collection of {@link RefObject}s to be copied
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesRelationsForCopy(final MDFOutermostPackage outermostPackage,
			final Collection<RefObject> objectsToCopy) {
		// The default checker service must be present, or this call fails.
		return getDefaultModifiableChecker().getRequiredModifiableStatesRelationsForCopy(outermostPackage, objectsToCopy);
	}

	/**
	 * Returns the required {@link ModifiableState}s for creating a relation without a target.
	 * 
	 * @param mdfObject
	 *            The source of the relation to be formed
	 * @param roleName
	 *            The role name of the role needed to build the relation from within the given srcObject
	 * @return The needed ModifiableStates for each concerned ModifiableObjectWrapper
	 */
	@Deprecated
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelation(final MDFObject mdfObject, final String roleName) {
		return getRequiredModifiableStatesForRelation(mdfObject, roleName, (MDFObject) null);
	}

	public static Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> getRequiredModifiableStatesForReuses(final MDFObject mdfObj, final boolean isLocker) {
		final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredStates = new HashMap<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>>();

		////////////////////////////////////////////////////////////////////////////////////////////////
		// Rules for the reuses of an object, independent from the context of the object.
		////////////////////////////////////////////////////////////////////////////////////////////////
		// First rule: Every reuse of this object needs to be shared locked. An object that is checked out
		// is locked, and one that is not checked out is shared locked.
		final Collection<MDFObject> reUses = MDFObjectUtil.getReUsesOfObject(mdfObj, true);
		for (final MDFObject reuse : reUses) {
			// A locker needs a full lock on reuses that are checked out, and a shared lock on the
			// others. A non-locker always needs a shared lock.
			if (isLocker) {
				if (reuse.isCheckedout()) {
					ModifiableStateUtil.addRequiredModifiableStateForWrapper(requiredStates, new ModifiableObjectWrapper(reuse), ModifiableState.LOCKED_ONLY);
				} else {
					ModifiableStateUtil.addRequiredModifiableStateForWrapper(requiredStates, new ModifiableObjectWrapper(reuse), ModifiableState.SHARED_LOCKED_ONLY);
				}
			} else {
				ModifiableStateUtil.addRequiredModifiableStateForWrapper(requiredStates, new ModifiableObjectWrapper(reuse), ModifiableState.SHARED_LOCKED_ONLY);
			}
			// Second rule: A reuse can only be locked if it is reusable. The reusabilty is
			// determined independently from the locking here.
			ModifiableStateUtil.addRequiredModifiableStateForWrapper(requiredStates, new ModifiableObjectWrapper(reuse), Collections
					.unmodifiableSet(EnumSet.of(ModifiableState.REUSABLE)));
		}

		// Third rule: Every object of the same complex type in the type containers needs to be shared locked.
		final Collection<MDFObject> objectsOfSameType = getTypeOfAssociatedObjects(mdfObj);
		for (final MDFObject obj : objectsOfSameType) {
			if (isLocker) {
				if (obj.isCheckedout()) {
					ModifiableStateUtil.addRequiredModifiableStateForWrapper(requiredStates, new ModifiableObjectWrapper(obj), ModifiableState.LOCKED_ONLY);
				} else {
					ModifiableStateUtil.addRequiredModifiableStateForWrapper(requiredStates, new ModifiableObjectWrapper(obj), ModifiableState.SHARED_LOCKED_ONLY);
				}
			} else {
				ModifiableStateUtil.addRequiredModifiableStateForWrapper(requiredStates, new ModifiableObjectWrapper(obj), ModifiableState.SHARED_LOCKED_ONLY);
			}
		}

		// Iterate through all sub objects of the objects that are locked.
		final Collection<MDFObject> elementsContained = mdfObj.mdfGetElementContents();
		for (final MDFObject moreObject : elementsContained) {
			// The rules are applied recursively to every contained element, and the results are
			// merged into one map. The recursion is as deep as the containment tree.
			final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> furtherStates = getRequiredModifiableStatesForReuses(moreObject, isLocker);
			ModifiableStateUtil.mergeAllRequiredStates(requiredStates, furtherStates);
		}
		return requiredStates;
	}

	private static Collection<MDFObject> getTypeOfAssociatedObjects(MDFObject mdfObj) {
		IDynamicLoadService dynLoader = mdfObj.mdfGetOutermostPackage().getDB().getDynamicLoadService();
		if (dynLoader != null) {
			// load the composition tree of the object first
			dynLoader.loadCompositionTree(null, mdfObj, 1, false);
		}

		final List<MDFObject> typeOfObjects = new ArrayList<MDFObject>();
		final Collection<? extends Pair<?, AssociationEnd>> assocList = MDFObjectUtil.getAssociationEnds(mdfObj);
		for (final Pair<?, AssociationEnd> p : assocList) {
			final AssociationEnd ae = p.getValue2();
			final List<Tag> tagList = ae.getTag();
			boolean isTypeOf = false;
			for (final Tag tag : tagList) {
				// An end counts as type-of when any of its tags has the id isTypeOf.
				if (tag.getTagId().equals("isTypeOf")) { //$NON-NLS-1$
					isTypeOf = true;
					break;
				}
			}
			if (isTypeOf) {
				// The value may be a single object or a collection. Non-model entries in a
				// collection are skipped.
				final Object values = mdfObj.mdfGetValue(ae.getName());
				if (values != null && values instanceof MDFObject) {
					typeOfObjects.add((MDFObject) values);
				}
				if (values instanceof Collection<?>) {
					for (final Object childValue : (Collection<?>) values) {
						if (childValue instanceof MDFObject) {
							typeOfObjects.add((MDFObject) childValue);
						}
					}
				}
			}
		}
		return typeOfObjects;
	}

	/**
	 * 
	 * @param obj
	 *            MDFObject involved in the Deletion Process
	 * @return The required States of ModifiableObjectWrappers for deleting the given object
	 */
	public static Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> getRequiredModifiableStatesForDelete(final RefObject obj) {
		return getRequiredModifiableStatesForDelete(Collections.singleton(obj));
	}

	/**
	 * 
	 * @param objects
	 *            {@link RefObject}s involved in the Deletion Process
	 * @return The States needed for a collection of objects which should be deleted.
	 */
	public static Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> getRequiredModifiableStatesForDelete(final Collection<RefObject> objects) {
		final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredStates = new HashMap<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>>();
		// An empty collection yields an empty map before the first element is read. The element
		// read below relies on this.
		if (objects.isEmpty()) {
			return requiredStates;
		}

		// The element itself must be checked out (for trees: the parent).
		// the parent and the deleted elements need their write access
		final Set<RefObject> checkOutNeeded = new HashSet<RefObject>();
		final Set<RefObject> lockNeeded = new HashSet<RefObject>();
		final Set<RefObject> sharedLockNeeded = new HashSet<RefObject>();
		final Set<RefObject> writeAccessNeeded = new HashSet<RefObject>();
		final Set<RefObject> changeableNeeded = new HashSet<RefObject>();

		// Collect the objects that need a lock or a shared lock, with authority management disabled.
		try {
			((MDFOutermostPackageImpl) ((MDFObject) objects.iterator().next()).mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					DeleteLockCollector.fillElementsToLock(objects, lockNeeded, sharedLockNeeded);
					return null;
				}
			});
		} catch (final Exception e) {
			throw new RuntimeException("Failed to fill elements to lock"); //$NON-NLS-1$
		}
		for (final RefObject obj : objects) {
			final RefObject parent = obj.refImmediateComposite();
			// A parent inside the deleted set is removed too, so it needs no checkout. Write
			// access and changeability are required only where the deletion cuts the tree: on the
			// outer parent and on the object directly below it.
			if (parent != null && !objects.contains(parent)) {
				checkOutNeeded.add(parent);

				writeAccessNeeded.add(parent);
				changeableNeeded.add(parent);

				writeAccessNeeded.add(obj);
				changeableNeeded.add(obj);
			}
			final Map<String, Object> objectContent = new HashMap<String, Object>();
			((MDFObject) obj).mdfGetReferences(objectContent);
			final IMDFMetaModelInfo info = ((MDFObject) obj).mdfGetOutermostPackage().getBridge().getMetamodelDependantStorage();
			for (final Map.Entry<String, Object> entry : objectContent.entrySet()) {
				final Object entryValue = entry.getValue();
				// Unset references impose nothing.
				if (entryValue == null) {
					continue;
				}
				// Keys may be fully qualified; only the part after the last dot is used as the
				// role name.
				final String roleName = MDFObjectUtil.shortenName(entry.getKey());
				final String backRole = info.getOppositeRelationName((MDFObject) obj, roleName);
				final boolean isToTargetType = info.isTypeOfEndOrRequiresCheckin(backRole);
				final boolean isSourceToMany = info.isRelationMultiple((MDFObject) obj, roleName);
				final boolean isTargetToMany = info.isRelationMultiple(backRole);
				final boolean isTargetSorted = info.isRelationOrdered(backRole);
				final boolean isToTargetIsComposite = info.isRelationComposite(backRole);
				final boolean isToSourceIsComposite = info.isRelationComposite((MofClass) obj.refMetaObject(), roleName);

				final Collection<RefObject> linkedEndObjects = toRefObjectCollection(entryValue);

				for (final RefObject linkedEndObject : linkedEndObjects) {
					if (!isToSourceIsComposite && !isToTargetIsComposite) {
						// if no object is the losing container, the deleting object will lose its container and therefore the
						// whole subtree. Therefore it has to be checked out.
						final MDFObject nearestCommonParent = MDFObjectUtil.findNearestCommonParent((MDFObject) obj, (MDFObject) linkedEndObject);
						// Objects that are deleted themselves never need a checkout.
						if (!objects.contains(nearestCommonParent)) {
							checkOutNeeded.add(nearestCommonParent);
						}
					}

					// The linked object must be checked out when its back role is type-of or
					// requires check-in, and either the source side is many-valued and the target
					// side single-valued, or both are many-valued with an ordered target side.
					if ((isSourceToMany && !isTargetToMany || isSourceToMany && isTargetToMany && isTargetSorted) && isToTargetType) {
						if (!objects.contains(linkedEndObject)) {
							checkOutNeeded.add(linkedEndObject);
						}
					}
				}
			}
		}

		// This is always true here, since the empty case returned above.
		if (objects.size() > 0) {
			// The context is taken from the first object, so all objects are treated as one
			// context.
			final String context = MDFContextUtil.getContextID((MDFBaseObject) objects.iterator().next());

			// Only the roots of the deleted set get TREE_LOCKED, which covers their subtrees.
			ModifiableStateUtil.mergeRequiredStates(requiredStates, MDFObjectUtil.extractRoots(objects), ModifiableState.TREE_LOCKED, context);

			// The deleted objects themselves are removed from the lock sets, because the tree lock
			// on their roots already covers them.
			lockNeeded.removeAll(objects);
			sharedLockNeeded.removeAll(objects);

			ModifiableStateUtil.mergeRequiredStates(requiredStates, lockNeeded, ModifiableState.LOCKED, context);
			ModifiableStateUtil.mergeRequiredStates(requiredStates, sharedLockNeeded, ModifiableState.SHARED_LOCKED, context);
			ModifiableStateUtil.mergeRequiredStates(requiredStates, checkOutNeeded, ModifiableState.CHECKED_OUT, context);
			ModifiableStateUtil.mergeRequiredStates(requiredStates, writeAccessNeeded, ModifiableState.WRITE_ACCESS, context);
			ModifiableStateUtil.mergeRequiredStates(requiredStates, changeableNeeded, ModifiableState.CHANGEABLE, context);
		}
		return requiredStates;
	}

	private static Collection<RefObject> toRefObjectCollection(final Object newValue) {
		final Set<RefObject> result = new HashSet<RefObject>();
		// Only feature lists and single objects give targets. Any other value yields an empty set.
		if (newValue instanceof MDFFeatureListImpl) {
			result.addAll((MDFFeatureListImpl) newValue);
		} else if (newValue instanceof RefObject) {
			result.add((RefObject) newValue);
		}
		return result;
	}

	/**
	 * This method extracts all elements in the given ordered list from the given position on.
	 * 
	 * @param elements
	 *            the ordered elements
	 * @param insertPosition
	 *            the position of the first element to return
	 * 
	 * @return a list of the elements, which shall be checked for locks, write access or the need of a checkout. If the
	 *         list is empty no further checks on subsequent elements must be performed
	 */
	public static <T_Elementtype> List<T_Elementtype> getOrderedElementsToRegardForInsertion(final List<T_Elementtype> elements,
			final int insertPosition) {
		List<T_Elementtype> orderedSubList = Collections.<T_Elementtype> emptyList();
		if (elements != null) {
			// The copy means the returned sublist is not a view of the caller's list. For example,
			// with 5 elements, position 2 returns elements 2 to 4, and position 5 returns an empty
			// list. A position beyond the size also returns an empty list.
			final List<T_Elementtype> allObjects = new ArrayList<T_Elementtype>(elements);
			if (allObjects.size() >= insertPosition) {
				orderedSubList = allObjects.subList(insertPosition, allObjects.size());
			}
		}
		return orderedSubList;
	}

	public static Set<ModifiableState> getModifiableStatesFromStateMap(final MDFObject mdfObject, final Map<ModifiableObjectWrapper, Set<ModifiableState>> stateMap) {
		if (stateMap != null) {
			// This returns null when the map has no entry for the object, but an empty set when
			// the map itself is null.
			return stateMap.get(new ModifiableObjectWrapper(mdfObject));
		} else {
			return Collections.emptySet();
		}
	}

	public static ModifiableObjectWrapper getModifiableWrapperFor(final RefObject refObject) {
		return new ModifiableObjectWrapper((MDFObject) refObject);
	}

	public static ModifiableObjectWrapper getModifiableWrapperFor(final RefObject refObject, final String attributeName) {
		return new ModifiableObjectWrapper((MDFObject) refObject, attributeName);
	}

	/**
	 * Returns the required {@link ModifiableState}s for connecting objects of the given classes by the given Role
	 * 
	 * @param outermostPackage
	 *            The outermost package to look up the classes in
	 * @param srcClassType
	 *            The source class of the relation
	 * @param srcRole
	 *            The role name of the role needed to build the relation from within the given source class
	 * @param targetClassType
	 *            The targetclass of the given relation
	 * @return The needed ModifiableStates for each concerned ModifiableObjectWrapper
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelations(final MDFOutermostPackage outermostPackage,
			final Class<? extends MDFObject> srcClassType, final String srcRole, final Class<? extends MDFObject> targetClassType) {
		return getRequiredModifiableStatesForRelations(MDFObjectUtil.getMDFClass(outermostPackage, srcClassType), srcRole,
				MDFObjectUtil.getMDFClass(outermostPackage, targetClassType));
	}

	/**
	 * Returns the required {@link ModifiableState}s for connecting objects of the given classes by the given Role
	 * 
	 * @param srcClassType
	 *            The source class of the relation
	 * @param srcRole
	 *            The role name of the role needed to build the relation from within the given source class
	 * @param targetClassType
	 *            The targetclass of the given relation
	 * @return The needed ModifiableStates for each concerned ModifiableObjectWrapper
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelations(final MDFClass srcClassType, final String srcRole,
			final MDFClass targetClassType) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> modifiableMap = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
		// Without instances, each class and each role end (the source role and its opposite) needs
		// WRITE_ACCESS. A type-of relation adds owner and typed states.
		ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(srcClassType, srcRole), EnumSet.of(ModifiableState.WRITE_ACCESS));
		ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(targetClassType, ModifiableUtils
				.getShortOppositeRelationName(srcClassType, srcRole)), EnumSet.of(ModifiableState.WRITE_ACCESS));

		ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(srcClassType), EnumSet.of(ModifiableState.WRITE_ACCESS));
		ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(targetClassType), EnumSet.of(ModifiableState.WRITE_ACCESS));

		if (hasTypeOfRelation(srcClassType, srcRole)) {
			ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, getTypeOfRelationStates(srcClassType, srcRole, targetClassType));
		}

		return modifiableMap;
	}

	private static Set<ModifiableState> getRelationLockStates(final MDFObject sourceObject, final String roleName) {
		final IMDFModelBridge bridge = ((IMDFModelBridge) sourceObject.mdfGetOutermostPackage().getModelBridge());
		final boolean srcIsComposite = ((MDFClass) sourceObject.refGetClass()).mdfGetRelationInfo(roleName).isToSourceIsComposite();
		final Set<Lock> locks = MDFAccessUtility.getRequiredLocks(bridge, sourceObject, roleName);
		// A copy is made so that the shared WRITEABLE constant is never modified. A full lock, if
		// required, takes precedence over a shared lock.
		final EnumSet<ModifiableState> srcState = EnumSet.copyOf(ModifiableState.WRITEABLE);
		if (locks.contains(Lock.SOURCE)) {
			srcState.add(ModifiableState.LOCKED);
		} else if (locks.contains(Lock.SOURCE_SHARED)) {
			srcState.add(ModifiableState.SHARED_LOCKED);
		}
		// A source that is the composite end must also be checked out.
		if (srcIsComposite) {
			srcState.add(ModifiableState.CHECKED_OUT);
		}
		return srcState;
	}

	/**
	 * Returns the required {@link ModifiableState}s for connecting the given object to an object of the given class by the given Role
	 * 
	 * @param sourceObject
	 *            The source object of the relation within the source and model state is queried
	 * @param srcRole
	 *            The role name of the role needed to build the relation from within the given sourceObject
	 * @param targetClassType
	 *            The targetclass of the given relation
	 * @return The needed ModifiableStates for each concerned ModifiableObjectWrapper
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelations(final MDFObject sourceObject, final String srcRole,
			final Class<? extends MDFObject> targetClassType) {
		return getRequiredModifiableStatesForRelations(sourceObject, srcRole, MDFObjectUtil.getMDFClass(sourceObject.mdfGetOutermostPackage(), targetClassType));
	}

	/**
	 * Returns the required {@link ModifiableState}s for connecting the given object to an object of the given class by the given Role
	 * 
	 * @param sourceObject
	 *            The source object of the relation within the source and model state is queried
	 * @param srcRole
	 *            The role name of the role needed to build the relation from within the given sourceObject
	 * @param targetClass
	 *            The targetClass of the given relation
	 * @return The needed ModifiableStates for each concerned ModifiableObjectWrapper
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelations(final MDFObject sourceObject, final String srcRole,
			final MDFClass targetClass) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> modifiableMap = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();

		final IMDFMetaModelInfo metaInfo = ((IMDFModelBridge) sourceObject.mdfGetOutermostPackage().getModelBridge()).getMetamodelDependantStorage();
		final MDFRelationInfo relationInfo = ((MDFClass) sourceObject.refGetClass()).mdfGetRelationInfo(srcRole);

		final Set<ModifiableState> srcState = getRelationLockStates(sourceObject, srcRole);

		// Fall: die Quelle ist alleiniger Container - das Ziel braucht nicht gesperrt zu sein
		// (muss es aber nicht, da in dem Fall entweder das Ziel nicht
		// gesperrt ist oder nur die Quelle - in beiden Faellen erlaubt, das Ziel wird anschliessend nur
		// von diesem Container referenziert.
		if (relationInfo.isToSourceIsComposite()) {
			ModifiableStateUtil.mergeRequiredStates(modifiableMap, sourceObject, srcState);

			ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(sourceObject, srcRole), EnumSet.of(ModifiableState.WRITE_ACCESS));

			final String oppositeRole = shortenOppositeRelationName(metaInfo, sourceObject, srcRole);
			ModifiableStateUtil
					.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(targetClass, oppositeRole), EnumSet.of(ModifiableState.WRITE_ACCESS));

			ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(targetClass), EnumSet.of(ModifiableState.WRITE_ACCESS));

			if (MDFObjectUtil.isReUsed(sourceObject)) {
				ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(targetClass), EnumSet.of(ModifiableState.REUSABLE));
			}

			if (MDFObjectUtil.isReUsed(sourceObject)) {
				ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(targetClass), EnumSet.of(ModifiableState.REUSABLE));
			}

			// every reuse of the source needs the same states as the source
			if (MDFObjectUtil.isReUsed(sourceObject)) {
				// Each reuse of the source holds its own copy inside the reuse's container, and
				// that copy needs the same states as the source.
				final Collection<MDFObject> reUses = MDFObjectUtil.getReUsesOfObject(sourceObject, false);

				for (final MDFObject reUse : reUses) {
					final MDFObject targetInReuseRoot = MDFObjectUtil.findReuseInContainer(reUse.mdfGetMDFContainer(), sourceObject);
					ModifiableStateUtil.mergeRequiredStates(modifiableMap, targetInReuseRoot, srcState);
				}
			}
			return modifiableMap;
		} else if (hasTypeOfRelation(sourceObject, srcRole)) {
			// This map is still empty in this branch, so put only creates the entry. The type-of
			// states are merged in afterwards.
			modifiableMap.put(new ModifiableObjectWrapper(sourceObject, srcRole), EnumSet.of(ModifiableState.WRITE_ACCESS));

			ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, getTypeOfRelationStates(sourceObject, srcRole, targetClass));
		}

		ModifiableStateUtil.mergeRequiredStates(modifiableMap, sourceObject, srcState);

		ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(sourceObject, srcRole), EnumSet.of(ModifiableState.WRITE_ACCESS));

		// we need a writeAccess on the target class
		ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiableMap, new ModifiableObjectWrapper(targetClass), EnumSet.of(ModifiableState.WRITE_ACCESS));

		return modifiableMap;
	}

	/**
	 * Returns the required {@link ModifiableState}s for creating a relation between two {@link MDFObject}s.
	 * 
	 * @param srcObject
	 *            The source of the relation to be formed
	 * @param srcRole
	 *            The role name of the role needed to build the relation from within the given srcObject
	 * @param targetObject
	 *            The target of the relation
	 * @return The needed ModifiableStates for each concerned ModifiableObjectWrapper
	 */
	@Deprecated
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelation(final MDFObject srcObject, final String srcRole,
			final MDFObject targetObject) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> modifiableMap = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();

		final IMDFModelBridge bridge = (IMDFModelBridge) srcObject.mdfGetOutermostPackage().getModelBridge();
		final IMDFMetaModelInfo mdfMetamodelInfo = bridge.getMetamodelDependantStorage();
		final String featureName = MDFObjectUtil.getFullyQualifiedRolename(srcObject, srcRole);
		final boolean srcIsComposite = mdfMetamodelInfo.isRelationComposite(featureName);
		final boolean srcRoleIsType = mdfMetamodelInfo.isTypeOfEnd(featureName);
		final Set<Lock> locks = MDFAccessUtility.getRequiredLocks(bridge, srcObject, srcRole);
		final EnumSet<ModifiableState> srcState = EnumSet.copyOf(ModifiableState.WRITEABLE);
		if (locks.contains(Lock.SOURCE)) {
			srcState.add(ModifiableState.LOCKED);
		} else if (locks.contains(Lock.SOURCE_SHARED)) {
			srcState.add(ModifiableState.SHARED_LOCKED);
		}
		// A composite or type-of source end also requires a checkout of the source.
		if (srcIsComposite || srcRoleIsType) {
			// Fall: die Quelle ist alleiniger Container - das Ziel braucht nicht gesperrt zu sein
			// (muss es aber nicht, da in dem Fall entweder das Ziel nicht
			// gesperrt ist oder nur die Quelle - in beiden Faellen erlaubt, das Ziel wird anschliessend nur
			// von diesem Container referenziert.
			srcState.add(ModifiableState.CHECKED_OUT);
		}
		modifiableMap.put(new ModifiableObjectWrapper(srcObject), srcState);

		if (targetObject != null) {
			// Fall: Ziel ggf. ein alleiniger Container - sonst muss das Ziel gesperrt sein
			final MDFObject nearestCommonParent = MDFObjectUtil.findNearestCommonParent(srcObject, targetObject);
			// The nearest common parent must be checked out whenever a target is given.
			ModifiableStateUtil.mergeRequiredStates(modifiableMap, nearestCommonParent, Collections.singletonList(ModifiableState.CHECKED_OUT));

			final String oppositeFeature = mdfMetamodelInfo.getOppositeRelationName(featureName);
			final boolean tarIsComposite = mdfMetamodelInfo.isRelationComposite(oppositeFeature);
			final boolean tarRoleIsType = mdfMetamodelInfo.isTypeOfEnd(oppositeFeature);

			if (locks.contains(Lock.TARGET)) {
				modifiableMap.put(new ModifiableObjectWrapper(targetObject), ModifiableState.LOCKED_ONLY);
			} else if (locks.contains(Lock.TARGET_SHARED)) {
				modifiableMap.put(new ModifiableObjectWrapper(targetObject), ModifiableState.SHARED_LOCKED_ONLY);
			}

			final EnumSet<ModifiableState> tarState = EnumSet.copyOf(ModifiableState.WRITEABLE);
			if (locks.contains(Lock.TARGET)) {
				tarState.add(ModifiableState.LOCKED);
			} else if (locks.contains(Lock.TARGET_SHARED)) {
				tarState.add(ModifiableState.SHARED_LOCKED);
			}
			if (tarIsComposite || tarRoleIsType) {
				tarState.add(ModifiableState.CHECKED_OUT);
			}
			modifiableMap.put(new ModifiableObjectWrapper(targetObject), tarState);
		}
		return modifiableMap;
	}

	/**
	 * 
	 * Returns the required {@link ModifiableState}s for connecting the two given objects by the given Role
	 * 
	 * @param srcObject
	 *            The source object of the relation within the source and model state is queried
	 * @param srcRole
	 *            The role name of the role needed to build the relation from within the given srcObject
	 * @param targetObject
	 *            The target object of the relation
	 * @return The needed ModifiableStates for each concerned ModifiableObjectWrapper
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelations(final MDFObject srcObject, final String srcRole,
			final MDFObject targetObject) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> modifiedMap = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
		if (srcObject != null && targetObject != null) {
			final MDFRelationInfo relationInfo = ((MDFClass) srcObject.refGetClass()).mdfGetRelationInfo(srcRole);

			final String oppositeRole = ModifiableUtils.getShortOppositeRelationName(srcObject, srcRole);

			// The target's lock states are computed from its own side of the relation, using the
			// opposite role.
			final Set<ModifiableState> targetLock = getRelationLockStates(targetObject, oppositeRole);
			ModifiableStateUtil.mergeRequiredStates(modifiedMap, targetObject, targetLock);

			ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiedMap, new ModifiableObjectWrapper(srcObject, srcRole), EnumSet.of(ModifiableState.WRITE_ACCESS));

			ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiedMap, new ModifiableObjectWrapper(targetObject, oppositeRole), EnumSet
					.of(ModifiableState.WRITE_ACCESS));

			if (hasTypeOfRelation(srcObject, srcRole)) {
				ModifiableStateUtil.mergeRequiredStatesForWrapper(modifiedMap, getTypeOfRelationStates(srcObject, srcRole, targetObject));
			}

			final boolean toSourceIsComposite = relationInfo.isToSourceIsComposite();

			final boolean toTargetIsComposite = relationInfo.isToTargetIsComposite();

			final Set<ModifiableState> srcState = getRelationLockStates(srcObject, srcRole);
			ModifiableStateUtil.mergeRequiredStates(modifiedMap, srcObject, srcState);

			// neither side is a composite: the reuses of the common parent need the states of source and target
			if (!toSourceIsComposite && !toTargetIsComposite) {
				if (MDFObjectUtil.isReUsed(srcObject) && MDFObjectUtil.isReUsed(targetObject)) {
					MDFObject nearestCommonParent = MDFObjectUtil.findNearestCommonParent(srcObject, targetObject);
					if (MDFObjectUtil.isReUsed(nearestCommonParent)) {
						final Set<ModifiableState> sourceMDBState = modifiedMap.get(new ModifiableObjectWrapper(srcObject));
						final Set<ModifiableState> targetMDBState = modifiedMap.get(new ModifiableObjectWrapper(targetObject));
						// for every reuse of the parent the source and the target need the same states
						for (final MDFObject reuse : MDFObjectUtil.getReUsesOfObject(nearestCommonParent)) {
							ModifiableStateUtil.mergeRequiredStates(modifiedMap, MDFObjectUtil.findReuseInContainer(reuse.mdfGetMDFContainer(), srcObject), sourceMDBState);
							ModifiableStateUtil.mergeRequiredStates(modifiedMap, MDFObjectUtil.findReuseInContainer(reuse.mdfGetMDFContainer(), targetObject),
									targetMDBState);
						}
					}
				}
				return modifiedMap;
			}

			// here we know that at least one of src/target is composite
			MDFObject composite = srcObject;
			MDFObject nonComposite = targetObject;
			// From here on, composite names the containing end and nonComposite the contained one,
			// whichever of source and target that is.
			if (toTargetIsComposite) {
				// swap composite and non-composite objects
				composite = targetObject;
				nonComposite = srcObject;
			}

			final Set<ModifiableState> compositeMDBState = modifiedMap.get(new ModifiableObjectWrapper(composite));
			// every reuse of the composite needs the same states as the composite
			if (MDFObjectUtil.isReUsed(composite)) {
				ModifiableStateUtil.mergeRequiredStates(modifiedMap, nonComposite, EnumSet.of(ModifiableState.REUSABLE));
				for (final MDFObject reuse : MDFObjectUtil.getReUsesOfObject(composite, false)) {
					ModifiableStateUtil.mergeRequiredStates(modifiedMap, reuse, compositeMDBState);
				}
			}
		} else {
			// Both objects must be non-null; a missing side is treated as a programming error.
			throw new RuntimeException("Source and Target should be set, otherwise there could no relation be created between them."); //$NON-NLS-1$
		}
		return modifiedMap;
	}

	/**
	 * 
	 * @param object
	 * @param roleName
	 * @return whether this relation is going to be TYPE_OF or the role is TYPE_OF (depending on which side the lookup is asked)
	 */
	private static boolean hasTypeOfRelation(final MDFFeatured object, final String roleName) {
		MDFClass mdfClass = null;
		if (object instanceof MDFObject) {
			mdfClass = (MDFClass) ((MDFObject) object).refGetClass();
		} else if (object instanceof MDFClass) {
			mdfClass = (MDFClass) object;
		}
		if (mdfClass != null) {
			final MDFRelationInfo relationInfo = mdfClass.mdfGetRelationInfo(roleName);

			final boolean toTarget = relationInfo.isToTargetIsTypeOf();
			final boolean toSource = relationInfo.isToSourceIsTypeOf();
			if (toTarget || toSource) {
				return true;
			}
		}
		return false;
	}

	private static Map<ModifiableObjectWrapper, Set<ModifiableState>> getTypeOfRelationStates(final MDFFeatured object, final String roleName, final MDFFeatured target) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> states = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
		MDFClass mdfClass = null;
		if (object instanceof MDFObject) {
			mdfClass = (MDFClass) ((MDFObject) object).refGetClass();
		} else if (object instanceof MDFClass) {
			mdfClass = (MDFClass) object;
		}
		if (mdfClass != null) {
			final MDFRelationInfo relationInfo = mdfClass.mdfGetRelationInfo(roleName);

			final boolean toTarget = relationInfo.isToTargetIsTypeOf();
			final boolean toSource = relationInfo.isToSourceIsTypeOf();
			if (toTarget || toSource) {

				final EnumSet<ModifiableState> ownerStates = EnumSet.copyOf(ModifiableState.EDITABLE_VERSION);
				final Set<ModifiableState> typedStates = EnumSet.copyOf(ModifiableState.WRITEABLE);

				MDFFeatured owner = object;
				MDFFeatured typed = target;
				// When the target end is the type-of end, the roles swap: the target becomes the
				// owner and the source becomes the typed element.
				if (toTarget) {
					owner = target;
					typed = object;
				}

				// A typed complex-type object needs a lock and a checkout when checked out, and
				// otherwise a shared lock. A typed complex-type class gets WRITEABLE only. A typed
				// element that is not a complex type always needs a shared lock.
				if (MDFObjectUtil.isComplexType((MofClass) typed.refMetaObject())) {
					if (typed instanceof MDFObject) {
						if (((MDFObject) typed).isCheckedout()) {
							typedStates.add(ModifiableState.LOCKED);
							typedStates.add(ModifiableState.CHECKED_OUT);
						} else {
							typedStates.add(ModifiableState.SHARED_LOCKED);
						}
					}
				} else {
					typedStates.add(ModifiableState.SHARED_LOCKED);
				}
				if (owner instanceof MDFObject) {
					states.put(new ModifiableObjectWrapper((MDFObject) owner), ownerStates);
				} else {
					states.put(new ModifiableObjectWrapper((MDFClass) owner), ownerStates);
				}
				if (typed instanceof MDFObject) {
					states.put(new ModifiableObjectWrapper((MDFObject) typed), typedStates);
				} else {
					states.put(new ModifiableObjectWrapper((MDFClass) typed), typedStates);
				}
			} else {
				return states;
			}
		}
		return states;
	}

	/**
	 * Convenience Method.
	 * 
	 * @param srcObject
	 *            The object, which opposide relation name is being queried
	 * @param srcRole
	 *            The relation name, which opposide relation name is being queried
	 * @return The name of the related (bidirectional) opposide relation of the given relation name and source object.
	 */
	private static String getShortOppositeRelationName(final MDFFeatured srcObject, final String srcRole) {
		final IMDFModelBridge bridge = (IMDFModelBridge) srcObject.mdfGetOutermostPackage().getModelBridge();
		final IMDFMetaModelInfo mdfMetamodelInfo = bridge.getMetamodelDependantStorage();

		return shortenOppositeRelationName(mdfMetamodelInfo, srcObject, srcRole);
	}

	private static String shortenOppositeRelationName(final IMDFMetaModelInfo info, final MDFFeatured srcObject, final String srcRole) {
		final String oppositeRelation = info.getOppositeRelationName((MofClass) srcObject.refMetaObject(), srcRole);
		if (oppositeRelation != null) {
			// Only the text after the last dot is kept; for example, "pkg.Cls.role" becomes
			// "role". Names without a dot are returned unchanged, and a missing opposite gives
			// null.
			final int position = oppositeRelation.lastIndexOf("."); //$NON-NLS-1$
			if (position >= 0) {
				return oppositeRelation.substring(position + 1, oppositeRelation.length());
			} else {
				return oppositeRelation;
			}
		} else {
			return null;

		}
	}

	public static boolean areArtefactAndReusesWriteable(final MDFObject mdfObject) {
		return areArtefactAndReusesWriteable(mdfObject, true);
	}

	/**
	 * checks whether all reuses of this artifact have write access
	 * 
	 * @param mdfObject
	 *            the artifact
	 * @param includeRoot
	 *            passed on to the lookup of the reuses
	 * @return whether all reuses have write access
	 */
	public static boolean areArtefactAndReusesWriteable(final MDFObject mdfObject, boolean includeRoot) {
		for (final MDFObject reuse : MDFObjectUtil.getReUsesOfObject(mdfObject, includeRoot)) {
			// This returns true when there are no reuses, and false at the first reuse without
			// write access.
			if (!reuse.hasWriteAccess()) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAttributeOfArtefactWritableWithReusesCheck(final MDFObject object, final String featureName) {
		return isAttributeOfArtefactWritableWithReusesCheck(object, featureName, true);
	}

	public static boolean isAttributeOfArtefactWritableWithReusesCheck(final MDFObject object, final String featureName, final boolean includeRoot) {
		final AttributeKind kind = object.mdfGetAttributeKind(featureName);
		// Only version attributes need write access on every reuse. The object itself is always
		// checked as well.
		if (AttributeKindEnum.VERSION_ATTRIBUTE.equals(kind)) {
			for (final MDFObject reuse : MDFObjectUtil.getReUsesOfObject(object, includeRoot)) {
				if (!reuse.hasWriteAccess(featureName)) {
					return false;
				}
			}
		}

		return object.hasWriteAccess(featureName);
	}

}
