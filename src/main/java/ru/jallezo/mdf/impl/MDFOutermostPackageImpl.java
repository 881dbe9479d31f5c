package ru.jallezo.mdf.impl;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerInstanceImpl;
import vellavex.core.mm.container.MContainerType;
import vellavex.core.mm.container.ModelChangeVisitor;
import vellavex.log.Log;
import vellavex.mdf.AbstractMDFObjectProxy;
import vellavex.mdf.IMDFModelAccess;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.mdf.filesupport.workingdir.GlobalFileWorkspaceVolatileMap;
import vellavex.mdf.filesupport.workingdir.PersonalFileWorkspaceVolatileMap;
import vellavex.mdf.mmregistry.IMDFMetamodelMetadata;
import vellavex.mdf.scope.IMDFScopeHandler;
import vellavex.mdf.scope.MDFClientScopeHandler;
import vellavex.mmregistry.MetamodelIdentifier;
import vellavex.modelbridge.BridgeFactoryHelper;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.AbstractMultiValueMap;
import vellavex.utilities.collections.MultiValueSetMap;
import vellavex.utilities.concurrent.CallableAdapter;
import vellavex.utilities.concurrent.ICallable;

import com.elredor.generalStore.model.ContextRunStateRegistry;
import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.model.MDFIncorrectSerializationException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TooManyListenersException;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmi.model.MofContainer;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefBaseObject;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import almeRel.ChangeTrackable;
import almeRel.ModelContextBase;

import ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.jallezo.mdf.ext.IMDFNameProvider;
import ru.jallezo.mdf.ext.IMDFStructuredSyncChecker;
import ru.jallezo.mdf.ext.IMDFStructuredSyncCheckerArtifactSet;
import ru.jallezo.mdf.ext.ISerializedModelInfoChecker;
import ru.jallezo.mdf.ext.MDFBaseObject;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFContainerKnowledge;
import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFVolatileMap;
import ru.jallezo.mdf.ext.event.IFlagChangeListener;
import ru.jallezo.mdf.ext.event.IMDFBranchChangedListener;
import ru.jallezo.mdf.ext.event.IMDFContextMappingChangedListener;
import ru.jallezo.mdf.ext.event.IMDFInvalidUndoRedoActionListener;
import ru.jallezo.mdf.ext.event.IMDFRefusedActionListener;
import ru.jallezo.mdf.ext.event.MDFContextMappingEvent;
import ru.jallezo.mdf.ext.event.MDFFeatureEvent;
import ru.jallezo.mdf.ext.event.MDFFeatureListener;
import ru.jallezo.mdf.ext.event.MDFRefusedActionEvent;
import ru.jallezo.mdf.ext.event.MDFRefusedAlreadyDeletedAction;
import ru.jallezo.mdf.ext.event.MDFRefusedCreationAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedFeatureAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedFeatureChangeAction;
import ru.jallezo.mdf.ext.event.MDFRefusedMetaClassAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedMetaClassChangeAction;
import ru.jallezo.mdf.ext.event.MDFRefusedMissingLockAction;
import ru.jallezo.mdf.ext.event.MDFRefusedNoDynamicLoadInOfflineAction;
import ru.jallezo.mdf.ext.event.MDFRefusedObjectAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedObjectChangeAction;
import ru.jallezo.mdf.ext.event.MDFRefusedObjectProxyAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedReadOnlyAction;
import ru.jallezo.mdf.ext.event.MDFSyncContextOnlyListener;
import ru.jallezo.mdf.ext.event.RefuseReason;
import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import ru.jallezo.mdf.ext.xmi.XMIReader;
import ru.jallezo.mdf.ext.xmi.XMIWriter;

/**
 * The repository a model lives in: the concrete base of every outermost package (the MOF one and
 * each one GenMM generates). It keeps the objects of the model by UUID and XMI id, the roots, the
 * class and association proxies (meta objects), the listeners, the undo manager and the run
 * states (authority management, change documentation, container synchronisation, ...), and it
 * brackets the operations on the model. Host services (OSGi, the model-access layer) are reached
 * through MDFActivator and the IMDFModelAccess set with setDatabase; without them it works with
 * DefaultMDFModelAccess.
 * <p>
 * Generated outermost packages override the factories (create, createMetaObject,
 * getMetaObject(RefObject), getMetaObjectProxyFromInterface), the reflective RefPackage methods
 * and, where they support it, the serialization (internalWriteModel / internalReadModel).
 */
public class MDFOutermostPackageImpl extends MDFBaseObjectImpl implements MDFOutermostPackage {

	/**
	 * Prefix of the XMI ids that generateXmiId hands out; the rest is the numeric id.
	 */
	private static final String XMI_ID_PREFIX = "a";

	/**
	 * Prefix of the temporary XMI ids of generateTemporaryXmiId.
	 */
	private static final String TEMPORARY_XMI_ID_PREFIX = "tmp";

	/**
	 * How many refused actions getLastActionRefusedEvents keeps.
	 */
	private static final int MAX_LAST_REFUSED_EVENTS = 10;

	// ------------------------------------------------------------------------------------------
	// Nested types
	// ------------------------------------------------------------------------------------------

	/**
	 * An AutoCloseable whose close() throws nothing, so it can be used in try-with-resources
	 * without a catch. The exec... methods of the repository return one; closing it restores the
	 * state that was in force before.
	 */
	public interface MDFAutoCloseable extends AutoCloseable {
		@Override
		void close();
	}

	/**
	 * The bookkeeping of one serialization run (writeModel / readFromSerializedCache): every
	 * object and container gets an int id while writing, and the ids are resolved back to the
	 * objects and containers while reading.
	 */
	public static class SerializationEnvironment {

		private final ISerializedModelInfoChecker<?> _modelInfoChecker;
		private final boolean _dynamicLoad;
		private final boolean _saveOnlyDefaultStatusFlags;

		private final Map<Object, Integer> _objectIDs = new IdentityHashMap<Object, Integer>();
		private final Map<Integer, Object> _objectsByID = new HashMap<Integer, Object>();
		private final Map<MContainer<?>, Integer> _containerIDs = new IdentityHashMap<MContainer<?>, Integer>();
		private final Map<Integer, MContainer<?>> _containersByID = new HashMap<Integer, MContainer<?>>();
		private int _nextObjectID = 1;
		private int _nextContainerID = 1;

		/**
		 * @param modelInfoChecker checks, while reading, that the stored model info fits; may be
		 *        null (no check)
		 * @param dynamicLoad whether the model is (or is to be) used with dynamic loading; stored
		 *        in the cache and handed to the checker when reading
		 * @param saveOnlyDefaultStatusFlags write the default status flags instead of the current
		 *        ones of each object
		 */
		public SerializationEnvironment(ISerializedModelInfoChecker<?> modelInfoChecker, boolean dynamicLoad,
				boolean saveOnlyDefaultStatusFlags) {
			_modelInfoChecker = modelInfoChecker;
			_dynamicLoad = dynamicLoad;
			_saveOnlyDefaultStatusFlags = saveOnlyDefaultStatusFlags;
		}

		public ISerializedModelInfoChecker<?> getModelInfoChecker() {
			return _modelInfoChecker;
		}

		public boolean isDynamicLoad() {
			return _dynamicLoad;
		}

		public boolean isSaveOnlyDefaultStatusFlags() {
			return _saveOnlyDefaultStatusFlags;
		}

		/**
		 * Gives the object a new id (or the one it already has) and returns it.
		 */
		public int registerObjectAndGenerateID(Object object) {
			Integer id = _objectIDs.get(object);
			if (id == null) {
				id = Integer.valueOf(_nextObjectID++);
				_objectIDs.put(object, id);
				_objectsByID.put(id, object);
			}
			return id.intValue();
		}

		/**
		 * The id of an object registered before; an object not registered (e.g. one outside the
		 * written model) gets a new id, so the reader finds no object for it.
		 */
		public int getObjectID(Object object) {
			Integer id = _objectIDs.get(object);
			if (id == null) {
				return registerObjectAndGenerateID(object);
			}
			return id.intValue();
		}

		public void registerArtifactWithID(int id, Object object) {
			_objectIDs.put(object, Integer.valueOf(id));
			_objectsByID.put(Integer.valueOf(id), object);
			if (id >= _nextObjectID) {
				_nextObjectID = id + 1;
			}
		}

		public Object getObjectForID(int id) {
			return _objectsByID.get(Integer.valueOf(id));
		}

		/**
		 * The id of a container; a container seen the first time gets a new id. 0 stands for no
		 * container.
		 */
		public int getContainerID(MContainer<?> container) {
			if (container == null) {
				return 0;
			}
			Integer id = _containerIDs.get(container);
			if (id == null) {
				id = Integer.valueOf(_nextContainerID++);
				_containerIDs.put(container, id);
				_containersByID.put(id, container);
			}
			return id.intValue();
		}

		public void registerContainerWithID(int id, MContainer<?> container) {
			_containerIDs.put(container, Integer.valueOf(id));
			_containersByID.put(Integer.valueOf(id), container);
			if (id >= _nextContainerID) {
				_nextContainerID = id + 1;
			}
		}

		public MContainer getContainerForID(int id) {
			return _containersByID.get(Integer.valueOf(id));
		}
	}

	/**
	 * Collects, while reuse by branching is ignored, the artifacts that need a branch.
	 */
	public static class IgnoreDisabledReuseByBranching {
		private final Set<MDFObject> _artifactsRequiringBranch = new LinkedHashSet<MDFObject>();

		public void putArtifactRequiringBranch(MDFObject artifact) {
			_artifactsRequiringBranch.add(artifact);
		}
	}

	/**
	 * A run-state switch of the repository: enter(value) sets it and returns the handle that puts
	 * back the value of the latest entry still open (or the initial value when none is open).
	 */
	private static final class RunStateFlag {
		private volatile boolean _active;
		private final boolean _initial;
		private final List<boolean[]> _entries = new ArrayList<boolean[]>();

		RunStateFlag(boolean initial) {
			_initial = initial;
			_active = initial;
		}

		boolean isActive() {
			return _active;
		}

		MDFAutoCloseable enter(boolean value) {
			final boolean[] entry = { value };
			synchronized (_entries) {
				_entries.add(entry);
				_active = value;
			}
			return new MDFAutoCloseable() {
				private boolean _closed = false;

				@Override
				public void close() {
					if (!_closed) {
						_closed = true;
						synchronized (_entries) {
							_entries.remove(entry);
							_active = _entries.isEmpty() ? _initial : _entries.get(_entries.size() - 1)[0];
						}
					}
				}
			};
		}

		<T_Result, T_Exception extends Exception> T_Result run(boolean value, ICallable<T_Result, T_Exception> callable)
				throws T_Exception {
			try (MDFAutoCloseable c = enter(value)) {
				return callable.call();
			}
		}

		<T_Result> T_Result run(boolean value, Callable<T_Result> callable) throws Exception {
			try (MDFAutoCloseable c = enter(value)) {
				return callable.call();
			}
		}

		void run(boolean value, Runnable runnable) {
			try (MDFAutoCloseable c = enter(value)) {
				runnable.run();
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Fields read and written by the other runtime classes
	// ------------------------------------------------------------------------------------------

	/**
	 * The undo manager, or null; MDFFeaturedImpl tests it before it builds an undo entry.
	 */
	public volatile MDFUndoManager _undoManager = null;

	/**
	 * Read by every fire method of the objects: with DISABLED no event object is built.
	 */
	public volatile MDFOutermostPackage.EVENT_POLICY _eventPolicy = MDFOutermostPackage.EVENT_POLICY.IMMEDIATE;

	/**
	 * Set while changes are made with check-in states and locks ignored; the objects record
	 * there what they would have needed.
	 */
	public IgnoreCheckInStatesAndLocksResult _ignoreCheckInStatedAndLocksResult = null;

	/**
	 * While true, check-in states stored for illegal changes are not written.
	 */
	public volatile boolean _ignoreCheckinStatesInStorageForIllegalChanges = false;
	/**
	 * Runs of runWithIgnoreCheckinStatesInStorageForIllegalChanges still open, and the value before
	 * the first of them; both guarded by _ignoreCheckinStatesInStorageRuns.
	 */
	private final int[] _ignoreCheckinStatesInStorageRuns = { 0 };
	private boolean _ignoreCheckinStatesInStorageBefore;

	/**
	 * With true the access flags of the objects are kept per thread in the repository instead of
	 * in the objects.
	 */
	public boolean _hasThreadLocalAccessCache = false;

	/**
	 * Depth of the operations running on the repository; MDFRepositoryLock waits for 0.
	 */
	public volatile int _operationDepthCount = 0;

	/**
	 * Instances whose type (type-of target) got lost during the running operation, keyed by the
	 * wrapper of the instance, each with the wrappers of the lost types.
	 */
	public final Map<MDFObjectWrapper, List<MDFObjectWrapper>> _instancesWithLostTypesDuringOperation =
			new HashMap<MDFObjectWrapper, List<MDFObjectWrapper>>();

	/**
	 * The class proxies, association proxies and packages, by their JMI interface.
	 */
	protected Map<Class<?>, MDFBaseObject> _metaObjects = new HashMap<Class<?>, MDFBaseObject>();

	/**
	 * Whether the rights management is on for this model (set by generated constructors).
	 */
	protected boolean _isRightsManagementInitiallyEnabled = false;

	/**
	 * The namespace URIs, filled by generated getNsURIs.
	 */
	protected Set<String> _nsURIs = null;

	/**
	 * Objects by UUID and by XMI id (only objects that have one).
	 */
	public final Map<String, MDFObject> _elementsWithUUID = new HashMap<String, MDFObject>();
	private final Map<String, MDFObject> _elementsWithXmiId = new HashMap<String, MDFObject>();

	private final Set<MDFObject> _roots = new LinkedHashSet<MDFObject>();

	/**
	 * Proxies of objects not loaded (no read access or not in the model), by XMI id and by UUID.
	 */
	private final Map<String, AbstractMDFObjectProxy> _proxiesByXmiId = new HashMap<String, AbstractMDFObjectProxy>();
	private final Map<String, AbstractMDFObjectProxy> _proxiesByUUID = new HashMap<String, AbstractMDFObjectProxy>();

	private final Map<Class<? extends RefClass>, Class<? extends MDFObject>> _interfaceClassesOfProxyClasses =
			new HashMap<Class<? extends RefClass>, Class<? extends MDFObject>>();

	private final Map<MDFObject, Pair<MDFFeatured, String>> _lastParentObjects =
			new IdentityHashMap<MDFObject, Pair<MDFFeatured, String>>();

	private final Map<String, ComposedUUID> _illegalReusageUUIDs = new HashMap<String, ComposedUUID>();

	private long _nextFreeNumericID = 1;
	private long _nextTemporaryID = 1;

	// reusable containers
	private boolean _reusableContainerSupport = false;
	private boolean _reusableContainerSupportAtOpening = false;
	private final Map<String, MContainerType<?>> _reusableContainers = new LinkedHashMap<String, MContainerType<?>>();
	private final List<MContainerType<?>> _reusableContainersWithoutUUID = new ArrayList<MContainerType<?>>();
	private final Map<String, MContainerInstance<?>> _reusedContainers = new LinkedHashMap<String, MContainerInstance<?>>();
	private final List<MContainerInstance<?>> _reusedContainersWithoutUUID = new ArrayList<MContainerInstance<?>>();
	private final Map<String, MDFContainerKnowledge> _containerKnowledge = new HashMap<String, MDFContainerKnowledge>();

	// listeners
	private final List<MDFFeatureListener> _featureListeners = new CopyOnWriteArrayList<MDFFeatureListener>();
	private final Map<IMDFRefusedActionListener, Thread> _refusedActionListeners =
			Collections.synchronizedMap(new LinkedHashMap<IMDFRefusedActionListener, Thread>());
	private final List<IMDFInvalidUndoRedoActionListener> _invalidUndoRedoActionListeners =
			new CopyOnWriteArrayList<IMDFInvalidUndoRedoActionListener>();
	private final List<IMDFBranchChangedListener> _branchChangedListeners = new CopyOnWriteArrayList<IMDFBranchChangedListener>();
	private final List<IMDFContextMappingChangedListener> _contextMappingChangedListeners =
			new CopyOnWriteArrayList<IMDFContextMappingChangedListener>();
	private final List<IFlagChangeListener> _flagChangeListeners = new CopyOnWriteArrayList<IFlagChangeListener>();
	private final List<MDFSyncContextOnlyListener> _syncContextOnlyListeners = new CopyOnWriteArrayList<MDFSyncContextOnlyListener>();
	private final Deque<MDFRefusedActionEvent> _lastRefusedEvents = new ArrayDeque<MDFRefusedActionEvent>();

	// change visitors (delta models)
	private final Map<String, ModelChangeVisitor<Object>> _deltas = new LinkedHashMap<String, ModelChangeVisitor<Object>>();
	private final Map<String, ModelChangeVisitor<Object>> _readUpdateDeltas = new LinkedHashMap<String, ModelChangeVisitor<Object>>();

	// access caches
	private final Map<Object, Boolean> _readAccessCache = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());
	private final Map<Object, Boolean> _writeAccessCache = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());
	private final ThreadLocal<Map<Object, Boolean>> _threadReadAccessCache = new ThreadLocal<Map<Object, Boolean>>() {
		@Override
		protected Map<Object, Boolean> initialValue() {
			return new WeakHashMap<Object, Boolean>();
		}
	};
	private final ThreadLocal<Map<Object, Boolean>> _threadWriteAccessCache = new ThreadLocal<Map<Object, Boolean>>() {
		@Override
		protected Map<Object, Boolean> initialValue() {
			return new WeakHashMap<Object, Boolean>();
		}
	};
	private final Map<Object, Map<String, Boolean>> _readAccessByProperty =
			Collections.synchronizedMap(new WeakHashMap<Object, Map<String, Boolean>>());
	private final Map<Object, Map<String, Boolean>> _writeAccessByProperty =
			Collections.synchronizedMap(new WeakHashMap<Object, Map<String, Boolean>>());
	private final Map<Object, Map<String, Boolean>> _writeIfNoLockedByProperty =
			Collections.synchronizedMap(new WeakHashMap<Object, Map<String, Boolean>>());
	private final Map<Object, Map<String, Boolean>> _explicitWriteByProperty =
			Collections.synchronizedMap(new WeakHashMap<Object, Map<String, Boolean>>());
	private final Map<Object, Boolean> _rightsManagementInitialized = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());
	private final Map<Object, Set<String>> _initializedAttributes = Collections.synchronizedMap(new WeakHashMap<Object, Set<String>>());
	private final Map<MDFReuseUnit, Boolean> _cachedIsNewestRevision = Collections.synchronizedMap(new WeakHashMap<MDFReuseUnit, Boolean>());

