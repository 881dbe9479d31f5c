/*
 * Base behaviour shared by repository objects: each one keeps a fixed reference to its outermost
 * package and leans on it for caches, undo records and notifications. Static helpers diff and copy
 * collections, look up declared methods reflectively, and test qualified names by reading the
 * "name" value and walking up the "container" values. The NLS methods resolve a model element,
 * either this object or its meta object, build a dotted key from it and ask the repository or its
 * metamodel for the text. The access-cache methods store their flags in the inherited state unless
 * the repository's thread-local flag is set, in which case the repository keeps them per object.
 */
package ru.jallezo.mdf.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jmi.model.EnumerationType;
import javax.jmi.model.Import;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Namespace;
import javax.jmi.model.StructuralFeature;
import javax.jmi.reflect.DirectionEnum;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.MDFBaseObject;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Base implementation of the MDFBaseObject interface.
 */
public abstract class MDFBaseObjectImpl extends ChangeTrackable implements MDFBaseObject {

  /**
   * Final and set once by a constructor, so an object never moves to another repository.
   */
  public final MDFOutermostPackageImpl repository;

  // Constructors
  protected MDFBaseObjectImpl(MDFOutermostPackageImpl rep) {
    this.repository = rep;
  }

  /**
   * Used by the outermost package itself, which is its own repository; any other subclass calling
   * this constructor fails the cast with a ClassCastException.
   */
  protected MDFBaseObjectImpl() {
    this.repository = (MDFOutermostPackageImpl) this;
  }

  public final MDFOutermostPackage mdfGetOutermostPackage() {
    return this.repository;
  }

  // Methods
  protected static Collection bagdiff(Collection first, Collection second) {
    // Bag difference: each element of second removes at most one equal occurrence from a copy of
    // first, so first [a, a, b] minus [a] gives [a, b]; neither argument is modified.
    final Collection result = new ArrayList(first);
    for (Iterator sit = second.iterator(); sit.hasNext(); ) result.remove(sit.next());
    return result;
  }

  protected static Set bagdiff(Set first, Set second) {
    // Set overload, chosen by the static argument types; removeAll drops every element found in
    // second.
    final Set result = new HashSet(first);
    result.removeAll(second);
    return result;
  }

  /**
   * The scopy overloads return new mutable collections detached from the source.
   */
  protected static Collection scopy(Collection source) {
    return new ArrayList(source);
  }

  protected static List scopy(List source) {
    return new ArrayList(source);
  }

  protected static Set scopy(Set source) {
    return new HashSet(source);
  }

  /**
   * The ucopy overloads do not copy: the unmodifiable wrappers are views, so later changes to the
   * source show through them.
   */
  protected static Collection ucopy(Collection source) {
    return Collections.unmodifiableCollection(source);
  }

  protected static Set ucopy(Set source) {
    return Collections.unmodifiableSet(source);
  }

  protected static List ucopy(List source) {
    return Collections.unmodifiableList(source);
  }

  protected static Method mdfGetMethod0(Class cls, String methodName) {
    return mdfGetMethod(cls, methodName, new Class[0]);
  }

  public static Method mdfGetMethod1(Class cls, String methodName, Class param1) {
    return mdfGetMethod(cls, methodName, new Class[]{param1});
  }

  protected static Method mdfGetMethod2(Class cls, String methodName, Class param1, Class param2) {
    return mdfGetMethod(cls, methodName, new Class[]{param1, param2});
  }

  /**
   * getDeclaredMethod finds only methods declared on cls itself, not inherited ones; any failure
   * is printed and null is returned, so callers must handle a null Method.
   */
  private static Method mdfGetMethod(Class cls, String methodName, Class[] params) {
    Method method = null;
    try {
      method = cls.getDeclaredMethod(methodName, params);
    } catch (Exception e) {
      System.err.println("initialization of " + cls.getName() + " failes (" + methodName + ")");
      e.printStackTrace();
    }
    return method;
  }

  // Methods
  public static final Namespace getNamespaceParent(Namespace obj) {
    // A namespace without a container falls back to the container of its single Import; with zero
    // or several importers the result stays null.
    Namespace result = obj.getContainer();
    if (null == result) {
      final Collection imports = obj.getImporter();
      if (imports.size() == 1)
        result = ((Import) imports.iterator().next()).getContainer();
    }
    return result;
  }

