package javax.jmi.model;

/**
 * A feature that holds values: attributes and references.
 */
public interface StructuralFeature
                extends Feature, TypedElement
{
   MultiplicityType getMultiplicity();
   void setMultiplicity(MultiplicityType value);
   boolean isChangeable();
   /**
    * Boxed form of the changeable flag; setChangeable has matching primitive and boxed overloads.
    */
   Boolean isChangeableObject();
   void setChangeable(boolean value);
   void setChangeable(Boolean value);
}
