package ru.jallezo.mdf.impl;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerType;
import vellavex.log.Log;
import vellavex.mdf.filesupport.IMDFResource;
import vellavex.mdf.filesupport.workingdir.WorkingDirectoryInformation;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.util.MDFContextUtil;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.HashSet;
import com.elredor.generalStore.model.MDFOwnershipEnum;
import com.elredor.generalStore.model.MDFOwnershipViolationException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import javax.jmi.model.AttributeKindEnum;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.xml.sax.SAXException;
import ru.jallezo.mdf.ext.IMDFAutoValueSetter;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.ext.MDFVolatileMap;
import ru.jallezo.mdf.ownership.OwnershipUtilMdf;
import ru.jallezo.mdf.ownership.impl.AttributeOwnershipValidationInfo;
import ru.jallezo.mdf.ownership.impl.DetailedOwnershipEvaluator;
import ru.jallezo.mdf.ownership.impl.OwnershipEvaluator;
import ru.jallezo.mdf.ownership.impl.OwnershipRangeCalculator;

/**
 * base implementation of all MDF classes
 */
public abstract class MDFObjectImpl extends MDFFeaturedImpl implements MDFObject, IAdaptable {

    private static Method _globalWorkingDirectorySetMethod = mdfGetMethod1(MDFObjectImpl.class, "mdfSetGlobalWorkingDirectory", String.class);

    private static Method _nameUniquenessSuffixSetMethod = mdfGetMethod1(MDFObjectImpl.class, "mdfSetNameUniquenessSuffix", String.class);

    private static Set<IMDFAutoValueSetter> _autoValueSetters;

    @Override
    public void mdfSetGlobalWorkingDirectory(String globalWorkingDirectory) {
        final MDFObject mdfObject = this;
        MDFVolatileMap globalMap = mdfGetOutermostPackage().getVolatileAttributeMap("globalWorkingDirectoryVolatileMap");
        String oldGlobalWorkingDirectory = null;
        if (globalMap != null) {
            oldGlobalWorkingDirectory = (String) globalMap.get(this);
        }
        // an empty directory is stored as no directory
        String actualWDOwner = null;
        if (globalWorkingDirectory != null && !globalWorkingDirectory.isEmpty()) {
            actualWDOwner = globalWorkingDirectory;
        }
        // Both guards return silently before any operation is started, so a refused change leaves
        // no trace in undo, sync, change log or events.
        if(!mdfContextAttributesChangable("globalWorkingDirectory"))
            return;
        if( !hasWriteAccess("globalWorkingDirectory")){
        	return;
        }
        // The operation is opened with the raw argument, not the normalized one, so listeners of
        // the operation start may see "" where the stored value becomes null.
        operationStarted4Attribute("globalWorkingDirectory", oldGlobalWorkingDirectory, globalWorkingDirectory);
        try {
            // Compares against the normalized value, so setting "" when nothing is stored is a
            // no-op, while setting "" over a stored directory removes the entry.
            if (!ObjectUtils.equalsSafely(oldGlobalWorkingDirectory, actualWDOwner)) {
                final String oldValue = oldGlobalWorkingDirectory;
                if (actualWDOwner == null) {
                    // globalMap is dereferenced here without a null check, unlike the read above;
                    // a missing volatile map with a non-null normalized value ends in a
                    // NullPointerException inside the operation.
                    globalMap.remove(this);
                } else {
                    globalMap.put(this, actualWDOwner);
                }
                
                // Undo logging goes through the reflective setter handle, so undo replays this
                // same method with the old value and passes through the same guards and
                // normalization.
                if (needUndo()) {
                    logPropertySet(_globalWorkingDirectorySetMethod, oldValue, actualWDOwner);
                }
                if (needContainerSync()) {
                    syncAttributeChange(mdfObject, "globalWorkingDirectory", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, actualWDOwner);
                }
                if (mdfNeedChangeLog()) {
                    mdfChangeLogAttributeChange(mdfObject, "globalWorkingDirectory", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, actualWDOwner);
                }
                if (mdfNeedChangeDocumentation()) {
                    // Both timestamp and user are updated only when the value actually changed,
                    // since the whole block sits inside the inequality check.
                    mdfSetAutoValueLastModification("lastModificationTime", "systime");
                }
                if (mdfNeedChangeDocumentation()) {
                    mdfSetAutoValueLastModification("lastModificationUser", "os.login");
                }
                if (needEvent()) {
                    firePropertySet("globalWorkingDirectory", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, actualWDOwner);
                }
            }
        } finally {
            // Runs even when the value is unchanged or a step throws, so every
            // operationStarted4Attribute call is always paired with operationFinished.
            operationFinished();
        }
    }

