package ru.jallezo.mdf.impl;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.log.Log;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.MDFNoReadAccessProxy;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.reuseUnit.IReuseUnitService;
import vellavex.mdf.scope.MDFScopeUtil;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.concurrent.ICallable;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.model.authority.IAuthorityProvider;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IAdaptable;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import ru.jallezo.mdf.ext.IMDFAutoValueSetter;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.ext.MDFVolatileMap;

public abstract class MDFObjectImpl extends MDFFeaturedImpl implements MDFObject, IAdaptable {

  /**
   * Reflective handle of the setter, recorded in undo entries so the property set can be replayed.
   */
  public static Method _personalWorkingDirectorySetMethod = mdfGetMethod1(MDFObjectImpl.class,
      "mdfSetPersonalWorkingDirectory", new Class[] {String.class});

  private static Set<IMDFAutoValueSetter> _autoValueSetters;

  /** the container this mdf-object is stored in (if any) */
  protected MContainer<?> _mdfContainer;

  @Override
  public Set<String> mdfGetTypeOfRelationNames() {
    MDFClassImpl mdfc = (MDFClassImpl) refGetClass();
    // The type-of names are cached per meta class and shared by all its instances; they are
    // computed once from the tagged relations.
    if(mdfc.mdfGetCachedTypeOfRelationNames() == null) {
      Set<String> names = new HashSet<String>();
      internalCollectTaggedRelationNames(MDFTag.TYPE_OF, names);
      mdfc.mdfSetCachedTypeOfRelationNames(names);
    }
    return mdfc.mdfGetCachedTypeOfRelationNames();
  }

  @Override
  public Set<String> mdfGetOppositeTypeOfRelationNames() {
    // Unlike the type-of names, the opposite side names are recomputed on every call.
    Set<String> otherSideNames = new HashSet<String>();
    internalCollectTaggedRelationOtherSideNames(MDFTag.TYPE_OF, otherSideNames);
    return otherSideNames;
  }

  @Override
  public boolean mdfIsModelRoot() {
    return false;
  }

  protected void checkReuseRightsInRightsmanagement(CloneEnvironment env) {
    // The reuse-rights check applies only when element UUIDs are preserved.
    if (!env._preserveElementUUIDs) {
      return;
    }

    if (repository.isRightsManagementActive()) {
      IAuthorityProvider authProvider = MDFActivator.getDefault().getAuthorityProvider();
      if (authProvider != null) {
        MDFClass clazz = (MDFClass) refGetClass();
        if (authProvider.isReuseDenied(clazz)) {
          // The refusal event is fired before the exception, so listeners see it even though the
          // operation aborts.
          repository.fireRefuseActionMetaClassAccess(clazz);
          throw new IllegalAuthorityCreateException(
              "Insufficient Privilegs for the User to reuse {0} .", clazz);
        }
      } else {
        // Without an authority provider, reuse is not denied; only a warning is logged.
        Log.warning("Authority Provider is not present.");
      }
    }
  }

  protected MDFRichText importMDFRichText(MDFRichText toImport) {
    Map<String, Pair<byte[], Boolean>> content = null;
    // With reloading disabled, only content already available is taken (argument false); otherwise
    // all content is fetched.
    if (!((MDFOutermostPackageImpl) toImport.getOutermostPackage()).isReloadingOfRichTextsEnabled()) {
      content = toImport.getAllRichTextContent(false);
    } else {
      content = toImport.getAllRichTextContent();
    }
    try {
      Connection con = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(repository);
      for (Map.Entry<String, Pair<byte[], Boolean>> entry : content.entrySet()) {
        try {
          MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(toImport.getUUID(), entry.getKey(),
              entry.getValue().getValue1(), entry.getValue().getValue2(), con);
          // Each entry is committed separately, so a failure rolls back only the current entry;
          // entries committed before it stay in the database.
          con.commit();
        } catch (Exception e) {
          con.rollback();
          throw new MDFRuntimeException(e);
        }
      }
    } catch (SQLException e) {
      throw new MDFRuntimeException(e);
    }
    // The new rich text keeps the source UUID, which is the key the content was stored under
    // above.
    MDFRichText newRichText = new MDFRichText(toImport.getPlainText(), toImport.getUUID(), toImport.getFileId(),
        toImport.getCheckSum());
    return newRichText;
  }

