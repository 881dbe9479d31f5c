/*
 * Contract for a container that owns one root model object plus a set of contained objects, sits
 * in a parent/child container tree, belongs to an outermost package and can be moved to another
 * revision and branch. MContainerImpl keeps both sides of the parent/child link in step.
 */
package vellavex.core.mm.container;

import vellavex.mm.impl.m2m.rm3.core.IM2MModelElement;

import java.util.Collection;

import ru.jallezo.mdf.ext.MDFContainerKnowledge;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public interface MContainer<T_RootType extends MDFObject> extends IM2MModelElement, Cloneable {

	public MDFOutermostPackage mdfGetOutermostPackage();

	public boolean mdfIsModelRootContainer();

	public String mdfGetName();

	public void mdfSetName(String name);

	public T_RootType mdfGetRoot();

	public void mdfSetRoot(MDFObject object);

	public Class<T_RootType> mdfGetRootType();

	public Collection<MDFObject> mdfGetContained();

	public MContainerType<T_RootType> mdfGetContainerType();

	public boolean mdfAddContainedElement(MDFObject object);

	public boolean mdfAddAllToContainedElement(Collection<? extends MDFObject> collection);

	public boolean mdfRemoveContainedElement(MDFObject object);

	public boolean mdfRemoveAllFromContainedElement(Collection<? extends MDFObject> collection);

	public void mdfRemoveAllContainedElement();

	public int mdfGetContainedSize();

	@Deprecated
	public MDFContainerKnowledge mdfGetContainerKnowledge();

	@Deprecated
	public void mdfSetContainerKnowledge(MDFContainerKnowledge containerKnowledge);

	/**
	 * MContainerImpl allows only a class equal to the current root type and throws
	 * ClassCastException otherwise; the call just retypes the same object.
	 */
	public <T_DestinationRootType extends MDFObject> MContainer<T_DestinationRootType> castTo(
			Class<T_DestinationRootType> destinationClass);

	public void setUUID(String uuid);

	/**
	 * In MContainerInstanceImpl the third argument selects whether only the container type is
	 * morphed, and false comes back when revision and branch already match.
	 */
	public boolean mdfMorphToRevisionBranch(String revision, String branch, boolean forcePromote);

	public MContainer<T_RootType> clone();

	public boolean mdfAddChildContainer(MContainer<?> container);

	public boolean mdfRemoveChildContainer(MContainer<?> container);

	public Collection<MContainer<?>> mdfGetChildContainer();

	public void mdfSetParentContainer(MContainer<?> container);

	public MContainer<?> mdfGetParentContainer();

	public MDFObject mdfGetElementByTypeUUID(String typeUUID);

	/**
	 * A value below zero means no sequence has been assigned yet; MContainerImpl starts at -1.
	 */
	public int mdfGetLocalReuseSequence();

	public void mdfSetLocalReuseSequence(int localReuseSequence);

}
