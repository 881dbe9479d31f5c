package com.elredor.generalStore.model;

import java.text.MessageFormat;

/**
 * {@link MDFUnknownUserIdException} is an exception that marks a problem
 * to connect to the database due to an unknown user id of the currently
 * logged in user.
 * 
 * <p>
 * The {@link MDFUnknownUserIdException} provides additional information
 * about the logged in user to help the user to recover from the problem. 
 *
 */
public class MDFUnknownUserIdException extends MDFRuntimeException {

    private String _osUserName;
    private String _login;

    public MDFUnknownUserIdException(String osUserName, String login, Throwable cause) {
        // Message is a MessageFormat pattern filled in by getMessage, not a final text.
        super("OS-Name = {0}, LogIn = {1}", cause);
        
        _osUserName = osUserName;
        _login = login;
    }
    
    public MDFUnknownUserIdException(String osUserName, String login, String message, Throwable cause) {
        super(buildFormat(message), cause);
        
        _osUserName = osUserName;
        _login = login;
    }
    
    public MDFUnknownUserIdException(String osUserName, String login, String message) {
        super(buildFormat(message));
        
        _osUserName = osUserName;
        _login = login;
    }
    
    public String getLogin() {
        return _login;
    }

    /**
     * Appends the {0} and {1} placeholders the message lacks, so both values always show. Example:
     * "Unknown user" becomes "Unknown user (OS-Name = {0}) (LogIn = {1})"; null becomes " (OS-Name
     * = {0}) (LogIn = {1})".
     */
    private static String buildFormat(String message) {
        boolean osNameIncluded = message != null && message.contains("{0}");
        boolean loginIncluded = message != null && message.contains("{1}");
        
        message = message == null ? "" : message;
        if(!osNameIncluded)
            message += " (OS-Name = {0})";
        
        if(!loginIncluded)
            message += " (LogIn = {1})";
        
        return message;
    }
    
    public String getUserName() {
        return _osUserName;
    }
    
    /**
     * Formatting is applied on each call; single quotes in the message are MessageFormat quoting
     * and will hide placeholders.
     */
    @Override
    public String getMessage() {
        return MessageFormat.format(super.getMessage(), _osUserName, _login);
    }
}
