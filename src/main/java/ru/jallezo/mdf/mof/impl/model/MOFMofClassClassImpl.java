/*
 * Acts as the class proxy for MofClass objects: it creates them through the shared repository and
 * answers metadata questions about their type. Create calls go to repository.create with the
 * MofClass interface, and the seven-argument form then fills the new object through its setters.
 * Reflective creation picks a factory by the size of the argument list. The owning ModelPackage
 * and the all-of-type collection are fetched from the repository on first use and cached in
 * fields. All name-based feature access is handed to MDFClassImpl.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Map;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

@SuppressWarnings("unchecked")
public class MOFMofClassClassImpl extends MDFClassImpl implements javax.jmi.model.MofClassClass
{

    /**
     * Name-based get, set, remove and type lookups all pass unchanged to MDFClassImpl, and
     * refGetValue(String) and refSetValue(String) route through these overrides, so a change here
     * affects both paths.
     */
    public void mdfSetValue(String name, Object newValue)
    {
        super.mdfSetValue(name, newValue);
    }

    /**
     * Every feature id is accepted and the value is dropped without an exception, so nothing set
     * by id on this proxy is stored.
     */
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

    public MOFMofClassClassImpl(MDFOutermostPackageImpl outermostPackage)
    {
        super(outermostPackage);
    }

// ---- MofClassClass ----
    public final javax.jmi.model.MofClass createMofClass()
    {
        // Returns a fresh MofClass with every attribute at the default its implementation starts
        // with.
        return (javax.jmi.model.MofClass)repository.create(javax.jmi.model.MofClass.class);
    }
    public final javax.jmi.model.MofClass createMofClass(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, javax.jmi.model.VisibilityKind visibility, boolean isSingleton)
    {
        // The cast requires the repository to build a MOFMofClassImpl for MofClass.class. The
        // object is created before any setter runs, so if a setter throws, the object already
        // exists with only the earlier attributes applied.
        MOFMofClassImpl o1 =  (MOFMofClassImpl)repository.create(javax.jmi.model.MofClass.class);
        o1.setName(name);
        o1.setAnnotation(annotation);
        o1.setRoot(isRoot);
        o1.setLeaf(isLeaf);
        o1.setAbstract(isAbstract);
        o1.setVisibility(visibility);
        o1.setSingleton(isSingleton);
        return o1;
    }

    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject property)
    {
        return super.refGetValue(property);
    }
    /**
     * The String form goes through mdfGetValue, the name-based path, while the RefObject form
     * above uses the base class's reflective lookup.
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
     * A null list throws NullPointerException, and an empty list gives a default instance. Exactly
     * seven entries are read by position as name, annotation, isRoot, isLeaf, isAbstract,
     * visibility and isSingleton. For example, a list of 3 throws WrongSizeException. A null in a
     * Boolean slot fails on unboxing, and an entry of the wrong type fails on the cast.
     */
    public javax.jmi.reflect.RefObject refCreateInstance(java.util.List args)
    {
        if(args == null) throw new java.lang.NullPointerException();
        if(args.size() == 0) return createMofClass();
        if(args.size() != 7) throw new javax.jmi.reflect.WrongSizeException(null);
        return createMofClass((java.lang.String)args.get(0), (java.lang.String)args.get(1), ((java.lang.Boolean)args.get(2)).booleanValue(), ((java.lang.Boolean)args.get(3)).booleanValue(), ((java.lang.Boolean)args.get(4)).booleanValue(), (javax.jmi.model.VisibilityKind)args.get(5), ((java.lang.Boolean)args.get(6)).booleanValue());
    }
    /**
     * Each struct and enum factory on this proxy throws NullPointerException for a null type or
     * name. Any other argument is rejected with TypeMismatchException.
     */
    public javax.jmi.reflect.RefStruct refCreateStruct(java.lang.String structName, java.util.List args)
    {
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
        if(enumName == null) throw new java.lang.NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    public javax.jmi.reflect.RefEnum refCreateEnum(javax.jmi.reflect.RefObject enumType, java.lang.String literalName)
    {
        if(enumType == null) throw new java.lang.NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    /**
     * Filled on the first call. Both this field and immediatePackage resolve to the same
     * ModelPackage meta object, but each is cached separately.
     */
    private javax.jmi.model.ModelPackage outermostPackage = null;
    public javax.jmi.reflect.RefPackage refOutermostPackage()
    {
        if(outermostPackage == null) outermostPackage = (javax.jmi.model.ModelPackage)repository.getMetaObject_2(javax.jmi.model.ModelPackage.class);
        return outermostPackage;
    }
    private javax.jmi.model.ModelPackage immediatePackage = null;
    public javax.jmi.reflect.RefPackage refImmediatePackage()
    {
        if(immediatePackage == null) immediatePackage = (javax.jmi.model.ModelPackage)repository.getMetaObject_2(javax.jmi.model.ModelPackage.class);
        return immediatePackage;
    }
    /**
     * Gives the MOF-level name "Class", not the Java interface name.
     */
    public java.lang.String mdfGetMofName(){return "Class";}
    public java.lang.String refMofId()
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    /**
     * This is the type of the objects this proxy creates (MofClass), whereas mdfGetInterfaceClass
     * returns the proxy's own type (MofClassClass).
     */
    public java.lang.Class mdfGetInstanceInterfaceClass()
    {
        return javax.jmi.model.MofClass.class;
    }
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
        return javax.jmi.model.MofClassClass.class;
    }

    /**
     * Built once. It is a one-entry list holding the repository's MofClassClass meta object,
     * wrapped in MDFAllTypeCollection, and every later call returns the same collection.
     */
    private java.util.Collection allOfType = null;
    public java.util.Collection refAllOfType()
    {
        if(allOfType == null)
        {
            java.util.List cl = new java.util.ArrayList();
            cl.add(repository.getMetaObject_2(javax.jmi.model.MofClassClass.class));
            allOfType = new MDFAllTypeCollection(cl);
        }
        return allOfType;
    }
// ---- End of class MOFMofClassClassImpl ----
}
