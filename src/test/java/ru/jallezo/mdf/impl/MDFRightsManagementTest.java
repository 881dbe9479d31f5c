/*
 * Runs an anonymous MOFModelPackageImpl that reports rights management as active unless authority
 * management is disabled, using the metamodel of MofTestModel and an MDFRepositoryBridge. A test
 * registers HostAuthority with the OSGi test platform and fills its maps. It then calls
 * invalidateRightsManagementCache on the objects or class proxies whose rights changed, because
 * the repository keeps the answers it has received. After a denied check, lastRefusal returns the
 * newest refused-action event, which the tests match by type.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.elredor.generalStore.model.authority.DBAuthorityCheckResult;
import com.elredor.generalStore.model.authority.IAuthorityProvider;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.event.MDFRefusedActionEvent;
import ru.jallezo.mdf.ext.event.MDFRefusedCreationAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedFeatureAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedFeatureChangeAction;
import ru.jallezo.mdf.ext.event.MDFRefusedMetaClassAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedMetaClassChangeAction;
import ru.jallezo.mdf.ext.event.MDFRefusedObjectAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedObjectChangeAction;
import ru.jallezo.mdf.mof.MofTestModel;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.authentication.ILogin;
import vellavex.mdf.OsgiTestPlatform;
import vellavex.modelbridge.MDFRepositoryBridge;

/**
 * The rights management of a repository whose metamodel turns the authority checks on: the host
 * program hands in its authority provider through OSGi; the repository asks it, and caches its
 * answers, whether the user may create the instances of a class, and read or change a class, an
 * attribute or an object, and tells its refused-action listeners what it denied.
 */
public class MDFRightsManagementTest {

	/** The authorities of the host, in the order of what they allow. */
	enum Authority implements RefEnum {
		/**
		 * The read and write sets below are built from this order, lowest first.
		 */
		NONE, READ, WRITE, CREATE;

		@Override
		public List<String> refTypeName() {
			return Arrays.asList("Authority");
		}
	}

	/**
	 * The host's authority provider: metaclasses by their MOF name (CREATE unless set), attributes
	 * as "Class.attribute" (unrestricted unless set), objects and their features by object.
	 */
	static class HostAuthority implements IAuthorityProvider<Authority, MDFObject, MDFObject> {
		/**
		 * Keyed by the MOF name of the class proxy, for instance "Class" for MOF classes and
		 * "Attribute" for attributes.
		 */
		final Map<String, Authority> metaClasses = new HashMap<String, Authority>();
		/**
		 * A missing key gives null, which leaves the attribute unrestricted.
		 */
		final Map<String, Authority> metaAttributes = new HashMap<String, Authority>();
		/**
		 * An IdentityHashMap compares keys by reference, so each model object is its own key
		 * whatever its equals says.
		 */
		final Map<Object, Authority> objects = new IdentityHashMap<Object, Authority>();
		final Map<Object, Map<String, Authority>> features = new IdentityHashMap<Object, Map<String, Authority>>();
		/**
		 * Counts metaclass queries, so a test can tell a cached answer from a new question.
		 */
		int metaClassQuestions;

		/**
		 * Creates the map for the object on first use, then sets the feature's authority.
		 */
		void feature(Object object, String feature, Authority authority) {
			if (!features.containsKey(object)) {
				features.put(object, new HashMap<String, Authority>());
			}
			features.get(object).put(feature, authority);
		}

		@Override
		public Authority getMetaClassAuthority(RefClass refClass) {
			metaClassQuestions++;
			Authority authority = metaClasses.get(((MDFClassImpl) refClass).mdfGetMofName());
			return authority == null ? Authority.CREATE : authority;
		}

		@Override
		public Authority getMetaAttributeAuthority(RefClass refClass, String attributeName) {
			return metaAttributes.get(((MDFClassImpl) refClass).mdfGetMofName() + "." + attributeName);
		}

		@Override
		public Authority getObjectAuthority(RefObject refObject, Map<String, RefEnum> lifeCycleOwnerStates) {
			// Copying the object's feature authorities into the map the repository passes is how
			// explicit feature rights reach it; an object without its own entry gets null.
			Map<String, Authority> ofObject = features.get(refObject);
			if (ofObject != null) {
				lifeCycleOwnerStates.putAll(ofObject);
			}
			return objects.get(refObject);
		}

		@Override
		public EnumSet<Authority> getReadAccessEnumSet() {
			// READ, WRITE and CREATE all allow reading, while only WRITE and CREATE allow writing,
			// so a READ object can be seen but not changed.
			return EnumSet.of(Authority.READ, Authority.WRITE, Authority.CREATE);
		}

		@Override
		public EnumSet<Authority> getWriteAccessEnumSet() {
			return EnumSet.of(Authority.WRITE, Authority.CREATE);
		}

