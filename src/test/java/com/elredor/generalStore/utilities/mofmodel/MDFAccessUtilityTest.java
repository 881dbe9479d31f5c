/*
 * Tests how MDFAccessUtility picks the ends of a relation that must be locked before the relation
 * is changed. It gets its answer from one of two places: the metamodel, read through a model
 * bridge (getLocksForRole and getRequiredLocks), or the flag bits of an MDFRelationInfo
 * (getLocksForRelationInfoWithRemoveFlag). Each answer is an EnumSet of SOURCE, TARGET and their
 * shared forms, where SOURCE is the first object passed. The fields build a small MOF test model,
 * and the bridge wraps that model's repository.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock.SOURCE;
import static com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock.SOURCE_SHARED;
import static com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock.TARGET;
import static com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock.TARGET_SHARED;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.EnumSet;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Constraint;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.Tag;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.Test;

import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFRelationInfo;
import ru.jallezo.mdf.mof.MofTestModel;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.modelbridge.MDFRepositoryBridge;

/**
 * Which ends of a relation must be locked to change it: read from the metamodel of the model
 * bridge for the MOF repository (whose classes have no relation infos), or from a relation info.
 */
public class MDFAccessUtilityTest {

	private final MofTestModel m = new MofTestModel();
	/**
	 * Field initialisers run in order, so Person exists before the package Zoo is made to contain
	 * it.
	 */
	private final MofClass person = m.cls("Person");
	private final MofPackage zoo = m.pkg("Zoo", person);
	private final Constraint rule = m.constraint("rule");
	/**
	 * The bridge is built last, over the repository that already holds the three objects.
	 */
	private final IMDFModelBridge<?, ?, ?> bridge = new MDFRepositoryBridge(m.repository);

	/**
	 * ORs all given bits into one mask; with no arguments the mask is 0. For example, flags(1, 4)
	 * gives 5.
	 */
	private static short flags(short... flags) {
		short all = 0;
		for (short flag : flags) {
			all |= flag;
		}
		return all;
	}

	/**
	 * Person is always the source and Zoo the target; only the flags and the remove mode change
	 * between calls.
	 */
	private EnumSet<Lock> locks(boolean forRemove, short... flags) {
		return MDFAccessUtility.getLocksForRelationInfoWithRemoveFlag((MDFObject) person, (MDFObject) zoo,
				new MDFRelationInfo(flags(flags), "role", "opposite"), forRemove);
	}

	@Test
	public void locksOfARelationChangeInTheMofRepositoryFollowItsMetamodel() {
		// the composite (the package) is locked, whichever end changes the containment
		assertEquals(EnumSet.of(SOURCE),
				MDFAccessUtility.getLocksForRole(bridge, (MDFObject) zoo, (MDFObject) person, "contents"));
		// Changing it from Person's side through container locks Zoo again, which is now the
		// target.
		assertEquals(EnumSet.of(TARGET),
				MDFAccessUtility.getLocksForRole(bridge, (MDFObject) person, (MDFObject) zoo, "container"));
		// both ends of a many-to-many relation
		assertEquals(EnumSet.of(SOURCE, TARGET),
				MDFAccessUtility.getLocksForRole(bridge, (MDFObject) person, (MDFObject) rule, "constraints"));
		// getRequiredLocks takes a qualified reference name and no target object, and gives the
		// same lock as the contents call above.
		assertEquals(EnumSet.of(SOURCE), MDFAccessUtility.getRequiredLocks(bridge, (MDFObject) zoo, "Model.Package.contents"));
	}

