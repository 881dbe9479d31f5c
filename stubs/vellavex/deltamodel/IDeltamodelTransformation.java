// Stand-in for the outside library vellavex.deltamodel (not served by any registry): IDeltamodelTransformation, written from its callers and implementers.
package vellavex.deltamodel;

import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.utilities.Pair;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.IStatus;

/**
 * Converts the changes recorded in a delta model into a binary model, and merges a binary model
 * back into a model.
 *
 * @param <T_DeltaModel> the delta model the merge records its changes in
 */
public interface IDeltamodelTransformation<T_DeltaModel> {

	/**
	 * A relation of the binary model whose target is neither in the binary model nor in the target
	 * model.
	 */
	class OpenAssociationInfo {
		public String _sourceClassName;
		public String _sourceName;
		public String _sourceXmiid;
		public String _sourceUuid;
		public String _targetXmiid;
		public String _targetUuid;
		public long _targetRevisionId;
		public String _targetRoleName;
		/** Whether the relation is a type-of relation of its source. */
		public boolean _typeOfEnd;

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof OpenAssociationInfo)) {
				return false;
			}
			OpenAssociationInfo other = (OpenAssociationInfo) obj;
			return Objects.equals(_sourceXmiid, other._sourceXmiid) && Objects.equals(_sourceUuid, other._sourceUuid)
					&& Objects.equals(_targetXmiid, other._targetXmiid) && Objects.equals(_targetUuid, other._targetUuid)
					&& _targetRevisionId == other._targetRevisionId && Objects.equals(_targetRoleName, other._targetRoleName);
		}

		@Override
		public int hashCode() {
			return Objects.hash(_sourceXmiid, _sourceUuid, _targetXmiid, _targetUuid, _targetRevisionId, _targetRoleName);
		}

		@Override
		public String toString() {
			return _sourceClassName + " " + _sourceName + " (" + _sourceUuid + "/" + _sourceXmiid + ") -" + _targetRoleName + "-> " + _targetUuid + "/"
					+ _targetXmiid;
		}
	}

	/**
	 * Writes the changes the delta model recorded of the model into the binary model.
	 */
	IStatus convert(IDeltaModel deltaModel, IOutermostPackage<?> model, IBinaryModelWrapper binaryModel);

	/**
	 * Merges the binary model into the model.
	 *
	 * @param missingAssociationTargets XMI ids of relation targets missing in the model, mapped to
	 *            the UUIDs of the objects to take instead
	 * @param rootObjectPair the type UUID of the root source object and the XMI id of its new
	 *            parent, or null
	 */
	DeltaModelMergeResult<T_DeltaModel> revert(IBinaryModelWrapper binaryModel, IOutermostPackage<?> model, Map<String, String> missingAssociationTargets,
			Pair<String, String> rootObjectPair);

	/**
	 * Returns the relations of the binary model whose targets are neither in it nor in the model.
	 */
	Collection<OpenAssociationInfo> analyseExternalRelations(BinaryModelWrapper binaryModel, IOutermostPackage<?> model);
}
