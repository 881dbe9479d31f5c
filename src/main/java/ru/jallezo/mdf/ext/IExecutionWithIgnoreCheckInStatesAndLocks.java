package ru.jallezo.mdf.ext;

/**
 * An operation that ran while check-in states and locks were ignored, handed to the model access
 * so that it takes the missing locks afterwards and checks for conflicts
 * (IMDFModelAccess#performPostOperationLockWithConflictCheck).
 */
public interface IExecutionWithIgnoreCheckInStatesAndLocks
{
}
