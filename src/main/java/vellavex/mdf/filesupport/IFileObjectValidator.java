package vellavex.mdf.filesupport;

import vellavex.mdf.filesupport.workingdir.SetWorkingDirectoryInformation;
import vellavex.mdf.filesupport.workingdir.WorkingDirectoryInformation;
import vellavex.utilities.collections.Triple;
import vellavex.utilities.status.IResultStatus;
import vellavex.utilities.status.MultiResultStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;

/**
 * This class may be implemented by any service which validates {@link MDFFile} objects. An implementation of this interface is looked up as an
 * OSGi service via {@link FileObjectValidatorRegistry}.
 * <p/>
 * All methods of this interface shall return the result of their validation as well as a so called status code if necessary.
 * <p/>
 * The status codes are instances of {@link ActionStatusCode} rather than plain numbers.
 */
public interface IFileObjectValidator {

    /**
     * Each constant carries a fixed numeric code from 10000 to 10010. Callers may compare these
     * numbers, so keep existing values unchanged and give new constants unused values.
     */
    public static enum ActionStatusCode {

        /**
         * A file properties, e.g. readonly etc, are are such that a creation of a file is not possible.
         */
        STATUS_CODE_CAN_NOT_CREATE(10000),

        /**
         * A file properties, e.g. readonly etc, are are such that a move of a file is not possible.
         */
        STATUS_CODE_CAN_NOT_MOVE(10001),

        /**
         * A file properties, e.g. readonly etc, are are such that a copy of a file is not possible.
         */
        STATUS_CODE_CAN_NOT_COPY(10002),

        /**
         * A file properties, e.g. readonly etc, are are such that a rename of a file is not possible.
         */
        STATUS_CODE_CAN_NOT_RENAME(10003),

        /**
         * If the rename of a file ist possible, but the file extension will be changed, the rename is not permitted
         */
        STATUS_CODE_CAN_NOT_RENAME_WRONG_EXT(10004),

        /**
         * If a change of the user workspace causes a file problem to occur.
         */
        STATUS_CODE_CAN_NOT_CHANGE_USER_FOLDER(10005),

        /**
         * If rename a file ist possible, but the new name is not allowed on the file system, the rename is not permitted, e.g. use of \/:?"&lt;&gt; etc..
         */
        STATUS_CODE_CAN_NOT_RENAME_WRONG_FILE_NAME(10006),

        /**
         * If rename a file ist possible, but the new name is to long on the file system
         */
        STATUS_CODE_CAN_NOT_RENAME_FILE_NAME_TO_LONG(10007),

        /**
         * Issues were found which affect the commit
         */
        STATUS_CODE_CAN_COMMIT(10008),

        /**
         * Some of the affected files are still in progress, please wait for the download to finished.
         */
        STATUS_AFFECTED_FILES_IN_TRANSFER(10009),

        /**
         * Some of the affected files have invalid path segments.
         */
        STATUS_INVALID_PATH_SEGMENTS(10010);

        /**
         * Set only by the constructor and never changed afterwards.
         */
        private int _code;

        private ActionStatusCode(int code) {
            _code = code;
        }

        /**
         * Get the status code of the status code implementation
         */
        public final int getCode() {
            return _code;
        }
    }

    /**
     * Special status class which provides the status code and the referenced objects having issues. The referenced object are mapped with the objects having those issues. <br>
     * The objects who reference this status have not this status by itself
     */
    public static class CanExecuteActionResult<T> {

        /**
         * The map is stored as given, not copied, so later changes by the creator show through
         * getResult. A null map makes getResult throw.
         */
        private Map<MDFObject, Set<T>> result;
        private ActionStatusCode code;

        public CanExecuteActionResult(ActionStatusCode code, Map<MDFObject, Set<T>> statusResult) {
            this.code = code;
            result = statusResult;
        }

        /**
         * Get an unmodifiable version of the result, the objects having some issues with some modifieable elements itself
         */
        public Map<MDFObject, Set<T>> getResult() {
            // The view is read-only, but the Set values inside it can still be modified.
            return Collections.unmodifiableMap(result);
        }

