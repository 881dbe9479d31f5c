/*
 * Reacts to model change events by marking the objects they touch as changed, through a
 * replaceable ChangeStrategy. Events caused by merging, undo or redo are dropped before the
 * strategy is called. The enabled flag is only stored and reported here; none of these handlers
 * reads it, so subclasses must check it themselves.
 */
package vellavex.mdf.mdfdeltamodel.listener;

import vellavex.core.mm.container.MDFAttributeChange;
import vellavex.core.mm.container.MDFCreateChange;
import vellavex.core.mm.container.MDFDeleteChange;
import vellavex.core.mm.container.MDFRelationChange;
import vellavex.core.mm.container.ModelChangeVisitorWithBranchSupport;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.event.IMDFContextMappingChangedListener;

public abstract class AbstractDeltaModelListener implements ModelChangeVisitorWithBranchSupport<Object>, IMDFContextMappingChangedListener {

	/**
	 * Defaults to a strategy that sets the ChangeTrackable flag; setChangeStrategy can swap in
	 * other behaviour for all four handlers.
	 */
	private ChangeStrategy changeStrategy;
	private boolean _enabled = true;

	public AbstractDeltaModelListener() {
		super();
		changeStrategy = new ChangeStrategy();
	}

	public void setChangeStrategy(ChangeStrategy changeStrategy) {
		this.changeStrategy = changeStrategy;
	}

	@Override
	public void handleAttributeChange(Object firedFrom, MDFAttributeChange<Object> change) {
		// Replayed changes (merge, undo, redo) would otherwise mark objects again that were
		// already tracked when first changed.
		if(change._causedByMerging || change._causedByUndo || change._causedByRedo) {
			return;
		}
		changeStrategy.handleChangedArtifact(((MDFObject) change._source));
	}

	@Override
	public void handleCreate(Object firedFrom, MDFCreateChange<Object> change) {
		if(change._causedByMerging || change._causedByUndo || change._causedByRedo) {
			return;
		}
		changeStrategy.handleChangedArtifact(((MDFObject) change._source));
	}

	@Override
	public void handleDelete(Object firedFrom, MDFDeleteChange<Object> change) {
		if(change._causedByMerging || change._causedByUndo || change._causedByRedo) {
			return;
		}
		// The deleted object is not passed on; the default strategy ignores null, so deletes mark
		// nothing.
		changeStrategy.handleChangedArtifact(null);
	}

	@Override
	public void handleRelationChange(Object firedFrom, MDFRelationChange<Object> change) {
		if(change._causedByMerging || change._causedByUndo || change._causedByRedo) {
			return;
		}
		changeStrategy.handleChangedArtifact(((MDFObject) change._source));

		// Both relation ends are marked: the source, plus the new and old opposite when present.
		if (change._newOpposite != null) {
			changeStrategy.handleChangedArtifact((MDFObject) change._newOpposite);
		}

		if (change._oldOpposite != null) {
			changeStrategy.handleChangedArtifact((MDFObject) change._oldOpposite);
		}
	}

	public static class ChangeStrategy {
		/**
		 * Assumes every object passed in also implements ChangeTrackable; any other MDFObject
		 * would fail the cast.
		 */
		protected void handleChangedArtifact(MDFObject changedArtifact) {
			if (changedArtifact != null) {
				((ChangeTrackable) changedArtifact).setChanged(true);
			}
		}
	}

	/**
	 * Set listener to enabled
	 */
	public void setEnabled() {
		_enabled = true;
	}
	
	/**
	 * Set listener to disabled
	 */
	public void setDisabled() {
		_enabled = false;
	}

	/**
	 * @return if listener is enabled or not
	 */
	public boolean isEnabled() {
		return _enabled;
	}
}
