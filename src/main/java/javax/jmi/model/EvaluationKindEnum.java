package javax.jmi.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The values of EvaluationKind, one constant for each MOF literal (immediate, deferred).
 */
public enum EvaluationKindEnum
                implements EvaluationKind
{
   IMMEDIATE( "immediate" ),
   DEFERRED( "deferred" );

   /** Qualified name of the enumeration type: Model, EvaluationKind. */
   private static final List typeName =
       Collections.unmodifiableList( Arrays.asList( new String[] { "Model", "EvaluationKind" } ) );

   private final String literalName;

   private EvaluationKindEnum( String literalName )
   {
      this.literalName = literalName;
   }

   /**
    * The value whose MOF literal name is the given one, e.g. "immediate"; null for an unknown name.
    */
   public static EvaluationKindEnum forName( String literalName )
   {
      // Exact, case-sensitive match on the literal, such as "deferred"; a null or unknown name
      // falls through and returns null.
      for ( EvaluationKindEnum value : values() )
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

   /** The MOF literal name, e.g. "immediate". */
   public String toString()
   {
      return literalName;
   }
}