  public static final boolean checkQualifiedName(RefObject ro, String name) {
    return name.equals(((MDFObjectImpl) ro).mdfGetValue("name"));
  }

  public static final boolean checkQualifiedName(RefObject ro, String name1, String name2) {
    boolean result = false;
    // Two-part name: this object's name must equal the last part and its container's name the
    // first part; a missing container gives false.
    if (checkQualifiedName(ro, name2)) {
      RefObject roc = (RefObject) ((MDFObjectImpl) ro).mdfGetValue("container");
      if (roc != null) {
        result = checkQualifiedName(roc, name1);
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * This overload accepts any Object and throws ClassCastException for a non-RefObject, then
   * checks the container chain before the object's own name.
   */
  public static final boolean checkQualifiedName(Object o, String name1, String name2, String name3) {
    boolean result = false;
    if (o instanceof RefObject) {
      final RefObject ro = (RefObject) o;
      final RefObject roc = (RefObject) ((MDFObjectImpl) ro).mdfGetValue("container");
      if (roc != null && checkQualifiedName(roc, name1, name2)) {
        result = checkQualifiedName(ro, name3);
      } else {
        result = false;
      }
    } else {
      throw new ClassCastException("the object is not a RefObject:" + o);
    }
    return result;
  }

  /**
   * Each higher arity matches the last name against this object and hands the remaining names to
   * the next lower overload on the container.
   */
  public static final boolean checkQualifiedName(RefObject ro, String name1, String name2, String name3, String name4) {
    boolean result = false;
    final RefObject roc = (RefObject) ((MDFObjectImpl) ro).mdfGetValue("container");
    if (roc != null && checkQualifiedName(roc, name1, name2, name3)) {
      result = checkQualifiedName(ro, name4);
    } else {
      result = false;
    }
    return result;
  }

  public static final boolean checkQualifiedName(RefObject ro, String name1, String name2, String name3, String name4, String name5) {
    boolean result = false;
    final RefObject roc = (RefObject) ((MDFObjectImpl) ro).mdfGetValue("container");
    if (roc != null && checkQualifiedName(roc, name1, name2, name3, name4)) {
      result = checkQualifiedName(ro, name5);
    } else {
      result = false;
    }
    return result;
  }

  public static final boolean checkQualifiedName(RefObject ro, String name1, String name2, String name3, String name4, String name5, String name6) {
    boolean result = false;
    final RefObject roc = (RefObject) ((MDFObjectImpl) ro).mdfGetValue("container");
    if (roc != null && checkQualifiedName(roc, name1, name2, name3, name4, name5)) {
      result = checkQualifiedName(ro, name6);
    } else {
      result = false;
    }
    return result;
  }

  public static final boolean checkQualifiedName(RefObject ro, String name1, String name2, String name3, String name4, String name5, String name6, String name7) {
    boolean result = false;
    final RefObject roc = (RefObject) ((MDFObjectImpl) ro).mdfGetValue("container");
    if (roc != null && checkQualifiedName(roc, name1, name2, name3, name4, name5, name6)) {
      result = checkQualifiedName(ro, name7);
    } else {
      result = false;
    }
    return result;
  }

  public static final boolean checkQualifiedName(RefObject ro, String[] name) {
    // Matches the array from the end: the last entry against this object, then entry i against the
    // i-th ancestor; for {"P", "C", "a"} the object must be named "a", its container "C" and that
    // container's container "P". Ancestors above the first entry are not checked, and an empty
    // array throws ArrayIndexOutOfBoundsException.
    boolean result = name[name.length - 1].equals(((MDFObjectImpl) ro).mdfGetValue("name"));
    if (result) {
      RefObject cur = (RefObject) ((MDFObjectImpl) ro).mdfGetValue("container");
      for (int i = name.length - 2; i >= 0; i--) {
        if (!(result = (cur != null && name[i].equals(((MDFObjectImpl) cur).mdfGetValue("name"))))) {
          break;
        }
        cur = (RefObject) ((MDFObjectImpl) cur).mdfGetValue("container");
      }
    }
    return result;
  }

  public static final void collectionSetting(final Collection current, final Collection target) {
    // Both diffs are taken before current is changed so that each sees the original contents;
    // current [a, b] with target [b, c] loses a and gains c, ending with the same elements as
    // target, though not necessarily in target's order.
    final Collection deleteSet = MDFBaseObjectImpl.bagdiff(current, target);
    final Collection insertSet = MDFBaseObjectImpl.bagdiff(target, current);
    for (Iterator dit = deleteSet.iterator(); dit.hasNext(); ) current.remove(dit.next());
    for (Iterator iit = insertSet.iterator(); iit.hasNext(); ) current.add(iit.next());
  }

  ////////////////////////////////////////////////////////////////////////
  //                           NLS Support
  ////////////////////////////////////////////////////////////////////////

  public String refNLSName() {
    // The element name is passed as the default text for the key.
    ModelElement element;
    if (this instanceof ModelElement)
      element = (ModelElement) this;
    else
      element = (ModelElement) refMetaObject();
    String key = getFullName(element);
    return ((MDFObject) element).mdfGetOutermostPackage().refNLSName(key, element.getName());
  }

  /**
   * A container that is not a MofPackage gets its own container's name prefixed, so attribute "x"
   * in class "C" in package "P" yields "P.C.x", while class "C" directly in "P" yields "P.C".
   */
  private String getFullName(ModelElement element) {
    String packPart = "";
    if (!(element.getContainer() instanceof MofPackage) && element.getContainer() != null) {
      packPart = element.getContainer().getContainer().getName() + ".";
    }
    String classPart = "";
    if (element.getContainer() != null) {
      classPart = element.getContainer().getName() + ".";
    }
    return packPart + classPart + element.getName();
  }

  public String refNLSName(RefEnum element) {
    // Key is the enum type name parts joined by dots plus the literal, e.g. type name [P, E] and
    // literal "lit" give "P.E.lit"; the literal text is the default.
    String key = "";
    for (String buffer : (List<String>) element.refTypeName()) {
      key += buffer + ".";
    }
    key += element.toString();
    return mdfGetOutermostPackage().getMetaModel().refNLSName(key, element.toString());
  }

  public String refNLSName(RefEnum element, DirectionEnum direction) {
    return getDirectionBasedNLSName(direction, refNLSName(element));
  }

  private String getDirectionBasedNLSName(DirectionEnum direction, String key) {
    // The resolved text must contain the separator, else IllegalArgumentException; FORWARD keeps
    // the part before it, any other direction the part starting three characters after its start.
    int pos = key.indexOf(DirectionEnum.DIRECTION_SEPARATOR);
    if (pos == -1)
      throw new IllegalArgumentException(DirectionEnum.DIRECTION_SEPARATOR.toLowerCase() + " expexcted");
    key = direction == DirectionEnum.FORWARD ? key.substring(0, pos) : key.substring(pos + 3);
    return key;
  }

  public String refNLSName(String name, DirectionEnum direction) {
    return getDirectionBasedNLSName(direction, refNLSName(name));
  }

  public String refNLSName(String name) {
    ModelElement element;
    if (this instanceof ModelElement)
      element = (ModelElement) this;
    else
      element = (ModelElement) refMetaObject();
    // The key is built from the resolved element, this object or its meta object.
    if (element instanceof EnumerationType) {
      // For an enumeration type the key is the type's full name plus the requested literal name,
      // looked up in the repository.
      String key = getFullName(element) + "." + name;
      return mdfGetOutermostPackage().refNLSName(key, name);
    } else if (element instanceof MofPackage) {
      // For a package the bare name is both key and default, looked up in the metamodel.
      return mdfGetOutermostPackage().getMetaModel().refNLSName(name, name);
    } else if (element instanceof MofClass) {
      // Searches the class first, then its supertypes, and returns the NLS name of the first
      // structural feature with this name, so a feature on the class itself takes precedence over
      // inherited ones.
      for (Object clazz : collectAllSuperClasses((MofClass) element)) {
        for (Object feature : ((MofClass) clazz).getContents()) {
          if (feature instanceof StructuralFeature) {
            StructuralFeature structuralFeature = (StructuralFeature) feature;
            if (structuralFeature.getName().equals(name)) {
              return structuralFeature.refNLSName();
            }
          }
        }
      }
    }
    // Fallback when nothing matches, e.g. "[owner]" for name "owner".
    return "[" + name + "]";
  }

  private List collectAllSuperClasses(MofClass mofClass) {
    // Pre-order list starting with the class itself; an ancestor reachable through two supertypes
    // appears twice, which only repeats work in the search above.
    List packOfClasses = new ArrayList();

    packOfClasses.add(mofClass);

    for (MofClass sup : (Collection<MofClass>) mofClass.getSupertypes()) {
      packOfClasses.addAll(collectAllSuperClasses(sup));
    }
    return packOfClasses;
  }


  public String refMofId() {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!"); // NIY
  }

  public Object refInvokeOperation(RefObject operation, List args) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!"); // NIY
  }

  public Object refInvokeOperation(String operationName, List args) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!"); // NIY
  }

  public Collection refVerify(boolean incremental) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!"); // NIY
  }