	// lazy features: owner -> feature name -> value
	private final Map<Object, Map<String, Object>> _lazyFeatures = Collections.synchronizedMap(new WeakHashMap<Object, Map<String, Object>>());

	// volatile attribute maps by name
	private final Map<String, MDFVolatileMap> _volatileMaps = new HashMap<String, MDFVolatileMap>();

	// structured sync
	private final Map<String, Set<MDFObject>> _structuredSyncChangedArtifacts = new LinkedHashMap<String, Set<MDFObject>>();

	// files, check-in, read-only artifacts
	private final Set<MDFFileImpl2> _changedFiles = Collections.synchronizedSet(new LinkedHashSet<MDFFileImpl2>());
	private final Set<MDFObject> _objectsToCheckin = Collections.synchronizedSet(new LinkedHashSet<MDFObject>());
	private final Set<MDFObject> _readOnlyArtifacts = Collections.synchronizedSet(new LinkedHashSet<MDFObject>());

	// branches and contexts
	private Map<String, String> _branchesUuid2NameMap = new HashMap<String, String>();
	private final MultiValueSetMap<String, String> _contextUUIDReplacements = new MultiValueSetMap<String, String>();
	private final Map<String, String> _contextReplacementUUIDs = new HashMap<String, String>();

	// transactions and threads
	private final MDFRepositoryLock _repositoryLock;
	private volatile Thread _transactionThread = null;
	private volatile String _mainOperationTransactionUUID = null;
	private volatile Thread _mainOperationThread = null;
	private final Map<Thread, String> _operationTransactionUUIDs = Collections.synchronizedMap(new HashMap<Thread, String>());

	// model data
	private MDFOutermostPackage _metaModel = null;
	private IMDFModelBridge<?, ?, ?> _bridge = null;
	private IMDFModelAccess<?, ?> _database = null;
	private IMDFScopeHandler _mdfScopeHandler = null;
	private File _richTextWorkspaceDirectory = null;
	private String _modelName = null;
	private String _modelVersion = null;
	private String _metaModelName = null;
	private String _metaModelVersion = null;

	// settings
	private volatile boolean _checkAccess = false;
	private volatile boolean _checkLockState = true;
	private volatile boolean _undoable = true;
	private volatile boolean _automaticallyPropagateCheckinFromParent = false;
	private volatile int _objectStatusFlagConsideredForUndo = 0;
	private IgnoreDisabledReuseByBranching _ignoreDisabledReuseByBranching = null;

	// run states
	private final RunStateFlag _authorityManagementDisabled = new RunStateFlag(false);
	private final RunStateFlag _temporaryEnabledAuthority = new RunStateFlag(false);
	private final RunStateFlag _syncContainersDisabled = new RunStateFlag(false);
	private final RunStateFlag _changeDocumentationDisabled = new RunStateFlag(false);
	private final RunStateFlag _structuredSyncCheckDisabled = new RunStateFlag(false);
	private final RunStateFlag _extendedMoveDisabled = new RunStateFlag(false);
	private final RunStateFlag _reloadingOfRichTextsDisabled = new RunStateFlag(false);
	private final RunStateFlag _reloadingOfEmptyRichTextsDisabled = new RunStateFlag(false);
	private final RunStateFlag _fixingRevisionBranch4NonVersionObjects = new RunStateFlag(false);
	private final RunStateFlag _dynamicLoadDisabled = new RunStateFlag(false);
	private final RunStateFlag _fileAnalysisDisabled = new RunStateFlag(false);
	private final RunStateFlag _localReuseSequenceRecalculationDisabled = new RunStateFlag(false);
	private final RunStateFlag _fullReadOnly = new RunStateFlag(false);

	// ------------------------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------------------------

	/**
	 * A repository of its own: it is its own repository.
	 */
	public MDFOutermostPackageImpl() {
		super();
		_repositoryLock = new MDFRepositoryLock(this);
	}

	/**
	 * A package built inside (and on behalf of) another outermost package, which is then its
	 * repository; such a package counts as temporary.
	 */
	public MDFOutermostPackageImpl(MDFOutermostPackageImpl proxied) {
		super(proxied);
		_repositoryLock = new MDFRepositoryLock(this);
	}

	// ------------------------------------------------------------------------------------------
	// Meta objects and factories
	// ------------------------------------------------------------------------------------------

	/**
	 * Builds the proxy (class proxy, association or package) for the given JMI interface;
	 * overridden by every outermost package.
	 */
	protected MDFBaseObject createMetaObject(Class metaClass) {
		throw new RuntimeException("Unknown class: " + (metaClass == null ? null : metaClass.getName()));
	}

	/**
	 * The proxy for the given JMI interface, created on the first request and kept.
	 */
	@Override
	public MDFBaseObject getMetaObject_2(Class<?> metaClass) {
		synchronized (_metaObjects) {
			MDFBaseObject result = _metaObjects.get(metaClass);
			if (result == null) {
				result = createMetaObject(metaClass);
				if (result != null) {
					_metaObjects.put(metaClass, result);
				}
			}
			return result;
		}
	}

	/**
	 * Same as getMetaObject_2; the form the generated code calls.
	 */
	public MDFBaseObject getMetaObject(Class<?> metaClass) {
		return getMetaObject_2(metaClass);
	}

	/**
	 * The proxy for the interface if it was created already, else null (no proxy is created).
	 */
	protected MDFBaseObject internalGetMetaObject(Class<?> metaClass) {
		synchronized (_metaObjects) {
			return _metaObjects.get(metaClass);
		}
	}

	/**
	 * The proxy (class proxy, association or package) that a meta object (a MofClass,
	 * Association or MofPackage of the metamodel) stands for. Outermost packages override this
	 * with a lookup by qualified name; this one finds the proxies created so far by their meta
	 * object.
	 */
	public RefBaseObject getMetaObject(RefObject metaObject) {
		List<MDFBaseObject> proxies;
		synchronized (_metaObjects) {
			proxies = new ArrayList<MDFBaseObject>(_metaObjects.values());
		}
		for (MDFBaseObject proxy : proxies) {
			if (proxy != this && metaObject != null && metaObject.equals(proxy.refMetaObject())) {
				return proxy;
			}
		}
		throw new TypeMismatchException(null, null, metaObject);
	}

	/**
	 * The JMI interface of the class proxy of the given MofClass (or of what else the meta object
	 * stands for).
	 */
	public Class getClassClass(RefObject metaObject) {
		RefBaseObject proxy = getMetaObject(metaObject);
		if (proxy == null) {
			return null;
		}
		for (Class<?> candidate : proxy.getClass().getInterfaces()) {
			if (RefBaseObject.class.isAssignableFrom(candidate) && !candidate.getName().startsWith("ru.jallezo.mdf.ext")
					&& !candidate.getName().startsWith("javax.jmi.reflect")) {
				return candidate;
			}
		}
		return proxy.getClass();
	}

	/**
	 * Creates a new instance of the metaclass whose JMI interface is given; overridden by every
	 * outermost package.
	 */
	@Override
	public MDFObject create(Class<?> mofClass) {
		throw new RuntimeException("Unknown class: " + (mofClass == null ? null : mofClass.getName()));
	}

	/**
	 * The class proxy of the instance interface; this one looks through the class proxies created
	 * so far.
	 */
	@Override
	public MDFClass getMetaObjectProxyFromInterface(Class<? extends MDFObject> objectClass) {
		List<MDFBaseObject> proxies;
		synchronized (_metaObjects) {
			proxies = new ArrayList<MDFBaseObject>(_metaObjects.values());
		}
		for (MDFBaseObject proxy : proxies) {
			if (proxy instanceof MDFClass && ((MDFClass) proxy).mdfGetInstanceInterfaceClass() == objectClass) {
				return (MDFClass) proxy;
			}
		}
		throw new RuntimeException("Unknow interface: " + (objectClass == null ? null : objectClass.getName()));
	}

	/**
	 * The instance interface of a class proxy interface, kept once found.
	 */
	@Override
	public Class<? extends MDFObject> getInterfaceClassForMetaObjectProxyClass(Class<? extends RefClass> proxyClass) {
		synchronized (_interfaceClassesOfProxyClasses) {
			Class<? extends MDFObject> result = _interfaceClassesOfProxyClasses.get(proxyClass);
			if (result == null) {
				result = createInterfaceClassForMetaObjectProxyClass(proxyClass);
				if (result != null) {
					_interfaceClassesOfProxyClasses.put(proxyClass, result);
				}
			}
			return result;
		}
	}

	/**
	 * Works out the instance interface of a class proxy interface (generated packages override
	 * it with a table); this one asks the class proxy.
	 */
	protected Class<? extends MDFObject> createInterfaceClassForMetaObjectProxyClass(Class<? extends RefClass> metaObjectProxyClass) {
		MDFBaseObject proxy = getMetaObject_2(metaObjectProxyClass);
		if (proxy instanceof MDFClass) {
			Class<?> instanceClass = ((MDFClass) proxy).mdfGetInstanceInterfaceClass();
			if (instanceClass != null) {
				return instanceClass.asSubclass(MDFObject.class);
			}
		}
		throw new RuntimeException("Unknow interface: " + metaObjectProxyClass.getName());
	}

	@Override
	public RefObject getMofMetaObject(Class<?> mofClass) {
		MDFBaseObject proxy = getMetaObject_2(mofClass);
		return proxy == null ? null : proxy.refMetaObject();
	}

	@Override
	@Deprecated
	public RefObject getMofMetaObject(String objectID) {
		return getMofMetaObject(new String[] { objectID });
	}

	@Override
	@Deprecated
	public RefObject getMofMetaObject(String objectID, String valuePart1) {
		return getMofMetaObject(new String[] { objectID, valuePart1 });
	}

	@Override
	@Deprecated
	public RefObject getMofMetaObject(String objectID, String valuePart1, String valuePart2) {
		return getMofMetaObject(new String[] { objectID, valuePart1, valuePart2 });
	}

	@Override
	@Deprecated
	public RefObject getMofMetaObject(String objectID, String valuePart1, String valuePart2, String valuePart3) {
		return getMofMetaObject(new String[] { objectID, valuePart1, valuePart2, valuePart3 });
	}

	@Override
	@Deprecated
	public RefObject getMofMetaObject(String objectID, String valuePart1, String valuePart2, String valuePart3,
			String valuePart4) {
		return getMofMetaObject(new String[] { objectID, valuePart1, valuePart2, valuePart3, valuePart4 });
	}

	@Override
	@Deprecated
	public RefObject getMofMetaObject(String objectID, String valuePart1, String valuePart2, String valuePart3,
			String valuePart4, String valuePart5) {
		return getMofMetaObject(new String[] { objectID, valuePart1, valuePart2, valuePart3, valuePart4, valuePart5 });
	}

	@Override
	@Deprecated
	public RefObject getMofMetaObject(String objectID, String valuePart1, String valuePart2, String valuePart3,
			String valuePart4, String valuePart5, String valuePart6) {
		return getMofMetaObject(new String[] { objectID, valuePart1, valuePart2, valuePart3, valuePart4, valuePart5,
				valuePart6 });
	}

	/**
	 * The element of the metamodel whose qualified name is given by the parts (outermost
	 * container first); null if the metamodel holds none.
	 */
	@Override
	@Deprecated
	public RefObject getMofMetaObject(String[] parts) {
		MDFOutermostPackage metaModel = getMetaModel();
		if (metaModel == null || parts == null || parts.length == 0) {
			return null;
		}
		Deque<MDFObject> toVisit = new ArrayDeque<MDFObject>(metaModel.getRoots());
		Set<MDFObject> visited = Collections.newSetFromMap(new IdentityHashMap<MDFObject, Boolean>());
		while (!toVisit.isEmpty()) {
			MDFObject candidate = toVisit.removeFirst();
			if (!visited.add(candidate)) {
				continue;
			}
			try {
				if (MDFBaseObjectImpl.checkQualifiedName(candidate, parts)) {
					return candidate;
				}
				Object contents = ((MDFObjectImpl) candidate).mdfGetValue("contents");
				if (contents instanceof Collection) {
					for (Object child : (Collection<?>) contents) {
						if (child instanceof MDFObject) {
							toVisit.addLast((MDFObject) child);
						}
					}
				}
			} catch (RuntimeException e) {
				// an element without name or contents feature is no model element: skip it
			}
		}
		return null;
	}

	/**
	 * The element named name in the collection of model elements (e.g. the contents of a
	 * package), or null.
	 */
	public static RefObject lookup(Collection elements, String name) {
		if (elements == null || name == null) {
			return null;
		}
		for (Object element : elements) {
			if (element instanceof MDFObjectImpl && name.equals(((MDFObjectImpl) element).mdfGetValue("name"))) {
				return (RefObject) element;
			}
		}
		return null;
	}

	/**
	 * The MofContainer named name in the collection, or null.
	 */
	public static MofContainer lookupContainer(Collection<MDFObject> elements, String name) {
		if (elements == null || name == null) {
			return null;
		}
		for (MDFObject element : elements) {
			if (element instanceof MofContainer && name.equals(((MDFObjectImpl) element).mdfGetValue("name"))) {
				return (MofContainer) element;
			}
		}
		return null;
	}

	@Override
	public RefEnum forName(String alias, String state) {
		return null;
	}

	@Override
	@Deprecated
	public RefEnum forNameOld(String alias, String state) {
		return forName(alias, state);
	}

