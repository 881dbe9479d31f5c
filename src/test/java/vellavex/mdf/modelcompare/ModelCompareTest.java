/*
 * Covers the three matching modes of IdentityMatchProviderFactory: pairing by name, a UUID
 * relation that outweighs an equal name, and a parametrized function driven by PROVIDER. Each
 * model is built by its own MofModels instance. Results are read either as the full pair map of
 * two roots or as the single match of one element.
 */
package vellavex.mdf.modelcompare;

import static org.junit.Assert.assertEquals;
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
import vellavex.mdf.modelcompare.helper.IMetaClassAttributeInfo;

/**
 * The jobs of the model comparison: two models built in two MOF repositories are compared through
 * the providers of {@link IdentityMatchProviderFactory}, by name, by UUID and by a parametrized
 * identity function.
 */
public class ModelCompareTest {

	/** Classes are identified by their annotation, whatever their name. */
	static final IMetaClassAttributeInfo CLASS_BY_ANNOTATION = new IMetaClassAttributeInfo() {
		public Class<?> getMetaClass() {
			return MofClass.class;
		}

		public List<String> getAttributeNames() {
			return Arrays.asList("annotation");
		}
	};

	/**
	 * Returns the annotation info for every MofClass and null for any other element, so packages
	 * and attributes fall outside the parametrized function; IdentityRulesTest reuses
	 * CLASS_BY_ANNOTATION.
	 */
	static final IMetaClassAttributeInfoProvider PROVIDER = element -> element instanceof MofClass ? CLASS_BY_ANNOTATION : null;

	@Test
	public void matchesClassesAndAttributesByName() {
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		Attribute name1 = m1.att("name");
		Attribute age1 = m1.att("age");
		// The attribute order differs between the models (name, age against age, name), so the
		// assertions below show that attributes are paired by name, not by position.
		MofClass person1 = m1.cls("Person", name1, age1);
		MofClass dog1 = m1.cls("Dog", m1.att("name"));
		MofPackage root1 = m1.pkg("Zoo", person1, dog1);
		Attribute age2 = m2.att("age");
		Attribute name2 = m2.att("name");
		MofClass person2 = m2.cls("Person", age2, name2);
		// Dog has no partner in model 2, and Person sits second there instead of first.
		MofPackage root2 = m2.pkg("Zoo", m2.cls("Cat"), person2);

		Map<MDFObject, MDFObject> pairs = IdentityMatchProviderFactory
				.buildIdentityMatchProvider((MDFObject) root1, (MDFObject) root2)
				.getIdentityPairs((MDFObject) root1, (MDFObject) root2);

		assertSame(root2, pairs.get(root1));
		assertSame(person2, pairs.get(person1));
		assertSame(name2, pairs.get(name1));
		assertSame(age2, pairs.get(age1));
		assertNull(pairs.get(dog1));
		assertEquals(6, pairs.size());
	}

	@Test
	public void matchesRenamedClassByUUID() {
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		MofClass person1 = m1.cls("Person");
		MofPackage root1 = m1.pkg("Zoo", person1);
		MofClass human2 = m2.cls("Human");
		MofClass person2 = m2.cls("Person");
		MofPackage root2 = m2.pkg("Zoo", person2, human2);
		((MDFObject) person1).mdfSetUUID("u-person#1");
		((MDFObject) human2).mdfSetUUID("u-person#2");
		((MDFObject) person2).mdfSetUUID("u-other#1");

		// person1's u-person#1 differs from human2's u-person#2 only after the #, while the
		// same-named person2 has u-other#1; the assertion expects the UUID relation to win over
		// the name.
		Map<MDFObject, MDFObject> pairs = IdentityMatchProviderFactory
				.buildIdentityMatchProvider((MDFObject) root1, (MDFObject) root2)
				.getIdentityPairs((MDFObject) root1, (MDFObject) root2);

		assertSame(human2, pairs.get(person1));
	}

	@Test
	public void matchesClassByParametrizedAttribute() {
		MofModels m1 = new MofModels();
		MofModels m2 = new MofModels();
		MofClass person1 = m1.cls("Person", "a human being");
		MofPackage root1 = m1.pkg("Zoo", person1);
		MofClass human2 = m2.cls("Human", "a human being");
		// Model 2 has a Person annotated a person and Human annotated a human being; with PROVIDER
		// the annotation decides, so person1 goes to Human in spite of the name.
		MofPackage root2 = m2.pkg("Zoo", m2.cls("Person", "a person"), human2);

		MDFObject match = IdentityMatchProviderFactory
				.buildDefaultIdentityMatchProvider(true, PROVIDER, (MDFObject) person1)
				.getMatch(new IdentityFunctionModelInfo((MDFObject) person1,
						((MDFObject) root1).mdfGetElementContents(), ((MDFObject) root2).mdfGetElementContents()));

		assertSame(human2, match);
	}
}
