/*
 * Pairs an MDFObject with a message string; only the constructor assigns either field.
 */
package ru.jallezo.mdf.ext;

public class StructuredSyncEvaluationResult {
    private MDFObject mdfObject;
    private String _message;
    public StructuredSyncEvaluationResult(MDFObject mdfObject, String message) {
        this.mdfObject = mdfObject;
        this._message = message;
    }
    
}
