package ru.jallezo.mdf.ext.undo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.jmi.reflect.RefObject;

/**
 * Undo manager of a repository (MDFOutermostPackage#addUndoManager). The repository enlists every
 * recorded change while it is undoable; the changes are grouped into steps, and undo()/redo()
 * replay the latest step backwards or forwards. Changes made by the replay itself are not
 * recorded again; isUndoing/isRedoing tell the repository (and its change visitors) that the
 * current changes come from a replay, isMerging that they come from merging a delta model.
 * <p>
 * A step ends when endStep() is called (the repository does so when its outermost operation
 * finishes) or when undo() or redo() is called. A new change after an undo drops the steps that
 * could have been redone.
 */
public class MDFUndoManager
{
	/**
	 * One recorded change that can be taken back and made again.
	 */
	public interface Change
	{
		void undo();

		void redo();
	}

	private final LinkedList<List<Change>> _undoSteps = new LinkedList<List<Change>>();
	private final LinkedList<List<Change>> _redoSteps = new LinkedList<List<Change>>();
	/**
	 * Changes enlisted since the last step ended, in the order they happened.
	 */
	private List<Change> _openStep = new ArrayList<Change>();

	private boolean _undoing = false;
	private boolean _redoing = false;
	private boolean _merging = false;

	/**
	 * Records a change. Ignored while a step is being undone or redone, since the replay records
	 * nothing of its own.
	 */
	public synchronized void enlist(Change change)
	{
		if (_undoing || _redoing)
		{
			return;
		}
		_openStep.add(change);
		_redoSteps.clear();
	}

	/**
	 * Records a change as two reflective calls: undoMethod with undoArgs takes it back, redoMethod
	 * with redoArgs makes it again. Both are called on receiver, or on target when receiver is null
	 * (receiver is e.g. the feature list of target that was changed). A side whose flag
	 * (undoOnlyIfNotRemoved, redoOnlyIfNotRemoved) is set is skipped when target has been removed
	 * from the model by then; sides that bring target back (or give it back its ids) do not set it.
	 */
	public void enlist(Object target, Object receiver, Method undoMethod, Object[] undoArgs,
			Method redoMethod, Object[] redoArgs, boolean undoOnlyIfNotRemoved, boolean redoOnlyIfNotRemoved)
	{
		enlist(new ReflectiveChange(target, receiver, undoMethod, undoArgs, redoMethod, redoArgs,
				undoOnlyIfNotRemoved, redoOnlyIfNotRemoved));
	}

	/**
	 * Ends the current step, so that the changes enlisted so far are undone together. Does
	 * nothing when no change was enlisted since the last step.
	 */
	public synchronized void endStep()
	{
		if (!_openStep.isEmpty())
		{
			_undoSteps.addLast(_openStep);
			_openStep = new ArrayList<Change>();
		}
	}

	public synchronized boolean canUndo()
	{
		return !_openStep.isEmpty() || !_undoSteps.isEmpty();
	}

	public synchronized boolean canRedo()
	{
		return _openStep.isEmpty() && !_redoSteps.isEmpty();
	}

	/**
	 * Takes back the changes of the latest step, the last one first; the step can then be redone.
	 * Returns false if there was nothing to undo.
	 */
	public synchronized boolean undo()
	{
		endStep();
		if (_undoSteps.isEmpty())
		{
			return false;
		}
		List<Change> step = _undoSteps.removeLast();
		_undoing = true;
		try
		{
			for (int i = step.size() - 1; i >= 0; i--)
			{
				step.get(i).undo();
			}
		}
		finally
		{
			_undoing = false;
		}
		_redoSteps.addLast(step);
		return true;
	}

	/**
	 * Makes the changes of the latest undone step again, in their first order; the step can then be
	 * undone again. Returns false if there was nothing to redo.
	 */
	public synchronized boolean redo()
	{
		endStep();
		if (_redoSteps.isEmpty())
		{
			return false;
		}
		List<Change> step = _redoSteps.removeLast();
		_redoing = true;
		try
		{
			for (Change change : step)
			{
				change.redo();
			}
		}
		finally
		{
			_redoing = false;
		}
		_undoSteps.addLast(step);
		return true;
	}

	public synchronized boolean isUndoing()
	{
		return _undoing;
	}

	public synchronized boolean isRedoing()
	{
		return _redoing;
	}

	/**
	 * True while a delta model is merged into the repository (set by the merging code).
	 */
	public synchronized boolean isMerging()
	{
		return _merging;
	}

	public synchronized void setIsMerging(boolean merging)
	{
		_merging = merging;
	}

	/**
	 * A change recorded as a pair of reflective calls.
	 */
	private static final class ReflectiveChange implements Change
	{
		private final Object _target;
		private final Object _receiver;
		private final Method _undoMethod;
		private final Object[] _undoArgs;
		private final Method _redoMethod;
		private final Object[] _redoArgs;
		private final boolean _undoOnlyIfNotRemoved;
		private final boolean _redoOnlyIfNotRemoved;

		ReflectiveChange(Object target, Object receiver, Method undoMethod, Object[] undoArgs,
				Method redoMethod, Object[] redoArgs, boolean undoOnlyIfNotRemoved, boolean redoOnlyIfNotRemoved)
		{
			_target = target;
			_receiver = receiver != null ? receiver : target;
			_undoMethod = undoMethod;
			_undoArgs = undoArgs != null ? undoArgs.clone() : new Object[0];
			_redoMethod = redoMethod;
			_redoArgs = redoArgs != null ? redoArgs.clone() : new Object[0];
			_undoOnlyIfNotRemoved = undoOnlyIfNotRemoved;
			_redoOnlyIfNotRemoved = redoOnlyIfNotRemoved;
		}

		public void undo()
		{
			call(_undoMethod, _undoArgs, _undoOnlyIfNotRemoved);
		}

		public void redo()
		{
			call(_redoMethod, _redoArgs, _redoOnlyIfNotRemoved);
		}

		private void call(Method method, Object[] args, boolean onlyIfNotRemoved)
		{
			if (method == null)
			{
				return;
			}
			if (onlyIfNotRemoved && _target instanceof RefObject && ((RefObject) _target).refIsRemoved())
			{
				return;
			}
			try
			{
				method.setAccessible(true);
				method.invoke(_receiver, args);
			}
			catch (InvocationTargetException e)
			{
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException)
				{
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error)
				{
					throw (Error) cause;
				}
				throw new IllegalStateException("Undo/redo of " + method + " failed on " + _receiver, cause);
			}
			catch (IllegalAccessException | IllegalArgumentException | SecurityException e)
			{
				throw new IllegalStateException("Undo/redo of " + method + " cannot be called on " + _receiver, e);
			}
		}
	}
}
