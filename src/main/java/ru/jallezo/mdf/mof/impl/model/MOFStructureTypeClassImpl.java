/*
 * Acts as the class proxy through which StructureType instances are made, both by the typed
 * createStructureType methods and by reflective refCreateInstance. Both creation paths start from
 * repository.create with the StructureType interface. The six-argument path then applies each
 * attribute setter in turn, and refCreateInstance unpacks a positional argument list into that
 * call. Struct and enum creation always fail, the unimplemented operations throw RuntimeException,
 * and the package accessors and refAllOfType cache their repository lookups in fields after first
 * use.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Map;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Class proxy for StructureType instances. It is the factory and reflective entry point, and
 * feature access goes to MDFClassImpl unchanged.
 */
@SuppressWarnings("unchecked")
public class MOFStructureTypeClassImpl extends MDFClassImpl implements javax.jmi.model.StructureTypeClass
{

    public void mdfSetValue(String name, Object newValue)
    {
        super.mdfSetValue(name, newValue);
    }

    public void mdfSetValueByID(int featureId, Object value)
    {
        // no feature of this class proxy is set by id
    }

    public Class mdfGetFeatureElementType(String feature)
    {
        return super.mdfGetFeatureElementType(feature);
    }

    public Class mdfGetFeatureType(String feature)
    {
        return super.mdfGetFeatureType(feature);
    }

    public java.lang.Object mdfGetValue(String name)
    {
        return super.mdfGetValue(name);
    }

    public void mdfGetReferences(Map refs)
    {
        super.mdfGetReferences(refs);
    }

    public void mdfRemoveValue(String name, Object value)
    {
        super.mdfRemoveValue(name, value);
    }

