package ru.jallezo.mdf.ext;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Says what MDFObject#mdfCleanContextInformation cleans (configuration attributes, external
 * relations) and which failures it reports as information only instead of errors.
 */
public final class MDFCleanConfiguration
{
	public final boolean _cleanContextAttributes;
	public final boolean _cleanExternalRelations;
	/**
	 * Failures reported with severity INFO instead of ERROR; unmodifiable.
	 */
	public final Set<MDFCleanFailures> _ignoreFailures;

	public MDFCleanConfiguration(boolean cleanContextAttributes, boolean cleanExternalRelations,
			MDFCleanFailures... ignoreFailures)
	{
		_cleanContextAttributes = cleanContextAttributes;
		_cleanExternalRelations = cleanExternalRelations;
		// Copying into a fresh EnumSet detaches the set from the caller's array; with no arguments
		// it stays empty.
		Set<MDFCleanFailures> ignored = EnumSet.noneOf(MDFCleanFailures.class);
		Collections.addAll(ignored, ignoreFailures);
		// The unmodifiable view keeps the public final field from changing.
		_ignoreFailures = Collections.unmodifiableSet(ignored);
	}
}
