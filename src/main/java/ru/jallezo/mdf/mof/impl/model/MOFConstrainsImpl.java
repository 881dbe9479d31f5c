/*
 * Implements the Constrains association, which links a Constraint to the ModelElements it
 * constrains. No links are stored here: add, remove and exists work on the constraint's
 * `getConstrainedElement135` collection, and the reverse query reads the model element's
 * `getConstraint136` collection. The reflective entry points check the argument types and the end
 * name, then call these typed methods. The package lookups are fetched from the repository on
 * first use and cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;

import javax.jmi.model.Constrains;
import javax.jmi.model.Constraint;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelPackage;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.NotFoundException;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

@SuppressWarnings("rawtypes")
public class MOFConstrainsImpl
    extends MDFAssociationImpl
    implements Constrains
{

    public MOFConstrainsImpl(MDFOutermostPackageImpl i_outermostPackage)
    {
        super(i_outermostPackage);
    }

    public java.lang.Class mdfGetInterfaceClass()
    {
        return Constrains.class;
    }

    /**
     * Both package fields cache the same `ModelPackage` meta-object, each filled on its first
     * lookup that returns non-null.
     */
    private ModelPackage outermostPackage = null;
    public javax.jmi.reflect.RefPackage refOutermostPackage()
    {
        if (outermostPackage == null) {
            outermostPackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return outermostPackage;
    }

    private ModelPackage immediatePackage = null;

    public javax.jmi.reflect.RefPackage refImmediatePackage()
    {
        if (immediatePackage == null) {
            immediatePackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return immediatePackage;
    }

    public java.lang.String mdfGetMofName()
    {
        return "Constrains";
    }

    public java.lang.String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public final boolean refLinkExists(Object i_fro, Object i_to)
    {
        // Wrong argument types give false instead of an exception, unlike `refAddLink` and
        // `refRemoveLink`.
        if(i_fro instanceof Constraint && i_to instanceof ModelElement)
        {
            return exists((Constraint) i_fro, (ModelElement) i_to);
        }
        else
        {
            return false;
        }
    }

    public final Collection refQuery(java.lang.Object i_attrName, java.lang.Object i_arg)
    {
        // The end is chosen by qualified name. The constraint end is reached from a ModelElement
        // and returns its constraints; the constrainedElement end is reached from a Constraint and
        // returns its elements. A wrong argument type throws `TypeMismatchException`, and an
        // unknown end throws `InvalidCallException`.
        if (checkQualifiedName(i_attrName, "Model", "Constrains", "constraint"))
        {
            if(i_arg instanceof ModelElement)
            {
                return getConstraint((ModelElement) i_arg);
            }
            else {
                throw new TypeMismatchException(null, null, null);
            }
        }
        else
        if (checkQualifiedName(i_attrName, "Model", "Constrains", "constrainedElement"))
        {
            if(i_arg instanceof Constraint)
            {
                return getConstrainedElement((Constraint) i_arg);
            }
            else {
                throw new TypeMismatchException(null, null, null);
            }
        }
        else {
            throw new InvalidCallException(null);
        }
    }

    /**
     * Same dispatch as the meta-object form, keyed by the bare end name; for example,
     * ('constraint', someConstraint) throws `TypeMismatchException` because that end expects a
     * ModelElement.
     */
    public final Collection refQuery(String i_attrName, java.lang.Object i_arg)
    {
        if ("constraint".equals(i_attrName))
        {
            if(i_arg instanceof ModelElement)
            {
                return getConstraint((ModelElement) i_arg);
            }
            else {
                throw new TypeMismatchException(null, null, null);
            }
        }
        else
        if ("constrainedElement".equals(i_attrName))
        {
            if(i_arg instanceof Constraint)
            {
                return getConstrainedElement((Constraint) i_arg);
            }
            else {
                throw new TypeMismatchException(null, null, null);
            }
        }
        else {
            throw new InvalidCallException(null);
        }
    }


    public final void refRemoveLink(java.lang.Object i_fro, java.lang.Object i_to) throws NotFoundException
    {
        // Both ends are type-checked before anything changes, so a bad second argument leaves the
        // links as they were.
        if (!(i_fro instanceof Constraint)) {
            throw new TypeMismatchException(null, null, null);
        }
        if (!(i_to instanceof ModelElement)) {
            throw new TypeMismatchException(null, null, null);
        }
        remove((Constraint) i_fro, (ModelElement) i_to);
    }

    public final void refAddLink(java.lang.Object i_fro, java.lang.Object i_to)
    {
        if (!(i_fro instanceof Constraint)) {
            throw new TypeMismatchException(null, null, null);
        }
        if (!(i_to instanceof ModelElement)) {
            throw new TypeMismatchException(null, null, null);
        }
        add((Constraint) i_fro, (ModelElement) i_to);
    }

    /**
     * Reads only the constraint side; the Constraint must be a `MOFConstraintImpl`, or the cast
     * throws `ClassCastException`.
     */
    public final boolean exists(Constraint i_p_Constraint_1, ModelElement i_p_ModelElement_2)
    {
        return ((MOFConstraintImpl)i_p_Constraint_1).getConstrainedElement135().contains(i_p_ModelElement_2);
    }

    public final Collection getConstrainedElement(Constraint i_p_Constraint_1)
    {
        // Returns the constraint's own collection, with no copy made here, so it is the same
        // collection that add and remove change.
        return ((MOFConstraintImpl)i_p_Constraint_1).getConstrainedElement135();
    }

    public final Collection getConstraint(ModelElement i_p_ModelElement_2)
    {
        // The reverse end is read from the model element's `getConstraint136` collection; the cast
        // needs a `MOFModelElementImpl`.
        return ((MOFModelElementImpl)i_p_ModelElement_2).getConstraint136();
    }

    /**
     * Removal, like addition and exists, goes through the constraint's collection, so all three
     * see the same set of links.
     */
    public final void remove(Constraint i_p_Constraint_1, ModelElement i_p_ModelElement_2)
    {
        ((MOFConstraintImpl)i_p_Constraint_1).getConstrainedElement135().remove(i_p_ModelElement_2);
    }

    public final void add(Constraint i_p_Constraint_1, ModelElement i_p_ModelElement_2)
    {
        ((MOFConstraintImpl)i_p_Constraint_1).getConstrainedElement135().add(i_p_ModelElement_2);
    }
}
