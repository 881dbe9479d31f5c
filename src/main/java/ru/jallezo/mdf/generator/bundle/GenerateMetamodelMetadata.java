/*
 * Generates a Java class extending MDFMetamodelMetadata together with an OSGi Declarative Services
 * descriptor that publishes it as an IMetamodelMetadata service. writeMetamodelMetadata emits the
 * class through the inherited writer and closes it. It then writes the descriptor under the build
 * directory at the path getMetamodelMetadataServiceXML returns. The emitted class reaches the
 * properties file, the metamodel XMI and its message bundle through its own class loader, and
 * takes its plug-in id from the generated activator's PLUGIN_ID constant.
 */
package ru.jallezo.mdf.generator.bundle;

import vellavex.mdf.mmregistry.MDFMetamodelMetadata;
import vellavex.mmregistry.IMetamodelMetadata;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.GenMMWriter;
import ru.jallezo.mdf.generator.GeneratePlugin;

public class GenerateMetamodelMetadata extends GenMMWriter {

    /**
     * The second argument is passed in the position where GenerateBundleActivator passes its
     * package name.
     */
    public GenerateMetamodelMetadata(GenMM generator, String pluginId) throws GGenException {
        super(generator, pluginId, GeneratePlugin.getMetamodelMetadataClassName(generator) + ".java");
    }

    public void writeMetamodelMetadata() throws GGenException {
        // The emitted constructor reads the properties that GenerateMMProperties writes, named from
        // metamodel.metadata.properties.name and the version, e.g. "Foo" and version "2" give
        // metamodelMetaData/Foo2.properties; the resource bundle is named from the model name and the
        // version, e.g. nls/Foo2.
        String version = GeneratePlugin.getVersion(_generator);
        String modelName = _generator.getConverter().getModelName();
        String propertiesName = (String) _generator.getProperties().get("metamodel.metadata.properties.name");
        String metamodelMetadataClassName = GeneratePlugin.getMetamodelMetadataClassName(_generator);
        try {
            line("package " + getFilePackage() + ";");
            line();

            line("public class " + metamodelMetadataClassName + " extends " + MDFMetamodelMetadata.class.getCanonicalName());

            sblock();

            line("public " + metamodelMetadataClassName + "() throws " + IOException.class.getCanonicalName());
            sblock();
            // The emitted constructor hands its superclass the properties URL and the class
            // loader; ClassLoader.getResource takes paths without a leading slash and gives null
            // when the resource is absent.
            line("super(" + metamodelMetadataClassName + ".class.getClassLoader().getResource(\"metamodelMetaData/" + propertiesName + version + ".properties\")," + metamodelMetadataClassName + ".class.getClassLoader());");
            eblock();
            line();

            override();
            line("public " + URL.class.getCanonicalName() + " getMetamodelXMI_URL()");
            sblock();
            // The XMI file name comes from gen.mm.moffilename, so that file has to be packaged
            // under metamodel/ beside this class for the returned URL to be non-null.
            line("return " + metamodelMetadataClassName + ".class.getClassLoader().getResource(\"metamodel/" + (String) _generator.getProperties().get("gen.mm.moffilename") + "\");");
            eblock();
            line();

            override();
            line("public String getPluginID()");
            sblock();
            // The activator is named without an import, so the emitted source compiles only if the
            // activator class sits in the same package as this one.
            line("return " + GeneratePlugin.getActivatorName(_generator) + ".PLUGIN_ID;");
            eblock();
            line();

            override();
            line("public " + ResourceBundle.class.getCanonicalName() + " getResourceBundle()");
            sblock();
            // The base name contains a slash, so lookup goes by resource path; for example,
            // nls/Foo2 with a Russian default locale tries nls/Foo2_ru.properties before
            // nls/Foo2.properties.
            line("return " + ResourceBundle.class.getCanonicalName() + ".getBundle(\"" + "nls" + "/" + modelName + version + "\"," + Locale.class.getCanonicalName() + ".getDefault()," + metamodelMetadataClassName + ".class.getClassLoader());");
            eblock();


            eblock();

        } finally {
            close();
        }
        // Runs only after the source is closed, and only when emitting it did not throw, since an
        // exception leaves through the finally above.
        writeServiceDescriptor(metamodelMetadataClassName);

    }

