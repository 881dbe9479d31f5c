/*
 * Asks each registered IMDFNameProvider service in turn whether it can name the node, and returns
 * the first one that can, or null when none can.
 */
package almeRel;

import vellavex.mm.impl.m2m.rm3.core.IM2MModelElement;
import vellavex.utilities.OSGiServiceIterable;

import ru.jallezo.mdf.ext.IMDFNameProvider;

public class NameProviderLookup {
	
	public static IMDFNameProvider findNameProvider(final IM2MModelElement node){
		IMDFNameProvider nameProvider = null;
		final OSGiServiceIterable<IMDFNameProvider> obeyModSvcIterable = new OSGiServiceIterable<IMDFNameProvider>(IMDFNameProvider.class,IMDFNameProvider.SERVICE_NAME);
		for(final IMDFNameProvider nmPrd :obeyModSvcIterable){
			if(nmPrd.canDetermineNameFor(node)){
				nameProvider = nmPrd ;
				break ;
			}
		}
		return nameProvider ;
	}
	
}
