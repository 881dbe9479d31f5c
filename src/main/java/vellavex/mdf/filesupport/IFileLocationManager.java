package vellavex.mdf.filesupport;

import vellavex.mdf.filesupport.workingdir.WorkingDirectoryInformation;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Manages the file locations.
 */
public interface IFileLocationManager {

    /**
     * Name of the default files folder
     */
    public static final String FILES_FOLDER = "files";

    /**
     * Returns the default file location within the workspace
     *
     * @param file to get its default location
     * @return the default location, located within workspace
     */
    String getDefaultLocation(MDFFile file);

    /**
     * Returns a default or a non-default location
     *
     * @param file to get location
     * @param returnDefault <code>true</code> if a default location should be returned
     * @param defaultLocation the path to default location
     * @return a default or a non-default location
     */
    IPath readLocation(MDFFile file, boolean returnDefault, IPath defaultLocation);

    /**
     * Returns the default files root folder within the selected workspace. The returning path leads to an existing folder, i.e. if the folder in the
     * project does not exist it will be created.
     *
     * @param project outermost package to get folder path for.
     * @return the file root location paths in workspace
     */
    IPath getDefaultFileFolder(MDFOutermostPackage project);

    /**
     * Returns the default files root folder within the selected workspace. The returning path leads to an existing folder, i.e. if the folder in the
     * project does not exist it will be created.
     *
     * @param project outermost package to get folder path for.
     * @return the file root location paths in workspace
     */
    IPath getDefaultFileFolderInWorkspace(MDFOutermostPackage project);

    /**
     * Returns the absolute workspace location.
     *
     * @return workspace location
     */
    IPath getWorkspaceLocation();

    /**
     * Calculate the hierarchical path to add to basePath. Takes specified <b><i>filesRootFolders</i></b> into account.
     *
     * @param files the context to get the root and folder name if the object from
     * @param basePath base path to add hierarchy path to, i.e. project or file root folder
     * @param fileRootName the name of the file root to start
     * @param filesRootFolders or <code>null</code>
     * @return hierarchical path to add to basePath
     */
    IPath calculateHierarchicalPath(MDFObject files, IPath basePath, String fileRootName, Collection<MDFObject> filesRootFolders);

    /**
     * Calculate the actual folder for the specified mdfObject
     *
     * @param files the {@link MDFObject} to calculate the relative location for.
     * @param workingDirectory The information about the working directory
     * @param filesRootFolders set of file root folders.
     * @return the path to containing mdfObject on disk within working directory information.
     * @see IFileLocationManager#calculateHierarchicalPathIncludingRoot(MDFObject, IPath, MDFObject, boolean, Collection)
     */
    IPath calculateHierarchicalPath(MDFObject files, WorkingDirectoryInformation workingDirectory, Collection<MDFObject> filesRootFolders);

    /**
     * Calculate the hierarchical path to add to basePath. Takes specified <b><i>filesRootFolders</i></b> into account. I filesRootFolders is
     * <code>null</code> em>fileRoot.getFiles()</em> will be used. <b><i>filesRootFolders</i></b>.
     *
     * @param mdfObject the MDFObject get location for
     * @param basePath base path to add hierarchy path to, i.e. project or FileRoot folder
     * @param fileRoot the file root to start
     * @param includeContainer if <code>true</code> include the root name in hierarchy path
     * @param filesRootFolders or <code>null</code>
     * @return hierarchical path to add to basePath
     */
    IPath calculateHierarchicalPathIncludingRoot(MDFObject mdfObject, IPath basePath, MDFObject fileRoot, boolean includeContainer, Collection<MDFObject> filesRootFolders);

    /**
     * Calculate the hierarchical path to add to basePath. Takes specified <b><i>filesRootFolders</i></b> into account. I filesRootFolders is
     * <code>null</code> b>fileRoot.getFiles()</b> will be used. <b><i>filesRootFolders</i></b>. This method respects a renaming of the mdfObject
     * under the given renameObject. This method is necessary due to the fact that the model is not changed yet.
     *
     * @param renameObjectParent the parent of the object to rename, this is the parent of the objectToRename at the moment
     * @param mdfObjectHierachyRoot the root of the mdfObject
     * @param basePath base path to add hierarchy path to, i.e. project or FileRoot folder
     * @param newName the new name of the object
     * @param objectToRename the object which will be renamed, the original name is currently saved in the model
     * @param filesRootFolders or <code>null</code>
     * @return hierarchical path to add to basePath
     */
    IPath calculateHierarchicalPathOnRenameObject(MDFObject renameObjectParent, IPath basePath, MDFObject mdfObjectHierachyRoot, MDFObject objectToRename, String newName,
            Collection<MDFObject> filesRootFolders);
}