    @Override
    protected boolean isMMSource() {
    	return false;
    }

    /**
     * Returns a path relative to the bundle root, e.g. OSGI-INF/FooMetamodelMetadata.xml;
     * writeServiceDescriptor resolves it against the build directory.
     */
    public static String getMetamodelMetadataServiceXML(GenMM generator) throws GGenException {
        String metamodelMetadataClassName = GeneratePlugin.getMetamodelMetadataClassName(generator);
        return "OSGI-INF/" + metamodelMetadataClassName + ".xml";
    }

    private void writeServiceDescriptor(String metamodelMetadataClassName) throws GGenException {
        try {
			File file = new File(_generator.getBuildDir(), getMetamodelMetadataServiceXML(_generator));
	        // An existing descriptor is never rewritten, so changed component properties appear
	        // only after the old file is removed.
	        if (file.exists())
	            return;
	        // mkdirs creates the whole path as directories, including one named like the XML file;
	        // deleting that last one leaves OSGI-INF in place for the transformer to write into.
	        file.mkdirs();
	        file.delete();
			// Namespace of the Declarative Services 1.0 component schema; only the root element is
			// created in it.
			String mmsp = "http://www.osgi.org/xmlns/scr/v1.0.0";

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder;
			
				docBuilder = docFactory.newDocumentBuilder();
	
				// root elements
				Document doc = docBuilder.newDocument();
				org.w3c.dom.Element rootElement = doc.createElementNS(mmsp, "component");
				doc.appendChild(rootElement);
	
				rootElement.setAttribute("name", (String) _generator.getProperties().get("gen.plugin.id"));
	
				// implement\class
				org.w3c.dom.Element implementation = doc.createElement("implementation");
				rootElement.appendChild(implementation);
				implementation.setAttribute("class", getFilePackage() + "." + metamodelMetadataClassName);
	
				// service
				org.w3c.dom.Element service = doc.createElement("service");
				rootElement.appendChild(service);
				// provide
				org.w3c.dom.Element provide = doc.createElement("provide");
				service.appendChild(provide);
				provide.setAttribute("interface", IMetamodelMetadata.class.getCanonicalName());
	
				// property
				org.w3c.dom.Element property = doc.createElement("property");
				rootElement.appendChild(property);
				property.setAttribute("name", "metamodel");
				property.setAttribute("type", "String");
				// Lower-cased with the default locale, e.g. model Foo gives metamodel=foo.
				property.setAttribute("value", _generator.getConverter().getModelName().toLowerCase());

				property = doc.createElement("property");
				rootElement.appendChild(property);
				property.setAttribute("name", "default");
				property.setAttribute("type", "Boolean");
				property.setAttribute("value", Boolean.TRUE.toString());

				// Added only when the generator asks for it; otherwise the property is absent
				// rather than false.
				if (_generator.isManageServiceLifeCycle()) {
					property = doc.createElement("property");
					rootElement.appendChild(property);
					property.setAttribute("name", "isManageServiceLifeCycle");
					property.setAttribute("type", "Boolean");
					property.setAttribute("value", Boolean.TRUE.toString());		
				}
				
	
				// write the content into xml file
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer;
				transformer = transformerFactory.newTransformer();
	
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	
				DOMSource source = new DOMSource(doc);
	
				StreamResult result = new StreamResult(file);
				transformer.transform(source, result);
			} catch (ParserConfigurationException | TransformerFactoryConfigurationError | TransformerException e) {
				// Parser, transformer factory and transform failures all surface as GGenException,
				// with the cause kept.
				throw new GGenException("Error while metamodel metadata service", e);
			}
    }

}
