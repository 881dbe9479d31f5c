/*
 * Adds six file attributes to the MDF object base class: an ID, the original file name, the size,
 * a checksum, and creation and last-modification times. They can be reached three ways: by plain
 * property name (mdfGetValue/mdfSetValue), by commoncore AbstractFile metamodel attribute
 * (refGetValue/refSetValue), or through the typed getters and setters that both lookups end in.
 * Getters call checkExists and test read access. Setters test write access, bracket the change
 * with operationStarted4Attribute/operationFinished, and record undo, container sync, change log,
 * auto-modification values and a property event. Each timestamp is held as five bytes and
 * converted by getDateFromByte/getByteFromDate. writeArtifact and readArtifact stream the raw
 * fields in one fixed order before the superclass data, so the two must always change together.
 */
package ru.jallezo.mdf.impl;

import vellavex.core.mm.container.MContainerType;
import vellavex.mdf.dblayer.IDynamicLoadService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFFile2;
import ru.jallezo.mdf.ext.MDFObject;

/**
 * Abstract; the constructors only forward to MDFFileImpl, so every file attribute starts as a null
 * string, a size of 0L or five zero time bytes.
 */
public abstract class MDFFileImpl2 extends MDFFileImpl implements MDFFile2 {
	public MDFFileImpl2(MDFOutermostPackageImpl _mdfOutermostPackage) {
		super(_mdfOutermostPackage);
	}

	/**
	 * Deprecated constructor that passes the container type and the composite and immutability
	 * flags unchanged to MDFFileImpl.
	 */
	@Deprecated
	public MDFFileImpl2(MDFOutermostPackageImpl _mdfOutermostPackage, MContainerType<?> containerType, boolean isComposite, boolean isImmutable) {
		super(_mdfOutermostPackage, containerType, isComposite, isImmutable);
	}

	/**
	 * Protected variant that forwards an explicit id instead of the immutability flag.
	 */
	protected MDFFileImpl2(MDFOutermostPackageImpl _mdfOutermostPackage, MContainerType<?> containerType, boolean isComposite, String id) {
		super(_mdfOutermostPackage, containerType, isComposite, id);
	}

	protected MDFFileImpl2(MDFOutermostPackageImpl _mdfOutermostPackage, String tableName, String guid) {
		super(_mdfOutermostPackage, tableName, guid);
	}

	/**
	 * Dispatches on the plain property name, and unknown names fall through to the superclass.
	 * fileSize is autoboxed from the primitive getter, so a caller without read access gets 0L
	 * rather than null.
	 */
	@Override
	public Object mdfGetValue(String property) {
		if ("checkSum".equals(property)) {
			return getCheckSum();
		} else if ("origFileName".equals(property)) {
			return getOrigFileName();
		} else if ("fileID".equals(property)) {
			return getFileID();
		} else if ("fileSize".equals(property)) {
			return getFileSize(); 
		} else if ("fileCreationTime".equals(property)) { 
			return getFileCreationTime();
		} else if ("fileLastModificationTime".equals(property)) {
			return getFileLastModificationTime();
		} else {
			return super.mdfGetValue(property);
		}
	}

	/**
	 * Casts value to the type mdfGetFeatureType reports for the property, so a value of another
	 * type raises ClassCastException. A null fileSize raises NullPointerException while unboxing,
	 * while null strings and dates are handed on to the setters.
	 */
	@Override
	public void mdfSetValue(String property, Object value) {
		if ("checkSum".equals(property)) {
			setCheckSum((String)value);
		} else if ("fileLastModificationTime".equals(property)) {
			setFileLastModificationTime((Date)value);
		} else if ("fileCreationTime".equals(property)) {
			setFileCreationTime((Date)value);
		} else if ("fileSize".equals(property)) {
			setFileSize(((Long)value).longValue());
		} else if ("origFileName".equals(property)) {
			setOrigFileName((String)value);
		} else if ("fileID".equals(property)) {
			setFileID((String)value);
		} else {
			super.mdfSetValue(property, value); 
		}
	} 

