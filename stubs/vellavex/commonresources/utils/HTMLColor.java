// Stand-in for the outside library vellavex.commonresources.utils (not served by any registry): HTMLColor, written from its callers.
package vellavex.commonresources.utils;

import java.util.Locale;

/**
 * The named colors of HTML with their RGB values.
 */
public enum HTMLColor {

	BLACK(0x000000),
	SILVER(0xC0C0C0),
	GRAY(0x808080),
	WHITE(0xFFFFFF),
	MAROON(0x800000),
	RED(0xFF0000),
	PURPLE(0x800080),
	FUCHSIA(0xFF00FF),
	GREEN(0x008000),
	LIME(0x00FF00),
	OLIVE(0x808000),
	YELLOW(0xFFFF00),
	NAVY(0x000080),
	BLUE(0x0000FF),
	TEAL(0x008080),
	AQUA(0x00FFFF);

	private final int rgb;

	HTMLColor(int rgb) {
		this.rgb = rgb;
	}

	/**
	 * Returns the RGB value, red in bits 16-23, green in 8-15, blue in 0-7.
	 */
	public int getRgb() {
		return rgb;
	}

	/**
	 * Returns the color of the name (any case), or null when HTML names no such color.
	 */
	public static HTMLColor getByName(String name) {
		if (name == null) {
			return null;
		}
		try {
			return valueOf(name.trim().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
