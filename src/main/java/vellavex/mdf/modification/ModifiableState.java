/*
 * Lists the modification states an element can be in and groups them into fixed, read-only sets
 * that say which states allow a given kind of editing. Each set is built once from an EnumSet and
 * wrapped as unmodifiable, so callers can test membership but cannot change the set.
 * getDisplayName maps a state to a localized label, and getAsEnumSet copies any collection of
 * states into an EnumSet.
 */
package vellavex.mdf.modification;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum ModifiableState
{
    /**
     * Declaration order fixes ordinal() and the iteration order of every EnumSet below, so
     * inserting a constant shifts both.
     */
    CHECKED_OUT, LOCKED, SHARED_LOCKED, SHARED_TREE_LOCKED, TREE_LOCKED, WRITE_ACCESS, CHANGEABLE, REUSABLE, OWNERSHIP;

    // ========================================= fields ===================================================

    public static final Set<ModifiableState>  ALL_AVAILABLE_STATES                    = Collections.unmodifiableSet(EnumSet.allOf(ModifiableState.class));
    /**
     * Differs from EDITABLE_CONTENT only by holding LOCKED where that set holds SHARED_LOCKED;
     * CHECKED_OUT, WRITE_ACCESS, CHANGEABLE and OWNERSHIP are in both.
     */
    public static final Set<ModifiableState>  EDITABLE_VERSION                        = Collections.unmodifiableSet(EnumSet.of(ModifiableState.CHECKED_OUT,
                                                                                              ModifiableState.LOCKED,
                                                                                              ModifiableState.WRITE_ACCESS,
                                                                                              ModifiableState.CHANGEABLE,
                                                                                              ModifiableState.OWNERSHIP));
    public static final Set<ModifiableState>  EDITABLE_CONTENT                        = Collections.unmodifiableSet(EnumSet.of(ModifiableState.CHECKED_OUT,
                                                                                              ModifiableState.SHARED_LOCKED,
                                                                                              ModifiableState.WRITE_ACCESS,
                                                                                              ModifiableState.CHANGEABLE,
                                                                                              ModifiableState.OWNERSHIP));
    /**
     * Equals EDITABLE_VERSION without CHECKED_OUT.
     */
    public static final Set<ModifiableState>  EDITABLE_CONTEXT_OR_NON_FINALIZABLE     = Collections.unmodifiableSet(EnumSet.of(ModifiableState.LOCKED,
                                                                                              ModifiableState.WRITE_ACCESS,
                                                                                              ModifiableState.CHANGEABLE,
                                                                                              ModifiableState.OWNERSHIP));
    public static final Set<ModifiableState>  LOCKED_ONLY                             = Collections.unmodifiableSet(EnumSet.of(ModifiableState.LOCKED));
    public static final Set<ModifiableState>  SHARED_LOCKED_ONLY                      = Collections.unmodifiableSet(EnumSet.of(ModifiableState.SHARED_LOCKED));
    /**
     * These three states are contained in each of the editable sets above and in
     * EDITABLE_VERSION_IF_LOCKED.
     */
    public static final Set<ModifiableState>  WRITEABLE                               = Collections.unmodifiableSet(EnumSet.of(ModifiableState.WRITE_ACCESS,
                                                                                              ModifiableState.CHANGEABLE,
                                                                                              ModifiableState.OWNERSHIP));
    /**
     * Equals EDITABLE_VERSION without LOCKED, which is WRITEABLE plus CHECKED_OUT.
     */
    public static final Set<ModifiableState>  EDITABLE_VERSION_IF_LOCKED              = Collections.unmodifiableSet(EnumSet.of(ModifiableState.CHECKED_OUT,
                                                                                              ModifiableState.WRITE_ACCESS,
                                                                                              ModifiableState.CHANGEABLE,
                                                                                              ModifiableState.OWNERSHIP));
    /**
     * An empty unmodifiable set, so a membership test on it is false for every state.
     */
    public static final Set<ModifiableState>  EDITABLE_NOTHING                        = Collections.unmodifiableSet(EnumSet.noneOf(ModifiableState.class));

    // ==================================== instance methods =================================================

    public String getDisplayName ()
    {
        // Each branch compares this constant's name with one constant's name, so exactly one
        // branch can match and their order does not change the result; every message key is
        // "ModifiableStates." followed by the constant name.
        if (CHECKED_OUT.name().equals(this.name()))
        {
            return Messages.getString("ModifiableStates.CHECKED_OUT");
        }
        else if (LOCKED.name().equals(this.name()))
        {
            return Messages.getString("ModifiableStates.LOCKED");
        }
        else if (SHARED_TREE_LOCKED.name().equals(this.name()))
        {
            return Messages.getString("ModifiableStates.SHARED_TREE_LOCKED");
        }
        else if (SHARED_LOCKED.name().equals(this.name()))
        {
            return Messages.getString("ModifiableStates.SHARED_LOCKED");
        }
        else if (TREE_LOCKED.name().equals(this.name()))
        {
            return Messages.getString("ModifiableStates.TREE_LOCKED");
        }
        else if (WRITE_ACCESS.name().equals(this.name()))
        {
            return Messages.getString("ModifiableStates.WRITE_ACCESS");
        }
        else if (CHANGEABLE.name().equals(this.name()))
        {
            return Messages.getString("ModifiableStates.CHANGEABLE");
        }
        else if (OWNERSHIP.name().equals(this.name()))
        {
            return Messages.getString("ModifiableStates.OWNERSHIP");
        }

        // REUSABLE has no branch above, so it returns its raw name, and so does any constant added
        // later without a branch.
        return this.name();
    }

    /**
     * Does not use this constant. Null or empty input returns null instead of an empty set,
     * because EnumSet.copyOf cannot infer the enum type from an empty plain collection and throws.
     * Any other input gives a new, mutable copy.
     */
    public EnumSet<ModifiableState> getAsEnumSet (Collection<ModifiableState> states)
    {
        if (states == null || states.isEmpty())
        {
            return null;
        }
        else
        {
            return EnumSet.copyOf(states);
        }
    }
}
