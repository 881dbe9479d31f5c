package vellavex.mdf.filesupport;

import java.io.File;

import ru.jallezo.mdf.ext.MDFFile;

/**
 * Represent one file change during object rename, insert, move and so on
 */
public class FileChange {

    /**
     * MDFFile MdfObject for which the validation was done
     */
    final private MDFFile changedObject;

    /**
     * Old file which already exists
     */
    final private File oldFile;

    /**
     * New File which will be saved
     */
    final private File newFile;

    /**
     * The action which is done on the file
     *
     * @see vellavex.mdf.filesupport.IMDFFileManager.FileAction
     */
    final private IMDFFileManager.FileAction fileAction;

    /**
     * Constructor of the FileChange
     *
     * @param associatedMDFObject - The MDFFile which is changed
     * @param nameOnDisk - The old file
     * @param newFileName - The new file
     * @param fileAction - The action which is done on the file
     */
    public FileChange(MDFFile associatedMDFObject, File nameOnDisk, File newFileName, IMDFFileManager.FileAction fileAction) {
        // Stores plain references with no null checks. Which of the two files may be null depends
        // on fileAction and is not enforced here.
        super();
        this.changedObject = associatedMDFObject;
        this.oldFile = nameOnDisk;
        this.newFile = newFileName;
        this.fileAction = fileAction;
    }

    /**
     * @return the changedObject
     */
    public MDFFile getChangedObject() {
        return changedObject;
    }

    /**
     * @return the oldFile
     */
    public File getOldFile() {
        return oldFile;
    }

    /**
     * @return the newFile
     */
    public File getNewFile() {
        return newFile;
    }

    /**
     * @return the fileAction
     */
    public IMDFFileManager.FileAction getFileAction() {
        return fileAction;
    }
}
