/*
 * Bundles the inputs for creating one MDFFile: the parent object, the class, an optional role, a
 * name and the original path; nothing can change them after construction.
 */
package vellavex.mdf.filesupport;

import javax.jmi.reflect.RefObject;

public class MDFFileCreationParameter {
  private javax.jmi.reflect.RefObject _parent;

  private java.lang.Class clazz;

  private java.lang.String originalPathAndFileName;

  private java.lang.String _name;

  private java.lang.String _role;

  public MDFFileCreationParameter(RefObject pParent, Class cls, String rol, String nam,
      String originalPathAndFileName) {
    _parent = pParent;
    clazz = cls;
    _role = rol;
    _name = nam;
    this.originalPathAndFileName = originalPathAndFileName;
  }

  /**
   * Delegates with a null role, so getRole returns null for objects built through this
   * constructor.
   */
  public MDFFileCreationParameter(javax.jmi.reflect.RefObject p, Class cls, String name,
      String originalPathAndFileName) {
    this(p, cls, null, name, originalPathAndFileName);
  }

  public javax.jmi.reflect.RefObject getParent() {
    return _parent;
  }

  public java.lang.Class getClazz() {
    return clazz;
  }

  public java.lang.String getRole() {
    return _role;
  }

  /**
   * Returns the original path and file name exactly as it was passed to the constructor.
   */
  public java.lang.String getOrigialPathAndFileName() {
    return originalPathAndFileName;
  }

  public java.lang.String getName() {
    return _name;
  }
}
