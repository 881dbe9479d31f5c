/*
 * Pairs the name of a file to attach with the MDFFile it goes to; both values are stored as
 * passed, null included, and have no setters.
 */
package vellavex.mdf.filesupport;

import ru.jallezo.mdf.ext.MDFFile;

public class MDFFileAttachParamter {
  private String fileName;

  private MDFFile mdfFile;

  public MDFFileAttachParamter(String nameOfFileToAttach, MDFFile mdfFileObjectToAttachTo) {
    fileName = nameOfFileToAttach;
    mdfFile = mdfFileObjectToAttachTo;
  }

  public String getNameOfFileToAttach() {
    return fileName;
  }

  public MDFFile getMdfFile() {
    return mdfFile;
  }

}
