package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of AssociationEnd: the class as a whole, and the factory of its instances.
 */
public interface AssociationEndClass
                extends RefClass
{
   AssociationEnd createAssociationEnd();
   /**
    * Parameters are the ModelElement attributes, then the four AssociationEnd attributes in
    * declaration order.
    */
   AssociationEnd createAssociationEnd(String name, String annotation, boolean isNavigable, AggregationKind aggregation, MultiplicityType multiplicity, boolean isChangeable);
}
