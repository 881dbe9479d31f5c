/*
 * Implements the IsOfType association between a Classifier (the type end) and a TypedElement. It
 * keeps no link table of its own. Queries and changes read or change the classifier's
 * typedElements collection, and the type end is read from the typed element. The reflective
 * refLinkExists, refQuery, refAddLink and refRemoveLink methods check the argument types and then
 * delegate to exists, getType, getTypedElements, add and remove.
 */
package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.model.Classifier;
import javax.jmi.model.IsOfType;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.TypedElement;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFIsOfTypeImpl
    extends MDFAssociationImpl
    implements IsOfType
{
    /** Creates a new instance of MOFIsOfType */
    public MOFIsOfTypeImpl(MDFOutermostPackageImpl outermostPackage) {
        super(outermostPackage);
    }


    public Class mdfGetInterfaceClass()
    {
        return IsOfType.class;
    }


    private ModelPackage outermostPackageRef = null;

    /**
     * The outermost and the immediate package are the same ModelPackage metaobject, each cached on
     * first use.
     */
    public javax.jmi.reflect.RefPackage refOutermostPackage() {
        if (outermostPackageRef == null)
            outermostPackageRef =
                (ModelPackage) (repository.getMetaObject(ModelPackage.class));
        return outermostPackageRef;
    }

    private ModelPackage immediatePackageRef = null;

    public javax.jmi.reflect.RefPackage refImmediatePackage() {
        if (immediatePackageRef == null)
            immediatePackageRef =
                (ModelPackage) (repository.getMetaObject(ModelPackage.class));
        return immediatePackageRef;
    }

    
    public String mdfGetMofName() {
        return "IsOfType";
    }

    public String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    // RefAssociation
    public final boolean refLinkExists(Object end1, Object end2) {
        // Arguments of the wrong type, or given in swapped order, give false and not an exception.
        if ((end1 instanceof Classifier) && (end2 instanceof TypedElement))
            return exists((Classifier) end1, (TypedElement) end2);
        else
            return false;
    }


    public final java.util.Collection refQuery(Object fixedEnd, Object fixedEndValue) {
        // Fixing the type end with a typed element gives a one-element list holding that element's
        // type. Fixing the typedElements end with a classifier gives the classifier's collection.
        // A value of the wrong type throws TypeMismatchException, and an unknown end throws
        // InvalidCallException.
        if (checkQualifiedName(fixedEnd,  "Model", "IsOfType", "type")) {
            if (fixedEndValue instanceof TypedElement) {
                return java.util.Collections.singletonList( this.getType((TypedElement) fixedEndValue) );
            } else {
                throw new TypeMismatchException(null,null,null);
            }
        } else if (checkQualifiedName(fixedEnd,  "Model", "IsOfType", "typedElements")) {
            if (fixedEndValue instanceof Classifier) {
                return this.getTypedElements((Classifier) fixedEndValue);
            } else {
                throw new TypeMismatchException(null,null,null);
            }
        } else {
            throw new InvalidCallException(null);
        }
    }


    /**
     * Does the same as the overload above, but matches the end by its short name in place of its
     * metaobject.
     */
    public final java.util.Collection refQuery(String fixedEndName, Object fixedEndValue) {
        if ("type".equals(fixedEndName)) {
            if (fixedEndValue instanceof TypedElement) {
                return java.util.Collections.singletonList( this.getType((TypedElement) fixedEndValue) );
            } else {
                throw new TypeMismatchException(null,null,null);
            }
        } else if ("typedElements".equals(fixedEndName)) {
            if (fixedEndValue instanceof Classifier) {
                return this.getTypedElements((Classifier) fixedEndValue);
            } else {
                throw new TypeMismatchException(null,null,null);
            }
        } else {
            throw new InvalidCallException(null);
        }
    }


    public final void refRemoveLink(Object end1, Object end2) throws javax.jmi.reflect.NotFoundException {
        // Both ends are checked before casting, so a wrong type raises TypeMismatchException and
        // not ClassCastException. refAddLink below does the same.
        if (!(end1 instanceof Classifier))throw new TypeMismatchException(null,null,null);
        if (!(end2 instanceof TypedElement))throw new TypeMismatchException(null,null,null);
        this.remove( (Classifier) end1, (TypedElement) end2);
    }


    public final void refAddLink(Object end1, Object end2) {
        if (!(end1 instanceof Classifier))throw new TypeMismatchException(null,null,null);
        if (!(end2 instanceof TypedElement))throw new TypeMismatchException(null,null,null);
        this.add( (Classifier) end1, (TypedElement) end2);
    }


    // IsOfType
    public final boolean exists(Classifier type, TypedElement typedElement) {
        // Membership is checked only on the classifier side, through its typedElements collection.
        return ((MOFClassifierImpl) type).getTypedElements108().contains(typedElement);
    }


    public final java.util.Collection getTypedElements(Classifier type) {
        return ((MOFClassifierImpl) type).getTypedElements108();
    }


    /**
     * The typed element's stored type is read directly, so the result may be null.
     */
    public final Classifier getType(TypedElement typedElement) {
        return ((MOFTypedElementImplHelper) typedElement).getType107();
    }


    /**
     * Both add and remove act only through the classifier's typedElements collection. Neither
     * method touches the typed element directly.
     */
    public final void remove(Classifier type, TypedElement typedElement) {
        ((MOFClassifierImpl) type).getTypedElements108().remove(typedElement);
    }


    public final void add(Classifier type, TypedElement typedElement) {
        ((MOFClassifierImpl) type).getTypedElements108().add(typedElement);
    }
}
