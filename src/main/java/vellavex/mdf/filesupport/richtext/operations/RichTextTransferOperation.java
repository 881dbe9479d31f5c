package vellavex.mdf.filesupport.richtext.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base of the operations that transfer rich texts between the local rich text database and the
 * server. A transfer cannot be undone or redone.
 */
public abstract class RichTextTransferOperation extends AbstractOperation {

	/**
	 * The name is the label the operation history shows.
	 */
	public RichTextTransferOperation(final String name) {
		super(name);
	}

	@Override
	public boolean canUndo() {
		// Together with canRedo, keeps the operation history from offering undo or redo for a
		// transfer.
		return false;
	}

	@Override
	public boolean canRedo() {
		return false;
	}

	/**
	 * A transfer cannot be redone; the operation is cancelled.
	 */
	@Override
	public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
		// If redo is invoked anyway, nothing happens and cancellation is reported rather than an
		// error.
		return Status.CANCEL_STATUS;
	}

	/**
	 * A transfer cannot be undone; the operation is cancelled.
	 */
	@Override
	public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
		// If undo is invoked anyway, nothing is reverted and cancellation is reported.
		return Status.CANCEL_STATUS;
	}
}
