// Stand-in for the outside library vellavex.uuid (not served by any registry): ComposedUUIDParser, written from its callers.
package vellavex.uuid;

/**
 * Builds composed UUID strings and takes them apart; the format is described at
 * {@link ComposedUUID}.
 */
public final class ComposedUUIDParser {

	private ComposedUUIDParser() {
	}

	/**
	 * Parses a composed UUID string; a string without separators is a plain object UUID.
	 *
	 * @throws IllegalArgumentException when the string is null
	 */
	public static ComposedUUID parseComposedUUID(String uuid) {
		if (uuid == null) {
			throw new IllegalArgumentException("no UUID to parse");
		}
		String rest = uuid;
		String context = null;
		int contextEnd = rest.indexOf(ComposedUUID.CONTEXT_SEPARATOR);
		if (contextEnd >= 0) {
			context = rest.substring(0, contextEnd);
			rest = rest.substring(contextEnd + 1);
		}
		boolean root = false;
		if (!rest.isEmpty() && rest.charAt(0) == ComposedUUID.ROOT_MARK) {
			root = true;
			rest = rest.substring(1);
		}
		int sequence = 0;
		int sequenceStart = rest.lastIndexOf(ComposedUUID.SEQUENCE_SEPARATOR);
		if (sequenceStart >= 0) {
			try {
				sequence = Integer.parseInt(rest.substring(sequenceStart + 1));
				rest = rest.substring(0, sequenceStart);
			} catch (NumberFormatException e) {
				// no sequence: the '~' belongs to the part before
				sequence = 0;
			}
		}
		String branch = null;
		int branchStart = rest.indexOf(ComposedUUID.BRANCH_SEPARATOR);
		if (branchStart >= 0) {
			branch = rest.substring(branchStart + 1);
			rest = rest.substring(0, branchStart);
		}
		String revision = null;
		int revisionStart = rest.indexOf(ComposedUUID.REVISION_SEPARATOR);
		if (revisionStart >= 0) {
			revision = rest.substring(revisionStart + 1);
			rest = rest.substring(0, revisionStart);
		}
		return new ComposedUUID(context, root, rest, revision, branch, sequence, uuid);
	}

	/**
	 * Composes a UUID string from its parts; parts that are null are left out, and so is a local
	 * reuse sequence that is not above 0.
	 */
	public static String composeUUID(String contextUUID, boolean root, String objectUUID, String revision, String branchUUID, int localReuseSequence) {
		StringBuilder uuid = new StringBuilder();
		if (contextUUID != null) {
			uuid.append(contextUUID).append(ComposedUUID.CONTEXT_SEPARATOR);
		}
		if (root) {
			uuid.append(ComposedUUID.ROOT_MARK);
		}
		if (objectUUID != null) {
			uuid.append(objectUUID);
		}
		if (revision != null) {
			uuid.append(ComposedUUID.REVISION_SEPARATOR).append(revision);
		}
		if (branchUUID != null) {
			uuid.append(ComposedUUID.BRANCH_SEPARATOR).append(branchUUID);
		}
		if (localReuseSequence > 0) {
			uuid.append(ComposedUUID.SEQUENCE_SEPARATOR).append(localReuseSequence);
		}
		return uuid.toString();
	}

	public static String extractObjectUUID(String uuid) {
		return uuid == null ? null : parseComposedUUID(uuid).getObjectUUID();
	}

	public static String extractContextUUID(String uuid) {
		return uuid == null ? null : parseComposedUUID(uuid).getContextUUID();
	}

	public static String extractBranchUUID(String uuid) {
		return uuid == null ? null : parseComposedUUID(uuid).getBranchUUID();
	}

	public static String extractRevison(String uuid) {
		return uuid == null ? null : parseComposedUUID(uuid).getRevision();
	}

	public static String extractVersionID(String uuid) {
		return uuid == null ? null : parseComposedUUID(uuid).getVersionID();
	}

	public static String extractVersionID(ComposedUUID uuid) {
		return uuid == null ? null : uuid.getVersionID();
	}

	/**
	 * Returns the local reuse sequence; 0 for null.
	 */
	public static int extractLocalReuseSequence(String uuid) {
		return uuid == null ? 0 : parseComposedUUID(uuid).getLocalReuseSequence();
	}

	/**
	 * Returns the UUID without context, revision, branch and local reuse sequence: what identifies
	 * the element across branches, revisions and reuses.
	 */
	public static String extractVersionLessUUIDWithoutLRS(String uuid) {
		if (uuid == null) {
			return null;
		}
		ComposedUUID parsed = parseComposedUUID(uuid);
		return composeUUID(null, parsed.isRoot(), parsed.getObjectUUID(), null, null, -1);
	}
}
