package javax.jmi.model;

/**
 * A data type for a primitive value (Boolean, Integer, String, ...).
 */
public interface PrimitiveType
                extends DataType
{

}
