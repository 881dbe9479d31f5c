/*
 * Each instance owns its own MOF model repository tied to one shared static metamodel. Its factory
 * methods create packages, classes and attributes there, adding the given elements to the new
 * container in argument order. The metamodel is filled once in the static block before any
 * instance exists, so every repository refers to the same meta classes.
 */
package vellavex.mdf.modelcompare;

import javax.jmi.model.Attribute;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.VisibilityKindEnum;

import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * Builds the models the comparison tests compare: MOF model repositories whose objects know their
 * meta class through a small metamodel (package "Model" with the classes Package, Class and
 * Attribute).
 */
final class MofModels {

	private static final MOFModelPackageImpl METAMODEL = new MOFModelPackageImpl();
	static {
		MofPackage model = METAMODEL.getMofPackage().createMofPackage("Model", "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS);
		for (String name : new String[] { "Package", "Class", "Attribute" }) {
			model.getContents().add(METAMODEL.getMofClass().createMofClass(name, "", false, false, false,
					VisibilityKindEnum.PUBLIC_VIS, false));
		}
	}

	private final MOFModelPackageImpl repository = new MOFModelPackageImpl();

	MofModels() {
		// Ties this repository to the shared metamodel before any element is created in it.
		repository.setMetaModel(METAMODEL);
	}

	MofPackage pkg(String name, ModelElement... contents) {
		MofPackage pkg = repository.getMofPackage().createMofPackage(name, "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS);
		// Contents keep the argument order, which the position-based matching in the comparison
		// tests relies on.
		for (ModelElement element : contents) {
			pkg.getContents().add(element);
		}
		return pkg;
	}

	/**
	 * The annotation is passed to createMofClass; the parametrized identity tests read it through
	 * the attribute name annotation.
	 */
	MofClass cls(String name, String annotation, ModelElement... contents) {
		MofClass cls = repository.getMofClass().createMofClass(name, annotation, false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		for (ModelElement element : contents) {
			cls.getContents().add(element);
		}
		return cls;
	}

	/**
	 * A String second argument selects the overload above and a ModelElement this one, which gives
	 * every such class an empty annotation.
	 */
	MofClass cls(String name, ModelElement... contents) {
		return cls(name, "", contents);
	}

	Attribute att(String name) {
		// Every attribute is instance-level and public with a multiplicity of 1 to 1; the
		// remaining flags are fixed.
		return repository.getAttribute().createAttribute(name, "", ScopeKindEnum.INSTANCE_LEVEL,
				VisibilityKindEnum.PUBLIC_VIS, repository.createMultiplicityType(1, 1, false, false), true, false);
	}
}
