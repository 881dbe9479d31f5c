/*
 * Checks the matching rules of IdentityMatchProviderFactory on small models from MofModels, two
 * repositories per test. The compare overloads build a provider from a CompareEnvironment and
 * return the map from model 1 objects to their model 2 matches, where a missing key means no
 * match. match instead asks a default provider for the single match of one element among the
 * contents of both roots. Each test varies one input: names, positions, meta classes, UUID
 * contexts or the attributes of the parametrized function.
 */
package vellavex.mdf.modelcompare;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import org.junit.Test;

import ru.jallezo.mdf.ext.MDFObject;
import vellavex.mdf.modelcompare.helper.CompareEnvironment;
import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IMetaClassAttributeInfo;

/**
 * The rules the comparison rests on: ambiguous and missing matches, the meta class filter, the
 * ignored context, the order of the identity functions and the filters of the parametrized
 * function.
 */
public class IdentityRulesTest {

	/**
	 * Builds a provider for ce and returns its pairs, starting from the two roots.
	 */
	private static Map<MDFObject, MDFObject> compare(ICompareEnvironment ce, MofPackage root1, MofPackage root2) {
		return IdentityMatchProviderFactory.buildIdentityMatchProvider(ce).getIdentityPairs((MDFObject) root1,
				(MDFObject) root2);
	}

	/**
	 * Uses the environment from the no-argument constructor, which, as the tests show, neither
	 * ignores the meta class nor the UUID context.
	 */
	private static Map<MDFObject, MDFObject> compare(MofPackage root1, MofPackage root2) {
		return compare(new CompareEnvironment(), root1, root2);
	}

	@Test
	public void ambiguousNamesAreDecidedByPositionAndTheBackwardCheck() {
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		// same names on both sides: the position decides
		MofClass a1 = m1.cls("A"), b1 = m1.cls("A");
		MofClass a2 = m2.cls("A"), b2 = m2.cls("A");
		// one candidate that the other "C" of model 1 claims back
		MofClass c1 = m1.cls("C"), d1 = m1.cls("C");
		MofClass c2 = m2.cls("C");
		// several candidates, none at the same position
		MofClass e1 = m1.cls("E");

		// Same holds A, A on both sides; Claimed holds C, C against a single C; Elsewhere holds B,
		// D, E against E, E, so e1 sits third while both candidates sit first and second.
		Map<MDFObject, MDFObject> pairs = compare(
				m1.pkg("P", m1.pkg("Same", a1, b1), m1.pkg("Claimed", c1, d1), m1.pkg("Elsewhere", m1.cls("B"), m1.cls("D"), e1)),
				m2.pkg("P", m2.pkg("Same", a2, b2), m2.pkg("Claimed", c2), m2.pkg("Elsewhere", m2.cls("E"), m2.cls("E"))));

		// Equal names at equal positions pair a1 with a2 and b1 with b2.
		assertSame(a2, pairs.get(a1));
		assertSame(b2, pairs.get(b1));
		// c2 goes to the first C, c1, and d1 stays without a match even though c2 is its only
		// candidate by name.
		assertSame(c2, pairs.get(c1));
		assertNull(pairs.get(d1));
		// Two E candidates and neither at e1's third position, so e1 stays unmatched.
		assertNull(pairs.get(e1));
	}

	@Test
	public void unmatchedElementLeavesItsContentsUnmatched() {
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		Attribute name1 = m1.att("name");
		// gone1 holds name1, while model 2 has Other with an attribute that is also named name.
		MofClass gone1 = m1.cls("Gone", name1);

		Map<MDFObject, MDFObject> pairs = compare(m1.pkg("P", gone1), m2.pkg("P", m2.cls("Other", m2.att("name"))));

		// Gone finds no partner, so name1 is not matched either, although an attribute of the same
		// name exists inside Other.
		assertNull(pairs.get(gone1));
		assertNull(pairs.get(name1));
	}

	@Test
	public void elementOfAnotherMetaClassMatchesOnlyWhenTheMetaClassIsIgnored() {
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		// The same name X, but a Class in model 1 and a Package in model 2.
		MofClass x1 = m1.cls("X");
		MofPackage root1 = m1.pkg("P", x1);
		MofPackage x2 = m2.pkg("X");
		MofPackage root2 = m2.pkg("P", x2);
		ICompareEnvironment ignoring = new CompareEnvironment();
		// With setIgnoreMetaClass(true) the differing meta class no longer blocks the match.
		ignoring.setIgnoreMetaClass(true);

		assertNull(compare(root1, root2).get(x1));
		assertSame(x2, compare(ignoring, root1, root2).get(x1));
	}

	@Test
	public void rootsOfDifferentMetaClassesCompareTheirContentsIgnoringTheMetaClass() {
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		Attribute a1 = m1.att("a");
		MofClass root1 = m1.cls("X", a1);
		MofClass a2 = m2.cls("a");
		MofPackage root2 = m2.pkg("X", a2);

		// root1 is a Class and root2 a Package; the two-root overload still pairs their contents,
		// so the Attribute a1 is matched by name with the Class a2.
		Map<MDFObject, MDFObject> pairs = IdentityMatchProviderFactory
				.buildIdentityMatchProvider((MDFObject) root1, (MDFObject) root2)
				.getIdentityPairs((MDFObject) root1, (MDFObject) root2);

		assertSame(a2, pairs.get(a1));
	}

