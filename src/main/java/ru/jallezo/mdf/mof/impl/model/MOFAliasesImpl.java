/*
 * Association object for the MOF Aliases association, which links an Import to the Namespace it
 * imports. No link table is kept here. The imported end is read from the Import through
 * getImported118, and the importer end from the Namespace's getImporter collection, so queries and
 * removals act on those objects directly. refQuery takes either a qualified end object or the
 * plain end name "importer" or "imported". Package lookups are cached on first use.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.Collections;

import javax.jmi.model.Aliases;
import javax.jmi.model.Import;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.Namespace;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.NotFoundException;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFAliasesImpl extends MDFAssociationImpl
    implements Aliases
{

    public MOFAliasesImpl(MDFOutermostPackageImpl mdfoutermostpackageimpl)
    {
        super(mdfoutermostpackageimpl);
    }

    public Class mdfGetInterfaceClass()
    {
        return Aliases.class;
    }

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

    public String mdfGetMofName()
    {
        return "Aliases";
    }

    public String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Arguments of the wrong types give false rather than an exception; matching types are checked
     * by exists.
     */
    public final boolean refLinkExists(Object obj, Object obj1)
    {
        if((obj instanceof Import) && (obj1 instanceof Namespace))
            return exists((Import)obj, (Namespace)obj1);
        else
            return false;
    }

    /**
     * checkQualifiedName decides which end obj names, the Model/Aliases "importer" or "imported"
     * end. Querying importers with a Namespace returns that namespace's importer collection
     * itself. Querying with an Import returns a one-element list holding its imported namespace. A
     * wrong argument type throws TypeMismatchException, and an unknown end throws
     * InvalidCallException.
     */
    public final Collection refQuery(Object obj, Object obj1)
    {
        if(checkQualifiedName(obj, "Model", "Aliases", "importer"))
        {
            if(obj1 instanceof Namespace)
                return getImporter((Namespace)obj1);
            else
                throw new TypeMismatchException(null, null, null);
        }
        if(checkQualifiedName(obj, "Model", "Aliases", "imported"))
        {
            if(obj1 instanceof Import)
                return Collections.singletonList(getImported((Import)obj1));
            else
                throw new TypeMismatchException(null, null, null);
        } else
        {
            throw new InvalidCallException(null);
        }
    }

    /**
     * Same dispatch by plain end name. Example: if import imp points at namespace ns,
     * refQuery("imported", imp) gives [ns], and refQuery("importer", ns) gives ns's importer
     * collection, which contains imp.
     */
    public final Collection refQuery(String s, Object obj)
    {
        if("importer".equals(s))
            if(obj instanceof Namespace)
                return getImporter((Namespace)obj);
            else
                throw new TypeMismatchException(null, null, null);
        if("imported".equals(s))
            if(obj instanceof Import)
                return Collections.singletonList(getImported((Import)obj));
            else
                throw new TypeMismatchException(null, null, null);
        else
            throw new InvalidCallException(null);
    }

    /**
     * Both ends are type-checked, the Import first, before the Namespace's importer collection is
     * changed.
     */
    public final void refRemoveLink(Object obj, Object obj1)
        throws NotFoundException
    {
        if(!(obj instanceof Import))
            throw new TypeMismatchException(null, null, null);
        if(!(obj1 instanceof Namespace))
        {
            throw new TypeMismatchException(null, null, null);
        } else
        {
            remove((Import)obj, (Namespace)obj1);
            return;
        }
    }

    public final void refAddLink(Object obj, Object obj1)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Uses identity comparison against the Import's imported namespace; the cast requires a
     * MOFImportImpl.
     */
    public final boolean exists(Import import1, Namespace namespace)
    {
        if(((MOFImportImpl)import1).getImported118() == namespace)
            return true;
        else
            return false;
    }

    public final Namespace getImported(Import import1)
    {
        return ((MOFImportImpl)import1).getImported118();
    }

    /**
     * Returns the Namespace's own importer collection, so changes made by the caller act on the
     * namespace directly.
     */
    public final Collection getImporter(Namespace namespace)
    {
        return ((MOFNamespaceImplHelper)namespace).getImporter();
    }

    /**
     * Both remove and add edit only the Namespace's importer collection; the cast requires a
     * MOFNamespaceImplHelper.
     */
    public final void remove(Import import1, Namespace namespace)
    {
        ((MOFNamespaceImplHelper)namespace).getImporter().remove(import1);
    }

    public final void add(Import import1, Namespace namespace)
    {
        ((MOFNamespaceImplHelper)namespace).getImporter().add(import1);
    }

    /**
     * Filled on the first package lookup and reused afterwards.
     */
    private ModelPackage outermostPackageCache;
    private ModelPackage immediatePackageCache;
}
