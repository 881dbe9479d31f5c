package ru.jallezo.mdf.generator;

import vellavex.utilities.Pair;

import java.text.MessageFormat;
import java.util.List;

/**
 * The checked exception of the whole generator GenMM: a model that cannot be generated, a missing
 * configuration or model file, or a failing generation step.
 */
public class GGenException extends Exception {

    private static final long serialVersionUID = 1L;

    public GGenException(final String message) {
        super(message);
    }

    public GGenException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Reports the errors collected during a generation run at once (see GenMM.addError): each error
     * is a message pattern with its parameters, and the message lists each one, formatted, on a
     * line of its own.
     */
    public GGenException(final String message, final List<Pair<String, Object[]>> errors) {
        super(format(message, errors));
    }

    private static String format(final String message, final List<Pair<String, Object[]>> errors) {
        final StringBuilder sb = new StringBuilder(message);
        for (final Pair<String, Object[]> error : errors) {
            sb.append("\n  ");
            final Object[] parameters = error.getValue2();
            sb.append(parameters == null || parameters.length == 0 ? error.getValue1() : MessageFormat.format(error.getValue1(), parameters));
        }
        return sb.toString();
    }
}
