package vellavex.mdf.xmisynchronize;

import javax.jmi.model.AggregationKind;
import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Namespace;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.VisibilityKindEnum;

import ru.jallezo.mdf.mof.MofTestModel;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.modelbridge.MDFRepositoryBridge;

/**
 * MOF model repositories for the XMI tests, named "XmiTest" 1.0 in the XMI header, each with its
 * model bridge. Their metamodel (a part of the MOF model, package "Model") says what the XMI
 * writer exports: the attributes name (ModelElement), isAbstract and visibility
 * (GeneralizableElement), the composite association Contains (container / contents, ordered) and
 * the ordered reference supertypes.
 */
public final class XmiTestModel extends MofTestModel {

	/** Name and version of the metamodel as the XMI header names them. */
	public static final String NAME = "XmiTest";
	public static final String VERSION = "1.0";

	/**
	 * Built once and shared by every repository from newRepository(); the static block below fills
	 * it before any repository can be made.
	 */
	private static final MOFModelPackageImpl METAMODEL = new MOFModelPackageImpl();

	static {
		MOFModelPackageImpl m = METAMODEL;
		MofPackage model = m.getMofPackage().createMofPackage("Model", "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS);
		// Package and Class derive from GeneralizableElement, so they carry name, isAbstract and
		// visibility; Attribute derives only from ModelElement and carries only name, which is why
		// describe prints no visibility for it.
		MofClass modelElement = metaClass(model, "ModelElement", true);
		MofClass namespace = metaClass(model, "Namespace", true, modelElement);
		MofClass generalizable = metaClass(model, "GeneralizableElement", true, namespace);
		metaClass(model, "Package", false, generalizable);
		metaClass(model, "Class", false, generalizable);
		metaClass(model, "Attribute", false, modelElement);
		attribute(modelElement, "name");
		attribute(generalizable, "isAbstract");
		attribute(generalizable, "visibility");

		Association contains = association(model, "Contains");
		// The container end is the composite one: a namespace owns its contents. Multiplicities
		// are (lower, upper, isOrdered, isUnique), and an upper of -1 means unbounded.
		AssociationEnd container = end(contains, "container", AggregationKindEnum.COMPOSITE,
				m.createMultiplicityType(0, 1, false, false), namespace);
		// Contents are ordered, so an imported package keeps its children in the written order;
		// the tests rely on this when they take get(1) as Base.
		AssociationEnd contents = end(contains, "contents", AggregationKindEnum.NONE,
				m.createMultiplicityType(0, -1, true, true), modelElement);
		reference(modelElement, "container", container);
		reference(namespace, "contents", contents);

		Association generalizes = association(model, "Generalizes");
		AssociationEnd supertypes = end(generalizes, "supertypes", AggregationKindEnum.NONE,
				m.createMultiplicityType(0, -1, true, true), generalizable);
		// Subtypes gets no reference below, so from an element only supertypes can be navigated.
		end(generalizes, "subtypes", AggregationKindEnum.NONE, m.createMultiplicityType(0, -1, false, true),
				generalizable);
		reference(generalizable, "supertypes", supertypes);
	}

	private static void attribute(MofClass owner, String name) {
		// Each attribute is single valued (1..1), instance level, public, changeable and not
		// derived.
		owner.getContents().add(METAMODEL.getAttribute().createAttribute(name, "", ScopeKindEnum.INSTANCE_LEVEL,
				VisibilityKindEnum.PUBLIC_VIS, METAMODEL.createMultiplicityType(1, 1, false, false), true, false));
	}

	private static Association association(MofPackage model, String name) {
		Association a = METAMODEL.getAssociation().createAssociation(name, "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		model.getContents().add(a);
		return a;
	}

	private static AssociationEnd end(Association association, String name, AggregationKind aggregation,
			MultiplicityType multiplicity, MofClass type) {
		AssociationEnd e = METAMODEL.getAssociationEnd().createAssociationEnd(name, "", true, aggregation,
				multiplicity, true);
		e.setType(type);
		association.getContents().add(e);
		return e;
	}

	/**
	 * A new, empty repository of the metamodel with its bridge.
	 */
	public static MOFModelPackageImpl newRepository() {
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		// XmiTestPlatform compares this name and version with the metamodel identifier of a file
		// being read.
		repository.setMofModelName(NAME);
		repository.setMofModelVersion(VERSION);
		repository.setMetaModel(METAMODEL);
		// The bridge is not kept here; XmiTestPlatform gets it back through
		// repository.getBridge().
		new MDFRepositoryBridge(repository);
		return repository;
	}

	/** A model in a new repository of the metamodel. */
	public XmiTestModel() {
		super(newRepository());
	}

	/**
	 * The element with what the metamodel exports of it, and its contents, e.g.
	 * "Package P public_vis[Class A abstract public_vis <: (B)[Attribute x]]".
	 */
	public static String describe(ModelElement element) {
		StringBuilder text = new StringBuilder(element.refGetType()).append(' ').append(element.getName());
		if (element instanceof MofClass || element instanceof MofPackage) {
			GeneralizableElement g = (GeneralizableElement) element;
			// The visibility is printed as its enum text, e.g. public_vis, or null when the file
			// left it out.
			text.append(g.isAbstract() ? " abstract " : " ").append(g.getVisibility());
			if (!g.getSupertypes().isEmpty()) {
				text.append(" <: (");
				for (Object supertype : g.getSupertypes()) {
					text.append(((ModelElement) supertype).getName()).append(' ');
				}
				// Drops the space after the last supertype: "(A B " becomes "(A B".
				text.setLength(text.length() - 1);
				text.append(')');
			}
		}
		if (element instanceof Namespace) {
			text.append('[');
			for (Object child : ((Namespace) element).getContents()) {
				text.append(describe((ModelElement) child)).append(", ");
			}
			// Strips the trailing ", " only when at least one child was written; with no children
			// the last character is '[', so the result is "[]".
			if (text.charAt(text.length() - 1) == ' ') {
				text.setLength(text.length() - 2);
			}
			text.append(']');
		}
		return text.toString();
	}
}
