/*
 * Acts as the class proxy for Constant metaobjects. It creates instances through the repository,
 * either blank or with name, annotation and value set, and `refCreateInstance` picks between these
 * two factories by argument count. It answers reflective metadata: the MOF name, the instance and
 * proxy interfaces, the model package and the all-of-type collection. Each package lookup and the
 * all-of-type collection are fetched from the repository on first use and cached in their own
 * fields. Named feature reads and writes pass straight to `MDFClassImpl`.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jmi.model.Constant;
import javax.jmi.model.ConstantClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

@SuppressWarnings("rawtypes")
public class MOFConstantClassImpl
    extends MDFClassImpl
    implements ConstantClass
{
    /**
    override
    */
    public void mdfSetValue(java.lang.String i_featureName, java.lang.Object i_value)
    {
        // No class-level features are handled here, so the named feature calls pass to
        // `MDFClassImpl` unchanged.
        super.mdfSetValue(i_featureName, i_value);
    }

    /**
    override
    */
    public void mdfSetValueByID(int featureID, java.lang.Object i_value)
    {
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
        return super.mdfGetFeatureType(i_featureName);
    }

    /**
    override
    */
    public java.lang.Object mdfGetValue(java.lang.String i_featureName)
    {
        return super.mdfGetValue(i_featureName);
    }

    /**
    override
    */
    public void mdfGetReferences(java.util.Map o_references)
    {
        super.mdfGetReferences(o_references);
    }

    /**
    override
    */
    public void mdfRemoveValue(java.lang.String i_featureName, java.lang.Object i_value)
    {
        super.mdfRemoveValue(i_featureName, i_value);
    }


    public MOFConstantClassImpl(MDFOutermostPackageImpl i_outermostPackage)
    {
        super(i_outermostPackage);
    }

    /**
     * Returns a new Constant with every attribute left at its default; the repository builds the
     * object, and the cast assumes it implements Constant.
     */
    public final Constant createConstant()
    {
        return (Constant) repository.create(Constant.class);
    }

    /**
     * The repository creates the object first, then each attribute is set through
     * `MOFConstantImpl`'s setters, so the object must be a `MOFConstantImpl` or the cast throws
     * `ClassCastException`; `setValue` records undo and fires its event just as a later change
     * would.
     */
    public final Constant createConstant(java.lang.String name, java.lang.String annotation, java.lang.String value)
    {
        Constant object = (Constant) repository.create(Constant.class);
        ((MOFConstantImpl)object).setName(name);
        ((MOFConstantImpl)object).setAnnotation(annotation);
        ((MOFConstantImpl)object).setValue(value);

        return object;
    }


    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject i_rat)
    {
        return super.refGetValue(i_rat);
    }

    /**
     * String-keyed reads go through `mdfGetValue`, so they follow the same name dispatch as the
     * MDF layer.
     */
    public java.lang.Object refGetValue(String i_attrName)
    {
        return mdfGetValue(i_attrName);
    }

    public void refSetValue(javax.jmi.reflect.RefObject i_rat, java.lang.Object i_val)
    {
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

    public RefObject refCreateInstance(java.util.List i_args)
    {
        if (i_args == null)
            throw new NullPointerException();

        RefObject object = null;
        // The argument count picks the factory: an empty list gives `createConstant()`, and three
        // elements are read in order as name, annotation and value; a two-element list, for
        // example, throws `WrongSizeException`. Non-String elements fail the cast with
        // `ClassCastException`, and a null list has already thrown `NullPointerException`.
        switch (i_args.size()) {
        case 0:
            object = createConstant();
            break;
        case 3:
            object = createConstant((java.lang.String) i_args.get(0), (java.lang.String) i_args.get(1), (java.lang.String) i_args.get(2));
            break;
        default:
            throw new WrongSizeException(null);
        }
        return object;
    }


    /**
     * No struct type is recognised here, so after the null check every request is rejected with
     * `TypeMismatchException`.
     */
    public javax.jmi.reflect.RefStruct refCreateStruct(java.lang.String i_sname, java.util.List i_args)
    {
        if (i_sname == null)
            throw new NullPointerException();

        throw new TypeMismatchException(null, null, null);
    }

    public javax.jmi.reflect.RefStruct refCreateStruct(RefObject i_st, java.util.List i_args)
    {
        if (i_st == null)
            throw new NullPointerException();

        throw new TypeMismatchException(null, null, null);
    }


    /**
     * No enum type is recognised here either, so any non-null enum name or meta-object ends in
     * `TypeMismatchException`.
     */
    public RefEnum refCreateEnum(java.lang.String i_ename, java.lang.String i_key)
    {
        if (i_ename == null)
            throw new NullPointerException();

        throw new TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(RefObject i_et, java.lang.String i_key)
    {
        if (i_et == null)
            throw new NullPointerException();

        throw new TypeMismatchException(null, null, null);
    }


    /**
     * Filled on the first call; if the repository returns null, the lookup is repeated on the next
     * call.
     */
    private ModelPackage outermostPackage = null;
    public javax.jmi.reflect.RefPackage refOutermostPackage()
    {
        if (outermostPackage == null) {
            outermostPackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return outermostPackage;
    }

    /**
     * Resolves to the same `ModelPackage` meta-object as `refOutermostPackage`, but is cached in
     * its own field.
     */
    private ModelPackage immediatePackage = null;

    public javax.jmi.reflect.RefPackage refImmediatePackage()
    {
        if (immediatePackage == null) {
            immediatePackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return immediatePackage;
    }

    /**
     * Gives the MOF name of the instances' type, Constant, while `mdfGetInterfaceClass` reports
     * the proxy interface `ConstantClass` and `mdfGetInstanceInterfaceClass` the instance
     * interface.
     */
    public java.lang.String mdfGetMofName()
    {
        return "Constant";
    }

    public java.lang.String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Class mdfGetInstanceInterfaceClass()
    {
        return Constant.class;
    }

    public void mdfAddValueBefore(java.lang.String i_featureName, java.lang.Object i_value, java.lang.Object i_beforeValue)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(java.lang.String i_featureName, java.lang.Object i_oldValue, java.lang.Object i_newValue)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Object mdfInvokeOperation(java.lang.String i_operName, java.util.List i_args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Class mdfGetInterfaceClass()
    {
        return ConstantClass.class;
    }

    private Collection allOfType = null;

    /**
     * Built once, as a one-element list holding the `ConstantClass` meta-object wrapped in
     * `MDFAllTypeCollection`; later calls return that same collection object without rebuilding
     * it.
     */
    public Collection refAllOfType()
    {
        if (allOfType == null) {
            List objects = new ArrayList();
            Object object = repository.getMetaObject(ConstantClass.class);
            objects.add(object);

            allOfType = new MDFAllTypeCollection(objects);
        }
        return allOfType;
    }
}
