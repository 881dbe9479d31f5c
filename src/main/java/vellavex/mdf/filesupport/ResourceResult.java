/*
 * Carries the outcome of a file operation: a result type, an optional description and payload,
 * plus a growing set of resources reported as unchanged.
 */
package vellavex.mdf.filesupport;

import java.util.HashSet;
import java.util.Set;

public class ResourceResult {
  public enum ResultType {
    OK, CANCELED, ERROR, WARNING, RUNNING
  }

  private ResultType type;

  private String _description;

  private Object resultObject;

  public ResourceResult(ResultType t) {
    type = t;
  }

  public ResourceResult(ResultType t, String desc) {
    type = t;
    _description = desc;
  }

  public ResourceResult(ResultType t, String desc, Object object) {
    type = t;
    _description = desc;
    this.resultObject = object;
  }

  public ResultType getType() {
    return type;
  }

  public String getDescription() {
    return _description;
  }

  public Object getObject() {
    return resultObject;
  }

  /**
   * Starts empty. addUnchangedFiles only adds, and getUnchangedFiles returns this live set, so
   * callers' changes alter the result.
   */
  private Set<IMDFResource> unchangedFiles = new HashSet<IMDFResource>();

  public void addUnchangedFiles(Set<IMDFResource> files) {
    unchangedFiles.addAll(files);
  }

  public Set<IMDFResource> getUnchangedFiles() {
    return unchangedFiles;
  }
}
