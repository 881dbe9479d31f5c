// Stand-in for the outside library vellavex.modelbridge (not served by any registry): the relation information of an MDF repository's metamodel, written from its callers.
package vellavex.modelbridge;

import vellavex.mdf.bridge.IMDFMetaModelInfo;
import vellavex.utilities.Pair;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.Namespace;
import javax.jmi.model.Reference;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * What the metamodel of a repository tells about its relations. A relation is named
 * "Class.role" (any qualifier before the class is ignored) or given by an object (its metaclass)
 * or a MofClass and the role; it is the Reference of that name in the class or its supertypes.
 * Its multiplicity and order are those of the reference, it is composite when the end at the
 * class is composite, its tags (isTypeOf, requiresSharedLock) are those of the referenced end,
 * and its opposite is "TargetClass.otherEnd". A relation the metamodel does
 * not know (or a repository without metamodel) is neither multiple, ordered nor composite, and has
 * no opposite.
 */
public class MDFRepositoryMetaModelInfo implements IMDFMetaModelInfo {

	private final MDFOutermostPackage repository;

	public MDFRepositoryMetaModelInfo(MDFOutermostPackage repository) {
		this.repository = repository;
	}

	// ---- relations by name

	@Override
	public boolean isRelationMultiple(String pRelationName) {
		return isMultiple(reference(pRelationName));
	}

	@Override
	public boolean isRelationOrdered(String pRelationName) {
		return isOrdered(reference(pRelationName));
	}

	@Override
	public String getOppositeRelationName(String pRelationName) {
		return opposite(reference(pRelationName));
	}

	@Override
	public boolean isRelationComposite(String pRelationName) {
		return isComposite(reference(pRelationName));
	}

	@Override
	public boolean isOppositeRelationComposite(String pRelationName) {
		return isOppositeComposite(reference(pRelationName));
	}

	// ---- relations by type name and role

	@Override
	public boolean isRelationMultiple(String pTypeName, String pRelationName) {
		return isMultiple(reference(findClass(pTypeName), pRelationName));
	}

	@Override
	public String getOppositeRelationName(String pTypeName, String pRelationName) {
		return opposite(reference(findClass(pTypeName), pRelationName));
	}

	// ---- relations by metaclass and role

	@Override
	public boolean isRelationMultiple(MofClass pMofClass, String pRelationName) {
		return isMultiple(reference(pMofClass, pRelationName));
	}

	@Override
	public boolean isRelationOrdered(MofClass pMofClass, String pRelationName) {
		return isOrdered(reference(pMofClass, pRelationName));
	}

	@Override
	public String getOppositeRelationName(MofClass pMofClass, String pRelationName) {
		return opposite(reference(pMofClass, pRelationName));
	}

	@Override
	public boolean isRelationComposite(MofClass pMofClass, String pRelationName) {
		return isComposite(reference(pMofClass, pRelationName));
	}

	@Override
	public boolean isOppositeRelationComposite(MofClass pMofClass, String pRelationName) {
		return isOppositeComposite(reference(pMofClass, pRelationName));
	}

	// ---- relations by object and role

	@Override
	public boolean isRelationMultiple(MDFObject pClass, String pRelationName) {
		return isMultiple(reference(metaClass(pClass), pRelationName));
	}

	@Override
	public String getOppositeRelationName(MDFObject pClass, String pRelationName) {
		return opposite(reference(metaClass(pClass), pRelationName));
	}

	/**
	 * Whether the relation of the object's metaclass is ordered.
	 */
	public boolean isRelationOrdered(MDFObject pClass, String pRelationName) {
		return isOrdered(reference(metaClass(pClass), pRelationName));
	}

	/**
	 * Whether the attribute ("Class.attribute") is volatile in the metamodel.
	 */
	public boolean isVolatileAttribute(String pAttributeName) {
		String[] classAndFeature = split(pAttributeName);
		MofClass mofClass = findClass(classAndFeature[0]);
		if (mofClass == null) {
			return false;
		}
		for (Attribute attribute : MDFObjectUtil.getMetaClassInformation(mofClass, Attribute.class, classAndFeature[1])) {
			if (attribute.isVolatile()) {
				return true;
			}
		}
		return false;
	}

	// ---- the metamodel

	private static MofClass metaClass(MDFObject object) {
		return object == null ? null : (MofClass) object.refMetaObject();
	}

	private Reference reference(String relationName) {
		String[] classAndRole = split(relationName);
		return reference(findClass(classAndRole[0]), classAndRole[1]);
	}

	private static Reference reference(MofClass mofClass, String role) {
		if (mofClass == null || role == null) {
			return null;
		}
		String shortRole = role.substring(role.lastIndexOf('.') + 1);
		Collection<Reference> references = MDFObjectUtil.getMetaClassInformation(mofClass, Reference.class, shortRole);
		return references.isEmpty() ? null : references.iterator().next();
	}

	/**
	 * "A.B.Class.role" gives {"Class", "role"}; a name without a dot gives {null, name}.
	 */
	private static String[] split(String name) {
		if (name == null) {
			return new String[] { null, null };
		}
		int roleStart = name.lastIndexOf('.');
		if (roleStart < 0) {
			return new String[] { null, name };
		}
		String qualifiedClass = name.substring(0, roleStart);
		return new String[] { qualifiedClass.substring(qualifiedClass.lastIndexOf('.') + 1), name.substring(roleStart + 1) };
	}

