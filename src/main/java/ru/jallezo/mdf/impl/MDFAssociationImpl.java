package ru.jallezo.mdf.impl;

import java.util.Collection;

import javax.jmi.reflect.RefAssociationLink;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFAssociation;

/**
 * Abstract base for associations; subclasses supply the MOF name used to find the metaobject by
 * name.
 */
public abstract class MDFAssociationImpl extends MDFBaseObjectImpl implements MDFAssociation {

  public MDFAssociationImpl(MDFOutermostPackageImpl rep) {
    super(rep);
  }

  private RefObject metaobject;

  /**
   * Resolves lazily from the immediate package's metaobject "contents" and caches the result;
   * stays null and is retried on each call while that package has no metaobject.
   */
  public RefObject refMetaObject() {
    if (null == metaobject) {
      RefObject pkg = refImmediatePackage().refMetaObject();
      if (null != pkg) {
        Collection contents = (Collection) ((MDFObjectImpl) pkg).mdfGetValue("contents");
        metaobject = MDFOutermostPackageImpl.lookup(contents, mdfGetMofName());
      }
    }
    return metaobject;
  }

  public abstract String mdfGetMofName();

  /**
   * One view instance is created per association and handed out on every call, so callers all
   * share it.
   */
  private Collection allLinks = new MDFUnmodifiableLiveCol();

  /**
   * Returns a "live" view of all links in this <tt>RefAssociation</tt>. this
   * means that changes to the association will be reflected in the
   * <tt>Collection</tt> returned.
   *
   * @return The <tt>Collection</tt> of all links (<tt>RefAssociationLink</tt>
   *         instances) in this <tt>RefAssociation</tt>. Returns an empty
   *         <tt>Collection</tt> if there are no links.
   */
  final public Collection refAllLinks() {
    return allLinks;
  }

  /**
   * Creates a new link object between the two given ends.
   *
   * @param firstEnd  the first end of the link.
   * @param secondEnd the second end of the link.
   * @return the new link.
   */
  private final RefAssociationLink createLink(RefObject firstEnd, RefObject secondEnd) {
      return new MDFAssociationLinkImpl(
          firstEnd, secondEnd
      );
  }
  
  public void internalAddLink(RefObject firstEnd, RefObject secondEnd) {
  }
  
  public void internalRemoveLink(RefObject firstEnd, RefObject secondEnd) {
  }

  // cached link class instance
  private MDFAssociationLinkImpl cachedLink;

  /**
   * Returns the same link object each time, re-initialised with the new ends, so a result is only
   * valid until the next call and must not be kept or put in a set.
   */
  private MDFAssociationLinkImpl reuseLink(RefObject firstEnd, RefObject secondEnd) {
      if (cachedLink == null) {
          cachedLink =
              new MDFAssociationLinkImpl(firstEnd, secondEnd);
      } else {
          cachedLink.init(firstEnd, secondEnd);
      }

      return cachedLink;
  }

  public Collection refVerify(boolean incremental) {
    throw new RuntimeException();
  }
}
