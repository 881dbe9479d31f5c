package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.Reference;
import javax.jmi.model.RefersTo;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Association between Reference (end "referent") and AssociationEnd (end "referencedEnd"). Links
 * are read and changed through the association end's referent collection (feature 100), and the
 * referenced end is read from the reference.
 */
public class MOFRefersToImpl
    extends MDFAssociationImpl
    implements RefersTo
{
    public MOFRefersToImpl(MDFOutermostPackageImpl outermostPackage) {
        super(outermostPackage);
    }


    public Class mdfGetInterfaceClass()
    {
        return RefersTo.class;
    }


    private ModelPackage outermostPackageRef = null;

    /**
     * The outermost and immediate packages both resolve to the ModelPackage meta object. Each is
     * cached in its own field on the first call.
     */
    public javax.jmi.reflect.RefPackage refOutermostPackage() {
        if (outermostPackageRef == null)
            outermostPackageRef =
                (ModelPackage) (repository.getMetaObject_2(ModelPackage.class));
        return outermostPackageRef;
    }

    private ModelPackage immediatePackageRef = null;

    public javax.jmi.reflect.RefPackage refImmediatePackage() {
        if (immediatePackageRef == null)
            immediatePackageRef =
                (ModelPackage) (repository.getMetaObject_2(ModelPackage.class));
        return immediatePackageRef;
    }


    public String mdfGetMofName() {
        return "RefersTo";
    }

    public String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    // RefAssociation
    public final boolean refLinkExists(Object end1, Object end2) {
        // Ends of the wrong type give false here, whereas refAddLink and refRemoveLink throw
        // TypeMismatchException.
        if ((end1 instanceof Reference) && (end2 instanceof AssociationEnd))
            return exists((Reference) end1, (AssociationEnd) end2);
        else
            return false;
    }


    /**
     * The end name chooses which end is returned, and fixedEndValue must belong to the other end.
     * Example: "referencedEnd" with a Reference returns a one-element list holding its referenced
     * end. Any other end name throws InvalidCallException.
     */
    public final java.util.Collection refQuery(Object fixedEnd, Object fixedEndValue) {
        // The qualified form is Model.RefersTo plus the end name. The string overload below
        // matches the same end names without qualification.
        if (checkQualifiedName(fixedEnd, "Model", "RefersTo", "referencedEnd")) {
            if (fixedEndValue instanceof Reference) {
                // The list holds null when the reference has no referenced end set.
                return java.util.Collections.singletonList(this.getReferencedEnd((Reference) fixedEndValue));
            } else {
                throw new TypeMismatchException(null, null, null);
            }
        } else if (checkQualifiedName(fixedEnd, "Model", "RefersTo", "referent")) {
            if (fixedEndValue instanceof AssociationEnd) {
                // The end's referent collection is returned as it is, while the other branch
                // builds a new one-element list.
                return this.getReferent((AssociationEnd) fixedEndValue);
            } else {
                throw new TypeMismatchException(null, null, null);
            }
        } else {
            // The value's type is checked only after an end name has matched, so an unknown name
            // always gives InvalidCallException, whatever the value.
            throw new InvalidCallException(null);
        }
    }


    /**
     * Same rules as the RefObject overload, but the end is matched by its plain name.
     */
    public final java.util.Collection refQuery(String fixedEndName, Object fixedEndValue) {
        if ("referencedEnd".equals(fixedEndName)) {
            if (fixedEndValue instanceof Reference) {
                return java.util.Collections.singletonList(this.getReferencedEnd((Reference) fixedEndValue));
            } else {
                throw new TypeMismatchException(null, null, null);
            }
        } else if ("referent".equals(fixedEndName)) {
            if (fixedEndValue instanceof AssociationEnd) {
                return this.getReferent((AssociationEnd) fixedEndValue);
            } else {
                throw new TypeMismatchException(null, null, null);
            }
        } else {
            throw new InvalidCallException(null);
        }
    }


    /**
     * The order is Reference then AssociationEnd. Both are checked before anything is changed.
     */
    public final void refRemoveLink(Object end1, Object end2) throws javax.jmi.reflect.NotFoundException {
        if (!(end1 instanceof Reference)) throw new TypeMismatchException(null, null, null);
        if (!(end2 instanceof AssociationEnd)) throw new TypeMismatchException(null, null, null);
        this.remove((Reference) end1, (AssociationEnd) end2);
    }


    /**
     * The type checks and their order are the same as in refRemoveLink. The link is then added
     * through the end's referent collection.
     */
    public final void refAddLink(Object end1, Object end2) {
        if (!(end1 instanceof Reference)) throw new TypeMismatchException(null, null, null);
        if (!(end2 instanceof AssociationEnd)) throw new TypeMismatchException(null, null, null);
        this.add((Reference) end1, (AssociationEnd) end2);
    }


    // RefersTo
    public final boolean exists(Reference referent, AssociationEnd referencedEnd) {
        // Membership is answered from the association end side only.
        return ((MOFAssociationEndImpl) referencedEnd).getReferent100().contains(referent);
    }


    /**
     * Reads the reference's own end.
     */
    public final AssociationEnd getReferencedEnd(Reference referent) {
        // The cast requires a MOFReferenceImpl, and the read goes through getReferencedEnd102, so
        // checkExists applies.
        return ((MOFReferenceImpl) referent).getReferencedEnd102();
    }


    public final java.util.Collection getReferent(AssociationEnd referencedEnd) {
        return ((MOFAssociationEndImpl) referencedEnd).getReferent100();
    }


    /**
     * The link is added through the association end's referent collection, whose callbacks set the
     * reference's referenced end; remove works the same way.
     */
    public final void add(Reference referent, AssociationEnd referencedEnd) {
        ((MOFAssociationEndImpl) referencedEnd).getReferent100().add(referent);
    }


    public final void remove(Reference referent, AssociationEnd referencedEnd) {
        ((MOFAssociationEndImpl) referencedEnd).getReferent100().remove(referent);
    }
}
