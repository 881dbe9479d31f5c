package javax.jmi.reflect;

import java.util.Collection;
import java.util.List;

/**
 * A reflective package: reaches its class proxies, associations and nested packages, by
 * metaobject or by name, and creates struct and enum values.
 */
public interface RefPackage
                extends RefBaseObject
{
   /**
    * Each lookup has a metaobject form and a by-name form.
    */
   RefClass refGetClass(RefObject type);
   RefClass refGetClass(String typeName);
   RefAssociation refGetAssociation(RefObject association);
   RefAssociation refGetAssociation(String associationName);
   RefPackage refGetPackage(RefObject nestedPackage);
   RefPackage refGetPackage(String nestedPackageName);
   Collection refGetAllPackages();
   Collection refGetAllAssociations();
   Collection refGetAllClasses();
   /**
    * Field values are listed in the field order of the structure type.
    */
   RefStruct refCreateStruct(RefObject structType, List fieldValues);
   RefStruct refCreateStruct(String structName, List fieldValues);
   /**
    * Enum values are made from the literal name, e.g. "instance_level" for ScopeKind.
    */
   RefEnum refCreateEnum(RefObject enumType, String literalName);
   RefEnum refCreateEnum(String enumName, String literalName);
   void refDelete();
   /** The namespace URI of this package; null when it has none. */
   String getNsURI();
}
