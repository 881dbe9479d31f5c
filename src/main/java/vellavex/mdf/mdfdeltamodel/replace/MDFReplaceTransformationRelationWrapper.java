package vellavex.mdf.mdfdeltamodel.replace;

import vellavex.utilities.collections.MultiValueMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.jallezo.mdf.ext.MDFObject;

// stores targets of the relations of an object
public class MDFReplaceTransformationRelationWrapper {

	private MDFObject _source;
	/**
	 * Targets are grouped per role name; one role can hold several targets.
	 */
	private MultiValueMap<String, MDFObject> targetsByRole = new MultiValueMap<String, MDFObject>();
	
	public MDFReplaceTransformationRelationWrapper(MDFObject source, String roleName, MDFObject target) {
		this._source = source;
		targetsByRole.put(roleName, target);
	}
	
	public MDFReplaceTransformationRelationWrapper(MDFObject source) {
		this._source = source;
	}
	
	public MDFObject getSource() {
		return _source;
	}

	public Collection<String> getRoleNames() {
		return targetsByRole.keySet();
	}

	public void addRelation2Target(String roleName, MDFObject target) {
		// don't add duplicates
		if (!getTargetsOfRelation(roleName).contains(target)) {
			targetsByRole.put(roleName, target);
		}
	}

	public List<MDFObject> getTargetsOfRelation(String roleName) {
		// Returns a copy, so callers cannot change the stored targets through it.
		// A role without targets has no entry in the map.
		return targetsByRole.containsKey(roleName) ? new ArrayList<MDFObject>(targetsByRole.get(roleName)) : new ArrayList<MDFObject>();
	}

}
