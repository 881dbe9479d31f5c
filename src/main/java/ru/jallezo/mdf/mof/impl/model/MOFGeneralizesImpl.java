/*
 * Implements the Generalizes association between a supertype and a subtype. In the shown code it
 * keeps no link storage of its own: every query and update reads or edits the supertypes list of
 * the subtype or the subtypes collection of the supertype, and the callbacks of those lists keep
 * both ends in step. Reflective methods check argument types, then delegate to the typed methods.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.Generalizes;
import javax.jmi.model.ModelPackage;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.NotFoundException;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFGeneralizesImpl extends MDFAssociationImpl implements Generalizes{
  public MOFGeneralizesImpl(MDFOutermostPackageImpl mdfOutermostPackage){
    super(mdfOutermostPackage);
  }

  public Class mdfGetInterfaceClass(){
    return Generalizes.class;
  }

  /**
   * Both package fields are filled lazily from the same ModelPackage meta object.
   */
  private ModelPackage outermostModelPackage = null;
  public RefPackage refOutermostPackage(){
   if(outermostModelPackage == null) outermostModelPackage = (ModelPackage)repository.getMetaObject(ModelPackage.class);
    return outermostModelPackage;
  }
  private ModelPackage immediateModelPackage = null;
  public RefPackage refImmediatePackage(){
    if(immediateModelPackage == null) immediateModelPackage = (ModelPackage)repository.getMetaObject(ModelPackage.class);
    return immediateModelPackage;
  }

  public String mdfGetMofName(){
    return "Generalizes";
  }

  public String refMofId(){
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }


  /**
   * The first argument is the supertype and the second the subtype; arguments of any other type
   * give false instead of an exception.
   */
  public final boolean refLinkExists(Object element1, Object element2){
    if(element1 instanceof GeneralizableElement && element2 instanceof GeneralizableElement)
      return exists((GeneralizableElement)element1, (GeneralizableElement)element2);
    return false;
  }

  /**
   * The end is matched by its qualified Model name. Querying the supertype end with an element
   * returns that element's supertypes, and querying the subtype end returns its subtypes. A wrong
   * element type raises TypeMismatchException, and an unknown end raises InvalidCallException.
   */
  public final Collection refQuery(Object end, Object element){
    if(checkQualifiedName(end, "Model","Generalizes", "supertype")){
      if(element instanceof GeneralizableElement) return getSupertype((GeneralizableElement)element);
      else throw new TypeMismatchException(null, null, null);
    }else if(checkQualifiedName(end, "Model","Generalizes", "subtype")){
      if(element instanceof GeneralizableElement) return getSubtype((GeneralizableElement)element);
      else throw new TypeMismatchException(null, null, null);
    }
    else throw new InvalidCallException(null);
  }

  /**
   * Same as the overload above, but the end is matched by its short name.
   */
  public final Collection refQuery(String end, Object element){
    if("supertype".equals(end)){
      if(element instanceof GeneralizableElement) return getSupertype((GeneralizableElement)element);
      else throw new TypeMismatchException(null, null, null);
    }else if("subtype".equals(end)){
      if(element instanceof GeneralizableElement) return getSubtype((GeneralizableElement)element);
      else throw new TypeMismatchException(null, null, null);
    }
    else throw new InvalidCallException(null);
  }

  /**
   * Both arguments are type-checked before the removal, with the first as supertype and the second
   * as subtype.
   */
  public final void refRemoveLink(Object element1, Object element2) throws NotFoundException{
    if(!(element1 instanceof GeneralizableElement)) throw new TypeMismatchException(null, null, null);
    if(!(element2 instanceof GeneralizableElement)) throw new TypeMismatchException(null, null, null);
    remove((GeneralizableElement)element1, (GeneralizableElement)element2);
  }

  public final void refAddLink(Object element1, Object element2){
    if(!(element1 instanceof GeneralizableElement)) throw new TypeMismatchException(null, null, null);
    if(!(element2 instanceof GeneralizableElement)) throw new TypeMismatchException(null, null, null);
    add((GeneralizableElement)element1, (GeneralizableElement)element2);
  }

  /**
   * A link exists when the supertype's subtypes collection contains the subtype.
   */
  public final boolean exists(GeneralizableElement supertype, GeneralizableElement subtype) {
    return ((MOFGeneralizableElementImpl)supertype).getSubtype122().contains(subtype);
  }

  public final Collection getSubtype(GeneralizableElement supertype) {
    return ((MOFGeneralizableElementImpl)supertype).getSubtype122();
  }

  public final java.util.List getSupertype(GeneralizableElement subtype) {
    return ((MOFGeneralizableElementImpl)subtype).getSupertype121();
  }

  /**
   * Edits the subtype's supertypes list, so that list's removal callback updates the supertype's
   * subtypes and the association.
   */
  public final void remove(GeneralizableElement supertype, GeneralizableElement subtype) {
    ((MOFGeneralizableElementImpl)subtype).getSupertype121().remove(supertype);
  }

  /**
   * Appends the supertype at the end of the subtype's ordered supertypes list, and the list's add
   * callback completes the link on the other end.
   */
  public final void add(GeneralizableElement supertype, GeneralizableElement subtype) {
    ((MOFGeneralizableElementImpl)subtype).getSupertype121().add(supertype);
  }
}