		@Override
		public RefEnum getCreationAuthorityEnum() {
			return Authority.CREATE;
		}

		@Override
		public RefEnum getCreationWithoutLockAuthorityEnum() {
			return Authority.CREATE;
		}

		@Override
		public boolean isWriteWithoutLock(RefClass refClass, String attributeName) {
			return false;
		}

		// what the repository does not ask here

		@Override
		public Set<RefObject> getMetaClassesByAuthority(String name, Set<? extends Authority> access) {
			return Collections.emptySet();
		}

		@Override
		public DBAuthorityCheckResult loginPrimaryModel(ILogin login) {
			return new DBAuthorityCheckResult(true, null);
		}

		@Override
		public Authority getLifecycleAuthorityRestriction(MDFObject lifeCycleOwner, MDFObject object,
				Map<String, RefEnum> lifeCycleOwnerStates) {
			return null;
		}

		@Override
		public boolean isCheckoutBranchDenied(RefObject object) {
			return false;
		}

		@Override
		public boolean isCheckoutRevisionDenied(RefObject object) {
			return false;
		}

		@Override
		public boolean isReuseDenied(RefObject object) {
			return false;
		}

		@Override
		public boolean isCheckinDenied(RefObject refObject) {
			return false;
		}

		@Override
		public boolean isReuseDenied(MDFClass mdfClass) {
			return false;
		}

		@Override
		public boolean hasAdminObjectAuthority() {
			return false;
		}

		@Override
		public MDFObject getCurrentUserRole() {
			return null;
		}

		@Override
		public MDFObject getProtectedArtefactOfAuthorityAssignment(MDFObject diSObject) {
			return null;
		}

		@Override
		public boolean isMetaclassWithRelationWritable(MDFClass mdfClass, String relationName) {
			return true;
		}

		@Override
		public boolean isMetaclassWritable(MDFClass mdfClass) {
			return true;
		}
	}

	@Rule
	public final OsgiTestPlatform platform = new OsgiTestPlatform();

	private final HostAuthority host = new HostAuthority();

	/** As a generated package whose metamodel has the authority checks on. */
	private final MOFModelPackageImpl repository = new MOFModelPackageImpl() {
		@Override
		public boolean isRightsManagementActive() {
			// Rights are checked only while authority management is not disabled, which the last
			// test uses through runAuthorityManagementDisabled.
			return !isAuthorityManagementDisabled();
		}
	};

	@Before
	public void setUp() {
		repository.setMetaModel(new MofTestModel().repository.getMetaModel());
		// Created only for its effect on the repository; the instance is not kept.
		new MDFRepositoryBridge(repository);
	}

	private MofClass cls(String name) {
		return repository.getMofClass().createMofClass(name, "", false, false, false, VisibilityKindEnum.PUBLIC_VIS,
				false);
	}

	private MofPackage pkg(String name, MofClass... contents) {
		MofPackage p = repository.getMofPackage().createMofPackage(name, "", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS);
		p.getContents().addAll(Arrays.asList(contents));
		return p;
	}

	private MDFRefusedActionEvent lastRefusal() {
		MDFRefusedActionEvent[] events = repository.getLastActionRefusedEvents();
		// Null when nothing has been refused, otherwise the newest of the events.
		return events.length == 0 ? null : events[events.length - 1];
	}

	@Test
	public void hostsAuthorityDecidesWhatAUserMayCreateSeeAndChange() {
		platform.register(IAuthorityProvider.class, host);
		// READ is below the creation authority CREATE, so creating an attribute is refused.
		host.metaClasses.put("Attribute", Authority.READ);
		MofClass open = cls("Open");
		MofClass secret = cls("Secret");
		MofClass fixed = cls("Fixed");
		MofPackage zoo = pkg("Zoo", open, secret, fixed);
		host.objects.put(secret, Authority.NONE);
		host.objects.put(fixed, Authority.READ);
		// the host's rights changed
		secret.invalidateRightsManagementCache();
		fixed.invalidateRightsManagementCache();

		try {
			repository.getAttribute().createAttribute("age", "", ScopeKindEnum.INSTANCE_LEVEL,
					VisibilityKindEnum.PUBLIC_VIS, repository.createMultiplicityType(1, 1, false, false), true, false);
			fail("the user may not create attributes");
		} catch (IllegalAuthorityCreateException expected) {
			assertTrue(lastRefusal() instanceof MDFRefusedCreationAccessAction);
		}
		// The extent lists only readable instances, so secret, with NONE, is left out.
		assertEquals(Arrays.asList(open, fixed), new ArrayList<Object>(repository.getMofClass().refAllOfClass()));
		// the lists of the hand-kept MOF classes are not restricted by rights, the extents are
		assertEquals(3, zoo.getContents().size());
		// open has no entry of its own, so the CREATE default for its class lets it be changed.
		assertTrue(open.hasWriteAccess());
		assertTrue(fixed.hasReadAccess());
		assertFalse(fixed.hasWriteAccess());
		assertTrue(lastRefusal() instanceof MDFRefusedObjectChangeAction);
		assertFalse(secret.hasReadAccess());
		assertTrue(lastRefusal() instanceof MDFRefusedObjectAccessAction);
	}

