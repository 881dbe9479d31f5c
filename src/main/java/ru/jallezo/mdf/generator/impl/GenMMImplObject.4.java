package ru.jallezo.mdf.generator.impl;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.DataType;
import javax.jmi.model.MofClass;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.TypedElement;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.mof.MOF;
import ru.jallezo.mdf.mof.impl.model.MOFAttributeImpl;

public class GenMMImplObject extends GenMMInterfaceWriter {

   public MofClass thisCls;
   /**
    * Set of other interface ends of attached associations.
    */
   protected Set<AssociationEnd> instanceOtherEnds   = new TreeSet<AssociationEnd>( new ModelElementComparator() );

   /**
    * Set of all instance level attributes.
    */
   protected Set<Attribute>        instanceAttributes = new TreeSet<Attribute>( new ModelElementComparator() );

   /**
    * Emits mdfReplaceData, which moves the state of srcarg into this object, one guarded block per
    * class in the set. Entries of the set are cast to MofClass.
    */
   private void generateMdfReplaceData(Set classes) {
      line("public void mdfReplaceData( "+MDFObject.class.getCanonicalName()+" srcarg, Class base)");
      sblock();
      // The generated method calls super first, so inherited features are moved before the blocks
      // for the classes given here.
      line("super.mdfReplaceData(srcarg, base);");
      for (Iterator i = classes.iterator(); i.hasNext(); ) {
          MofClass mc = (MofClass)i.next();
          // A block runs only when the source is of that class and base is that class or a subtype
          // of it, so the caller's base limits which classes' features are moved.
          sif("srcarg instanceof "+_jmi.type(mc)+" && "+_jmi.type(mc)+".class.isAssignableFrom(base)");
          line(_jmi.implType(mc)+" src = ("+_jmi.implType(mc)+")srcarg;");
          for( Iterator ai = MOF.getAttributes( mc, false ).iterator(); ai.hasNext(); ) {
              Attribute attribute = (Attribute)ai.next();
              // Internal-tagged, classifier-level and volatile attributes are not moved.
              if( _generator.hasTag( attribute, MDFTag.INTERNAL ))
                  continue;
              if (ScopeKindEnum.CLASSIFIER_LEVEL == attribute.getScope())
                 continue;
              if (((MOFAttributeImpl)attribute).isVolatile())
                 continue;
              if( attribute.getType() instanceof DataType ) {
                  if( _jmi.isMultiple( attribute )) {
                     // The values are copied into a new collection before the source is cleared.
                     // Without the copy, clearing would also empty what is handed to
                     // collectionSetting.
                     sblock();
                     if( _jmi.isList( attribute ))
                        line("List c = new ArrayList( src."+_jmi.accessor( attribute )+" );" );
                     else 
                        line("Set c = new HashSet( src."+_jmi.accessor( attribute )+" );" );
                     line("src."+_jmi.accessor( attribute )+".clear();" );
                     line("collectionSetting(" + _jmi.getter(_jmi.genName(attribute))+ ", c);" );
                     eblock();
                  } else 
                  line( _jmi.mutator( (Attribute)attribute, "src."+_jmi.accessor( (Attribute)attribute ) )+";");
               }
               // A reference is read into c before the source is set to null, so nulling the
               // source does not lose the value.
               if( attribute.getType() instanceof MofClass ) {
                  if( _jmi.isMultiple( attribute )) {
                     sblock();
                     if( _jmi.isList( attribute ))
                        line("List c = new ArrayList( src."+_jmi.accessor( attribute )+" );" );
                     else 
                        line("Set c = new HashSet( src."+_jmi.accessor( attribute )+" );" );
                     line("src."+_jmi.accessor( attribute )+".clear();" );
                     line("collectionSetting(" + _jmi.getter(_jmi.genName(attribute))+", c); // check if OK");
                     eblock();
                  } else {
                     String type = _jmi.type( attribute.getType());
                     sblock();
                     line(type+" c = src."+_jmi.accessor( attribute )+";");
                     sif("c != null");
                     line("src."+_jmi.mutator( (Attribute)attribute, "("+type+")null" )+";");
                     line("this."+_jmi.mutator( (Attribute)attribute, "c" )+";");
                     eif();
                     eblock();
                  }
               }
           }
           // Links of every association end attached to the class are moved from src to this
           // object.
           for( Iterator n = MOF.getAttachedEnds( mc, false ).iterator(); n.hasNext();) {
              AssociationEnd end = (AssociationEnd) n.next();
              AssociationEnd opend = _jmi.oppositeEnd( end );
              _jmi.implType(end.getType() );
              String type = _jmi.implType( opend.getType() );
              if( _jmi.isOrdered( end )) {
                  if( _jmi.isMultiple( opend )) {
                     // Iterates over a toArray() copy, so the loop does not depend on src's
                     // collection staying the same while each linked object's list is edited.
                     sforeach("src."+_jmi.getter(_jmi.genName(opend))+".toArray()", type, "c");
                     // src is replaced by this at the same index, which keeps its position in each
                     // ordered list.
                     line("int pos = c."+_jmi.getter(_jmi.genName( end ))+".indexOf(src);" );
                     line("c."+_jmi.getter(_jmi.genName( end ))+".remove(pos);" );
                     line("c."+_jmi.getter(_jmi.genName( end ))+".add( pos, this );" );
                     eforeach();
                  } else {
                     sblock();
                     line(_jmi.type(opend.getType())+" c = src."+_jmi.getter( _jmi.genName(opend) )+";" );
                     sif("c != null");
                     line("src."+_jmi.setter( _jmi.genName( opend ), "("+_jmi.type( opend.getType() )+")null" )+";" );
                     line("this."+_jmi.setter( _jmi.genName( opend ), "c" )+";" );
                     eif();
                     eblock();
                  }
              } else {
                  if( _jmi.isMultiple( opend )) {
                     sblock();
                     if( _jmi.isOrdered( opend ))
                        line("List c = new ArrayList( src."+_jmi.getter( _jmi.genName( opend ))+" );" );
                     else 
                        line("Set c = new HashSet( src."+_jmi.getter( _jmi.genName( opend ))+" );" );
                     line("src."+_jmi.getter( _jmi.genName( opend ))+".clear();" );
                     line("collectionSetting(" + _jmi.getter(_jmi.genName(opend)) + ", c);" );
                     eblock();
                  } else {
                     sblock();
                     line(_jmi.type( opend.getType() )+" c = src."+_jmi.getter( _jmi.genName( opend ))+";" );
                     sif("c != null");
                     line("src."+_jmi.setter( _jmi.genName( opend ), "("+_jmi.type( opend.getType() )+")null" )+";" );
                     line("this."+_jmi.setter( _jmi.genName( opend ), "c" )+";" );
                     eif();
                     eblock();
                  }
              }
           }
          eif();
      }
      eblock();
   }
   
