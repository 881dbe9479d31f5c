/*
 * Declares a namespace that takes part in generalization, with supertypes held as an ordered List
 * and subtypes as a Collection, plus root, leaf and abstract flags and a visibility.
 */
package javax.jmi.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.JmiException;

/**
 * A namespace that takes part in generalization: it has supertypes and subtypes.
 */
public interface GeneralizableElement
                extends Namespace
{
   /**
    * allSupertypes returns a single GeneralizableElement rather than a collection, and may throw
    * JmiException.
    */
   GeneralizableElement allSupertypes() throws JmiException;
   ModelElement lookupElementExtended(String name) throws JmiException;
   ModelElement findElementsByTypeExtended(MofClass ofType, Boolean includeSubtypes) throws JmiException;
   List getSupertypes();
   Collection getSubtypes();
   /**
    * Each flag has a primitive getter, a Boolean getter and one setter for each form.
    */
   boolean isRoot();
   Boolean isRootObject();
   void setRoot(boolean value);
   void setRoot(Boolean value);
   boolean isLeaf();
   Boolean isLeafObject();
   void setLeaf(boolean value);
   void setLeaf(Boolean value);
   boolean isAbstract();
   Boolean isAbstractObject();
   void setAbstract(boolean value);
   void setAbstract(Boolean value);
   VisibilityKind getVisibility();
   void setVisibility(VisibilityKind value);
}