    @Override
    public void setGlobalWorkingDirectory(String globalWorkingDirectory) {
        mdfSetGlobalWorkingDirectory(globalWorkingDirectory);
    }

    @Override
    public String getNameUniquenessSuffix() {
        return mdfGetNameUniquenessSuffix();
    }

    @Override
    public String mdfGetNameUniquenessSuffix() {
        final MDFObjectImpl mof = this;
        MDFVolatileMap volatileMap = mdfGetOutermostPackage().getVolatileAttributeMap("nameUniquenessSuffixMap");
        if (volatileMap != null) {
            return (String) volatileMap.get(mof);
        } else {
            return null;
        }

    }

    @Override
    public void setNameUniquenessSuffix(String nameUniquenessSuffix) {
        mdfSetNameUniquenessSuffix(nameUniquenessSuffix);
    }

    @Override
    public void mdfSetNameUniquenessSuffix(String nameUniquenessSuffix) {
        final MDFObject mdfObject = this;
        
        if(!mdfContextAttributesChangable("nameUniquenessSuffix"))
            return;
        if( !hasWriteAccess("nameUniquenessSuffix"))
        	return;
        
        MDFVolatileMap localMap = mdfGetOutermostPackage().getVolatileAttributeMap("nameUniquenessSuffixMap");
        // Unlike the working-directory setter, an empty string is stored as-is here; only null
        // removes the entry. localMap is used without a null check.
        String oldValue = (String) localMap.get(mdfObject);
        // Equal values return before the operation starts, so an unchanged suffix produces no undo
        // entry, sync, log or event.
        if (ObjectUtils.equalsSafely(oldValue,nameUniquenessSuffix)){
        	return;
        }
        
        operationStarted4Attribute("nameUniquenessSuffix", oldValue, nameUniquenessSuffix);
        try {
            if (nameUniquenessSuffix == null) {
                localMap.remove(mdfObject);
            } else {
                localMap.put(mdfObject, nameUniquenessSuffix);
            }

            if (needUndo()) {
                logPropertySet(_nameUniquenessSuffixSetMethod, oldValue, nameUniquenessSuffix);
            }
            if (needContainerSync()) {
                syncAttributeChange(mdfObject, "nameUniquenessSuffix", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, nameUniquenessSuffix);
            }
            if (mdfNeedChangeLog()) {
                mdfChangeLogAttributeChange(mdfObject, "nameUniquenessSuffix", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, nameUniquenessSuffix);
            }
            if (mdfNeedChangeDocumentation()) {
                mdfSetAutoValueLastModification("lastModificationTime", "systime");
            }
            if (mdfNeedChangeDocumentation()) {
                mdfSetAutoValueLastModification("lastModificationUser", "os.login");
            }
            if (needEvent()) {
                firePropertySet("nameUniquenessSuffix", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, nameUniquenessSuffix);
            }
        } finally {
            operationFinished();
        }
    }

    @Override
    public WorkingDirectoryInformation mdfGetInheritedWorkingDirectory() {
        return getInheritWorkingDirectory(this);
    }

    @Override
    public String mdfGetResultingWorkingDirectory() {
        // A file resolves from its own resource location; any other object derives a hierarchical
        // path from its inherited working directory and returns null when no file manager exists.
        if (this instanceof MDFFile) {
            final IMDFResource file = ((MDFFile) this).getFile(false);
            if (file != null) {
                return file.getLocation();
            }else{
            	return null;
            }
        } else {
            if (mdfGetOutermostPackage().getFileManager() == null) {
                return null;
            } else {
                final IPath fileLocation = mdfGetOutermostPackage().getFileManager().getFileLocationManager().calculateHierarchicalPath(this, mdfGetInheritedWorkingDirectory(), null);
                if (fileLocation != null) {
                    return fileLocation.toOSString();
                }
                return null;
            }
        }

    }