  //---------------------------cached access flags-------------------------

  @Override
  public boolean hasReadAccessCached() {
    // With the repository flag set, read-access state lives in the repository keyed by this
    // object; otherwise it stays in the inherited per-object state.
    return !repository._hasThreadLocalAccessCache ? super.hasReadAccessCached() :
        repository.hasReadAccessCached(this);
  }

  @Override
  protected void setReadAccessCache(boolean accessPermitted) {
    // Must use the same branch as hasReadAccessCached so a flag written here is read from the same
    // store.
    if (!repository._hasThreadLocalAccessCache)
      super.setReadAccessCache(accessPermitted);
    else
      repository.setReadAccessCached(this, accessPermitted);
  }

  @Override
  protected boolean hasWriteAccessCached() {
    // Write-access flag follows the same split as the read-access pair above.
    return !repository._hasThreadLocalAccessCache ? super.hasWriteAccessCached() :
        repository.hasWriteAccessCached(this);
  }

  @Override
  protected void setWriteAccessCached(boolean accessPermitted) {
    if (!repository._hasThreadLocalAccessCache) super.setWriteAccessCached(accessPermitted);
    else repository.setWriteAccessCached(this, accessPermitted);
  }

  /**
   * Per-property flags go to the repository regardless of the thread-local flag.
   */
  protected void setReadAccessCached(boolean accessPermitted, String propertyName) {
    repository.setReadAccessCached(this, accessPermitted, propertyName);
  }

