/*
 * Class proxy for the AliasType metaclass in the MOF model repository. It creates alias-type
 * instances through the shared repository, either with no attributes set or with six attribute
 * values applied in a fixed order, and answers reflective questions about the metaclass.
 * refCreateInstance turns a reflective argument list into one of the two factory calls. Package
 * lookups and the all-of-type collection are fetched from the repository on first use and then
 * kept in per-proxy fields. Generic feature access by name is handed to the MDFClassImpl
 * superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AliasType;
import javax.jmi.model.AliasTypeClass;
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

public class MOFAliasTypeClassImpl extends MDFClassImpl
    implements AliasTypeClass
{

    public MOFAliasTypeClassImpl(MDFOutermostPackageImpl mdfoutermostpackageimpl)
    {
        super(mdfoutermostpackageimpl);
    }

    /**
     * Returns a fresh instance from the repository with no attributes assigned; the cast relies on
     * the repository producing an AliasType for this key.
     */
    public final AliasType createAliasType()
    {
        return (AliasType)repository.create(AliasType.class);
    }

    /**
     * The repository result is cast to the concrete MOFAliasTypeImpl, so the repository must hand
     * out that class for AliasType. Each setter is then applied in turn before the object is
     * returned.
     */
    public final AliasType createAliasType(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility)
    {
        MOFAliasTypeImpl mofaliastypeimpl = (MOFAliasTypeImpl)repository.create(javax.jmi.model.AliasType.class);
        mofaliastypeimpl.setName(name);
        mofaliastypeimpl.setAnnotation(annotation);
        mofaliastypeimpl.setRoot(isRoot);
        mofaliastypeimpl.setLeaf(isLeaf);
        mofaliastypeimpl.setAbstract(isAbstract);
        mofaliastypeimpl.setVisibility(visibility);
        return mofaliastypeimpl;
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
     * A null list throws NullPointerException and an empty list gives a bare instance. Exactly six
     * values are read by position: 0 name, 1 annotation, 2 to 4 Booleans for root, leaf and
     * abstract, 5 visibility. Any other size, for example a list of 7, throws WrongSizeException.
     * A null in positions 2 to 4 fails on unboxing, and a value of the wrong type fails on the
     * cast.
     */
    public RefObject refCreateInstance(List list)
    {
        if(list == null)
            throw new NullPointerException();
        if(list.size() == 0)
            return createAliasType();
        if(list.size() != 6)
            throw new WrongSizeException(null);
        else
            return createAliasType((String)list.get(0), (String)list.get(1), ((Boolean)list.get(2)).booleanValue(), ((Boolean)list.get(3)).booleanValue(), ((Boolean)list.get(4)).booleanValue(), (VisibilityKind)list.get(5));
    }

    /**
     * No structure types are created by this proxy, so a non-null type name is rejected with
     * TypeMismatchException and a null name gives NullPointerException.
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
     * Enumerations are handled like structures: null yields NullPointerException and any other
     * name yields TypeMismatchException.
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
     * Resolved once from the repository and reused on later calls; the immediate package below
     * resolves to the same ModelPackage meta object.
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
     * MOF name reported for this metaclass proxy, as opposed to the Java interfaces returned
     * below.
     */
    public String mdfGetMofName()
    {
        return "AliasType";
    }

    public String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Interface implemented by instances this proxy creates, while mdfGetInterfaceClass gives the
     * interface of the proxy itself.
     */
    public Class mdfGetInstanceInterfaceClass()
    {
        return AliasType.class;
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
        return AliasTypeClass.class;
    }

    /**
     * The first call builds an MDFAllTypeCollection seeded with a single entry, this proxy's meta
     * object from the repository. Later calls return that same collection object.
     */
    public Collection refAllOfType()
    {
        if(allOfTypeCache == null)
        {
            List arraylist = new ArrayList();
            arraylist.add(repository.getMetaObject(javax.jmi.model.AliasTypeClass.class));

            allOfTypeCache = new MDFAllTypeCollection(arraylist);
        }

        return allOfTypeCache;
    }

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
     * Package caches start null and are filled on first lookup; nothing resets them afterwards.
     */
    private ModelPackage outermostPackageCache;
    private ModelPackage immediatePackageCache;
    /**
     * Built lazily by refAllOfType and shared by all its later callers.
     */
    private Collection allOfTypeCache;

}
