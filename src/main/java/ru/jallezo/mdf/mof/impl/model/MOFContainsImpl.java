/*
 * Implements the MOF Contains association between a Namespace container and its ModelElement
 * contents, with no link state of its own. Every query and change reads or edits the namespace's
 * contained-element list from getContainedElement117 on MOFNamespaceImplHelper. Container lookup
 * reads getContainer119 on the element. The reflective entry points check the end types and then
 * call the typed methods. Both package lookups resolve to the repository's ModelPackage and are
 * cached on first call.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.jmi.model.Contains;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.Namespace;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.NotFoundException;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFContainsImpl extends MDFAssociationImpl implements Contains
{
	public MOFContainsImpl(MDFOutermostPackageImpl op) {
		super(op);
	}


  public Class mdfGetInterfaceClass()
  {
    return Contains.class;
  }


  /**
   * Cached after the first lookup; refImmediatePackage resolves to the same ModelPackage meta
   * object.
   */
  private ModelPackage outermostPackage = null;
  public RefPackage refOutermostPackage() {
    return outermostPackage == null ?
        (outermostPackage = (ModelPackage)repository.getMetaObject(ModelPackage.class)) :
        outermostPackage;
  }

  private ModelPackage immediatePackage = null;
  public RefPackage refImmediatePackage() {
    return immediatePackage == null ?
        (immediatePackage = (ModelPackage)repository.getMetaObject(ModelPackage.class)) :
        immediatePackage;
  }

  public String mdfGetMofName() {
    return "Contains";
  }

  public String refMofId() {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }


    /**
     * Wrong end types yield false here instead of the TypeMismatchException that refAddLink and
     * refRemoveLink throw.
     */
    public final boolean refLinkExists(Object end1, Object end2) {
        if ((end1 instanceof Namespace) && (end2 instanceof ModelElement)) {
            return exists((Namespace) end1, (ModelElement) end2);
        } else {
            return false;
        }
    }

    /**
     * The qualifier names the end being asked for. "container" with a ModelElement yields a
     * one-item list holding that element's container. "containedElement" with a Namespace yields
     * the namespace's contained list. A wrong argument type throws TypeMismatchException, and any
     * other qualifier throws InvalidCallException.
     */
    public final Collection refQuery(Object argumentQualifier, Object argument) {
        if (checkQualifiedName(argumentQualifier, "Model", "Contains", "container")) {
            if (argument instanceof ModelElement) {
                return Collections.singletonList(getContainer((ModelElement) argument));
            } else {
                throw new TypeMismatchException(null, null, null);
            }

        } else if (checkQualifiedName(argumentQualifier, "Model", "Contains", "containedElement")) {
            if (argument instanceof Namespace) {
                return getContainedElement((Namespace) argument);
            } else {
                throw new TypeMismatchException(null, null, null);
            }

        }

        throw new InvalidCallException(null);
    }

    /**
     * Same dispatch as the RefObject overload, but matched on the plain end name rather than the
     * qualified Model/Contains/<end> name.
     */
    public final Collection refQuery(String argumentQualifier, Object argument) {
        if ("container".equals(argumentQualifier)) {
            if (argument instanceof ModelElement) {
                return Collections.singletonList(getContainer((ModelElement) argument));
            } else {
                throw new TypeMismatchException(null, null, null);
            }

        } else if ("containedElement".equals(argumentQualifier)) {
            if (argument instanceof Namespace) {
                return getContainedElement((Namespace) argument);
            } else {
                throw new TypeMismatchException(null, null, null);
            }

        }

        throw new InvalidCallException(null);
    }

    /**
     * end1 must be a Namespace and end2 a ModelElement, checked in that order before anything is
     * removed.
     */
    public final void refRemoveLink(Object end1, Object end2) throws NotFoundException {
        if (!(end1 instanceof Namespace)) throw new TypeMismatchException(null, null, null);
        if (!(end2 instanceof ModelElement)) throw new TypeMismatchException(null, null, null);
        remove((Namespace)end1, (ModelElement)end2);
    }

    public final void refAddLink(Object end1, Object end2) {
        if (!(end1 instanceof Namespace)) throw new TypeMismatchException(null, null, null);
        if (!(end2 instanceof ModelElement)) throw new TypeMismatchException(null, null, null);
        add((Namespace)end1, (ModelElement)end2);
    }

    /**
     * The namespace is cast to MOFNamespaceImplHelper, so a Namespace of any other implementation
     * fails with ClassCastException here and in every method below.
     */
    public final boolean exists(Namespace namespace, ModelElement contained) {
        return ((MOFNamespaceImplHelper)namespace).getContainedElement117().contains(contained);
    }

    public final List getContainedElement(Namespace namespace) {
        return ((MOFNamespaceImplHelper)namespace).getContainedElement117();
    }

    /**
     * Reads the element side directly, so the answer comes from the element's container reference
     * and not from any namespace list.
     */
    public final Namespace getContainer(ModelElement contained) {
        return ((MOFModelElementImpl)contained).getContainer119();
    }

    public final void remove(Namespace namespace, ModelElement contained) {
        ((MOFNamespaceImplHelper)namespace).getContainedElement117().remove(contained);
    }

    /**
     * The namespace's contained list is the only place the link is recorded, so adding here is the
     * same as adding to that list directly.
     */
    public final void add(Namespace namespace, ModelElement contained) {
        ((MOFNamespaceImplHelper)namespace).getContainedElement117().add(contained);
    }
}
