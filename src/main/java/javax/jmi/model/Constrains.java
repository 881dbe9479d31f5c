package javax.jmi.model;

import java.util.Collection;

import javax.jmi.reflect.RefAssociation;

/**
 * Association Constrains of the MOF model. Links a constraint to the elements it constrains.
 */
public interface Constrains
                extends RefAssociation
{
   boolean exists(Constraint constraint, ModelElement constrainedElement);
   /**
    * Many-to-many: both directions return a Collection rather than a List, so neither side is
    * ordered.
    */
   Collection getConstrainedElement(Constraint constraint);
   Collection getConstraint(ModelElement constrainedElement);
   void add(Constraint constraint, ModelElement constrainedElement);
   void remove(Constraint constraint, ModelElement constrainedElement);
}