        /**
         * Get the code identifying the issue of the result code
         */
        public ActionStatusCode getCode() {
            return code;
        }
    }

    /**
     * Holds the data a rename check needs. It is compared by value, so tokens can be used as Set
     * or Map keys.
     */
    @SuppressWarnings("javadoc")
    public static class RenameValidationToken {
        private MDFObject mdfObject;
        /**
         * Always starts as a non-null empty list. Only the first constructor fills it, and its
         * null branches in hashCode and equals never apply.
         */
        private List<String> allowedExtensions = new ArrayList<String>();
        private String newName;

        public RenameValidationToken(String newName, MDFObject mdfObject, List<String> allowedExtensions) {
            this.newName = newName;
            this.mdfObject = mdfObject;
            // Copies the entries in, so later changes to the caller's list do not affect the
            // token. A null list throws here.
            this.allowedExtensions.addAll(allowedExtensions);
        }

        /**
         * Leaves allowedExtensions empty, so this token compares equal to a three-argument token
         * that was given an empty list.
         */
        public RenameValidationToken(String newName, MDFObject mdfObject) {
            this.newName = newName;
            this.mdfObject = mdfObject;
        }

        /**
         * newName stays null. Two tokens for the same object created this way are equal.
         */
        public RenameValidationToken(MDFObject mdfObject) {
            this.mdfObject = mdfObject;
        }

        public String getNewName() {
            return newName;
        }

        public MDFObject getMDFObject() {
            return mdfObject;
        }

