package javax.jmi.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The values of ScopeKind, one constant for each MOF literal (instance_level, classifier_level).
 */
public enum ScopeKindEnum
                implements ScopeKind
{
   INSTANCE_LEVEL( "instance_level" ),
   CLASSIFIER_LEVEL( "classifier_level" );

   /** Qualified name of the enumeration type: Model, ScopeKind. */
   private static final List typeName =
       Collections.unmodifiableList( Arrays.asList( new String[] { "Model", "ScopeKind" } ) );

   private final String literalName;

   private ScopeKindEnum( String literalName )
   {
      this.literalName = literalName;
   }

   /**
    * The value whose MOF literal name is the given one, e.g. "instance_level"; null for an unknown name.
    */
   public static ScopeKindEnum forName( String literalName )
   {
      // Compares exactly against each literal; a null, unknown or differently cased name, e.g.
      // "INSTANCE_LEVEL", yields null.
      for ( ScopeKindEnum value : values() )
         if ( value.literalName.equals( literalName ) )
            return value;
      return null;
   }

   public List refTypeName()
   {
      // One shared unmodifiable list for both constants, so callers cannot alter the type name.
      return typeName;
   }

   /** The MOF literal name, e.g. "instance_level". */
   public String toString()
   {
      return literalName;
   }
}
