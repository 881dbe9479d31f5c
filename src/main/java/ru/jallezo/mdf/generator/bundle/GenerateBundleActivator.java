/*
 * Generates the Java source of an OSGi bundle activator. The constructor fixes the output file
 * name from the activator name and reads the plug-in id, and writeActivator then emits the whole
 * class through the inherited line and block helpers. The emitted class keeps the BundleContext in
 * a static field that start sets and stop clears. It exposes the id as PLUGIN_ID, which the
 * generated metadata class returns from getPluginID.
 */
package ru.jallezo.mdf.generator.bundle;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.GenMMWriter;
import ru.jallezo.mdf.generator.GeneratePlugin;

public class GenerateBundleActivator extends GenMMWriter {
	
	/**
	 * Written into the PLUGIN_ID literal as is; when gen.plugin.id is absent this is null and the
	 * emitted literal reads "null".
	 */
	private String pluginId;

    public GenerateBundleActivator(GenMM generator, String packageName) throws GGenException {
        super(generator, packageName , GeneratePlugin.getActivatorName(generator) + ".java");
        // the plug-in id is the bundle's symbolic name (gen.plugin.id), not the activator's package
        this.pluginId = (String) generator.getProperties().get("gen.plugin.id");
    }

    public void writeActivator() throws GGenException {
    	try {
	        line("package " + getFilePackage() + ";");
	        line();
            line("import " + BundleActivator.class.getCanonicalName() + ";");
            line("import " + BundleContext.class.getCanonicalName() + ";");
	        line();
            line("public class " + GeneratePlugin.getActivatorName(_generator) + " implements " + BundleActivator.class.getCanonicalName() );
            // Each sblock here is matched by a later eblock; the last eblock, just before the
            // finally, closes the class body.
            sblock();
            line("public static final String PLUGIN_ID = \"" + pluginId + "\";");
            line();
            
            line("private static BundleContext context;");
            line();
            line("static BundleContext getContext()");
            sblock();
            line("return context;");
            eblock();

            
            override();
            line("public void start(BundleContext bundleContext) throws Exception");
            sblock();
            line("context = bundleContext;");            
            eblock();

            override();
            line("public void stop(BundleContext bundleContext) throws Exception");
            sblock();
            line("context = null;");            
            eblock();
            
            
            eblock();
    	} finally {
    		// Closing in finally releases the output even when emitting a line throws.
    		close();
    	}    
    }        
    
    @Override
    protected boolean isMMSource() {
    	return false;
    }
    

}