	/**
	 * The class of that name among the contents (and nested namespaces) of the metamodel roots.
	 */
	private MofClass findClass(String className) {
		MDFOutermostPackage metaModel = repository.getMetaModel();
		if (className == null || metaModel == null) {
			return null;
		}
		return findClass(metaModel.getRoots(), className);
	}

	private static MofClass findClass(Collection<?> elements, String className) {
		for (Object element : elements) {
			if (element instanceof MofClass && className.equals(((MofClass) element).getName())) {
				return (MofClass) element;
			}
			if (element instanceof Namespace && !(element instanceof MofClass)) {
				MofClass found = findClass(((Namespace) element).getContents(), className);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean isMultiple(Reference reference) {
		if (reference == null) {
			return false;
		}
		int upper = reference.getReferencedEnd().getMultiplicity().getUpper();
		return upper < 0 || upper > 1;
	}

	private static boolean isOrdered(Reference reference) {
		return reference != null && reference.getReferencedEnd().getMultiplicity().isOrdered();
	}

	private static boolean isComposite(Reference reference) {
		if (reference == null) {
			return false;
		}
		AssociationEnd ownEnd = MDFObjectUtil.getOppositeAssociationEnd(reference.getReferencedEnd());
		return ownEnd != null && AggregationKindEnum.COMPOSITE.equals(ownEnd.getAggregation());
	}

	private static boolean isOppositeComposite(Reference reference) {
		return reference != null && AggregationKindEnum.COMPOSITE.equals(reference.getReferencedEnd().getAggregation());
	}

	private static String opposite(Reference reference) {
		if (reference == null) {
			return null;
		}
		AssociationEnd referencedEnd = reference.getReferencedEnd();
		AssociationEnd ownEnd = MDFObjectUtil.getOppositeAssociationEnd(referencedEnd);
		if (ownEnd == null) {
			return null;
		}
		return referencedEnd.getType().getName() + "." + ownEnd.getName();
	}

	// ---- tags of the referenced end (the locks a relation change needs)

	/**
	 * Whether the end the relation ("Class.role") leads to is tagged isTypeOf.
	 */
	@Override
	public boolean isTypeOfEnd(String pStrTypeName) {
		return isTagged(reference(pStrTypeName), MDFTag.TYPE_OF);
	}

	/**
	 * Whether the end the relation ("Class.role") leads to is tagged requiresSharedLock.
	 */
	@Override
	public boolean isRelationRequiresSharedLock(String pRel) {
		return isTagged(reference(pRel), MDFTag.REQUIRES_SHARED_LOCK);
	}

	private static boolean isTagged(Reference reference, MDFTag tag) {
		return reference != null && MDFObjectUtil.hasTag(reference.getReferencedEnd().getTag(), tag);
	}

	// ---- relations from a type to its instances

	/**
	 * The relations of the class (and its supertypes) that lead to its instances over an isTypeOf
	 * end: the references whose end at the class is tagged isTypeOf; a new list.
	 */
	@Override
	public List<String> getInstancesTypeOfRelationNames(MofClass pMofClass) {
		return instanceRelationNames(pMofClass, MDFTag.TYPE_OF);
	}

	/**
	 * As {@link #getInstancesTypeOfRelationNames(MofClass)}, for ends tagged requiresCheckIn.
	 */
	@Override
	public List<String> getInstancesRequiresCheckinRelationNames(MofClass pMofClass) {
		return instanceRelationNames(pMofClass, MDFTag.REQUIRES_CHECKIN);
	}

	private static List<String> instanceRelationNames(MofClass mofClass, MDFTag tag) {
		List<String> names = new ArrayList<String>();
		if (mofClass != null) {
			for (Reference reference : MDFObjectUtil.getMetaClassInformation(mofClass, Reference.class, null)) {
				AssociationEnd ownEnd = MDFObjectUtil.getOppositeAssociationEnd(reference.getReferencedEnd());
				if (ownEnd != null && MDFObjectUtil.hasTag(ownEnd.getTag(), tag)) {
					names.add(reference.getName());
				}
			}
		}
		return names;
	}

	// What no caller of this stand-in uses.

	@Override
	public boolean isTypeOfEndOrRequiresCheckin(String pStrTypeName) {
		throw unsupported("isTypeOfEndOrRequiresCheckin");
	}

	@Override
	public Set<String> getTypeOfEndsOrRequiresCheckins() {
		throw unsupported("getTypeOfEndsOrRequiresCheckins");
	}

	@Override
	public Set<String> getTypeOfEnds() {
		throw unsupported("getTypeOfEnds");
	}

	@Override
	public boolean isTypeOfEnd(MofClass pMofClass, String pStrTypeName) {
		throw unsupported("isTypeOfEnd");
	}

	@Override
	public boolean isTypeOfEnd(String pClassName, String pStrTypeName) {
		throw unsupported("isTypeOfEnd");
	}

	@Override
	public boolean isTypeOfEnd(MDFObject pClass, String pTypeName) {
		throw unsupported("isTypeOfEnd");
	}

	@Override
	public Collection<Pair<AssociationEnd, AssociationEnd>> getAssociationEnds(MofClass pMofClass) {
		throw unsupported("getAssociationEnds");
	}

	@Override
	public boolean isIgnoreLockStateEnd(String pAssociationEndName) {
		throw unsupported("isIgnoreLockStateEnd");
	}

	private static UnsupportedOperationException unsupported(String member) {
		return new UnsupportedOperationException(member + " is not part of the MDF repository metamodel information stand-in");
	}
}
