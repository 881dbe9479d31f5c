/*
 * Declares reflective operations on a class object: creating instances from a parameter list, and
 * creating structs and enums from either a type object or a MOF name. It also declares several
 * queries returning collections of instances, one of which takes a progress monitor.
 */
package javax.jmi.reflect;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface RefClass
                extends RefFeatured, IAccessMetaRestricted
{

   RefObject refCreateInstance( List params );

   Collection refAllOfType();

   Collection refAllLoadedOfType();

   Collection refAllOfClass();

   RefStruct refCreateStruct( RefObject structType, List fieldValues );

   RefStruct refCreateStruct( String structMofName, List fieldValues );

   RefEnum refCreateEnum( RefObject enumType, String literalName );

   RefEnum refCreateEnum( String enumMofName, String literalName );

   Collection refAllOfType( IProgressMonitor progressMonitor );

}
