package ru.jallezo.mdf.impl;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerImpl;
import vellavex.core.mm.container.MContainerInstanceImpl;
import vellavex.core.mm.container.MContainerType;
import vellavex.log.Log;
import vellavex.mdf.AbstractMDFObjectProxy;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.exception.InvisibleReuseException;
import vellavex.mdf.mmregistry.IMDFMetamodelMetadata;
import vellavex.utilities.collections.HashSet;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public abstract class MDFObjectImpl
        extends MDFFeaturedImpl
        implements MDFObject, IAdaptable {

    protected Object _mdfElementOwner = null;
    private MDFRelationInfo _mdfElementOwnerRelationInfo = null;
    protected MContainer<?> _mdfContainer;

    /**
     * Writes the per-object artifact header. The field order here defines the wire format read
     * back by readArtifact, so any change must be mirrored there.
     */
    protected void writeArtifact(ObjectOutputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException
    {
        String globalWorkingDirectory = mdfGetGlobalWorkingDirectory();

        // Nullable strings are written as a presence flag followed by the value, because writeUTF
        // cannot encode null.
        if (globalWorkingDirectory != null) {
            stream.writeBoolean(true);
            stream.writeUTF(globalWorkingDirectory);
        } else {
            stream.writeBoolean(false);
        }

        if (repository.mdfSupportsNameUniquenessSuffix()) {
            String nameUniquenessSuffix = mdfGetNameUniquenessSuffix();

            if (nameUniquenessSuffix != null) {
                stream.writeBoolean(true);
                stream.writeUTF(nameUniquenessSuffix);
            } else {
                stream.writeBoolean(false);
            }
        }

        MDFOutermostPackage rep = mdfGetOutermostPackage();

        // Container data is written as integer IDs assigned by the serialization environment, not
        // as object graphs; the container size lets the reader presize its contained set.
        if (rep.hasReusableContainerSupport()) {
            stream.writeInt(env.getContainerID(_mdfContainer));
            stream.writeInt(_mdfContainer.mdfGetContainedSize());
            // True only when this object is the container's root; the reader uses it to restore
            // the root and the root type.
            stream.writeBoolean(_mdfContainer.mdfGetRoot() == this);

            if (_mdfContainer.mdfGetParentContainer() != null) {
                stream.writeBoolean(true);
                stream.writeInt(env.getContainerID(_mdfContainer.mdfGetParentContainer()));
            } else {
                stream.writeBoolean(false);
            }
        }

        // When only default status flags are saved, the fixed value 96 is written instead of the
        // object's current flags.
        if (env.isSaveOnlyDefaultStatusFlags()) {
            stream.writeInt( 96 );
        } else {
            stream.writeInt( getObjectStatusFlags() );
        }
    }

    /**
     * Writes the owner link as an object ID plus the relation info's flags, opposite role name and
     * role name. readRelations reads them back in the same order.
     */
    protected void writeRelations(ObjectOutputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException
    {
        if (_mdfElementOwner != null) {
            stream.writeBoolean(true);

            stream.writeInt(env.getObjectID(_mdfElementOwner));
            stream.writeShort(_mdfElementOwnerRelationInfo.getFlags());
            stream.writeUTF(_mdfElementOwnerRelationInfo.getOppositeRoleName());
            stream.writeUTF(_mdfElementOwnerRelationInfo.getRoleName());
        } else {
            stream.writeBoolean(false);
        }
    }

    /**
     * Must consume the stream in exactly the order writeArtifact produced it; each optional string
     * is preceded by a presence flag, and the suffix block is only present when the repository
     * supports name uniqueness suffixes on both sides.
     */
    protected void readArtifact(MDFOutermostPackageImpl.SerializationEnvironment env, ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        if (stream.readBoolean()) {
            mdfGetOutermostPackage()
                    .getVolatileAttributeMap("globalWorkingDirectoryVolatileMap")
                    .put(this, stream.readUTF());
        }

        if (repository.mdfSupportsNameUniquenessSuffix()) {
            if (stream.readBoolean()) {
                mdfGetOutermostPackage()
                        .getVolatileAttributeMap("nameUniquenessSuffixMap")
                        .put(this, stream.readUTF());
            }
        }

        if (mdfGetOutermostPackage().hasReusableContainerSupport()) {
            // The container must already be known to the environment under this ID; the next int
            // is the contained size written by writeArtifact.
            _mdfContainer = env.getContainerForID(stream.readInt());
            ((MContainerImpl) _mdfContainer).ensureContainedSetCreated(stream.readInt());

            // The root type is set on both the container instance and its container type before
            // this object is added, so the type reflects the root's interface class.
            if (stream.readBoolean()) {
                Class objClass = mdfGetInterfaceClass().asSubclass(MDFObject.class);

                ((MContainerImpl) _mdfContainer).mdfSetRootType(objClass);
                _mdfContainer.mdfSetRoot(this);

                MContainerType containerType = ((MContainerInstanceImpl) _mdfContainer).mdfGetContainerType();

                ((MContainerImpl) containerType).mdfSetRootType(_mdfContainer.mdfGetRootType());
            }

            ((MContainerImpl) _mdfContainer).unsynchronizedUnsafeAddContainedElement(this);

            if (stream.readBoolean()) {
                MContainer parentContainer = env.getContainerForID(stream.readInt());

                _mdfContainer.mdfSetParentContainer(parentContainer);
            }
        }

        // Model roots are registered with the repository only after container state is restored.
        if (mdfIsModelRoot()) {
            repository.addRoot(this);
        }

        // Flags are read last, matching their position at the end of writeArtifact.
        setObjectStatusFlags(stream.readInt());
    }

    /**
     * Reads the owner written by writeRelations. The owner ID is resolved through the environment,
     * so the owner object must already be registered there.
     */
    protected void readRelations(MDFOutermostPackageImpl.SerializationEnvironment env, ObjectInputStream stream) throws IOException
    {
        if (stream.readBoolean()) {
            _mdfElementOwner = env.getObjectForID(stream.readInt());
            _mdfElementOwnerRelationInfo = new MDFRelationInfo(stream.readShort(),
                    stream.readUTF(), stream.readUTF());
        }
    }

    /**
     * Writes the count first, then one entry per element: a proxy as flag, serialization
     * identifier, UUID and XMI ID, otherwise a flag and an object ID. A null collection is written
     * as a count of zero.
     */
    protected void internalWriteMultiRelation(Collection<?> relationCollection,
                                              ObjectOutputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException
    {
        if (relationCollection != null) {
            stream.writeInt(((MDFListImpl) relationCollection).size());

            for (Object object : (MDFListImpl) relationCollection) {
                if (object instanceof AbstractMDFObjectProxy) {
                    AbstractMDFObjectProxy proxy = (AbstractMDFObjectProxy) object;

                    stream.writeBoolean(true);
                    stream.writeShort(proxy.getSerializationIdentifier());
                    stream.writeUTF(proxy.getUuid());
                    stream.writeUTF(proxy.getXmiid());
                } else if (((MDFObject) object).hasReadAccess()) {
                    stream.writeBoolean(false);
                    stream.writeInt(env.getObjectID(object));
                }
            }
        } else {
            stream.writeInt(0);
        }
    }

    /**
     * Writes a presence flag, then a proxy flag followed by either UUID and XMI ID or an object
     * ID.
     */
    protected void internalWriteSingleRelation(Object object, ObjectOutputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env)
            throws IOException
    {
        if (object != null) {
            stream.writeBoolean(true);

            if (object instanceof AbstractMDFObjectProxy) {
                stream.writeBoolean(true);

                stream.writeUTF(((AbstractMDFObjectProxy) object).getUuid());
                stream.writeUTF(((AbstractMDFObjectProxy) object).getXmiid());
            } else {
                // Without read access only the leading true is written, leaving no proxy flag or
                // ID for the reader.
                if (((MDFObject) object).hasReadAccess()) {
                    stream.writeBoolean(false);

                    stream.writeInt(env.getObjectID(object));
                }
            }
        } else {
            stream.writeBoolean(false);
        }
    }

    /**
     * Reads the format written by internalWriteMultiRelation. A size of zero or less returns null
     * rather than an empty list.
     */
    protected MDFRestrictedFeatureListWrapper internalReadMultiRelation(boolean persistent, int flags,
                                                                        String relationName, int offset, String addRemoveRestrictionName,
                                                                        boolean allowedAdd, boolean allowedRemove, ObjectInputStream stream,
                                                                        MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException
    {
        int size = stream.readInt();

        if (size > 0) {
            IModificationCountProvidable target = null;

            // Lists below the switch threshold use a plain unmanaged array list; larger ones are
            // wrapped in a cached list. Both are presized to the count read from the stream.
            if (size < MDFListImpl.SWITCH_THRESHOLD) {
                target = new MDFUnmanagedArrayList(size);
            } else {
                target = new MDFUnmanagedCachedArrayList(new MDFUnmanagedArrayList(size));
            }

            MDFRestrictedFeatureListWrapper destList =
                    new MDFRestrictedFeatureListWrapper(this, persistent, flags,
                            relationName, offset,
                            addRemoveRestrictionName,
                            allowedAdd, allowedRemove,
                            target);

            for (int i = 0; i < size; i++) {
                // Proxy entries are rebuilt from their serialization identifier, UUID and XMI ID;
                // the others are resolved through the environment's object table.
                if (stream.readBoolean()) {
                    short proxyId = stream.readShort();
                    String uuid = stream.readUTF();
                    String xmiId = stream.readUTF();

                    Object proxy = AbstractMDFObjectProxy.buildProxy(
                            proxyId, uuid, xmiId);

                    target.add(proxy);
                } else {
                    Object obj = env.getObjectForID(stream.readInt());
                    target.add(obj);
                }
            }

            return destList;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the presence flag is false. Proxies are recreated as MDFObjectProxy from
     * UUID and XMI ID.
     */
    protected Object internalReadSingleRelation(ObjectInputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env)
            throws IOException
    {
        Object obj = null;

        if (stream.readBoolean()) {
            boolean isProxy = stream.readBoolean();

            if (isProxy) {
                obj = new MDFObjectProxy(stream.readUTF(), stream.readUTF());
            } else {
                obj = env.getObjectForID(stream.readInt());
            }

        }

        return obj;
    }

    /**
     * writeUTF accepts at most 65535 encoded bytes, so longer strings fall back to writeObject. A
     * flag records which form was used. The check compares the character count, so strings near
     * the limit with multi-byte characters can still exceed it.
     */
    protected static void internalWriteString(String str, ObjectOutputStream stream) throws IOException
    {
        if (str.length() > 65535) {
            stream.writeBoolean(true);
            stream.writeObject(str);
        } else {
            stream.writeBoolean(false);
            stream.writeUTF(str);
        }
    }

    protected static String internalReadString(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        if (stream.readBoolean()) {
            return (String) stream.readObject();
        } else {
            return stream.readUTF();
        }
    }

    /**
     * The byte array is written with its length first, so the reader can allocate the buffer and
     * read exactly that many bytes.
     */
    protected static void internalWriteMDFRichText(MDFRichText richText, ObjectOutputStream stream) throws IOException
    {
        stream.writeUTF(richText._uuid);
        stream.writeUTF(richText._checkSum);
        stream.writeUTF(richText._fileId);
        stream.writeBoolean(richText._plainTextCompressed);
        stream.writeInt(richText._plainTextUncompressedLength);
        stream.writeInt(richText._plainTextBytes.length);
        stream.write(richText._plainTextBytes);
    }

    protected static MDFRichText internalReadMDFRichText(ObjectInputStream stream) throws IOException
    {
        MDFRichText richText = new MDFRichText();

        richText._uuid = stream.readUTF();
        richText._checkSum = stream.readUTF();
        richText._fileId = stream.readUTF();
        richText._plainTextCompressed = stream.readBoolean();
        richText._plainTextUncompressedLength = stream.readInt();

        int plainTextBytesLength = stream.readInt();
        byte[] plainTextBytes = new byte[plainTextBytesLength];

        // readFully blocks until all bytes arrive or throws at end of stream, so a short read
        // cannot leave the array partly filled.
        stream.readFully(plainTextBytes, 0, plainTextBytesLength);
        richText._plainTextBytes = plainTextBytes;

        return richText;
    }

    /**
     * Only applies with reusable container support and when this object is not scheduled for
     * removal. A checked-out object with invisible reuse throws an exception.
     */
    protected void evaluateChangeOfType(MDFObject oldType, Object newArtifactOrWrapper)
    {
        if (!repository.hasReusableContainerSupport() || isScheduledForRemove()) {
            return;
        }

        if (mdfIsCheckedOut()) {
            if (hasInvisibleReuse()) {
                throw new InvisibleReuseException(this);
            }
        }
        else {
            // If the new type is a reuse of the old one, any lost-type entry recorded for this
            // instance is cleared and nothing new is registered. Otherwise this instance is
            // registered as having lost its type.
            if (oldType != null) {
                if (newArtifactOrWrapper instanceof MDFObject) {
                    if (MDFObjectUtil.isReuse(oldType, (MDFObject) newArtifactOrWrapper)) {
                        repository.unregisterLostTypeForInstance(this, (MDFObject) newArtifactOrWrapper);
                        return;
                    }
                } else {
                    // When a wrapper rather than an object is passed, the lost types already
                    // recorded for this instance during the operation are searched for one reused
                    // from the old type.
                    List<MDFObjectWrapper> lostTypes = (List<MDFObjectWrapper>) repository._instancesWithLostTypesDuringOperation.get(
                            MDFObjectWrapper.wrap(this));

                    if (lostTypes != null) {
                        for (MDFObjectWrapper lostTypeWrapper : lostTypes) {
                            if (lostTypeWrapper != null && MDFObjectUtil.isReuse(oldType, lostTypeWrapper.getArtifact())) {
                                repository.unregisterLostTypeForInstance(this, lostTypeWrapper.getArtifact());
                                return;
                            }
                        }
                    }
                }
            }

            repository.registerLostTypeForInstance(this, (MDFObject) newArtifactOrWrapper);
        }
    }

    /**
     * Always sets the UUID on the given container type. With a revision incrementor a new revision
     * and branch is always created. Without one, a new one is created only when the branch creator
     * yields a different branch, including a change to or from null.
     */
    protected MContainerType<?> internalHandleRevisionBranchWhileCloning(MContainerType<?> containerType,
                                                                         CloneEnvironment env,
                                                                         String uuid)
    {
        MContainerType clonedMDFContainerType = containerType;

        if (containerType != null) {
            containerType.setUUID(uuid);

            if (env._revisionIncrementor != null) {
                String newRevision = env._revisionIncrementor.incrementRevision(
                        containerType.mdfGetRevision());
                String newBranch = env._branchCreator == null
                        ? containerType.mdfGetBranch()
                        : env._branchCreator.createBranch(uuid,
                        containerType.mdfGetBranch(), env._preserveElementUUIDs);

                clonedMDFContainerType = containerType.mdfCreateNewRevisionBranch(newRevision, newBranch);
            } else {
                if (env._branchCreator != null) {
                    String newBranch = env._branchCreator.createBranch(uuid,
                            containerType.mdfGetBranch(), env._preserveElementUUIDs);
                    boolean doIt = newBranch != null
                            ? !newBranch.equals(containerType.mdfGetBranch())
                            : containerType.mdfGetBranch() != null;

                    if (doIt) {
                        // The revision restarts at "0" unless element UUIDs are preserved, in
                        // which case the old revision is kept.
                        String newRevision = env._preserveElementUUIDs ? containerType.mdfGetRevision() : "0";

                        clonedMDFContainerType = containerType.mdfCreateNewRevisionBranch(
                                newRevision, newBranch);
                    }
                }
            }
        }

        return clonedMDFContainerType;
    }

    public Object businesshookMDFGetAdditionalData()
    {
        return null;
    }

    public void businesshookMDFSetAdditionalData(Object object)
    {
    }

    /**
     * Only real value changes are written to the change log, but the superclass is notified in
     * every case.
     */
    @Override
    protected void notifyFlagSet(int flag, boolean oldFlagValue, boolean newFlagValue)
    {
        if (oldFlagValue != newFlagValue) {
            mdfChangeLogObjectFlagChange(this, flag, oldFlagValue, newFlagValue);
        }
        
        super.notifyFlagSet(flag, oldFlagValue, newFlagValue);
    }

    public IMDFMetamodelMetadata.DomainMetaClassType getDomainMetaClassType()
    {
        String className = MDFObjectUtil.getCorrectClassTypeName(this);

        return ((MDFOutermostPackageImpl) mdfGetOutermostPackage()).getDomainMetaClassType(className);
    }

    /**
     * Only true when both source and destination are FUNCTIONAL.
     */
    protected boolean relevantForCopyExternalRelations(IMDFMetamodelMetadata.DomainMetaClassType sourceObjectMetaClassType,
                                                       IMDFMetamodelMetadata.DomainMetaClassType destObjectMetaClassType)
    {
        if (sourceObjectMetaClassType == IMDFMetamodelMetadata.DomainMetaClassType.FUNCTIONAL &&
                destObjectMetaClassType == IMDFMetamodelMetadata.DomainMetaClassType.FUNCTIONAL) {

            return true;
        }

        return false;
    }

    /**
     * False when no owner relation info is set.
     */
    protected boolean isCurrentParentRole(String addRemoveRestriction)
    {
        if (_mdfElementOwnerRelationInfo != null &&
                _mdfElementOwnerRelationInfo.getRoleName().equals(addRemoveRestriction)) {

            return true;
        }

        return false;
    }

    /**
     * While cloning, following of relations can be done deeply or in a shallow
     * manner.<br>
     */
    public static final class CloneEnvironment implements Cloneable
    {
        /**
         * Keeps the old branch when the revision is preserved, otherwise uses the object UUID
         * parsed from the composed UUID. Objects that had no branch stay without one.
         */
        private static final IBranchCreator defaultBranchCreator = new IBranchCreator()
        {
            @Override
            public String createBranch(String composedUUID, String oldBranch, boolean revisionPreserved)
            {
                if (oldBranch != null) {
                    ComposedUUID target = ComposedUUIDParser.parseComposedUUID(composedUUID);
                    return revisionPreserved ? oldBranch : target.getObjectUUID();
                } else {
                    return null;
                }
            }
        };

        public boolean _withAttributes;
        public boolean _copyContextAttributes;
        public boolean _withChildren;
        public boolean _withSameContainer;
        /**
         * Flag indicates if relations to objects outside the set of all
         * composite objects and their components are cloned at all. Normally
         * these relations are not being cloned.
         */
        public boolean _copyExternalRelations;

        public boolean _copyIsTypeOfRelations;

        /**
         * Flag indicates if relations to objects outside the set of all
         * composite objects and their components are cloned if the relation
         * needs no locks on the element (as structural feature of the clone's
         * root).
         */
        public boolean _copyExternalRelationsIfTargetNeedsNoLock = true;

        /**
         * Set containing rolenames (RelationEndDef.getRoleName())of external
         * relations that should not be copied.
         */
        public Set<String> _ignoredExternalRelations = null;

        public MContainer<?> _containerToLinkWith;
        public MContainer<?> _parentContainer;
        public MDFOutermostPackage _destinationOutermostPackage;
        public boolean _foreignDestinationOutermostPackage;
        public boolean _createInstances;
        public boolean _preserveAutoValues;
        public boolean _preserveElementUUIDs;
        public IRevisionIncrementor _revisionIncrementor;
        /**
         * Instead, use IBranchCreator.
         */
        @Deprecated
        public String _destinationBranch;
        public IBranchCreator _branchCreator = defaultBranchCreator;
        public Set<MContainer<?>> _mdfContainers = new HashSet();
        public Map<MDFObjectImpl, MDFObjectImpl> _clonesToOriginal = new MDFObjectImplCloneEnvironmentClosure2(this);
        public Map<MDFObjectImpl, MDFObjectImpl> _originalToClone = new MDFObjectImplCloneEnvironmentClosure3(this);

        public boolean _fillOpenAssociationsSet = false;

        public Map<MDFObject, Set<String>> _openAssociationMap = null;

        public Map<MDFObject, Set<String>> _relationsSetByTargetNeedNoLock;
        public boolean _cloneRelations = true; // cloneRelations - set to false if attributes and containments are handled manually
        public boolean _considerForceCopyContext = true; //Switch for not considering force copy context while cloning
        public boolean _considerForceAttributeCopyContext = true; //Switch for not considering force attribute copy context while cloning
        public boolean _considerDenyAttributeCopyContext = true; //Switch for not considering deny attribute copy context while cloning
        public boolean _evaluateSyncValidators = true;
        public boolean _preserveXMIIDs = false; //XMIIDs are to be changed (default) while cloning
        public boolean _preserveContextUUID = false; //Context UUIDs are to be changed (while cloning)
        public boolean _onlyFillOpenAssociationSet = false; //If true, only the open associations set of an MDFObjectImpl will be filled without actually performing clone operation.

        /**
         * The shallow copy shares all maps and sets with the original; only the container to link
         * with is cleared. Null is returned if cloning fails.
         */
        @Override
        public CloneEnvironment clone()
        {
            CloneEnvironment cloneEnv = null;

            try {
                cloneEnv = (CloneEnvironment) super.clone();
                cloneEnv._containerToLinkWith = null;
            } catch (CloneNotSupportedException e) {
                Log.logException("unexpected expception while cloning {0}", e, new Object[]{getClass().getSimpleName()});
            }

            return cloneEnv;
        }

        /**
         * Creates the map and the per-owner role set lazily. Duplicate roles collapse in the set.
         */
        public void addOpenAssociationEnd(MDFObject owner, String role)
        {
            if (_openAssociationMap == null) {
                this._openAssociationMap = new HashMap<MDFObject, Set<String>>();
            }

            if (this._openAssociationMap.containsKey(owner)) {
                Set<String> assocRoles = this._openAssociationMap.get(owner);
                assocRoles.add(role);
            } else {
                Set<String> assocRoles = new HashSet();
                assocRoles.add(role);
                this._openAssociationMap.put(owner, assocRoles);
            }
        }

        /**
         * Creates the map and the per-owner set lazily on first use.
         */
        public void addRelationSetBytargetNeedsNoLock(MDFObject owner, String roleOfAssociation)
        {
            if (_relationsSetByTargetNeedNoLock == null) {
                _relationsSetByTargetNeedNoLock = new HashMap<MDFObject, Set<String>>();
            }

            Set<String> relationNeedlessLockSet = _relationsSetByTargetNeedNoLock.get(owner);

            if (relationNeedlessLockSet == null) {
                relationNeedlessLockSet = new HashSet();
                _relationsSetByTargetNeedNoLock.put(owner, relationNeedlessLockSet);
            }

            relationNeedlessLockSet.add(roleOfAssociation);
        }

        /**
         * With no ignore set configured, no relation is ignored.
         */
        public boolean ignoreExternalRelation(final String roleName)
        {
            if (_ignoredExternalRelations != null) {
                return _ignoredExternalRelations.contains(roleName);
            }

            return false;
        }
    }
}
