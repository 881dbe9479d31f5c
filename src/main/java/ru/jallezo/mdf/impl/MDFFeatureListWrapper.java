package ru.jallezo.mdf.impl;

import java.util.List;

/**
 * The list of a multi-valued feature (attribute or association end) of a model object.
 * <p>
 * The object keeps the list in a field that stays null while the feature is empty; its getter then
 * hands out a new, detached wrapper. Once the first element is stored, the wrapper attaches itself
 * to the object through {@link MDFObjectImpl#mdfSetValueByID(int, Object)} under its collection id,
 * so that later getter calls return this wrapper. All checks, events and the opposite end are
 * handled by {@link MDFFeatureListImpl} and the owner's list callbacks.
 */
public class MDFFeatureListWrapper extends MDFFeatureListImpl {

    /**
     * A list of a feature without opposite end, such as a multi-valued attribute.
     *
     * @param owner        the object holding the feature
     * @param collectionId the id of the feature in the owner
     * @param unique       whether an element may be held only once
     */
    public MDFFeatureListWrapper(MDFObjectImpl owner, int collectionId, boolean unique) {
        // -1 as opposite collection id: the feature has no opposite end.
        super(owner, collectionId, -1, unique);
    }

    /**
     * @param owner                the object holding the feature
     * @param oppositeTypeOf       whether the opposite end is a type-of end
     * @param collectionId         the id of the feature in the owner
     * @param roleName             the name of the feature
     * @param oppositeCollectionId the id of the opposite end in the elements, -1 if none
     * @param oppositeRoleName     the name of the opposite end, null if none
     * @param unique               whether an element may be held only once
     */
    public MDFFeatureListWrapper(MDFObjectImpl owner, boolean oppositeTypeOf, int collectionId, String roleName,
            int oppositeCollectionId, String oppositeRoleName, boolean unique) {
        super(owner, oppositeTypeOf, collectionId, roleName, oppositeCollectionId, oppositeRoleName, unique);
    }

    /**
     * As above; containsChildren tells whether the elements are owned (composite) by the owner.
     */
    public MDFFeatureListWrapper(MDFObjectImpl owner, boolean oppositeTypeOf, int collectionId, String roleName,
            int oppositeCollectionId, String oppositeRoleName, boolean unique, boolean containsChildren) {
        super(owner, oppositeTypeOf, collectionId, roleName, oppositeCollectionId, oppositeRoleName, unique,
                containsChildren);
    }

    /**
     * Stores this wrapper in its owner, once; a list that is already attached is left as it is.
     */
    @Override
    protected void attachList() {
        // Only the first attach stores the wrapper in the owner; later calls find it attached and
        // do nothing, so mdfSetValueByID runs once per wrapper.
        if (isDetached()) {
            // Cleared before mdfSetValueByID, so a call back into attachList during that store
            // does not store it a second time.
            setDetached(false);
            _owner.mdfSetValueByID(_collectionId, this);
        }
    }

    /**
     * Creating the element list means the feature is no longer empty, so the wrapper attaches
     * itself to its owner.
     */
    @Override
    protected void ensureUnmanagedListExist() {
        // Attaching happens only when the element list is created; while the list exists this does
        // nothing.
        if (unmanagedList == null) {
            super.ensureUnmanagedListExist();
            // Attached after super has created the list, so the wrapper the owner stores already
            // has its element list.
            attachList();
        }
    }

    /**
     * The elements of a feature list are ordered, so the read-only view is a List.
     */
    @Override
    public List<?> internalGetList() {
        // Narrows the parent's return type, so callers get index access without a cast of their
        // own.
        return (List<?>) super.internalGetList();
    }

    /**
     * Makes the given list the element list of this wrapper, as read from a serialized model: the
     * list is used as it is, and elements added to it later show in this wrapper.
     */
    protected void adoptUnmanagedList(IModificationCountProvidable<Object> elements) {
        // No copy is made: wrapper and caller share the list. attachList is not called, so the
        // wrapper stays attached or detached as it was.
        unmanagedList = elements;
        // The switched flag is set for a cached array list and set to false for any other list
        // type.
        setSwitched(elements instanceof MDFUnmanagedCachedArrayList);
    }
}
