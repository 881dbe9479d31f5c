/*
 * Maps the attribute value of each contribution to the volatile map file handler it contributes.
 * The map is filled when the singleton is first built and then follows extensions as they are
 * registered and released. Handlers are created with this object as reference listener, so
 * referenceDeactivated can drop one whose reference goes away. getFileHandler returns null for an
 * unknown attribute.
 */
package vellavex.mdf.util;

import vellavex.commonresources.extensionpoint.AbstractExtensionPointEvaluator;
import vellavex.commonresources.extensionpoint.IReferenceListener;
import vellavex.log.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Provides the volatile map file handlers contributed through the extension point, keyed by attribute.
 */
public final class VolatileMapFileHandlerProvider extends AbstractExtensionPointEvaluator implements
	IReferenceListener {

    private static final String PLUGIN_ID = "vellavex.mdf";
    private static final String EXTENSIONPOINT_ID = "volatilemapFileHandler";

    private Map<String, IVolatileMapFileHandler<MDFObject, Object>> fileHandlers;

    private VolatileMapFileHandlerProvider() {
	super();
	fileHandlers = new HashMap<String, IVolatileMapFileHandler<MDFObject, Object>>();
	initialEvaluateExtensionPoint(PLUGIN_ID, EXTENSIONPOINT_ID);
    }

    private static VolatileMapFileHandlerProvider instance;

    public static VolatileMapFileHandlerProvider getInstance() {
	// Created on first call, which also runs the initial evaluation of the extension point.
	if (instance == null) {
	    instance = new VolatileMapFileHandlerProvider();
	}
	return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerExtension(IExtension pExtension) {
	for (IConfigurationElement config : pExtension.getConfigurationElements()) {
	    try {
		IVolatileMapFileHandler<MDFObject, Object> handler = (IVolatileMapFileHandler<MDFObject, Object>) createExecutableExtension(
			config, "fileHandler", IVolatileMapFileHandler.class, this);
		String attribute = config.getAttribute("attribute");
		// A later contribution with the same attribute replaces the earlier handler.
		fileHandlers.put(attribute, handler);
	    } catch (CoreException pE) {
		Log.logException(new StringBuilder()
			.append("unable to create executable extension from contribution of ")
			.append(config.getContributor().getName()).toString(), pE);
	    }
	}
    }

    @Override
    public void releaseExtension(IExtension pExtension) {
	for (IConfigurationElement config : pExtension.getConfigurationElements()) {
	    String attribute = config.getAttribute("attribute");
	    // Removal is by attribute, so whichever handler currently holds that attribute is dropped.
	    fileHandlers.remove(attribute);
	}
    }

    @Override
    public void referenceDeactivated(Object pDeactivatedElement) {
	Collection<IVolatileMapFileHandler<MDFObject, Object>> handlers = fileHandlers.values();
	// values() is a live view of the map, so removing from it removes the matching entry; only one
	// matching entry is removed.
	if (handlers.contains(pDeactivatedElement)) {
	    handlers.remove(pDeactivatedElement);
	}
    }

    public IVolatileMapFileHandler<MDFObject, Object> getFileHandler(String pAttribute) {
	return fileHandlers.get(pAttribute);
    }

}
