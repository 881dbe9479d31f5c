package ru.jallezo.mdf.ext;

import vellavex.mm.impl.m2m.rm3.core.IM2MModelElement;

/**
 * OSGi service that gives (and sets) the display name of the model elements it accepts. The first
 * registered provider that accepts an element is used.
 */
public interface IMDFNameProvider
{
	/**
	 * Name under which the providers are registered as services.
	 */
	public static final String SERVICE_NAME = IMDFNameProvider.class.getName();

	/**
	 * Providers are asked in registration order; the first that returns true gets and sets the
	 * element's name, and the others are not asked.
	 */
	public boolean canDetermineNameFor(IM2MModelElement element);

	/**
	 * Returns the name of the element, or null when this provider has none for it.
	 */
	public String getName(IM2MModelElement element);

	/**
	 * Sets the name of the element. Returns the name set, or null when this provider did not set
	 * it (the caller then sets it through the model bridge).
	 */
	public String setName(IM2MModelElement element, String name);
}