  protected void outermostPackageEquals(MDFOutermostPackage outermostPackage, Object reuseRootElement) {
    // outermost packages differ: consistency exception
    if (mdfGetOutermostPackage() != outermostPackage) {
      String expectedOPId;
      // Every link of the chain may be null, so the message falls back to "n/a" instead of failing
      // while building the exception.
      if (outermostPackage == null || outermostPackage.getDB() == null || outermostPackage.getDB().getContext() == null) {
        expectedOPId = "n/a";
      } else {
        expectedOPId = outermostPackage.getDB().getContext().getId();
      }
      String actualOPId;
      if (mdfGetOutermostPackage() == null || mdfGetOutermostPackage().getDB() == null
          || mdfGetOutermostPackage().getDB().getContext() == null) {
        actualOPId = "n/a";
      } else {
        actualOPId = mdfGetOutermostPackage().getDB().getContext().getId();
      }

      // The reuse root is passed on only when it is a RefObject, otherwise null.
      throw new ClosureViolationException(reuseRootElement instanceof RefObject ? (RefObject)reuseRootElement : null,
          this, "outermost packages differ: " + mdfGetOutermostPackage() + " (Id: " + actualOPId + ")" + " != " + outermostPackage + " (Id: " + expectedOPId + ")");
    }
  }

  /**
   * Changes the context-uuid of this container-root, of its container and of all objects contained in it.
   * 
   * @param containerUUID
   *          the new context-uuid
   */
  public final void mdfChangeContextUUID(String containerUUID) {
    // Only container roots may change the context UUID, because the change covers the whole
    // container.
    if (!mdfIsMDFContainerRoot()) {
      throw new UnsupportedOperationException(
          "unable to change context-uuid for non-version-object of meta-type "
              + ((MDFClassImpl) refGetClass()).mdfGetMofName() + " " + getUUID() + "/" + getXMIID());
    }

    // only container-instances can be changed
    if (!(_mdfContainer instanceof MContainerInstance)) {
      throw new UnsupportedOperationException(
          "unable to change context-uuid for non-containerinstance of meta-type "
              + ((MDFClassImpl) refGetClass()).mdfGetMofName() + " " + getUUID() + "/" + getXMIID());
    }

    // change container-uuid, re-registering the container at the repository
    repository.removeReusedContainer((MContainerInstance) _mdfContainer);
    _mdfContainer.setUUID(containerUUID);
    repository.addReusedContainer((MContainerInstance) _mdfContainer);

    // change this objects uuid
    ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(getUUID());
    composedUUID.setContextUUID(containerUUID);
    // All UUIDs in the container change in one pass, so the per-object check is bypassed.
    mdfInternalSetUUIDWithoutCheck(composedUUID.toString());

    // change all other contained objects uuid
    for (MDFObject o : _mdfContainer.mdfGetContained()) {
      // This object was already rewritten above, so it is skipped here.
      if (o != this) {
        composedUUID = ComposedUUIDParser.parseComposedUUID(o.getUUID());
        composedUUID.setContextUUID(containerUUID);
        ((MDFObjectImpl) o).mdfInternalSetUUIDWithoutCheck(composedUUID.toString());
      }
    }
  }

