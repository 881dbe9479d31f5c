package ru.jallezo.mdf.ext.event;

import java.util.EventListener;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Told when an undo or redo of a list change cannot be replayed because the model changed since
 * it was recorded; the replay is then skipped.
 */
public interface IMDFInvalidUndoRedoActionListener extends EventListener {

    /**
     * Why the replay was refused.
     */
    public enum ErrorType {
        /** The recorded index no longer fits the list, or holds another element. */
        LIST_INDEX_CHANGED,
        /** The object to add again has been removed from the model. */
        TARGET_OBJECT_REMOVED;
    }

    /**
     * @param owner the object whose feature list refused the replay
     */
    public void invalidUndoRedoAction(MDFObject owner, ErrorType errorType);
}
