/*
 * Extends the container contract with a revision, branch, head-revision flag and a collection of
 * container instances; MContainerInstanceImpl registers with a type through mdfAddInstance and
 * reads its revision and branch when morphing.
 */
package vellavex.core.mm.container;

import java.util.Collection;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFObjectImpl;

public interface MContainerType<T_RootType extends MDFObject> extends MContainer<T_RootType> {

	public String mdfGetRevision();

	public void mdfSetRevision(String revision);

	public String mdfGetBranch();

	public void mdfSetBranch(String branch);

	public boolean mdfIsHeadRevision();

	public void mdfSetHeadRevision(boolean headRevision);

	public Collection<MContainerInstance<T_RootType>> mdfGetInstances();

	public boolean mdfAddInstance(MContainerInstance<?> instance);

	public MContainerInstance<T_RootType> mdfNewInstance();

	public <T_DestinationRootType extends MDFObject> MContainerType<T_DestinationRootType> castTo(
			Class<T_DestinationRootType> destinationClass);

	public MContainerType<T_RootType> mdfCreateNewRevisionBranch(String revision, String branch);

	/**
	 * MContainerInstanceImpl clones an old type to build one for a new revision and branch, then
	 * sets its UUID, revision and branch.
	 */
	public MContainerType<T_RootType> clone();

	public boolean isSyncedArtifact(MDFObject o, MDFObjectImpl.CloneEnvironment cloneEnvironment);

	public String mdfGetObjectUUID();

	public boolean createContextCopyWhileCloning(MDFObject root);

	public boolean isRelationIsHandledLikeTypeOf(MDFObject source, String path, MDFObject referencedElement);

	public void mdfUpdateUUIDForContainerType(String uuid, boolean includeSubContainers);

}
