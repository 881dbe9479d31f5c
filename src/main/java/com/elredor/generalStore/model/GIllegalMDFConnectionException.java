/*
 * Runtime exception for a rejected connection between two MDF objects. It keeps both objects and
 * the two role names from the constructor, and builds the detailed text only when getMessage is
 * called.
 */
package com.elredor.generalStore.model;

import ru.jallezo.mdf.ext.MDFObject;

public class GIllegalMDFConnectionException extends RuntimeException {

  private MDFObject _source;

  private String _sourceRole;

  private String _referenceRole;

  private MDFObject _reference;

  public GIllegalMDFConnectionException(String message, MDFObject source, String sourceRole,
          String referenceRole, MDFObject reference) {
    super(message);
    _source = source;
    _sourceRole = sourceRole;
    _referenceRole = referenceRole;
    _reference = reference;
  }

  @Override
  public String getMessage() {
    String message = super.getMessage();
    // The text is rebuilt on every call. For example, base message "Bad link" with roles "owner"
    // and "parts" gives "Bad link: source = A (uuid/xmiId) via owner -> parts to B (uuid/xmiId)".
    message = new StringBuilder().append(message).append(": source = ")
        .append(_source.refGetElementName()).append(" (").append(_source.getUUID()).append("/")
        .append(_source.getXMIID()).append(") via ").append(_sourceRole).append(" -> ")
        .append(_referenceRole).append(" to ").append(_reference.refGetElementName()).append(" (")
        .append(_reference.getUUID()).append("/").append(_reference.getXMIID()).append(")")
        .toString();
    return message;
  }
}