  @Override
  public boolean mdfIsUpdateableRevision() {
    if (getUUID() == null) {
      return this.isNewestRevision();
    }

    ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(getUUID());
    String revisionStr = composedUUID.getRevision();

    // Only reuse units with an absolute revision ask the service; a relative or missing revision
    // falls through to the generic check below.
    if (this instanceof MDFReuseUnit && revisionStr != null && !composedUUID.isRelativeRevision()) {
      // ask the IReuseUnitService for newer revisions of this reuse unit

      // try to get service
      if (MDFActivator.getDefault() == null) {
        // no bundle-support available, assumed to be a JUnit-test
        Log.warning("not bundle-environment. Assuming run as JUnit-test");
        return isNewestRevision();
      }

      // A cached answer avoids a service round trip for every call on the same reuse unit.
      Boolean cached = repository.getCachedIsNewestRevision((MDFReuseUnit) this);
      if (cached != null) {
        // The cache stores "is newest revision"; updateability is the inverse, the same as the
        // value returned after the service query.
        return !cached;
      }

      BundleContext context = MDFActivator.getDefault().getBundle().getBundleContext();

      try {
        ServiceReference[] services = context.getServiceReferences(IReuseUnitService.class.getName(), null);
        // Exactly one registered service is expected; no service or several services fall back to
        // the object's own revision state.
        if (services == null || services.length > 1) {
          Log.errorMessage("Wrong implementation number of service " + IReuseUnitService.class.getName());
          return isNewestRevision();
        }

        ServiceReference reference = services[0];
        IReuseUnitService service = (IReuseUnitService) context.getService(reference);
        int[] newerRevisions = service.getReuseUnitUpdateRevisionNumbers((MDFReuseUnit) this);

        if (newerRevisions.length == 0) {
          // no newer revision exists
          if (hasRelationToCheckedInReuseUnit(this)) {
            // related to a checked-in reuse unit: not updateable
            return false;
          } else {
            return !isNewestRevision();
          }
        }
        // get maximum of newerRevisions
        int max = -1;
        // max starts at -1, so any non-negative revision number from the service replaces it.
        for (int new_k : newerRevisions) {
          if (new_k > max) {
            max = new_k;
          }
        }

        // The object counts as newest when the highest newer revision does not exceed its own;
        // e.g. revision "3" with newer revisions {2, 5} gives max 5, so it is not newest and
        // therefore updateable. The cached flag holds "is newest", so the result is its negation.
        return (!repository.setCachedIsNewestRevision((MDFReuseUnit) this, max <= Integer.parseInt(revisionStr)));
      } catch (InvalidSyntaxException e) {
        Log.logException("unable to get service-reference of {0}", e, new Object[] {IReuseUnitService.class.getName()});
      }
      return !isNewestRevision();
    }

    // an object related to a checked-in reuse unit is not updateable
    if (hasRelationToCheckedInReuseUnit(this)) {
      return false;
    } else {
      return (!isNewestRevision());
    }
  }

  /**
   * Walks up the composite chain: an object is blocked if it or any container above it is core or
   * boundary of a reuse unit that is not checked out.
   */
  private static boolean hasRelationToCheckedInReuseUnit(MDFObject testObject) {

    // The object is associated as core to a checked-in reuseunit.
    Collection bound = testObject.mdfGetCoreOfReuseUnits();

    if (bound != null) {
      for (Iterator it = bound.iterator(); it.hasNext();) {
        // A single reuse unit that is not checked out is enough.
        if (!MDFObjectUtil.isCheckedOut((MDFReuseUnit) it.next())) {
          return true;
        }
      }
    }

    // The object is associated as boundary to a checked-in reuseunit.
    Collection bound2 = testObject.mdfGetBoundaryOfReuseUnits();

    if (bound2 != null) {
      for (Iterator it = bound2.iterator(); it.hasNext();) {
        if (!MDFObjectUtil.isCheckedOut((MDFReuseUnit) it.next())) {
          return true;
        }
      }
    }

    // the object is contained beneath an object which is
    // related to a checked-in reuseunit.
    MDFObject composite = testObject.refImmediateComposite();
    if (composite != null) {
      return (hasRelationToCheckedInReuseUnit(composite));
    } else {
      return false;
    }

  }

  /**
   * Whether the repository supports reusable containers.
   */
  @Override
  public boolean mdfIsReuseable() {
    return repository.hasReusableContainerSupport();
  }

  /**
   * Default: no reuse units.
   */
  @Override
  public Collection<MDFReuseUnit> mdfGetBoundaryOfReuseUnits() {
    return Collections.emptySet();
  }

  /**
   * Default: no reuse units.
   */
  @Override
  public Collection<MDFReuseUnit> mdfGetCoreOfReuseUnits() {
    return Collections.emptySet();
  }

  /**
   * Asks the repository's scope handler.
   */
  @Override
  public boolean mdfIsInScope() {
    return (repository.getMdfScopeHandler().isInScope(this));
  }

