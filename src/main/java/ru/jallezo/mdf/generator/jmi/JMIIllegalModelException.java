package ru.jallezo.mdf.generator.jmi;

/**
 * Thrown while generating when the metamodel holds something the JMI mapping cannot express, e.g.
 * an association end with the upper bound 0.
 */
public class JMIIllegalModelException extends RuntimeException {

    /**
     * Unchecked, so model errors pass through generator methods that declare only IOException.
     */
    private static final long serialVersionUID = 1L;

    public JMIIllegalModelException(final String message) {
        super(message);
    }
}
