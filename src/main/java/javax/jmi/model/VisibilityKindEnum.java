package javax.jmi.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The values of VisibilityKind, one constant for each MOF literal (public_vis, protected_vis, private_vis).
 */
public enum VisibilityKindEnum
                implements VisibilityKind
{
   PUBLIC_VIS( "public_vis" ),
   PROTECTED_VIS( "protected_vis" ),
   PRIVATE_VIS( "private_vis" );

   /** Qualified name of the enumeration type: Model, VisibilityKind. */
   private static final List typeName =
       Collections.unmodifiableList( Arrays.asList( new String[] { "Model", "VisibilityKind" } ) );

   private final String literalName;

   private VisibilityKindEnum( String literalName )
   {
      this.literalName = literalName;
   }

   /**
    * The value whose MOF literal name is the given one, e.g. "public_vis"; null for an unknown name.
    */
   public static VisibilityKindEnum forName( String literalName )
   {
      // Compares exactly against each literal; a null, unknown or differently cased name, e.g.
      // "PUBLIC_VIS", yields null.
      for ( VisibilityKindEnum value : values() )
         if ( value.literalName.equals( literalName ) )
            return value;
      return null;
   }

   public List refTypeName()
   {
      // One shared unmodifiable list for all three constants, so callers cannot alter the type
      // name.
      return typeName;
   }

   /** The MOF literal name, e.g. "public_vis". */
   public String toString()
   {
      return literalName;
   }
}
