/*
 * Writes the metamodel metadata properties file under res/cp/metamodelMetaData in the project
 * directory, named from the metamodel.metadata.properties.name property plus the generator
 * version, and only when that file does not yet exist. It records the metamodel name and the
 * interface and implementation names of the outermost generated package. It also writes a
 * DefaultModelFromFile flag set to false and, when some class carries the model-root tag, that
 * class's fully qualified name.
 */
package ru.jallezo.mdf.generator.bundle;

import de.schlichtherle.io.FileInputStream;
import de.schlichtherle.io.FileOutputStream;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.GeneratePlugin;

public class GenerateMMProperties {

	private GenMM _generator;
	private String projectDir;

	public GenerateMMProperties(GenMM generator, String projectDir) {
		super();
		this._generator = generator;
		this.projectDir = projectDir;
	}

	public void generateProperties() throws IOException, GGenException {
		String version = GeneratePlugin.getVersion(_generator);
		String metaModelName = (String) _generator.getProperties().get("metamodel.metadata.properties.name") + version;
		File dir = new File(projectDir, "res/cp/metamodelMetaData");
		if (!dir.exists()) dir.mkdirs();
		File propertiesFile = new File(dir, metaModelName + ".properties");
		Properties properties = new Properties();
		if (propertiesFile.exists()) {
			try (FileInputStream in = new FileInputStream(propertiesFile)) {
				properties.load(in);			
			}
		}
		// Any existing file is left as it is, so the values below are written only when the file
		// is first generated.
		if (propertiesFile.exists()) return;
		//Обязательные поля
		properties.put("metaModelName", metaModelName);
		//Пытаемся догадаться, какой пакет обрамляющий для метамодели и генерируем его имя
		Set<MofPackage> mofPackages = _generator.getAllPackages();
		MofPackage outermostPackage = null;
		// The set's iteration order decides which package wins when more than one qualifies; the
		// first match ends the search.
		for (MofPackage mofPackage : mofPackages) {			
			// the metamodel's own, generated one, not the built-in PrimitiveTypes
			if (_generator.getJMIUtil().isOutermostPackage(mofPackage) && !_generator.preventGeneration(mofPackage)) {
				outermostPackage = mofPackage;
				break;
			}
		}		
		// For an outermost package Foo whose interface package is a.b, this gives a.b.FooPackage;
		// the implementation name uses the class package instead and appends the impl suffix to
		// FooPackage.
		String outhirmostPackageOfMM = _generator.getJMIUtil().javaInterfacePackage(outermostPackage) +
				"." + _generator.getJMIUtil().nameOfInterface(outermostPackage) + "Package";
		String outhirmostPackageOfMMImpl = 
				_generator.getJMIUtil().javaClassPackage(outermostPackage) +
				"." + _generator.getJMIUtil().nameOfInterface(outermostPackage) + "Package" +
				_generator.getJMIUtil().getImplSuffix();
		properties.put("MDFOuterMostPackage", outhirmostPackageOfMM);
		properties.put("outhermost", outhirmostPackageOfMMImpl);
		if (!properties.containsKey("DefaultModelFromFile"))			
			properties.put("DefaultModelFromFile", Boolean.FALSE.toString());
		MofClass rootElementClass = null;
		// Only the first class tagged as model root is recorded; when none is tagged,
		// RootElementType is left out of the file.
		for (MofClass mofClass : _generator.getAllClasses()) {
			if (_generator.hasTag(mofClass, MDFTag.MODEL_ROOT)) {
				rootElementClass = mofClass;
				break;
			}			
		}
		if (rootElementClass != null)
			properties.put("RootElementType", _generator.getJMIUtil().getFullyQualifiedName(rootElementClass));
		try (FileOutputStream out =  new FileOutputStream(propertiesFile)) {
			properties.store(out, "");
		}		
	}
}