        public List<String> getAllowedExtensions() {
            return Collections.unmodifiableList(allowedExtensions);
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Combines all three fields with the usual 31 multiplier. This has to stay consistent
            // with equals, which compares the same three fields.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((allowedExtensions == null) ? 0 : allowedExtensions.hashCode());
            result = prime * result + ((mdfObject == null) ? 0 : mdfObject.hashCode());
            result = prime * result + ((newName == null) ? 0 : newName.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // An exact class comparison, so a subclass instance is never equal to a base instance
            // even when all fields match.
            if (getClass() != obj.getClass()) {
                return false;
            }
            RenameValidationToken other = (RenameValidationToken) obj;
            if (allowedExtensions == null) {
                if (other.allowedExtensions != null) {
                    return false;
                }
            } else if (!allowedExtensions.equals(other.allowedExtensions)) {
                return false;
            }
            if (mdfObject == null) {
                if (other.mdfObject != null) {
                    return false;
                }
            } else if (!mdfObject.equals(other.mdfObject)) {
                return false;
            }
            if (newName == null) {
                if (other.newName != null) {
                    return false;
                }
            } else if (!newName.equals(other.newName)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Check whether two or more {@link MDFFile} exists which are changed more than one time simultaneously
     *
     * @param changedFileObjects the objects which has changed files and so on should be changed
     * @param filesWithMulitiChanges the result for the simultaneously changed files
     */
    MultiStatus checkForMultipleChangedReusedFiles(Collection<MDFFile> changedFileObjects, Set<MDFFile> filesWithMulitiChanges);

    /**
     * Check if a file is overwritable
     *
     * @param resource the file under check
     */
    IStatus canOverwrite(IMDFResource resource);

    /**
     * Check if a file is movable
     *
     * @param target the target
     * @param children contains a list if all files which be moved to the target
     * @param movedFileIdMap the files which should moved store in the map
     */
    IResultStatus<CanExecuteActionResult<MDFObject>> canMove(MDFObject target, List<? extends MDFObject> children, Map<MDFFile, File> movedFileIdMap);

    /**
     * Check if a file is createable
     *
     * @param targetMDFObject the target
     * @param targetMDFFiles contains a list if all files which be moved to the target withing the MDF side
     * @param targetFiles contains a list if all files which be moved to the target
     */
    IResultStatus<CanExecuteActionResult<File>> canCreate(MDFObject targetMDFObject, List<MDFFile> targetMDFFiles, List<String> targetFiles);

    /**
     * Check if a file is renameable
     *
     * @param target the target
     * @param newName the name to use for the target
     * @param oldName the old name of the target
     */
    IResultStatus<CanExecuteActionResult<RenameValidationToken>> canRename(MDFObject target, String newName, String oldName);

    /**
     * Check if a file is copyable
     *
     * @param target the target
     * @param toCopy list with all objects which should be copied to the target
     * @param newName the name to use
     * @param movedFileIdMap the files which will copy store in the map
     */
    IResultStatus<CanExecuteActionResult<MDFObject>> canCopy(MDFObject target, List<MDFObject> toCopy, String newName, Map<MDFFile, File> movedFileIdMap);

    /**
     * Check if a file is moveable on renaming this objects
     *
     * @param currentWorkingDirectory, the current user working directory
     * @param target the target
     * @param newFileName the new name of the file which will rename
     * @param mdfFilesDownloadingAtMoment a map with files which are at downloading at the moment
     */
    IResultStatus<CanExecuteActionResult<MDFObject>> canMoveOnRenameObject(WorkingDirectoryInformation currentWorkingDirectory, MDFObject target, String newFileName, Map<String, MDFFile> mdfFilesDownloadingAtMoment);

    /**
     * Check if the change of the user workspace create any problem for any file
     *
     * @param setWorkingDirectory the information about the new workspace, the set working directory represents this
     */

    IResultStatus<CanExecuteActionResult<MDFObject>> canChangedUserWorkspace(SetWorkingDirectoryInformation setWorkingDirectory);

    /**
     * User decides whether to wait for finish of downloadJobs before other operation will be executed
     *
     * @param affectedFiles affected files are empty if this methods does not work<br>
     *            with custom actions and so on and we do not know the files now.
     * @return IStatus.OK if all requestet files are in io or the user has not decide to wait for the download process or
     *         else <br>
     *         an {@link IStatus} with severity {@link IStatus#CANCEL}
     */
    IStatus handleFileDownloadJobsQuestion(Set<MDFFile> affectedFiles, String questionDialogTitle, String questionDialogMessage);

    /**
     * User decides whether to wait for finish of downloadJobs before other operation will be executed
     *
     * @return IStatus.OK if all requestet files are in io or the user has not decide to wait for the download process or
     *         else <br>
     *         an {@link IStatus} with severity {@link IStatus#CANCEL}
     */
    IStatus handleFileDownloadJobsQuestion(String questionDialogTitle, String questionDialogMessage, CanExecuteActionResult<?> status);

    /**
     * User decides whether to wait for finish of downloadJobs before other operation will be executed
     *
     * @return IStatus.OK if all requestet files are in io or the user has not decide to wait for the download process or
     *         else <br>
     *         an {@link IStatus} with severity {@link IStatus#CANCEL}
     */
    IStatus handleFileDownloadJobsQuestion(String questionDialogTitle, String questionDialogMessage);

    /**
     * Uses the default message and title
     */
    IStatus handleFileDownloadJobsWithDefaultQuestion();

    /**
     * Use a defaultMessage, its title will depend on the status code
     *
     * @param status the status of the validation, the status code is used to provide a specific message
     */
    IStatus handleFileDownloadJobsWithDefaultQuestion(CanExecuteActionResult<?> status);

    /**
     * Use a defaultMessage, its title will depend on the status code
     *
     * @param mdfFileToDownload
     */
    IStatus handleFileDownloadJobsWithDefaultQuestion(Set<MDFFile> mdfFileToDownload);

    /**
     * Check whether the {@link MDFFile} of the {@link MDFObject} are valid, calculate also the size and the checksum.
     *
     * @param affectedObjects objects to check for validity
     * @param validationResultToDisplay
     */
    MultiResultStatus<Triple<MDFFile, String, Long>> areFileObjectsValidForCommit(Set<MDFObject> affectedObjects, Set<MultiStatus> validationResultToDisplay);
}
