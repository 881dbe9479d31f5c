package javax.jmi.model;

import java.util.Collection;

import javax.jmi.reflect.RefAssociation;

/**
 * Association IsOfType of the MOF model. Links a typed element to its type.
 */
public interface IsOfType
                extends RefAssociation
{
   boolean exists(Classifier type, TypedElement typedElements);
   Collection getTypedElements(Classifier type);
   /**
    * Each typed element has one type, and a classifier can be the type of many typed elements.
    */
   Classifier getType(TypedElement typedElements);
   void add(Classifier type, TypedElement typedElements);
   void remove(Classifier type, TypedElement typedElements);
}
