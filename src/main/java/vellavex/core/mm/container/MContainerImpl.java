/*
 * Holds the state shared by container instances and types: a root object checked against a root
 * class, a lazily created set of contained objects, and a two-way parent/child container link. The
 * public methods on the contained set are synchronized on the container and create the set on
 * first use, while reads of an absent set return empty values. Model changes reach the container
 * type through sync, which is skipped while synchronization is switched off, a
 * runWithoutSynchronization block is running, or the outermost package does not sync containers.
 */
package vellavex.core.mm.container;

import vellavex.log.Log;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import ru.jallezo.mdf.ext.MDFContainerKnowledge;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public abstract class MContainerImpl<T_RootType extends MDFObject> implements MContainer<T_RootType> {

	protected String _uuid;

	private Class<T_RootType> rootClass;

	private T_RootType root;

	private Collection<MDFObject> contained;

	private Collection<MContainer<?>> childContainers;

	private MContainer<?> _parentContainer;

	private String _name;

	private MDFOutermostPackage _outermostPackage;

	/**
	 * Nesting depth of runWithoutSynchronization calls; any value above zero suppresses sync.
	 */
	protected int _synchronizationDisabledCount;

	/**
	 * Switch toggled by activate/deactivateSynchronization, separate from the counter, so both
	 * must allow syncing.
	 */
	private boolean synchronizationEnabled;

	protected MDFContainerKnowledge _containerKnowledge;

	private boolean modelRootContainer;

	protected int _localReuseSequence = -1;

	protected MContainerImpl(Class<T_RootType> rootType, MDFOutermostPackage packagedefinition) {
		this.rootClass = rootType;
		this._outermostPackage = packagedefinition;
		this._synchronizationDisabledCount = 0;
		this.synchronizationEnabled = true;
	}

	public void deactivateSynchronization() {
		this.synchronizationEnabled = false;
	}

	public void activateSynchronization() {
		this.synchronizationEnabled = true;
	}

	public void sync(AbstractMDFModelChange<MContainer<?>> abstractMDFModelChange) {
		if (!synchronizationDisabled()) {
			// The container type acts as the visitor, so mdfGetContainerType must return a
			// MContainerTypeImpl or the cast fails.
			abstractMDFModelChange.accept(this, (MContainerTypeImpl) mdfGetContainerType());
		}
	}

	public boolean synchronizationDisabled() {
		// Syncing needs all three: no active runWithoutSynchronization block, the switch on, and
		// the package syncing containers; _outermostPackage must be set here.
		if (_synchronizationDisabledCount <= 0 && synchronizationEnabled && _outermostPackage.isSyncContainers()) {
			return false;
		} else {
			return true;
		}
	}

	@SuppressWarnings("unchecked")
	public <T_DestinationRootType extends MDFObject> MContainer<T_DestinationRootType> castTo(
			Class<T_DestinationRootType> destinationClass) {
		// Only an exact class match passes; a subclass or superclass of the root type is rejected
		// as well.
		if (!destinationClass.equals(this.mdfGetRootType())) {
			throw new ClassCastException("generic container can only be casted to " + this.mdfGetRootType().getName()
					+ " and not " + destinationClass.getName());
		}
		return (MContainer<T_DestinationRootType>) this;
	}

	public synchronized Collection<MDFObject> mdfGetContained() {
		if (contained == null) {
			return Collections.emptyList();
		} else {
			// Callers get a read-only view of the live set, so later adds and removes show through
			// it.
			return Collections.unmodifiableCollection(contained);
		}

	}

	public T_RootType mdfGetRoot() {
		return root;
	}

	public Class<T_RootType> mdfGetRootType() {
		return rootClass;
	}

	@SuppressWarnings("unchecked")
	public <T_NewRootType extends MDFObject> void mdfSetRootType(Class<T_NewRootType> newRootType) {
		this.rootClass = (Class<T_RootType>) newRootType;
	}

	public <T_DestinationRootType extends MDFObject> MContainer<T_DestinationRootType> switchRoot(
			Class<T_DestinationRootType> newRootType, T_DestinationRootType newRoot) {
		// The old root is cleared, then this same object is retyped in place; the returned
		// container is this, not a copy.
		root = null;
		MContainerImpl<T_DestinationRootType> result = (MContainerImpl<T_DestinationRootType>) this;
		result.rootClass = newRootType;
		result.root = newRoot;
		return result;
	}

	public void mdfSetRoot(MDFObject object) {
		try {
			// Class.cast lets null through; a wrong type is logged with the container UUID and
			// rethrown, leaving the root unchanged.
			root = rootClass.cast(object);
		} catch (ClassCastException e) {
			Log.errorMessage("root: {0} (uuid: {1}), rootType: {2}",
					new Object[] { object.refGetType(), getUUID(), rootClass.getName() });
			throw e;
		}
		// The first root set on a container without a package supplies that package.
		if (_outermostPackage == null) {
			_outermostPackage = object.mdfGetOutermostPackage();
		}
	}

	public synchronized boolean mdfAddContainedElement(MDFObject object) {
		if (contained == null) {
			contained = new HashSet<>();
		}
		return contained.add(object);
	}

	/**
	 * No lock and no lazy creation here; ensureContainedSetCreated must run first, since a null
	 * set throws NullPointerException.
	 */
	public boolean unsynchronizedUnsafeAddContainedElement(MDFObject object) {
		return contained.add(object);
	}
	

	/**
	 * initialSize only matters when the set does not exist yet; an existing set is kept.
	 */
	public void ensureContainedSetCreated(int initialSize) {
		if (contained == null) {
			contained = new HashSet<>(initialSize);
		}
	}

	public synchronized boolean mdfAddAllToContainedElement(Collection<? extends MDFObject> collection) {
		if (contained == null) {
			contained = new HashSet<>();
		}
		return contained.addAll(collection);
	}

	public synchronized boolean mdfRemoveAllFromContainedElement(Collection<? extends MDFObject> collection) {
		if (contained == null) {
			contained = new HashSet<>();
		}
		return contained.removeAll(collection);
	}

	public synchronized void mdfRemoveAllContainedElement() {
		if (contained == null) {
			contained = new HashSet<>();
		}
		// Emptying the container also drops the root reference.
		root = null;
		contained.clear();
	}

	/**
	 * Same behaviour as mdfRemoveAllFromContainedElement; true only if at least one given element
	 * was present.
	 */
	public synchronized boolean mdfRemoveContainedElement(Collection<? extends MDFObject> collection) {
		if (contained == null) {
			contained = new HashSet<>();
		}
		return contained.removeAll(collection);
	}

	public synchronized boolean mdfRemoveContainedElement(MDFObject object) {
		if (contained != null) {
			return contained.remove(object);
		} else {
			return false;
		}
	}

	public synchronized int mdfGetContainedSize() {
		if (contained == null) {
			return 0;
		} else {
			return contained.size();
		}
	}

	public String mdfGetName() {
		return _name;
	}

	public void mdfSetName(String name) {
		this._name = name;
	}

	public MDFOutermostPackage mdfGetOutermostPackage() {
		return _outermostPackage;
	}

	/**
	 * The counter goes up for the run and back down in finally, so nested calls and exceptions
	 * leave it balanced.
	 */
	public synchronized void runWithoutSynchronization(Runnable runnable) {
		_synchronizationDisabledCount++;
		try {
			runnable.run();
		} finally {
			_synchronizationDisabledCount--;
		}
	}

	public String getXMIID() {
		return null;
	}

	public MDFContainerKnowledge mdfGetContainerKnowledge() {
		return this._containerKnowledge;
	}

	public void mdfSetContainerKnowledge(MDFContainerKnowledge containerKnowledge) {
		this._containerKnowledge = containerKnowledge;
	}

	public String getUUID() {
		return _uuid;
	}

	public void setUUID(String uuid) {
		this._uuid = uuid;
	}

	@SuppressWarnings("unchecked")
	public MContainer<T_RootType> clone() {
		// The clone keeps name, type and parent links but gets an empty contained set, no child
		// containers, no root and no UUID; null is returned if cloning fails.
		MContainer<T_RootType> rval = null;
		try {
			// super.clone copies fields shallowly, so the clone would share contained and
			// childContainers with this until they are replaced below.
			MContainerImpl<T_RootType> clone = (MContainerImpl<T_RootType>) super.clone();
			// This cast cannot fail because the clone keeps this root class, and rval is the same
			// object, so the resets below still reach it.
			rval = clone.castTo(this.rootClass);
			clone.contained = new HashSet<MDFObject>();
			clone.childContainers = null;

			clone.root = null;
			clone._uuid = null;
		} catch (CloneNotSupportedException e) {
			Log.logException("error while cloning container {0}", e, new Object[] { mdfGetName() });
		}

		return rval;
	}

	public String toString() {
		// Builds e.g. "MContainerInstance:abc/1234 {Foo:x/5678, Bar:y/91}": first interface name,
		// optional UUID, identity hash, then each contained element; the first element goes in
		// without a leading comma.
		String str = getClass().getInterfaces()[0].getSimpleName() + (getUUID() != null ? ":" + getUUID() : "") + "/"
				+ System.identityHashCode(this);
		if (contained != null && contained.size() > 0) {
			str += " {";
			Iterator<MDFObject> iter = contained.iterator();
			MDFObject o = iter.next();
			str += o.mdfGetInterfaceClass().getSimpleName() + ":" + o.getUUID() + "/"
					+ System.identityHashCode(o);
			while (iter.hasNext()) {
				o = iter.next();
				str += ", " + o.mdfGetInterfaceClass().getSimpleName() + ":" + o.getUUID() + "/"
						+ System.identityHashCode(o);
			}
			str += "}";
		}
		return str;
	}

	/**
	 * A child already present returns false and changes nothing. A new child is removed from its
	 * previous parent's set, then its parent field is written directly, so a subclass override of
	 * mdfSetParentContainer is not called.
	 */
	public boolean mdfAddChildContainer(MContainer<?> container) {
		if (childContainers == null) {
			childContainers = new HashSet<>();
		}
		if (childContainers.add(container)) {
			MContainer<?> oldParent = container.mdfGetParentContainer();
			if (oldParent != null && oldParent != this) {
				((MContainerImpl<?>) oldParent).unregisterChildContainer((MContainerImpl<?>) container);
			}
			((MContainerImpl<?>) container).assignParentContainer(this);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Only the child's parent field is cleared; false when no child set exists or the container is
	 * not in it.
	 */
	public boolean mdfRemoveChildContainer(MContainer<?> container) {
		if (childContainers == null) {
			return false;
		} else {
			if (childContainers.remove(container)) {
				((MContainerImpl<?>) container).assignParentContainer(null);
				return true;
			} else {
				return false;
			}

		}
	}

	public Collection<MContainer<?>> mdfGetChildContainer() {
		if (childContainers == null) {
			return Collections.emptySet();
		} else {
			return Collections.unmodifiableCollection(childContainers);
		}
	}

	/**
	 * Keeps both sides of the link consistent: detaching or reparenting unregisters from the old
	 * parent, attaching registers with the new one.
	 */
	public void mdfSetParentContainer(MContainer<?> container) {
		// Identity comparison: setting the same parent again does nothing.
		if (_parentContainer != container) {
			if (_parentContainer != null) {
				((MContainerImpl<?>) _parentContainer).unregisterChildContainer(this);
			}
			_parentContainer = container;
			if (_parentContainer != null) {
				((MContainerImpl<?>) _parentContainer).registerChildContainer(this);
			}
		}
	}

	/**
	 * Writes only this side of the link; callers update the parent's child set themselves.
	 */
	private void assignParentContainer(MContainerImpl<?> mContainerImpl) {
		_parentContainer = mContainerImpl;
	}

	private void registerChildContainer(MContainerImpl<?> c) {
		if (childContainers == null) {
			childContainers = new HashSet<MContainer<?>>();
		}
		childContainers.add(c);
	}

	private void unregisterChildContainer(MContainerImpl<?> c) {
		if (childContainers != null) {
			childContainers.remove(c);
		}
	}

	public MContainer<?> mdfGetParentContainer() {
		return _parentContainer;
	}

	public abstract void mdfInternalRemoveContainer();

	/**
	 * Tries the UUID composed with the false flag first and falls back to the true flag when the
	 * package has nothing for it; null if neither is found.
	 */
	public MDFObject mdfGetElementByTypeUUID(String typeUUID) {
		String uuid = MDFObjectUtil.composeUUID(this, false, typeUUID);

		MDFObject result = this._outermostPackage.getElementByUUID(uuid);
		if (result == null) {
			result = this._outermostPackage.getElementByUUID(MDFObjectUtil.composeUUID(this, true, typeUUID));
		}

		return result;
	}

	public boolean mdfIsModelRootContainer() {
		return modelRootContainer;
	}

	public void mdfSetModelRootContainer(boolean modelRootContainer) {
		this.modelRootContainer = modelRootContainer;
	}

	public int mdfGetLocalReuseSequence() {
		return _localReuseSequence;
	}

	public void mdfSetLocalReuseSequence(int localReuseSequence) {
		this._localReuseSequence = localReuseSequence;
	}

}