	/**
	 * A metamodel whose classes Class and Package are linked by Owns: a class has one owner (the
	 * end tagged isTypeOf), a package owns many classes (the end tagged requiresSharedLock).
	 */
	private static MOFModelPackageImpl taggedMetamodel() {
		// Builds a separate MOF repository holding a package Model. Model contains the classes
		// Class and Package, the association Owns and, further down, one tag for each end.
		MOFModelPackageImpl mm = new MOFModelPackageImpl();
		MofPackage model = mm.getMofPackage().createMofPackage("Model", "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS);
		MofClass cls = mm.getMofClass().createMofClass("Class", "", false, false, false, VisibilityKindEnum.PUBLIC_VIS, false);
		MofClass pkg = mm.getMofClass().createMofClass("Package", "", false, false, false, VisibilityKindEnum.PUBLIC_VIS, false);
		Association owns = mm.getAssociation().createAssociation("Owns", "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		model.getContents().addAll(Arrays.asList(cls, pkg, owns));
		// The multiplicity arguments are lower bound, upper bound, ordered and unique, so owner is
		// 0..1.
		AssociationEnd owner = mm.getAssociationEnd().createAssociationEnd("owner", "", true, AggregationKindEnum.NONE,
				mm.createMultiplicityType(0, 1, false, false), true);
		owner.setType(pkg);
		// The upper bound -1 means unbounded, so owned is 0..*, unique and unordered.
		AssociationEnd owned = mm.getAssociationEnd().createAssociationEnd("owned", "", true, AggregationKindEnum.NONE,
				mm.createMultiplicityType(0, -1, false, true), true);
		owned.setType(cls);
		owns.getContents().addAll(Arrays.asList(owner, owned));
		// Each row holds the class that gets the reference, the reference name, the end it refers
		// to, and the tag's name and id.
		Object[][] references = { { cls, "owner", owner, "isTypeOf" }, { pkg, "owned", owned, "requiresSharedLock" } };
		for (Object[] r : references) {
			AssociationEnd end = (AssociationEnd) r[2];
			Reference reference = mm.getReference().createReference((String) r[1], "", ScopeKindEnum.INSTANCE_LEVEL,
					VisibilityKindEnum.PUBLIC_VIS, end.getMultiplicity(), true);
			reference.setType(end.getType());
			reference.setReferencedEnd(end);
			((MofClass) r[0]).getContents().add(reference);
			// The tag's name and its tag id are both the row's text, and its single value is
			// "true".
			Tag tag = mm.getTag().createTag((String) r[3], "", (String) r[3], Arrays.asList("true"));
			// The tag is placed in Model before the end is attached to it.
			model.getContents().add(tag);
			tag.getElements().add(end);
		}
		return mm;
	}

	@Test
	public void typeOfAndSharedLockTagsOfTheMetamodelMakeSharedLocks() {
		// The repository's metamodel is the tagged one, and Animal is an object of it that owner
		// can be read from.
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		repository.setMetaModel(taggedMetamodel());
		MofClass animal = repository.getMofClass().createMofClass("Animal", "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);

		// Because of the two tags, both ends get a shared lock instead of a full lock.
		assertEquals(EnumSet.of(SOURCE_SHARED, TARGET_SHARED),
				MDFAccessUtility.getRequiredLocks(new MDFRepositoryBridge(repository), (MDFObject) animal, "owner"));
	}

	@Test
	public void relationInfoRulesForMultiplicityCompositionTypesAndSharedLocks() {
		// No flags: a one-to-one relation locks both ends.
		assertEquals(EnumSet.of(SOURCE, TARGET), locks(false));
		// A source end that is many-valued drops the target lock and keeps only SOURCE.
		assertEquals(EnumSet.of(SOURCE), locks(false, MDFRelationInfo.TO_SOURCE_IS_MULTIPLE));
		// a composite with unordered parts is only share-locked, unless their order matters
		assertEquals(EnumSet.of(SOURCE_SHARED, TARGET),
				locks(false, MDFRelationInfo.TO_SOURCE_IS_COMPOSITE, MDFRelationInfo.TO_TARGET_IS_MULTIPLE));
		// Once the order of the parts matters, the composite needs a full lock and the target
		// needs none.
		assertEquals(EnumSet.of(SOURCE), locks(false, MDFRelationInfo.TO_SOURCE_IS_COMPOSITE,
				MDFRelationInfo.TO_TARGET_IS_MULTIPLE, MDFRelationInfo.TO_TARGET_IS_ORDER_RELEVANT));
		// a type is only share-locked by the instances that link to it
		assertEquals(EnumSet.of(SOURCE, TARGET_SHARED),
				locks(false, MDFRelationInfo.TO_SOURCE_IS_MULTIPLE, MDFRelationInfo.TO_TARGET_IS_TYPE_OF));
		// The requires-shared-lock bit on the source side turns only SOURCE into SOURCE_SHARED.
		assertEquals(EnumSet.of(SOURCE_SHARED, TARGET), locks(false, MDFRelationInfo.TO_SOURCE_IS_REQUIRES_SHARED_LOCK));
	}

	@Test
	public void endThatIgnoresItsLockForRemovalIsNotLockedWhenALinkIsRemoved() {
		// The target's ignore-lock bit drops TARGET only when a link is removed.
		assertEquals(EnumSet.of(SOURCE), locks(true, MDFRelationInfo.TO_TARGET_IS_IGNORE_LOCK));
		assertEquals(EnumSet.of(SOURCE, TARGET), locks(false, MDFRelationInfo.TO_TARGET_IS_IGNORE_LOCK));
		// If both ends ignore their lock, a removal needs no lock at all.
		assertEquals(EnumSet.noneOf(Lock.class),
				locks(true, MDFRelationInfo.TO_TARGET_IS_IGNORE_LOCK, MDFRelationInfo.TO_SOURCE_IS_IGNORE_LOCK));
	}
}
