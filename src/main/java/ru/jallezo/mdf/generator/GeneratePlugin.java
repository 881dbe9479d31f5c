/*
 * Sets up an Eclipse plug-in project in the generator's build directory around generated metamodel
 * code. The constructor reads settings from the generator's properties and then, in a fixed order,
 * writes the activator and metamodel metadata sources, the .classpath, .project and
 * build.properties files, the NLS properties and the OSGi manifest. It finishes by pruning files
 * under gen-src that are not in the generator's set of generated files. Most project files are
 * written only when absent, so hand edits survive; the manifest instead gets missing headers
 * filled in and its Export-Package list kept in step with the metamodel packages. The generator,
 * plug-in id and activator package sit in static fields, so the static helpers that move MOF
 * files, write rm3 models and name NLS files rely on a constructor having run, and each new
 * construction replaces what they see.
 */
package ru.jallezo.mdf.generator;

import vellavex.log.Log;
import vellavex.mdf.xmisynchronize.MDFXMIWriter;
import vellavex.mdf.xmisynchronize.MDFXMIWriterException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Attributes.Name;
import java.util.jar.Manifest;

import javax.jmi.model.MofPackage;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.generator.bundle.GenerateBundleActivator;
import ru.jallezo.mdf.generator.bundle.GenerateMMProperties;
import ru.jallezo.mdf.generator.bundle.GenerateMetamodelMetadata;

public class GeneratePlugin {

	//Plugin - Path Constants
	public static final String RESSOURCE_DIRECTORY = "res/cp/";
	public static final String SRC_DIRECTORY = "src";
	public static final String GEN_SRC_DIRECTORY = "gen-src";
	
	public static final String METAMODEL_METADATA = "metamodelMetaData";
	public static final String METAMODEL = "metamodel";
	public static final String RM3 = "rm3";
	public static final String NLS = "nls";
	
	private static String pluginId;
	private static String activatorPackageName;
	private static GenMM _generator;
	private Boolean generateNewActivator;
	private Boolean generateNewMetamodelMetadata;

	/**
	 * All steps run eagerly in this order, and an exception from any step stops the ones after it,
	 * so a failure in writeActivator leaves the manifest untouched and stale files in place.
	 */
	public GeneratePlugin(GenMM mm) throws IOException, GGenException {
		_generator = mm;
		// activatorPackageName must be set, since writeActivator and writeMetamodelMetadata call
		// replace on it before anything else.
		activatorPackageName = (String) _generator.getProperties().get("activator.package.name");
		pluginId = (String) _generator.getProperties().get("gen.plugin.id");
		// Boolean.valueOf gives false for a missing property or any text other than "true" in any
		// case, so both class generators stay off unless asked for.
		generateNewActivator = Boolean.valueOf((String) _generator.getProperties().get("generate.new.activator.class"));
		generateNewMetamodelMetadata = Boolean.valueOf((String) _generator.getProperties().get("generate.new.metamodelMetadata.class"));
		
		writeActivator();
		writeClasspathFile();
		writeProjectFile();
		writeMetamodelMetadata();
		generateMMProperties();
		writeBuildProperties();
		updateManifest();
		deleteStaleGeneratedFiles();
	}
	