  /**
   * Asks the repository's scope handler.
   */
  @Override
  public boolean mdfIsInScopeBoundary() {
    return (repository.getMdfScopeHandler().isInScopeBoundary(this));
  }

  @Override
  public boolean mdfIsOutOfScopeNavigable() {
    return (repository.getMdfScopeHandler().isOutOfScopeNavigable(this));
  }

  /**
   * Checks if the given object is in scope or in scope boundary. Returns true also if the object is not an MDFObject, or
   * scope is not active.
   */
  protected boolean isInScopeOrBoundary(Object o) {

    // With scope inactive, every object counts as in scope.
    if (repository.getMdfScopeHandler().isScopeActive()) {
      if (o instanceof MDFObjectProxy) {
        MDFObjectProxy proxy = (MDFObjectProxy) o;
        if (proxy.isInScope() || proxy.isInScopeBoundary()) {
          return (true);
        } else {
          return (false);
        }
      } else if (o instanceof MDFObject) {
        MDFObject _proxy = (MDFObject) o;
        // Plain objects also pass when they are navigable out of scope; proxies pass only when in
        // scope or on the boundary.
        if (_proxy.mdfIsInScope() || _proxy.mdfIsInScopeBoundary() || _proxy.mdfIsOutOfScopeNavigable()) {
          return (true);
        } else {
          return (false);
        }
      } else {
        // trivial result
        return (true);
      }
    } else {
      // trivial result
      return (true);
    }
  }

  protected MDFObject handleProxy(Object ref, String qualifiedReferenceName, String qualifiedOppositeReferenceName) {
    if (ref instanceof MDFObject) {
      return (MDFObject) ref;
    } else if (ref instanceof MDFNoReadAccessProxy) {
      fireRefuseActionObjectAccess((MDFNoReadAccessProxy) ref);
      return (null);
    } else if (ref instanceof MDFObjectProxy) {
      MDFObjectProxy proxy = (MDFObjectProxy) ref;

      // Objects already loaded are returned from the local map without touching the database.
      MDFObject locallyKnown = (MDFObject) mdfGetOutermostPackage().getLoadedXMIID2MDFObject().get(
          proxy.getXmiid());
      if (locallyKnown != null) {
        return (locallyKnown);
      } else if (!(mdfGetOutermostPackage().isDynamicLoadEnabled())) {
        return (null);
      } else if (mdfGetOutermostPackage().getDB().isInOfflineMode()) {
        fireRefuseDueNoDynamicLoadInOffline(this);
        return (null);

      } else {
        // instantly load the proxy
        mdfGetOutermostPackage()
            .getDB()
            .loadMDFObjectProxies(
                new MDFObjectProxy(this),
                qualifiedReferenceName,
                qualifiedOppositeReferenceName,
                new MDFObjectProxy[] {proxy});

        // now it should be known from outermost-package
        return mdfGetOutermostPackage().getElementByUUID(proxy.getUuid());
      }
    } else {
      throw new MDFRuntimeException("object was neither proxy nor mdfObject:" + ref);
    }
  }

  @Override
  public Iterator<MDFReference> mdfCreateReferenceIterator(EnumSet<MDFReferenceIterator.MDFReferenceIteratorKind> flags) {
    LinkedList<MDFReference> references = new LinkedList<MDFReference>();
    internalCollectMDFReferences(references);
    return new MDFReferenceIterator(references, flags);
  }

  /**
   * Collects all references, implemented by each subclass.
   * 
   * @param references
   *          in collection references are to be added.
   */
  @Override
  protected void internalCollectMDFReferences(Collection<MDFReference> references) {
    throw new UnsupportedOperationException("Not implemented here - overwrite in subclass");
  }

