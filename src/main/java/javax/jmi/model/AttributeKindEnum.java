package javax.jmi.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The values of AttributeKind, one constant for each MOF literal (configurationAttribute, elementAttribute, versionAttribute, nonFinalizableContextAttribute, nonFinalizableVersionAttribute, uuidAttribute, xmiIdAttribute).
 */
public enum AttributeKindEnum
                implements AttributeKind
{
   CONFIGURATION_ATTRIBUTE( "configurationAttribute" ),
   ELEMENT_ATTRIBUTE( "elementAttribute" ),
   VERSION_ATTRIBUTE( "versionAttribute" ),
   /**
    * The Java name says configuration, but the literal is nonFinalizableContextAttribute. forName
    * and toString use only the literal, so match on that.
    */
   NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE( "nonFinalizableContextAttribute" ),
   NON_FINALIZABLE_VERSION_ATTRIBUTE( "nonFinalizableVersionAttribute" ),
   UUID_ATTRIBUTE( "uuidAttribute" ),
   XMIID_ATTRIBUTE( "xmiIdAttribute" );

   /** Qualified name of the enumeration type: Model, AttributeKind. */
   private static final List typeName =
       Collections.unmodifiableList( Arrays.asList( new String[] { "Model", "AttributeKind" } ) );

   private final String literalName;

   private AttributeKindEnum( String literalName )
   {
      this.literalName = literalName;
   }

   /**
    * The value whose MOF literal name is the given one, e.g. "configurationAttribute"; null for an unknown name.
    */
   public static AttributeKindEnum forName( String literalName )
   {
      // Matches the literal, not the constant name, exactly and case-sensitively; a null or
      // unknown name returns null.
      for ( AttributeKindEnum value : values() )
         if ( value.literalName.equals( literalName ) )
            return value;
      return null;
   }

   public List refTypeName()
   {
      return typeName;
   }

   /** The MOF literal name, e.g. "configurationAttribute". */
   public String toString()
   {
      return literalName;
   }
}
