package ru.jallezo.mdf.ext.event;

/**
 * Why a change of a feature was refused (IMDFRefusedActionListener#refusedFeatureChange).
 */
public enum RefuseReason {
    /** The user has no right to write the feature at all. */
    NOT_WRITABLE,
    /** The feature may not be written without the needed lock. */
    NOT_WRITABLE_WITHOUTLOCK,
    /** The context of the object is not checked out. */
    NOT_CHECKEDOUT;
}
