package vellavex.core.mm.container;

import vellavex.utilities.Pair;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Static per-process caches keyed by UUID string or meta type. None of the maps is synchronized,
 * so concurrent callers must serialize access themselves.
 */
public class SyncContainerUtility {

	/**
	 * A cache that stores all UUIDs to speedup UUID parsing. This is a
	 * compromise between memory consumption and runtime.
	 * 
	 * This cache is NOT thread safe.
	 */
	private static Map<String, ComposedUUID> uuidCache = new HashMap<String, ComposedUUID>();

	/**
	 * Cache of generated association ends for a specific type
	 */
	private static Map<String, Collection<Pair<AssociationEnd, AssociationEnd>>> associationEndsCache = new HashMap<String, Collection<Pair<AssociationEnd, AssociationEnd>>>();

	/**
	 * Cache of all attributes for a specific type
	 */
	private static Map<String, Collection<Attribute>> attributesCache = new HashMap<String, Collection<Attribute>>();

	/**
	 * Cache of interned role names.
	 */
	private static Map<String, String> roleNameCache = new HashMap<String, String>();

	/**
	 * The maps are replaced rather than cleared, so collections handed out earlier stay intact.
	 * Call this whenever the metamodel or loaded UUIDs change, or stale entries will be returned.
	 */
	public static void cleanCacheMaps() {
		roleNameCache = new HashMap<String, String>();
		uuidCache = new HashMap<String, ComposedUUID>();
		attributesCache = new HashMap<String, Collection<Attribute>>();
		associationEndsCache = new HashMap<String, Collection<Pair<AssociationEnd, AssociationEnd>>>();
	}

	/**
	 * Parses the uuid of a given {@link MDFObject}. This is a proxy method for
	 * {@link ComposedUUIDParser#parseComposedUUID(String)} which uses the
	 * internal cache.
	 * 
	 * @param mdfObject
	 *            The object to get the parsed UUID
	 * @return The UUID of the given object parsed into a
	 *         {@link ComposedUUID}
	 */
	public static ComposedUUID parseUUID(MDFObject mdfObject) {
		// Entries never expire: every distinct UUID parsed stays in memory until cleanMacheMaps
		// runs.
		ComposedUUID uuid = SyncContainerUtility.uuidCache.get(mdfObject
				.getUUID());
		if (uuid == null) {
			uuid = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
			SyncContainerUtility.uuidCache.put(mdfObject.getUUID(), uuid);
		}
		return uuid;
	}

	/**
	 * Cached by refGetType, so all objects of one meta type share one collection. Callers must not
	 * modify the returned collection.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<Pair<AssociationEnd, AssociationEnd>> getAssociationEndsPairs(
			MDFObject mdfObject) {
		Collection associationEnds = SyncContainerUtility.associationEndsCache
				.get(mdfObject.refGetType());
		if (associationEnds == null) {
			associationEnds = MDFObjectUtil.getAssociationEnds(mdfObject);
			SyncContainerUtility.associationEndsCache.put(mdfObject
					.refGetType(), associationEnds);
		}
		return associationEnds;
	}

	/**
	 * Cached per meta type like association ends. The returned collection is shared.
	 */
	public static Collection<Attribute> getAllAttributes(MDFObject mdfObject) {
		Collection attributes = SyncContainerUtility.attributesCache
				.get(mdfObject.refGetType());
		if (attributes == null) {
			attributes = MDFObjectUtil.getAllAttributeMetaObjects(mdfObject);
			SyncContainerUtility.attributesCache.put(mdfObject.refGetType(),
					attributes);
		}
		return attributes;
	}

	/**
	 * Returns one canonical interned String per role name, so callers may compare role names by
	 * identity.
	 */
	public static String getRoleName(String uuid) {
		String roleName = SyncContainerUtility.roleNameCache.get(uuid);
		if (roleName == null) {
			roleName = uuid.intern();
			SyncContainerUtility.roleNameCache.put(roleName, roleName);
		}
		return roleName;
	}
}