	@Override
	public XMIReader getXMIReader(String modelName) {
		throw new UnsupportedOperationException("no XMI reader for " + getClass().getName());
	}

	@Override
	public XMIWriter getXMIWriter(String modelName) {
		throw new UnsupportedOperationException("no XMI writer for " + getClass().getName());
	}

	/**
	 * Replaces oldObj (an instance of fromClass) by a new instance of toClass: the attribute
	 * values that the new class has too are copied, the new object takes the place of oldObj in
	 * its owner (same role), and oldObj is deleted.
	 */
	@Override
	public MDFObject replaceObject(MDFObject oldObj, Class<?> fromClass, Class<?> toClass) {
		if (oldObj == null) {
			return null;
		}
		if (fromClass != null && !fromClass.isInstance(oldObj)) {
			throw new IllegalArgumentException(oldObj + " is no " + fromClass.getName());
		}
		operationStarted();
		try {
			MDFObject newObj = create(toClass);
			Map<String, String> attributes = new HashMap<String, String>();
			oldObj.mdfGetAttributes(attributes);
			for (Map.Entry<String, String> attribute : attributes.entrySet()) {
				try {
					newObj.mdfSetValue(attribute.getKey(), attribute.getValue());
				} catch (RuntimeException e) {
					// an attribute the new class does not have is dropped
				}
			}
			MDFObject owner = oldObj.refImmediateComposite();
			String role = oldObj.mdfGetImmediateCompositeAttribute();
			oldObj.mdfDeleteInContext();
			if (owner instanceof MDFFeaturedImpl && role != null) {
				((MDFFeaturedImpl) owner).mdfAddValue(role, newObj);
			}
			return newObj;
		} finally {
			operationFinished();
		}
	}

	// ------------------------------------------------------------------------------------------
	// RefBaseObject / RefPackage (defaults; generated packages override)
	// ------------------------------------------------------------------------------------------

	/**
	 * The MofPackage of the metamodel that describes this package, found among the roots of the
	 * metamodel by its MOF name; null without metamodel.
	 */
	@Override
	public RefObject refMetaObject() {
		MDFOutermostPackage metaModel = getMetaModel();
		if (metaModel == null) {
			return null;
		}
		return lookup(metaModel.getRoots(), mdfGetMofName());
	}

	@Override
	public RefPackage refImmediatePackage() {
		return null;
	}

	@Override
	public RefPackage refOutermostPackage() {
		return repository;
	}

	/**
	 * The MOF name: the simple name of the package interface without "Package".
	 */
	public String mdfGetMofName() {
		Class<?> interfaceClass = mdfGetInterfaceClass();
		String name = interfaceClass.getSimpleName();
		return name.endsWith("Package") && name.length() > "Package".length() ? name.substring(0, name.length()
				- "Package".length()) : name;
	}

	/**
	 * The JMI interface of this package: the package interface this class implements.
	 */
	public Class mdfGetInterfaceClass() {
		for (Class<?> cls = getClass(); cls != null; cls = cls.getSuperclass()) {
			for (Class<?> candidate : cls.getInterfaces()) {
				if (RefPackage.class.isAssignableFrom(candidate) && candidate != MDFOutermostPackage.class
						&& !candidate.getName().startsWith("ru.jallezo.mdf.ext")) {
					return candidate;
				}
			}
		}
		return MDFOutermostPackage.class;
	}

	@Override
	public RefClass refGetClass(RefObject type) {
		if (type == null) {
			throw new NullPointerException();
		}
		RefBaseObject proxy = getMetaObject(type);
		if (proxy instanceof RefClass) {
			return (RefClass) proxy;
		}
		throw new InvalidCallException(null);
	}

	@Override
	public RefClass refGetClass(String typeName) {
		if (typeName == null) {
			throw new NullPointerException();
		}
		for (Object proxy : refGetAllClasses()) {
			if (proxy instanceof MDFClassImpl && typeName.equals(((MDFClassImpl) proxy).mdfGetMofName())) {
				return (RefClass) proxy;
			}
		}
		throw new InvalidCallException(null);
	}

	@Override
	public RefAssociation refGetAssociation(RefObject association) {
		if (association == null) {
			throw new NullPointerException();
		}
		RefBaseObject proxy = getMetaObject(association);
		if (proxy instanceof RefAssociation) {
			return (RefAssociation) proxy;
		}
		throw new InvalidCallException(null);
	}

	@Override
	public RefAssociation refGetAssociation(String associationName) {
		if (associationName == null) {
			throw new NullPointerException();
		}
		for (Object proxy : refGetAllAssociations()) {
			if (proxy instanceof MDFAssociationImpl && associationName.equals(((MDFAssociationImpl) proxy).mdfGetMofName())) {
				return (RefAssociation) proxy;
			}
		}
		throw new InvalidCallException(null);
	}

	@Override
	public RefPackage refGetPackage(RefObject nestedPackage) {
		if (nestedPackage == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, nestedPackage);
	}