    /**
     * A personal entry on an artifact stops the search even if its value is malformed: then null
     * is returned and the global map and composites are not consulted. Only when no personal entry
     * exists is the global map checked, and only then does the search climb to the composite.
     */
    private WorkingDirectoryInformation getInheritWorkingDirectory(MDFObject artifact) {
        final MDFVolatileMap personalMap = mdfGetOutermostPackage().getVolatileAttributeMap("personalWorkingDirectoryVolatileMap");
        // personalMap is used without a null check, so the volatile map must exist when
        // inheritance is resolved.
        if (personalMap.containsKey(artifact)) {
            final Object object = personalMap.get(artifact);
            if (object instanceof Pair) {
                final Object objWD = ((Pair) object).getValue1();
                final Object objContext = ((Pair) object).getValue2();
                if (objWD instanceof String && objContext instanceof MDFObject) {
                    // The information carries the UUID and context of the context object stored in
                    // the pair, not of the artifact, and is marked non-global.
                    return new WorkingDirectoryInformation(((MDFObject) objContext).getUUID(), (String) objWD, false, MDFContextUtil.getContextID((MDFObject) objContext));
                }
            }
        } else {
            final MDFVolatileMap globalMap = mdfGetOutermostPackage().getVolatileAttributeMap("globalWorkingDirectoryVolatileMap");
            if (globalMap.containsKey(artifact)) {
                final String directory = (String) globalMap.get(artifact);
                // Here the artifact itself is the owner, so its own UUID and context are used and
                // the information is marked global.
                return new WorkingDirectoryInformation(artifact.getUUID(), directory, true, MDFContextUtil.getContextID(artifact));
            } else {
                // no owner found here: continue with the composite of this artifact
                MDFObject containerImpl = (MDFObject) artifact;
                if (containerImpl.refImmediateComposite() != null) {
                    return getInheritWorkingDirectory(containerImpl.refImmediateComposite());
                }
            }
        }
        return null;
    }

    @Override
    public WorkingDirectoryInformation mdfGetInheritedGlobalWorkingDirectory() {
        return getInheritGlobalWorkingDirectory(this);
    }

    /**
     * Climbs the composite chain ignoring personal entries; returns null when the outermost
     * composite has no global entry.
     */
    private WorkingDirectoryInformation getInheritGlobalWorkingDirectory(MDFObject artifact) {
        final MDFVolatileMap globalMap = mdfGetOutermostPackage().getVolatileAttributeMap("globalWorkingDirectoryVolatileMap");
        if (globalMap.containsKey(artifact)) {
            final String directory = (String) globalMap.get(artifact);
            return new WorkingDirectoryInformation(artifact.getUUID(), directory, true, MDFContextUtil.getContextID(artifact));
        } else {
            // no owner found here: continue with the composite of this artifact
            MDFObject containerImpl = (MDFObject) artifact;
            if (containerImpl.refImmediateComposite() != null) {
                return getInheritGlobalWorkingDirectory(containerImpl.refImmediateComposite());
            }
        }
        return null;
    }

    @Override
    public WorkingDirectoryInformation mdfGetInheritedPersonalWorkingDirectory() {
        // Checks only this object, never its composites, despite the method name.
        final MDFVolatileMap personalMap = mdfGetOutermostPackage().getVolatileAttributeMap("personalWorkingDirectoryVolatileMap");
        final Object object = personalMap.get(this);
        if (object instanceof Pair) {
            final Object objWd = ((Pair) object).getValue1();
            final Object objContext = ((Pair) object).getValue2();
            if (objWd instanceof String && objContext instanceof MDFObject) {
                return new WorkingDirectoryInformation(((MDFObject) objContext).getUUID(), (String) objWd, false, MDFContextUtil.getContextID((MDFObject) objContext));
            }
        }
        // The managed-file fallback applies only when no personal entry exists at all; a malformed
        // entry yields null.
        if (object == null && this instanceof MDFFile) {
            if (repository.getFileManager().isManagedFile((MDFFile) this)) {
                final String workspace = repository.getFileManager().getWorkspaceDirectoryForManagedFiles((MDFFile) this);
                if (workspace != null) {
                    return new WorkingDirectoryInformation(getUUID(), workspace, false, MDFContextUtil.getContextID(this));
                }
            }
        }
        return null;
    }

