package javax.jmi.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The values of AggregationKind, one constant for each MOF literal (none, shared, composite).
 */
public enum AggregationKindEnum
                implements AggregationKind
{
   NONE( "none" ),
   SHARED( "shared" ),
   COMPOSITE( "composite" );

   /** Qualified name of the enumeration type: Model, AggregationKind. */
   private static final List typeName =
       Collections.unmodifiableList( Arrays.asList( new String[] { "Model", "AggregationKind" } ) );

   private final String literalName;

   private AggregationKindEnum( String literalName )
   {
      this.literalName = literalName;
   }

   /**
    * The value whose MOF literal name is the given one, e.g. "none"; null for an unknown name.
    */
   public static AggregationKindEnum forName( String literalName )
   {
      // Exact, case-sensitive match on the literal, such as "shared" and not "SHARED"; a null or
      // unknown name falls through and returns null.
      for ( AggregationKindEnum value : values() )
         if ( value.literalName.equals( literalName ) )
            return value;
      return null;
   }

   /**
    * Every constant returns the same unmodifiable list, so callers cannot change the type name.
    */
   public List refTypeName()
   {
      return typeName;
   }

   /** The MOF literal name, e.g. "none". */
   public String toString()
   {
      return literalName;
   }
}
