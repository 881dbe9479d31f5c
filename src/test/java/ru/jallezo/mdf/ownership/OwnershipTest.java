/*
 * Tests ownership checks with a HostOwnership registered as IDetailedOwnershipEvaluator on the
 * OSGi test platform; most tests register it first, and one leaves it out to show the fallback.
 * Each test instance builds a MofTestModel with package Zoo, which contains class Person, which
 * contains attribute age. The host allows only the feature "annotation" to change on artifacts
 * this application does not own. Ownership is set on Zoo through ChangeTrackable, and Person's
 * ownership follows from Zoo because the host names Zoo as Person's defining artifact. The
 * evaluators are driven directly through validation infos, and the last tests use the generated
 * repository from ReuseTest and an anonymous knowledge base.
 */
package ru.jallezo.mdf.ownership;

import static com.elredor.generalStore.model.MDFOwnershipEnum.ARTIFACT_HAS_NO_OWNERSHIP;
import static com.elredor.generalStore.model.MDFOwnershipEnum.NEUTRAL;
import static com.elredor.generalStore.model.MDFOwnershipEnum.NEW_OWNERSHIP;
import static com.elredor.generalStore.model.MDFOwnershipEnum.OTHER_APPLICATION;
import static com.elredor.generalStore.model.MDFOwnershipEnum.THIS_APPLICATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import org.junit.Rule;
import org.junit.Test;

import com.elredor.generalStore.model.MDFOwnershipEnum;
import com.elredor.generalStore.model.MDFOwnershipViolationException;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.generator.GeneratedRepository;
import ru.jallezo.mdf.generator.GeneratedRepository.ReuseTest;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.mof.MofTestModel;
import ru.jallezo.mdf.ownership.impl.AttributeOwnershipValidationInfo;
import ru.jallezo.mdf.ownership.impl.OwnershipEvaluator;
import ru.jallezo.mdf.ownership.impl.RelationOwnershipValidationInfo;
import ru.jallezo.mdf.ownership.impl.ReversedOwnershipEvaluator;
import vellavex.mdf.OsgiTestPlatform;
import vellavex.mdf.modification.ModifiableUtils;
import vellavex.utilities.collections.MultiValueMap;

/**
 * Ownership of artifacts that several applications share: the host program hands in its
 * ownership service through OSGi; the repository asks it which artifact defines an object's
 * ownership, and which features of artifacts this application does not own may still change. It
 * does so for a MOF repository and for one generated from reuse.xmi.
 */
public class OwnershipTest extends ReuseTest {

	/**
	 * Services registered through this rule are visible to the repository's lookup; each test that
	 * needs the host registers it itself.
	 */
	@Rule
	public final OsgiTestPlatform platform = new OsgiTestPlatform();

	/**
	 * JUnit creates a new instance for each test method, so every test starts from a fresh Zoo,
	 * Person and host.
	 */
	private final MofTestModel m = new MofTestModel();
	private final MofClass person = m.cls("Person", m.att("age"));
	private final MofPackage zoo = m.pkg("Zoo", person);
	private final HostOwnership host = new HostOwnership("annotation");

	/**
	 * Ownership is stored on the artifact itself, so the cast requires the object to implement
	 * ChangeTrackable.
	 */
	private static void ownedBy(Object artifact, MDFOwnershipEnum ownership) {
		((ChangeTrackable) artifact).setOwnership(ownership);
	}

	/**
	 * The object's own ownership is passed in rather than read, and the feature may be null.
	 */
	private static boolean evaluate(Object object, String feature, MDFOwnershipEnum ownership) {
		return new OwnershipEvaluator(new AttributeOwnershipValidationInfo((MDFObject) object, feature, ownership))
				.evaluate();
	}

	/**
	 * Person is always the first side and Zoo the other side; only the two ownerships and the
	 * feature vary.
	 */
	private boolean evaluateReversed(MDFOwnershipEnum ownership, MDFOwnershipEnum otherSide, String feature) {
		return new ReversedOwnershipEvaluator(new RelationOwnershipValidationInfo((MDFObject) person, feature,
				ownership, (MDFObject) zoo, otherSide)).evaluate();
	}

	@Test
	public void artifactOfAnotherApplicationIsChangeableOnlyWhereTheHostAllows() {
		platform.register(IDetailedOwnershipEvaluator.class, host);
		m.repository.setCheckAccess(true);
		ownedBy(zoo, OTHER_APPLICATION);

		// Person has no ownership set of its own, yet it reports OTHER_APPLICATION: the host names
		// Zoo, its outermost composite, as the defining artifact.
		assertEquals(OTHER_APPLICATION, ((MDFObject) person).getOwnershipRecursive());
		// "name" is not in the host's set of changeable foreign features, so it is refused;
		// "annotation" is in the set and allowed.
		assertFalse(ModifiableUtils.isAttributeChangeable((MDFObject) person, "name"));
		assertTrue(ModifiableUtils.isAttributeChangeable((MDFObject) person, "annotation"));

		ownedBy(zoo, THIS_APPLICATION);
		assertTrue(ModifiableUtils.isAttributeChangeable((MDFObject) person, "name"));

		ownedBy(zoo, OTHER_APPLICATION);
		m.repository.setCheckAccess(false);
		// With access checks off, the same foreign feature counts as changeable whatever the
		// ownership.
		assertTrue(ModifiableUtils.isAttributeChangeable((MDFObject) person, "name"));
	}