    @Override
    public boolean mdfIsGlobalWorkingDirectoryOwner() {
        String wd = mdfGetGlobalWorkingDirectory();
        // An empty string counts as no ownership, matching the setter that never stores one.
        if (wd == null || wd.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean mdfIsPersonalWorkingDirectoryOwner() {
        String wd = mdfGetPersonalWorkingDirectory();
        if (wd == null || wd.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Modifying specific attributes.
     */
    @Override
    public void mdfSetValue(String attributeName, Object value) {
        if ("personalWorkingDirectory".equals(attributeName)) {
            mdfSetPersonalWorkingDirectory((String) value);
            return;
        }

        if ("globalWorkingDirectory".equals(attributeName)) {
            mdfSetGlobalWorkingDirectory((String) value);
            return;
        }
        if ("nameUniquenessSuffix".equals(attributeName)) {
            mdfSetNameUniquenessSuffix((String) value);
            return;
        }
        super.mdfSetValue(attributeName, value);
    }

    /**
     * Getting types of specific attributes.
     */
    @Override
    public Class<?> mdfGetFeatureType(String attributeName) {
        if ("nameUniquenessSuffix".equals(attributeName)) {
            return String.class;
        }
        if ("globalWorkingDirectory".equals(attributeName)) {
            return String.class;
        }
        if ("personalWorkingDirectory".equals(attributeName)) {
            return String.class;
        }
        return super.mdfGetFeatureType(attributeName);
    }

    /**
     * Getting the value of specific attributes.
     */
    @Override
    public Object mdfGetValue(String attributeName) {
        if ("personalWorkingDirectory".equals(attributeName)) {
            return mdfGetPersonalWorkingDirectory();
        }
        if ("globalWorkingDirectory".equals(attributeName)) {
            return mdfGetGlobalWorkingDirectory();
        }
        if ("nameUniquenessSuffix".equals(attributeName)) {
            return mdfGetNameUniquenessSuffix();
        }
        return super.mdfGetValue(attributeName);
    }

    /**
     * The text argument is not used; each setter receives only the attribute name and the
     * last-modification tag.
     */
    private void internalMDFSetAutoValueLastModification(String attrName, String text) {
        ensureAutoValueSettersInitialized();
        for (final IMDFAutoValueSetter avs : _autoValueSetters) {
            avs.setAutoValue(this, attrName, MDFTag.AUTO_VALUE_LAST_MODIFICATION);
        }
    }

    protected void mdfAutoValueIdChanged(String attrName, long id) {
        ensureAutoValueSettersInitialized();
        for (final IMDFAutoValueSetter avs : _autoValueSetters) {
            avs.autoValueChanged(this, attrName, MDFTag.AUTO_VALUE_ID, id);
        }
    }

    /**
     * There are no auto value attributes for this artifact.
     */
    @Override
    public boolean mdfIsAutoValueFeature(String name) {
        return false;
    }

    /**
     * Tests if the modelelement uses aggregation/composition (has children)
     */
    @Override
    public boolean mdfHasChildren() {
        return false;
    }

    /**
     * Tests if a role of a modelelement uses aggregation/composition (has children)
     */
    @Override
    public boolean mdfHasChildren(String roleName) {
        return false;
    }

    @Override
    public Set<String> mdfGetSyncContextOnlyRelations() {
        Set<String> relationNames = new HashSet<String>();
        internalCollectTaggedRelationNames(MDFTag.SYNC_CONTEXT_ONLY, relationNames);
        return relationNames;
    }

    public boolean needsContextCopyWhileCloning(MDFObjectImpl.CloneEnvironment env) {
        MContainer container = mdfGetMDFContainer();
        if (container != null) {
            MContainerType umlExtentType = container.mdfGetContainerType();
            if (umlExtentType != null) {
                return umlExtentType.createContextCopyWhileCloning(this);
            }
        }
        return false;
    }

    protected boolean isPartOfCloneEnvironment(CloneEnvironment cloneEnvironment, MDFObject originalFCO) {
        // Walks from the object up through its composites and reports false as soon as any of them
        // was already cloned, so true means no ancestor is in the clone map.
        while (originalFCO != null) {
            if (cloneEnvironment._originalToClone.containsKey(originalFCO)) {
                return false;
            }
            originalFCO = originalFCO.refImmediateComposite();
        }
        return true;
    }

    /**
     * returns a set of relation names of this artifact, whose opposite side requires a shared lock
     */
    @Override
    public Set<String> mdfGetRequiresSharedLockRelations() {
        HashSet<String> result = new HashSet<String>();
        internalCollectTaggedRelationOtherSideNames(MDFTag.REQUIRES_SHARED_LOCK, result);
        return result;
    }

    /**
     * returns a set of relation names of this artifact to be ignored reg. synchronization
     */
    @Override
    public Set<String> mdfGetSyncContextOnlyRelationsOtherSide() {
        HashSet<String> result = new HashSet<String>();
        internalCollectTaggedRelationOtherSideNames(MDFTag.SYNC_CONTEXT_ONLY, result);
        return result;
    }

    /**
     * returns a set of relation names of this artifact that use the right of the opposite role
     */
    public Set<String> mdfGetUseRightOfOppositeRole() {
        HashSet<String> result = new HashSet<String>();
        internalCollectTaggedRelationOtherSideNames(MDFTag.USE_RIGHT_OF_OPPOSITE_ROLE, result);
        return result;
    }

    protected boolean isRelationHandledLikeTypeOfForCloneAndSync(Object other, String relName) {
        MContainer container = mdfGetMDFContainer();
        if (container != null) {
            MContainerType umlExtentType = container.mdfGetContainerType();
            if (umlExtentType != null && other instanceof MDFObject) {
                return umlExtentType.isRelationIsHandledLikeTypeOf(this, relName, (MDFObject) other);
            }
        }
        return false;
    }

    @Override
    public boolean mdfCanBeContextFreezingPoint() {
        return false;
    }

    /**
     * model roots are freezing points themselves
     */
    @Override
    public boolean mdfIsContextFreezingPoint() {
        return mdfIsModelRoot();
    }

    @Override
    public void mdfSetContextFreezingPoint(boolean newValue) {
        // Freezing points follow from being a model root and cannot be set, so this always throws.
        throw new UnsupportedOperationException("Context Freezing Point can not be set on artifact with UUID " + getUUID());
    }

    /**
     * There are no Context Freezing Point Attributes declared.
     */
    @Override
    public boolean mdfIsContextFreezingPointAttribute(String attributeName) {
        return false;
    }

    /**
     * Returns the meta class of the modelelement
     *
     * @return the typed model element
     */
    @Override
    public MDFClass mdfGetClass() {
        return (MDFClass) refGetClass();
    }

    /**
     * the class that holds the context name must redefine this method
     * and state the feature name that can be queried to find out contexts this artifact is member of
     * (~ context markers that make a model artifact context specific)
     */
    @Override
    public String mdfGetFeatureOfContextNameAttribute() {
        return null;
    }

    /**
     * the class that holds the context name must redefine feature-
     * ofContextNameAttribute(), and this method must be redefined to return the attribute that contains
     * the context name. Otherwise this methods must not be redefined.
     */
    @Override
    public String mdfGetContextName() {
        return null;
    }

    @Override
    public String mdfGetName() {
        String elementName = refGetElementName();
        return elementName;
    }

    @Override
    public MDFOwnershipEnum getOwnershipRecursive() {
        return getOwnershipRecursive(getOwnershipDefiningArtifact());
    }

    public static MDFOwnershipEnum getOwnershipRecursive(MDFObject ownershipDefiningArtifact) {
        MDFOwnershipEnum ownership = MDFOwnershipEnum.ARTIFACT_HAS_NO_OWNERSHIP;
        if (ownershipDefiningArtifact != null) {
            ownership = ownershipDefiningArtifact.mdfGetArtifactOwnership();
        }
        return ownership;
    }

    @Override
    public MDFObject getOwnershipDefiningArtifact() {
        OwnershipRangeCalculator ownershipRangeCalculator = new OwnershipRangeCalculator(this);
        return ownershipRangeCalculator.getOwnershipDefiningArtifact();
    }

    @Override
    public boolean mdfArtifactIsChangeableBecauseOfOwnership() {
        return mdfArtifactIsChangeableBecauseOfOwnership(null);
    }

    @Override
    public boolean mdfArtifactIsChangeableBecauseOfOwnership(String rightOfChangeName) {
        // With access checks switched off, every change is allowed without evaluating ownership.
        if (!repository.isCheckAccess()) {
            return true;
        }
        // Ownership is taken from the defining artifact, defaulting to no ownership when none is
        // found.
        MDFOwnershipEnum ownership = getOwnershipRecursive(OwnershipUtilMdf.getOwnershipDefiningArtifact(this));
        AttributeOwnershipValidationInfo inputValidationInfo = new AttributeOwnershipValidationInfo((MDFObject) this, rightOfChangeName, ownership);
        OwnershipEvaluator ownershipEvaluator = new OwnershipEvaluator(inputValidationInfo);
        return ownershipEvaluator.evaluate();
    }

    private void mdfCheckOwnerShip4Relation(MDFObjectImpl sourceArtifact, String lefthand_attachedRightOfChange, Object oldValue, Object newValue) {
        // Both ends are checked so that detaching an old target and attaching a new one each need
        // ownership; null and non-model values are skipped.
        if (!repository.isCheckAccess()) return;

        checkRelationOwnership(sourceArtifact, oldValue, lefthand_attachedRightOfChange);
        checkRelationOwnership(sourceArtifact, newValue, lefthand_attachedRightOfChange);
    }

    private void checkRelationOwnership(MDFObjectImpl sourceArtifact, Object targetObject, String rightOfChangeName) {
        if (!(targetObject instanceof MDFObject)) {
            return;
        }
        MDFObject targetDomainObject = (MDFObject) targetObject;
        if (!DetailedOwnershipEvaluator.isOneEndIsInSync(sourceArtifact, targetDomainObject)) {
            return;
        }

        // The right is evaluated for this object, not the target; the target only selects which
        // artifact is reported.
        if (!mdfArtifactIsChangeableBecauseOfOwnership(rightOfChangeName)) {
            mdfReportMissingOwnership(targetDomainObject, rightOfChangeName);
        }
    }

    /**
     * Records the missing ownership if ignored checks are collected, otherwise throws an
     * {@link MDFOwnershipViolationException}.
     */
    protected void mdfReportMissingOwnership(MDFObject targetDomainObject, String rightOfChangeName) {
        MDFObject mdfObject = ((MDFObject) targetDomainObject).getOwnershipDefiningArtifact();
        // Falls back to the target itself so there is always something to record.
        if (mdfObject == null) {
            Log.warning("Ownership defining artifact not found for: " + ((MDFObject) targetDomainObject).getUUID());
            mdfObject = (MDFObject) targetDomainObject;
        }
        // While ignored checks are being collected the violation is only recorded and the caller
        // carries on; otherwise it throws.
        if(repository._ignoreCheckInStatedAndLocksResult != null){
    		repository._ignoreCheckInStatedAndLocksResult.recordIgnoredCheck(MDFObjectWrapper.wrap(mdfObject), ModifiableState.OWNERSHIP);
    	} else
        throw new MDFOwnershipViolationException(MessageFormat.format("This application has not the ownership of the mdfObject with uuid {0}", targetDomainObject.getUUID()), targetDomainObject);
    }

    @Override
    public MDFOwnershipEnum mdfGetArtifactOwnership() {
        return getOwnership();
    }

    protected String getStringValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return MDFObjectUtil.convertToString((Date) value);
        }
        return value.toString();
    }

    /**
     * Puts all attributes and their values into the given map, keyed with the
     * prefix ru.jallezo.mdf.ext.MDFObject.
     */
    @Override
    public void mdfGetAttributes(Map<String, String> result) {
        // With quick access only the two volatile attributes are written; otherwise all attributes
        // come from the XMI writer, and a SAX failure is logged and leaves the map partly or not
        // at all filled.
        if (mdfGetOutermostPackage().hasQuickAttributeAccess()) {
            result.put("ru.jallezo.mdf.ext.MDFObject.globalWorkingDirectory", getGlobalWorkingDirectory());
            result.put("ru.jallezo.mdf.ext.MDFObject.nameUniquenessSuffix", getNameUniquenessSuffix());
        } else {
            try {
                result.putAll(((XMI11WriterSAX2) mdfGetOutermostPackage().getBridge().getXMIWriter()).getAttributes(this));
            } catch (SAXException e) {
                Log.logException("", e);
            }
        }

    }

    /**
     * records that this artifact has been reused, if ignored checks are collected
     */
    protected void logArtifactReused() {
        if (repository._ignoreCheckInStatedAndLocksResult != null) {
            repository._ignoreCheckInStatedAndLocksResult.recordArtifactReused(this);
        }
    }

}
