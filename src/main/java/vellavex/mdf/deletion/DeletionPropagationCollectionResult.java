/*
 * Carries the outcome of DeletePropagationHelper.getDeletePropagationResult as two
 * insertion-ordered sets, deletable and authority-protected, which the getters hand out directly
 * for callers to fill and read.
 */
package vellavex.mdf.deletion;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;

public class DeletionPropagationCollectionResult {

	private Set<MDFObject> deletableElements;

	private Set<MDFObject> authorityProtectedElements;

	public DeletionPropagationCollectionResult() {
		deletableElements = new LinkedHashSet<MDFObject>();
		authorityProtectedElements = new LinkedHashSet<MDFObject>();
	}

	public Set<MDFObject> getDeletableElements() {
		return deletableElements;
	}

	public Set<MDFObject> getAuthorityProtectedElements() {
		return authorityProtectedElements;
	}
}
