/*
 * Holds a metamodel's metadata as a Properties table filled from a URL at construction, and loads
 * classes through the class loader it was given. Property lookups go through getProperty, which
 * can log keys that are missing. Meta class types come from a second, optional properties file
 * whose name the three-argument constructor receives. That file is read lazily on the first
 * getDomainMetaClassType call and then cached. Subclasses supply the plugin id that getClassPath
 * resolves. Most other accessors return null here and are left for subclasses to override.
 */
package vellavex.mdf.mmregistry;

import vellavex.log.Log;
import vellavex.mmregistry.IMetamodelIdentifier;
import vellavex.utilities.PluginClassPathFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.jmi.reflect.RefClass;

public abstract class MDFMetamodelMetadata extends Properties implements IMDFMetamodelMetadata {
	private static final long serialVersionUID = -5736140082209414057L;

	/**
	 * Marked transient because a ClassLoader is not serializable. After deserialization it is
	 * null, so getClass would fail.
	 */
	private final transient ClassLoader classLoader;

	/**
	 * Stays null until the first getDomainMetaClassType call, which fills it once.
	 */
	private Properties _domainMetaClassTypeProperties = null;
	/**
	 * Set only by the three-argument constructor; null means no type file, so every meta class is
	 * NONFUNCTIONAL.
	 */
	private String _metaClassesFileName = null;

	/**
	 * Loads the properties from the given URL and sets the class loader
	 * to the given one.
	 * 
	 * @param	_propertyFileLocation
	 *              The properties file for the MDFMetamodel.
	 * @param	_classLoader
	 *         		The class loader to be set.
	 * 
	 * @throws IOException 
	 */
	public MDFMetamodelMetadata(URL _propertyFileLocation, ClassLoader _classLoader)
	throws IOException {
		classLoader = _classLoader;
		
		// Loads into this object itself, since the class extends Properties; later getProperty
		// calls read these entries.
		load(_propertyFileLocation.openStream());
	}

	public MDFMetamodelMetadata(URL _propertyFileLocation, ClassLoader _classLoader, String metaClassesFileName) throws IOException {
		this(_propertyFileLocation, _classLoader);
		this._metaClassesFileName = metaClassesFileName;
	}

	/**
	 * Loads the class with the given name using the {@link ClassLoader}
	 * given to the constructor.
	 * 
	 * @param name       Name of the class to be loaded.
	 * 
	 * @return The loaded class.
	 */
	public Class<?>
	getClass(String name) throws ClassNotFoundException {
		return classLoader.loadClass(name);
	}

	/* (non-Javadoc)
	 * @see vellavex.mdf.mmregistry.IMDFMetamodelMetadata#getProperty(java.lang.String)
	 */
	public String getProperty(String key) {
		return getProperty(key, true);
	}

	/* (non-Javadoc)
	 * @see vellavex.mdf.mmregistry.IMDFMetamodelMetadata#getProperty(java.lang.String, boolean)
	 */
	public String getProperty(String key, boolean mandatory) {
	    // Reads through Properties itself, so entries from a defaults table are found too. A
	    // missing mandatory key is logged but not thrown.
	    final String lValue = super.getProperty(key);
        if (null==lValue && mandatory) {
            Log.errorMessage(
                "missing resource in FIXME for key: {0}, error:",
                new Object[] { key });
        }
        return lValue;
	}

	/**
	 * @see vellavex.mdf.mmregistry.IMDFMetamodelMetadata#getDefaultModel()
	 */
	public URL getDefaultModel() {
		return null;
	}

	/* (non-Javadoc)
	 * @see vellavex.mdf.mmregistry.IMDFMetamodelMetadata#getResourceBundle()
	 */
	public ResourceBundle getResourceBundle() {
		return null;
	}

	/* (non-Javadoc)
	 * @see vellavex.mdf.mmregistry.IMDFMetamodelMetadata#getResourceBundle(java.util.Locale)
	 */
	public ResourceBundle getResourceBundle(Locale locale) {
		// The locale is ignored; the result is whatever the no-argument overload returns.
		return getResourceBundle();
	}

