package javax.jmi.primitivetypes;

import javax.jmi.reflect.RefPackage;

/**
 * The package of the MOF primitive types (PrimitiveTypes).
 */
public interface PrimitiveTypesPackage
                extends RefPackage
{

}
