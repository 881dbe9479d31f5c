package javax.jmi.model;

/**
 * A parameter of a behavioral feature.
 */
public interface Parameter
                extends TypedElement
{
   /**
    * Getter and setter pairs for the parameter's direction and multiplicity attributes.
    */
   DirectionKind getDirection();
   void setDirection(DirectionKind value);
   MultiplicityType getMultiplicity();
   void setMultiplicity(MultiplicityType value);
}
