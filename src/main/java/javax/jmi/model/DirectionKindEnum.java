package javax.jmi.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The values of DirectionKind, one constant for each MOF literal (in_dir, out_dir, inout_dir, return_dir).
 */
public enum DirectionKindEnum
                implements DirectionKind
{
   IN_DIR( "in_dir" ),
   OUT_DIR( "out_dir" ),
   INOUT_DIR( "inout_dir" ),
   RETURN_DIR( "return_dir" );

   /** Qualified name of the enumeration type: Model, DirectionKind. */
   private static final List typeName =
       Collections.unmodifiableList( Arrays.asList( new String[] { "Model", "DirectionKind" } ) );

   private final String literalName;

   private DirectionKindEnum( String literalName )
   {
      this.literalName = literalName;
   }

   /**
    * The value whose MOF literal name is the given one, e.g. "in_dir"; null for an unknown name.
    */
   public static DirectionKindEnum forName( String literalName )
   {
      // Matches the lower-case literal with underscores, such as "inout_dir", not the constant
      // name INOUT_DIR; an unknown or null name gives null.
      for ( DirectionKindEnum value : values() )
         if ( value.literalName.equals( literalName ) )
            return value;
      return null;
   }

   /**
    * Every constant returns the same unmodifiable list, so callers cannot change it.
    */
   public List refTypeName()
   {
      return typeName;
   }

   /** The MOF literal name, e.g. "in_dir". */
   public String toString()
   {
      return literalName;
   }
}
