/*
 * Model object that stands for a stored file. Its metadata (file ID, original name, size, creation
 * and change dates, checksum) lives in ordinary features read and written by name through
 * mdfGetValue and mdfSetValue. Writes are accepted only when the caller passes the repository's
 * own file manager instance as a guard; otherwise they are silently ignored. Fetching the content
 * and reattaching a new file are delegated to that file manager. Two atomic flags mark a transfer
 * in progress and a known newer version, and their set and reset calls use compare-and-set so that
 * only one of several racing callers sees true.
 */
package ru.jallezo.mdf.impl;

import vellavex.core.mm.container.MContainerType;
import vellavex.log.Log;
import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.mdf.filesupport.IMDFResource;
import vellavex.mdf.filesupport.MDFFileAttachParamter;
import vellavex.mdf.filesupport.ResourceResult;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.jallezo.mdf.ext.MDFFile;

public abstract class MDFFileImpl extends MDFObjectImpl implements MDFFile {

    // Флаг признака того, что объект в данный момент находится в процессе скачивания
    private AtomicBoolean inTransferFlag = new AtomicBoolean(false);
    // Флаг признака того, что существует более свежая версия файла, чем (возможно недокаченный) файл
    // данного объекта.
    private AtomicBoolean newerVersionFlag = new AtomicBoolean(false);


    public MDFFileImpl(MDFOutermostPackageImpl mdfOutermostPackageImpl) {
        super(mdfOutermostPackageImpl);
    }

    @Deprecated
    public MDFFileImpl(MDFOutermostPackageImpl pack,
                       MContainerType<?> containment, boolean remote, boolean systemManaged) {
        super(pack, containment, remote, systemManaged);
    }

    protected MDFFileImpl(MDFOutermostPackageImpl pack,
                          MContainerType<?> containment, boolean systemManaged,
                          String extId) {
        super(pack, containment, systemManaged, extId);
    }

    protected MDFFileImpl(MDFOutermostPackageImpl pack, String extClassName,
                          String extId) {
        super(pack, extClassName, extId);
    }

    /**
     * Returns null when the repository has no file manager; otherwise the manager resolves this
     * object to a resource.
     */
    public IMDFResource getFile() {
        IMDFFileManager mgr = repository.getFileManager();
        if (mgr != null) {
            return mgr.getResource(this);
        }
        return null;
    }

    @Override
    public IMDFResource getFile(boolean readAndCheck) {
        IMDFFileManager mgr = repository.getFileManager();
        if (mgr != null) {
            return mgr.getResource(this, readAndCheck);
        }
        return null;
    }

    /**
     * No extensions by default; returns an immutable empty list, never null.
     */
    public List<MDFFileExtension> mdfGetFileExtensions() {
        return Collections.emptyList();
    }

    /**
     * Only fileID counts as a system attribute; the other metadata names used below do not.
     */
    public boolean mdfIsSystemAttribute(String name) {
        if ("fileID".equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * An identity check, not equals: the guard must be the very manager the repository returns. A
     * null guard, an object that is not a manager, or a repository without a file manager all give
     * false.
     */
    protected final boolean checkGuard(Object guard) {
        if ( guard instanceof IMDFFileManager)
        {
            if (repository.getFileManager() == (IMDFFileManager) guard) {
            return true;
        }
        }
        return false;
    }

    public void mdfSetFileID(String fileID, Object guard) {
        if (checkGuard(guard)) {
            // A null or empty ID is only logged; the value is still stored.
            if (fileID == null || fileID.isEmpty()) {
                Log.warning("FileId to set is null or an empty string");
            }
            mdfSetValue("fileID", fileID);
        }
    }

    public String mdfGetFileID() {
        return (String) mdfGetValue("fileID");
    }

    public void mdfSetOrigFileName(String origFileName, Object guard) {
        if (checkGuard(guard)) {
            mdfSetValue("origFileName", origFileName);
        }
    }

    public String mdfGetOrigFileName() {
        return (String) mdfGetValue("origFileName");
    }

    public void mdfSetFileSize(long fileSize, Object guard) {
        if (checkGuard(guard)) {
            mdfSetValue("fileSize", fileSize);
        }
    }

    /**
     * Unboxes the stored value, so it must be a Long; a missing size throws NullPointerException.
     */
    public long mdfGetFileSize() {
        return (Long) mdfGetValue("fileSize");
    }

    public void mdfSetFileCreationTime(Date crTime, Object guard) {
        if (checkGuard(guard)) {
            mdfSetValue("origDate", crTime);
        }
    }

    public Date mdfGetFileCreationTime() {
        return (Date) mdfGetValue("origDate");
    }

    public void mdfSetFileLastModificationTime(Date crTime, Object guard) {
        if (checkGuard(guard)) {
            mdfSetValue("changeDate", crTime);
        }
    }

    /**
     * Accepts a String stored in place of a Date and parses it with the default-locale short
     * date-time format. A string that does not parse yields the current time instead of an error.
     * Any other value is cast, so null returns null.
     */
    public Date mdfGetFileLastModificationTime() {
        Object obj  = mdfGetValue("changeDate");
        if(obj instanceof java.util.Date)
        {
            return (Date)obj;
        }
        if(obj instanceof String)
        {
            DateFormat df = null;
            Date date  = null;
            try {
                df = DateFormat.getInstance();
                date =  df.parse((String)obj);
            } catch (ParseException e) {
                return new Date(System.currentTimeMillis());
            }

            return date;
        }
        return (Date) mdfGetValue("changeDate");
    }

    public void mdfSetCheckSum(String checkSum, Object guard) {
        if (checkGuard(guard)) {
            mdfSetValue("checkSum", checkSum);
        }
    }

    public String mdfGetCheckSum() {
        return (String) mdfGetValue("checkSum");
    }

    /**
     * Unlike getFile, the manager is taken from mdfGetOutermostPackage(). Only the absolute path
     * and this object go to the manager, and when there is no manager an ERROR result is returned
     * instead of an exception.
     */
    public ResourceResult mdfReattachFile (File newFile) {
        MDFFileAttachParamter params = new MDFFileAttachParamter(newFile.getAbsolutePath(), this);
        IMDFFileManager mgr = mdfGetOutermostPackage().getFileManager();
        if (mgr != null) {
            return mgr.attachFile2MDFFileObject(params);
        } else {
            return new ResourceResult(ResourceResult.ResultType.ERROR, "filemanager not found");
        }
    }

    @Override
    public boolean isInTransfer() {
        return inTransferFlag.get();
    }

    @Override
    public boolean setInTransfer() {
        // Succeeds only on the false-to-true change, so of two threads starting a transfer only
        // one gets true; resetting likewise succeeds only on the true-to-false change.
        return inTransferFlag.compareAndSet(false, true);
    }

    @Override
    public boolean resetInTransfer() {
        return inTransferFlag.compareAndSet(true, false);
    }

    @Override
    public boolean hasNewerVersion() {
        return newerVersionFlag.get();
    }

    @Override
    public boolean setHasNewVersion() {
        // Same compare-and-set rule as the transfer flag: only the call that actually flips the
        // value returns true.
        return newerVersionFlag.compareAndSet(false, true);
    }

    @Override
    public boolean resetHasNewerVersion() {
        return newerVersionFlag.compareAndSet(true, false);
    }
}
