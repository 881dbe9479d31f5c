/*
 * Checked exception thrown by file move, copy, backup, delete and restore operations; it may wrap
 * an underlying cause.
 */
package vellavex.mdf.filesupport.exception;

public class FileMoveException extends Exception {
  /**
   * Serial version id.
   */
  private static final long serialVersionUID = 66159435952999320L;

  public FileMoveException(String message) {
    super(message);
  }

  public FileMoveException(String message, Exception e) {
    super(message, e);
  }
}
