/*
 * Runs one callable nested inside the run states of several outermost packages. The loop only
 * builds wrappers and nothing runs until the final call; the last package iterated ends up
 * outermost, so packages A then B run as B, then A, then the callable. An empty collection runs
 * the callable unwrapped.
 */
package vellavex.mdf.util;

import vellavex.utilities.concurrent.ICallable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IAdaptable;

import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.RunStates;

public class MultiOutermostPackageTransaction {

    public static <T_Result> T_Result run(Collection<MDFOutermostPackage> pPackages, final Callable<T_Result> pObsCallable, IAdaptable pAdaptable,
	    final boolean pLockedRepository, final boolean pDisableScope) throws Exception {
	Callable<T_Result> returnCallable = pObsCallable;
	final List<RunStates> states;
	if (pLockedRepository) {
	    // LOCKED_REPOSITORY comes before TRANSACTIONAL, and every package gets this same list.
	    states = Arrays.asList(RunStates.LOCKED_REPOSITORY, RunStates.TRANSACTIONAL);
	} else {
	    states = Collections.singletonList(RunStates.TRANSACTIONAL);
	}
	final Map<RunStates, IAdaptable> contextMap = Collections.<RunStates, IAdaptable>singletonMap(RunStates.TRANSACTIONAL, pAdaptable);
	// each package wraps the callable built so far, so all packages run nested
	for (final MDFOutermostPackage outermostPackage : pPackages) {
	    // Captured per iteration because returnCallable is reassigned; each wrapper must call the
	    // chain as it stood before its own package.
	    final Callable<T_Result> previous = returnCallable;
	    returnCallable = new Callable<T_Result>() {
		@Override
		public T_Result call() throws Exception {
		    // Scope is disabled per package, and only while that package's scope is active.
		    if (pDisableScope && outermostPackage.getMdfScopeHandler().isScopeActive()) {
			return outermostPackage.getMdfScopeHandler().runScopeDisabled(new ICallable<T_Result, Exception>() {
			    @Override
			    public T_Result call() throws Exception {
				return outermostPackage.runWithStates(previous, states, contextMap);
			    }
			});
		    }
		    return outermostPackage.runWithStates(previous, states, contextMap);
		}
	    };
	}
	return returnCallable.call();
    }

}