	@Test
	public void rightsOfAMetaClassHoldForEveryInstanceAndAreAskedOnceUntilInvalidated() {
		platform.register(IAuthorityProvider.class, host);
		MofClass open = cls("Open");
		// Set after open was created; the first check below still answers from the cached CREATE
		// until the class proxy's cache is invalidated.
		host.metaClasses.put("Class", Authority.READ);

		assertTrue(open.hasWriteAccess());
		repository.getMofClass().invalidateRightsManagementCache();
		assertFalse(open.hasWriteAccess());
		assertTrue(lastRefusal() instanceof MDFRefusedMetaClassChangeAction);
		assertTrue(open.hasReadAccess());

		host.metaClasses.put("Class", Authority.NONE);
		repository.getMofClass().invalidateRightsManagementCache();
		// With the cache cleared, the three checks below ask the host only once between them; NONE
		// also empties the extent.
		int questions = host.metaClassQuestions;
		assertFalse(open.hasReadAccess());
		assertTrue(lastRefusal() instanceof MDFRefusedMetaClassAccessAction);
		assertTrue(repository.getMofClass().refAllOfClass().isEmpty());
		assertFalse(open.hasReadAccess());
		assertEquals(questions + 1, host.metaClassQuestions);
	}

	@Test
	public void rightsOfAnAttributeAndExplicitRightsOfAnObjectsFeature() {
		platform.register(IAuthorityProvider.class, host);
		host.metaAttributes.put("Class.annotation", Authority.READ);
		host.metaAttributes.put("Class.visibility", Authority.NONE);
		MofClass fixed = cls("Fixed");
		host.objects.put(fixed, Authority.READ);
		fixed.invalidateRightsManagementCache();

		// Class.annotation at READ blocks changing that feature, and Class.visibility at NONE
		// blocks reading it.
		assertFalse(fixed.hasWriteAccess("annotation"));
		assertTrue(lastRefusal() instanceof MDFRefusedFeatureChangeAction);
		assertFalse(fixed.hasReadAccess("visibility"));
		assertTrue(lastRefusal() instanceof MDFRefusedFeatureAccessAction);
		// the object may not be changed, unless the host grants the feature explicitly
		assertTrue(fixed.hasReadAccess("constraints"));
		assertFalse(fixed.hasWriteAccess("constraints"));
		host.feature(fixed, "constraints", Authority.WRITE);
		fixed.invalidateRightsManagementCache();
		assertTrue(fixed.hasWriteAccess("constraints"));
		// The grant for one feature does not lift the object's own restriction.
		assertFalse(fixed.hasWriteAccess());
	}

	@Test
	public void objectWithoutOwnAuthorityHasTheRightsOfItsParent() {
		platform.register(IAuthorityProvider.class, host);
		MofClass inner = cls("Inner");
		MofPackage zoo = pkg("Zoo", inner);
		MofClass root = cls("Root");
		// Only the package gets an authority: inner, contained in it and without an entry of its
		// own, takes READ from it, while root stays writable.
		host.objects.put(zoo, Authority.READ);
		// a MOF object does not pass the invalidation on to its contents
		zoo.invalidateRightsManagementCache();
		inner.invalidateRightsManagementCache();

		assertTrue(inner.hasReadAccess());
		assertFalse(inner.hasWriteAccess());
		assertTrue(root.hasWriteAccess());
	}

	@Test
	public void withoutProviderOrWithAuthorityManagementDisabledEverythingIsAllowed() {
		MofClass open = cls("Open");
		// No provider is registered yet, so the change is allowed.
		assertTrue(open.hasWriteAccess());

		platform.register(IAuthorityProvider.class, host);
		host.objects.put(open, Authority.NONE);
		host.metaClasses.put("Class", Authority.READ);
		open.invalidateRightsManagementCache();
		// Inside the block no checks are made: open can be read despite NONE, and creating a class
		// succeeds although Class is READ.
		repository.runAuthorityManagementDisabled(new Runnable() {
			@Override
			public void run() {
				assertTrue(open.hasReadAccess());
				cls("Created");
			}
		});
		// Once the block ends, the NONE on open applies again.
		assertFalse(open.hasReadAccess());
	}
}
