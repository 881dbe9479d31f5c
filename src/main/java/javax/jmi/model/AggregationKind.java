package javax.jmi.model;

import javax.jmi.reflect.RefEnum;

/**
 * The aggregation of an association end (enumeration type Model::AggregationKind); its values are the
 * constants of AggregationKindEnum.
 */
public interface AggregationKind
                extends RefEnum
{

}
