package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.elredor.generalStore.model.MDFOwnershipEnum;
import com.elredor.generalStore.model.MDFOwnershipViolationException;

import ru.jallezo.mdf.mof.MofTestModel;
import ru.jallezo.mdf.ownership.HostOwnership;
import ru.jallezo.mdf.ownership.IDetailedOwnershipEvaluator;
import vellavex.mdf.OsgiTestPlatform;

/**
 * The ownership check of a relation change (the check lists and generated reference setters run
 * before they link or unlink objects): an artifact this application does not own may be linked
 * to, or unlinked from, a synchronised artifact only over a relation the host's ownership service
 * allows.
 */
public class MDFObjectOwnershipTest {

	@Rule
	public final OsgiTestPlatform platform = new OsgiTestPlatform();

	private final MofTestModel m = new MofTestModel();
	private final MofClass person = m.cls("Person");
	private final MofClass keeper = m.cls("Keeper");
	private final MofPackage zoo = m.pkg("Zoo", person, keeper);
	private final MofClass cow = m.cls("Cow");
	private final MofPackage farm = m.pkg("Farm", cow);
	/**
	 * The host allows changes over the "constraints" relation. A change over "contents" that
	 * touches a synchronised artifact is refused.
	 */
	private final HostOwnership host = new HostOwnership("constraints");

	@Before
	public void setUp() {
		platform.register(IDetailedOwnershipEvaluator.class, host);
		// farm is synchronised, which makes cow a synchronised artifact.
		host.synchronise(farm);
		// Turning on the access check makes the ownership check run at all; with it off, every
		// change below passes.
		m.repository.setCheckAccess(true);
		// the MOF classes have no relation infos, which the lock checks after the ownership need
		m.repository.setCheckLockState(false);
		((MDFObjectImpl) zoo).setOwnership(MDFOwnershipEnum.OTHER_APPLICATION);
	}

	private void changeRelation(String role, Object oldValue, Object newValue) {
		((MDFObjectImpl) person).mdfCheckAccess4Relation(role, -1, oldValue, newValue);
	}

	@Test
	public void foreignArtifactIsNotLinkedToNorUnlinkedFromASynchronisedOne() {
		try {
			changeRelation("contents", null, cow);
			fail("linking must be refused");
		} catch (MDFOwnershipViolationException expected) {
			// The exception names the synchronised object as protected, not the person being
			// changed.
			assertSame(cow, expected.getProtectedObject());
		}
		try {
			changeRelation("contents", cow, null);
			fail("unlinking must be refused");
		} catch (MDFOwnershipViolationException expected) {
			assertSame(cow, expected.getProtectedObject());
		}
	}

	@Test
	public void relationsOutsideTheSynchronisationAllowedOnesAndOwnArtifactsPass() {
		// keeper is in the unsynchronised zoo, so linking it passes. "constraints" is allowed by
		// the host even for cow.
		changeRelation("contents", null, keeper);
		changeRelation("constraints", null, cow);

		((MDFObjectImpl) zoo).setOwnership(MDFOwnershipEnum.THIS_APPLICATION);
		changeRelation("contents", null, cow);

		((MDFObjectImpl) zoo).setOwnership(MDFOwnershipEnum.OTHER_APPLICATION);
		m.repository.setCheckAccess(false);
		changeRelation("contents", null, cow);
	}
}
