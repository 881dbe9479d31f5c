package javax.jmi.model;

/**
 * A data type whose values are tuples of structure fields.
 */
public interface StructureType
                extends DataType
{

}
