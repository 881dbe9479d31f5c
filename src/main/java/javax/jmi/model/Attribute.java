/*
 * Declares an attribute of a class: a structural feature with a derived flag, an initial value
 * held as text, an AttributeKind and a placement order.
 */
package javax.jmi.model;

/**
 * An attribute of a class.
 */
public interface Attribute
                extends StructuralFeature
{
   boolean isDerived();
   Boolean isDerivedObject();
   void setDerived(boolean value);
   void setDerived(Boolean value);
   String getInitialValue();
   void setInitialValue(String value);
   AttributeKind getAttributeKind();
   void setAttributeKind(AttributeKind value);
   int getPlacementOrder();
   void setPlacementOrder(int value);
   /**
    * Only a getter is declared for this flag.
    */
   boolean isVolatile();
}
