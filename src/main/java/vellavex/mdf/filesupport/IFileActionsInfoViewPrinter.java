package vellavex.mdf.filesupport;

import vellavex.mdf.filesupport.importexport.FileExportResult;
import vellavex.mdf.filesupport.importexport.FileImportResult;
import vellavex.mdf.filesupport.richtext.RichTextExportResult;
import vellavex.mdf.filesupport.richtext.RichTextImportResult;
import vellavex.utilities.Pair;

import java.util.Set;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.MultiStatus;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Used to display error or information about failed file actions.
 */
public interface IFileActionsInfoViewPrinter {

    /**
     * Print the file import result
     *
     * @param importResult
     */
    public void printFileImportResult(FileImportResult importResult);

    /**
     * Print the richtext import result
     *
     * @param richTextImportResult
     */
    public void printRichTextImportResult(RichTextImportResult richTextImportResult);

    /**
     * Print an info message if one or multiple file objects are changed more than one time and are saved to one file, this information is used to inform the user about this fact.
     *
     * @param changedReuseFiles
     */
    public void printInformationMultipleChangedResuedFileObjects(Set<MultiStatus> changedReuseFiles);

    /**
     * Print information about files that do not exist
     *
     * @param mdfObjectAndNewFilesMapper contains pairs of {@link RefObject} and new file
     */
    public void printInformationNotExistingFiles(Set<Pair<RefObject, String>> mdfObjectAndNewFilesMapper);

    /**
     * Handle the result of the file action validation, display the matching status codes if necessary.
     *
     * @param status - The result to display
     */
    public <T> void printInformationCanExecuteAction(IFileObjectValidator.CanExecuteActionResult<T> status);

    /**
     * Print the local rich text and file export result
     *
     * @param exportData - The expored RichtText and {@link MDFFile} objects
     */
    public void printLocalExportResult(Set<IMDFResource> exportData);

    /**
     * Display the download result
     *
     * @param downloadResult - The downloaded objects
     */
    public void printDownloadResult(Set<IMDFResource> downloadResult);

    /**
     * Open an action dialog showing an information text <br>
     * and two options with Boolean Parameter (<code>true</code>,<code>false</code>)
     *
     * @param topic - The dialog topic
     * @param text - The quetion text
     * @return the result, true, or the first option, false, or the second
     */
    public boolean showFileActionQuestion(String topic, String text);

    /**
     * Open an action dialog showing an information text <br>
     * and two options with Boolean Parameter (<code>true</code>,<code>false</code>)
     * <p/>
     * The dialog displays a toggle box if enabled, the user input will be saved.
     *
     * @param topic - The dialog topic
     * @param text - The quetion text
     * @return the result, true, or the first option, false, or the second
     */
    public boolean showFileActionQuestionWithToggle(String topic, String text);

    /**
     * Reset the stored result of {@link #showFileActionQuestionWithToggle(String, String)}
     */
    public void resetShowFileActionQuestionWithToggle();

    /**
     * Display the result of the richtext repair job
     *
     * @param invalidRichTextObjects - A list of objects where richtexts was repaired as the richtext was needed for file creation
     */
    public void printRichTextRepairResult(Set<MDFObject> invalidRichTextObjects);

    /**
     * Merge information about export Results and print the merged output
     *
     * @param richTextExportResult
     * @param fileExportResult
     */
    public void mergeAndPrintExportResults(RichTextExportResult richTextExportResult, FileExportResult fileExportResult);

    /**
     * Print the {@link MultiStatus} to display the collection of {@link MDFFile} cache file deletion issues.
     *
     * @param result
     */
    public void printLocallyDeletedCachedFileResut(MultiStatus result);

    /**
     * Print the objects whose local export failed due to invalid path segments.
     *
     * @param invalidMdfObjects
     */
    public void printLocalExportResultInvalidPathSegments(Set<MDFObject> invalidMdfObjects);

}
