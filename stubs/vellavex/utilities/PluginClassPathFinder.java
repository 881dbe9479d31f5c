// Stand-in for the outside library vellavex.utilities (not served by any registry): PluginClassPathFinder, written from its callers.
package vellavex.utilities;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Finds the class path of an installed plug-in (OSGi bundle) as absolute file paths.
 */
public final class PluginClassPathFinder {

	private PluginClassPathFinder() {
	}

	/**
	 * Returns the absolute class path of the bundle with the given symbolic name: the bundle
	 * location itself, or (for a bundle unpacked to a folder) the entries of its Bundle-ClassPath below it, joined with the path
	 * separator. Returns null when no such bundle is installed (also outside OSGi).
	 */
	public static String getBundleAbsoluteClasspath(String pluginId) {
		Bundle bundle;
		try {
			bundle = Platform.getBundle(pluginId);
		} catch (RuntimeException | LinkageError e) {
			return null;
		}
		if (bundle == null) {
			return null;
		}
		File bundleFile;
		try {
			bundleFile = FileLocator.getBundleFile(bundle);
		} catch (IOException e) {
			return null;
		}
		String bundleClassPath = bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH);
		if (!bundleFile.isDirectory() || bundleClassPath == null || bundleClassPath.trim().isEmpty()) {
			// a jar bundle is one class path entry; its inner jars cannot be named as files
			return bundleFile.getAbsolutePath();
		}
		StringBuilder classPath = new StringBuilder();
		for (String entry : bundleClassPath.split(",")) {
			String path = entry.trim();
			int parameters = path.indexOf(';');
			if (parameters >= 0) {
				path = path.substring(0, parameters).trim();
			}
			if (path.isEmpty()) {
				continue;
			}
			if (classPath.length() > 0) {
				classPath.append(File.pathSeparator);
			}
			File entryFile = ".".equals(path) ? bundleFile : new File(bundleFile, path);
			classPath.append(entryFile.getAbsolutePath());
		}
		return classPath.toString();
	}
}
