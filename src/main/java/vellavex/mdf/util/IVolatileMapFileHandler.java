package vellavex.mdf.util;

import java.util.Map;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Stores a volatile map of a repository (e.g. the personal file workspaces) in a file and reads it
 * back. Handlers are contributed to the extension point volatilemapFileHandler, one per map name.
 * 
 * @param <T_Key> type of the keys of the map
 * @param <T_Value> type of the values of the map
 */
public interface IVolatileMapFileHandler<T_Key, T_Value> {

	/**
	 * The files a volatile map can be stored in.
	 */
	public enum FILE_WORKSAPCES_FILE_NAME {
		/** The file of the personal file workspaces. */
		PERSONAL_FILE_WORKSPACES_FILE;
	}

	/**
	 * Writes the map of the repository to the given file.
	 */
	void saveMap(Map<T_Key, T_Value> map, MDFOutermostPackage repository, FILE_WORKSAPCES_FILE_NAME file);

	/**
	 * Reads the map of the repository from the given file.
	 * 
	 * @return the map read, empty if the file does not exist.
	 */
	Map<T_Key, T_Value> readMap(MDFOutermostPackage repository, FILE_WORKSAPCES_FILE_NAME file);
}
