package vellavex.mdf.dblayer;

import vellavex.mdf.MDFObjectProxy;

import java.util.Collection;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * The interface supplied for other components to get control of the
 * DynamicLoad process of the MDF Layer.
 */
public interface IDynamicLoadService {
	
	/**
	 * Flag key under which dynamic loading can be switched off.
	 */
	public static final String FLAG_NO_DYNAMIC_LOAD = "DynamicLoad"; //$NON-NLS-1$

	/**
	 * Creates an operation that loads the composition tree, e.g. to register it
	 * in the undo / redo stack or to control it from the outside.
	 *
	 * @param root
	 *            the MDFObject
	 * @param loadDepth
	 *            the depth up to which the tree is loaded
	 * @param asrule
	 *            Save as rule for undo / redo
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 * @return the operation
	 */
	IUndoableOperation createLoadCompositionTreeOperation(IAdaptable adaptable, MDFObject root, int loadDepth,
			boolean asrule);

	/**
	 * Loads the composition tree starting at the given root object.
	 *
	 * @param root
	 *            the MDFObject
	 * @param loadDepth
	 *            the depth up to which the tree is loaded
	 * @param asrule
	 *            Save as rule for undo / redo
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 */
	void loadCompositionTree(IAdaptable adaptable, MDFObject root, int loadDepth, boolean asrule);

	/**
	 * Loads the composition tree starting at the given root node and going to the
	 * load depth given.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 * @param id
	 *            the name (id) of the MDFObject
	 * @param loadDepth
	 *            the depth up to which the tree is loaded
	 */
	void loadCompositionTree(IAdaptable adaptable, String id, int loadDepth);

	/**
	 * Gets the existence if there are any non-loadable Proxies underneath a depth.
	 *
	 * @param rootObject
	 *            - the element
	 * @param loadDepth
	 *            the load depth of the look-up
	 * @return true if non-loadable proxies under Proxies exist
	 */
	boolean checkIfProxiesExistent(MDFObject rootObject, int loadDepth);

	/**
	 * Loads a set of MDFObject proxies into the given parent.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 * @param proxies
	 *            the proxies
	 * @param proxyParent
	 *            the parent object to which it should be loaded. May be null
	 * @param className
	 *            the associated class name (FQN)
	 * @param relName
	 *            the relation to load in if possible or null to load in directly
	 */
	void loadMDFObjectProxies(IAdaptable adaptable, MDFObjectProxy proxyParent, String className, String relName,
			MDFObjectProxy[] proxies);

	/**
	 * Loads the given MDFObject proxies.
	 *
	 * @param proxies
	 *            the proxies
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 */
	void loadMDFObjectProxies(IAdaptable adaptable, MDFObjectProxy[] proxies);

	/**
	 * Loads all objects of the given types.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 * @param classes
	 *            the clazz to load all instances of (including composite
	 *            subelements)
	 * @param monitor
	 *            the monitor for progress
	 */
	void loadAllOfType(IAdaptable adaptable, Collection<Class<?>> classes, IProgressMonitor monitor);

	/**
	 * Resolves the no read access proxy elements with the given uuids.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 * @param uuids
	 *            the uuids to resolve
	 * @return true, if resolve no proxy read access objects is done (there
	 *         potentially were some which were not resolved)
	 */
	boolean resolveNoReadAccessProxy(IAdaptable adaptable, Collection<String> uuids);

	/**
	 * Should always be called before using any dynamic loading functions.
	 *
	 * @return true if any dynamic loading is available
	 */
	boolean isDynamicLoadActive(IAdaptable adaptable);

	/**
	 * Gets whether dynamic loading is currently disabled.
	 *
	 * @return true if Dynamic Load is currently disabled and any calls should be
	 *         avoided
	 */
	boolean isDynamicLoadCurrentlyDisabled(IAdaptable adaptable);

	/**
	 * Logs the given authority element.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 * @param elementId
	 *            the id of the element to log
	 */
	void logAuthorityItem(IAdaptable adaptable, String elementId);

	/**
	 * Enable statistics logging altogether.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 */
	void enableStatisticsLogging(IAdaptable adaptable);

	/**
	 * Disable statistics logging altogether.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 */
	void disableStatisticsLogging(IAdaptable adaptable);
	
	/**
	 * Updates the statistics.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 */
	void updateStatistics(IAdaptable adaptable);

	/**
	 * Clear the statistics collected for now.
	 */
	void clearStatistics(IAdaptable adaptable);
	
	/** 
	 * Do the pattern mining on the statistics and view the results
	 * 
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 **/
	void patternMineStatistics(IAdaptable adaptable);

	/**
	 * Export the statistics bytes.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 * @param filePostfix
	 *            give one to the name of the file which will be suggested on screen
	 * @return the file contents
	 */
	byte[] exportDynamicLoadStatistics(IAdaptable adaptable, String filePostfix);
	
	/**
	 * Export the association rules.
	 *
	 * @param adaptable
	 *            the adaptable (such as the shell for message prompting or null if
	 *            calling from a thread)
	 */
	byte[] exportAssociationRules(IAdaptable adaptable);
}
