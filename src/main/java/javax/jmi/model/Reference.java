package javax.jmi.model;

/**
 * A structural feature of a class that exposes an association end.
 */
public interface Reference
                extends StructuralFeature
{
   /**
    * The end linked to this reference through the RefersTo association.
    */
   AssociationEnd getReferencedEnd();
   void setReferencedEnd(AssociationEnd value);
   AssociationEnd getExposedEnd();
   void setExposedEnd(AssociationEnd value);
}
