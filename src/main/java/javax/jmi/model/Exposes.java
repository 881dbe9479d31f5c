package javax.jmi.model;

import java.util.Collection;

import javax.jmi.reflect.RefAssociation;

/**
 * Association Exposes of the MOF model. Links a reference to the association end it exposes (the end opposite the referenced one).
 */
public interface Exposes
                extends RefAssociation
{
   boolean exists(Reference referrer, AssociationEnd exposedEnd);
   /**
    * A reference exposes one end, the one opposite the referenced end; an end can be exposed by
    * many references.
    */
   AssociationEnd getExposedEnd(Reference referrer);
   Collection getReferrer(AssociationEnd exposedEnd);
   void add(Reference referrer, AssociationEnd exposedEnd);
   void remove(Reference referrer, AssociationEnd exposedEnd);
}
