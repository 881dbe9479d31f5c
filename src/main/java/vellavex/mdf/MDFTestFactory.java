package vellavex.mdf;

import vellavex.mdf.util.UUIDFactory;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;

/**
 * This class allows to create UUIDs for MDFObjects according to the branch IDs scheme.
 */
public class MDFTestFactory {
    /** Adjusts xmi ids of created elements */
    private boolean adjustXmiIds;
    /**
     * When true, container roots get no branch UUID and no revision.
     */
    private boolean ignoreBranchRevisionIDs = false;

    /**
     * Default constructor, which uses defaults for adjusting xmiids.
     */
    public MDFTestFactory() {
        adjustXmiIds = false;
    }

    /**
     * Constructor, which allows to specify behavior for adjusting xmiids.
     * 
     * @param adjustXmiIds
     */
    public MDFTestFactory(boolean adjustXmiIds) {
        this.adjustXmiIds = adjustXmiIds;
    }
    
    public void setIgnoreBranchRevisionIDs(boolean ignoreBranchIDs) {
    	ignoreBranchRevisionIDs = ignoreBranchIDs;
    }

    /**
     * Creates a model element, including UUID or XMIID generation according to the branch revision
     * concept. For a container the root UUID UUID will be generated and set.
     * 
     * @param outermostPackage
     *            The outermost package to create this element under.
     * @param metaObjectType
     *            The type of the model element to create.
     * @return A new instance of that element
     */
    @SuppressWarnings("unchecked")
    public <T extends MDFObject> T createModelElement(MDFOutermostPackage outermostPackage,
            Class<T> metaObjectType) {
        // create is called with the meta type class and the result is cast to MDFObject.
        MDFObject mdfObject = (MDFObject) outermostPackage.create(metaObjectType);
        boolean isContainerRoot = mdfObject.mdfIsMDFContainerRoot();
        ComposedUUID id = new ComposedUUID();
        id.setObjectUUID(UUIDFactory.createUUID());
        id.setRoot(isContainerRoot);
        // Only container roots get a context UUID and, unless disabled, branch UUID and revision
        // "0". Other elements carry just an object UUID.
        if (isContainerRoot) {
            id.setContextUUID(UUIDFactory.createUUID());
            if (!this.ignoreBranchRevisionIDs) {
	            // The branch UUID of a new root equals its own object UUID.
	            id.setBranchUUID(id.getObjectUUID());
	            id.setRevision("0");
            }
        }
        mdfObject.setUUID(id.toString());
        // An existing XMI id is kept. A new one is generated only when none is set.
        if (mdfObject.getXMIID() == null) {
            mdfObject.setXMIID(outermostPackage.generateXmiId());
        }
        // For example, "_abc" becomes "abc0". The cast requires the object to be an MDFObjectImpl.
        if (adjustXmiIds) {
            // Drop the first character of the xmi id and append a "0"
            String xmiId1 = mdfObject.getXMIID();
            ((MDFObjectImpl) mdfObject).mdfInternalSetXmiId(xmiId1.substring(1) + 0);
        }
        return (T) metaObjectType.cast(mdfObject);
    }

    /**
     * Creates an object with only a plain UUID.
     * 
     * @param outermostPackage
     * @param metaObjectType
     * @return the created object
     */
    public MDFObject createObject(MDFOutermostPackage outermostPackage, Class<?> metaObjectType) {
        MDFObject returnValue = (MDFObject) outermostPackage.create(metaObjectType);
        // A plain UUID is not a ComposedUUID string, so parsing it as composed may not succeed.
        returnValue.setUUID(UUIDFactory.createUUID());
        return returnValue;
    }

    /**
     * Craetes a model element which is a container and sets it as contained in the parent in the
     * given type.
     * 
     * @param parentElement
     *            NOT NULL
     * @param containingChildMetaClass
     *            NOT NULL
     * @return The created child element
     */
    public <T extends MDFObject> T createAndAddChildToParent(MDFObject parentElement,
            Class<T> containingChildMetaClass) {
        // The unchecked cast is safe because the overload returns the created element of the
        // requested class.
        return (T) createAndAddChildToParent(parentElement.mdfGetOutermostPackage(),
                containingChildMetaClass, parentElement);
    }

    /**
     * Craetes a model element which is a container and sets it as contained in the parent in the
     * given type. Requires the parent to list the given type in its reference list.
     * 
     * @param parentElement
     *            NOT NULL
     * @param containingChildMetaClass
     *            NOT NULL
     * @return The created child element
     */
    @SuppressWarnings("unchecked")
    public <T extends MDFObject> T createAndAddChildToParent(MDFOutermostPackage outermostPackage,
            Class<T> containingChildMetaClass, MDFObject parentElement) {
        MDFObject childElement = createModelElement(outermostPackage, containingChildMetaClass);
        // Throws if no parent-child reference links the two types, because getName is called on
        // the result.
        parentElement.refAddToReference(
                MDFObjectUtil.getParentChildReference(childElement, parentElement).getName(), childElement);
        return (T) childElement;
    }

    /**
     * Coerces the uuid of the first root of the given outermost package to a persistent root
     * UUID with revision "1".
     * 
     * @param outermostPackage
     *            A persistent outermost package to coerce on another valid container.
     */
    public void setPersistentRoot(MDFOutermostPackage outermostPackage) {
        // The package must have at least one root, and the first one iterated must be an
        // MDFObjectImpl. Otherwise this throws.
        MDFObjectImpl rootContainer = (MDFObjectImpl) outermostPackage.getRoots().iterator().next();
        ComposedUUID id = ComposedUUIDParser.parseComposedUUID(rootContainer.getUUID());
        // Revision "1", as opposed to "0" from createModelElement, marks the root as persistent.
        // The branch UUID is reset to the object UUID.
        id.setRevision("1");
        id.setBranchUUID(id.getObjectUUID());
        rootContainer.mdfInternalSetUUID(id.toString());        
    }

}
