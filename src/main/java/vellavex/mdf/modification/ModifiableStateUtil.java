package vellavex.mdf.modification;

import vellavex.mdf.util.MDFContextUtil;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFBaseObject;
import ru.jallezo.mdf.ext.MDFObject;

/**
 * Builds the maps of required {@link ModifiableState}s: per wrapped element the states it must be
 * in, and, one level up, such a map per model context id. Adding states to an element that already
 * has some unites both; the stored sets are always fresh, modifiable copies, so the constant sets
 * of {@link ModifiableState} can be passed in.
 */
public class ModifiableStateUtil
{
    private ModifiableStateUtil ()
    {
    }

    // ============================== maps of one context ==============================

    /**
     * Adds the states to those the wrapped element must be in.
     */
    public static void mergeRequiredStatesForWrapper (Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredStates,
            ModifiableObjectWrapper wrapper, Collection<ModifiableState> states)
    {
        // The old set is replaced, never changed in place, so a set read from the map earlier
        // keeps its old content. Example: existing {A} merged with {B} stores a new {A, B}.
        Set<ModifiableState> merged = EnumSet.noneOf(ModifiableState.class);
        Set<ModifiableState> existing = requiredStates.get(wrapper);
        if (existing != null)
        {
            merged.addAll(existing);
        }
        // With null states an entry is still stored: the element keeps its old states, or gets an
        // empty set if it had none.
        if (states != null)
        {
            merged.addAll(states);
        }
        requiredStates.put(wrapper, merged);
    }

    /**
     * Adds all states of the other map to the required states.
     */
    public static void mergeRequiredStatesForWrapper (Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredStates,
            Map<ModifiableObjectWrapper, Set<ModifiableState>> otherStates)
    {
        // A null map adds nothing, and the required states are left as they were.
        if (otherStates == null)
        {
            return;
        }
        for (Map.Entry<ModifiableObjectWrapper, Set<ModifiableState>> entry : otherStates.entrySet())
        {
            mergeRequiredStatesForWrapper(requiredStates, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Adds the states to those the object as a whole must be in. A null object requires nothing.
     */
    public static void mergeRequiredStates (Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredStates, MDFObject obj,
            Collection<ModifiableState> states)
    {
        if (obj == null)
        {
            return;
        }
        mergeRequiredStatesForWrapper(requiredStates, new ModifiableObjectWrapper(obj), states);
    }

    // ============================== maps per context ==============================

    /**
     * Adds the state to those each of the objects must be in, in the map of the given context.
     */
    public static void mergeRequiredStates (Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredStates,
            Collection<? extends RefObject> objects, ModifiableState state, String context)
    {
        // The context's map is created even when objects is empty, so that context then appears
        // with no entries.
        Map<ModifiableObjectWrapper, Set<ModifiableState>> contextStates = getStatesOfContext(requiredStates, context);
        for (RefObject obj : objects)
        {
            // Each object is cast to MDFObject, and any other RefObject throws ClassCastException.
            // Null objects are skipped by the called method.
            mergeRequiredStates(contextStates, (MDFObject) obj, EnumSet.of(state));
        }
    }

    /**
     * Adds the states to those the object must be in, in the map of the object's context.
     */
    public static void addRequiredModifiableState (Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredStates,
            RefObject obj, Set<ModifiableState> states)
    {
        addRequiredModifiableStateForWrapper(requiredStates, new ModifiableObjectWrapper((MDFObject) obj), states);
    }

    /**
     * Adds the states to those the wrapped element must be in, in the map of the element's
     * context.
     */
    public static void addRequiredModifiableStateForWrapper (
            Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredStates, ModifiableObjectWrapper wrapper,
            Set<ModifiableState> states)
    {
        // The context is taken from the element itself. getMdfFeatured must return an
        // MDFBaseObject or the cast fails.
        String context = MDFContextUtil.getContextID((MDFBaseObject) wrapper.getMdfFeatured());
        mergeRequiredStatesForWrapper(getStatesOfContext(requiredStates, context), wrapper, states);
    }

    /**
     * Adds all states of all contexts of the other map to the required states.
     */
    public static void mergeAllRequiredStates (Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredStates,
            Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> otherStates)
    {
        if (otherStates == null)
        {
            return;
        }
        for (Map.Entry<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> entry : otherStates.entrySet())
        {
            // Inner maps are merged entry by entry, so the sets of the other map are copied into
            // fresh sets and never shared.
            mergeRequiredStatesForWrapper(getStatesOfContext(requiredStates, entry.getKey()), entry.getValue());
        }
    }

    /**
     * The map of the context, created when missing.
     */
    private static Map<ModifiableObjectWrapper, Set<ModifiableState>> getStatesOfContext (
            Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredStates, String context)
    {
        Map<ModifiableObjectWrapper, Set<ModifiableState>> contextStates = requiredStates.get(context);
        if (contextStates == null)
        {
            // Wrappers in this map are matched by their equals and hashCode.
            contextStates = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
            requiredStates.put(context, contextStates);
        }
        return contextStates;
    }
}
