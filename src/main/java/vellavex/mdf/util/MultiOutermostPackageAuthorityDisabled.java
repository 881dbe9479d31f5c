/*
 * Runs a callable with authority management disabled in every given outermost package. It nests
 * one wrapper per package around the callable, each entering that package's run state with the
 * current login as its parameter. When requested, each wrapper also disables an active scope of
 * its package.
 */
package vellavex.mdf.util;

import vellavex.utilities.concurrent.ICallable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IAdaptable;

import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.RunStates;

public class MultiOutermostPackageAuthorityDisabled
{
	public static <T_Result> T_Result run(final Collection<MDFOutermostPackage> outermostPackages, Callable<T_Result> runnable,
			final IAdaptable currentLogin, final boolean setScopeDisabled) throws Exception
	{
		Callable<T_Result> run = runnable;
		final List<RunStates> states = Collections.singletonList(RunStates.AUTHORITY_MANAGMENT_DISABLED);
		final Map<RunStates, Object> stateParams = Collections.<RunStates, Object> singletonMap(RunStates.AUTHORITY_MANAGMENT_DISABLED, currentLogin);

		// wrap the callable once per outermost package so that it runs with authority management disabled in all of them
		for(final MDFOutermostPackage outermost : outermostPackages)
		{
			// Each wrapper calls the one built before it. For packages [P1, P2], the call enters
			// P2's states first, then P1's, then the runnable. An empty collection runs the
			// callable directly.
			final Callable<T_Result> previous = run;
			run = new Callable<T_Result>()
			{
				@Override
				public T_Result call() throws Exception
				{
					// Scope disabling is decided per package at call time, and only when requested
					// and that package's scope is active.
					if(setScopeDisabled && outermost.getMdfScopeHandler().isScopeActive())
					{
						return outermost.getMdfScopeHandler().runScopeDisabled(new ICallable<T_Result, Exception>()
						{
							@Override
							public T_Result call() throws Exception
							{
								return outermost.runWithStates(previous, states, stateParams);
							}
						});
					}
					else
					{
						return outermost.runWithStates(previous, states, stateParams);
					}
				}
			};
		}

		return run.call();
	}
}
