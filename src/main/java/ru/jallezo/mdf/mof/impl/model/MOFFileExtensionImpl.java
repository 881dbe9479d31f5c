/*
 * Implements a FileExtension model element with two String attributes, extension and mimeType, and
 * a mofFiles reference to MofFile objects. Each attribute setter checks existence, wraps the
 * change in operationStarted and operationFinished, and records an undo entry and a property event
 * only when the value changes. Adds to and removes from the mofFiles list come back through
 * elementAdded and elementRemoved, which update the MofFile's back reference, log undo and fire
 * item events. The mdf* methods map feature names or numeric feature ids onto these fields for
 * generic repository code and pass other names on to MOFModelElementImpl.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.FileExtension;
import javax.jmi.model.FileExtensionClass;
import javax.jmi.model.MofFile;
import javax.jmi.reflect.RefClass;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFFileExtensionImpl extends MOFModelElementImpl
                                  implements FileExtension {

  public MOFFileExtensionImpl(MDFOutermostPackageImpl opackage) {
    super(opackage);
  }

  /*--------------------------------------------------------------------------
   * MDFObject implementation
   *--------------------------------------------------------------------------*/
  public void mdfReplaceData(MDFObject object, Class mdfClass) {
    super.mdfReplaceData(object,mdfClass);
    // Attributes are copied only when the source is a FileExtension and the target class is
    // FileExtension or a subtype; then every MofFile that listed the source gets this object in
    // the same slot, so the file's order of extensions is kept.
    if (object instanceof FileExtension && FileExtension.class.isAssignableFrom(mdfClass)) {
      MOFFileExtensionImpl that = (MOFFileExtensionImpl)object;
      setExtension(that.getExtension());
      setMimeType(that.getMimeType());
      // snapshot, since replacing the reference changes that.getMofFiles()
      MofFile[] files = that.getMofFiles().toArray(new MofFile[0]);
      MofFile curObj;
      for (int i = 0; i < files.length; i++) {
        curObj = files[i];
        // The source is looked up in each file's fileExtensions list, which elementAdded fills
        // through the file's back reference whenever a file joins mofFiles.
        List referenced = curObj.getFileExtensions();
        int index = referenced.indexOf(that);
        referenced.set(index, this);
      }
    }
  }
  public Set mdfGetElementContents() {
    Set res = super.mdfGetElementContents();
    // Drops a null entry the inherited set can hold, so callers only ever see real contents.
    res.remove(null);
    return res;
  }
  public Class mdfGetInterfaceClass() {
    return FileExtension.class;
  }
  public void cleanup() {
    // Clears through the list instead of nulling the field, so the list sees each removal before
    // the inherited cleanup runs.
    getMofFiles().clear();
    super.cleanup();
  }
  public void canBeElementAdded(MDFListImpl list, int index, Object value) {
    super.canBeElementAdded(list, index, value);
  }
  public void canBeElementRemoved(MDFListImpl list, int index, Object value) {
    super.canBeElementRemoved(list, index, value);
  }
  public void mdfSetValue(String name, Object value) {
    // Only the two String attributes are writable by name here; mofFiles and every other name go
    // to MOFModelElementImpl, and a non-String value fails the cast with ClassCastException.
    if ("extension".equals(name)) {
      setExtension((String)value);
      return;
    }
    if ("mimeType".equals(name)) {
      setMimeType((String)value);
      return;
    }
    super.mdfSetValue(name, value);
  }
  public void mdfSetValueByID(int id, Object nestedObject) {
    // Numeric ids address the same features as the names; 484973443 is also the id the mofFiles
    // list wrapper is built with and the one elementAdded and elementRemoved match.
    switch(id) {
      case 316660930: {
        setMimeType((String) nestedObject);
        return;
      }
      case 1633051505: {
        setExtension((String) nestedObject);
        return;
      }
      case 484973443: {
        // Installs the list directly, with no undo entry or event, unlike the String setters
        // above.
        mofFiles = (List) nestedObject;
        return;
      }
      default:super.mdfSetValueByID(id, nestedObject);
    }
  }
  public Class mdfGetFeatureType(String name) {
    // Single-valued String attributes report their type here, while the multi-valued mofFiles
    // reports its element type in mdfGetFeatureElementType.
    if ("extension".equals(name)) {
      return String.class;
    }
    if ("mimeType".equals(name)) {
      return String.class;
    }
    return super.mdfGetFeatureType(name);
  }
  public Class mdfGetFeatureElementType(String name) {
    if ("mofFiles".equals(name)) {
      return MofFile.class;
    }
    return super.mdfGetFeatureElementType(name);
  }
  public Object mdfGetValue(String name) {
    if ("extension".equals(name)) {
      return getExtension();
    }
    if ("mimeType".equals(name)) {
      return getMimeType();
    }
    if ("mofFiles".equals(name)) {
      return getMofFiles();
    }
    return super.mdfGetValue(name);
  }
  public Object mdfGetValueAt(String name, int index) {
    // Indexed reads exist only for mofFiles; out-of-range indexes fail as the list's own get does.
    if ("mofFiles".equals(name)) {
      return getMofFiles().get(index);
    }
    return super.mdfGetValueAt(name, index);
  }
  public void mdfGetReferences(Map refs) {
    // A removed element contributes no references at all, not even the inherited ones.
    if (mdfIsRemoved())
      return;
    refs.put("Model.FileExtension.mofFiles", getMofFiles());
    super.mdfGetReferences(refs);
  }
  public void mdfRemoveValue(String name, Object value) {
    if ("mofFiles".equals(name)) {
      getMofFiles().remove(value);
      return;
    }
    super.mdfRemoveValue(name, value);
  }
  public void mdfGetReferencesInternal(Map<String,Object> refs) {
    // Like mdfGetReferences, but stores the list's internal backing list from internalGetList and
    // has no removed check.
    refs.put("Model.FileExtension.mofFiles", ((MDFListImpl) getMofFiles()).internalGetList());
    super.mdfGetReferencesInternal(refs);
  }
  /*--------------------------------------------------------------------------
   * Reflective implementation
   *--------------------------------------------------------------------------*/
  private MDFClass classCache = null;

  public RefClass refGetClass() {
    if (classCache == null) {
      // The proxy is resolved from the repository on the first call and kept in classCache.
      classCache = (MDFClass) repository.getMetaObject(FileExtensionClass.class);
    }
    return classCache;
  }
  /*--------------------------------------------------------------------------
   * 'mimetype' attribute
   *--------------------------------------------------------------------------*/
  private String mimeType = null;
  /**
   * Setter handle looked up once per class and passed to logPropertySet with the old and new
   * values.
   */
  private static final Method mimeTypeSetMethod =
      mdfGetMethod1(MOFFileExtensionImpl.class, "setMimeType", String.class);
  public void setMimeType(String value)
   {
    // Called before operationStarted, so if the check throws, no operation has been opened.
    checkExists();
    operationStarted();
    try {
      // Compares references, not equals: an equal but distinct String still counts as a change,
      // while null over null or the same instance does nothing.
      if (mimeType != value) {
        final String oldValue = mimeType;
        mimeType = value;

        if (needUndo())
          logPropertySet(mimeTypeSetMethod, oldValue,value);
        if (needEvent())
          firePropertySet("mimeType", oldValue, value );
      }
    }
    finally {
      // In finally so every operationStarted is matched, even when undo logging or event firing
      // throws.
      operationFinished();
    }
  }
  public String getMimeType()
  {
    checkExists();
    return mimeType;
  }
  /*--------------------------------------------------------------------------
   * 'extension' attribute
   *--------------------------------------------------------------------------*/
  private String extension = null;
  private static final Method extensionSetMethod =
      mdfGetMethod1(MOFFileExtensionImpl.class, "setExtension", String.class);
  public void setExtension(String value)
   {
    checkExists();
    operationStarted();
    try {
      // Same reference check and the same undo-then-event order as setMimeType.
      if (extension != value) {
        final String oldValue = extension;
        extension = value;

        if (needUndo())
          logPropertySet(extensionSetMethod, oldValue,value);
        if (needEvent())
          firePropertySet("extension", oldValue, value );
      }
    }
    finally {
      operationFinished();
    }
  }
  public String getExtension()
  {
    checkExists();
    return extension;
  }
  /*--------------------------------------------------------------------------
   * 'mofFiles' reference
   *--------------------------------------------------------------------------*/
  private List<MofFile> mofFiles = null;
  public List<MofFile> getMofFiles()
   {
    checkExists();
    // Until a list is installed through mdfSetValueByID, each call returns a new
    // MDFFeatureListWrapper bound to this object and the mofFiles id, and the field stays null.
    if (mofFiles == null) {
      return new MDFFeatureListWrapper(
          this, 484973443, true);
    }
 else
   {
      return mofFiles;
    }
  }
  /*--------------------------------------------------------------------------
   * MDFListener events implementation
   *--------------------------------------------------------------------------*/
  public void elementAdded(MDFListImpl list, int featureId, int index, Object value) {
    switch (featureId)  {
      // Adding a file first registers this extension on the file's side, then logs an undo entry
      // whose inverse is removeAt at the same index, then fires the item event.
      case 484973443: {
        ((MOFMofFileImpl)value).internalRefByFileExtensions1879054845(this);
        if (needUndo()) {
          logItemAddAt(
              (MDFListImpl) getMofFiles(),
              _addAtMethod,
              _removeAtMethod,
              value,
              index);
        }
        if (needEvent()) {
          fireItemAddAt("mofFiles", value, index);
        }
        break;
      }
      default :
        super.elementAdded(list, featureId, index, value);
    }
  }
  public void elementRemoved(MDFListImpl list, int featureId, int index, Object value) {
    switch (featureId)  {
      // Mirror of the add case: the file drops its back reference, and the undo entry pairs
      // removeAt with addAt as its inverse.
      case 484973443: {
        ((MOFMofFileImpl)value).internalUnrefByFileExtensions1879054845(this);
        if (needUndo()) {
          logItemRemoveAt(
              (MDFListImpl) getMofFiles(),
              _removeAtMethod,
              _addAtMethod,
              value,
              index);
        }
        if (needEvent()) {
          fireItemRemoveAt("mofFiles", value, index);
        }
        break;
      }
      default :
        super.elementRemoved(list, featureId, index, value);
    }
  }
  /*--------------------------------------------------------------------------
   * Inner references manipulation
   *--------------------------------------------------------------------------*/
  public void internalRefByMofFiles484973443(MofFile mofFile) {
    ((MDFListImpl) getMofFiles()).internalAdd(mofFile);
  }
  /**
   * Both internal methods are entry points for the MofFile end of the association; they change the
   * list through internalAdd and internalRemove rather than the public add and remove.
   */
  public void internalUnrefByMofFiles484973443(MofFile mofFile) {
    ((MDFListImpl) getMofFiles()).internalRemove(mofFile);
  }

}
