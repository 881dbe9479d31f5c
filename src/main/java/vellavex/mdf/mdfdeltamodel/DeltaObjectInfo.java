/*
 * Holds what is known about one object read from a binary delta: its XMI id, composed UUID, name,
 * class name, and whether it arrived as a changed object. The constructor parses the UUID at once
 * to derive the context UUID, so every UUID passed to createInstance must be parseable by
 * ComposedUUIDParser. The identity fields are fixed; the model-link flag, the
 * add-instead-of-change flag and the parent are set afterwards while relations are analysed.
 */
package vellavex.mdf.mdfdeltamodel;

import vellavex.uuid.ComposedUUIDParser;

public final class DeltaObjectInfo {
    private final String _xmiid;
    private final String _uuid;
    private final String _name;
    private final String _className;
    /**
     * Computed once in the constructor from _uuid.
     */
    private final String reusageUuid; // Kontext-UUID aus der zusammengesetzten UUID des Objekts.

    private final boolean changedObject;

    /**
     * Starts false; set to true once any relation, reused container or ignored-class rule links
     * the object to the core model.
     */
    private boolean referenceToModel;

    private boolean addInsteadOfChange;

    /**
     * Container within the same delta, taken from a composite relation; null when the container is
     * not a delta object or no such relation was read.
     */
    private DeltaObjectInfo parent;

    public String getXmiid() {
        return _xmiid;
    }

    public String getUuid() {
        return _uuid;
    }

    public String getName() {
        return _name;
    }

    public String getClassName() {
        return _className;
    }

    public String getReusageUuid() {
        return reusageUuid;
    }

    public boolean hasRefenceToModel() {
        return referenceToModel;
    }

    public void hasRefenceToModel(boolean value) {
        referenceToModel = value;
    }

    public boolean getAddInsteadOfChange() {
        return addInsteadOfChange;
    }

    public void setAddInsteadOfChanged(boolean value) {
        addInsteadOfChange = value;
    }


    public boolean isChangedObject() {
        return changedObject;
    }

    private DeltaObjectInfo(String xmiid, String uuid, String name, String className, boolean changedObject) {
        _xmiid = xmiid;
        _uuid = uuid;
        _name = name;
        _className = className;
        reusageUuid = ComposedUUIDParser.parseComposedUUID(uuid).getContextUUID();
        referenceToModel = false;
        addInsteadOfChange = false;
        this.changedObject = changedObject;
    }

    public static DeltaObjectInfo createInstance(String xmiid, String uuid, String name, String className, boolean changedObject) {
        return new DeltaObjectInfo(xmiid, uuid, name, className, changedObject);
    }

    public DeltaObjectInfo getParent(){
        return parent;
    }

    public void setParent(DeltaObjectInfo value){
        parent = value;
    }
}