  /**
   * Updates the scope flags of this object or of the added element after an element has been added.
   */
  protected void mdfInternalUpdateScopeFlagAddedCase(Object addedElement, boolean newElementIsBoundary,
      boolean addedIsRoot, boolean addedIsBoundary, boolean removed) {
    boolean myInScopeFlag = MDFScopeUtil.isInScopeFlagSet(addedElement);

    // simple check, who goes beyond this check, must do something:
    if (this.isInScope() && !myInScopeFlag) {
      // marks element and down the tree as in scope
      if (addedIsRoot || addedIsBoundary) {
        MDFScopeUtil.markTreeAsInScope((MDFObject) addedElement);
      } else {
        MDFScopeUtil.markAsInBoundaryIfApplicable(addedElement);
      }
    } else if (!this.isInScope() && myInScopeFlag) {
      // marks this object and down the tree as in scope
      if (newElementIsBoundary || removed) {
        MDFScopeUtil.markTreeAsInScope(this);
      } else {
        MDFScopeUtil.markAsInBoundaryIfApplicable(this);
      }
    }
  }

  /**
   * Hook to update scope information after an element has been removed.
   */
  protected void mdfInternalUpdateScopeFlagRemovedCase(Object removedElement, boolean boundaryOnly, boolean addedIsRoot,
      boolean addedIsBoundary, boolean removed) {
    // by default, we do nothing here
  }

  protected Date getDateFromByte(byte p1, byte p2, byte p3, byte p4, byte p5) {
    return MDFObjectUtil.getDateFromByte(p1, p2, p3, p4, p5);
  }

  protected byte[] getByteFromDate(Date d) {
    return MDFObjectUtil.getByteFromDate(d);
  }

  protected boolean compareDateWithByteDate(Date d, byte p1, byte p2, byte p3, byte p4, byte p5) {
    Date byteDate = getDateFromByte(p1, p2, p3, p4, p5);

    // A null on either side yields false, even when both are null.
    if (d != null && byteDate != null) {
      return (d.equals(byteDate));
    } else {
      return (false);
    }
  }

  protected boolean equalsSafely(Object _this, Object other) {
    // Null-safe equality: two nulls are equal.
    return (_this != null ? _this.equals(other) : other == null);
  }

  protected boolean mdfNeedChangeDocumentation() {
    return repository.isChangeDocumentaionEnabled();
  }

  public void mdfSetAutoValueLastModification(final String accessorName, final String autoValueKind) {
    // Last-modification values are written only when both access checking and lock-state checking
    // are active, and only if the attribute may change.
    if (!repository.isCheckAccess() || !repository.isCheckLockState()) {
      return;
    } else if (!this.refIsAllowedToChange(accessorName)) {
      return;
    } else {
      ((MDFOutermostPackageImpl) mdfGetOutermostPackage())
          .runWithChangeDocumentationDisabled(new ICallable<Void, RuntimeException>() {
            @Override
            public Void call() {
              internalMDFSetAutoValueLastModification(accessorName, autoValueKind);
              return null;
            }
          });

    }
  }

  public void mdfSetAutoValueCreation(final String accessorName, final String autoValueCreationKind) {
    ((MDFOutermostPackageImpl) mdfGetOutermostPackage())
        .runWithChangeDocumentationDisabled(new ICallable<Void, RuntimeException>() {
          @Override
          public Void call() {
            // Only "systime" and "os.login" set a value; any other kind does nothing.
            if (autoValueCreationKind.equals("systime")) {
              mdfSetValue(accessorName, new Date());
              internalMDFSetAutoValueLastModification(accessorName, autoValueCreationKind);
            } else if (autoValueCreationKind.equals("os.login")) {
              String username = System.getProperty("user.name");
              mdfSetValue(accessorName, username);
              internalMDFSetAutoValueLastModification(accessorName, autoValueCreationKind);
            }
            return null;

          }
        });
  }

  public void mdfSetAutoValueID(String accessorName, String autoValueKind) {

    ensureAutoValueSettersInitialized();

    for (IMDFAutoValueSetter clonedAutoValueSetter : _autoValueSetters) {
      clonedAutoValueSetter.setAutoValue(this, accessorName, MDFTag.AUTO_VALUE_ID);
    }
  }

  private void ensureAutoValueSettersInitialized() {
    // Lazily filled once per class; a null activator leaves the set empty, and it is not filled
    // again later because it is no longer null.
    if (_autoValueSetters == null) {
      _autoValueSetters = new HashSet<IMDFAutoValueSetter>();

      try {
        if (MDFActivator.getDefault() != null) {
          BundleContext context = MDFActivator.getDefault().getBundle().getBundleContext();
          ServiceReference[] serviceReferences = context.getServiceReferences(IMDFAutoValueSetter.class.getName(),
              null);

          if (serviceReferences != null) {
            for (ServiceReference serviceReference : serviceReferences) {
              _autoValueSetters.add((IMDFAutoValueSetter) context.getService(serviceReference));
            }
          }
        }
      } catch (InvalidSyntaxException e) {
        throw new MDFRuntimeException("Could not initialize modify clone service", e);
      }
    }
  }

