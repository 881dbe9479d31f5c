package javax.jmi.model;

/**
 * A data type for collections of its base type, with a multiplicity.
 */
public interface CollectionType
                extends DataType, TypedElement
{
   /**
    * Bounds of the collection; an upper bound of -1 means unbounded.
    */
   MultiplicityType getMultiplicity();
   void setMultiplicity(MultiplicityType value);
}
