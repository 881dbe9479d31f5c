package ru.jallezo.mdf.ext;

import vellavex.mdf.modification.ModifiableState;
import vellavex.utilities.Pair;

import java.util.Collection;

/**
 * OSGi service that tells which further states an artifact needs when it is to get the given
 * state while check-in states and locks are ignored. Each pair holds the object (an MDFObject) in
 * value1 and the state it requires (a ModifiableState) in value2.
 */
public interface IMissingStateValidator
{
	/**
	 * Each returned pair names another object and the state it must also get.
	 */
	public Collection<Pair<MDFObject, ModifiableState>> validate(MDFObjectWrapper artefact, ModifiableState state);
}
