package javax.jmi.reflect;

import java.util.Collection;

/**
 * Base of every reflective object (instances, class proxies, associations, packages): its
 * metaobject, its packages, its MOF id, verification, and the names shown to users (NLS).
 */
public interface RefBaseObject
{
   RefObject refMetaObject();
   RefPackage refImmediatePackage();
   RefPackage refOutermostPackage();
   String refMofId();
   /**
    * With deepVerify, contained objects are checked too; the result collects the violations found.
    */
   Collection refVerify(boolean deepVerify);

   /** The name of this element (or of its metaobject) in the user's language. */
   String refNLSName();
   /** The user's-language name of the given feature, literal or element of this one. */
   String refNLSName(String name);
   /** The user's-language name of the given enumeration value. */
   String refNLSName(RefEnum element);
   /** The forward or backward part of a name that holds both around DirectionEnum.DIRECTION_SEPARATOR. */
   String refNLSName(RefEnum element, DirectionEnum direction);
   /**
    * Same as the RefEnum form, but the feature or element is given by its name.
    */
   String refNLSName(String name, DirectionEnum direction);
}
