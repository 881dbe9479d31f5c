package javax.jmi.model;

/**
 * A field of a structure type.
 */
public interface StructureField
                extends TypedElement
{

}