	@Test
	public void evaluatorAsksTheHostOnlyAboutFeaturesOfArtifactsThisApplicationDoesNotOwn() {
		platform.register(IDetailedOwnershipEvaluator.class, host);

		// For no ownership or this application's own ownership the result is true; the loop shows
		// that the three foreign values are each answered by the host's feature set, and that a
		// null feature is refused.
		assertTrue(evaluate(person, "name", ARTIFACT_HAS_NO_OWNERSHIP));
		assertTrue(evaluate(person, "name", THIS_APPLICATION));
		for (MDFOwnershipEnum foreign : EnumSet.of(OTHER_APPLICATION, NEUTRAL, NEW_OWNERSHIP)) {
			assertFalse(foreign.name(), evaluate(person, null, foreign));
			assertFalse(foreign.name(), evaluate(person, "name", foreign));
			assertTrue(foreign.name(), evaluate(person, "annotation", foreign));
		}
	}

	@Test
	public void reversedEvaluatorAllowsWhatOthersOwnOrWhatIsNewAndAsksTheHostOtherwise() {
		platform.register(IDetailedOwnershipEvaluator.class, host);

		// The first three cases are allowed by ownership alone: the first side belongs to another
		// application or is new, or the other side is new.
		assertTrue(evaluateReversed(OTHER_APPLICATION, THIS_APPLICATION, null));
		assertTrue(evaluateReversed(NEW_OWNERSHIP, THIS_APPLICATION, null));
		assertTrue(evaluateReversed(THIS_APPLICATION, NEW_OWNERSHIP, null));
		// With this application on the first side and another on the other side, the host decides
		// by feature; a null or unlisted feature is refused.
		assertFalse(evaluateReversed(THIS_APPLICATION, OTHER_APPLICATION, null));
		assertFalse(evaluateReversed(THIS_APPLICATION, OTHER_APPLICATION, "name"));
		assertTrue(evaluateReversed(THIS_APPLICATION, OTHER_APPLICATION, "annotation"));
		// ARTIFACT_HAS_NO_OWNERSHIP with "name" is refused, while NEUTRAL with "annotation" is
		// allowed; the other side is null in both cases.
		assertFalse(evaluateReversed(ARTIFACT_HAS_NO_OWNERSHIP, null, "name"));
		assertTrue(evaluateReversed(NEUTRAL, null, "annotation"));
	}

	@Test
	public void withoutTheHostServiceNothingDefinesOwnershipAndForeignFeaturesStayUnchangeable() {
		m.repository.setCheckAccess(true);
		ownedBy(zoo, OTHER_APPLICATION);

		// Without a host, nothing defines Person's ownership, so Zoo's OTHER_APPLICATION mark has
		// no effect and Person counts as changeable. An evaluator told the ownership is
		// OTHER_APPLICATION still refuses even "annotation", since there is no host to allow it.
		assertNull(((MDFObject) person).getOwnershipDefiningArtifact());
		assertEquals(ARTIFACT_HAS_NO_OWNERSHIP, ((MDFObject) person).getOwnershipRecursive());
		assertTrue(((MDFObject) person).mdfArtifactIsChangeableBecauseOfOwnership("name"));
		assertFalse(OwnershipUtilMdf.isSyncRelevant((MDFObject) person));
		assertFalse(evaluate(person, "annotation", OTHER_APPLICATION));
	}

	@Test
	public void hostTellsTheDefiningArtifactAndWhatTakesPartInTheSynchronisation() {
		platform.register(IDetailedOwnershipEvaluator.class, host);
		MofPackage farm = m.pkg("Farm");
		// Only Zoo is marked, so Person, through its defining artifact Zoo, takes part in the
		// synchronisation while the unmarked Farm does not.
		host.synchronise(zoo);

		assertSame(zoo, OwnershipUtilMdf.getOwnershipDefiningArtifact((MDFObject) person));
		assertTrue(OwnershipUtilMdf.isSyncRelevant((MDFObject) person));
		assertFalse(OwnershipUtilMdf.isSyncRelevant((MDFObject) farm));
	}

