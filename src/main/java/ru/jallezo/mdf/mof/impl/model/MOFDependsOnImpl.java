package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.model.DependsOn;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelPackage;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Association DependsOn between two ModelElements, with ends "dependent" and "provider". Links are
 * not stored here; they are read from MOFModelElementImpl through getProvider144 and
 * getDependent145.
 */
public class MOFDependsOnImpl
    extends MDFAssociationImpl
    implements DependsOn
{
    public MOFDependsOnImpl(MDFOutermostPackageImpl outermostPackage)
    {
        super(outermostPackage);
    }

    public java.lang.Class mdfGetInterfaceClass() { return DependsOn.class; }

    private ModelPackage outermostPackageCache = null;

    public javax.jmi.reflect.RefPackage refOutermostPackage() {
        if (outermostPackageCache == null) {
            outermostPackageCache = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return outermostPackageCache;
    }

    private ModelPackage immediatePackageCache = null;

    public javax.jmi.reflect.RefPackage refImmediatePackage() {
        if (immediatePackageCache == null) {
            immediatePackageCache = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return immediatePackageCache;
    }

//// MDF extension

    public String mdfGetMofName() {
        return "DependsOn";
    }

// Inherited from RefBaseObject

    public java.lang.String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

// Inherited from RefAssociation

    public final boolean refLinkExists(Object fromEnd, Object toEnd) {
        // If either end is not a ModelElement, null included, this answers false instead of
        // throwing.
        if ((fromEnd instanceof ModelElement) && (toEnd instanceof ModelElement)) {
            return exists(
                        (ModelElement) fromEnd,
                        (ModelElement) toEnd
            );
        }
        return false;
    }

    public final java.util.Collection refQuery(Object otherEnd, Object thisEnd) {
        // otherEnd names the end to return and thisEnd is the known object. For example, asking
        // for "dependent" with an element X returns the dependents of X, meaning the elements that
        // have X as a provider.
        if (checkQualifiedName(otherEnd, "Model", "DependsOn", "dependent")) {
            if (thisEnd instanceof ModelElement) {
                return getDependent(
                            (ModelElement) thisEnd
                );
            } else {
                 // insert code to determine whether this object is one of the 
                 // other end objects of this association type.
                  throw new TypeMismatchException(null, null, null);
            }
        } else if (checkQualifiedName(otherEnd, "Model", "DependsOn", "provider")) {
            if (thisEnd instanceof ModelElement) {
                return getProvider(
                            (ModelElement) thisEnd
                );
            } else {
                 // insert code to determine whether this object is one of the 
                 // other end objects of this association type.
                  throw new TypeMismatchException(null, null, null);
            }
        } else {
              // insert code to determine whether this is a valid name of one of  
              // the other ends of this Association for a mutable end
              throw new InvalidCallException(null);
        }
    }

    public final java.util.Collection refQuery(String otherEnd, Object thisEnd) {
        // A bare end name is compared here, not a qualified one. A null otherEnd matches neither
        // branch and ends in InvalidCallException.
        if ("dependent".equals(otherEnd)) {
            if (thisEnd instanceof ModelElement) {
                return getDependent(
                            (ModelElement) thisEnd
                );
            } else {
                 // insert code to determine whether this object is one of the 
                 // other end objects of this association type.
                  throw new TypeMismatchException(null, null, null);
            }
        } else if ("provider".equals(otherEnd)) {
            if (thisEnd instanceof ModelElement) {
                return getProvider(
                            (ModelElement) thisEnd
                );
            } else {
                 // insert code to determine whether this object is one of the 
                 // other end objects of this association type.
                  throw new TypeMismatchException(null, null, null);
            }
        } else {
              // insert code to determine whether this is a valid name of one of  
              // the other ends of this Association for a mutable end
              throw new InvalidCallException(null);
        }
    }

    public final void refRemoveLink(Object fromEnd, Object toEnd)
            throws javax.jmi.reflect.NotFoundException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public final void refAddLink(Object fromEnd, Object toEnd) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

// Inherited from Association

    public final boolean exists(ModelElement dependent, ModelElement provider) {
        // The link is checked only from the dependent side. The cast means any ModelElement not
        // backed by MOFModelElementImpl throws ClassCastException, and a null dependent throws
        // NullPointerException.
        return ((MOFModelElementImpl) dependent).getProvider144().contains(provider);
    }

    public final java.util.Collection getProvider(ModelElement dependent) {
        // Gives back the collection the element itself returns; nothing is copied here.
        return ((MOFModelElementImpl) dependent).getProvider144();
    }

    public final java.util.Collection getDependent(ModelElement provider) {
        return ((MOFModelElementImpl) provider).getDependent145();
    }
}
