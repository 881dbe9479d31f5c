// Stand-in for the outside library vellavex.deltamodel (not served by any registry): DeltaModelMergeResult, written from its callers.
package vellavex.deltamodel;

import java.util.Collection;
import java.util.Map;

/**
 * The outcome of merging a binary delta into a model: its status and the delta model of the
 * changes the merge made.
 *
 * @param <T_DeltaModel> the type of the delta model
 */
public class DeltaModelMergeResult<T_DeltaModel> {

	/**
	 * How a merge ended.
	 */
	public enum MergeStatus {
		/** Everything was merged. */
		MERGE_SUCCESS,
		/** The merge failed after it had changed the model. */
		MERGE_FAILED_MODEL_CHANGED,
		/** The merge failed before it changed the model. */
		MERGE_FAILED_MODEL_UNCHANGED,
		/** The binary model was empty; nothing was merged. */
		EMPTY_BINARY_MODEL_MERGE_NOT_EXECUTED
	}

	private final T_DeltaModel deltaModel;
	private MergeStatus mergeStatus;
	private Map<String, String> old2NewXMIIDs;
	private Collection<String> noReadAccessProxiesToResolve;

	public DeltaModelMergeResult() {
		this(null);
	}

	public DeltaModelMergeResult(T_DeltaModel deltaModel) {
		this.deltaModel = deltaModel;
	}

	public T_DeltaModel getDeltaModel() {
		return deltaModel;
	}

	public MergeStatus getMergeStatus() {
		return mergeStatus;
	}

	public void setMergeStatus(MergeStatus mergeStatus) {
		this.mergeStatus = mergeStatus;
	}

	/**
	 * Sets the XMI ids the merge gave to objects in place of the ids they had in the delta (old to
	 * new).
	 */
	public void setOld2NewXMIIDs(Map<String, String> old2NewXMIIDs) {
		this.old2NewXMIIDs = old2NewXMIIDs;
	}

	/**
	 * Sets the XMI ids of the proxies without read access that remain to be resolved.
	 */
	public void setNoReadAccessProxiesToResolve(Collection<String> noReadAccessProxiesToResolve) {
		this.noReadAccessProxiesToResolve = noReadAccessProxiesToResolve;
	}

	@Override
	public String toString() {
		return "merge " + mergeStatus + (old2NewXMIIDs == null ? "" : ", " + old2NewXMIIDs.size() + " XMI ids changed")
				+ (noReadAccessProxiesToResolve == null ? "" : ", " + noReadAccessProxiesToResolve.size() + " proxies to resolve");
	}
}
