/*
 * Base for model elements that expose named features through a name-keyed get and set protocol
 * that knows only the UUID and XMIID features. It also keeps per-element feature listeners, undo
 * logging and change events, all routed to the owning repository. The logX methods record a change
 * with the repository's undo manager, and the fireX methods queue an MDFFeatureEvent; both check
 * repository settings first and do nothing when undo or events are off. Listeners live in a lazily
 * created list guarded by the object's monitor. A cached snapshot of that list is discarded on
 * every add or remove, and each rebuilt snapshot is a fresh copy, so later changes never alter one
 * already handed out.
 */
package ru.jallezo.mdf.impl;

import vellavex.mdf.AbstractMDFObjectProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AttributeKind;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.event.MDFFeatureEvent;
import ru.jallezo.mdf.ext.event.MDFFeatureListener;

public abstract class MDFFeaturedImpl 
    extends MDFBaseObjectImpl
    implements MDFFeatured
{
    protected MDFFeaturedImpl(MDFOutermostPackageImpl mdfOutermostPackageImpl)
    {
        super(mdfOutermostPackageImpl);
    }
    
    protected MDFFeaturedImpl()
    {
        //nil
    }

    /**
     * Dispatches on the feature name: UUID and XMIID go to their setters, which do nothing here,
     * and any other name throws IllegalArgumentException carrying the name. The value is cast to
     * String, so a non-String value for either feature throws ClassCastException.
     */
    public void mdfSetValue(String featureName, Object serializedValue)
    {
        if ( __UUID.equals(featureName) )
        {
            mdfSetUUID((String)serializedValue);
        }
        else if ( XMIID.equals(featureName) )
        {
            mdfSetXmiId((String)serializedValue);
        }
        else
        {
            throw new IllegalArgumentException (featureName);
        }
    }
    
    /**
     * Ignores the value, so setting UUID through mdfSetValue has no effect unless this is
     * overridden.
     */
    public void mdfSetUUID(String uuid) 
    {
        //nothing to do
    }

    public void mdfSetXmiId(String xmiId) 
    {
        //nothing to do
    }

    /**
     * Mirrors mdfSetValue, but XMIID is answered by generating one through mdfGenXmiId rather than
     * by reading a stored value. Both supported names reach methods that throw RuntimeException
     * unless a subclass overrides them.
     */
    public Object mdfGetValue(String featureName)
    {
        if ( __UUID.equals(featureName) )
        {
            return mdfGetUUID();
        }
        else if ( XMIID.equals(featureName))
        {
            return mdfGenXmiId();
        }
        else
        {
            throw new IllegalArgumentException(featureName);
        }
    }
    
    public String mdfGenXmiId()
    {
        throw new RuntimeException("do impl in a subclass");
    }

    public String mdfGetUUID()
    {
        throw new RuntimeException("do impl in a subclass");
    }

    /**
     * This and the following collection and operation entry points reject every feature name with
     * IllegalArgumentException; any multi-valued feature or operation has to come from an
     * override.
     */
    public Object mdfGetValueAt(String featureName, int index)
    {
        throw new IllegalArgumentException(featureName);
    }

    public void mdfAddValue(String featureName, Object serializedValue)
    {
        throw new IllegalArgumentException(featureName);
    }

    public void mdfAddValueBefore(String featureName, Object serializedValue,
        Object before)
    {
        throw new IllegalArgumentException(featureName);
    }

    public void mdfAddValueAt(String featureName, Object serializedValue,
        int index)
    {
        throw new IllegalArgumentException(featureName);
    }

    public void mdfModifyValue(
        String name,
        java.lang.Object oldSerializedValue,
        java.lang.Object newSerializedValue)
    {
        throw new IllegalArgumentException(name);
    }

    public void mdfModifyValueAt(String featureName, Object serializedValue,
        int position)
    {
        throw new IllegalArgumentException(featureName);
    }

    public void mdfRemoveValue(String featureName, Object serializedValue)
    {
        throw new IllegalArgumentException(featureName);
    }

    public void mdfRemoveValueAt(String featureName, int index)
    {
        throw new IllegalArgumentException(featureName);
    }

    public Object mdfInvokeOperation(String featureName,
        List<?> serializedArguments)
    {
        throw new IllegalArgumentException(featureName);
    }

    /**
     * Both built-in features are string-typed. The name checks match those in mdfSetValue and
     * mdfGetValue, so a feature added to one of the three needs adding to all of them.
     */
    public Class<?> mdfGetFeatureType(String featureName)
    {
        if ( __UUID.equals(featureName) )
        {
            return String.class;
        }
        else if ( XMIID.equals(featureName))
        {
            return String.class;
        }
        else
        {
            throw new IllegalArgumentException(featureName);
        }
    }

    public Class<?> mdfGetFeatureElementType(String featureName)
    {
        throw new IllegalArgumentException(featureName);
    }

    /**
     * Null while no listener is registered, which lets needEvent test cheaply; read and written
     * only under the object's monitor.
     */
    private List<MDFFeatureListener> _listeners = null;
    /**
     * Cached snapshot shared by mdfGetElementListeners and mdfGetFeatureListeners; null means
     * stale, and the next read rebuilds it.
     */
    private List<MDFFeatureListener> _listenersUCopy = null;

    /**
     * Feature names matched with equals in mdfSetValue, mdfGetValue and mdfGetFeatureType.
     */
    public static final String XMIID = "XMIID";
    public static final String __UUID = "UUID";
    
    public final synchronized void addMDFFeatureListener(
        MDFFeatureListener listener)
    {
        // The snapshot is dropped before the list changes so the next read builds a fresh copy;
        // callers already holding the old snapshot keep iterating it unchanged.
        if ( _listenersUCopy != null )
        {
            _listenersUCopy = null;
        }
        if ( _listeners == null ) _listeners = new ArrayList<MDFFeatureListener>();
        // Duplicates by equals are ignored, so a listener added twice appears in the list once and
        // a single remove takes it out.
        if (!_listeners.contains(listener)) 
        {
            _listeners.add(listener);
        }
    }

    public final synchronized void removeMDFFeatureListener(
        MDFFeatureListener listener)
    {
        if ( _listenersUCopy != null )
        {
            _listenersUCopy = null;
        }
        if ( _listeners != null) 
        {
            _listeners.remove(listener);
            // Going back to null once the list is empty keeps the rule that a non-null list has
            // members; removing a listener that was never registered changes nothing.
            if (_listeners.isEmpty())
            {
                _listeners = null;
            }
        }
    }
    
    /**
     * True when this element has its own listeners or when the repository reports that it wants
     * events anyway.
     */
    public final synchronized boolean needEvent()
    {
        if (( _listeners != null && _listeners.size() > 0 )
            || repository.needEvent())
        {
            return true;
        }
        return false;
    }
        
    /**
     * Checks only that an undo manager exists. The logX methods also require
     * repository.isUndoable(), so true here does not mean a log call will record anything.
     */
    public final boolean needUndo()
    {
        if (repository._undoManager != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * The primitive overloads box both values and pass them to the Object form. The same guard is
     * checked again there, so the check here only saves the boxing when undo is off.
     */
    public final void logPropertySet(Method methodSet0,  int val01, int val02)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            logPropertySet( methodSet0, 
                Integer.valueOf (val01), Integer.valueOf (val02));
        }
    }
    
    protected final void logPropertySet(Method methodSet0,  float val01, float val02)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            logPropertySet(methodSet0, new Float (val01), new Float (val02));
        }
    }
    
    protected final void logPropertySet(Method methodSet0,  long val01, long val02)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            logPropertySet(methodSet0, new Long (val01), new Long (val02));
        }
    }
    protected final void logPropertySet(Method methodSet0,  double val01, double val02)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            logPropertySet(methodSet0, new Double (val01), new Double (val02));
        }
    }

    public final void logPropertySet(Method methodSet0,  boolean val01, boolean val02)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            logPropertySet(methodSet0, 
                Boolean.valueOf (val01), Boolean.valueOf (val02));
        }
    }

    /**
     * Passes true for both flagUndo and flagRedo.
     */
    public final void logPropertySet(Method methodSet0,  Object val01, Object val02)
    {
        logPropertySet(methodSet0, val01, val02, true, true);
    }
    
    /**
     * Hands the repository this object and the setter Method twice: first with a one-element array
     * holding the old value, then with one holding the new value.
     */
    protected final void logPropertySet(Method methodSet0,  Object val01, Object val02, boolean flagUndo, boolean flagRedo)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(
                this, 
                methodSet0, new Object []{val01}, 
                methodSet0, new Object []{val02}, flagUndo, flagRedo);
        }
    }
    
    /**
     * Same pairing, but the MDFListImpl is passed along for changes that belong to a list rather
     * than a plain property.
     */
    protected final void logPropertySet(MDFListImpl list, Method methodSet0,  Object val01, Object val02)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(
                this, list,
                methodSet0, new Object []{val01}, 
                methodSet0, new Object []{val02});
        }
    }

    /**
     * Pairs methodRemove0 with the item first and methodGet0 with the same item second.
     * logItemRemove passes exactly the same arrangement, so the two produce identical entries; the
     * list overloads match each other the same way.
     */
    protected final void logItemAdd(Method  methodGet0, Method  methodRemove0, Object item0 )
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(
                this, methodRemove0, new Object []{item0}, methodGet0, new Object []{item0});
        }
    }    

    public final void logItemAdd(MDFListImpl list, Method  methodGet0, Method  methodRemove0, Object item0 )
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(
                this, list,
                methodRemove0, new Object []{item0}, methodGet0, new Object []{item0});
        }
    }    

    protected final void logItemRemove(Method  methodGet0, Method  methodRemove0, Object item0 )
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(this, 
                methodRemove0, new Object []{item0}, methodGet0, new Object []{item0});
        }
    }    
    
    public final void logItemRemove(MDFListImpl list, Method  methodGet0, Method  methodRemove0, Object item0 )
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(
                this, list,
                methodRemove0, new Object []{item0}, methodGet0, new Object []{item0});
        }
    }    
    
    /**
     * The index is boxed and placed before the value. With idx 3, old "a" and new "b", the first
     * array is {3, "a"} and the second {3, "b"}, both for methodSet0.
     */
    public final void logItemSetAt(MDFListImpl list, Method  methodSet0, Object oldVal, Object newVal, int idx)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(
                this, list,
                methodSet0, new Object []{Integer.valueOf(idx), oldVal}, 
                methodSet0, new Object []{Integer.valueOf(idx), newVal});
        }
    }    

    public final void logItemSetAt(Method  methodSet0, Object oldVal, Object newVal, int idx)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(this, 
                methodSet0, new Object []{Integer.valueOf(idx), oldVal}, 
                methodSet0, new Object []{Integer.valueOf(idx), newVal});
        }
    }    
    
    /**
     * The first array holds only the index, for methodRemoveAt0, and the second holds the index
     * and the value, for methodGet0. Adding "x" at 2 gives {2} and {2, "x"}.
     */
    public final void logItemAddAt(Method  methodGet0, Method  methodRemoveAt0, Object newVal, int idx)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(this, methodRemoveAt0, new Object []{Integer.valueOf(idx)}, 
                methodGet0, new Object []{Integer.valueOf(idx), newVal});
        }
    }

    /**
     * Unlike the non-list form, both arrays carry the value: adding "x" at 2 gives {2, "x"} and
     * {2, "x"}.
     */
    public final void logItemAddAt(MDFListImpl list, Method  methodGet0, Method  methodRemoveAt0, Object newVal, int idx)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(this, list, methodRemoveAt0, new Object []{Integer.valueOf(idx), newVal}, 
                methodGet0, new Object []{Integer.valueOf(idx), newVal});
        }
    }
    
    /**
     * Reverse shape of logItemAddAt: removing "x" from position 4 gives {4, "x"} for
     * methodRemoveAt0 and {4} for methodGet0.
     */
    public final void logItemRemoveAt(Method  methodGet0, Method  methodRemoveAt0, Object oldVal, int idx)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(this, methodRemoveAt0, new Object []{Integer.valueOf(idx), oldVal}, 
                methodGet0, new Object []{Integer.valueOf(idx)});
        }
    }
    
    /**
     * The list form keeps the value in both arrays: removing "x" from 4 gives {4, "x"} and {4,
     * "x"}.
     */
    public final void logItemRemoveAt(MDFListImpl list, Method  methodGet0, Method  methodRemoveAt0, Object oldVal, int idx)
    {
        if (repository._undoManager != null
            && repository.isUndoable())
        {
            repository.enlistUndo(this, list, methodRemoveAt0, new Object []{Integer.valueOf(idx), oldVal}, 
                methodGet0, new Object []{Integer.valueOf(idx), oldVal});
        }
    }
    
    /**
     * The primitive overloads box both values and delegate to the Object form, skipping the boxing
     * when the repository's event policy is DISABLED.
     */
    public final void firePropertySet(String name, int o, int n)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            firePropertySet(name, Integer.valueOf(o), Integer.valueOf(n) );
        }
    }

    public final void firePropertySet(String name, boolean o, boolean n)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            firePropertySet(name, Boolean.valueOf(o), Boolean.valueOf(n) );
        }
    }

    protected final void firePropertySet(String name, float o, float n)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            firePropertySet(name, new Float(o), new Float(n) );
        }
    }

    protected final void firePropertySet(String name, double o, double n)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            firePropertySet(name, new Double(o), new Double(n) );
        }
    }
    
    /**
     * The event is not delivered here but handed to fireEvent, which queues it on the repository.
     * The numeric argument is the event kind, passed through unchanged.
     */
    public final void firePropertySet(String name, Object o, Object n)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            fireEvent( new MDFFeatureEvent( this, name, 
                2, o, n));
        }
    }

    /**
     * Same as the Object form but also carries the attribute kind into the event.
     */
    protected final void firePropertySet(String name, AttributeKind kind, Object o, Object n)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            fireEvent( new MDFFeatureEvent( this, name, kind,
                2, o, n));
        }
    }
    
    /**
     * Added items travel in the first value slot and removed ones in the second, with -1 as the
     * position for changes that have no index.
     */
    public final void fireItemAdd(String name, Object i)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            fireEvent( new MDFFeatureEvent( this, name, 
                5, i, null, -1));
        }
    }

    public final void fireItemRemove(String name, Object i)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            fireEvent( new MDFFeatureEvent( this, name, 
                6, null, i, -1));
        }
    }
    
    public final void fireItemAddAt(String name, Object i,  int position)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            fireEvent( new MDFFeatureEvent( this, name, 
                    8, i, null, position));
        }
    }
    
    public final void fireItemRemoveAt(String name, Object i, int position)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            fireEvent( new MDFFeatureEvent( this, name, 
                10, null, i, position));
        }
    }
    
    /**
     * The new value goes in the first slot and the old one in the second. This is the reverse of
     * firePropertySet's order, but it matches the add-first, remove-second slots of the item
     * events.
     */
    public final void fireItemSetAt(String name, Object o, Object n, int position)
    {
        if ( repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED)
        {
            fireEvent( new MDFFeatureEvent( this, name, 
                7, n, o, position));
        }
    }

    /**
     * Refusals are reported to the repository, not to this element's listeners.
     */
    protected final void fireRefuseActionObjectAccess(MDFObject obj)
    {
        this.repository.fireRefuseActionObjectAccess(obj);
    }
    
    protected final void fireRefuseActionObjectAccess(AbstractMDFObjectProxy obj)
    {
        this.repository.fireRefuseActionObjectAccess(obj);
    }
    
    protected final void fireRefuseDueNoDynamicLoadInOffline(MDFObject obj)
    {
        this.repository.fireRefuseDueNoDynamicLoadInOffline(obj);
    }
    
    /**
     * Both operation boundaries are forwarded unchanged to the repository.
     */
    protected void operationStarted() 
    {
        this.repository.operationStarted();
    }
    
    public void operationFinished()
    {
        this.repository.operationFinished();
    }
    
    /**
     * Overridable hook; by default the event is queued with repository.scheduleEvent rather than
     * passed to listeners here.
     */
    protected void fireEvent(MDFFeatureEvent e)
    {
        this.repository.scheduleEvent(e);
    }
    
    /**
     * Returns the cached snapshot when there is one. Otherwise it caches either the shared empty
     * list or a copy of the listeners passed through ucopy. The cache is shared with
     * mdfGetFeatureListeners, so whichever of the two runs first after a change decides the
     * wrapping both return.
     */
    public final synchronized List<MDFFeatureListener> mdfGetElementListeners()
    {
        if ( _listenersUCopy != null)
        {
            return _listenersUCopy;
        }
        
        if ( _listeners == null)
        {
            _listenersUCopy = Collections.emptyList();
        }
        else
        {
            _listenersUCopy = ucopy(new ArrayList<MDFFeatureListener>(_listeners));
        }
        
        return _listenersUCopy;
    }
    
    
    /**
     * Wraps a copy in Collections.unmodifiableList, so callers cannot change it and later add or
     * remove calls leave it as it was.
     */
    final synchronized List<MDFFeatureListener> mdfGetFeatureListeners()
    {
        if ( _listenersUCopy != null )
        {
            return _listenersUCopy;
        }
        
        if ( _listeners == null)
        {
            _listenersUCopy = Collections.emptyList();
        }
        else
        {
            _listenersUCopy = Collections.unmodifiableList(
                new ArrayList<MDFFeatureListener>(_listeners));
        }
        
        return _listenersUCopy;
    }

    /**
     * Reflective JMI access is not supported at this level; every attribute throws
     * InvalidCallException.
     */
    public Object refGetValue(RefObject attribute)
    {
        throw new InvalidCallException(attribute);
    }

    public void refSetValue(RefObject attribute, Object value)
    {
        throw new InvalidCallException(attribute);
    }

    // nothing to do
    protected void checkExists() {
    }

    /**
     * The reference-collection hooks are empty here, so an element that does not override them
     * contributes no references.
     */
    public void mdfGetReferences(Map<?, ?> references)
    {
    }

    protected void internalCollectMDFReferences(Collection<MDFReference> moids) {
    }

    public void mdfGetReferencesInternal(Map<String,Object> references)
    {
    }
    
    /**
     * A zero-length array can be shared freely because it has no elements to change.
     */
    protected static final Object[] OBJ0 = new Object[0];

    /**
     * Ignores both arguments unless overridden.
     */
    public void mdfSetValueByID(int id, Object value1) {
    }    

}
