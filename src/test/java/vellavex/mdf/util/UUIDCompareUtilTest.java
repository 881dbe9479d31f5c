/*
 * Pins the answers of UUIDCompareUtil for composed UUIDs, given as strings or parsed by
 * ComposedUUIDParser, and the output of UUIDFactory. The comparisons look at the revision after #,
 * the branch after @, the context before | and the sequence after ~. Where the cases include a
 * different object part, the answer is false. The last test calls the factory from four threads at
 * once to check that the UUIDs stay distinct.
 */
package vellavex.mdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import vellavex.uuid.ComposedUUIDParser;

/**
 * What two composed UUIDs ([context|][*]object[#revision][@branch][~sequence]) of one element
 * tell about its history, and the UUIDs the factory makes.
 */
public class UUIDCompareUtilTest {

	@Test
	public void tellsChangesOfBranchRevisionAndReuseOfTheSameObjectOnly() {
		assertTrue(UUIDCompareUtil.isBranchChanged("o#1@b1", "o#1@b2"));
		// A UUID with no branch, compared with one that has a branch, counts as a branch change.
		assertTrue(UUIDCompareUtil.isBranchChanged("o#1", "o#1@b1"));
		assertFalse(UUIDCompareUtil.isBranchChanged("o#1@b1", "p#1@b2"));
		assertTrue(UUIDCompareUtil.isRevisionChanged("o#1@b", "o#2@b"));
		// Only the revision is compared, so a different branch alone is no revision change.
		assertFalse(UUIDCompareUtil.isRevisionChanged("o#1@b", "o#1@c"));
		assertTrue(UUIDCompareUtil.isReusageContainerChanged("c1|o#1", "c2|o#1"));
		// Same context c1 with another revision is no change of the reuse container.
		assertFalse(UUIDCompareUtil.isReusageContainerChanged("c1|o#1", "c1|o#2"));
		// The object part o matches although the UUID also carries a context, the reuse mark, a
		// revision and a branch.
		assertTrue(UUIDCompareUtil.isOfSameTypeUUID("c1|*o#1@b", "o"));
		assertTrue(UUIDCompareUtil.isDifferentRevisionOrBranch(ComposedUUIDParser.parseComposedUUID("o#1@b"),
				ComposedUUIDParser.parseComposedUUID("o#1@c")));
		assertFalse(UUIDCompareUtil.isDifferentRevisionOrBranch(ComposedUUIDParser.parseComposedUUID("o#1@b"),
				ComposedUUIDParser.parseComposedUUID("p#2@c")));
	}

	@Test
	public void checkoutIsTheNextRevisionOrTheFirstOfANewBranch() {
		// A checkout is revision n+1 on the same branch (3 to 4) or revision 0 on another branch;
		// a jump to 5, another context or another object is not.
		assertTrue(UUIDCompareUtil.isCheckout("c|o#3@b", "c|o#4@b"));
		assertTrue(UUIDCompareUtil.isCheckout("c|o#3@b", "c|o#0@n"));
		assertFalse(UUIDCompareUtil.isCheckout("c|o#3@b", "c|o#5@b"));
		assertFalse(UUIDCompareUtil.isCheckout("c|o#3@b", "d|o#4@b"));
		assertFalse(UUIDCompareUtil.isCheckout("c|o#3@b", "c|p#4@b"));
	}

	@Test
	public void localReuseSequenceDiffersOnlyBetweenReusesOfOneVersionInOneContext() {
		assertTrue(UUIDCompareUtil.isDifferentLrs(ComposedUUIDParser.parseComposedUUID("c|*o#1@b~1"),
				ComposedUUIDParser.parseComposedUUID("c|*o#1@b~2")));
		// The sequences differ only where context, object and revision agree, so changing c to d
		// or revision 1 to 2 gives false although ~1 and ~2 differ.
		assertFalse(UUIDCompareUtil.isDifferentLrs(ComposedUUIDParser.parseComposedUUID("c|*o#1@b~1"),
				ComposedUUIDParser.parseComposedUUID("d|*o#1@b~2")));
		assertFalse(UUIDCompareUtil.isDifferentLrs(ComposedUUIDParser.parseComposedUUID("c|*o#1@b~1"),
				ComposedUUIDParser.parseComposedUUID("c|*o#2@b~2")));
	}

	@Test
	public void factoryMakesDistinctUUIDsOfThisMachineAlsoForConcurrentCallersAndUpperCaseGUIDs()
			throws Exception {
		// The set is synchronized because four threads add to it at once; one duplicate UUID would
		// leave its size below 4 × 50000 = 200000.
		final Set<String> uuids = Collections.synchronizedSet(new HashSet<String>());
		Thread[] callers = new Thread[4];
		for (int i = 0; i < callers.length; i++) {
			callers[i] = new Thread() {
				@Override
				public void run() {
					for (int j = 0; j < 50000; j++) {
						uuids.add(UUIDFactory.createUUID());
					}
				}
			};
			callers[i].start();
		}
		for (Thread caller : callers) {
			caller.join();
		}
		assertEquals(4 * 50000, uuids.size());
		// Each UUID begins with the id that getMACAddressID gives for this machine.
		assertTrue(UUIDFactory.createUUID().startsWith(UUIDFactory.getMACAddressID()));
		String guid = UUIDFactory.generateGUID();
		// The GUID is exactly 32 upper-case hex digits, with no separators; on failure the message
		// shows the value.
		assertTrue(guid, guid.matches("[0-9A-F]{32}"));
	}
}
