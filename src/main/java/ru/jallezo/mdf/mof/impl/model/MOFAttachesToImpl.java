/*
 * Implements the AttachesTo association between model elements and tags without storing any links
 * of its own. Every test, query, add and remove is delegated to the element's feature-142 tag list
 * or to the tag's feature-141 element collection. The reflective entry points check argument types
 * and end names, then call the typed methods. Package lookups go to the repository once and are
 * cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.model.AttachesTo;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.Tag;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.NotFoundException;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public
    class MOFAttachesToImpl extends MDFAssociationImpl
    implements AttachesTo {

    
    // MDF Support
    
    public MOFAttachesToImpl(MDFOutermostPackageImpl rep) {
	super(rep);
    }

  

    public Class mdfGetInterfaceClass() {
	return AttachesTo.class;
    }

    /**
     * Both package fields resolve to the same ModelPackage meta-object from the repository, and
     * each is cached on its first call.
     */
    private ModelPackage outermostPackage = null;
    public RefPackage refOutermostPackage() {
	if (outermostPackage == null) {
	    outermostPackage = (ModelPackage) super.repository.getMetaObject_2(ModelPackage.class);
	}
	return outermostPackage;
    }
    
    private ModelPackage immediatePackage = null;
    public RefPackage refImmediatePackage() {
	if (immediatePackage == null) {
	    immediatePackage = (ModelPackage) super.repository.getMetaObject_2(ModelPackage.class);
	}
	return immediatePackage;
    }

    public String mdfGetMofName() {
	return "AttachesTo";
    }    

    public String refMofId() {
	throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public final boolean refLinkExists(Object element1, Object element2) {
	// Arguments of the wrong types are reported as no link rather than as an error, unlike
	// refAddLink and refRemoveLink, which throw.
	if (element1 instanceof ModelElement && element2 instanceof Tag)
	    return exists((ModelElement) element1, (Tag) element2);
	return false;
    }

    public final Collection refQuery(Object fromEnd, Object otherEnd) {
	// fromEnd names the end to return. Asking for modelElement needs a Tag as the other end and
	// returns the elements attached to it; asking for tag needs a ModelElement. A wrong other-end
	// type throws TypeMismatchException, and an unknown end throws InvalidCallException.
	if (checkQualifiedName(fromEnd, "Model", "AttachesTo", "modelElement")) {
	    if (otherEnd instanceof Tag)
		return getModelElement((Tag) otherEnd);
	    else
		throw new TypeMismatchException(null, null, null);
	} else if (checkQualifiedName(fromEnd, "Model", "AttachesTo", "tag")) {
	    if (otherEnd instanceof ModelElement)
		return getTag((ModelElement) otherEnd);
	    else
		throw new TypeMismatchException(null, null, null);
	} else
	    throw new InvalidCallException(null);
    }

    public final Collection refQuery(String endName, Object otherEnd) {
	// Same dispatch as the RefObject form, matched on plain end names.
	if ("modelElement".equals(endName))	{
	    if (otherEnd instanceof Tag)
		return getModelElement((Tag) otherEnd);
	    else
		throw new TypeMismatchException(null, null, null);
	} else if ("tag".equals(endName)) {
	    if (otherEnd instanceof ModelElement)
		return getTag((ModelElement) otherEnd);
	    else
		throw new TypeMismatchException(null, null, null);
	} else
	    throw new InvalidCallException(null);	
    }

    public final void refRemoveLink(Object element1, Object element2) throws NotFoundException {
	// Both ends are type-checked before any change, so a mismatched call leaves the links as they
	// were.
	if (!(element1 instanceof ModelElement))
	    throw new TypeMismatchException(null, null, null);
	if (!(element2 instanceof Tag))
	    throw new TypeMismatchException(null, null, null);
	remove((ModelElement) element1, (Tag) element2);
    }

    public final void refAddLink(Object element1, Object element2) {
	if (!(element1 instanceof ModelElement))
	    throw new TypeMismatchException(null, null, null);
	if (!(element2 instanceof Tag))
	    throw new TypeMismatchException(null, null, null);
	add((ModelElement) element1, (Tag) element2);
    }

    public final boolean exists(ModelElement arg0, Tag arg1) {
	// Casting to MOFModelElementImpl (and to MOFTagImpl below) accepts only this repository's
	// implementations; any other implementation raises ClassCastException.
	return ((MOFModelElementImpl) arg0).getTag142().contains(arg1);
    }

    public final List getTag(ModelElement arg0) {
	return ((MOFModelElementImpl) arg0).getTag142();
    }

    public final Collection getModelElement(Tag arg0) {
	return ((MOFTagImpl) arg0).getModelElement141();
    }

    /**
     * Writes go only through the element's tag list, never through the tag's element collection.
     */
    public final void remove(ModelElement arg0, Tag arg1) {
	((MOFModelElementImpl) arg0).getTag142().remove(arg1);
    }

    public final void add(ModelElement arg0, Tag arg1) {
	((MOFModelElementImpl) arg0).getTag142().add(arg1);
    }
}