   private void generateInternalElementHandlers() {
       // walks the association ends of this class; the outcome is not used
       for( Iterator i = _jmi.elementsByType( thisCls ).iterator(); i.hasNext(); ) {
          TypedElement element = (TypedElement) i.next();
          if( !(element instanceof AssociationEnd ))
             continue;
          AssociationEnd end = (AssociationEnd) element;
          AssociationEnd opend = _jmi.oppositeEnd( end );
          if( !_jmi.isOrdered( opend ))
             break;
       }
       generateInternalElementAdded();
       generateInternalElementRemoved();
   }
   
   /**
    * Emits internalElementAdded, which only switches on collectionId when events or a change log
    * are needed. When neither is needed, the generated method does nothing, not even the super
    * call.
    */
   protected void generateInternalElementAdded() {
       sline("public void internalElementAdded( "+MDFListImpl.class.getCanonicalName()+" list, ");
       println("int collectionId, Object addedElement )");
       sblock();
       line("boolean needEvent = needEvent();");
       line("boolean needChangeLog = mdfNeedChangeLog();");
       sif("needEvent || needChangeLog");
       line("switch(collectionId) ");
       sblock();
       for( Iterator i = notImpl().iterator(); i.hasNext(); ) {
          MofClass compositeClass = (MofClass) i.next();
          for( Iterator n = _jmi.elementsByType( compositeClass ).iterator(); n.hasNext(); ) {
              TypedElement element = (TypedElement) n.next();
              if( !(element instanceof AssociationEnd ))
                  continue;
              // The element is typed by the composite class, so its opposite end is the end this
              // object holds. The case label and the event name come from that opposite end.
              AssociationEnd opend = (AssociationEnd) element;
              AssociationEnd end = _jmi.oppositeEnd( opend );
              _jmi.genName( end );
              line("case "+_jmi.genCollectionId(end)+" :");
              sif("needChangeLog");
              line("mdfChangeLogRelationAdd(this, \""+ getRefName(opend) +"\", \""+ getRefName(end) +"\", (" 
                    + MDFObject.class.getCanonicalName() + ") addedElement);");
              eif();
              generateModificationDocumentation(thisCls);
              sif("needEvent");
              line("fireItemAdd( \""+ getName(end) +"\", addedElement ); //fired rolename changed to other side");
              eif();
              // Each case ends with break, so it never falls through into the next end or into the
              // default.
              line("break;");
          }
       }
       // Ids not handled here are passed to the superclass.
       line("default: super.internalElementAdded(list, collectionId, addedElement);");
       eblock();
       eif();
       eblock();
   }

   public boolean isSetSetAssociation( AssociationEnd end, AssociationEnd opend ) {
	  if( _jmi.isSet( end ) && _jmi.isSet( opend ))
		  return true;
	  return false;
   }
   