	public String getClassPath() {
		// Resolves the classpath from the subclass's plugin id.
		return PluginClassPathFinder.getBundleAbsoluteClasspath(getPluginID());
	}
	
	public abstract String getPluginID();

	/**
	 * @see vellavex.mdf.mmregistry.IMDFMetamodelMetadata#getVolatileAttributesDefaultValues()
	 */
	public Map<String, Object> getVolatileAttributesDefaultValues() {
		return null;
	}

	/**
	 * @see vellavex.mdf.mmregistry.IMDFMetamodelMetadata#getInitialModel()
	 */
	public URL getInitialModel() {
		return null;
	}

	/* (non-Javadoc)
	 * @see vellavex.mdf.mmregistry.IMDFMetamodelMetadata#getDomainMetaClassType(java.lang.String, vellavex.mmregistry.IMetamodelIdentifier)
	 */
	public DomainMetaClassType getDomainMetaClassType( String metaClassName, final IMetamodelIdentifier identifier ) {
		DomainMetaClassType res = DomainMetaClassType.NONFUNCTIONAL;

		// Loads only while the cache is null. Because loadDomainMetaClassTypes always assigns a
		// fresh Properties, a missing or unreadable file is not retried on later calls.
		if( _domainMetaClassTypeProperties == null ) {
			loadDomainMetaClassTypes(identifier);
		}
		// The default keeps s non-null for the switch. An unknown class or any value other than
		// the two constants leaves res as NONFUNCTIONAL; for example "Functional" matches neither
		// case, because the String switch is case-sensitive.
		String s = _domainMetaClassTypeProperties.getProperty(metaClassName, DOMAIN_META_CLASS_TYPE_NONFUNCTIONAL);
    	switch(s) {
    	case DOMAIN_META_CLASS_TYPE_NONFUNCTIONAL:
    		res = DomainMetaClassType.NONFUNCTIONAL;
    		break;
    	case DOMAIN_META_CLASS_TYPE_FUNCTIONAL:
    		res = DomainMetaClassType.FUNCTIONAL;
    		break;
    	}
    	return res;
	}

	public Class<? extends RefClass> getDomainMetaClassesClass() {
		return null;
	}

    private void loadDomainMetaClassTypes(final IMetamodelIdentifier identifier) {
    	// Assigned before any check, so every later lookup finds a table, empty if there is no
    	// file name or no file.
    	_domainMetaClassTypeProperties = new Properties();
    	if( _metaClassesFileName != null ) {
	    	File f = new File(_metaClassesFileName);
	    	if( f.exists() ) {
		    	try {
					_domainMetaClassTypeProperties.load(new FileInputStream(f));
			    	// A file without the key compares "" to the identifier. An identifier with id
			    	// "abc" and version "1.0" expects "abc:1.0". A mismatch is only logged, and
			    	// the loaded entries are still used.
			    	String mmVersion = _domainMetaClassTypeProperties.getProperty(IMDFMetamodelMetadata.METAMODEL_NAME_VERSION, "");
			    	String myNameVersion = identifier.getId() + ":" + identifier.getVersion();
			    	if( !mmVersion.equals(myNameVersion) ) {
			    		Log.errorMessage(Messages.getString("MDFDMetamodelModelMetadata.Error.WrongMetaclassTypeVersion", _metaClassesFileName, mmVersion, myNameVersion), new Object[0]);  //$NON-NLS-1$
			    	}
				} catch (IOException e) {
					// A read failure is logged and not rethrown, so lookups fall back to
					// NONFUNCTIONAL defaults.
					Log.logException(Messages.getString("MDFDMetamodelModelMetadata.Exception.ReadingMetaclassTypeFile"), e, new Object[0]);  //$NON-NLS-1$
				}
	    	}
    	}
    }
}
