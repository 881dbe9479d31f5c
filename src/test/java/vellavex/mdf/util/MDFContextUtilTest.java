/*
 * Checks that MDFContextUtil takes the context of an object or of the repository from the
 * repository's model access. Before any context is set both lookups give null; for a scoped
 * context getContextID gives its context id and getOriginalContextId its scope key.
 */
package vellavex.mdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.jmi.model.MofClass;

import org.junit.Test;

import almeRel.ModelContextBase;
import almeRel.ScopedModelContext;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.DefaultMDFModelAccess;
import ru.jallezo.mdf.mof.MofTestModel;

/**
 * The model context of an object is that of its repository's model access; a scoped context is
 * originally known by its scope key.
 */
public class MDFContextUtilTest {

	private final MofTestModel m = new MofTestModel();
	private final MofClass person = m.cls("Person");

	@Test
	public void contextOfAnObjectIsThatOfItsModelAccess() {
		// A new test repository has no context set on its access, so both lookups give null.
		assertNull(MDFContextUtil.getContextID((MDFObject) person));
		assertNull(MDFContextUtil.getOriginalContextId(person));

		// The cast gives access to setContext, which swaps the context under the repository while
		// the objects stay the same.
		DefaultMDFModelAccess<?, ?> access = (DefaultMDFModelAccess<?, ?>) m.repository.getDB();
		access.setContext(new ModelContextBase("ctx", null));
		assertEquals("ctx", MDFContextUtil.getContextID((MDFObject) person));
		assertEquals("ctx", MDFContextUtil.getContextID(m.repository));
		assertEquals("ctx", MDFContextUtil.getOriginalContextId(person));

		// Worked case: the context built from "scope" and "ctx2" answers ctx2 for getContextID and
		// scope for getOriginalContextId.
		access.setContext(new ScopedModelContext("scope", "ctx2", null));
		assertEquals("ctx2", MDFContextUtil.getContextID((MDFObject) person));
		assertEquals("scope", MDFContextUtil.getOriginalContextId(person));
	}
}
