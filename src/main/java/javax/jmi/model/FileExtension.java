package javax.jmi.model;

import java.util.List;

/**
 * Product extension: a file extension with its MIME type, used by MOF file classes.
 */
public interface FileExtension
                extends ModelElement
{
   String getExtension();
   void setExtension(String value);
   String getMimeType();
   void setMimeType(String value);
   /**
    * Opposite side of MofFile.getFileExtensions: the file classes that use this extension.
    */
   List<MofFile> getMofFiles();
}
