/*
 * Declares the read-only view of one check-in analysis: attribute and relation changes and missing
 * modifiable states per artifact, reused artifacts, UUID and XMI ID remappings, and lock names
 * grouped as shared tree, tree, shared and plain. Maps are keyed by MDFObjectWrapper, so two
 * wrappers of the same artifact share one entry.
 */
package ru.jallezo.mdf.ext;

import vellavex.mdf.modification.ModifiableState;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IIgnoreCheckInStatesAndLocksResult {

	public Map<MDFObjectWrapper, List<IAttributeValue>> getChangeAttributes();

	public Map<MDFObjectWrapper, Map<String, List<IRelationChange>>> getChangeRelations();

	public Map<MDFObjectWrapper, EnumSet<ModifiableState>> getMissingArtefactsStates();

	public Set<MDFObjectWrapper> getReusedArtefactSet();

	public Map<String, String> getChangedUUIDMap();
	
	public Map<String, String> getChangedXMIIDMap();
	
	public MDFObjectWrapper getMDFObjectWrapper(String xmiId);

	public boolean isNestedExecution();

	public void validateMissingStates();

	public boolean hasRequiredLocks();

	public Collection<String> getSharedTreeLocks();

	public Collection<String> getTreeLocks();
	
	public Collection<String> getSharedLocks();
	
	public Collection<String> getLocks();
	
	public Collection<String> getSharedTreeLocksAsLocks(MDFOutermostPackage outermostPackage);

	public Collection<String> getTreeLocksAsLocks(MDFOutermostPackage outermostPackage);
}