	/**
	 * When checkGuard rejects the guard object the call returns silently, with no change and no
	 * notification; otherwise it goes through the ordinary setter and its write-access check.
	 */
	@Override
	public void mdfSetFileLastModificationTime(Date fileLastModificationTime, Object guard) {
		if (!checkGuard(guard)) {
			return;
		}
		setFileLastModificationTime(fileLastModificationTime);
	}

	@Override
	public Date mdfGetFileLastModificationTime() {
		return getFileLastModificationTime();
	}

	@Override
	public void mdfSetFileCreationTime(Date fileCreationTime, Object guard) {
		if (!checkGuard(guard)) {
			return;
		}
		setFileCreationTime(fileCreationTime);
	}

	@Override
	public Date mdfGetFileCreationTime() {
		return getFileCreationTime();
	}
	
	/**
	 * Matches the same six attributes as mdfGetValue, but by the qualified name
	 * commoncore/AbstractFile/<attribute>; fileSize is read through getFileSizeObject.
	 */
	@Override
	public Object refGetValue(RefObject attr) {
		if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "fileID")) {
			return getFileID();
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "origFileName")) {
			return getOrigFileName();
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "fileSize")) {
			return getFileSizeObject();
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "checkSum")) {
			return getCheckSum();
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "fileCreationTime")) {
			return getFileCreationTime();
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "fileLastModificationTime")) { 
			return getFileLastModificationTime();
		} else {
			return super.refGetValue(attr);
		}
	}

	/**
	 * Mirror of refGetValue. fileSize goes through the Long overload, which rejects null with
	 * NullPointerException before any operation is started.
	 */
	@Override
	public void refSetValue(RefObject attr, Object value) {
		if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "fileID")) {
			setFileID((String)value);
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "origFileName")) {
			setOrigFileName((String)value);
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "fileSize")) {
			setFileSize((Long)value);
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "checkSum")) {
			setCheckSum((String)value);
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "fileCreationTime")) {
			setFileCreationTime((Date)value);
		} else if (MDFBaseObjectImpl.checkQualifiedName(attr, "commoncore", "AbstractFile", "fileLastModificationTime")) {
			setFileLastModificationTime((Date)value);
		} else {
			super.refSetValue(attr, value);
		}
	}




	// vellavex.mm.commoncore.AbstractFile
	
	//
	// constants and attributes
	//

	private String fileIdValue = null;

	/**
	 * Reflective handle to the setter, looked up once when the class loads. setFileID hands it to
	 * logPropertySet with the old and new value when undo is recorded, and each other attribute
	 * keeps a matching handle.
	 */
	private static final Method setFileIdMethod =
	        mdfGetMethod1(MDFFileImpl2.class, "setFileID", String.class);

	//
	// operations
	//

	public final String getFileID() {
		// checkExists runs before the access check, so it applies even to callers who would be
		// denied. A denied read returns null, which cannot be told apart from an unset ID.
		checkExists();
		if (!hasReadAccess("fileID"))
			return null;
		return fileIdValue;
	}

	/**
	 * Unlike setOrigFileName, this setter does not require the object to be checked out; only
	 * write access is tested, and a denied write is dropped silently.
	 */
	public final void setFileID(String fileID) {
		String newValue = fileID;

		if (!hasWriteAccess("fileID"))
			return;

		// Called before the try, so the finally block's operationFinished is paired with it once
		// the body is entered, even when a log, sync or event call throws.
		operationStarted4Attribute("fileID", fileIdValue, newValue);

		try {
			// Strings are compared by reference, so an equal string in a different instance still
			// takes the change branch and is logged and announced. Passing the identical instance
			// does nothing beyond the start/finish pair.
			if (fileIdValue != newValue) {
				String oldValue = fileIdValue;

				// set attribute to the new value
				fileIdValue = newValue;

				// The field is written before undo, sync, change log and event, so each of these
				// sees the new value if it reads the attribute back.
				if (needUndo()) {
					logPropertySet(setFileIdMethod, oldValue, newValue);
				}

				if (needContainerSync()) {
					syncAttributeChange(this, "fileID", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeLog()) {
					mdfChangeLogAttributeChange(this, "fileID", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				// Each change also updates the lastModificationTime and lastModificationUser
				// auto-values through the superclass, with the tags "systime" and "os.login",
				// whenever mdfNeedChangeDocumentation is true.
				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationTime", "systime");
				}
				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationUser", "os.login");
				}

				// fire an event to notify attribute is set
				if (needEvent()) {
					firePropertySet("fileID", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}
			}
		} finally {
			operationFinished();
		}
	}
	//
	// constants and attributes
	//

	private String origFileNameValue = null;

	private static final Method setOrigFileNameMethod =
	        mdfGetMethod1(MDFFileImpl2.class, "setOrigFileName", String.class);

	//
	// operations
	//

	public final String getOrigFileName() {
		checkExists();
		if (!hasReadAccess("origFileName"))
			return null;
		return origFileNameValue;
	}

	public final void setOrigFileName(String origFileName) {
		String newValue = origFileName;

		// origFileName is the only attribute here that also needs mdfIsCheckedOut. On an object
		// that is not checked out the call returns before operationStarted4Attribute, so
		// mdfReplaceData and cloneAttributes leave this field unchanged in that state.
		if (!mdfIsCheckedOut())
			return;
		if (!hasWriteAccess("origFileName"))
			return;

		operationStarted4Attribute("origFileName", origFileNameValue, newValue);

		try {
			if (origFileNameValue != newValue) {
				String oldValue = origFileNameValue;

				// set attribute to the new value
				origFileNameValue = newValue;

				if (needUndo()) {
					logPropertySet(setOrigFileNameMethod, oldValue, newValue);
				}

				if (needContainerSync()) {
					// This attribute is reported as VERSION_ATTRIBUTE to sync, change log and
					// events, whereas the other five setters report
					// NON_FINALIZABLE_VERSION_ATTRIBUTE.
					syncAttributeChange(this, "origFileName", AttributeKindEnum.VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeLog()) {
					mdfChangeLogAttributeChange(this, "origFileName", AttributeKindEnum.VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationTime", "systime");
				}
				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationUser", "os.login");
				}

				// fire an event to notify attribute is set
				if (needEvent()) {
					firePropertySet("origFileName", AttributeKindEnum.VERSION_ATTRIBUTE, oldValue, newValue);
				}
			}
		} finally {
			operationFinished();
		}
	}
	//
	// constants and attributes
	//

	private long fileSizeValue = 0L;

	private static final Method setFileSizeMethod =
	        mdfGetMethod1(MDFFileImpl2.class, "setFileSize", long.class);

	//
	// operations
	//

	public final long getFileSize() {
		checkExists();
		// A denied read yields 0L, the same value as an unset or genuinely zero size.
		if (!hasReadAccess("fileSize"))
			return 0L;
		return fileSizeValue;
	}

	/**
	 * Boxed view used by refGetValue. It repeats checkExists and otherwise follows getFileSize's
	 * access rule, so it never returns null.
	 */
	public final Long getFileSizeObject() {
		checkExists();
		return getFileSize();
	}

	/**
	 * Not final, unlike the other setters, so a subclass may override it; the Long overload and
	 * mdfSetValue both end here.
	 */
	public void setFileSize(long fileSize) {
		long newValue = fileSize;

		if (!hasWriteAccess("fileSize"))
			return;

		operationStarted4Attribute("fileSize", fileSizeValue, newValue);

		try {
			// Primitive comparison, so setting the size it already holds produces no undo entry,
			// log entry or event.
			if (fileSizeValue != newValue) {
				long oldValue = fileSizeValue;

				// set attribute to the new value
				fileSizeValue = newValue;

				if (needUndo()) {
					logPropertySet(setFileSizeMethod, oldValue, newValue);
				}

				if (needContainerSync()) {
					syncAttributeChange(this, "fileSize", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeLog()) {
					mdfChangeLogAttributeChange(this, "fileSize", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationTime", "systime");
				}
				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationUser", "os.login");
				}

				// fire an event to notify attribute is set
				if (needEvent()) {
					firePropertySet("fileSize", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}
			}
		} finally {
			operationFinished();
		}
	}

	/**
	 * Null is rejected up front instead of being unboxed, so no operation bracket is opened for
	 * it.
	 */
	public final void setFileSize(Long fileSize) {
		if (fileSize == null)
			throw new NullPointerException();
		setFileSize(fileSize.longValue());
	}


	// vellavex.mm.commoncore.AbstractFile
	
	//
	// constants and attributes
	//

	private String checkSumValue = null;

	private static final Method setCheckSumMethod =
	        mdfGetMethod1(MDFFileImpl2.class, "setCheckSum", String.class);

	//
	// operations
	//

	public final String getCheckSum() {
		checkExists();
		if (!hasReadAccess("checkSum"))
			return null;
		return checkSumValue;
	}

	public final void setCheckSum(String checkSum) {
		String newValue = checkSum;

		if (!hasWriteAccess("checkSum"))
			return;

		operationStarted4Attribute("checkSum", checkSumValue, newValue);

		try {
			if (checkSumValue != newValue) {
				String oldValue = checkSumValue;
				// The dynamic load service may be absent, which is why dl is null-checked in the
				// condition below.
				IDynamicLoadService dl = mdfGetOutermostPackage().getDB().getDynamicLoadService();
				// && binds tighter than ||, and oldValue != newValue is already true inside this
				// branch. So the file is marked changed when the new checksum is non-null or
				// dynamic loading is active. Example: "a" to "b" marks it; "a" to null marks it
				// only if dl exists and reports active. Marking happens before the field is
				// written, so markFileAsChanged still sees the old checksum.
				if (oldValue != newValue && newValue != null || dl!=null && dl.isDynamicLoadActive(null)) {
					((MDFOutermostPackageImpl)mdfGetOutermostPackage()).markFileAsChanged(this);
				}
				// set attribute to the new value
				checkSumValue = newValue;

				if (needUndo()) {
					logPropertySet(setCheckSumMethod, oldValue, newValue);
				}

				if (needContainerSync()) {
					syncAttributeChange(this, "checkSum", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeLog()) {
					mdfChangeLogAttributeChange(this, "checkSum", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationTime", "systime");
				}
				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationUser", "os.login");
				}

				// fire an event to notify attribute is set
				if (needEvent()) {
					firePropertySet("checkSum", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}
			}
		} finally {
			operationFinished();
		}
	}

	//
	// constants and attributes
	//

	// file creation time, packed into five bytes
	private byte creationTimeByte0 = 0;
	private byte creationTimeByte1 = 0;
	private byte creationTimeByte2 = 0;
	private byte creationTimeByte3 = 0;
	private byte creationTimeByte4 = 0;

	private static final Method setFileCreationTimeMethod =
	        mdfGetMethod1(MDFFileImpl2.class, "setFileCreationTime", Date.class);

	//
	// operations
	//

	public final Date getFileCreationTime() {
		checkExists();
		if (!hasReadAccess("fileCreationTime"))
			return null;
		// Decodes the five packed bytes through getDateFromByte on each read; no Date object is
		// kept in a field.
		return getDateFromByte(creationTimeByte0, creationTimeByte1, creationTimeByte2, creationTimeByte3, creationTimeByte4);
	}

	public final void setFileCreationTime(Date fileCreationTime) {
		Date newValue = fileCreationTime;

		if (!hasWriteAccess("fileCreationTime"))
			return;

		// The old Date has to be decoded before operationStarted4Attribute, because no Date is
		// stored to pass. The same decoded value then goes to undo, sync, change log and event.
		Date oldValue = getDateFromByte(creationTimeByte0, creationTimeByte1, creationTimeByte2, creationTimeByte3, creationTimeByte4);
		operationStarted4Attribute("fileCreationTime", oldValue, newValue);

		try {
			// A change is detected by comparing the new Date with the packed bytes through
			// compareDateWithByteDate, not with oldValue. Only when it reports a difference are
			// the bytes rewritten and the notifications sent.
			if (!compareDateWithByteDate(newValue, creationTimeByte0, creationTimeByte1, creationTimeByte2, creationTimeByte3, creationTimeByte4)) {
				// Indices 0 to 4 of the array from getByteFromDate are copied into the fields, in
				// the same order that getDateFromByte takes its arguments.
				byte[] newByteValue = getByteFromDate(newValue);
				// set attribute to the new value
				creationTimeByte0 = newByteValue[0];
				creationTimeByte1 = newByteValue[1];
				creationTimeByte2 = newByteValue[2];
				creationTimeByte3 = newByteValue[3];
				creationTimeByte4 = newByteValue[4];

				if (needUndo()) {
					logPropertySet(setFileCreationTimeMethod, oldValue, newValue);
				}

				if (needContainerSync()) {
					syncAttributeChange(this, "fileCreationTime", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeLog()) {
					mdfChangeLogAttributeChange(this, "fileCreationTime", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationTime", "systime");
				}
				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationUser", "os.login");
				}

				// fire an event to notify attribute is set
				if (needEvent()) {
					firePropertySet("fileCreationTime", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}
			}
		} finally {
			operationFinished();
		}
	}

	//
	// constants and attributes
	//

	// file last modification time, packed into five bytes
	private byte lastModificationTimeByte0 = 0;
	private byte lastModificationTimeByte1 = 0;
	private byte lastModificationTimeByte2 = 0;
	private byte lastModificationTimeByte3 = 0;
	private byte lastModificationTimeByte4 = 0;

	private static final Method setFileLastModificationTimeMethod =
	        mdfGetMethod1(MDFFileImpl2.class, "setFileLastModificationTime", Date.class);

	//
	// operations
	//

	public final Date getFileLastModificationTime() {
		checkExists();
		if (!hasReadAccess("fileLastModificationTime"))
			return null;
		return getDateFromByte(lastModificationTimeByte0, lastModificationTimeByte1, lastModificationTimeByte2, lastModificationTimeByte3, lastModificationTimeByte4);
	}

	public final void setFileLastModificationTime(Date fileLastModificationTime) {
		Date newValue = fileLastModificationTime;

		if (!hasWriteAccess("fileLastModificationTime"))
			return;

		// Same scheme as setFileCreationTime, applied to the last-modification bytes;
		// mdfSetFileLastModificationTime reaches it only after its guard passes.
		Date oldValue = getDateFromByte(lastModificationTimeByte0, lastModificationTimeByte1, lastModificationTimeByte2, lastModificationTimeByte3, lastModificationTimeByte4);
		operationStarted4Attribute("fileLastModificationTime", oldValue, newValue);

		try {
			if (!compareDateWithByteDate(newValue, lastModificationTimeByte0, lastModificationTimeByte1, lastModificationTimeByte2, lastModificationTimeByte3, lastModificationTimeByte4)) {
				byte[] newByteValue = getByteFromDate(newValue);
				// set attribute to the new value
				lastModificationTimeByte0 = newByteValue[0];
				lastModificationTimeByte1 = newByteValue[1];
				lastModificationTimeByte2 = newByteValue[2];
				lastModificationTimeByte3 = newByteValue[3];
				lastModificationTimeByte4 = newByteValue[4];

				if (needUndo()) {
					logPropertySet(setFileLastModificationTimeMethod, oldValue, newValue);
				}

				if (needContainerSync()) {
					syncAttributeChange(this, "fileLastModificationTime", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeLog()) {
					mdfChangeLogAttributeChange(this, "fileLastModificationTime", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}

				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationTime", "systime");
				}
				if (mdfNeedChangeDocumentation()) {
					mdfSetAutoValueLastModification("lastModificationUser", "os.login");
				}

				// fire an event to notify attribute is set
				if (needEvent()) {
					firePropertySet("fileLastModificationTime", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE, oldValue, newValue);
				}
			}
		} finally {
			operationFinished();
		}
	}


	/**
	 * Reports the Java type each attribute takes in mdfSetValue. fileSize is given as the boxed
	 * Long although the field is a primitive long.
	 */
	@Override
	public Class mdfGetFeatureType(String property) {
		if ("checkSum".equals(property)) {
			return String.class;
		} else if ("fileLastModificationTime".equals(property)) {
			return Date.class;
		} else if ("fileCreationTime".equals(property)) {
			return Date.class;
		} else if ("fileSize".equals(property)) {
			return Long.class;
		} else if ("origFileName".equals(property)) {
			return String.class;
		} else if ("fileID".equals(property)) {
			return String.class;
		} else {
			return super.mdfGetFeatureType(property);
		}
	}

	/**
	* replaces the contents of this object with the copy of a given object
	**/
	@Override
	public void mdfReplaceData(MDFObject copyFromThis, Class base) {
		// The superclass copies its own data first. The file attributes follow only when the
		// source implements MDFFile2 and base is MDFFile2 or a subtype of it.
		super.mdfReplaceData(copyFromThis, base);
		if (copyFromThis instanceof MDFFile2 && MDFFile2.class.isAssignableFrom(base)) {
			MDFFile2 vellavexMmCommoncoreAbstractFile = (MDFFile2)copyFromThis;
			// Values go through the public setters, so write access, the checked-out rule for
			// origFileName, undo, sync, change log and events all apply as for a user edit. The
			// source's getters apply its read access, so a denied read copies null or 0L.
			setFileID(vellavexMmCommoncoreAbstractFile.getFileID());
			setOrigFileName(vellavexMmCommoncoreAbstractFile.getOrigFileName());
			setFileSize(vellavexMmCommoncoreAbstractFile.getFileSize());
			setCheckSum(vellavexMmCommoncoreAbstractFile.getCheckSum());
			setFileCreationTime(vellavexMmCommoncoreAbstractFile.getFileCreationTime());
			setFileLastModificationTime(vellavexMmCommoncoreAbstractFile.getFileLastModificationTime());
		}
	}

	/**
	 * Returns the caching strategy for the specified attribute.
	*/
	@Override
	public AttributeKind mdfGetAttributeKind(String property) {
		if ("checkSum".equals(property)) {
			// default value: this operation must be overridden in a subclass
			// if the default settings need to be changed 
			return AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE;
		} else if ("fileLastModificationTime".equals(property)) {
			// default value: this operation must be overridden in a subclass
			// if the default settings need to be changed 
			return AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE;
		} else if ("fileCreationTime".equals(property)) {
			// default value: this operation must be overridden in a subclass
			// if the default settings need to be changed 
			return AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE;
		} else if ("fileSize".equals(property)) {
			// default value: this operation must be overridden in a subclass
			// if the default settings need to be changed 
			return AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE;
		} else if ("fileID".equals(property)) {
			// default value: this operation must be overridden in a subclass
			// if the default settings need to be changed 
			return AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE;
		} else if ("origFileName".equals(property)) {
			// default value: this operation must be overridden in a subclass
			// if the default settings need to be changed 
			return AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE;
		} else {
			return super.mdfGetAttributeKind(property);
		}
	}

	@Override
	protected void cloneAttributes(MDFObject _clone, MDFObjectImpl.CloneEnvironment _env) {
		// Attributes are read through this object's getters and written through the clone's
		// setters, so read access here and write access on the clone decide what arrives. A clone
		// that is not an MDFFileImpl2 gets only the superclass attributes.
		if (_clone instanceof MDFFileImpl2) {


			((MDFFileImpl2)_clone).setCheckSum(this.getCheckSum());
			((MDFFileImpl2)_clone).setFileLastModificationTime(this.getFileLastModificationTime());
			((MDFFileImpl2)_clone).setFileCreationTime(this.getFileCreationTime());
			((MDFFileImpl2)_clone).setFileSize(this.getFileSize());
			((MDFFileImpl2)_clone).setOrigFileName(this.getOrigFileName());
			((MDFFileImpl2)_clone).setFileID(this.getFileID());
		}
		super.cloneAttributes(_clone, _env);
	}

	@Override
	// override this method onl, if you know what you are doing!!!
	public void mdfGetAttributes(Map<String,String> map) {
		// Keys are the fully qualified AbstractFile attribute names, and values pass through
		// getStringValue. The getters are used, so an attribute without read access contributes
		// its null or 0L form; superclass entries are added afterwards into the same map.
		map.put("vellavex.mm.commoncore.AbstractFile.fileID", getStringValue(getFileID()));
		map.put("vellavex.mm.commoncore.AbstractFile.origFileName", getStringValue(getOrigFileName()));
		map.put("vellavex.mm.commoncore.AbstractFile.fileSize", getStringValue(getFileSize()));
		map.put("vellavex.mm.commoncore.AbstractFile.checkSum", getStringValue(getCheckSum()));
		map.put("vellavex.mm.commoncore.AbstractFile.fileCreationTime", getStringValue(getFileCreationTime()));
		map.put("vellavex.mm.commoncore.AbstractFile.fileLastModificationTime", getStringValue(getFileLastModificationTime()));
		super.mdfGetAttributes(map);
	}


	@Override
	protected void writeArtifact(ObjectOutputStream _out, MDFOutermostPackageImpl.SerializationEnvironment _env)
			 throws java.io.IOException
	{
		// Writes raw fields without access checks, in this order: a presence flag and UTF string
		// for checkSum, ten time bytes (last modification first, then creation), the size as a
		// long, flag and string for origFileName and then fileID, and finally the superclass data.
		// readArtifact must consume exactly this sequence.
		if (checkSumValue != null)
		{
			_out.writeBoolean(true);
			// writeUTF accepts at most 65535 encoded bytes; a longer string raises
			// UTFDataFormatException, which propagates out of writeArtifact.
			_out.writeUTF(checkSumValue);
		}
		else
		{
			_out.writeBoolean(false);
		}

		_out.writeByte(lastModificationTimeByte0);
		_out.writeByte(lastModificationTimeByte1);
		_out.writeByte(lastModificationTimeByte2);
		_out.writeByte(lastModificationTimeByte3);
		_out.writeByte(lastModificationTimeByte4);
		_out.writeByte(creationTimeByte0);
		_out.writeByte(creationTimeByte1);
		_out.writeByte(creationTimeByte2);
		_out.writeByte(creationTimeByte3);
		_out.writeByte(creationTimeByte4);
		_out.writeLong(fileSizeValue);

		if (origFileNameValue != null)
		{
			_out.writeBoolean(true);
			_out.writeUTF(origFileNameValue);
		}
		else
		{
			_out.writeBoolean(false);
		}

		if (fileIdValue != null)
		{
			_out.writeBoolean(true);
			_out.writeUTF(fileIdValue);
		}
		else
		{
			_out.writeBoolean(false);
		}

		super.writeArtifact(_out, _env);
	}

	@Override
	protected void readArtifact(MDFOutermostPackageImpl.SerializationEnvironment _env,ObjectInputStream _in)
			 throws java.io.IOException,
					java.lang.ClassNotFoundException
	{
		// Reads in the same order as writeArtifact. A false flag leaves the field as it is, which
		// is null only if nothing assigned it earlier.
		if (_in.readBoolean())
		{
			checkSumValue = _in.readUTF();
		}

		// Values go straight into the fields and bypass the setters, so reading produces no undo
		// entry, change log entry, file marking or event.
		lastModificationTimeByte0 = _in.readByte();
		lastModificationTimeByte1 = _in.readByte();
		lastModificationTimeByte2 = _in.readByte();
		lastModificationTimeByte3 = _in.readByte();
		lastModificationTimeByte4 = _in.readByte();
		creationTimeByte0 = _in.readByte();
		creationTimeByte1 = _in.readByte();
		creationTimeByte2 = _in.readByte();
		creationTimeByte3 = _in.readByte();
		creationTimeByte4 = _in.readByte();
		fileSizeValue = _in.readLong();

		if (_in.readBoolean())
		{
			origFileNameValue = _in.readUTF();
		}

		if (_in.readBoolean())
		{
			fileIdValue = _in.readUTF();
		}

		// Superclass data comes last in the stream, matching writeArtifact, so it is read only
		// after all six file attributes.
		super.readArtifact(_env, _in);
	}
}
