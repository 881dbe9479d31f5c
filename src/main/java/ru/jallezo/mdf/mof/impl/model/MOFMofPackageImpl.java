/*
 * Represents one MOF package instance and adds the nsURI attribute to what
 * MOFGeneralizableElementImpl keeps. Every nsURI path ends in getNsURI or setNsURI, whether by
 * name through mdfGetValue and mdfSetValue, by metaobject through refGetValue and refSetValue, or
 * by copying in mdfReplaceData; any other feature goes to the superclass. setNsURI wraps the
 * change in operationStarted and operationFinished, and records undo and change events only when
 * asked. Meta lookups go through the class proxy, which is fetched from the repository once and
 * cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.MofPackage;
import javax.jmi.model.MofPackageClass;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * A MOF package (Model::Package). Its contents, supertypes and flags come from
 * MOFGeneralizableElementImpl; the package adds its namespace URI (nsURI).
 */
public class MOFMofPackageImpl extends MOFGeneralizableElementImpl implements MofPackage {

    /**
     * Passes the outermost package up; nsURI starts as null.
     */
    public MOFMofPackageImpl(MDFOutermostPackageImpl outermostPackage) {
        super(outermostPackage);
    }

    /**
     * The namespace URI is copied only when the replaced object is a MofPackage and the replaced
     * interface is MofPackage or a subtype; it goes through the setter, so it is logged for undo.
     */
    @Override
    public void mdfReplaceData(MDFObject object, Class modelInterface) {
        // The superclass copies its own features first, whether or not nsURI is copied below.
        super.mdfReplaceData(object, modelInterface);
        if (object instanceof MofPackage && MofPackage.class.isAssignableFrom(modelInterface)) {
            setNsURI(((MofPackage) object).getNsURI());
        }
    }

    /**
     * Null entries of the inherited contents are not reported.
     */
    @Override
    public Set mdfGetElementContents() {
        Set result = super.mdfGetElementContents();
        result.remove(null);
        return result;
    }

    @Override
    public Class mdfGetInterfaceClass() {
        return MofPackage.class;
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void canBeElementAdded(MDFListImpl featureList, int featureID, Object element) {
        super.canBeElementAdded(featureList, featureID, element);
    }

    @Override
    public void elementAdded(MDFListImpl featureList, int featureID, int index, Object element) {
        super.elementAdded(featureList, featureID, index, element);
    }

    @Override
    public void elementRemoved(MDFListImpl featureList, int featureID, int index, Object element) {
        super.elementRemoved(featureList, featureID, index, element);
    }

    @Override
    public void mdfSetValue(String featureName, Object value) {
        // Matched by exact name; a non-String value fails the cast with ClassCastException before
        // setNsURI runs, and a null value clears the attribute.
        if ("nsURI".equals(featureName)) {
            setNsURI((String) value);
            return;
        }
        super.mdfSetValue(featureName, value);
    }

    @Override
    public void mdfSetValueByID(int featureID, Object value) {
        // No nsURI case is added here; every id goes to the superclass unchanged.
        super.mdfSetValueByID(featureID, value);
    }

    @Override
    public Class mdfGetFeatureElementType(String featureName) {
        return super.mdfGetFeatureElementType(featureName);
    }

    @Override
    public Class mdfGetFeatureType(String featureName) {
        // String matches the casts in mdfSetValue and refSetValue.
        if ("nsURI".equals(featureName))
            return String.class;
        return super.mdfGetFeatureType(featureName);
    }

    @Override
    public Object mdfGetValue(String featureName) {
        // Goes through getNsURI, so a by-name read passes the same checkExists call as a direct
        // one.
        if ("nsURI".equals(featureName))
            return getNsURI();
        return super.mdfGetValue(featureName);
    }

    /**
     * A removed package reports no references.
     */
    @Override
    public void mdfGetReferences(Map references) {
        if (mdfIsRemoved()) return;
        super.mdfGetReferences(references);
    }

    @Override
    public void mdfRemoveValue(String featureName, Object value) {
        super.mdfRemoveValue(featureName, value);
    }

    // Attribute nsURI

    private String nsURI = null;

    /**
     * Reflective handle recorded with undo entries, so undo can replay setNsURI with the old value.
     */
    private static final Method nsURISetter = mdfGetMethod1(MOFMofPackageImpl.class, "setNsURI", String.class);

    @Override
    public final String getNsURI() {
        // checkExists runs before the field is read, so every read path of nsURI gets the same
        // existence check.
        checkExists();
        return nsURI;
    }

    /**
     * Setting the value it already holds (same reference) records and fires nothing.
     */
    @Override
    public final void setNsURI(String value) {
        // operationStarted and operationFinished bracket the change; the finally block calls
        // operationFinished even when undo logging or event firing throws.
        operationStarted();
        try {
            // Compared by reference, not equals: an equal but distinct String still counts as a
            // change and is logged and fired.
            if (nsURI != value) {
                String oldValue = nsURI;
                // The field changes before logging and firing, so anything reading getNsURI during
                // those steps sees the new value.
                nsURI = value;
                // Changing null to a URI u logs the setter with (null, u), which is what undo
                // needs to call setNsURI(null).
                if (needUndo())
                    logPropertySet(nsURISetter, oldValue, value);
                if (needEvent())
                    firePropertySet("nsURI", oldValue, value);
            }
        } finally {
            operationFinished();
        }
    }

    @Override
    public Object refGetValue(RefObject feature) {
        // Only a feature whose qualified name checks as Model, MofPackage, nsURI is read here;
        // every other feature goes to the superclass.
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofPackage", "nsURI"))
            return getNsURI();
        return super.refGetValue(feature);
    }

    @Override
    public Object refGetValue(String featureName) {
        // The string form goes to mdfGetValue, so by-name reads of nsURI take the branch there.
        return mdfGetValue(featureName);
    }

    @Override
    public void refSetValue(RefObject feature, Object value) {
        // Same qualified-name test as refGetValue; a non-String value fails the cast before
        // setNsURI runs.
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofPackage", "nsURI"))
            setNsURI((String) value);
        else
            super.refSetValue(feature, value);
    }

    @Override
    public void refSetValue(String featureName, Object value) {
        mdfSetValue(featureName, value);
    }

    @Override
    public Object refInvokeOperation(RefObject operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public Object refInvokeOperation(String operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public RefObject refMetaObject() {
        // Asks the cached class proxy, so the instance reports its proxy's meta object; both
        // package methods below go the same way.
        return refGetClass().refMetaObject();
    }

    @Override
    public RefPackage refImmediatePackage() {
        return refGetClass().refImmediatePackage();
    }

    @Override
    public RefPackage refOutermostPackage() {
        return refGetClass().refOutermostPackage();
    }

    @Override
    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Cached class proxy, filled on the first refGetClass call, which the three meta methods above
     * all go through.
     */
    private MDFClass mofPackageClass = null;

    @Override
    public RefClass refGetClass() {
        if (mofPackageClass == null)
            mofPackageClass = (MDFClass) repository.getMetaObject_2(MofPackageClass.class);
        return mofPackageClass;
    }

    @Override
    public Collection refVerify(boolean autoRepair) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public List internalGetOppositeCollection(int featureID, Object element) {
        return super.internalGetOppositeCollection(featureID, element);
    }
}
