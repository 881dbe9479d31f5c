package javax.jmi.model;

import java.util.Collection;

import javax.jmi.reflect.RefAssociation;

/**
 * Association RefersTo of the MOF model. Links a reference to the association end it refers to.
 */
public interface RefersTo
                extends RefAssociation
{
   boolean exists(Reference referent, AssociationEnd referencedEnd);
   /**
    * A reference has at most one referenced end, but an end may have many referents, hence the
    * Collection.
    */
   AssociationEnd getReferencedEnd(Reference referent);
   Collection getReferent(AssociationEnd referencedEnd);
   void add(Reference referent, AssociationEnd referencedEnd);
   void remove(Reference referent, AssociationEnd referencedEnd);
}
