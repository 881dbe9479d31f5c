package javax.jmi.reflect;

import vellavex.mm.impl.m2m.rm3.core.IM2MModelElement;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Combines reflective access with lock and change checks, and model-to-model element support.
 */
public interface RefObject
                extends RefFeatured, IAccessRestricted, IM2MModelElement
{

   /**
    * When considerSubtypes is false, the test is presumably for an exact type match.
    */
   boolean refIsInstanceOf( RefObject ofType, boolean considerSubtypes );

   RefClass refGetClass();

   RefObject refImmediateComposite();

   /**
    * The topmost container, as opposed to refImmediateComposite, which is the direct parent only.
    */
   RefObject refOutermostComposite();

   void refDelete();

   /**
    * The UUID and xmiID are separate identifiers, each with its own setter.
    */
   String getUUID();

   void setUUID( String uuid );

   String getXMIID();

   void setXMIID( String xmiID );

   /**
    * Contents are typed as MDFObject, matching the cast made when exception messages are built.
    */
   Set<MDFObject> refGetElementContents();

   /** is the RefObject not readonly and the working copy properly locked */
   boolean refIsAllowedToChange();

   /** is the RefObject not readonly and the working copy properly locked (or shared) */
   boolean refIsAllowedToChangeConsiderSharedLock();

   /**
    * Same check as refIsAllowedToChange, but for the given model path.
    */
   boolean refIsAllowedToChange( String modelPath );

   boolean refIsLockedByCurrentUser();

   /**
    * A shared lock by this user counts only for refIsAllowedToChangeConsiderSharedLock.
    */
   boolean refIsSharedLockedByCurrentUser();

   boolean refIsSharedLockedByOtherUser();

   boolean refIsSharedLockedByAnyUser();

   /**
    * A new object has no stored copy yet, which likely bears on locking.
    */
   boolean refIsNewObject();

   boolean refIsCheckedoutLocally();

   boolean refIsLockedByAnyUser();

   /**
    * Exception messages check this first and then leave the removed object out, so after refDelete
    * calls that need the object's package must not be made.
    */
   boolean refIsRemoved();

   /**
    * Tells whether a lock could be obtained now, without taking it.
    */
   boolean refIsPossible2Lock();

   /** removes the current element from its parent */
   public void refUnrefFromParent();

   /** @deprecated use refAddToReference / refDereferenceRefObject directly */
   @Deprecated
   public void refAddChild( String recognizedRole,
                            RefObject element );

   /** Add the refObj as element into the collection, which represents
    *  the given recognizedRole of the current element.<br>
    *  The subelements parent and outmost composite are set for aggregations.
    *  For bidirectional associations both sides are set. Also the table structures are updated.
    *  @param recognizedRole recognized role
    *  @param refObj reference to be include into the collection
    */
   public void refAddToReference( String recognizedRole,
                                  RefObject refObj );

   /** Deletes refObj from collection, which belongs as recognizedRole to the current element<br>
    *  The subelements parent and outmost composite are reseted for aggregations.
    *  For bidirectional associations both sides are updated. Also the table structures are updated.
    *  @param recognizedRole recognized role
    *  @param refObj reference to be removed from the collection
    */
   public void refDereferenceRefObject( String recognizedRole,
                                        RefObject refObj );

   /** @param attributeName name of the attribute in the MOF model
    *  @return the value of the attribute name in attributeName
    */
   Object refGetAttributeValue( String attributeName );

   /**
    * @deprecated use refGetClass().lookupElement(attributeName) != null.
    */
   @Deprecated
   boolean refHasAttribute( String attributeName );

   /**
    * @deprecated use refGetClass().lookupElement(attributeName) != null.
    */
   @Deprecated
   boolean refHasRole( String attributeName );

   /** set the value to the attribute in attributeName
    * @param attributeName name of the attribute in the MOF model
    * @param value the value of the element
    */
   @Deprecated
   void refSetAttributeValue( String attributeName,
                              Object value );

   /** @deprecated use method in RefEnum
    *  @return List of String-values possible to this enumeration (candidates)
    */
   @Deprecated
   List refGetPossibleEnumerationValues( String attributeName );

   /**
    * @deprecated use refGetClass().lookupElement(attributeName).
    */
   @Deprecated
   boolean refIsEnumeratedAttribute( String attributeName );

   /** @deprecated use refGetClass().getContents
    * @return all names of attributes as a List containing Strings
    */
   @Deprecated
   List refGetAllAttributesNames();

   /** @deprecated use refGetClass().getContents
    * @return MOF model elements of all attributes */
   @Deprecated
   Collection refGetAllAttributeMetaObjects();

   /** @deprecated use refGetAllChildrenRoleNames */
   @Deprecated
   Collection refGetChildren();

   /** @deprecated use refGetAllChildrenRoleNames
    * @return return all children according to the roleName */
   @Deprecated
   Collection refGetChildren( String roleName );

   /** @deprecated use refImmediateComposite
    * @return returns the parent or null if the instance is removed or have no parent element. */
   @Deprecated
   RefObject refGetParent();

   /**
    *  @return the role_name, if the element would be added with refAddChild()
    *          and null if it would be an attribute or LinkedItem
    */
   String refGetContainingRolenameFromParent();

   /** @return the reference according to the roleName */
   @Deprecated
   RefObject refGetReference( String roleName );

   /** @return all references according to the roleName */
   @Deprecated
   Collection refGetReferences( String roleName );

   /** the same as refGetReferences(roleName), only filtered by the
    *  types specified in cTypes.
    *  @param cTypes class types for filtering the collection
    */
   @Deprecated
   Collection refGetReferencesOfType( String roleName, String cTypes );

   /** @return full type name of the element according MOF ID like "com.sun.mdf.Class1" */
   String refGetType();

   /** @return the MofClass describing the type of the element */
   @Deprecated
   MofClass refGetTypeClass();

   /** @deprecated use refGetType
    * @return full type name of the element according MOF ID like "com.sun.mdf.Class1" */
   @Deprecated
   String refGetFullType();

   /** returns role names of all children associated with the current element */
   @Deprecated
   List refGetAllChildrenRoleNames();

   /** @deprecated extracts the Association End according to the exportedRolename. */
   @Deprecated
   AssociationEnd refGetAssociationEnd( String exportedRolename );

   /** @deprecated use refGetClass().inheritsFrom
    *  @return true if the current RefObject type is a sub type of @param mofClass */
   @Deprecated
   boolean refIsSubtypeOf( RefObject mofClass );

   /** @deprecated
    *  @return true if the current RefObject type is a sub type of @param mofClass */
   @Deprecated
   boolean refIsSubtypeOf( MDFObject mofClass );
   /** @deprecated
    *  @return true if the current RefObject type is a sub type of mofClass
    */
   @Deprecated
   boolean refIsSubtypeOf( String mofClass );

   /** @param rolename name of the model-element
    *  @deprecated use refGetClass().lookupElement(attributeName).
    */
   @Deprecated
   boolean refIsChildRole( String rolename );

   /** for the navigation in the proxy-tree. */
   @Deprecated
   String refGetModelPath();

   /**
    * Same idea as refGetType, but the name of the element rather than its type.
    */
   String refGetElementName();

}
