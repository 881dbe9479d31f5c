package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of FileExtension: the class as a whole, and the factory of its instances.
 */
public interface FileExtensionClass
                extends RefClass
{
   FileExtension createFileExtension();
   /**
    * Parameters are the ModelElement name and annotation, then the extension and the MIME type.
    */
   FileExtension createFileExtension(String name, String annotation, String extension, String mimeType);
}
