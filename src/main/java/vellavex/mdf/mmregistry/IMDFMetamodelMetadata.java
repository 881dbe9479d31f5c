/*
 * Describes what a metamodel registry entry offers: loading classes, looking up string properties,
 * locating XMI, default and initial models, resource bundles, and classifying domain meta classes
 * as functional or non-functional.
 */
package vellavex.mdf.mmregistry;

import vellavex.mmregistry.IMetamodelIdentifier;
import vellavex.mmregistry.IMetamodelMetadata;

import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.jmi.reflect.RefClass;

public interface IMDFMetamodelMetadata extends IMetamodelMetadata {

    public enum DomainMetaClassType {
        NONFUNCTIONAL, FUNCTIONAL
    }

    /**
     * Property values that map to the two DomainMetaClassType constants; any other value is read
     * as NONFUNCTIONAL by MDFMetamodelMetadata.
     */
    static final String DOMAIN_META_CLASS_TYPE_NONFUNCTIONAL = "nonfunctional";
    static final String DOMAIN_META_CLASS_TYPE_FUNCTIONAL = "functional";

    /**
     * Key in the meta class type file whose value must equal the metamodel's "id:version" string.
     */
    public static final String METAMODEL_NAME_VERSION = "metamodel.nameversion";

    public Class<?> getClass(String name) throws ClassNotFoundException;

    public String getProperty(String key);

    /**
     * With required true, a missing key is logged as an error, but null is still returned.
     */
    public String getProperty(String key, boolean required);

    public URL getMetamodelXMI_URL();

    public URL getDefaultModel();

    public ResourceBundle getResourceBundle();

    public ResourceBundle getResourceBundle(Locale locale);

    public Map<String, Object> getVolatileAttributesDefaultValues();

    public URL getInitialModel();

    public DomainMetaClassType getDomainMetaClassType(String metaClassName, final IMetamodelIdentifier identifier);

    public Class<? extends RefClass> getDomainMetaClassesClass();
}
