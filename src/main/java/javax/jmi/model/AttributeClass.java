package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Attribute: the class as a whole, and the factory of its instances.
 */
public interface AttributeClass
                extends RefClass
{
   Attribute createAttribute();
   /**
    * Takes no attributeKind, initialValue or placementOrder; set them afterwards on the created
    * Attribute.
    */
   Attribute createAttribute(String name, String annotation, ScopeKind scope, VisibilityKind visibility, MultiplicityType multiplicity, boolean isChangeable, boolean isDerived);
}