  public MDFObject mdfGetLinkedValue(String mofNameofType_dot_Accesor, Object controllingValue) {
    // Expects "Type.accessor", e.g. "Req.name" gives type "Req" and accessor "name"; text without
    // a dot has no second element and throws.
    String[] splitedValues = mofNameofType_dot_Accesor.split("\\.");
    String mofNameOfType = splitedValues[0].trim();
    String accessor = splitedValues[1].trim();
    return repository.getLinkedValue(mofNameOfType, accessor, controllingValue);
  }

  @SuppressWarnings("unchecked")
  @Override
  public String mdfGetPersonalWorkingDirectory() {
    MDFVolatileMap map = mdfGetOutermostPackage().getVolatileAttributeMap("personalWorkingDirectoryVolatileMap");
    if (map != null) {
      Pair<String, MDFObject> value = (Pair<String, MDFObject>) map.get(this);
      // An entry counts only when the object stored with it equals this object; otherwise null is
      // returned.
      if (value != null && this.equals(value.getValue2())) {
        return value.getValue1() instanceof String ? value.getValue1() : null;
      }
    }
    return null;
  }

  @Override
  public String getPersonalWorkingDirectory() {
    return mdfGetPersonalWorkingDirectory();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void mdfSetPersonalWorkingDirectory(String newPWD) {
    MDFVolatileMap map = mdfGetOutermostPackage().getVolatileAttributeMap("personalWorkingDirectoryVolatileMap");

    String oldPWD = null;
    if (map != null) {
      Pair<String, MDFObject> value = (Pair<String, MDFObject>) map.get(this);
      if (value != null) {
        oldPWD = (String) value.getValue1();
      }
    }
    // an empty directory is stored as null
    String newValue = null;
    if (newPWD != null && !newPWD.isEmpty()) {
      newValue = newPWD;
    }

    if (!hasWriteAccess("personalWorkingDirectory")) {
      return;
    }
    if (!refIsRemoved()) {
      // The operation is started with the raw argument, while the stored value has an empty string
      // turned into null.
      operationStarted4Attribute("personalWorkingDirectory", oldPWD, newPWD);
      try {
        if (oldPWD != newValue) {
          Object oldValueForEvent = oldPWD;
          if (newValue == null) {
            // Silent map operations are used because undo, change log and events are issued
            // explicitly below.
            map.silentRemove(this);
          } else {
            map.silentPut(this, newValue);
          }
          if (needUndo()) {
            // Undo replays the setter through the reflective method handle declared at the top of
            // the class.
            logPropertySet(_personalWorkingDirectorySetMethod, oldPWD, newValue);
          }
          if (mdfNeedChangeLog()) {
            mdfChangeLogAttributeChange(this, "personalWorkingDirectory",
                AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE, oldValueForEvent, newValue);
          }
          if (needEvent()) {
            firePropertySet("personalWorkingDirectory",
                AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE, oldValueForEvent, newValue);
          }
        }

      } finally {
        operationFinished();
      }
    } else {
      // A removed object only drops its entry; no undo, change log or event is produced.
      map.remove(this);
    }
  }

  @Override
  public void setPersonalWorkingDirectory(String pwd) {
    mdfSetPersonalWorkingDirectory(pwd);
  }

  @Override
  public String mdfGetGlobalWorkingDirectory() {
    MDFVolatileMap map = mdfGetOutermostPackage().getVolatileAttributeMap("globalWorkingDirectoryVolatileMap");
    if (map != null) {
      // The global map stores the directory directly, without the owner pair used by the personal
      // map.
      return (String) map.get(this);
    }
    return null;
  }

  @Override
  public String getGlobalWorkingDirectory() {
    return mdfGetGlobalWorkingDirectory();
  }

}
