package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;
import vellavex.mdf.modelcompare.module.IIdentityFunctionBlock;
import vellavex.mdf.modelcompare.module.versionidentity.AbstractVersionIdentityFunctionBlock;
import vellavex.utilities.ObjectUtils;
import vellavex.uuid.ComposedUUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Finds the match of an element by its identity across versions: the candidate with the same
 * object UUID, whatever its revision and branch, and, unless the context is ignored, in the same
 * context. Elements without a UUID have no such match, so the next function of the chain decides.
 */
public class VersionIdentityFunction extends AbstractIdentityFunction {

	public VersionIdentityFunction(ICompareEnvironment ce) {
		super(ce);
	}

	@Override
	protected List<IIdentityFunctionBlock> getMembers(ICompareEnvironment ce, IIdentityFunctionModelInfo modelInfo) {
		List<IIdentityFunctionBlock> result = new ArrayList<IIdentityFunctionBlock>();
		result.add(new ObjectUUIDBlock(ce));
		return result;
	}

	/**
	 * Keeps the candidates with the same object UUID (and context UUID unless ignored).
	 */
	private static class ObjectUUIDBlock extends AbstractVersionIdentityFunctionBlock {

		ObjectUUIDBlock(ICompareEnvironment ce) {
			super(ce);
		}

		/**
		 * Elements without a UUID take no part in the comparison.
		 */
		@Override
		protected Collection<IIdentityFunctionMatch> calculateIdentityMatches(IIdentityFunctionModelInfo modelInfo) {
			// Returns an empty collection, not null, and never reaches the superclass, so no
			// candidate is looked at.
			if (modelInfo.getModel1MdfObject().getUUID() == null) {
				return Collections.emptyList();
			}
			Collection<MDFObject> candidates = new ArrayList<MDFObject>();
			// Model 2 candidates without a UUID are dropped before UUIDs are compared. The model
			// info is rebuilt with only the reduced candidate list; the model 1 side is passed on
			// unchanged.
			for (MDFObject candidate : modelInfo.getModel2()) {
				if (candidate.getUUID() != null) {
					candidates.add(candidate);
				}
			}
			return super.calculateIdentityMatches(new IdentityFunctionModelInfo(modelInfo.getModel1MdfObject(),
					modelInfo.getModel1(), candidates));
		}

		@Override
		public boolean isIdentical(ComposedUUID uuid1, ComposedUUID uuid2) {
			// Only the object and context parts of the composed UUIDs are read. Any other part has
			// no effect on the result.
			if (!ObjectUtils.equalsSafely(uuid1.getObjectUUID(), uuid2.getObjectUUID())) {
				return false;
			}
			// When the context is ignored, equal object UUIDs are enough for a match.
			return _compareEnvironment.isIgnoreContext()
					|| ObjectUtils.equalsSafely(uuid1.getContextUUID(), uuid2.getContextUUID());
		}
	}
}
