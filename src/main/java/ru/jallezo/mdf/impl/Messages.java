package ru.jallezo.mdf.impl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the package ru.jallezo.mdf.impl, read from messages.properties beside this class.
 */
public class Messages {

	private static final String BUNDLE_NAME = "ru.jallezo.mdf.impl.messages"; //$NON-NLS-1$

	/**
	 * Loaded when the class is initialized; if the bundle is missing, the class fails to
	 * initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the text for the key, or the key enclosed in '!' if the bundle has no such key.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as "!key!" in the text instead of failing the caller.
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the text for the key with the placeholders {0}, {1}, ... replaced by the arguments.
	 */
	public static String getString(String key, Object... arguments) {
		// A missing key's "!key!" text is formatted as well; single quotes in a text are
		// MessageFormat escapes.
		return MessageFormat.format(getString(key), arguments);
	}
}
