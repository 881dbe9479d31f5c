/*
 * Declares the central model element: on top of JMI RefObject it adds UUID, XMI ID, revision and
 * branch identity, container membership, cloning and morphing into new revisions or branches,
 * deletion variants, checkout and read-only state, working directories, reuse units, scope checks,
 * reference iteration, context freezing points and ownership checks. Through its extended
 * interfaces every implementation is also checkoutable and an M2M model element.
 */
package ru.jallezo.mdf.ext;

import vellavex.core.mm.container.MContainer;
import vellavex.mdf.filesupport.workingdir.WorkingDirectoryInformation;
import vellavex.mm.impl.m2m.rm3.core.IM2MModelElement;

import com.elredor.generalStore.model.ICheckoutable;
import com.elredor.generalStore.model.MDFOwnershipEnum;
import com.elredor.generalStore.utilities.MDFMorphPurposeEnum;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AttributeKind;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IStatus;

import ru.jallezo.mdf.impl.MDFReference;
import ru.jallezo.mdf.impl.MDFReferenceIterator;

public interface MDFObject extends RefObject, MDFFeatured, IM2MModelElement,
		ICheckoutable {

	/**
	 * Feature name of the personal working directory; this constant and the two below each have
	 * both get/set and mdfGet/mdfSet accessors declared further down.
	 */
	public static final String PERSONAL_WORKING_DIRECTORY = "personalWorkingDirectory";

	public static final String NAME_UNIQUENESS_SUFFIX = "nameUniquenessSuffix";

	public static final String GLOBAL_WORKING_DIRECTORY = "globalWorkingDirectory";

	public String mdfGetImmediateCompositeAttribute();

	public Set<MDFObject> mdfGetElementContents();

	public boolean mdfContainsInvisbleElementContents();

	public int mdfGetElementContentSize();

	public Set<MDFObject> mdfGetLoadedElementContents();

	public boolean mdfIsRemoved();

	public String mdfGetUUID();

	public void mdfSetUUID(String uuid);

	public String mdfGenXmiId();

	public void mdfSetXmiId(String xmiid);

	public boolean mdfIsPossibleElementOfMDFContainer(
			MContainer<?> mdfContainer);

	public MContainer<?> mdfGetMDFContainer();

	public MContainer<?> mdfGetMDFContainerOfRoot();

	public void mdfSetMDFContainer(MContainer<?> container);

	public boolean mdfIsPossibleMDFContainerRoot();

	/**
	 * The four mdfClone overloads share the five flags choosing what is copied, plus the target
	 * container and repository; the later overloads add a new branch and its display name, a
	 * revision incrementor, or whether the old UUID and revision are kept.
	 */
	public MDFObject mdfClone(boolean cloneAttributes,
			boolean cloneEmbeddedElements, boolean cloneRelations,
			boolean cloneReferences, boolean cloneFileAttachments,
			MContainer<?> container, MDFOutermostPackage repositoryInfo);

	public MDFObject mdfClone(boolean cloneAttributes,
			boolean cloneEmbeddedElements, boolean cloneRelations,
			boolean cloneReferences, boolean cloneFileAttachments,
			String newBranch, String newBranchDisplayName,
			MContainer<?> container, MDFOutermostPackage repositoryInfo);

	public MDFObject mdfClone(boolean cloneAttributes,
			boolean cloneEmbeddedElements, boolean cloneRelations,
			boolean cloneReferences, boolean cloneFileAttachments,
			IRevisionIncrementor ri, String newBranch,
			MContainer<?> container, MDFOutermostPackage repositoryInfo);

	public MDFObject mdfClone(boolean cloneAttributes,
			boolean cloneEmbeddedElements, boolean cloneRelations,
			boolean cloneReferences, boolean cloneFileAttachments,
			boolean setOldUUIDAndRevision, IRevisionIncrementor ri,
			String newBranch, MContainer<?> container,
			MDFOutermostPackage repositoryInfo);

	public MDFObject mdfCloneForReusage(MContainer<?> container,
			MDFObject elementOrigin);

	public boolean mdfIsMDFContainerRoot();

	public String mdfGetTypeUUID();

	public String mdfGetVersionID();

	public String mdfGetReusageUUID();

	public String mdfGetRevision();

	public String mdfGetBranch();

	public String mdfGetBranchDisplayName();

	public String mdfGetUnit(String unitSpecifier);

	public boolean mdfHasUnit(String unitSpecifier);

	/**
	 * Both overloads take the same incrementor, branch and two flags; the second adds an
	 * MDFMorphPurposeEnum.
	 */
	public void mdfMorphToRevisionBranch(IRevisionIncrementor ri,
			String newBranch, boolean morphAllTrees, boolean withReuse);

	public void mdfMorphToRevisionBranch(IRevisionIncrementor ri,
			String newBranch, boolean morphAllTrees, boolean withReuse,
			MDFMorphPurposeEnum purpose);

	/**
	 * Redeclared from RefObject only to mark it deprecated; the mdfDelete methods that follow are
	 * the deletion variants this interface offers.
	 */
	@Override
	@Deprecated
	public void refDelete();

	public void mdfDeleteInContext();

	public void mdfDeleteAll();

	public void mdfDeleteReusage();

	public boolean mdfIsCheckedOut();

	public boolean mdfIsCheckedOutInDB();

	public boolean mdfIsReadOnlyArtifact();

	public void mdfSetReadOnlyArtifact(boolean readOnly);

	public IStatus mdfCleanContextInformation(
			MDFCleanConfiguration cleanConfiguration);

	public String mdfGetFeatureOfNameAttribute();

	public boolean mdfIsSystemAttribute(String attributeName);

	/**
	 * Narrows the return type of the inherited JMI method to MDFObject, so callers walking up the
	 * composite chain stay in this API.
	 */
	public MDFObject refImmediateComposite();

	/**
	 * Three inherited working directory lookups: the general, the global and the personal variant.
	 */
	public WorkingDirectoryInformation mdfGetInheritedWorkingDirectory();

	public WorkingDirectoryInformation mdfGetInheritedGlobalWorkingDirectory();

	public WorkingDirectoryInformation mdfGetInheritedPersonalWorkingDirectory();

	public String mdfGetResultingWorkingDirectory();

	public String mdfGetPersonalWorkingDirectory();

	public String getPersonalWorkingDirectory();

	public void mdfSetPersonalWorkingDirectory(String value);

	public void setPersonalWorkingDirectory(String value);

	public String mdfGetGlobalWorkingDirectory();

	public String getGlobalWorkingDirectory();

	public void mdfSetGlobalWorkingDirectory(String value);

	public void setGlobalWorkingDirectory(String value);

	public boolean mdfIsGlobalWorkingDirectoryOwner();

	public boolean mdfIsPersonalWorkingDirectoryOwner();

	public String getNameUniquenessSuffix();

	public String mdfGetNameUniquenessSuffix();

	public void setNameUniquenessSuffix(String value);

	public void mdfSetNameUniquenessSuffix(String value);

	public Set<String> mdfGetTypeOfRelationNames();

	public Set<String> mdfGetOppositeTypeOfRelationNames();

	public boolean mdfIsModelRoot();

	public AttributeKind mdfGetAttributeKind(String featureName);

	public boolean mdfIsReuseable();

	/**
	 * Reuse units come in two views, boundary and core, both returned as collections of
	 * MDFReuseUnit.
	 */
	public Collection<MDFReuseUnit> mdfGetBoundaryOfReuseUnits();

	public Collection<MDFReuseUnit> mdfGetCoreOfReuseUnits();

	public boolean mdfIsUpdateableRevision();

	/**
	 * Three scope checks: inside the scope, on its boundary, or outside it but still navigable.
	 */
	public boolean mdfIsInScope();

	public boolean mdfIsInScopeBoundary();

	public boolean mdfIsOutOfScopeNavigable();

	/**
	 * The EnumSet selects which MDFReferenceIterator scan modes the returned iterator covers.
	 */
	public Iterator<MDFReference> mdfCreateReferenceIterator(
			EnumSet<MDFReferenceIterator.MDFReferenceIteratorKind> scopeScanModes);

	public void checkForReuseInHierarchy(MDFObject elementOrigin);

	public Set<String> mdfGetSyncContextOnlyRelations();

	public Set<String> mdfGetSyncContextOnlyRelationsOtherSide();

	public boolean mdfIsAutoValueFeature(String featureName);

	public boolean mdfHasChildren();

	public boolean mdfHasChildren(String featureName);

	public Set<String> mdfGetRequiresSharedLockRelations();

	/**
	 * Freezing point group: whether the object may be one, whether it is one, and setting it.
	 */
	public boolean mdfCanBeContextFreezingPoint();

	public boolean mdfIsContextFreezingPoint();

	public void mdfSetContextFreezingPoint(boolean freeze);

	public boolean mdfIsContextFreezingPointAttribute(String featureName);

	public MDFClass mdfGetClass();

	public String mdfGetFeatureOfContextNameAttribute();

	public String mdfGetContextName();

	public String mdfGetName();

	/**
	 * Ownership check for the whole artifact; the overload narrows it to a single feature.
	 */
	public boolean mdfArtifactIsChangeableBecauseOfOwnership();

	public boolean mdfArtifactIsChangeableBecauseOfOwnership(String featureName);

	public MDFOwnershipEnum mdfGetArtifactOwnership();

	public MDFObject getOwnershipDefiningArtifact();

	public MDFOwnershipEnum getOwnershipRecursive();

	public void mdfGetAttributes(Map<String, String> attributesToClone);

	/**
	 * Maps a revision string to a new one; it is passed to mdfClone and mdfMorphToRevisionBranch.
	 */
	public interface IRevisionIncrementor {

		public String incrementRevision(String revision);
	}

	/**
	 * Signature only: builds a branch string from an origin branch and its display name.
	 */
	public interface IBranchCreator {

		public String createBranch(String branchOrigin,
				String branchDisplayNameOrigin, boolean waitForBranchUUID);
	}
}
