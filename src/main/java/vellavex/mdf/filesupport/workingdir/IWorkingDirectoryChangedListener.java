package vellavex.mdf.filesupport.workingdir;

import java.util.Map;

/**
 * Receives the changed working directories, keyed by active context id.
 */
public interface IWorkingDirectoryChangedListener {
	/**
	 * @param workingDirectories map of <active context id,SetWorkingDirectoryInformation>
	 */
	public void workingDirectoryChanged(final Map<String, SetWorkingDirectoryInformation> workingDirectories);
}
