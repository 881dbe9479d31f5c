package almeRel;

/**
 * Bit operations on int flag sets such as the object status flags of a {@link ChangeTrackable}.
 */
public class FlagUtil {

	private FlagUtil() {
	}

	/**
	 * @return true if all bits of flag are set in flags.
	 */
	public static boolean hasFlag(int flags, int flag) {
		// All bits must be set. hasFlag(96, 32) is true, hasFlag(32, 96) is false, and a flag of 0
		// always gives true.
		return (flags & flag) == flag;
	}

	/**
	 * @return flags with the bits of flag set.
	 */
	public static int setFlag(int flags, int flag) {
		return flags | flag;
	}

	/**
	 * @return flags with the bits of flag cleared.
	 */
	public static int clearFlag(int flags, int flag) {
		// Bits of flags that are not in flag stay as they are.
		return flags & ~flag;
	}
}
