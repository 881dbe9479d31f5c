/*
 * Class proxy for the MOF Association metaclass, built the same way as the other metaclass proxies
 * in this package. It creates Association instances through the repository, either bare or with
 * seven attribute values that also cover the derived flag. refCreateInstance maps a reflective
 * argument list onto one of these factories. Package lookups and the all-of-type collection are
 * fetched from the repository once and kept in fields of this proxy. Named feature access and
 * removal are handed to the MDFClassImpl superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.VisibilityKind;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFAssociationClassImpl extends MDFClassImpl
    implements AssociationClass
{

    public MOFAssociationClassImpl(MDFOutermostPackageImpl mdfoutermostpackageimpl)
    {
        super(mdfoutermostpackageimpl);
    }

    /**
     * Bare instance straight from the repository; no name, visibility or flags are assigned.
     */
    public final Association createAssociation()
    {
        return (Association)repository.create(Association.class);
    }

    /**
     * The repository result is cast to MOFAssociationImpl, so that class must be what the
     * repository creates for Association. The inherited attributes are set first and isDerived
     * last.
     */
    public final Association createAssociation(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility, 
            boolean isDerived)
    {
        MOFAssociationImpl mofassociationimpl = (MOFAssociationImpl)repository.create(javax.jmi.model.Association.class);
        mofassociationimpl.setName(name);
        mofassociationimpl.setAnnotation(annotation);
        mofassociationimpl.setRoot(isRoot);
        mofassociationimpl.setLeaf(isLeaf);
        mofassociationimpl.setAbstract(isAbstract);
        mofassociationimpl.setVisibility(visibility);
        mofassociationimpl.setDerived(isDerived);
        return mofassociationimpl;
    }

    public Object refGetValue(RefObject refobject)
    {
        return super.refGetValue(refobject);
    }

    public Object refGetValue(String s)
    {
        return mdfGetValue(s);
    }

    public void refSetValue(RefObject refobject, Object obj)
    {
        super.refSetValue(refobject, obj);
    }

    public void refSetValue(String s, Object obj)
    {
        mdfSetValue(s, obj);
    }

    public Object refInvokeOperation(RefObject refobject, List list)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String s, List list)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Null throws NullPointerException and an empty list yields a bare Association. Seven values
     * map by index: 0 name, 1 annotation, 2 root, 3 leaf, 4 abstract, 5 visibility, 6 derived.
     * Example: a six-value list, which the alias-type proxy would accept, throws
     * WrongSizeException here. Null Booleans fail on unboxing.
     */
    public RefObject refCreateInstance(List list)
    {
        if(list == null)
            throw new NullPointerException();
        if(list.size() == 0)
            return createAssociation();
        if(list.size() != 7)
            throw new WrongSizeException(null);
        else
            return createAssociation((String)list.get(0), (String)list.get(1), ((Boolean)list.get(2)).booleanValue(), ((Boolean)list.get(3)).booleanValue(), ((Boolean)list.get(4)).booleanValue(), (VisibilityKind)list.get(5), ((Boolean)list.get(6)).booleanValue());
    }

    /**
     * This metaclass defines no structure types: a null name throws NullPointerException and any
     * other name throws TypeMismatchException.
     */
    public RefStruct refCreateStruct(String s, List list)
    {
        if(s == null)
            throw new NullPointerException();
        else
            throw new TypeMismatchException(null, null, null);
    }

    public RefStruct refCreateStruct(RefObject refobject, List list)
    {
        if(refobject == null)
            throw new NullPointerException();
        else
            throw new TypeMismatchException(null, null, null);
    }

    /**
     * Enumerations are handled like structures; only the null check differs from the mismatch
     * result.
     */
    public RefEnum refCreateEnum(String s, String s1)
    {
        if(s == null)
            throw new NullPointerException();
        else
            throw new TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(RefObject refobject, String s)
    {
        if(refobject == null)
            throw new NullPointerException();
        else
            throw new TypeMismatchException(null, null, null);
    }

    /**
     * The first call fetches ModelPackage from the repository and caches it; the immediate-package
     * method returns the same meta object through its own cache field.
     */
    public RefPackage refOutermostPackage()
    {
        if(outermostPackageCache == null)
            outermostPackageCache = (ModelPackage)repository.getMetaObject(javax.jmi.model.ModelPackage.class);
        return outermostPackageCache;
    }

    public RefPackage refImmediatePackage()
    {
        if(immediatePackageCache == null)
            immediatePackageCache = (ModelPackage)repository.getMetaObject(javax.jmi.model.ModelPackage.class);
        return immediatePackageCache;
    }

    /**
     * Reported MOF name of the instances' metaclass.
     */
    public String mdfGetMofName()
    {
        return "Association";
    }

    public String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Interface of the objects this proxy creates; mdfGetInterfaceClass below names the proxy's
     * own interface.
     */
    public Class mdfGetInstanceInterfaceClass()
    {
        return Association.class;
    }

    public void mdfAddValueBefore(String s, Object obj, Object obj1)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(String s, Object obj, Object obj1)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object mdfInvokeOperation(String s, List list)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInterfaceClass()
    {
        return AssociationClass.class;
    }

    /**
     * On first use a one-element list holding this proxy's meta object from the repository is
     * wrapped in an MDFAllTypeCollection. That single collection object is returned on every later
     * call.
     */
    public Collection refAllOfType()
    {
        if(allOfTypeCache == null)
        {
            List arraylist = new ArrayList();
            arraylist.add(repository.getMetaObject(javax.jmi.model.AssociationClass.class));

            allOfTypeCache = new MDFAllTypeCollection(arraylist);
        }

        return allOfTypeCache;
    }

    /**
     * Named feature writes, reads, type queries and removals are passed unchanged to the
     * superclass, since this proxy defines no features of its own.
     */
    public void mdfSetValue(String s, Object obj)
    {
        super.mdfSetValue(s, obj);
    }

    public void mdfSetValueByID(int i, Object obj)
    {
        switch(i)
        {
        default:
            break;
        }
    }

    public Class mdfGetFeatureElementType(String s)
    {
        return super.mdfGetFeatureElementType(s);
    }

    public Class mdfGetFeatureType(String s)
    {
        return super.mdfGetFeatureType(s);
    }

    public Object mdfGetValue(String s)
    {
        return super.mdfGetValue(s);
    }

    public void mdfGetReferences(Map map)
    {
        super.mdfGetReferences(map);
    }

    public void mdfRemoveValue(String s, Object obj)
    {
        super.mdfRemoveValue(s, obj);
    }

    /**
     * Package caches are never cleared once filled.
     */
    private ModelPackage outermostPackageCache;
    private ModelPackage immediatePackageCache;
    /**
     * Lazily built by refAllOfType.
     */
    private Collection allOfTypeCache;

}
