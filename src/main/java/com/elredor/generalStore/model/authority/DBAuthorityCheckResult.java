package com.elredor.generalStore.model.authority;

/**
 * Result of checking a login against the primary model: whether the login was accepted and, if
 * not, why.
 */
public class DBAuthorityCheckResult {

    /**
     * Both fields are final, so a result never changes after construction.
     */
    private final boolean _accepted;

    private final String _message;

    public DBAuthorityCheckResult(boolean accepted, String message) {
        _accepted = accepted;
        _message = message;
    }

    public boolean isAccepted() {
        return _accepted;
    }

    public String getMessage() {
        return _message;
    }
}