  public boolean hasReadAccessCached(String propertyName) {
    return repository.hasReadAccessCached(this, propertyName);
  }

  protected void setWriteAccessCached(boolean accessPermitted, String propertyName) {
    repository.setWriteAccessCached(this, accessPermitted, propertyName);
  }

  protected boolean hasWriteAccessCached(String propertyName) {
    return repository.hasWriteAccessCached(this, propertyName);
  }

  protected void setWriteAccessIfNoLockedCached(boolean accessPermitted, String propertyName) {
    repository.setWriteAccessIfNoLockedCached(this, accessPermitted, propertyName);
  }

  protected boolean hasWriteAccessIfNoLockedCached(String propertyName) {
    return repository.hasWriteAccessIfNoLockedCached(this, propertyName);
  }

  protected void setExplicitWriteAccessCached(boolean accessPermitted, String propertyName) {
    repository.setExplicitWriteAccessCached(this, accessPermitted, propertyName);
  }

  protected boolean hasExplicitWriteAccessCached(String propertyName) {
    return repository.hasExplicitWriteAccessCached(this, propertyName);
  }


  protected void logFlagSet(int flagId, boolean oldValue, boolean newValue) {
    // Records the old and new flag values with the repository's undo enlistment.
    repository.enlistObjectStatusFlagUndo(this, flagId, oldValue, newValue);
  }

  protected void notifyFlagSet(int flagId, boolean oldValue, boolean newValue) {
    // Listeners are notified only on an actual change, so setting a flag to its current value is
    // silent.
    if (oldValue != newValue)
      repository.notifyGMDObjectFlagChanged(this, flagId, oldValue, newValue);
  }

}
