// Stand-in for the outside library vellavex.log.utility (not served by any registry): WorkBenchWorkspaceHelper, written from its callers.
package vellavex.log.utility;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Access to folders and projects of the workspace the program runs in. Inside the Eclipse platform
 * this is the platform workspace; outside it the folder named by the system property
 * {@code vellavex.workspace}, or else the working directory.
 */
public final class WorkBenchWorkspaceHelper {

	private static final String WORKSPACE_PROPERTY = "vellavex.workspace";

	private WorkBenchWorkspaceHelper() {
	}

	/**
	 * Returns the folder with the given name directly below the workspace location; it is created
	 * when {@code create} is set and it does not exist yet.
	 */
	public static File getWorkspaceFolderAsFile(String folderName, boolean create) {
		File folder = new File(getWorkspaceLocation(), folderName);
		if (create && !folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * Returns the project with the given name of the platform workspace, created (with the given
	 * description, or a default one when null) and opened when needed.
	 *
	 * @throws IllegalStateException when no platform workspace runs or the project cannot be created
	 */
	public static IProject getProjectInWorkspacResource(String projectName, IProjectDescription description, IProgressMonitor monitor) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(projectName);
		try {
			if (!project.exists()) {
				if (description != null) {
					project.create(description, monitor);
				} else {
					project.create(monitor);
				}
			}
			if (!project.isOpen()) {
				project.open(monitor);
			}
		} catch (CoreException e) {
			throw new IllegalStateException("unable to create or open the workspace project " + projectName, e);
		}
		return project;
	}

	private static File getWorkspaceLocation() {
		try {
			File location = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
			if (location != null) {
				return location;
			}
		} catch (IllegalStateException | LinkageError e) {
			// no platform workspace: the program runs without the Eclipse platform
		}
		String configured = System.getProperty(WORKSPACE_PROPERTY);
		if (configured != null && !configured.isEmpty()) {
			return new File(configured);
		}
		return new File(System.getProperty("user.dir"));
	}
}
