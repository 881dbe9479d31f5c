package javax.jmi.model;

/**
 * A MOF package (Model::Package), with its namespace URI.
 */
public interface MofPackage
                extends GeneralizableElement
{
   /**
    * The namespace URI of the package, kept as a plain String.
    */
   String getNsURI();
   void setNsURI(String value);
}