	@Override
	public RefPackage refGetPackage(String nestedPackageName) {
		if (nestedPackageName == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}

	@Override
	public Collection refGetAllPackages() {
		return Collections.unmodifiableList(new ArrayList<Object>());
	}

	/**
	 * The association proxies created so far.
	 */
	@Override
	public Collection refGetAllAssociations() {
		List<Object> result = new ArrayList<Object>();
		synchronized (_metaObjects) {
			for (MDFBaseObject proxy : _metaObjects.values()) {
				if (proxy instanceof RefAssociation) {
					result.add(proxy);
				}
			}
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * The class proxies created so far.
	 */
	@Override
	public Collection refGetAllClasses() {
		List<Object> result = new ArrayList<Object>();
		synchronized (_metaObjects) {
			for (MDFBaseObject proxy : _metaObjects.values()) {
				if (proxy instanceof RefClass) {
					result.add(proxy);
				}
			}
		}
		return Collections.unmodifiableList(result);
	}

	@Override
	public RefStruct refCreateStruct(RefObject structType, List fieldValues) {
		if (structType == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, structType);
	}

	@Override
	public RefStruct refCreateStruct(String structName, List fieldValues) {
		if (structName == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}

	@Override
	public RefEnum refCreateEnum(RefObject enumType, String literalName) {
		if (enumType == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, enumType);
	}

	@Override
	public RefEnum refCreateEnum(String enumName, String literalName) {
		if (enumName == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}

	@Override
	public void refDelete() {
		throw new RuntimeException("NOT SUPPORTED");
	}

	/**
	 * The namespace URI of this package; null if it has none.
	 */
	public String getNsURI() {
		return null;
	}

	@Override
	public Set<String> getNsURIs() {
		if (_nsURIs == null) {
			_nsURIs = new HashSet<String>();
		}
		return _nsURIs;
	}

	@Override
	public boolean hasNamespaceSupport() {
		return false;
	}

	@Override
	public Collection<MDFClass> getFileBaseClasses() {
		return Collections.emptySet();
	}

	@Override
	public boolean hasQuickAttributeAccess() {
		return false;
	}

	/**
	 * Whether the objects of the model have a name uniqueness suffix (generated packages switch
	 * it on).
	 */
	public boolean mdfSupportsNameUniquenessSuffix() {
		return false;
	}

	/**
	 * Forgets what the package looked up in the metamodel (generated packages clear their
	 * caches).
	 */
	public void internalDetachModelReferences() {
		synchronized (_interfaceClassesOfProxyClasses) {
			_interfaceClassesOfProxyClasses.clear();
		}
	}

	// model information

	@Override
	public String mdfGetModelName() {
		return _modelName;
	}

	@Override
	public String mdfGetModelVersion() {
		return _modelVersion;
	}

	@Override
	public String mdfGetMetaModelName() {
		return _metaModelName;
	}

	@Override
	public String mdfGetMetaModelVersion() {
		return _metaModelVersion;
	}

	/**
	 * The Java package prefix of the metamodel interfaces: the package of the package interface
	 * without its last part.
	 */
	@Override
	public String mdfGetMetaModelJavaPkgPrefix() {
		Package pkg = mdfGetInterfaceClass().getPackage();
		String name = pkg == null ? "" : pkg.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public String getMetaModelName() {
		return mdfGetMetaModelName();
	}

	public String getMetaModelVersion() {
		return mdfGetMetaModelVersion();
	}

	/**
	 * Takes over model and metamodel name and version of the given package.
	 */
	@Override
	public void setModelAndVersionName(MDFOutermostPackage model) {
		_modelName = model.mdfGetModelName();
		_modelVersion = model.mdfGetModelVersion();
		_metaModelName = model.mdfGetMetaModelName();
		_metaModelVersion = model.mdfGetMetaModelVersion();
	}

	@Override
	public void setMetaModel(MDFOutermostPackage metaModel) {
		_metaModel = metaModel;
	}

	@Override
	public MDFOutermostPackage getMetaModel() {
		return _metaModel;
	}

	/**
	 * The national-language name stored under stringID in the resource bundle of the metamodel;
	 * nameCache (or stringID) if there is none.
	 */
	@Override
	public String refNLSName(String stringID, String nameCache) {
		IMDFMetamodelMetadata metadata = getMetamodelMetadata();
		if (metadata != null && stringID != null) {
			try {
				java.util.ResourceBundle bundle = metadata.getResourceBundle();
				if (bundle != null && bundle.containsKey(stringID)) {
					return bundle.getString(stringID);
				}
			} catch (RuntimeException e) {
				// no translation: the cached name is used
			}
		}
		return nameCache != null ? nameCache : stringID;
	}

	/**
	 * The metadata of the metamodel as the model bridge knows it, or null.
	 */
	private IMDFMetamodelMetadata getMetamodelMetadata() {
		IMDFModelBridge<?, ?, ?> bridge = _bridge;
		if (bridge != null) {
			Object info = bridge.getMetamodelInfo();
			if (info instanceof IMDFMetamodelMetadata) {
				return (IMDFMetamodelMetadata) info;
			}
		}
		return null;
	}

	/**
	 * Whether instances of the metaclass are functional or not; classes the metamodel metadata
	 * does not classify count as functional.
	 */
	public IMDFMetamodelMetadata.DomainMetaClassType getDomainMetaClassType(String className) {
		IMDFMetamodelMetadata metadata = getMetamodelMetadata();
		if (metadata != null) {
			IMDFMetamodelMetadata.DomainMetaClassType type = metadata.getDomainMetaClassType(className,
					_bridge.getMetamodelIdentifier());
			if (type != null) {
				return type;
			}
		}
		return IMDFMetamodelMetadata.DomainMetaClassType.FUNCTIONAL;
	}

	/**
	 * The name providers registered as OSGi services; none without OSGi.
	 */
	public Collection<IMDFNameProvider> getMDFNameProviders() {
		return getServices(IMDFNameProvider.class);
	}

	private static <T> List<T> getServices(Class<T> serviceClass) {
		List<T> result = new ArrayList<T>();
		MDFActivator activator = MDFActivator.getDefault();
		if (activator == null || activator.getBundle() == null) {
			return result;
		}
		BundleContext context = activator.getBundle().getBundleContext();
		if (context == null) {
			return result;
		}
		try {
			Collection<ServiceReference<T>> references = context.getServiceReferences(serviceClass, null);
			for (ServiceReference<T> reference : references) {
				T service = context.getService(reference);
				if (service != null) {
					result.add(service);
				}
			}
		} catch (Exception e) {
			Log.logException("Lookup of the services " + serviceClass.getName() + " failed", e);
		}
		return result;
	}

	// ------------------------------------------------------------------------------------------
	// Object registry: roots, UUIDs, XMI ids, proxies
	// ------------------------------------------------------------------------------------------

	public void addRoot(MDFObjectImpl object) {
		synchronized (_roots) {
			_roots.add(object);
		}
	}

	public void removeRoot(MDFObjectImpl object) {
		synchronized (_roots) {
			_roots.remove(object);
		}
	}

	/**
	 * A copy, so the roots can be deleted while iterating over it.
	 */
	@Override
	public Set<MDFObject> getRoots() {
		synchronized (_roots) {
			return new LinkedHashSet<MDFObject>(_roots);
		}
	}

	/**
	 * Registers an object read from the cache under its UUID and XMI id.
	 */
	public void enlistArtifact(String uuid, String xmiId, MDFObjectImpl object) {
		synchronized (_elementsWithUUID) {
			if (uuid != null) {
				_elementsWithUUID.put(uuid, object);
				_proxiesByUUID.remove(uuid);
			}
			if (xmiId != null) {
				_elementsWithXmiId.put(xmiId, object);
				_proxiesByXmiId.remove(xmiId);
				updateNextFreeNumericIDFor(xmiId);
			}
		}
	}

	public void enlistElementWithUUID(MDFObjectImpl object) {
		String uuid = object.mdfGetUUID();
		if (uuid == null) {
			return;
		}
		synchronized (_elementsWithUUID) {
			_elementsWithUUID.put(uuid, object);
			_proxiesByUUID.remove(uuid);
		}
	}

	public void delistElementWithUUID(MDFObjectImpl object) {
		String uuid = object.mdfGetUUID();
		if (uuid == null) {
			return;
		}
		synchronized (_elementsWithUUID) {
			if (_elementsWithUUID.get(uuid) == object) {
				_elementsWithUUID.remove(uuid);
			}
		}
	}

	public void enlistElementWithXmiId(MDFObjectImpl object) {
		String xmiId = object.mdfGetXMIID();
		if (xmiId == null) {
			return;
		}
		synchronized (_elementsWithUUID) {
			_elementsWithXmiId.put(xmiId, object);
			_proxiesByXmiId.remove(xmiId);
			updateNextFreeNumericIDFor(xmiId);
		}
	}

	public void delistElementWithXmiId(MDFObjectImpl object) {
		String xmiId = object.mdfGetXMIID();
		if (xmiId == null) {
			return;
		}
		synchronized (_elementsWithUUID) {
			if (_elementsWithXmiId.get(xmiId) == object) {
				_elementsWithXmiId.remove(xmiId);
			}
		}
	}

	@Override
	public MDFObject getElementByUUID(String uuid) {
		synchronized (_elementsWithUUID) {
			return _elementsWithUUID.get(uuid);
		}
	}

	@Override
	public MDFObject getElementByXmiId(String xmiID) {
		synchronized (_elementsWithUUID) {
			return _elementsWithXmiId.get(xmiID);
		}
	}

	@Override
	public Set<MDFObject> getElementsByUUID(Set<String> involvedUuids) {
		Set<MDFObject> result = new LinkedHashSet<MDFObject>();
		synchronized (_elementsWithUUID) {
			for (String uuid : involvedUuids) {
				MDFObject object = _elementsWithUUID.get(uuid);
				if (object != null) {
					result.add(object);
				}
			}
		}
		return result;
	}

	@Override
	public Set<MDFObject> getElementsByXMIID(Set<String> nodesXmiIds) {
		Set<MDFObject> result = new LinkedHashSet<MDFObject>();
		synchronized (_elementsWithUUID) {
			for (String xmiId : nodesXmiIds) {
				MDFObject object = _elementsWithXmiId.get(xmiId);
				if (object != null) {
					result.add(object);
				}
			}
		}
		return result;
	}

	/**
	 * The objects whose UUID names the same object as uuid (in any context).
	 */
	@Override
	public Set<MDFObject> getReusesByUUID(String uuid) {
		return getReusesByUUID(uuid, null, false);
	}

	@Override
	public Set<MDFObject> getReusesByUUID(String uuid, String contexUUID) {
		return getReusesByUUID(uuid, contexUUID, true);
	}

	private Set<MDFObject> getReusesByUUID(String uuid, String contextUUID, boolean filterContext) {
		Set<MDFObject> result = new LinkedHashSet<MDFObject>();
		if (uuid == null) {
			return result;
		}
		String objectUUID = ComposedUUIDParser.extractObjectUUID(uuid);
		List<Map.Entry<String, MDFObject>> entries;
		synchronized (_elementsWithUUID) {
			entries = new ArrayList<Map.Entry<String, MDFObject>>(_elementsWithUUID.entrySet());
		}
		for (Map.Entry<String, MDFObject> entry : entries) {
			if (objectUUID != null && objectUUID.equals(ComposedUUIDParser.extractObjectUUID(entry.getKey()))) {
				if (!filterContext || equalsSafely(contextUUID, ComposedUUIDParser.extractContextUUID(entry.getKey()))) {
					result.add(entry.getValue());
				}
			}
		}
		return result;
	}

	private static boolean equalsSafely(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public Map<String, MDFObject> getXMIID2MDFObject() {
		return Collections.unmodifiableMap(_elementsWithXmiId);
	}

	@Override
	public Map<String, MDFObject> getLoadedXMIID2MDFObject() {
		return Collections.unmodifiableMap(_elementsWithXmiId);
	}

	@Override
	public Map<String, MDFObject> getUUID2MDFObject() {
		return Collections.unmodifiableMap(_elementsWithUUID);
	}

	@Override
	public Map<String, MDFObject> getLoadedUUID2MDFObject() {
		return Collections.unmodifiableMap(_elementsWithUUID);
	}

	/**
	 * Registers a proxy (of an object that is not loaded) under its XMI id and UUID.
	 */
	public void addProxyToMaps(AbstractMDFObjectProxy proxy) {
		synchronized (_elementsWithUUID) {
			if (proxy.getXmiid() != null) {
				_proxiesByXmiId.put(proxy.getXmiid(), proxy);
				updateNextFreeNumericIDFor(proxy.getXmiid());
			}
			if (proxy.getUuid() != null) {
				_proxiesByUUID.put(proxy.getUuid(), proxy);
			}
		}
	}

	public AbstractMDFObjectProxy getProxy(String xmiId) {
		synchronized (_elementsWithUUID) {
			return _proxiesByXmiId.get(xmiId);
		}
	}

	public void deleteProxy(String xmiId) {
		synchronized (_elementsWithUUID) {
			AbstractMDFObjectProxy proxy = _proxiesByXmiId.remove(xmiId);
			if (proxy != null && proxy.getUuid() != null && _proxiesByUUID.get(proxy.getUuid()) == proxy) {
				_proxiesByUUID.remove(proxy.getUuid());
			}
		}
	}

	/**
	 * The proxies of all objects of the model: the registered ones and one for each loaded
	 * object with UUID and XMI id.
	 */
	public Collection<AbstractMDFObjectProxy> getArtifactsAsProxy() {
		List<AbstractMDFObjectProxy> result = new ArrayList<AbstractMDFObjectProxy>();
		synchronized (_elementsWithUUID) {
			result.addAll(_proxiesByXmiId.values());
			for (MDFObject object : _elementsWithUUID.values()) {
				String xmiId = ((MDFObjectImpl) object).mdfGetXMIID();
				if (xmiId != null && !_proxiesByXmiId.containsKey(xmiId)) {
					result.add(new vellavex.mdf.MDFObjectProxy(object.mdfGetUUID(), xmiId));
				}
			}
		}
		return result;
	}

	/**
	 * The reuse of an old version object whose UUID may no longer be used (contextUUID is the
	 * context of the reuse).
	 */
	public void addIllegalReusageUUID(String contextUUID, ComposedUUID oldVersionObjectUUID) {
		synchronized (_illegalReusageUUIDs) {
			_illegalReusageUUIDs.put(contextUUID, oldVersionObjectUUID);
		}
	}

	public ComposedUUID getOldVersionObjectUUIDForIllegalReusageUUID(String contextUUID) {
		synchronized (_illegalReusageUUIDs) {
			return _illegalReusageUUIDs.get(contextUUID);
		}
	}

	/**
	 * Remembers the owner (and the role it held the object in) that the object leaves, for a
	 * later move.
	 */
	public void storeLastParentObject(MDFObjectImpl object, MDFFeatured parent) {
		synchronized (_lastParentObjects) {
			_lastParentObjects.put(object, new Pair<MDFFeatured, String>(parent, object.mdfGetImmediateCompositeAttribute()));
		}
	}

	public Pair<MDFFeatured, String> getLastParentObject(MDFObjectImpl object) {
		synchronized (_lastParentObjects) {
			return _lastParentObjects.get(object);
		}
	}

	public void removeLastParentObject(MDFObject object) {
		synchronized (_lastParentObjects) {
			_lastParentObjects.remove(object);
		}
	}

	/**
	 * Records that the instance lost its type (lostType) during the running operation.
	 */
	public void registerLostTypeForInstance(MDFObjectImpl instance, MDFObject lostType) {
		synchronized (_instancesWithLostTypesDuringOperation) {
			MDFObjectWrapper key = MDFObjectWrapper.wrap(instance);
			List<MDFObjectWrapper> lostTypes = _instancesWithLostTypesDuringOperation.get(key);
			if (lostTypes == null) {
				lostTypes = new ArrayList<MDFObjectWrapper>();
				_instancesWithLostTypesDuringOperation.put(key, lostTypes);
			}
			lostTypes.add(MDFObjectWrapper.wrap(lostType));
		}
	}

	public void unregisterLostTypeForInstance(MDFObjectImpl instance, MDFObject lostType) {
		synchronized (_instancesWithLostTypesDuringOperation) {
			MDFObjectWrapper key = MDFObjectWrapper.wrap(instance);
			List<MDFObjectWrapper> lostTypes = _instancesWithLostTypesDuringOperation.get(key);
			if (lostTypes == null) {
				return;
			}
			for (Iterator<MDFObjectWrapper> it = lostTypes.iterator(); it.hasNext();) {
				MDFObjectWrapper wrapper = it.next();
				if (wrapper == null ? lostType == null : wrapper.getArtifact() == lostType) {
					it.remove();
				}
			}
			if (lostTypes.isEmpty()) {
				_instancesWithLostTypesDuringOperation.remove(key);
			}
		}
	}

	// XMI ids

	/**
	 * A new XMI id of the form "a" + numeric id, not given to any object or proxy yet.
	 */
	@Override
	public String generateXmiId() {
		synchronized (_elementsWithUUID) {
			String xmiId;
			do {
				xmiId = XMI_ID_PREFIX + getAndIncrementNextFreeNumericID();
			} while (_elementsWithXmiId.containsKey(xmiId) || _proxiesByXmiId.containsKey(xmiId));
			return xmiId;
		}
	}

	@Override
	public String generateTemporaryXmiId() {
		synchronized (_elementsWithUUID) {
			String xmiId;
			do {
				xmiId = TEMPORARY_XMI_ID_PREFIX + (_nextTemporaryID++);
			} while (_elementsWithXmiId.containsKey(xmiId) || _proxiesByXmiId.containsKey(xmiId));
			return xmiId;
		}
	}

	@Override
	public long getNextFreeNumericID() {
		synchronized (_elementsWithUUID) {
			return _nextFreeNumericID;
		}
	}

	@Override
	public long getAndIncrementNextFreeNumericID() {
		synchronized (_elementsWithUUID) {
			return _nextFreeNumericID++;
		}
	}

	/**
	 * Makes sure that no id below nextFreeID is handed out again.
	 */
	public void updateNextFreeNumericID(long nextFreeID) {
		synchronized (_elementsWithUUID) {
			if (nextFreeID > _nextFreeNumericID) {
				_nextFreeNumericID = nextFreeID;
			}
		}
	}

	private void updateNextFreeNumericIDFor(String xmiId) {
		if (xmiId.length() > XMI_ID_PREFIX.length() && xmiId.startsWith(XMI_ID_PREFIX)) {
			String number = xmiId.substring(XMI_ID_PREFIX.length());
			if (number.length() < 19 && number.chars().allMatch(Character::isDigit)) {
				updateNextFreeNumericID(Long.parseLong(number) + 1);
			}
		}
	}

	/**
	 * A package built inside another outermost package (e.g. to convert a part of a model) is
	 * temporary.
	 */
	public boolean isTemporaryOutermost() {
		return repository != this;
	}

	@Override
	public boolean isInvisibleArtefact(RefObject artefact) {
		return artefact instanceof ChangeTrackable && ((ChangeTrackable) artefact).hasInvisibleReuse();
	}

	@Override
	public void registerMDFObjectWrapper(MDFObjectWrapper wrapper) {
		IgnoreCheckInStatesAndLocksResult result = _ignoreCheckInStatedAndLocksResult;
		if (result != null) {
			result.registerMDFObjectWrapper(wrapper);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Reusable containers
	// ------------------------------------------------------------------------------------------

	@Override
	public boolean hasReusableContainerSupport() {
		return _reusableContainerSupportAtOpening;
	}

	/**
	 * The first call (made by the constructor of a generated package) also fixes the value
	 * hasReusableContainerSupport reports for the lifetime of the model.
	 */
	@Override
	public void setResuableContainerSupport(boolean reusableContainerSupport) {
		if (!_reusableContainerSupportSet) {
			_reusableContainerSupportSet = true;
			_reusableContainerSupportAtOpening = reusableContainerSupport;
		}
		_reusableContainerSupport = reusableContainerSupport;
	}

	private boolean _reusableContainerSupportSet = false;

	@Override
	public Collection<MContainerType<?>> getReusableContainer() {
		synchronized (_reusableContainers) {
			List<MContainerType<?>> result = new ArrayList<MContainerType<?>>(_reusableContainers.values());
			result.addAll(_reusableContainersWithoutUUID);
			return result;
		}
	}

	@Override
	public void addReusableContainer(MContainerType<?> containerType) {
		synchronized (_reusableContainers) {
			if (containerType.getUUID() != null) {
				_reusableContainers.put(containerType.getUUID(), containerType);
			} else if (!_reusableContainersWithoutUUID.contains(containerType)) {
				_reusableContainersWithoutUUID.add(containerType);
			}
		}
	}

	@Override
	public void removeReusableContainer(MContainerType<?> containerType) {
		synchronized (_reusableContainers) {
			_reusableContainersWithoutUUID.remove(containerType);
			for (Iterator<MContainerType<?>> it = _reusableContainers.values().iterator(); it.hasNext();) {
				if (it.next() == containerType) {
					it.remove();
				}
			}
		}
	}

	@Override
	public MContainerType<?> getReusableContainerByUUID(String uuid) {
		synchronized (_reusableContainers) {
			return _reusableContainers.get(uuid);
		}
	}

	@Override
	public void addReusedContainer(MContainerInstance<?> container) {
		synchronized (_reusableContainers) {
			if (container.getUUID() != null) {
				_reusedContainers.put(container.getUUID(), container);
			} else if (!_reusedContainersWithoutUUID.contains(container)) {
				_reusedContainersWithoutUUID.add(container);
			}
		}
	}

	@Override
	public void removeReusedContainer(MContainerInstance<?> container) {
		synchronized (_reusableContainers) {
			_reusedContainersWithoutUUID.remove(container);
			for (Iterator<MContainerInstance<?>> it = _reusedContainers.values().iterator(); it.hasNext();) {
				if (it.next() == container) {
					it.remove();
				}
			}
		}
	}

	@Override
	public MContainerInstance<?> getReusedContainerByUUID(String uuid) {
		synchronized (_reusableContainers) {
			return _reusedContainers.get(uuid);
		}
	}

	@Override
	public Collection<MContainerInstance<?>> getReusedContainers() {
		synchronized (_reusableContainers) {
			List<MContainerInstance<?>> result = new ArrayList<MContainerInstance<?>>(_reusedContainers.values());
			result.addAll(_reusedContainersWithoutUUID);
			return result;
		}
	}

	@Override
	public MContainerInstance<?> getOrCreateMDFContainer(String containerName) {
		synchronized (_reusableContainers) {
			MContainerInstance<?> container = _reusedContainers.get(containerName);
			if (container == null) {
				container = new MContainerInstanceImpl<MDFObject>(MDFObject.class, this, containerName, -1);
				addReusedContainer(container);
			}
			return container;
		}
	}

	@Override
	public MDFContainerKnowledge mdfGetMDFContainerKnowledge(String uuidContainer) {
		synchronized (_containerKnowledge) {
			return _containerKnowledge.get(uuidContainer);
		}
	}

	/**
	 * The knowledge of the container, created on the first request; the base package knows no
	 * containers, so it creates an empty knowledge.
	 */
	@Override
	public MDFContainerKnowledge mdfCreateMDFContainerKnowledge(final String uuidContainer) {
		synchronized (_containerKnowledge) {
			MDFContainerKnowledge knowledge = _containerKnowledge.get(uuidContainer);
			if (knowledge == null) {
				knowledge = new MDFContainerKnowledge(this) {
					@Override
					public RefPackage refImmediatePackage() {
						return MDFOutermostPackageImpl.this;
					}

					@Override
					public String mdfGetMofName() {
						return uuidContainer;
					}

					@Override
					public Collection<String> mdfGetParentContainerKnowledge() {
						return Collections.emptyList();
					}

					@Override
					public Collection<String> mdfGetChildContainerKnowledge() {
						return Collections.emptyList();
					}
				};
				_containerKnowledge.put(uuidContainer, knowledge);
			}
			return knowledge;
		}
	}

	@Override
	public boolean isSyncContainers() {
		return hasReusableContainerSupport() && !_syncContainersDisabled.isActive();
	}

	public <T_Result, T_Exception extends Exception> T_Result runDisabledSyncContainers(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		return _syncContainersDisabled.run(true, callable);
	}

	public <T_Result> T_Result runDisabledSyncContainers(Callable<T_Result> callable) throws Exception {
		return _syncContainersDisabled.run(true, callable);
	}

	public MDFAutoCloseable execWithDisabledSyncContainers() {
		return _syncContainersDisabled.enter(true);
	}

	public boolean isRecalculateLocalReuseSequences() {
		return !_localReuseSequenceRecalculationDisabled.isActive();
	}

	// ------------------------------------------------------------------------------------------
	// Lazy features
	// ------------------------------------------------------------------------------------------

	private Map<String, Object> lazyFeaturesOf(Object owner, boolean create) {
		Map<String, Object> features = _lazyFeatures.get(owner);
		if (features == null && create) {
			features = new HashMap<String, Object>();
			_lazyFeatures.put(owner, features);
		}
		return features;
	}

	/**
	 * The value of a single-valued lazy feature, null if none was set.
	 */
	public Object getLazyFeature(String featureName, MDFObjectImpl owner) {
		synchronized (_lazyFeatures) {
			Map<String, Object> features = lazyFeaturesOf(owner, false);
			return features == null ? null : features.get(featureName);
		}
	}

	/**
	 * The value of a lazy attribute; initialValue if none was set.
	 */
	public Object getLazyFeature(String featureName, MDFObjectImpl owner, Object initialValue) {
		synchronized (_lazyFeatures) {
			Map<String, Object> features = lazyFeaturesOf(owner, false);
			if (features == null || !features.containsKey(featureName)) {
				return initialValue;
			}
			return features.get(featureName);
		}
	}

	/**
	 * The collection of a multi-valued lazy association end whose opposite end is navigable; an
	 * empty one if no value was attached.
	 */
	public Collection getLazyFeature(MDFObjectImpl owner, boolean oppositeTypeOf, int collectionId, String roleName,
			int oppositeCollectionId, String oppositeRoleName, boolean unique, boolean oppositeComposite) {
		return getLazyMultiFeature(owner, roleName);
	}

	/**
	 * The collection of a multi-valued lazy association end whose opposite end is not navigable.
	 */
	public Collection getLazyFeature(MDFObjectImpl owner, boolean oppositeTypeOf, int collectionId, String roleName,
			boolean unique, boolean oppositeComposite) {
		return getLazyMultiFeature(owner, roleName);
	}

	private Collection getLazyMultiFeature(MDFObjectImpl owner, String roleName) {
		Object value = getLazyValueOfMultiFeature(roleName, owner);
		if (value instanceof Collection) {
			return (Collection) value;
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * The collection attached to a multi-valued lazy feature, or null.
	 */
	public Object getLazyValueOfMultiFeature(String featureName, MDFObjectImpl owner) {
		return getLazyFeature(featureName, owner);
	}

	public void setLazyFeature(String featureName, MDFObjectImpl owner, Object value) {
		synchronized (_lazyFeatures) {
			if (value == null) {
				Map<String, Object> features = lazyFeaturesOf(owner, false);
				if (features != null) {
					features.remove(featureName);
					if (features.isEmpty()) {
						_lazyFeatures.remove(owner);
					}
				}
			} else {
				lazyFeaturesOf(owner, true).put(featureName, value);
			}
		}
	}

	/**
	 * Sets a lazy attribute; a value equal to the initial value is not stored.
	 */
	public void setLazyFeature(String featureName, MDFObjectImpl owner, Object value, Object initialValue) {
		if (value != null && value.equals(initialValue)) {
			setLazyFeature(featureName, owner, null);
		} else {
			synchronized (_lazyFeatures) {
				lazyFeaturesOf(owner, true).put(featureName, value);
			}
		}
	}

	/**
	 * Attaches the collection of a multi-valued lazy feature to the owner.
	 */
	public void attachLazyFeature(String featureName, MDFObjectImpl owner, Collection value) {
		setLazyFeature(featureName, owner, value);
	}

	public void detachLazyFeature(String featureName, MDFObjectImpl owner) {
		setLazyFeature(featureName, owner, null);
	}

	/**
	 * The volatile map of the attribute if one was created, else null.
	 */
	public MDFVolatileMap checkVolatileAttributeMap(String attributeName) {
		synchronized (_volatileMaps) {
			return _volatileMaps.get(attributeName);
		}
	}

	/**
	 * The volatile map of the given name, created on the first request.
	 */
	@Override
	public MDFVolatileMap getVolatileAttributeMap(String id) {
		synchronized (_volatileMaps) {
			MDFVolatileMap map = _volatileMaps.get(id);
			if (map == null) {
				if ("globalWorkingDirectoryVolatileMap".equals(id)) {
					map = new GlobalFileWorkspaceVolatileMap(this, id);
				} else if ("personalWorkingDirectoryVolatileMap".equals(id)) {
					map = new PersonalFileWorkspaceVolatileMap(this, id);
				} else {
					map = new MDFVolatileMapImpl(this, id);
				}
				_volatileMaps.put(id, map);
			}
			return map;
		}
	}

	/**
	 * The value of the attribute accessor of the instance of the metaclass mofNameOfType whose
	 * attributes hold controllingValue (a linked value: a value of one object chosen by the value
	 * of another); null if there is none.
	 */
	public MDFObject getLinkedValue(String mofNameOfType, String accessor, Object controllingValue) {
		List<MDFObject> objects;
		synchronized (_elementsWithUUID) {
			objects = new ArrayList<MDFObject>(_roots);
			objects.addAll(_elementsWithUUID.values());
		}
		Set<MDFObject> visited = Collections.newSetFromMap(new IdentityHashMap<MDFObject, Boolean>());
		for (MDFObject object : objects) {
			if (!visited.add(object) || object.refIsRemoved()) {
				continue;
			}
			RefClass proxy = object.refGetClass();
			if (!(proxy instanceof MDFClassImpl) || !mofNameOfType.equals(((MDFClassImpl) proxy).mdfGetMofName())) {
				continue;
			}
			Map<String, String> attributes = new HashMap<String, String>();
			object.mdfGetAttributes(attributes);
			if (attributes.containsValue(controllingValue)
					|| (controllingValue != null && attributes.containsValue(String.valueOf(controllingValue)))) {
				return (MDFObject) object.mdfGetValue(accessor);
			}
		}
		return null;
	}

	@Override
	public Set<MDFObject> getGlobalDirectoriesOwners() {
		return new LinkedHashSet<MDFObject>(getVolatileAttributeMap("globalWorkingDirectoryVolatileMap").keySet());
	}

	@Override
	public Set<MDFObject> getAllWorkingDirectoriesOwners() {
		Set<MDFObject> result = getGlobalDirectoriesOwners();
		result.addAll(getVolatileAttributeMap("personalWorkingDirectoryVolatileMap").keySet());
		return result;
	}

	/**
	 * The owners whose global or personal working directory is the given directory or lies in it.
	 */
	@Override
	public Set<MDFObject> getWorkingDirectoriesOwnersForDirectory(IPath directory) {
		Set<MDFObject> result = new LinkedHashSet<MDFObject>();
		for (String mapName : new String[] { "globalWorkingDirectoryVolatileMap", "personalWorkingDirectoryVolatileMap" }) {
			MDFVolatileMap map = getVolatileAttributeMap(mapName);
			for (Object key : map.keySet()) {
				if (!(key instanceof MDFObject)) {
					continue;
				}
				Object value = map.get((MDFObject) key);
				if (value instanceof Pair) {
					value = ((Pair<?, ?>) value).getValue1();
				}
				if (value instanceof String && directory != null) {
					IPath ownerPath = new Path((String) value);
					if (directory.isPrefixOf(ownerPath) || ownerPath.isPrefixOf(directory)) {
						result.add((MDFObject) key);
					}
				}
			}
		}
		return result;
	}

	// ------------------------------------------------------------------------------------------
	// Operations, locks and transactions
	// ------------------------------------------------------------------------------------------

	/**
	 * Starts an operation on the model; every call is paired with operationFinished.
	 */
	public void operationStarted() {
		synchronized (this) {
			_operationDepthCount++;
		}
	}

	/**
	 * Ends an operation; when the outermost one ends, the undo step is closed, the structured
	 * sync checks of the changed artifacts run, the per-operation records are cleared and the
	 * threads waiting for the repository lock are woken.
	 */
	public void operationFinished() {
		boolean outermost;
		synchronized (this) {
			if (_operationDepthCount > 0) {
				_operationDepthCount--;
			}
			outermost = _operationDepthCount == 0;
		}
		if (!outermost) {
			return;
		}
		MDFUndoManager undoManager = _undoManager;
		if (undoManager != null) {
			undoManager.endStep();
		}
		checkRegisteredStructuredSyncChanges();
		synchronized (_instancesWithLostTypesDuringOperation) {
			_instancesWithLostTypesDuringOperation.clear();
		}
		_repositoryLock._lock.lock();
		try {
			_repositoryLock.signalOperationCountIs0();
		} finally {
			_repositoryLock._lock.unlock();
		}
	}

	/**
	 * True in full read-only mode and for a historic version of a model.
	 */
	public boolean isReadOnly() {
		if (_fullReadOnly.isActive()) {
			return true;
		}
		IMDFModelAccess<?, ?> db = _database;
		return db != null && db.isHistoricVersion();
	}

	/**
	 * Runs the callable with the repository read-only (nothing may be changed).
	 */
	public <T_Result, T_Exception extends Exception> T_Result runInFullReadOnlyMode(ICallable<T_Result, T_Exception> callable)
			throws T_Exception {
		return _fullReadOnly.run(true, callable);
	}

	public boolean currentThreadBelongsToTransactionThread() {
		Thread transactionThread = _transactionThread;
		return transactionThread != null && transactionThread == Thread.currentThread();
	}

	public boolean currentThreadIsRegistered() {
		return _operationTransactionUUIDs.containsKey(Thread.currentThread())
				|| (_mainOperationTransactionUUID != null && _mainOperationThread == Thread.currentThread());
	}

	/**
	 * Whether the thread works on behalf of the thread holding the repository lock (a thread
	 * registered for an operation while the main operation holds the lock).
	 */
	public boolean currentThreadIsMCThreadOfHoldingLockThread(Thread thread) {
		Thread holder = _repositoryLock._lockHoldingThread;
		return holder != null && thread != holder && _mainOperationThread == holder
				&& _operationTransactionUUIDs.containsKey(thread)
				&& _operationTransactionUUIDs.get(thread).equals(_mainOperationTransactionUUID);
	}

	@Override
	public <T> T runTransactional(Callable<T> callable, IAdaptable operationInfo) throws Exception {
		Thread previous = _transactionThread;
		_transactionThread = Thread.currentThread();
		operationStarted();
		try {
			return callable.call();
		} finally {
			operationFinished();
			_transactionThread = previous;
		}
	}

	@Override
	public <T_Result, T_Exception extends Exception> T_Result runTransactional(ICallable<T_Result, T_Exception> callable,
			IAdaptable operationInfo) throws T_Exception {
		Thread previous = _transactionThread;
		_transactionThread = Thread.currentThread();
		operationStarted();
		try {
			return callable.call();
		} finally {
			operationFinished();
			_transactionThread = previous;
		}
	}

	@Override
	public <T> T runRepositoryLocked(Callable<T> callable) throws Exception {
		return _repositoryLock.runRepositoryLocked(callable);
	}

	@Override
	public void runRepositoryLocked(Runnable runnable) throws InterruptedException {
		_repositoryLock.runRepositoryLocked(runnable);
	}

	/**
	 * Runs the callable with the given run states, the first state outermost.
	 */
	@Override
	public <T> T runWithStates(final Callable<T> callable, List<RunStates> states, final Map<RunStates, ?> stateValues)
			throws Exception {
		Callable<T> current = callable;
		List<RunStates> reversed = new ArrayList<RunStates>(states);
		Collections.reverse(reversed);
		for (final RunStates state : reversed) {
			final Callable<T> inner = current;
			current = new Callable<T>() {
				@Override
				public T call() throws Exception {
					return runWithState(state, inner, stateValues);
				}
			};
		}
		return current.call();
	}

	/**
	 * Runs the callable with the given run states, the first state outermost. An exception of the
	 * callable is passed on as it is; another checked one (e.g. an interruption while waiting for
	 * the repository lock) comes wrapped in a RuntimeException.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T_Result, T_Exception extends Exception> T_Result runWithStates(final ICallable<T_Result, T_Exception> callable,
			List<RunStates> states, Map<RunStates, ?> stateValues) throws T_Exception {
		final Exception[] thrownByCallable = new Exception[1];
		try {
			return runWithStates(new Callable<T_Result>() {
				@Override
				public T_Result call() throws Exception {
					try {
						return callable.call();
					} catch (Exception e) {
						thrownByCallable[0] = e;
						throw e;
					}
				}
			}, states, stateValues);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			if (e == thrownByCallable[0]) {
				throw (T_Exception) e;
			}
			throw new RuntimeException(e);
		}
	}

	private <T> T runWithState(RunStates state, final Callable<T> callable, Map<RunStates, ?> stateValues)
			throws Exception {
		switch (state.name()) {
		case "AUTHORITY_MANAGMENT_DISABLED":
			return runAuthorityManagementDisabled(callable);
		case "DISABLED_DYNAMIC_LOAD":
			return _dynamicLoadDisabled.run(true, callable);
		case "DISABLED_CHANGE_DOCUMENTATION":
			return _changeDocumentationDisabled.run(true, callable);
		case "DISABLED_LRS_RECALCULATION":
			return _localReuseSequenceRecalculationDisabled.run(true, callable);
		case "DISABLED_SYNC_CONTAINERS":
			return runDisabledSyncContainers(callable);
		case "LOCKED_REPOSITORY":
			return runRepositoryLocked(callable);
		case "TRANSACTIONAL":
			Object info = stateValues == null ? null : stateValues.get(state);
			return runTransactional(callable, info instanceof IAdaptable ? (IAdaptable) info : null);
		default:
			throw new IllegalArgumentException("unknown run state " + state);
		}
	}

	@Override
	public void registerMainOperationTransactionUUID(String operationUuid) {
		_mainOperationTransactionUUID = operationUuid;
		_mainOperationThread = Thread.currentThread();
	}

	@Override
	public void deregisterMainOperationTransactionUUID(String operationUuid) {
		if (equalsSafely(_mainOperationTransactionUUID, operationUuid)) {
			_mainOperationTransactionUUID = null;
			_mainOperationThread = null;
		}
	}

	/**
	 * Registers the current thread for the operation; false if it is registered already.
	 */
	@Override
	public boolean registerTransactionUUIDForOperation(String operationUuid) {
		synchronized (_operationTransactionUUIDs) {
			if (_operationTransactionUUIDs.containsKey(Thread.currentThread())) {
				return false;
			}
			_operationTransactionUUIDs.put(Thread.currentThread(), operationUuid);
			return true;
		}
	}

	@Override
	public void unregisterTransactionUUIDForOperation(String operationUuid) {
		synchronized (_operationTransactionUUIDs) {
			if (equalsSafely(_operationTransactionUUIDs.get(Thread.currentThread()), operationUuid)) {
				_operationTransactionUUIDs.remove(Thread.currentThread());
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Run states
	// ------------------------------------------------------------------------------------------

	public <T_Result, T_Exception extends Exception> T_Result runAuthorityManagementDisabled(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		return _authorityManagementDisabled.run(true, callable);
	}

	public <T_Result> T_Result runAuthorityManagementDisabled(Callable<T_Result> callable) throws Exception {
		return _authorityManagementDisabled.run(true, callable);
	}

	public void runAuthorityManagementDisabled(Runnable runnable) {
		_authorityManagementDisabled.run(true, runnable);
	}

	public MDFAutoCloseable execWithAuthorityManagementDisabled() {
		return _authorityManagementDisabled.enter(true);
	}

	public MDFAutoCloseable execWithAuthorityManagementEnabled() {
		return _authorityManagementDisabled.enter(false);
	}

	/**
	 * Runs the callable with the authority management on, even if it was disabled around it.
	 */
	public <T_Result, T_Exception extends Exception> T_Result runWithTemporaryEnabledAuthority(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		try (MDFAutoCloseable a = _authorityManagementDisabled.enter(false);
				MDFAutoCloseable t = _temporaryEnabledAuthority.enter(true)) {
			return callable.call();
		}
	}

	/**
	 * Whether the authority management is switched off for the running code.
	 */
	public boolean isAuthorityManagementDisabled() {
		return _authorityManagementDisabled.isActive() && !_temporaryEnabledAuthority.isActive();
	}

	@Override
	public boolean isRightsManagementActive() {
		return _isRightsManagementInitiallyEnabled && !isAuthorityManagementDisabled();
	}

	public <T_Result, T_Exception extends Exception> T_Result runWithChangeDocumentationDisabled(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		return _changeDocumentationDisabled.run(true, callable);
	}

	public MDFAutoCloseable execWithChangeDocumentationDisabled() {
		return _changeDocumentationDisabled.enter(true);
	}

	/**
	 * False while the change documentation is disabled, here or for the context of the model.
	 */
	public boolean isChangeDocumentaionEnabled() {
		if (_changeDocumentationDisabled.isActive()) {
			return false;
		}
		ModelContextBase context = getModelContext();
		return context == null
				|| !context.isInState(ContextRunStateRegistry.ContextRunStates.State.CHANGE_DOCUMENTATION_DISABLED);
	}

	private ModelContextBase getModelContext() {
		IMDFModelAccess<?, ?> db = _database;
		return db == null ? null : db.getContext();
	}

	/**
	 * True while the context of the model is in the trustworthy run state.
	 */
	@Override
	public boolean isInTrustworthyMode() {
		ModelContextBase context = getModelContext();
		return context != null && context.isInState(ContextRunStateRegistry.ContextRunStates.State.TRUST_WORTHY);
	}

	public <T_Result, T_Exception extends Exception> T_Result runDisabledStructuredSyncCheck(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		return _structuredSyncCheckDisabled.run(true, callable);
	}

	public MDFAutoCloseable execWithDisabledStructuredSyncCheck() {
		return _structuredSyncCheckDisabled.enter(true);
	}

	public <T_Result, T_Exception extends Exception> T_Result runWithDisabledExtendedMove(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		return _extendedMoveDisabled.run(true, callable);
	}

	public boolean isExtendedMoveDisabled() {
		return _extendedMoveDisabled.isActive();
	}

	public <T_Result, T_Exception extends Exception> T_Result runWithDisabledReloadingOfRichTexts(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		return _reloadingOfRichTextsDisabled.run(true, callable);
	}

	public boolean isReloadingOfRichTextsEnabled() {
		return !_reloadingOfRichTextsDisabled.isActive();
	}

	@Override
	public <T_Result, T_Exception extends Exception> T_Result runWithDisabledReloadingOfEmptyRichTexts(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		return _reloadingOfEmptyRichTextsDisabled.run(true, callable);
	}

	@Override
	public boolean isReloadingOfEmptyRichTextsEnabled() {
		return !_reloadingOfEmptyRichTextsDisabled.isActive() && isReloadingOfRichTextsEnabled();
	}

	public <T_Result, T_Exception extends Exception> T_Result runWithFixingRevisionBranch4NonVersionObjects(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		return _fixingRevisionBranch4NonVersionObjects.run(true, callable);
	}

	public boolean isFixingRevisionBranch4NonVersionObjects() {
		return _fixingRevisionBranch4NonVersionObjects.isActive();
	}

	public <T_Result, T_Exception extends Exception> T_Result runWithIgnoreCheckinStatesInStorageForIllegalChanges(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		synchronized (_ignoreCheckinStatesInStorageRuns) {
			if (_ignoreCheckinStatesInStorageRuns[0]++ == 0) {
				_ignoreCheckinStatesInStorageBefore = _ignoreCheckinStatesInStorageForIllegalChanges;
			}
			_ignoreCheckinStatesInStorageForIllegalChanges = true;
		}
		try {
			return callable.call();
		} finally {
			// Only the last open run restores it, whatever order concurrent runs end in.
			synchronized (_ignoreCheckinStatesInStorageRuns) {
				if (--_ignoreCheckinStatesInStorageRuns[0] == 0) {
					_ignoreCheckinStatesInStorageForIllegalChanges = _ignoreCheckinStatesInStorageBefore;
				}
			}
		}
	}

	/**
	 * Runs the callable with the states a model is loaded in: no authority management, no change
	 * documentation, no structured sync check and no extended move.
	 */
	public <T_Result, T_Exception extends Exception> T_Result runWithNecessaryStatesForModelLoading(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		try (MDFAutoCloseable a = _authorityManagementDisabled.enter(true);
				MDFAutoCloseable c = _changeDocumentationDisabled.enter(true);
				MDFAutoCloseable s = _structuredSyncCheckDisabled.enter(true);
				MDFAutoCloseable m = _extendedMoveDisabled.enter(true)) {
			return callable.call();
		}
	}

	@Override
	public <T_Result, T_CallException extends Exception> T_Result runWithDisabledDynamicLoad(
			ICallable<T_Result, T_CallException> callable) throws T_CallException {
		return _dynamicLoadDisabled.run(true, callable);
	}

	@Override
	public <T_Result, T_Exception extends Exception> T_Result runWithDisabledFileAnalysis(
			ICallable<T_Result, T_Exception> callable) throws T_Exception {
		return _fileAnalysisDisabled.run(true, callable);
	}

	/**
	 * True if the model access loads objects on demand and that is not disabled for the running
	 * code.
	 */
	@Override
	public boolean isDynamicLoadEnabled() {
		if (_dynamicLoadDisabled.isActive()) {
			return false;
		}
		IMDFModelAccess<?, ?> db = _database;
		return db != null && db.getDynamicLoadService() != null;
	}

	public boolean isExecWithIgnoreDisabledReuseByBranching() {
		return _ignoreDisabledReuseByBranching != null;
	}

	public IgnoreDisabledReuseByBranching getIgnoreDisabledReuseByBranching() {
		return _ignoreDisabledReuseByBranching;
	}

	// ------------------------------------------------------------------------------------------
	// Access checks and caches
	// ------------------------------------------------------------------------------------------

	@Override
	public boolean isCheckAccess() {
		return _checkAccess;
	}

	@Override
	public void setCheckAccess(boolean checkAccess) {
		_checkAccess = checkAccess;
	}

	public boolean isCheckLockState() {
		return _checkLockState;
	}

	public void setCheckLockState(boolean checkLockState) {
		_checkLockState = checkLockState;
	}

	public boolean isExecWithIgnoreCheckInStatesAndLocks() {
		return _ignoreCheckInStatedAndLocksResult != null;
	}

	public IIgnoreCheckInStatesAndLocksResult getIgnoreCheckInStatesAndLocksResult() {
		return _ignoreCheckInStatedAndLocksResult;
	}

	private Map<Object, Boolean> readAccessCache() {
		return _hasThreadLocalAccessCache ? _threadReadAccessCache.get() : _readAccessCache;
	}

	private Map<Object, Boolean> writeAccessCache() {
		return _hasThreadLocalAccessCache ? _threadWriteAccessCache.get() : _writeAccessCache;
	}

	public boolean hasReadAccessCached(MDFBaseObjectImpl object) {
		return Boolean.TRUE.equals(readAccessCache().get(object));
	}

	public void setReadAccessCached(MDFBaseObjectImpl object, boolean accessPermitted) {
		readAccessCache().put(object, Boolean.valueOf(accessPermitted));
	}

	public boolean hasWriteAccessCached(MDFBaseObjectImpl object) {
		return Boolean.TRUE.equals(writeAccessCache().get(object));
	}

	public void setWriteAccessCached(MDFBaseObjectImpl object, boolean accessPermitted) {
		writeAccessCache().put(object, Boolean.valueOf(accessPermitted));
	}

	private static boolean getPropertyFlag(Map<Object, Map<String, Boolean>> cache, Object object, String propertyName) {
		synchronized (cache) {
			Map<String, Boolean> flags = cache.get(object);
			return flags != null && Boolean.TRUE.equals(flags.get(propertyName));
		}
	}

	private static void setPropertyFlag(Map<Object, Map<String, Boolean>> cache, Object object, String propertyName,
			boolean value) {
		synchronized (cache) {
			Map<String, Boolean> flags = cache.get(object);
			if (flags == null) {
				flags = new HashMap<String, Boolean>();
				cache.put(object, flags);
			}
			flags.put(propertyName, Boolean.valueOf(value));
		}
	}

	public boolean hasReadAccessCached(MDFBaseObjectImpl object, String propertyName) {
		return getPropertyFlag(_readAccessByProperty, object, propertyName);
	}

	public void setReadAccessCached(MDFBaseObjectImpl object, boolean accessPermitted, String propertyName) {
		setPropertyFlag(_readAccessByProperty, object, propertyName, accessPermitted);
	}

	public boolean hasWriteAccessCached(MDFBaseObjectImpl object, String propertyName) {
		return getPropertyFlag(_writeAccessByProperty, object, propertyName);
	}

	public void setWriteAccessCached(MDFBaseObjectImpl object, boolean accessPermitted, String propertyName) {
		setPropertyFlag(_writeAccessByProperty, object, propertyName, accessPermitted);
	}

	public boolean hasWriteAccessIfNoLockedCached(MDFBaseObjectImpl object, String propertyName) {
		return getPropertyFlag(_writeIfNoLockedByProperty, object, propertyName);
	}

	public void setWriteAccessIfNoLockedCached(MDFBaseObjectImpl object, boolean accessPermitted, String propertyName) {
		setPropertyFlag(_writeIfNoLockedByProperty, object, propertyName, accessPermitted);
	}

	public boolean hasExplicitWriteAccessCached(MDFBaseObjectImpl object, String propertyName) {
		return getPropertyFlag(_explicitWriteByProperty, object, propertyName);
	}

	public void setExplicitWriteAccessCached(MDFBaseObjectImpl object, boolean accessPermitted, String propertyName) {
		setPropertyFlag(_explicitWriteByProperty, object, propertyName, accessPermitted);
	}

	/**
	 * Whether the rights of the object (a class proxy or an instance) have been loaded.
	 */
	public boolean isRightsManagementInitialized(MDFBaseObjectImpl object) {
		return Boolean.TRUE.equals(_rightsManagementInitialized.get(object));
	}

	public void setRightsManagementInitialized(MDFBaseObjectImpl object, boolean initialized) {
		if (initialized) {
			_rightsManagementInitialized.put(object, Boolean.TRUE);
		} else {
			_rightsManagementInitialized.remove(object);
		}
	}

	public boolean isAttributeInitialized(MDFClassImpl clazz, String attributeName) {
		synchronized (_initializedAttributes) {
			Set<String> attributes = _initializedAttributes.get(clazz);
			return attributes != null && attributes.contains(attributeName);
		}
	}

	public void setAttributeInitialized(MDFClassImpl clazz, String attributeName, boolean initialized) {
		synchronized (_initializedAttributes) {
			Set<String> attributes = _initializedAttributes.get(clazz);
			if (initialized) {
				if (attributes == null) {
					attributes = new HashSet<String>();
					_initializedAttributes.put(clazz, attributes);
				}
				attributes.add(attributeName);
			} else if (attributes != null) {
				attributes.remove(attributeName);
			}
		}
	}

	/**
	 * Forgets the attribute rights loaded for the class.
	 */
	public void clearAttributesCache(MDFClassImpl clazz) {
		_initializedAttributes.remove(clazz);
		_readAccessByProperty.remove(clazz);
		_writeAccessByProperty.remove(clazz);
		_writeIfNoLockedByProperty.remove(clazz);
		_explicitWriteByProperty.remove(clazz);
	}

	/**
	 * The cached answer whether the reuse unit is of the newest revision, null if none.
	 */
	public Boolean getCachedIsNewestRevision(MDFReuseUnit reuseUnit) {
		return _cachedIsNewestRevision.get(reuseUnit);
	}

	/**
	 * Caches the answer and returns it.
	 */
	public boolean setCachedIsNewestRevision(MDFReuseUnit reuseUnit, boolean isNewestRevision) {
		_cachedIsNewestRevision.put(reuseUnit, Boolean.valueOf(isNewestRevision));
		return isNewestRevision;
	}

	public void flushCachedIsNewestRevisionOfReuseUnit() {
		_cachedIsNewestRevision.clear();
	}

	/**
	 * Queues the object for the next check-in (it was moved below a parent not checked out).
	 */
	public void addObjectToCheckin(MDFObject object) {
		_objectsToCheckin.add(object);
	}

	@Override
	public boolean isAutomaticallyPropagateCheckinFromParent() {
		return _automaticallyPropagateCheckinFromParent;
	}

	@Override
	public void setAutomaticallyPropagateCheckinFromParent(boolean automaticallyPropagateCheckinFromParent) {
		_automaticallyPropagateCheckinFromParent = automaticallyPropagateCheckinFromParent;
	}

	// structured sync

	/**
	 * True if a structured sync checker refuses to copy the relation of the object (when the
	 * structured sync check is not disabled).
	 */
	public boolean deniedByStrucuturedSync(MDFObjectImpl object, MDFRelationInfo relationInfo, String relationProperties) {
		if (_structuredSyncCheckDisabled.isActive()) {
			return false;
		}
		for (IMDFStructuredSyncChecker checker : getServices(IMDFStructuredSyncChecker.class)) {
			if (checker.denyCloneExternalRelation(object, relationInfo, relationProperties)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records that the relation between source and target, which the structured sync syncName
	 * watches, changed; the checks run when the outermost operation ends.
	 */
	public void registerStructuredSyncChangedArtifact(MDFObject source, String relationName, Object target,
			String reverseRelationName, String syncName) {
		if (_structuredSyncCheckDisabled.isActive()) {
			return;
		}
		synchronized (_structuredSyncChangedArtifacts) {
			Set<MDFObject> artifacts = _structuredSyncChangedArtifacts.get(syncName);
			if (artifacts == null) {
				artifacts = new LinkedHashSet<MDFObject>();
				_structuredSyncChangedArtifacts.put(syncName, artifacts);
			}
			artifacts.add(source);
			if (target instanceof MDFObject) {
				artifacts.add((MDFObject) target);
			}
		}
	}

	private void checkRegisteredStructuredSyncChanges() {
		Map<String, Set<MDFObject>> changes;
		synchronized (_structuredSyncChangedArtifacts) {
			if (_structuredSyncChangedArtifacts.isEmpty()) {
				return;
			}
			changes = new LinkedHashMap<String, Set<MDFObject>>(_structuredSyncChangedArtifacts);
			_structuredSyncChangedArtifacts.clear();
		}
		if (_structuredSyncCheckDisabled.isActive()) {
			return;
		}
		for (IMDFStructuredSyncChecker checker : getServices(IMDFStructuredSyncChecker.class)) {
			if (changes.containsKey(checker.getStructuredSyncIdentifier())) {
				IMDFStructuredSyncCheckerArtifactSet artifactSet = checker.createArtifactSet();
				artifactSet.addArtifacts(changes.get(checker.getStructuredSyncIdentifier()));
				checker.checkArtifactSet(artifactSet);
			}
		}
	}

	/**
	 * Lets every structured sync checker check the whole model (after loading).
	 */
	public void checkStructuredSync() {
		if (_structuredSyncCheckDisabled.isActive()) {
			return;
		}
		for (IMDFStructuredSyncChecker checker : getServices(IMDFStructuredSyncChecker.class)) {
			checker.checkOutermostPackage(this);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Events
	// ------------------------------------------------------------------------------------------

	@Override
	public void setEventPolicy(EVENT_POLICY eventPolicy) {
		_eventPolicy = eventPolicy;
	}

	@Override
	public EVENT_POLICY getEventPolicy() {
		return _eventPolicy;
	}

	/**
	 * True if events are delivered and someone listens to the whole repository.
	 */
	public boolean needEvent() {
		return _eventPolicy != EVENT_POLICY.DISABLED && !_featureListeners.isEmpty();
	}

	@Override
	public void addMDFFeatureListener(MDFFeatureListener xmiIter) {
		if (xmiIter != null && !_featureListeners.contains(xmiIter)) {
			_featureListeners.add(xmiIter);
		}
	}

	@Override
	public void removeMDFFeatureListener(MDFFeatureListener xmiIter) {
		_featureListeners.remove(xmiIter);
	}

	/**
	 * Delivers the event (under the IMMEDIATE policy) to the listeners of its source and to the
	 * listeners of the repository, marked as caused by undo, redo or merging while the undo
	 * manager replays or merges.
	 */
	public void scheduleEvent(MDFFeatureEvent event) {
		if (_eventPolicy == EVENT_POLICY.DISABLED || event == null) {
			return;
		}
		MDFUndoManager undoManager = _undoManager;
		if (undoManager != null) {
			event.setCausedByUndo(undoManager.isUndoing());
			event.setCausedByRedo(undoManager.isRedoing());
			event.setCausedByMerging(undoManager.isMerging());
		}
		List<MDFFeatureListener> listeners = new ArrayList<MDFFeatureListener>();
		Object source = event.getSource();
		if (source instanceof MDFFeaturedImpl) {
			listeners.addAll(((MDFFeaturedImpl) source).mdfGetElementListeners());
		}
		for (MDFFeatureListener listener : _featureListeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		for (MDFFeatureListener listener : listeners) {
			try {
				switch (event.getEventType()) {
				case MDFFeatureEvent.ELEMENT_CREATED:
					listener.created(event);
					break;
				case MDFFeatureEvent.ELEMENT_REMOVED:
					listener.removed(event);
					break;
				default:
					listener.propertyChanged(event);
					break;
				}
			} catch (RuntimeException e) {
				Log.logException("Listener " + listener + " failed on " + event, e);
			}
		}
	}

	@Override
	public void addMDFRefusedActionListener(IMDFRefusedActionListener l) {
		if (l != null) {
			_refusedActionListeners.put(l, Thread.currentThread());
		}
	}

	@Override
	public void removeMDFRefusedActionListener(IMDFRefusedActionListener l) {
		_refusedActionListeners.remove(l);
	}

	@Override
	public boolean hasMDFRefusedActionListener(IMDFRefusedActionListener l) {
		return _refusedActionListeners.containsKey(l);
	}

	/**
	 * The last refused actions, the oldest first.
	 */
	public MDFRefusedActionEvent[] getLastActionRefusedEvents() {
		synchronized (_lastRefusedEvents) {
			return _lastRefusedEvents.toArray(new MDFRefusedActionEvent[_lastRefusedEvents.size()]);
		}
	}

	private interface RefusedActionDelivery {
		void deliver(IMDFRefusedActionListener listener);
	}

	/**
	 * Remembers the refused action and tells the listeners (those that monitor only their own
	 * thread only about actions of that thread).
	 */
	private void fireRefusedAction(MDFRefusedActionEvent event, RefusedActionDelivery delivery) {
		synchronized (_lastRefusedEvents) {
			_lastRefusedEvents.addLast(event);
			while (_lastRefusedEvents.size() > MAX_LAST_REFUSED_EVENTS) {
				_lastRefusedEvents.removeFirst();
			}
		}
		List<Map.Entry<IMDFRefusedActionListener, Thread>> listeners;
		synchronized (_refusedActionListeners) {
			listeners = new ArrayList<Map.Entry<IMDFRefusedActionListener, Thread>>(_refusedActionListeners.entrySet());
		}
		for (Map.Entry<IMDFRefusedActionListener, Thread> entry : listeners) {
			IMDFRefusedActionListener listener = entry.getKey();
			if (listener.monitorCallingThreadOnly() && entry.getValue() != Thread.currentThread()) {
				continue;
			}
			try {
				delivery.deliver(listener);
			} catch (RuntimeException e) {
				Log.logException("Listener " + listener + " failed on " + event, e);
			}
		}
	}

	public void fireRefuseActionReadOnly(MDFObject object) {
		final MDFRefusedReadOnlyAction event = new MDFRefusedReadOnlyAction(object);
		fireRefusedAction(event, l -> l.refusedDueReadOnly(event));
	}

	public void fireRefuseActionNotLocked(MDFObject object) {
		final MDFRefusedMissingLockAction event = new MDFRefusedMissingLockAction(object);
		fireRefusedAction(event, l -> l.refusedDueMissingLock(event));
	}

	public void fireRefuseActionAlreadyDeleted(MDFObject object) {
		final MDFRefusedAlreadyDeletedAction event = new MDFRefusedAlreadyDeletedAction(object);
		fireRefusedAction(event, l -> l.refusedDueAlreadyDeleted(event));
	}

	public void fireRefuseActionAttributeAccess(MDFObject object, String attributeName) {
		final MDFRefusedFeatureAccessAction event = new MDFRefusedFeatureAccessAction(object, attributeName);
		fireRefusedAction(event, l -> l.refusedFeatureAccess(event));
	}

	public void fireRefuseActionAttributeChange(MDFObject object, String attributeName, final RefuseReason reason) {
		final MDFRefusedFeatureChangeAction event = new MDFRefusedFeatureChangeAction(object, attributeName);
		fireRefusedAction(event, l -> l.refusedFeatureChange(event, reason));
	}

	/**
	 * Access to a metaclass (a class proxy, or the metaclass of an object) was refused.
	 */
	public void fireRefuseActionMetaClassAccess(Object metaClassOrObject) {
		final MDFRefusedMetaClassAccessAction event = new MDFRefusedMetaClassAccessAction(metaClassOrObject);
		fireRefusedAction(event, l -> l.refusedMetaClassAccess(event));
	}

	public void fireRefuseActionMetaClassChange(Object metaClassOrObject) {
		final MDFRefusedMetaClassChangeAction event = new MDFRefusedMetaClassChangeAction(metaClassOrObject);
		fireRefusedAction(event, l -> l.refusedMetaClassChange(event));
	}

	public void fireRefuseActionObjectAccess(MDFObject object) {
		final MDFRefusedObjectAccessAction event = new MDFRefusedObjectAccessAction(object);
		fireRefusedAction(event, l -> l.refusedObjectAccess(event));
	}

	public void fireRefuseActionObjectAccess(AbstractMDFObjectProxy proxy) {
		final MDFRefusedObjectProxyAccessAction event = new MDFRefusedObjectProxyAccessAction(proxy);
		fireRefusedAction(event, l -> l.refusedObjectAccess(event));
	}

	public void fireRefuseActionObjectChange(MDFObject object) {
		final MDFRefusedObjectChangeAction event = new MDFRefusedObjectChangeAction(object);
		fireRefusedAction(event, l -> l.refusedObjectChange(event));
	}

	public void fireRefuseActionCreationAccess(MDFClass metaClass) {
		final MDFRefusedCreationAccessAction event = new MDFRefusedCreationAccessAction(metaClass);
		fireRefusedAction(event, l -> l.refusedCreationAccess(event));
	}

	public void fireRefuseDueNoDynamicLoadInOffline(MDFObject object) {
		final MDFRefusedNoDynamicLoadInOfflineAction event = new MDFRefusedNoDynamicLoadInOfflineAction(object);
		fireRefusedAction(event, l -> l.refusedDueNoDynamicLoadInOffline(event));
	}

	@Override
	public void addMDFInvalidUndoRedoActionListener(IMDFInvalidUndoRedoActionListener l) {
		if (l != null && !_invalidUndoRedoActionListeners.contains(l)) {
			_invalidUndoRedoActionListeners.add(l);
		}
	}

	@Override
	public void removeMDFInvalidUndoRedoActionListener(IMDFInvalidUndoRedoActionListener l) {
		_invalidUndoRedoActionListeners.remove(l);
	}

	@Override
	public boolean hasMDFInvalidUndoRedoActionListener(IMDFInvalidUndoRedoActionListener l) {
		return _invalidUndoRedoActionListeners.contains(l);
	}

	/**
	 * Tells the listeners that an undo or redo step of the owner could not be carried out.
	 */
	public void fireInvalidUndoRedoAction(MDFObject owner, IMDFInvalidUndoRedoActionListener.ErrorType errorType) {
		for (IMDFInvalidUndoRedoActionListener listener : _invalidUndoRedoActionListeners) {
			listener.invalidUndoRedoAction(owner, errorType);
		}
	}

	@Override
	public void addMDFBranchChangedListener(IMDFBranchChangedListener l) {
		if (l != null && !_branchChangedListeners.contains(l)) {
			_branchChangedListeners.add(l);
		}
	}

	@Override
	public void removeMDFBranchChangedListener(IMDFBranchChangedListener l) {
		_branchChangedListeners.remove(l);
	}

	@Override
	public boolean hasMDFBranchChangedListener(IMDFBranchChangedListener l) {
		return _branchChangedListeners.contains(l);
	}

	@Override
	public void addMDFContextMappingChangedListener(IMDFContextMappingChangedListener l) {
		if (l != null && !_contextMappingChangedListeners.contains(l)) {
			_contextMappingChangedListeners.add(l);
		}
	}

	@Override
	public void removeMDFContextMappingChangedListener(IMDFContextMappingChangedListener l) {
		_contextMappingChangedListeners.remove(l);
	}

	private void fireContextMappingChanged(String originalContextUUID, String replacementContextUUID, boolean added) {
		if (_contextMappingChangedListeners.isEmpty()) {
			return;
		}
		MDFContextMappingEvent event = new MDFContextMappingEvent(this, originalContextUUID, replacementContextUUID, added);
		for (IMDFContextMappingChangedListener listener : _contextMappingChangedListeners) {
			listener.contextMappingChanged(event);
		}
	}

	@Override
	public void registerFlagChangeListener(IFlagChangeListener listener) {
		if (listener != null && !_flagChangeListeners.contains(listener)) {
			_flagChangeListeners.add(listener);
		}
	}

	@Override
	public void deregisterFlagChangeListener(IFlagChangeListener listener) {
		_flagChangeListeners.remove(listener);
	}

	/**
	 * Tells the flag change listeners that a status flag of the object changed.
	 */
	public void notifyGMDObjectFlagChanged(MDFBaseObjectImpl object, int flagId, boolean oldValue, boolean newValue) {
		for (IFlagChangeListener listener : _flagChangeListeners) {
			listener.notifyFlagSet(object, flagId, newValue, oldValue);
		}
	}

	@Override
	public void addSyncContextOnlyArtifactListener(MDFSyncContextOnlyListener l) {
		if (l != null && !_syncContextOnlyListeners.contains(l)) {
			_syncContextOnlyListeners.add(l);
		}
	}

	@Override
	public void removeSyncContextOnlyArtifactListener(MDFSyncContextOnlyListener l) {
		_syncContextOnlyListeners.remove(l);
	}

	// ------------------------------------------------------------------------------------------
	// Undo
	// ------------------------------------------------------------------------------------------

	/**
	 * A repository has at most one undo manager.
	 */
	@Override
	public void addUndoManager(MDFUndoManager undoManager) throws TooManyListenersException {
		synchronized (this) {
			if (_undoManager != null && _undoManager != undoManager) {
				throw new TooManyListenersException("the repository has an undo manager already");
			}
			_undoManager = undoManager;
		}
	}

	@Override
	public void removeUndoManager(MDFUndoManager undoManager) {
		synchronized (this) {
			if (_undoManager == undoManager) {
				_undoManager = null;
			}
		}
	}

	public MDFUndoManager getUndoManager() {
		return _undoManager;
	}

	@Override
	public void setUndoable(boolean enabled) {
		_undoable = enabled;
	}

	@Override
	public boolean isUndoable() {
		return _undoable;
	}

	/**
	 * Records a change of the object: undoMethod with undoArgs takes it back, redoMethod with
	 * redoArgs makes it again (both skipped once the object is removed).
	 */
	public void enlistUndo(MDFFeaturedImpl object, Method undoMethod, Object[] undoArgs, Method redoMethod,
			Object[] redoArgs) {
		enlistUndo(object, null, undoMethod, undoArgs, redoMethod, redoArgs, true, true);
	}

	/**
	 * Records a change of a feature list of the object; the methods are called on the list.
	 */
	public void enlistUndo(MDFFeaturedImpl object, MDFListImpl list, Method undoMethod, Object[] undoArgs,
			Method redoMethod, Object[] redoArgs) {
		enlistUndo(object, list, undoMethod, undoArgs, redoMethod, redoArgs, true, true);
	}

	/**
	 * undoOnlyIfNotRemoved / redoOnlyIfNotRemoved: skip that side once the object is removed
	 * (false for the sides that bring the object back).
	 */
	public void enlistUndo(MDFFeaturedImpl object, Method undoMethod, Object[] undoArgs, Method redoMethod,
			Object[] redoArgs, boolean undoOnlyIfNotRemoved, boolean redoOnlyIfNotRemoved) {
		enlistUndo(object, null, undoMethod, undoArgs, redoMethod, redoArgs, undoOnlyIfNotRemoved, redoOnlyIfNotRemoved);
	}

	private void enlistUndo(MDFFeaturedImpl object, Object receiver, Method undoMethod, Object[] undoArgs,
			Method redoMethod, Object[] redoArgs, boolean undoOnlyIfNotRemoved, boolean redoOnlyIfNotRemoved) {
		MDFUndoManager undoManager = _undoManager;
		if (undoManager == null || !isUndoable()) {
			return;
		}
		undoManager.enlist(object, receiver, undoMethod, undoArgs, redoMethod, redoArgs, undoOnlyIfNotRemoved,
				redoOnlyIfNotRemoved);
	}

	/**
	 * Records the change of a status flag of the object if changes of that flag are undoable
	 * (see addObjectStatusFlagConsideredForUndo).
	 */
	public void enlistObjectStatusFlagUndo(final MDFBaseObjectImpl object, final int flagId, final boolean oldValue,
			final boolean newValue) {
		MDFUndoManager undoManager = _undoManager;
		if (undoManager == null || !isUndoable() || oldValue == newValue
				|| (_objectStatusFlagConsideredForUndo & flagId) == 0) {
			return;
		}
		undoManager.enlist(new MDFUndoManager.Change() {
			@Override
			public void undo() {
				object.setFlag(flagId, oldValue);
			}

			@Override
			public void redo() {
				object.setFlag(flagId, newValue);
			}
		});
	}

	@Override
	public void addObjectStatusFlagConsideredForUndo(int flag) {
		_objectStatusFlagConsideredForUndo |= flag;
	}

	@Override
	public int getObjectStatusFlagConsideredForUndo() {
		return _objectStatusFlagConsideredForUndo;
	}

	@Override
	public void setObjectStatusFlagConsideredForUndo(int flag) {
		_objectStatusFlagConsideredForUndo = flag;
	}

	// ------------------------------------------------------------------------------------------
	// Change visitors (delta models)
	// ------------------------------------------------------------------------------------------

	@Override
	public void registerDelta(String uuidContainerType, ModelChangeVisitor<Object> modelChangeVisitor, boolean isReadUpdate) {
		synchronized (_deltas) {
			(isReadUpdate ? _readUpdateDeltas : _deltas).put(uuidContainerType, modelChangeVisitor);
		}
		modelChangeVisitor.registered(this);
	}

	@Override
	public void deregisterDelta(String uuidContainerType, boolean isReadUpdate) {
		ModelChangeVisitor<Object> visitor;
		synchronized (_deltas) {
			visitor = (isReadUpdate ? _readUpdateDeltas : _deltas).remove(uuidContainerType);
		}
		if (visitor != null) {
			visitor.deregistered(this);
		}
	}

	@Override
	public ModelChangeVisitor<Object> getDelta(String uuidContainerType) {
		synchronized (_deltas) {
			ModelChangeVisitor<Object> visitor = _deltas.get(uuidContainerType);
			return visitor != null ? visitor : _readUpdateDeltas.get(uuidContainerType);
		}
	}

	public boolean hasModelChangeVisitors() {
		synchronized (_deltas) {
			return !_deltas.isEmpty() || !_readUpdateDeltas.isEmpty();
		}
	}

	/**
	 * Calls the adapter with (a copy of) all registered change visitors as its input.
	 */
	public <T_Result, T_Exception extends Exception> T_Result iterateOverModelChangeVisitors(
			CallableAdapter<T_Result, Collection<ModelChangeVisitor<Object>>, T_Exception> adapter) throws T_Exception {
		List<ModelChangeVisitor<Object>> visitors;
		synchronized (_deltas) {
			visitors = new ArrayList<ModelChangeVisitor<Object>>(_deltas.values());
			visitors.addAll(_readUpdateDeltas.values());
		}
		adapter.setInput(visitors);
		return adapter.call();
	}

	/**
	 * The object got a new owner (or none); the model access is told in markFileAsChanged and
	 * containerChanged of MDFObjectImpl, this records nothing more than the check-in queue.
	 */
	public void containerChanged(MDFObjectImpl object) {
		if (object.refIsRemoved()) {
			_objectsToCheckin.remove(object);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Branches and contexts
	// ------------------------------------------------------------------------------------------

	@Override
	public void setBranchesUuid2NameMap(Map<String, String> branchesUuid2NameMap) {
		synchronized (this) {
			_branchesUuid2NameMap = new HashMap<String, String>(branchesUuid2NameMap);
		}
	}

	@Override
	public void addBranchUuid2Name(String branchUuid, String branchName) {
		synchronized (this) {
			_branchesUuid2NameMap.put(branchUuid, branchName);
		}
	}

	@Override
	public Map<String, String> getBranchesUuid2NameMap() {
		synchronized (this) {
			return Collections.unmodifiableMap(new HashMap<String, String>(_branchesUuid2NameMap));
		}
	}

	@Override
	public String getBranchName(String branchUuid) {
		synchronized (this) {
			return _branchesUuid2NameMap.get(branchUuid);
		}
	}

	/**
	 * Gives the branch (a container type of the model, or any object with a name) the new name.
	 */
	@Override
	public IStatus renameBranch(MDFObject branch, String newName) {
		if (branch == null || newName == null || newName.trim().length() == 0) {
			return new Status(IStatus.ERROR, MDFActivator.PLUGIN_ID, "A branch needs a name");
		}
		String branchUuid = branch.mdfGetUUID();
		for (String name : getBranchesUuid2NameMap().values()) {
			if (newName.equals(name)) {
				return new Status(IStatus.ERROR, MDFActivator.PLUGIN_ID, "A branch named " + newName + " exists already");
			}
		}
		if (branchUuid != null) {
			addBranchUuid2Name(branchUuid, newName);
		}
		return Status.OK_STATUS;
	}

	@Override
	public Collection<String> getOriginalContextUUIDsHavingReplacements() {
		synchronized (_contextUUIDReplacements) {
			return new ArrayList<String>(_contextUUIDReplacements.keySet());
		}
	}

	@Override
	public Collection<String> getContextUUIDReplacements(String originalContextUUID) {
		synchronized (_contextUUIDReplacements) {
			Collection<String> replacements = _contextUUIDReplacements.get(originalContextUUID);
			return replacements == null ? Collections.<String> emptySet() : new LinkedHashSet<String>(replacements);
		}
	}

	@Override
	public String getContextReplacementUUID(String originalContextUUID) {
		synchronized (_contextUUIDReplacements) {
			return _contextReplacementUUIDs.get(originalContextUUID);
		}
	}

	@Override
	public void addContextUUIDReplacementFor(String originalContextUUID, String replacementContextUUID) {
		synchronized (_contextUUIDReplacements) {
			_contextUUIDReplacements.put(originalContextUUID, replacementContextUUID);
			_contextReplacementUUIDs.put(originalContextUUID, replacementContextUUID);
		}
		fireContextMappingChanged(originalContextUUID, replacementContextUUID, true);
	}

	/**
	 * Replaces the replacement oldReplacementContextUUID of the original context by
	 * newReplacementContextUUID.
	 */
	public void replaceContextUUIDReplacementFor(String originalContextUUID, String oldReplacementContextUUID,
			String newReplacementContextUUID) {
		synchronized (_contextUUIDReplacements) {
			_contextUUIDReplacements.remove(originalContextUUID, oldReplacementContextUUID);
			_contextUUIDReplacements.put(originalContextUUID, newReplacementContextUUID);
			_contextReplacementUUIDs.put(originalContextUUID, newReplacementContextUUID);
		}
		fireContextMappingChanged(originalContextUUID, oldReplacementContextUUID, false);
		fireContextMappingChanged(originalContextUUID, newReplacementContextUUID, true);
	}

	@Override
	public AbstractMultiValueMap<String, String, Set<String>> getContextUUIDReplacementsMap() {
		synchronized (_contextUUIDReplacements) {
			return _contextUUIDReplacements.toUnmodifiable();
		}
	}

	@Override
	public Map<String, String> getContextReplacementsUUIDMap() {
		synchronized (_contextUUIDReplacements) {
			return Collections.unmodifiableMap(new HashMap<String, String>(_contextReplacementUUIDs));
		}
	}

	// read-only artifacts

	@Override
	public void mdfAddToReadOnlyArtifacts(MDFObject artifact) {
		_readOnlyArtifacts.add(artifact);
	}

	@Override
	public boolean mdfRemoveFromReadOnlyArtifacts(MDFObject artifact) {
		return _readOnlyArtifacts.remove(artifact);
	}

	@Override
	public boolean mdfIsReadOnlyArtifact(MDFObject artifact) {
		return _readOnlyArtifacts.contains(artifact);
	}

	@Override
	public Collection<MDFObject> mdfGetReadOnlyArtifacts() {
		synchronized (_readOnlyArtifacts) {
			return Collections.unmodifiableCollection(new ArrayList<MDFObject>(_readOnlyArtifacts));
		}
	}

	@Override
	public void mdfClearReadOnlyArtifacts() {
		_readOnlyArtifacts.clear();
	}

	// ------------------------------------------------------------------------------------------
	// Model access, bridge, files, rich texts, scope
	// ------------------------------------------------------------------------------------------

	@Override
	@SuppressWarnings("unchecked")
	public <T_Object, T_Attribute, T_Relation> IMDFModelBridge<T_Object, T_Attribute, T_Relation> getBridge() {
		return (IMDFModelBridge<T_Object, T_Attribute, T_Relation>) _bridge;
	}

	@Override
	public <T_Object, T_Attribute, T_Relation> void setBridge(IMDFModelBridge<T_Object, T_Attribute, T_Relation> bridge) {
		_bridge = bridge;
	}

	/**
	 * The model bridge of the model (the one set with setBridge).
	 */
	public IMDFModelBridge<?, ?, ?> getModelBridge() {
		return _bridge;
	}

	/**
	 * The model access set with setDatabase; a DefaultMDFModelAccess until one is set.
	 */
	@Override
	public IMDFModelAccess<?, ?> getDB() {
		synchronized (this) {
			if (_database == null) {
				_database = new DefaultMDFModelAccess<Object, Object>();
			}
			return _database;
		}
	}

	@Override
	public void setDatabase(IMDFModelAccess<?, ?> database) {
		synchronized (this) {
			_database = database;
		}
	}

	@Override
	public IMDFFileManager getFileManager() {
		return getDB().getFileManager();
	}

	/**
	 * Records that the content of the file changed (its check sum was set).
	 */
	public void markFileAsChanged(MDFFileImpl2 file) {
		_changedFiles.add(file);
	}

	/**
	 * The files marked as changed.
	 */
	public Set<MDFFileImpl2> getChangedFiles() {
		synchronized (_changedFiles) {
			return new LinkedHashSet<MDFFileImpl2>(_changedFiles);
		}
	}

	@Override
	public File getRichTextWorkspaceDirectory() {
		return _richTextWorkspaceDirectory;
	}

	@Override
	public void setRichTextWorkspaceDirectory(File directory) {
		_richTextWorkspaceDirectory = directory;
	}

	/**
	 * Sets the directory and moves the contents of the given rich texts from the store of the old
	 * directory to the store of the new one.
	 */
	@Override
	public void setRichTextWorkspaceDirectory(File richTextWorkspace, List<MDFRichText> richTexts) {
		List<Map<String, byte[]>> contents = new ArrayList<Map<String, byte[]>>();
		List<Map<String, byte[]>> previews = new ArrayList<Map<String, byte[]>>();
		if (richTexts != null) {
			for (MDFRichText richText : richTexts) {
				contents.add(richText.getRichTextContent());
				previews.add(richText.getHTMLPreviewContent());
			}
		}
		setRichTextWorkspaceDirectory(richTextWorkspace);
		if (richTexts != null) {
			for (int i = 0; i < richTexts.size(); i++) {
				if (contents.get(i) != null && !contents.get(i).isEmpty()) {
					richTexts.get(i).storeContents(contents.get(i), false);
				}
				if (previews.get(i) != null && !previews.get(i).isEmpty()) {
					richTexts.get(i).storeContents(previews.get(i), true);
				}
			}
		}
	}

	/**
	 * The scope handler; a client scope handler until one is set.
	 */
	@Override
	public IMDFScopeHandler getMdfScopeHandler() {
		synchronized (this) {
			if (_mdfScopeHandler == null) {
				_mdfScopeHandler = new MDFClientScopeHandler(this);
			}
			return _mdfScopeHandler;
		}
	}

	@Override
	public void setMdfScopeHandler(IMDFScopeHandler mdfScopeHandler) {
		synchronized (this) {
			_mdfScopeHandler = mdfScopeHandler;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Serialization (model cache)
	// ------------------------------------------------------------------------------------------

	/**
	 * Identifies the serialization format of the generated package; data written with another id
	 * cannot be read.
	 */
	protected long getSerialVersionID() {
		return 0L;
	}

	/**
	 * Whether the package can be written to and read from the model cache (generated packages).
	 */
	public boolean supportsSerialization() {
		return false;
	}

	/**
	 * Writes the artifacts and relations of the model (generated packages).
	 */
	public void internalWriteModel(ObjectOutputStream outputStream, SerializationEnvironment saveEnvironment)
			throws IOException {
		throw new UnsupportedOperationException("serialization is not supported by " + getClass().getName());
	}

	/**
	 * Reads what internalWriteModel wrote (generated packages).
	 */
	public void internalReadModel(SerializationEnvironment serializationEnvironment, ObjectInputStream inputStream)
			throws IOException, ClassNotFoundException, MDFIncorrectSerializationException {
		throw new UnsupportedOperationException("serialization is not supported by " + getClass().getName());
	}

	/**
	 * Writes the model to the cache stream: the class of the package, the serial version, the
	 * model info, the next free id, the reusable containers and then the model itself.
	 */
	public void writeModel(ObjectOutputStream stream, SerializationEnvironment environment) throws IOException {
		if (!supportsSerialization()) {
			throw new UnsupportedOperationException("serialization is not supported by " + getClass().getName());
		}
		runAuthorityManagementDisabled(new ICallable<Void, IOException>() {
			@Override
			public Void call() throws IOException {
				stream.writeUTF(MDFOutermostPackageImpl.this.getClass().getName());
				stream.writeLong(getSerialVersionID());
				writeNullableUTF(stream, mdfGetModelName());
				writeNullableUTF(stream, mdfGetModelVersion());
				stream.writeBoolean(environment.isDynamicLoad());
				stream.writeLong(getNextFreeNumericID());
				stream.writeBoolean(hasReusableContainerSupport());
				if (hasReusableContainerSupport()) {
					writeContainers(stream, environment);
				}
				internalWriteModel(stream, environment);
				stream.writeLong(getSerialVersionID());
				return null;
			}
		});
	}

	private static void writeNullableUTF(ObjectOutputStream stream, String value) throws IOException {
		stream.writeBoolean(value != null);
		if (value != null) {
			stream.writeUTF(value);
		}
	}

	private static String readNullableUTF(ObjectInputStream stream) throws IOException {
		return stream.readBoolean() ? stream.readUTF() : null;
	}

	/**
	 * Writes the container types, then the container instances (each with its type), each with
	 * its id, UUID, root type and local reuse sequence.
	 */
	private void writeContainers(ObjectOutputStream stream, SerializationEnvironment environment) throws IOException {
		Collection<MContainerType<?>> types = getReusableContainer();
		stream.writeInt(types.size());
		for (MContainerType<?> type : types) {
			stream.writeInt(environment.getContainerID(type));
			writeNullableUTF(stream, type.getUUID());
			writeNullableUTF(stream, type.mdfGetRootType() == null ? null : type.mdfGetRootType().getName());
		}
		Collection<MContainerInstance<?>> instances = getReusedContainers();
		stream.writeInt(instances.size());
		for (MContainerInstance<?> instance : instances) {
			stream.writeInt(environment.getContainerID(instance));
			writeNullableUTF(stream, instance.getUUID());
			writeNullableUTF(stream, instance.mdfGetRootType() == null ? null : instance.mdfGetRootType().getName());
			stream.writeInt(instance.mdfGetLocalReuseSequence());
			stream.writeInt(environment.getContainerID(instance.mdfGetContainerType()));
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void readContainers(ObjectInputStream stream, SerializationEnvironment environment) throws IOException,
			ClassNotFoundException {
		int typeCount = stream.readInt();
		for (int i = 0; i < typeCount; i++) {
			int id = stream.readInt();
			String uuid = readNullableUTF(stream);
			Class rootType = rootTypeFor(readNullableUTF(stream));
			MContainerType type = new vellavex.core.mm.container.MContainerTypeImpl(rootType, this);
			type.setUUID(uuid);
			environment.registerContainerWithID(id, type);
			addReusableContainer(type);
		}
		int instanceCount = stream.readInt();
		for (int i = 0; i < instanceCount; i++) {
			int id = stream.readInt();
			String uuid = readNullableUTF(stream);
			Class rootType = rootTypeFor(readNullableUTF(stream));
			int sequence = stream.readInt();
			MContainerType type = (MContainerType) environment.getContainerForID(stream.readInt());
			MContainerInstanceImpl instance = new MContainerInstanceImpl(rootType, this, uuid, sequence);
			if (type != null) {
				type.mdfAddInstance(instance);
			}
			environment.registerContainerWithID(id, instance);
			addReusedContainer(instance);
		}
	}

	private Class<?> rootTypeFor(String className) throws ClassNotFoundException {
		if (className == null) {
			return MDFObject.class;
		}
		return Class.forName(className, false, getClass().getClassLoader());
	}

	/**
	 * A new, empty package of the class named in the cache. While the MDF plug-in runs, the model
	 * bridge factory makes it, with its bridge, for the metamodel the cache names (as the XMI reader
	 * asks it for the metamodel of the XMI header); otherwise, or when the factory knows no such
	 * metamodel, the class is instantiated by its no-argument constructor, without bridge.
	 *
	 * @throws MDFIncorrectSerializationException if the factory's package is of another class, or
	 *         the class cannot be instantiated
	 */
	private static MDFOutermostPackageImpl newPackageForCache(String className, String modelName, String modelVersion)
			throws MDFIncorrectSerializationException {
		MDFActivator activator = MDFActivator.getDefault();
		if (activator != null && modelName != null) {
			BundleContext context = activator.getBundle().getBundleContext();
			IModelBridge<?, ?, ?, ?> bridge = BridgeFactoryHelper.createBridge(context, new MetamodelIdentifier(modelName,
					modelVersion));
			BridgeFactoryHelper.releaseBridgeFactory(context);
			if (bridge != null) {
				Object outermostPackage = bridge.getGenericExtend();
				if (outermostPackage == null || !className.equals(outermostPackage.getClass().getName())) {
					throw new MDFIncorrectSerializationException("The cache was written by " + className + ", not by "
							+ (outermostPackage == null ? null : outermostPackage.getClass().getName()));
				}
				return (MDFOutermostPackageImpl) outermostPackage;
			}
		}
		try {
			Class<?> packageClass = Class.forName(className, true, MDFOutermostPackageImpl.class.getClassLoader());
			return (MDFOutermostPackageImpl) packageClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new MDFIncorrectSerializationException("No outermost package of class " + className + ": " + e);
		}
	}

	/**
	 * Reads a model written by writeModel into a new instance of the package class stored in the
	 * stream.
	 *
	 * @throws MDFIncorrectSerializationException if the data was written by another version of
	 *         the package (or is no model cache)
	 */
	public static MDFOutermostPackageImpl readFromSerializedCache(ObjectInputStream stream) throws IOException,
			ClassNotFoundException, MDFIncorrectSerializationException {
		return readFromSerializedCache(stream, new SerializationEnvironment(null, false, false));
	}

	/**
	 * As readFromSerializedCache(stream); the checker of the environment (if any) decides whether
	 * the stored model info fits.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static MDFOutermostPackageImpl readFromSerializedCache(final ObjectInputStream stream,
			final SerializationEnvironment environment) throws IOException, ClassNotFoundException,
			MDFIncorrectSerializationException {
		String className = stream.readUTF();
		long serialVersionID = stream.readLong();
		String modelName = readNullableUTF(stream);
		String modelVersion = readNullableUTF(stream);
		final MDFOutermostPackageImpl outermostPackage = newPackageForCache(className, modelName, modelVersion);
		if (!outermostPackage.supportsSerialization() || serialVersionID != outermostPackage.getSerialVersionID()) {
			throw new MDFIncorrectSerializationException("SerialversionID does not match - the cache was written by another version of "
					+ className);
		}
		boolean dynamicLoad = stream.readBoolean();
		ISerializedModelInfoChecker checker = environment.getModelInfoChecker();
		if (checker != null) {
			if (!checker.checkModelUUID(modelName)) {
				throw new MDFIncorrectSerializationException("The cached model " + modelName + " is not the expected one");
			}
			try {
				if (!checker.checkDynamicLoad(dynamicLoad)) {
					throw new MDFIncorrectSerializationException("The cached model does not fit the dynamic load setting");
				}
			} catch (MDFIncorrectSerializationException e) {
				throw e;
			} catch (Exception e) {
				throw new MDFIncorrectSerializationException("The cached model does not fit the dynamic load setting: " + e);
			}
		}
		outermostPackage.updateNextFreeNumericID(stream.readLong());
		final boolean containers = stream.readBoolean();
		try {
			outermostPackage.runWithNecessaryStatesForModelLoading(new ICallable<Void, Exception>() {
				@Override
				public Void call() throws Exception {
					outermostPackage.operationStarted();
					try {
						if (containers) {
							outermostPackage.readContainers(stream, environment);
						}
						outermostPackage.internalReadModel(environment, stream);
					} finally {
						outermostPackage.operationFinished();
					}
					return null;
				}
			});
		} catch (IOException | ClassNotFoundException | MDFIncorrectSerializationException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (stream.readLong() != outermostPackage.getSerialVersionID()) {
			throw new MDFIncorrectSerializationException("SerialversionID does not match - the model was not read correctly");
		}
		return outermostPackage;
	}
}