	/**
	 * Loads META-INF/MANIFEST.MF if present and adds each missing header with a default value.
	 * Apart from Export-Package, a header that already exists is never changed. The file is
	 * rewritten only when something was added or changed, so an up-to-date manifest is left as it
	 * is.
	 */
	private void updateManifest() throws IOException, GGenException {
		File manifestDir = new File(_generator.getBuildDir(), "META-INF");
		if(!manifestDir.exists()) {
			manifestDir.mkdirs();
		}
		
		File manifestFile = new File(manifestDir, "MANIFEST.MF");
		Manifest manifest = new Manifest();
		boolean manifestUpdated = false;
		
		if(manifestFile.exists()) {
			manifest.read(new FileInputStream(manifestFile));
		}
		Attributes attributes = manifest.getMainAttributes();
		
		// Manifest writing emits the main section only when a version header is present
		// (writeMainAttributes below follows the same rule), so this header must be in place.
		if(!attributes.containsKey(Name.MANIFEST_VERSION)) {
			attributes.put(Name.MANIFEST_VERSION, "1.0");
			manifestUpdated = true;
		}
		
		if(!hasAttribute(attributes, "Bundle-ManifestVersion")) {
			attributes.put(new Name("Bundle-ManifestVersion"), "2");
			manifestUpdated = true;
		}
		
		if(!hasAttribute(attributes, "Bundle-Name")) {
			attributes.put(new Name("Bundle-Name"), "");
			manifestUpdated = true;
		}
		
		// Like the other defaults, adding this header marks the manifest for rewriting.
		if(!hasAttribute(attributes, "Bundle-SymbolicName")) {
			attributes.put(new Name("Bundle-SymbolicName"), pluginId);
			manifestUpdated = true;
		}
				
		// Added only when activator generation is on; the class name comes from getActivatorName
		// and so carries the model version suffix when include.version is "true".
		if(generateNewActivator && !(hasAttribute(attributes, "Bundle-Activator"))) {
			attributes.put(new Name("Bundle-Activator"), activatorPackageName+"."+getActivatorName(_generator));
			manifestUpdated = true;
		}
		
		if(!hasAttribute(attributes, "Bundle-Version")) {
			attributes.put(new Name("Bundle-Version"), "1.0.0");
			manifestUpdated = true;
		}
		
		if(!hasAttribute(attributes, "Bundle-ActivationPolicy")) {
			attributes.put(new Name("Bundle-ActivationPolicy"), "lazy");
			manifestUpdated = true;
		}
		
		if(!hasAttribute(attributes, "Bundle-ClassPath")) {
			// Lists the resource folder and the two jars that build.properties builds from src and
			// gen-src.
			attributes.put(new Name("Bundle-ClassPath"), RESSOURCE_DIRECTORY+", bin.jar, lib/gen_bin.jar");
			manifestUpdated = true;
		}
		
		if(!hasAttribute(attributes, "Require-Bundle")) {
			attributes.put(new Name("Require-Bundle"), "org.eclipse.core.runtime,vellavex.mdf,vellavex.mmregistry");
			manifestUpdated = true;
		}
		
		if(!hasAttribute(attributes, "Bundle-Vendor")) {
			// The percent prefix makes OSGi look the vendor up in the bundle's localization
			// properties instead of using it literally.
			attributes.put(new Name("Bundle-Vendor"), "%Bundle-Vendor");
			manifestUpdated = true;
		}
		
		if(!hasAttribute(attributes, "Service-Component")) {
			String serviceComponent = "";
			// listFiles returns null when the directory does not exist, and the loop guard then
			// yields an empty header value.
			File serviceComponentDir = new File(_generator.getBuildDir()+"/"+"OSGI-INF/");
			File[] files = serviceComponentDir.listFiles();
			
			// For OSGI-INF holding a.xml and b.xml this gives "OSGI-INF/a.xml,OSGI-INF/b.xml"; the
			// order is whatever listFiles returns, and subfolders are listed like files.
			for(int i = 0; files != null && i < files.length; i++) {
				File file = files[i];
				serviceComponent += "OSGI-INF/"+file.getName();
				if(i != files.length-1) {
					serviceComponent+=",";
				}
			}
			
			attributes.put(new Name("Service-Component"), serviceComponent);
			manifestUpdated = true;
		}
		
		// Runs when the Export-Package header is absent or differs from the metamodel packages.
		// The list is written from the generator's packages and the manifest is marked for
		// rewriting.
		if(!hasAttribute(attributes, "Export-Package") || needsExportPackageUpdate(attributes)) {
			StringBuffer packagePaths = new StringBuffer();
			Set<MofPackage> all = _generator.getAllPackages();
			for (MofPackage mp : all) {
				// A package whose generation is prevented (the built-in PrimitiveTypes) is not in
				// the plug-in.
				if (_generator.preventGeneration(mp)) {
					continue;
				}
				// Entries are joined by a bare comma, with no spaces, so needsExportPackageUpdate
				// can match them entry by entry on the next run.
				if (packagePaths.length() > 0) {
					packagePaths.append(",");
				}
				packagePaths.append(_generator.getJMIUtil().getPackagePath(mp));
			}
			String exportPackages = packagePaths.toString();
			attributes.put(new Name("Export-Package"), exportPackages);
			manifestUpdated = true;
		}
		
		// The finally block closes the stream even when writing fails.
		if(manifestUpdated) {
			OutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(manifestFile));
				manifest.write(os);
			} finally {
				if (os != null) {
					os.close();
				}
			}
		}
	}
	
	 /**
	  * Attributes.Name compares case-insensitively, so a header spelled "bundle-name" also counts
	  * as present.
	  */
	 private boolean hasAttribute(Attributes attributes, String string) {
		 return attributes.containsKey(new Name(string));
	}

	/**
	 * Compares the Export-Package entries and the generated package paths as sorted lists, so
	 * order does not matter but each entry must match exactly. For example, "b.y,a.x" equals
	 * packages {a.x, b.y}, while "a.x, b.y" differs because of the leading space in " b.y".
	 * Returns false when the header is absent; the caller handles that case separately.
	 */
	private boolean needsExportPackageUpdate(Attributes attributes) {
		 if(hasAttribute(attributes, "Export-Package")) {
			 ArrayList<String> manifestPackages = splitAttributeValues(attributes, "Export-Package");
			
			 ArrayList<String> metamodelPackages = new ArrayList<String>();
			 
			 for (MofPackage mofPackage : _generator.getAllPackages()) {
				if (!_generator.preventGeneration(mofPackage)) {
					metamodelPackages.add(_generator.getJMIUtil().getPackagePath(mofPackage));
				}
			 }
			 Collections.sort(metamodelPackages);
			 
			 if(manifestPackages.size() != metamodelPackages.size()) {
				 return true;
			 } else {
				 for (int i = 0; i < metamodelPackages.size(); i++) {
					if(!metamodelPackages.get(i).equals(manifestPackages.get(i))) {
						return true;
					}
				}
				 return false;
			 }
		 } 
		return false;
	}

	private ArrayList<String> splitAttributeValues(Attributes attributes, String exportPackage) {
		// The header must exist, because split is called on the value directly; the only caller
		// checks this first.
		String exportPackageString = attributes.getValue(exportPackage);
		String[] exportPackages = exportPackageString.split(",");
		ArrayList<String> exportList = new ArrayList<String>();
		for (String string : exportPackages) {
			exportList.add(string);
		}
		Collections.sort(exportList);
		return exportList;
	}
			
	/**
	 * Serializes the main section and then each named section, each section being a "Name: " line
	 * followed by its attribute lines. The stream is flushed at the end.
	 */
	private void writeManifest(Manifest man, File destination) throws IOException {
		BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(destination));
		DataOutputStream dos = new DataOutputStream(bo);
		writeMainAttributes(dos, man.getMainAttributes());
		Map<String, Attributes> entries = man.getEntries();
		Map.Entry<String, Attributes> tEntry;
		StringBuffer strBuffer;
		for (Iterator<Map.Entry<String, Attributes>> iter = entries.entrySet().iterator(); iter.hasNext();) {
			tEntry = iter.next();
			strBuffer = new StringBuffer("Name: ");
			String name = tEntry.getKey();
			if (name != null) {
				// Encoding to UTF-8 and widening each byte into one char means writeBytes, which
				// keeps only the low byte, puts the UTF-8 bytes into the file unchanged.
				byte[] ascii = name.getBytes("UTF8");
				name = new String(ascii, 0, 0, ascii.length);
			}
			strBuffer.append(name);
			strBuffer.append("\r\n");
			dos.writeBytes(strBuffer.toString());
			writeAttributes(dos, tEntry.getValue());
		}
		dos.flush();
	}
	
	/**
	 * The Manifest-Version line is written first, with Signature-Version as the fallback. If
	 * neither header is present, no other attribute is written and the section is only the blank
	 * line.
	 */
	private void writeMainAttributes(DataOutputStream dos, Attributes attributes) throws IOException {
		String ver = Attributes.Name.MANIFEST_VERSION.toString();
		String name = attributes.getValue(ver);
		if (name == null) {
			ver = Attributes.Name.SIGNATURE_VERSION.toString();
			name = attributes.getValue(ver);
		}
		if (name != null) {
			dos.writeBytes(ver + ": " + name + "\r\n");
		}
		Map.Entry<Object, Object> mainEntry;
		for (Iterator<Map.Entry<Object, Object>> iter = attributes.entrySet().iterator(); iter.hasNext();) {
			mainEntry = iter.next();
			String currAttr = ((Name) mainEntry.getKey()).toString();
			// The version key is skipped here because it was already written first.
			if (name != null && (!currAttr.equalsIgnoreCase(ver))) {
				StringBuffer strBuffer = new StringBuffer(currAttr);
				strBuffer.append(": ");
				String value = (String) mainEntry.getValue();
				if (value != null) {
					byte[] ascii = value.getBytes("UTF8");
					value = new String(ascii, 0, 0, ascii.length);
				}
				strBuffer.append(value);
				strBuffer.append("\r\n");
				dos.writeBytes(formatManifestValue(strBuffer));
			}
		}
		// A blank line ends a manifest section.
		dos.writeBytes("\r\n");
	}
	
	private void writeAttributes(DataOutputStream dos, Attributes attributes) throws IOException {
		Map.Entry<Object, Object> defAttr;
		String currAttr;
		StringBuffer strBuffer;
		for (Iterator<Map.Entry<Object, Object>> iter = attributes.entrySet().iterator(); iter.hasNext();) {
			defAttr = iter.next();
			currAttr = ((Name) defAttr.getKey()).toString();
			strBuffer = new StringBuffer(currAttr);
			strBuffer.append(": ");
			String val = (String) defAttr.getValue();
			if (val != null) {
				byte[] ascii = val.getBytes("UTF8");
				val = new String(ascii, 0, 0, ascii.length);
			}
			strBuffer.append(val);
			strBuffer.append("\r\n");
			dos.writeBytes(formatManifestValue(strBuffer));
		}
		dos.writeBytes("\r\n");
	}
	
	/**
	 * Splits the whole "Key: value\r\n" line at every comma and rejoins it with a comma plus CRLF.
	 * For example "A: x,y\r\n" becomes "A: x,\r\ny\r\n". Text without commas passes through
	 * unchanged.
	 */
	private static String formatManifestValue(StringBuffer values) {
		String[] attribs = values.toString().split(",");
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < attribs.length; i++) {
			ret.append(attribs[i]);
			if (i != (attribs.length - 1)) {
				ret.append(",\r\n");
			}
		}
		return ret.toString();
	}

	
	private void writeActivator() throws GGenException {
		// This existence check only stops a hand-written class from being overwritten; it does
		// not run the generator when the file is missing.
		String activatorPackagePath = activatorPackageName.replace(".", "/");
		// The path is build/src/<package as folders>/<activator.classname>.java, built from the
		// raw property without the version suffix that getActivatorName adds.
		File activatorFile = new File(_generator.getBuildDir()+"/"+SRC_DIRECTORY+"/"+activatorPackagePath+"/"+(String) _generator.getProperties().get("activator.classname")+".java");
		if (generateNewActivator && !activatorFile.exists()) {
			new GenerateBundleActivator(_generator, activatorPackageName).writeActivator();
		}
	}
	
	private void writeMetamodelMetadata() throws GGenException {
		String activatorPackagePath = activatorPackageName.replace(".", "/");
		// Same layout as the activator check, using the meta.model.meta.data.classname property
		// without a version suffix.
		File metamodelMetadataFile = new File(_generator.getBuildDir()+"/"+SRC_DIRECTORY+"/"+activatorPackagePath+"/"+(String) _generator.getProperties().get("meta.model.meta.data.classname")+".java");
		if (generateNewMetamodelMetadata && !metamodelMetadataFile.exists()) {
			new GenerateMetamodelMetadata(_generator, activatorPackageName).writeMetamodelMetadata();
		}
	}
		
	/**
	 * Builds the .project description as a string, parses it into a DOM and writes it back with
	 * indentation so the file is formatted. pluginId is inserted as raw text, so a value
	 * containing "<" or "&" makes the parse fail, which surfaces as GGenException.
	 */
	private void writeProjectFile() throws GGenException {
		File projectFile = new File(_generator.getBuildDir(), ".project");
		if (!projectFile.exists()) {
			try {
				InputSource source = new InputSource(
						new StringReader("<projectDescription>"+
						"<name>"+pluginId+"</name>"+    		
						"<comment></comment>"+
						"<projects></projects>"+
						"<buildSpec>"+
						"<buildCommand>"+
						"<name>org.eclipse.jdt.core.javabuilder</name>"+
						"<arguments></arguments>"+
						"</buildCommand>"+
						"<buildCommand>"+
						"<name>org.eclipse.pde.ManifestBuilder</name>"+
						"<arguments></arguments>"+
						"</buildCommand>"+
						"<buildCommand>"+
						"<name>org.eclipse.pde.SchemaBuilder</name>"+
						"<arguments></arguments>"+
						"</buildCommand>"+
						"</buildSpec>"+
						"<natures>"+
						"<nature>org.eclipse.pde.PluginNature</nature>"+
						"<nature>org.eclipse.jdt.core.javanature</nature>"+
						"</natures>"+
						"</projectDescription>"
						));
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(source);
				DOMSource dom = new DOMSource(doc);
				StreamResult result = new StreamResult(projectFile);
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.transform(dom, result);
	
			} catch (SAXException | IOException | ParserConfigurationException | TransformerFactoryConfigurationError | TransformerException e) {
				throw new GGenException("Error while writing project file", e);
			}
		}

	}
	
	/**
	 * Creates .classpath only when absent. It lists the JRE and required-plug-ins containers, src
	 * and gen-src as source folders, and bin as the output folder.
	 */
	private void writeClasspathFile() throws GGenException {
		File classpathFile = new File(_generator.getBuildDir(), ".classpath");
		if (!classpathFile.exists()) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.newDocument();
				Element classpath = doc.createElement("classpath");
				doc.appendChild(classpath);
				classpath.appendChild(createClasspathEntry(doc, "con", "org.eclipse.jdt.launching.JRE_CONTAINER"));
				classpath.appendChild(createClasspathEntry(doc, "con", "org.eclipse.pde.core.requiredPlugins"));
				classpath.appendChild(createClasspathEntry(doc, "src", SRC_DIRECTORY));
				classpath.appendChild(createClasspathEntry(doc, "src", GEN_SRC_DIRECTORY));
				classpath.appendChild(createClasspathEntry(doc, "output", "bin"));
				DOMSource domSource = new DOMSource(doc);
				StreamResult result = new StreamResult(classpathFile);
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.transform(domSource, result);
			} catch (ParserConfigurationException | TransformerFactoryConfigurationError | TransformerException e) {
				throw new GGenException("Error while writing class path file", e);
			}
		}

	}
	
	private void writeBuildProperties() throws IOException {
		File buildProps = new File(_generator.getBuildDir(), "build.properties");
		if (!buildProps.exists()) {
			try (FileWriter writer = new FileWriter(buildProps)) {
				// A trailing backslash continues the bin.includes value onto the next line in
				// properties syntax; the OSGI-INF line has none and ends the list.
				writer.write("bin.includes = bin.jar,\\\n");
				writer.write(RESSOURCE_DIRECTORY+NLS+"/,\\\n");
				writer.write(RESSOURCE_DIRECTORY+METAMODEL_METADATA+"/,\\\n");
				writer.write(RESSOURCE_DIRECTORY+METAMODEL+"/,\\\n");
				writer.write("META-INF/,\\\n");
				writer.write("lib/gen_bin.jar,\\\n");
				writer.write("OSGI-INF/\n");
				writer.write("output.bin.jar = bin/\n");
				writer.write("source.bin.jar = "+SRC_DIRECTORY+"/\n");
				// Both jars take their classes from bin/, one built from src and the other from
				// gen-src.
				writer.write("output.lib/gen_bin.jar = bin/\n");
				writer.write("source.lib/gen_bin.jar = "+GEN_SRC_DIRECTORY+"/\n");
			}
		}
	}
	
	private Element createClasspathEntry(Document document, String kind, String path) {
		Element entry = document.createElement("classpathentry");
		entry.setAttribute("kind", kind);
		entry.setAttribute("path", path);
		return entry;
	}
	
	private void generateMMProperties() throws GGenException, IOException {
		// Passes the build directory so the properties files are written inside the plug-in.
		GenerateMMProperties generator = new GenerateMMProperties(_generator, _generator.getBuildDir());
		generator.generateProperties();
	}
	
	/**
	 * delete the stale generated files
	 */
	private void deleteStaleGeneratedFiles() {
		// The literal matches GEN_SRC_DIRECTORY.
		File genDir = new File(_generator.getBuildDir(), "gen-src");
		Set<File> list = _generator.getGeneratedFiles();
		deleteStaleFiles(genDir, list);
	}
	
	/**
	 * delete the files that are not in the list
	 */
	private void deleteStaleFiles(File folder, Set<File> list) {

		File[] files = folder.listFiles();
		// listFiles gives null for a missing folder or a non-directory, so there is nothing to
		// clean.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteStaleFiles(file, list);
			} else {
				if (list.contains(file)) {
					continue;
				}
				File parent = file.getParentFile();
				if (!file.delete()) {
					Log.trace("Could not delete file: {0}", new Object[] { file.getAbsoluteFile() });
				}
				// Once a deletion leaves the folder empty, the folder is removed as well; its own
				// parent is not rechecked, so an outer folder that is emptied this way stays.
				if (parent.isDirectory()) {
					if (parent.listFiles().length == 0) {
						if (!parent.delete()) {
							Log.trace("Could not delete directory: {0}", new Object[] { parent.getAbsoluteFile() });
						}
					}
				}
			}

		}
	}
	
	/**
	 * Appends the sanitized model version when include.version is "true". For example, classname
	 * "Activator" and model version "2.1" give "Activator21". The class name is read from the
	 * generator stored by the constructor, while the flag and the version come from the argument.
	 */
	public static String getActivatorName(GenMM generator) throws GGenException {
		String modelVersion = "";
		if (Boolean.TRUE.toString().equals(generator.getProperty("include.version"))) {
			modelVersion = getVersion(generator);
		}
		return (String) _generator.getProperties().get("activator.classname")+modelVersion;
	}

	/**
	 * Same rule as getActivatorName, applied to the meta.model.meta.data.classname property.
	 */
	public static String getMetamodelMetadataClassName(GenMM generator) throws GGenException {
		String modelVersion = "";
		if (Boolean.TRUE.toString().equals(generator.getProperty("include.version"))) {
			modelVersion = getVersion(generator);
		}
		return (String) _generator.getProperties().get("meta.model.meta.data.classname")+modelVersion;
	}
	
	/**
	 * The converter's model version with every character that cannot appear in a Java identifier
	 * removed.
	 */
	public static String getVersion(GenMM generator) throws GGenException {
		String modelVersion = generator.getConverter().getModelVersion();
		return removeIllegalJavaIdentifier(modelVersion);
	}
	
	/**
	 * Keeps only Java identifier characters, so "1.2-beta" becomes "12beta" and an empty input
	 * gives an empty result.
	 */
	public static String removeIllegalJavaIdentifier(String in) {
		String out = "";
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			if (Character.isJavaIdentifierPart(c)) {
				out += c;
			}
		}
		return out;
	}	
	
	/**
	 * Moves rather than copies, so the source file is gone afterwards. The target is
	 * res/cp/metamodel/<fileName> under the build directory, and the folder is created when it is
	 * missing.
	 */
	public static void copyMofFileToPlugin(File file, String fileName) {
		File cpDir = new File(_generator.getBuildDir(), RESSOURCE_DIRECTORY);
		File metamodelDir = new File(cpDir, METAMODEL);
		if (!metamodelDir.exists()) {
			metamodelDir.mkdirs();
		}
		File target = new File(metamodelDir, fileName);
		// The target is deleted first. The move replaces an existing target and also works
		// across filesystems; a failed move is logged.
		if (target.exists()) {
			target.delete();
		}
		try {
			Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Log.trace("Could not move file: {0}", new Object[] { file.getAbsoluteFile() });
		}
	}

	/**
	 * Writes the model as <name>.rm3 under res/cp/rm3, creating the folder on first use.
	 */
	public static void writeRM3ToPlugin(MDFObject model, String name) throws MDFXMIWriterException {
		File cpDir = new File(_generator.getBuildDir(), RESSOURCE_DIRECTORY);
		File rm3Dir = new File(cpDir, RM3);
		if (!rm3Dir.exists()) {
			rm3Dir.mkdirs();
		}
		MDFXMIWriter writer = new MDFXMIWriter();
		writer.writeModel(new File(rm3Dir, name + ".rm3"), model, false, true);
	}

	// nls directory in the plugin
	private static File getNlsDirectory() {
		File cpDir = new File(_generator.getBuildDir(), RESSOURCE_DIRECTORY);
		File nlsDir = new File(cpDir, NLS);
		if (!nlsDir.exists()) {
			nlsDir.mkdirs();
		}
		return nlsDir;
	}
	
	/**
	 * For prefix "msg_" and name "my-model" this gives nls/msg_mymodel.properties.
	 */
	public static File getEN_NLSFile(String prefix, String name) {
		File nlsDir = getNlsDirectory();
		return new File(nlsDir, prefix + removeIllegalJavaIdentifier(name) + ".properties");
	}
	
	/**
	 * Same naming rule with a _de suffix, for example nls/msg_mymodel_de.properties.
	 */
	public static File getDE_NLSFile(String prefix, String name) {
		File nlsDir = getNlsDirectory();
		return new File(nlsDir, prefix + removeIllegalJavaIdentifier(name) + "_de.properties");
	}
	
}