   /**
    * Emits internalElementRemoved, the mirror of internalElementAdded, using the remove calls for
    * the change log and the event.
    */
   protected void generateInternalElementRemoved() {
       sline("public void internalElementRemoved(" +MDFListImpl.class.getCanonicalName()+" list, ");
       println("int collectionId, Object removedElement )");
       sblock();
       line("boolean needEvent = needEvent();");
       line("boolean needChangeLog = mdfNeedChangeLog();");
       sif("needEvent || needChangeLog");
       line("switch(collectionId) ");
       sblock();
       for( Iterator i = notImpl().iterator(); i.hasNext(); ) {
          MofClass compositeClass = (MofClass) i.next();
          for( Iterator n = _jmi.elementsByType( compositeClass ).iterator(); n.hasNext(); ) {
              TypedElement element = (TypedElement) n.next();
              if( !(element instanceof AssociationEnd ))
                  continue;
              AssociationEnd opend = (AssociationEnd) element;
              AssociationEnd end = _jmi.oppositeEnd( opend );
              _jmi.genName( end );
              line("case "+_jmi.genCollectionId(end)+" :");
              sif("needChangeLog");
              line("mdfChangeLogRelationRemove(this, \""+ getRefName(opend) +"\", \""+ getRefName(end) +"\", (" 
                    + MDFObject.class.getCanonicalName() + ") removedElement);");
              eif();
              generateModificationDocumentation(thisCls);
              sif("needEvent");
              line("fireItemRemove( \""+ getName(end) +"\", removedElement ); //fired rolename changed to other side");
              eif();
              line("break;");
          }
       }
       line("default: super.internalElementRemoved(list, collectionId, removedElement);");
       eblock();
       eif();
       eblock();
   }
   
   public boolean isRefRefAssociation(AssociationEnd end, AssociationEnd opend) {
      // True only when both ends have an upper bound of exactly 1.
      if( upper( end ) == 1 && upper( opend ) == 1 )
          return true;
      return false;
   }

   public boolean isInstanceLevelAttribute( Object f ) {
       if( f instanceof Attribute ) {
          Attribute attr = (Attribute) f;
          // Derived attributes are excluded even when they are instance level.
          if( ScopeKindEnum.INSTANCE_LEVEL == attr.getScope() && !attr.isDerived() )
             return true;
       }
       return false;
   }
   
   /**
    * Emits cleanup(), which resets instance attributes and association ends in the comparator
    * order of the two sets. super.cleanup() comes last.
    */
   private void generateCleanup() throws GGenException {
      line("public void cleanup()");
      sblock();
      for( Iterator i = instanceAttributes.iterator(); i.hasNext(); ) {
         Attribute attr = (Attribute) i.next();
         getName( attr );
         if( attr.getType() instanceof MofClass ) {
            // A single reference is set to null, and a multi-valued one to a new empty collection
            // of the class named by its multiplicity.
            if( upper( attr ) == 1 )
               line( _jmi.setter( getName( attr ), null )+ ";" );
            else {
               String collCls = _jmi.javaCollectionClass( attr.getMultiplicity());
               line( _jmi.setter( getName( attr ), "new " + collCls + "()" )+ ";" );
            }
         } else {
            // Volatile data-typed attributes and multi-valued ones are left as they are. A comment
            // is emitted in their place in the generated code.
            if (attr.isVolatile()) {
               line("// Attribute (volatile) won't be cleaned up: "+attr.getName());
               continue;
            }
            if( upper( attr ) == 1 )
               generateDefaultValueAssignment( attr );
            else 
               line("// Attribute (array) won't be cleaned up: "+attr.getName());
         }
      }
      for( Iterator i = instanceOtherEnds.iterator(); i.hasNext(); ) {
         AssociationEnd end = (AssociationEnd) i.next();
         String name = _jmi.genName( end );
         getRefName( end );
         AssociationEnd opend = _jmi.oppositeEnd( end );
         // The end counts as aggregated when the opposite end carries any one of the three tags.
         boolean aggregated =
            _generator.hasTag( opend, MDFTag.TYPE_OF ) ||
            _generator.hasTag( opend, MDFTag.RU_BOUNDARY_AGGREGATION ) ||
            _generator.hasTag( opend, MDFTag.RU_CORE_AGGREGATION );
         if( upper( end ) == 1 ) {
            if (aggregated) {
               line( _jmi.type( end.getType() )+" current = "+_jmi.getter( name )+";" );
               // A missing check-out is reported before the link is cleared, because current is
               // only readable until the setter runs. Null or checked-out values are not reported.
               sif("current != null && !current.mdfIsCheckedOut()");
               line("mdfReportMissingCheckOut(current);");
               eif();
            }
            line( _jmi.setter( name, "("+_jmi.type( end.getType() )+")null")+ ";" );
         } else { 
            // The getter's result is cast to MDFListImpl, so the generated code needs that runtime
            // type. The aggregated flag is passed through to internalClear.
            line("((" + MDFListImpl.class.getCanonicalName() + ")" +
               _jmi.getter( _jmi.genName( end )) + ").internalClear(" + 
               Boolean.toString( aggregated ) + ");" );
         }
      }

      line( "super.cleanup();" );
      eblock();
   }

   
}
