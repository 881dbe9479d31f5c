/*
 * Holds the value attribute of a MOF Constant on top of the typed-element state inherited from
 * `MOFTypedElementImpl`. Reads and writes of value end in `getValue` or `setValue`, whether they
 * come from the name-based mdf calls, from the reflective calls by name or by attribute
 * meta-object, or from `mdfReplaceData`. Features other than value pass to the superclass.
 * `setValue` wraps each change in `operationStarted`/`operationFinished` and records undo and
 * change events when the repository asks for them. Meta-object and package queries are answered
 * through the `ConstantClass` proxy, which is looked up lazily.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.List;
import java.util.Set;

import javax.jmi.model.Constant;
import javax.jmi.model.ConstantClass;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

@SuppressWarnings("rawtypes")
public class MOFConstantImpl
    extends MOFTypedElementImpl
    implements Constant
{
    public MOFConstantImpl(MDFOutermostPackageImpl i_outermostPackage)
    {
        super(i_outermostPackage);
    }

    public void mdfReplaceData(MDFObject i_state, java.lang.Class i_cl)
    {
        // Inherited features are copied by the superclass first; value is copied only when the
        // source is a Constant and the requested class is Constant or a subtype, and the cast then
        // needs the source to be a `MOFConstantImpl`.
        super.mdfReplaceData(i_state, i_cl);

        if (i_state instanceof Constant && Constant.class.isAssignableFrom(i_cl))
        {
            this.setValue(((MOFConstantImpl) i_state).getValue());
        }
    }

    public java.util.Set mdfGetElementContents()
    {
        // Removes a null entry from the set the superclass returns, so callers never see null
        // among the contents; the removal acts on that set itself.
        Set set = super.mdfGetElementContents();

        set.remove(null);
        return set;
    }

    public java.lang.Class mdfGetInterfaceClass()
    {
        return Constant.class;
    }

    public void cleanup()
    {
        super.cleanup();
    }

    public void canBeElementAdded(ru.jallezo.mdf.impl.MDFListImpl i_coll, int i_index, java.lang.Object i_e)
    {
        super.canBeElementAdded(i_coll, i_index, i_e);
    }

    public void elementAdded(ru.jallezo.mdf.impl.MDFListImpl i_coll, int i_index, int i_featureID, java.lang.Object i_e)
    {
        super.elementAdded(i_coll, i_index, i_featureID, i_e);
    }

    public void elementRemoved(ru.jallezo.mdf.impl.MDFListImpl i_coll, int i_index, int i_featureID, java.lang.Object i_e)
    {
        super.elementRemoved(i_coll, i_index, i_featureID, i_e);
    }

    /**
    override
    */
    public void mdfSetValue(java.lang.String i_featureName, java.lang.Object i_value)
    {
        // The value feature is handled here; a non-String argument throws `ClassCastException`,
        // while null passes and clears the attribute.
        if ("value".equals(i_featureName)) {
            setValue((java.lang.String) i_value);
        }
        else
            super.mdfSetValue(i_featureName, i_value);
    }

    /**
    override
    */
    public void mdfSetValueByID(int featureID, java.lang.Object i_value)
    {
        switch(featureID)
        {
            case 132:
                break;
            default:
                super.mdfSetValueByID(featureID, i_value);
                break;
        }
    }

    /**
    override
    */
    public java.lang.Class mdfGetFeatureElementType(java.lang.String i_featureName)
    {
        return super.mdfGetFeatureElementType(i_featureName);
    }

    /**
    override
    */
    public java.lang.Class mdfGetFeatureType(java.lang.String i_featureName)
    {
        // Reports String for value without consulting the superclass.
        if ("value".equals(i_featureName)) {
            return java.lang.String.class;
        }
        else
            return super.mdfGetFeatureType(i_featureName);
    }

    /**
    override
    */
    public java.lang.Object mdfGetValue(java.lang.String i_featureName)
    {
        if ("value".equals(i_featureName)) {
            return getValue();
        }
        else
            return super.mdfGetValue(i_featureName);
    }

    /**
    override
    */
    public void mdfGetReferences(java.util.Map o_references)
    {
        // A removed constant adds no references, and the map is left as it was.
        if (this.mdfIsRemoved()) {
            return;
        }
        super.mdfGetReferences(o_references);
    }

    /**
    override
    */
    public void mdfRemoveValue(java.lang.String i_featureName, java.lang.Object i_value)
    {
        super.mdfRemoveValue(i_featureName, i_value);
    }

    /**
     * Starts null; `setValue` is the only writer.
     */
    private java.lang.String value = null;

    /**
     * Resolved once when the class loads and handed to `logPropertySet`, so each undo record
     * carries the setter it belongs to.
     */
    private final static java.lang.reflect.Method setValueMethod = mdfGetMethod1(MOFConstantImpl.class, "setValue",
        java.lang.String.class
    );

    public final String getValue()
    {
        // `checkExists` runs before the read, so whatever that check rejects fails here too.
        this.checkExists();
        return this.value;
    }

    public final void setValue(java.lang.String newValue)
    {
        // `operationStarted` is paired with `operationFinished` in the finally block, so the pair
        // closes even when logging or the event throws.
        this.operationStarted();
        try {
            // Compares references, not `String.equals`: a different String object with equal text
            // still counts as a change and is logged, while passing the same object, or null over
            // null, does nothing.
            if (this.value != newValue) {
                String oldValue = this.value;
                this.value = newValue;
                // The old value is captured before the assignment so the undo log and the event
                // both get old and new; changing 'a' to 'b', for example, logs ('a','b') and fires
                // value with 'a' and 'b'.
                if (this.needUndo()) {
                    logPropertySet(setValueMethod, oldValue, newValue);
                }
 if(this.needEvent()) {
                    firePropertySet("value", oldValue, newValue);
                }
            }
        }
        finally {
            this.operationFinished();
        }
    }

    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject i_rat)
    {
        // Matches the attribute meta-object by the qualified name Model, Constant, value; any
        // other attribute goes to the superclass.
        if (MDFBaseObjectImpl.checkQualifiedName(i_rat, "Model", "Constant", "value")) {
            return getValue();
        }
        else
            return super.refGetValue(i_rat);
    }

    /**
     * Plain names go through `mdfGetValue`, so value and the inherited features share one
     * dispatch.
     */
    public java.lang.Object refGetValue(java.lang.String i_attrName)
    {
        return mdfGetValue(i_attrName);
    }

    public void refSetValue(javax.jmi.reflect.RefObject i_rat, java.lang.Object i_val)
    {
        if (MDFBaseObjectImpl.checkQualifiedName(i_rat, "Model", "Constant", "value")) {
            setValue((java.lang.String) i_val);
        }
        else
            super.refSetValue(i_rat, i_val);
    }

    public void refSetValue(String i_attrName, java.lang.Object i_val)
    {
        mdfSetValue(i_attrName, i_val);
    }


    public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject i_rop, java.util.List i_args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Object refInvokeOperation(String i_opername, java.util.List i_args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Meta-object and package queries are forwarded to the class proxy from `refGetClass`, so they
     * follow that proxy's cached lookups.
     */
    public javax.jmi.reflect.RefObject refMetaObject()
    {
        return this.refGetClass().refMetaObject();
    }

    public javax.jmi.reflect.RefPackage refImmediatePackage()
    {
        return this.refGetClass().refImmediatePackage();
    }

    public javax.jmi.reflect.RefPackage refOutermostPackage()
    {
        return this.refGetClass().refOutermostPackage();
    }


    public java.lang.String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Cached `ConstantClass` proxy, cast to `MDFClass`; it is looked up again only while the
     * repository keeps returning null.
     */
    private MDFClass metaClass = null;
    public javax.jmi.reflect.RefClass refGetClass()
    {
        if (this.metaClass == null) {
            this.metaClass = (MDFClass) repository.getMetaObject(ConstantClass.class);
        }
        return metaClass;
    }

    public java.util.Collection refVerify(boolean i_deep)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public List internalGetOppositeCollection(int i_featureID, Object i_opposite)
    {
        return super.internalGetOppositeCollection(i_featureID, i_opposite);
    }
}
