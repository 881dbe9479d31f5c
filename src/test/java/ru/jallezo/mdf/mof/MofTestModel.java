package ru.jallezo.mdf.mof;

import java.util.Arrays;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Constraint;
import javax.jmi.model.EvaluationKindEnum;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.Tag;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.Before;

import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * A MOF model repository for tests of the model services, whose objects know their meta class: its
 * metamodel is a part of the MOF model ("Model": ModelElement, Namespace, Package, Class, Attribute,
 * Constraint, the composite association Contains with the references container and contents, and
 * Constrains with the references constraints and constrainedElements, of which a constraint needs
 * at least one). Package and Class carry the tag moveable=true; Attribute carries deleteable=false;
 * the association end constraints carries requiresCheckIn=true.
 * The metamodel is made once, since the services cache what they read from it.
 */
public class MofTestModel {

	/**
	 * Shared by every instance and built only once, because the model services cache what they
	 * read from it; tests must not change it.
	 */
	private static final MOFModelPackageImpl METAMODEL = new MOFModelPackageImpl();

	static {
		MOFModelPackageImpl m = METAMODEL;
		MofPackage model = m.getMofPackage().createMofPackage("Model", "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS);
		MofClass modelElement = metaClass(model, "ModelElement", true);
		MofClass namespace = metaClass(model, "Namespace", true, modelElement);
		MofClass pkg = metaClass(model, "Package", false, namespace);
		MofClass cls = metaClass(model, "Class", false, namespace);
		MofClass attribute = metaClass(model, "Attribute", false, modelElement);
		MofClass constraint = metaClass(model, "Constraint", false, modelElement);

		Association contains = m.getAssociation().createAssociation("Contains", "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		model.getContents().add(contains);
		// Composite on the container end: a namespace owns its contents.
		AssociationEnd container = m.getAssociationEnd().createAssociationEnd("container", "", true,
				AggregationKindEnum.COMPOSITE, m.createMultiplicityType(0, 1, false, false), true);
		container.setType(namespace);
		AssociationEnd contents = m.getAssociationEnd().createAssociationEnd("contents", "", true,
				AggregationKindEnum.NONE, m.createMultiplicityType(0, -1, true, true), true);
		contents.setType(modelElement);
		contains.getContents().add(container);
		contains.getContents().add(contents);

		// Made after the ends are typed, since reference() copies the end's type and multiplicity.
		reference(modelElement, "container", container);
		reference(namespace, "contents", contents);

		Association constrains = m.getAssociation().createAssociation("Constrains", "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		model.getContents().add(constrains);
		AssociationEnd constraints = m.getAssociationEnd().createAssociationEnd("constraints", "", true,
				AggregationKindEnum.NONE, m.createMultiplicityType(0, -1, false, true), true);
		constraints.setType(constraint);
		AssociationEnd constrained = m.getAssociationEnd().createAssociationEnd("constrainedElements", "", true,
				AggregationKindEnum.NONE, m.createMultiplicityType(1, -1, false, true), true);
		constrained.setType(modelElement);
		constrains.getContents().add(constraints);
		constrains.getContents().add(constrained);
		reference(modelElement, "constraints", constraints);
		reference(constraint, "constrainedElements", constrained);

		// Tags come last: tag() puts each tag into its owner's container, so owners must already
		// sit in the package or association.
		tag(constraints, "requiresCheckIn", "true");
		tag(pkg, "moveable", "true");
		tag(cls, "moveable", "true");
		tag(attribute, "deleteable", "false");
	}

	/** A new class of the metamodel in its package model. */
	public static MofClass metaClass(MofPackage model, String name, boolean isAbstract, MofClass... supertypes) {
		// Created in the outermost package of model, so the class lands in the same repository as
		// its package.
		MofClass c = ((MOFModelPackageImpl) model.refOutermostPackage()).getMofClass().createMofClass(name, "",
				false, false, isAbstract, VisibilityKindEnum.PUBLIC_VIS, false);
		model.getContents().add(c);
		// Supertypes keep the order they are passed in.
		c.getSupertypes().addAll(Arrays.asList(supertypes));
		return c;
	}

	/** A new reference of the metamodel class owner to the association end. */
	public static void reference(MofClass owner, String name, AssociationEnd end) {
		Reference r = ((MOFModelPackageImpl) owner.refOutermostPackage()).getReference().createReference(name, "",
				ScopeKindEnum.INSTANCE_LEVEL, VisibilityKindEnum.PUBLIC_VIS, end.getMultiplicity(), true);
		// The end must have its type before this call.
		r.setType(end.getType());
		r.setReferencedEnd(end);
		owner.getContents().add(r);
	}

	private static void tag(ModelElement owner, String id, String value) {
		// The id serves as both the tag's name and its tag id.
		Tag t = METAMODEL.getTag().createTag(id, "", id, Arrays.asList(value));
		// Throws a NullPointerException if the owner has no container yet.
		owner.getContainer().getContents().add(t);
		t.getElements().add(owner);
	}

	/** The repository of the model. */
	public final MOFModelPackageImpl repository;

	public MofTestModel() {
		this(new MOFModelPackageImpl());
		// The metamodel is set after construction, since the protected constructor never sets one.
		repository.setMetaModel(METAMODEL);
	}

	/** A model in the repository, which has its metamodel. */
	protected MofTestModel(MOFModelPackageImpl repository) {
		this.repository = repository;
	}

	public MofPackage pkg(String name, ModelElement... contents) {
		MofPackage p = repository.getMofPackage().createMofPackage(name, "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS);
		p.getContents().addAll(Arrays.asList(contents));
		return p;
	}

	public MofClass cls(String name, ModelElement... contents) {
		MofClass c = repository.getMofClass().createMofClass(name, "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		c.getContents().addAll(Arrays.asList(contents));
		return c;
	}

	public Constraint constraint(String name, ModelElement... constrainedElements) {
		Constraint c = repository.getConstraint().createConstraint(name, "", "true", "OCL",
				EvaluationKindEnum.IMMEDIATE);
		// With no elements passed, the constraint falls below the lower bound 1 of
		// constrainedElements.
		c.getConstrainedElements().addAll(Arrays.asList(constrainedElements));
		return c;
	}

	public Attribute att(String name) {
		return repository.getAttribute().createAttribute(name, "", ScopeKindEnum.INSTANCE_LEVEL,
				VisibilityKindEnum.PUBLIC_VIS, repository.createMultiplicityType(1, 1, false, false), true, false);
	}

	/** The base of the test classes on a new MOF model repository without metamodel for each test. */
	public abstract static class PlainRepositoryTest {

		/**
		 * Replaced before each test; no metamodel is ever set on it.
		 */
		protected MOFModelPackageImpl repository;

		@Before
		public void newRepository() {
			repository = new MOFModelPackageImpl();
		}

		protected MofClass createClass(String name) {
			return repository.getMofClass().createMofClass(name, "", false, false, false, VisibilityKindEnum.PUBLIC_VIS,
					false);
		}
	}
}
