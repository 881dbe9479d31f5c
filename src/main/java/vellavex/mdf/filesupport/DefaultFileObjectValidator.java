/*
 * Supplies an IFileObjectValidator that approves every file action check and answers every
 * download question with OK, whatever the arguments. FileObjectValidatorRegistry returns a new
 * instance of it when the OSGi service reference exists but yields no implementation, so callers
 * then carry on as if no file issues were found. The methods share no state, so one instance can
 * be reused and called in any order.
 */
package vellavex.mdf.filesupport;

import vellavex.mdf.filesupport.workingdir.SetWorkingDirectoryInformation;
import vellavex.mdf.filesupport.workingdir.WorkingDirectoryInformation;
import vellavex.utilities.collections.Triple;
import vellavex.utilities.status.IResultStatus;
import vellavex.utilities.status.MultiResultStatus;
import vellavex.utilities.status.ResultStatus;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;

public class DefaultFileObjectValidator implements IFileObjectValidator {

    @Override
    public MultiResultStatus<MDFFile> checkForMultipleChangedReusedFiles(Collection<MDFFile> files, Set<MDFFile> reusedFiles) {
        // The OK multi status gets plugin id "vellavex.mdf", an empty message and a null last
        // argument. The reusedFiles set is left unchanged, so a caller collecting files changed
        // more than once finds nothing added.
        return new MultiResultStatus<MDFFile>("vellavex.mdf", IStatus.OK, "", null);
    }

    @Override
    public IStatus canOverwrite(IMDFResource resource) {
        // Status.OK_STATUS is the shared OK constant of the Eclipse runtime, so overwriting is
        // always allowed.
        return Status.OK_STATUS;
    }

    @Override
    public IResultStatus<CanExecuteActionResult<MDFObject>> canMove(MDFObject target, List<? extends MDFObject> children, Map<MDFFile, File> movedFileIdMap) {
        // The OK result carries null instead of a CanExecuteActionResult. Callers reading the
        // payload must therefore handle null rather than an empty result map. canCreate,
        // canRename, canCopy, canChangedUserWorkspace and canMoveOnRenameObject below return the
        // same kind of value.
        return ResultStatus.<CanExecuteActionResult<MDFObject>> createOK(null);
    }

    @Override
    public IResultStatus<CanExecuteActionResult<File>> canCreate(MDFObject targetMDFObject, List<MDFFile> targetMDFFiles, List<String> targetFiles) {
        return ResultStatus.<CanExecuteActionResult<File>> createOK(null);
    }

    @Override
    public IResultStatus<CanExecuteActionResult<RenameValidationToken>> canRename(MDFObject target, String newName, String oldName) {
        return ResultStatus.<CanExecuteActionResult<RenameValidationToken>> createOK(null);
    }

    @Override
    public IResultStatus<CanExecuteActionResult<MDFObject>> canCopy(MDFObject target, List<MDFObject> toCopy, String newName, Map<MDFFile, File> movedFileIdMap) {
        return ResultStatus.<CanExecuteActionResult<MDFObject>> createOK(null);
    }

    @Override
    public IResultStatus<CanExecuteActionResult<MDFObject>> canChangedUserWorkspace(SetWorkingDirectoryInformation setWorkingDirectory) {
        return ResultStatus.<CanExecuteActionResult<MDFObject>> createOK(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IStatus handleFileDownloadJobsQuestion(Set<MDFFile> mdfFileToDownload, String questionDialogTitle, String questionDialogMessage) {
        // Each download-question overload returns OK without showing a dialog. Callers using this
        // validator therefore never wait for, or cancel, running download jobs because of a user
        // answer.
        return Status.OK_STATUS;
    }

    @Override
    public IStatus handleFileDownloadJobsQuestion(String dialogTitle, String dialogMessage, CanExecuteActionResult<?> status) {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus handleFileDownloadJobsQuestion(String questionDialogTitle, String questionDialogMessage) {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus handleFileDownloadJobsWithDefaultQuestion() {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus handleFileDownloadJobsWithDefaultQuestion(CanExecuteActionResult<?> status) {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus handleFileDownloadJobsWithDefaultQuestion(Set<MDFFile> mdfFileToDownload) {
        return Status.OK_STATUS;
    }

    @Override
    public MultiResultStatus<Triple<MDFFile, String, Long>> areFileObjectsValidForCommit(Set<MDFObject> affectedObjects, Set<MultiStatus> validationResultToDisplay) {
        // Unlike the empty multi status of checkForMultipleChangedReusedFiles, this one is built
        // with a single child OK_STATUS. validationResultToDisplay is not touched, so the commit
        // check reports OK and adds nothing for display.
        return new MultiResultStatus<Triple<MDFFile, String, Long>>("vellavex.mdf", IStatus.OK, new IStatus[]{Status.OK_STATUS}, "", null);
    }

    @Override
    public IResultStatus<CanExecuteActionResult<MDFObject>> canMoveOnRenameObject(WorkingDirectoryInformation workingDirectory, MDFObject target, String newFileName, Map<String, MDFFile> mdfFilesDownloadingAtMoment) {
        return ResultStatus.<CanExecuteActionResult<MDFObject>> createOK(null);
    }

}