	@Test
	public void otherContextUUIDMatchesOnlyWhenTheContextIsIgnored() {
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		MofClass person1 = m1.cls("Person");
		MofPackage root1 = m1.pkg("P", person1);
		MofClass human2 = m2.cls("Human");
		MofPackage root2 = m2.pkg("P", human2);
		((MDFObject) person1).mdfSetUUID("ctx-1|u-person#1");
		((MDFObject) human2).mdfSetUUID("ctx-2|u-person#1");

		// Both UUIDs end in u-person#1 but have the contexts ctx-1 and ctx-2, and the names
		// differ, so by default there is no match.
		assertNull(compare(root1, root2).get(person1));
		// CompareEnvironment(true) makes the context ignored, and the equal rest of the UUID then
		// decides the match.
		assertSame(human2, compare(new CompareEnvironment(true), root1, root2).get(person1));
	}

	@Test
	public void differentUUIDsLeaveTheDecisionToTheName() {
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		MofClass person1 = m1.cls("Person");
		MofPackage root1 = m1.pkg("P", person1);
		MofClass person2 = m2.cls("Person");
		MofPackage root2 = m2.pkg("P", person2);
		((MDFObject) person1).mdfSetUUID("u-1");
		((MDFObject) person2).mdfSetUUID("u-2");

		// The unrelated UUIDs u-1 and u-2 leave the default provider to match by the equal name
		// Person, while the just-version provider returns no match.
		assertSame(person2, compare(root1, root2).get(person1));
		assertNull(IdentityMatchProviderFactory.getIdentityMatchProviderJustVersion()
				.getIdentityPairs((MDFObject) root1, (MDFObject) root2).get(person1));
	}

	@Test
	public void parametrizedFunctionKeepsOnlyCandidatesOfTheSameKindAndOneValue() {
		// Info for abstract classes: the same meta class and the same attribute annotation as
		// CLASS_BY_ANNOTATION, but a separate instance.
		IMetaClassAttributeInfo abstractByAnnotation = new IMetaClassAttributeInfo() {
			public Class<?> getMetaClass() {
				return MofClass.class;
			}

			public List<String> getAttributeNames() {
				return Arrays.asList("annotation");
			}
		};
		// abstract classes are of another kind than the others
		IMetaClassAttributeInfoProvider provider = element -> !(element instanceof MofClass) ? null
				: ((MofClass) element).isAbstract() ? abstractByAnnotation : ModelCompareTest.CLASS_BY_ANNOTATION;
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		MofClass person1 = m1.cls("Person", "human");
		MofClass dog1 = m1.cls("Dog", "animal");
		MofPackage root1 = m1.pkg("P", person1, dog1);
		MofClass abstractHuman2 = m2.cls("AbstractHuman", "human");
		abstractHuman2.setAbstract(true);
		// person1's annotation human is shared only by AbstractHuman, which gets the other info
		// object; dog1's annotation animal is shared by both Cat and Wolf.
		MofPackage root2 = m2.pkg("P", abstractHuman2, m2.cls("Cat", "animal"), m2.cls("Wolf", "animal"));

		// Neither element is matched: the only human candidate has a different info object, and
		// for animal two candidates share the value.
		assertNull(match(provider, person1, root1, root2));
		assertNull(match(provider, dog1, root1, root2));
	}

	@Test
	public void parametrizedAttributeTheElementLacksIsNoMatch() {
		// Identifies classes by an attribute size, which the classes built here do not have.
		IMetaClassAttributeInfo bySize = new IMetaClassAttributeInfo() {
			public Class<?> getMetaClass() {
				return MofClass.class;
			}

			public List<String> getAttributeNames() {
				return Arrays.asList("size");
			}
		};
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		MofClass person1 = m1.cls("Person");
		MofPackage root1 = m1.pkg("P", person1);
		MofPackage root2 = m2.pkg("P", m2.cls("Person"));

		// Although Person is named the same on both sides, the missing attribute leaves person1
		// without a match.
		assertNull(match(element -> element instanceof MofClass ? bySize : null, person1, root1, root2));
	}

	/**
	 * Builds a default provider for element with the flag true and asks it for the match of
	 * element among the contents of both roots; null means no match.
	 */
	private static MDFObject match(IMetaClassAttributeInfoProvider provider, MofClass element, MofPackage root1,
			MofPackage root2) {
		return IdentityMatchProviderFactory.buildDefaultIdentityMatchProvider(true, provider, (MDFObject) element)
				.getMatch(new IdentityFunctionModelInfo((MDFObject) element, ((MDFObject) root1).mdfGetElementContents(),
						((MDFObject) root2).mdfGetElementContents()));
	}
}
