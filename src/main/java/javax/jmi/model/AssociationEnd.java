/*
 * Declares one end of a MOF association: a typed element whose navigability, aggregation,
 * multiplicity and changeability can be read and set.
 */
package javax.jmi.model;

import javax.jmi.reflect.JmiException;

/**
 * One end of an association.
 */
public interface AssociationEnd
                extends TypedElement
{
   AssociationEnd otherEnd() throws JmiException;
   boolean isNavigable();
   /**
    * Each flag has a primitive and a Boolean getter and setter, so the value can be passed either
    * way.
    */
   Boolean isNavigableObject();
   void setNavigable(boolean value);
   void setNavigable(Boolean value);
   AggregationKind getAggregation();
   void setAggregation(AggregationKind value);
   MultiplicityType getMultiplicity();
   void setMultiplicity(MultiplicityType value);
   boolean isChangeable();
   Boolean isChangeableObject();
   void setChangeable(boolean value);
   void setChangeable(Boolean value);
}
