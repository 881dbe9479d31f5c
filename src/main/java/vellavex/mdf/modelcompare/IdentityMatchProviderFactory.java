/*
 * Builds IdentityMatchProvider instances around a chain of identity functions. The chain is a
 * VersionIdentityFunction followed by a name-based function. The name-based one is
 * NameIdentityFunction, or ParametrizedIdentityFunction when the environment's meta class
 * attribute provider returns info for the given object. The public methods differ in how the
 * compare environment is set up and in which of the two functions go into the chain.
 */
package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.ChainHelper;
import vellavex.mdf.modelcompare.helper.CompareEnvironment;
import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IMetaClassAttributeInfo;
import vellavex.mdf.modelcompare.helper.ModelCompareUtil;

import java.util.ArrayList;
import java.util.List;

import ru.jallezo.mdf.ext.MDFObject;

public class IdentityMatchProviderFactory {

	public static IdentityMatchProvider buildIdentityMatchProvider(MDFObject obj1, MDFObject obj2){
		ICompareEnvironment ce = new CompareEnvironment();
		// Objects of different meta classes would not match on meta class, so the environment is
		// told to ignore it. No object is passed on, so the chain is built for null.
		if(!ModelCompareUtil.isEqualMetaClass(obj1, obj2))
			ce.setIgnoreMetaClass(true);
		IdentityMatchProvider result = buildIdentityMatchProvider(ce);
		return result;
	}
	
	public static IdentityMatchProvider buildIdentityMatchProvider(ICompareEnvironment ce){
		// With a null object, the parametrized name function is used only if the provider returns
		// info for null.
		return buildIdentityMatchProvider(ce, null);
	}
	
	public static IdentityMatchProvider buildIdentityMatchProvider(ICompareEnvironment ce, MDFObject obj1){
		IIdentityFunction identityFunction = createFullChain(ce, obj1);

		return new IdentityMatchProvider(identityFunction);
	}
	
	
    public static IdentityMatchProvider buildDefaultIdentityMatchProvider() {
        return buildDefaultIdentityMatchProvider(true, null, null);
    }
    

    
    /**
     * @param useMetaClass <code>false</code> makes the comparison ignore the meta class
     */
    public static IdentityMatchProvider buildDefaultIdentityMatchProvider(boolean useMetaClass, IMetaClassAttributeInfoProvider mcainfo, MDFObject obj1) {
        // The given provider goes into the environment, which createChainForObject later reads
        // back through getMetaClassAttributeProvider.
        ICompareEnvironment ce = new CompareEnvironment(mcainfo);
        if( !useMetaClass ) {
            ce.setIgnoreMetaClass(true);
        }
        IIdentityFunction identityFunction = createFullChain(ce, obj1);
        return new IdentityMatchProvider(identityFunction);
    }

    public static IdentityMatchProvider getIdentityMatchProvider(ICompareEnvironment ce){
    	// Gives the same chain as buildIdentityMatchProvider(ce): version then name, built for a
    	// null object.
    	IIdentityFunction identityFunction = createFullChain(ce);
		return new IdentityMatchProvider(identityFunction);
    }

    public static IdentityMatchProvider getIdentityMatchProviderJustVersion(){
    	// Version function only. With a plain CompareEnvironment, no attribute provider is passed.
    	IIdentityFunction identityFunction = createChain(new CompareEnvironment(), true, false);
		return new IdentityMatchProvider(identityFunction);
    }

    public static IdentityMatchProvider getIdentityMatchProviderJustName(){
    	IIdentityFunction identityFunction = createChain(new CompareEnvironment(), false, true);
		return new IdentityMatchProvider(identityFunction);
    }

    public static IIdentityFunction createFullChain(ICompareEnvironment ce){
        return createChain(ce, true, true);
    }

    public static IIdentityFunction createFullChain(ICompareEnvironment ce, MDFObject obj){
		return createChainForObject(ce, obj, true, true);
	}
	
	/**
	 * @param useVersion adds the version identity function to the chain
	 * @param useName adds the name identity function to the chain
	 */
	private static IIdentityFunction createChain(ICompareEnvironment ce, boolean useVersion, boolean useName){
		return createChainForObject(ce, null, useVersion, useName);
	}
	
	/**
	 * builds the chain of identity functions; the name function is replaced by a
	 * parametrized one if the provider knows meta class attribute info for the object
	 */
	private static IIdentityFunction createChainForObject(ICompareEnvironment ce, MDFObject obj, boolean useVersion, boolean useName){
		// init
		IIdentityFunction ifunction = null;
		// When this is null, the plain NameIdentityFunction is always used.
		IMetaClassAttributeInfoProvider mcainfo = ce.getMetaClassAttributeProvider();
		
		List<IIdentityFunction> chain = new ArrayList<IIdentityFunction>();
		
		IIdentityFunction ifVersion = new VersionIdentityFunction(ce);
		AbstractIdentityFunction ifName = new NameIdentityFunction(ce);

		// The provider decides per object. Info for obj swaps in the parametrized function, and
		// null info keeps the plain name function.
		if(mcainfo != null){
			// stereotypes or something else like this ... -> try
			IMetaClassAttributeInfo mcai = mcainfo.getMetaClassAttributeInfo( obj );
			if(mcai != null)
				ifName = new ParametrizedIdentityFunction(ce, mcai, mcainfo);
		}
		
		// List order is the evaluation order: version first, then name. With both flags false, the
		// list would be empty and get(0) would throw, but the public methods never pass that.
		if(useVersion)
			chain.add(ifVersion);
		if(useName)
			chain.add(ifName );
		
		// package it
		ChainHelper.connectChainIF(chain);
		// After ChainHelper links the list, only its head is returned, and the rest is reached
		// through it.
		ifunction = chain.get(0);	
		
		return ifunction;
	}
}
