package javax.jmi.model;

import java.util.List;

/**
 * Product extension: a MOF class whose instances are files, with the file extensions they may have.
 */
public interface MofFile
                extends MofClass
{
   /**
    * Opposite side of FileExtension.getMofFiles; a file class can have several extensions.
    */
   List<FileExtension> getFileExtensions();
}
