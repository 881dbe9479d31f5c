package ru.jallezo.mdf.impl;

/**
 * The run states a callable can be run in through
 * {@link ru.jallezo.mdf.ext.MDFOutermostPackage#runWithStates(java.util.concurrent.Callable, java.util.List, java.util.Map)}.
 * Each state is entered before the callable runs and left afterwards; a state may take a value
 * from the state value map (the login for {@link #AUTHORITY_MANAGMENT_DISABLED}, the adaptable
 * context for {@link #TRANSACTIONAL}).
 */
public enum RunStates {
    /** The repository lock is held while the callable runs. */
    LOCKED_REPOSITORY,
    /** The callable runs as one transaction. */
    TRANSACTIONAL,
    /** Authority (rights) management is disabled. */
    AUTHORITY_MANAGMENT_DISABLED,
    /** No objects are loaded dynamically. */
    DISABLED_DYNAMIC_LOAD,
    /** Sync containers are not updated. */
    DISABLED_SYNC_CONTAINERS,
    /** Changes are not documented. */
    DISABLED_CHANGE_DOCUMENTATION,
    /** Local reuse sequences are not recalculated. */
    DISABLED_LRS_RECALCULATION
}