	@Test
	public void relationInfoRereadsTheOwnershipOfBothEndsFromTheirDefiningArtifacts() {
		platform.register(IDetailedOwnershipEvaluator.class, host);
		MofClass cow = m.cls("Cow");
		MofPackage farm = m.pkg("Farm", cow);
		// The attribute is left out of every package, so the host finds no defining artifact for
		// it and its ownership becomes ARTIFACT_HAS_NO_OWNERSHIP without a map lookup.
		Attribute loose = m.att("loose");
		final Map<Object, MDFOwnershipEnum> owners = new HashMap<Object, MDFOwnershipEnum>();
		owners.put(zoo, THIS_APPLICATION);
		owners.put(farm, OTHER_APPLICATION);
		IOwnershipInfoProvider provider = new IOwnershipInfoProvider() {
			@Override
			public MDFOwnershipEnum getOwnershipForMdfObject(MDFObject ownershipDefiningArtifact) {
				return owners.get(ownershipDefiningArtifact);
			}
		};

		// Both sides start as NEUTRAL; rereading replaces them with the map entries of their
		// defining artifacts: Zoo gives THIS_APPLICATION for Person, and Farm gives
		// OTHER_APPLICATION for Cow.
		RelationOwnershipValidationInfo relation = new RelationOwnershipValidationInfo((MDFObject) person,
				"contents", NEUTRAL, (MDFObject) cow, NEUTRAL);
		relation.rereadOwnership(provider);
		AttributeOwnershipValidationInfo attribute = new AttributeOwnershipValidationInfo((MDFObject) loose,
				"name", NEUTRAL);
		attribute.rereadOwnership(provider);

		assertEquals(THIS_APPLICATION, relation.getOwnership());
		assertEquals(OTHER_APPLICATION, relation.getOwnershipOtherSide());
		assertEquals(ARTIFACT_HAS_NO_OWNERSHIP, attribute.getOwnership());
		// An attribute info has no other side, so its other-side ownership stays null.
		assertNull(attribute.getOwnershipOtherSide());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void hostDefinesTheOwnershipInAGeneratedRepository() throws Exception {
		platform.register(IDetailedOwnershipEvaluator.class, host);
		MDFOutermostPackageImpl repository = generated.newRepository();
		// Adding the artifact to the model's "artifact" collection makes the model its composite;
		// since the model is a model root, the host returns it as the defining artifact.
		MDFObject model = GeneratedRepository.create(repository, "Model", "M|*model");
		MDFObject artifact = GeneratedRepository.create(repository, "Artifact", "a1");
		((Collection<Object>) model.refGetValue("artifact")).add(artifact);
		MDFObject integration = GeneratedRepository.create(repository, "CoreIntegration", "i1");
		((Collection<Object>) model.refGetValue("coreIntegration")).add(integration);
		MDFObject synchronised = GeneratedRepository.create(repository, "Model", "S|*synchronised");
		MDFObject target = GeneratedRepository.create(repository, "Artifact", "s1");
		((Collection<Object>) synchronised.refGetValue("artifact")).add(target);
		host.synchronise(synchronised);
		// Access checks and ownership are switched on only after the objects are built and linked,
		// so the building steps are not subject to them.
		repository.setCheckAccess(true);
		ownedBy(model, OTHER_APPLICATION);

		assertSame(model, artifact.getOwnershipDefiningArtifact());
		assertEquals(OTHER_APPLICATION, artifact.getOwnershipRecursive());
		assertFalse(artifact.mdfArtifactIsChangeableBecauseOfOwnership("name"));
		try {
			((Collection<Object>) integration.refGetValue("coreArtifactToIntegrate")).add(target);
			fail("a link to a synchronised object must be refused");
		} catch (MDFOwnershipViolationException expected) {
			// The exception names target, the object in the synchronised model, as the protected
			// object.
			assertSame(target, expected.getProtectedObject());
		}
	}

	@Test
	public void knowledgeBaseKnowsTheSyncRelevantAttributesOfAClass() {
		// The map keys on the MofClass interface; Person is a MofClass, while Zoo is a MofPackage
		// and matches no key.
		final MultiValueMap<Class<? extends MDFObject>, String> relevant = new MultiValueMap<Class<? extends MDFObject>, String>();
		relevant.put(MofClass.class, "name");
		AbstractKnowledgeBase knowledge = new AbstractKnowledgeBase() {
			@Override
			protected MultiValueMap<Class<? extends MDFObject>, String> getMap() {
				return relevant;
			}

			// These two overrides are needed to create the knowledge base; the assertions below
			// never call them.
			@Override
			public String getURLForExternalLinks(MDFObject containerElem) {
				return null;
			}

			@Override
			public String getChannelId() {
				return DEFAULT_CHANNEL_ID;
			}
		};

		assertTrue(knowledge.isSyncRelevantClass((MDFObject) person));
		// Within a relevant class, only the features listed in the map count; "annotation" is not
		// listed.
		assertTrue(knowledge.isSyncRelevant((MDFObject) person, "name"));
		assertFalse(knowledge.isSyncRelevant((MDFObject) person, "annotation"));
		assertFalse(knowledge.isSyncRelevantClass((MDFObject) zoo));
		assertFalse(knowledge.isSyncRelevant((MDFObject) zoo, "name"));
	}
}
