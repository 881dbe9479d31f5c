package vellavex.mdf;

import vellavex.utilities.collections.Triple;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

import vi.info.service.IInfoService;

public interface IMDFInfoService extends IInfoService {

	/**
	 * Marker objects are the model elements attached to the posted entry.
	 */
	void postIntoInfoView(String header, String message,
			Collection<? extends RefObject> marker);

	/**
	 * The type parameter is an int category passed through to the info view.
	 */
	void postIntoInfoView(String header, String message,
			Collection<? extends RefObject> marker, int type);

	/**
	 * Puts message for objects with missing fileIds in infoView if user want reminder and
	 * missing files were identified.
	 */
	void postMissingFileIds(MDFOutermostPackage outermostPackage,
			Set<String> changedObjectsWithOnlyDeltaFileId);

	/**
	 * @param headline
	 * @param conflicts
	 */
	void postConflictToInfoView(String headline,
			List<Triple<String, MDFObject, Set<MDFObject>>> conflicts);

	/**
	 * @param headline
	 * @param conflictingObjects
	 * @param missingObjects
	 * @param fileIds
	 * @param stateObjects
	 */
	void postConflictMissingArtefactsStatesToInfoView(String headline,
			Set<MDFObject> conflictingObjects,
			Set<MDFObject> missingObjects,
			Set<String> fileIds,
			Set<MDFObject> stateObjects);

	/**
	 * parentToSelect is the element to select after a delete message is shown.
	 */
	void postDeleteToInfoView(String headline, String message,
			MDFObject parentToSelect);
	
}
