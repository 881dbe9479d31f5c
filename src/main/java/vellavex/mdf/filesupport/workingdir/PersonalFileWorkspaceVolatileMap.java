/*
 * Maps model objects to personal file workspace base URIs and persists the map through a file
 * handler chosen by map name. A lookup falls back to the nearest composite ancestor that has an
 * entry. Every change that the parent class saves is written to the personal workspaces file.
 */
package vellavex.mdf.filesupport.workingdir;

import vellavex.mdf.util.IVolatileMapFileHandler;
import vellavex.mdf.util.VolatileMapFileHandlerProvider;
import vellavex.utilities.Pair;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * The personal file workspace get method looks at a given object and its composites
 * and returns the base uri of the nearest personal file workspace together with its owner.
 */
public class PersonalFileWorkspaceVolatileMap extends
		GlobalFileWorkspaceVolatileMap {
	
	public PersonalFileWorkspaceVolatileMap(final MDFOutermostPackageImpl repository, final String mapName) {
		super(repository, mapName);
	}

	@Override
	public Object get(final MDFObject source) {
		if (getMap().containsKey(source)) {
			return new Pair<String, MDFObject>((String)getMap().get(source), source);
		}
		else {
			RefObject composite = source;
			// Walks up the composite chain: for C inside B inside A, with only A mapped, get(C)
			// checks C, then B, then A, and returns A's URI paired with A. Reaching the root
			// without a match gives null.
			while (true) {
				composite = composite.refImmediateComposite();
				if (composite == null) {
					return null;
				}
				else {
					if (composite instanceof MDFObject && getMap().containsKey(composite)) {
						return new Pair<String, MDFObject>((String)getMap().get(composite), (MDFObject)composite);
					}
				}
			}
		}
	}

	@Override
	protected void saveMap() {
		IVolatileMapFileHandler fileHandler = VolatileMapFileHandlerProvider.getInstance().getFileHandler(getMapName());
		// If no handler is registered for this map name, nothing is saved or loaded and the
		// in-memory map is left as it is.
		if (fileHandler != null) {
			fileHandler.saveMap(getMap(), _repository, IVolatileMapFileHandler.FILE_WORKSAPCES_FILE_NAME.PERSONAL_FILE_WORKSPACES_FILE);
		}
	}

	@Override
	protected void readMap() {
		super.readMap();
		IVolatileMapFileHandler fileHandler = VolatileMapFileHandlerProvider.getInstance().getFileHandler(getMapName());
		if (fileHandler != null) {
			setMap(fileHandler.readMap(_repository, IVolatileMapFileHandler.FILE_WORKSAPCES_FILE_NAME.PERSONAL_FILE_WORKSPACES_FILE));
		}
	}
}
