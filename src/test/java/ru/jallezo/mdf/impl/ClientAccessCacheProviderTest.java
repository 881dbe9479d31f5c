package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.jallezo.mdf.mof.MofTestModel;

/**
 * The client's cache of the access rights of objects and their attributes: the rights of an
 * object are kept in the object (per thread when the repository keeps thread-local caches), the
 * rights of its attributes as denials and explicit grants.
 */
public class ClientAccessCacheProviderTest {

	private final MofTestModel m = new MofTestModel();
	private final MDFBaseObjectImpl person = (MDFBaseObjectImpl) m.cls("Person");
	private final ClientAccessCacheProvider cache = new ClientAccessCacheProvider();

	@Test
	public void attributeRightsAreDenialsAndExplicitGrantsAndAReadDenialDeniesWriting() {
		// With no entry for the attribute, writing is allowed, but there is no explicit grant.
		assertTrue(cache.hasWriteAccess(person, "name"));
		assertFalse(cache.hasExplicitWriteAccess(person, "name"));

		cache.setReadAccess(person, false, "name");
		assertFalse(cache.hasReadAccess(person, "name"));
		// A read denial alone also denies writing.
		assertFalse(cache.hasWriteAccess(person, "name"));

		cache.setReadAccess(person, true, "name");
		cache.setWriteAccess(person, false, "name");
		cache.setExplicitWriteAccess(person, true, "annotation");
		assertTrue(cache.hasReadAccess(person, "name"));
		assertFalse(cache.hasWriteAccess(person, "name"));
		assertTrue(cache.hasExplicitWriteAccess(person, "annotation"));

		// Clearing drops every attribute denial and grant, so the defaults hold again.
		cache.clearAuthorityCaches();
		assertTrue(cache.hasWriteAccess(person, "name"));
		assertFalse(cache.hasExplicitWriteAccess(person, "annotation"));
	}

	@Test
	public void rightsOfTheObjectAreKeptInItAndPerThreadWithThreadLocalCaches() throws Exception {
		cache.setReadAccess(person, true);
		cache.setWriteAccess(person, false);
		assertTrue(cache.hasReadAccess(person));
		assertFalse(cache.hasWriteAccess(person));

		// From here on, the object's rights are kept per thread.
		m.repository._hasThreadLocalAccessCache = true;
		cache.setWriteAccess(person, false);
		Thread other = new Thread() {
			@Override
			public void run() {
				cache.setWriteAccess(person, true);
			}
		};
		other.start();
		// join makes the other thread's grant happen before the check; it must not lift this
		// thread's denial.
		other.join();
		assertFalse(cache.hasWriteAccess(person));
	}
}
