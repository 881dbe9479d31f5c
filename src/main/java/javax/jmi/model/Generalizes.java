package javax.jmi.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.RefAssociation;

/**
 * Association Generalizes of the MOF model. Links a generalizable element to its supertypes.
 */
public interface Generalizes
                extends RefAssociation
{
   /**
    * Every method here takes the supertype first and the subtype second; swapping the arguments
    * inverts the hierarchy.
    */
   boolean exists(GeneralizableElement supertype, GeneralizableElement subtype);
   Collection getSubtype(GeneralizableElement supertype);
   List getSupertype(GeneralizableElement subtype);
   void add(GeneralizableElement supertype, GeneralizableElement subtype);
   void remove(GeneralizableElement supertype, GeneralizableElement subtype);
}
