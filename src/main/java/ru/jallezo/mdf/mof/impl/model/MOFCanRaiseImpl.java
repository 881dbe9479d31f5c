/*
 * Implements the CanRaise association between Operation and MofException without storing links
 * itself. A link is an entry in the operation's except list (getExcept112), and the reverse end is
 * read from the exception's getOperation111 collection. Reflective entry points check argument
 * types, throwing TypeMismatchException on a mismatch, then call the typed exists, add, remove and
 * query methods.
 */
package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.model.CanRaise;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofException;
import javax.jmi.model.Operation;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFCanRaiseImpl extends MDFAssociationImpl 
                        implements CanRaise
{
    public MOFCanRaiseImpl(MDFOutermostPackageImpl p) {
        super(p);
    }
    public Class mdfGetInterfaceClass() {
        return CanRaise.class;
    }
    /**
     * Both package lookups resolve to the ModelPackage metaobject and are cached after the first
     * call.
     */
    private ModelPackage outermostPackage = null;
    public RefPackage refOutermostPackage() {
        if (outermostPackage == null) {
            outermostPackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
        }
        return outermostPackage;
    }
    private ModelPackage immediatePackage = null;
    public RefPackage refImmediatePackage() {
        if (immediatePackage == null) {
            immediatePackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
        }
        return immediatePackage;
    }
    public String mdfGetMofName() {
        return "CanRaise";
    }
    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    /**
     * Returns false for ends of the wrong types rather than throwing, unlike refAddLink and
     * refRemoveLink.
     */
    public final boolean refLinkExists(Object end1, Object end2) {
        if (end1 instanceof Operation && 
            end2 instanceof MofException) 
        {
            return exists((Operation) end1, (MofException) end2);
        }
        return false;
    }
    /**
     * end1 names the end whose objects are returned, matched by the qualified name
     * Model.CanRaise.operation or Model.CanRaise.except, and end2 is the object at the other end.
     * For example, end1 naming except with an Operation as end2 returns that operation's except
     * list. An unrecognised end gives InvalidCallException.
     */
    public final java.util.Collection refQuery(Object end1, Object end2) {
        // operation
        if (checkQualifiedName(end1, "Model", "CanRaise", "operation")) {
            if (end2 instanceof MofException) {
                return getOperation((MofException) end2);
            }
            throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
         }
        // except
        if (checkQualifiedName(end1, "Model", "CanRaise", "except")) {
            if (end2 instanceof Operation) {
                return getExcept((Operation) end2);
            }
            throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
         }
        throw new javax.jmi.reflect.InvalidCallException(null);
    }
    /**
     * Same rules as the other refQuery, but the end is given by its simple name, "operation" or
     * "except".
     */
    public final java.util.Collection refQuery(String endName, Object end) {
        // operation
        if ("operation".equals(endName)) {
            if (end instanceof MofException) {
                return getOperation((MofException) end);
            }
            throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
        }
        // except
        if ("except".equals(endName)) {
            if (end instanceof Operation) {
                return getExcept((Operation) end);
            }
            throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
        }
        throw new javax.jmi.reflect.InvalidCallException(null);
    }
    public final void refRemoveLink(Object end1, Object end2) 
        throws javax.jmi.reflect.NotFoundException
    {
        if (!(end1 instanceof Operation))
            throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
        if (!(end2 instanceof MofException))
            throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
        remove((Operation) end1, (MofException) end2);
    }
    public final void refAddLink(Object end1, Object end2) {
        if (!(end1 instanceof Operation))
            throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
        if (!(end2 instanceof MofException))
            throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
        add((Operation) end1, (MofException) end2);
    }
    // association ops
    public final boolean exists(Operation operation, MofException exception) {
        // A link exists exactly when the exception is a member of the operation's except list.
        return ((MOFOperationImpl) operation).getExcept112().contains(exception);
    }
    public final java.util.List getExcept(Operation operation) {
        return ((MOFOperationImpl) operation).getExcept112();
    }
    public final java.util.Collection getOperation(MofException exception) {
        // The operation end is read from the exception's own collection rather than derived from
        // the except lists.
        return ((MOFMofExceptionImpl) exception).getOperation111();
    }
    /**
     * Links are created and dropped only by editing the operation's except list. This class writes
     * nothing to the exception side.
     */
    public final void remove(Operation operation, MofException exception) {
        ((MOFOperationImpl) operation).getExcept112().remove(exception);
    }
    public final void add(Operation operation, MofException exception) {
        ((MOFOperationImpl) operation).getExcept112().add(exception);
    }
}