    public MOFStructureTypeClassImpl(MDFOutermostPackageImpl outermostPackage)
    {
        super(outermostPackage);
    }

// ---- StructureTypeClass ----
    public final javax.jmi.model.StructureType createStructureType()
    {
        // The instance comes from the repository with no attribute set here, and the result is
        // cast to the StructureType interface.
        return (javax.jmi.model.StructureType)repository.create(javax.jmi.model.StructureType.class);
    }
    /**
     * The setters run in argument order on the new instance, so a failure leaves a partly set
     * instance behind.
     */
    public final javax.jmi.model.StructureType createStructureType(java.lang.String name, java.lang.String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, javax.jmi.model.VisibilityKind visibility)
    {
        // The created object is cast to MOFStructureTypeImpl, so if the repository hands back
        // another implementation this fails with ClassCastException before any setter runs.
        MOFStructureTypeImpl o1 = (MOFStructureTypeImpl)repository.create(javax.jmi.model.StructureType.class);
        o1.setName(name);
        o1.setAnnotation(annotation);
        o1.setRoot(isRoot);
        o1.setLeaf(isLeaf);
        o1.setAbstract(isAbstract);
        o1.setVisibility(visibility);
        return o1;
    }

    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject property)
    {
        return super.refGetValue(property);
    }
    /**
     * The string form goes through mdfGetValue, which forwards to MDFClassImpl; the RefObject form
     * above calls super.refGetValue directly.
     */
    public java.lang.Object refGetValue(java.lang.String property)
    {
        return mdfGetValue(property);
    }
    public void refSetValue(javax.jmi.reflect.RefObject property, java.lang.Object newValue)
    {
        super.refSetValue(property, newValue);
    }
    public void refSetValue(java.lang.String property, java.lang.Object newValue)
    {
        mdfSetValue(property, newValue);
    }
    public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject operation, java.util.List args)
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    public java.lang.Object refInvokeOperation(java.lang.String operation, java.util.List args)
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * An empty list gives the default instance. Exactly six arguments map by position to name,
     * annotation, isRoot, isLeaf, isAbstract and visibility, and any other size throws
     * WrongSizeException. The three flags must be non-null Booleans.
     */
    public javax.jmi.reflect.RefObject refCreateInstance(java.util.List args)
    {
        // A null list throws NullPointerException before the size is read; after that, size 0
        // gives the default instance and, for example, size 3 throws WrongSizeException.
        if(args == null) throw new java.lang.NullPointerException();
        if(args.size() == 0) return createStructureType();
        if(args.size() != 6) throw new javax.jmi.reflect.WrongSizeException(null);
        // All casts and unboxing happen while the arguments are evaluated, before
        // createStructureType runs, so a badly typed list creates nothing. Example: ["S", "doc",
        // TRUE, FALSE, FALSE, v] gives a StructureType named S with isRoot true, isLeaf and
        // isAbstract false and visibility v. A String in slot 2 throws ClassCastException, and a
        // null flag throws NullPointerException from booleanValue.
        return createStructureType((java.lang.String)args.get(0), (java.lang.String)args.get(1), ((Boolean)args.get(2)).booleanValue(), ((Boolean)args.get(3)).booleanValue(), ((Boolean)args.get(4)).booleanValue(), (javax.jmi.model.VisibilityKind)args.get(5));
    }
    public javax.jmi.reflect.RefStruct refCreateStruct(java.lang.String structName, java.util.List args)
    {
        // A null name gives NullPointerException; every other name gives TypeMismatchException, so
        // this proxy builds no structs.
        if(structName == null) throw new java.lang.NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    public javax.jmi.reflect.RefStruct refCreateStruct(javax.jmi.reflect.RefObject structType, java.util.List args)
    {
        if(structType == null) throw new java.lang.NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    public javax.jmi.reflect.RefEnum refCreateEnum(java.lang.String enumName, java.lang.String literalName)
    {
        // Enum creation follows the same rule: NullPointerException for a null enum name and
        // TypeMismatchException otherwise, regardless of the literal.
        if(enumName == null) throw new java.lang.NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    public javax.jmi.reflect.RefEnum refCreateEnum(javax.jmi.reflect.RefObject enumType, java.lang.String literalName)
    {
        if(enumType == null) throw new java.lang.NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    /**
     * Filled on the first refOutermostPackage call with the ModelPackage meta object and returned
     * from then on.
     */
    private javax.jmi.model.ModelPackage outermostPackage = null;
    public javax.jmi.reflect.RefPackage refOutermostPackage()
    {
        if(outermostPackage == null) outermostPackage = (javax.jmi.model.ModelPackage)repository.getMetaObject_2(javax.jmi.model.ModelPackage.class);
        return outermostPackage;
    }
    /**
     * Cached separately from outermostPackage, although it is fetched with the same ModelPackage
     * lookup.
     */
    private javax.jmi.model.ModelPackage immediatePackage = null;
    public javax.jmi.reflect.RefPackage refImmediatePackage()
    {
        if(immediatePackage == null) immediatePackage = (javax.jmi.model.ModelPackage)repository.getMetaObject_2(javax.jmi.model.ModelPackage.class);
        return immediatePackage;
    }
    public java.lang.String mdfGetMofName(){return "StructureType";}
    public java.lang.String refMofId()
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    /**
     * Names the interface of created instances, while mdfGetInterfaceClass below names the proxy's
     * own interface, StructureTypeClass.
     */
    public java.lang.Class mdfGetInstanceInterfaceClass()
    {
        return javax.jmi.model.StructureType.class;
    }
    /**
     * This method, mdfModifyValue and mdfInvokeOperation all throw RuntimeException on every call,
     * whatever their arguments.
     */
    public void mdfAddValueBefore(java.lang.String feature, java.lang.Object newVal, java.lang.Object beforeVal)
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(java.lang.String feature, java.lang.Object newVal, java.lang.Object oldVal)
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    public java.lang.Object mdfInvokeOperation(java.lang.String facility, java.util.List args)
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    public java.lang.Class mdfGetInterfaceClass()
    {
        return javax.jmi.model.StructureTypeClass.class;
    }

    /**
     * Built once and reused. It is seeded only with the StructureTypeClass meta object.
     */
    private java.util.Collection allOfType = null;
    public java.util.Collection refAllOfType()
    {
        if(allOfType == null)
        {
            java.util.List cl = new java.util.ArrayList();
            cl.add(repository.getMetaObject_2(javax.jmi.model.StructureTypeClass.class));
            allOfType = new MDFAllTypeCollection(cl);
        }
        return allOfType;
    }
// ---- End of class MOFStructureTypeClassImpl ----
}
