package ru.jallezo.mdf.ext;

/**
 * The kinds of failure that cleaning the context information of an object
 * (MDFObject#mdfCleanContextInformation) reports; an MDFCleanConfiguration may lower them to
 * information.
 */
public enum MDFCleanFailures
{
	/** The object itself may not be changed. */
	IMMUTABLE,
	/** No write access to a relation role of the object. */
	MISSING_WRITE_ACCESS_TO_ROLE,
	/** No write access to a configuration attribute of the object. */
	MISSING_WRITE_ACCESS_TO_ATTRIBUTE,
	/** The relation lies in a context that is reused, so it is kept. */
	REUSED_CONTEXT_RELATION,
	/** The context (nearest common parent) of the relation may not be changed. */
	CONTEXT_IMMUTABLE;
}
