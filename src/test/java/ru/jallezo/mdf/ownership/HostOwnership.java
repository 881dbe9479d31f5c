package ru.jallezo.mdf.ownership;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.jmi.model.MofPackage;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * An ownership service as a host program hands it in (IDetailedOwnershipEvaluator): the ownership
 * of an object is defined by its outermost package or model root (objects outside any have none);
 * of the artifacts this application does not own, only the features it is built with may be
 * changed; the packages (or model roots) marked as synchronised take part in the synchronisation
 * with the other applications.
 */
public class HostOwnership implements IDetailedOwnershipEvaluator {

	/**
	 * These are the attribute names that may change on foreign artifacts. The object itself is
	 * never consulted.
	 */
	private final Set<String> changeableForeignFeatures;
	private final Set<MDFObject> synchronised = new HashSet<MDFObject>();

	public HostOwnership(String... changeableForeignFeatures) {
		this.changeableForeignFeatures = new HashSet<String>(Arrays.asList(changeableForeignFeatures));
	}

	/** Marks a package as synchronised. */
	public void synchronise(Object pkg) {
		synchronised.add((MDFObject) pkg);
	}

	@Override
	public MDFObject getOwnershipDefiningArtifact(MDFObject mdfObject, IOwnershipDefiningInformation information) {
		// This climbs to the top composite. The result is null unless that top is a MofPackage or
		// a model root.
		MDFObject outermost = mdfObject;
		while (outermost.refImmediateComposite() != null) {
			outermost = (MDFObject) outermost.refImmediateComposite();
		}
		return outermost instanceof MofPackage || outermost.mdfIsModelRoot() ? outermost : null;
	}

	@Override
	public IOwnershipEvaluationResult isAttributeChangeable(MDFObject mdfObject, String attributeName) {
		return BooleanOwnershipEvaluationResult.create(changeableForeignFeatures.contains(attributeName));
	}

	@Override
	public boolean isOneEndIsInSync(MDFObject one, MDFObject another) {
		// Only the second end decides.
		return isSynchronised(another);
	}

	@Override
	public boolean isBothEndsAreInSync(MDFObject one, MDFObject another) {
		return isSynchronised(one) && isSynchronised(another);
	}

	@Override
	public IOwnershipInfo getOwnershipInfo(final MDFObject mdfObject) {
		return new IOwnershipInfo() {
			@Override
			public boolean isSyncRelevant() {
				return isSynchronised(mdfObject);
			}
		};
	}

	private boolean isSynchronised(MDFObject object) {
		// The check goes through the outermost package or root, so every object inside a marked
		// package counts as synchronised.
		return synchronised.contains(getOwnershipDefiningArtifact(object, null));
	}
}
