package javax.jmi.model;

/**
 * A data type that renames (and possibly constrains) another type.
 */
public interface AliasType
                extends DataType, TypedElement
{

}
