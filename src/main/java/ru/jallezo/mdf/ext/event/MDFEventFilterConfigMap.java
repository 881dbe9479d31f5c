package ru.jallezo.mdf.ext.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * host the configurations for each class encountered for a property
 *
 */
public class MDFEventFilterConfigMap {
    List registeredClasses = new ArrayList();
    Map configsByClass = new HashMap();

    /**
     * register class  to its config
     */
    public void register(Class class_, MDFEventFilterConfig config) {
        // A class may be registered once per map.
        if (configsByClass.containsKey(class_))
            throw new IllegalStateException("Class " + class_ + " is already registered");

        // Lookup walks the list in registration order, so subclasses must be registered before
        // their superclasses.
        registeredClasses.add(class_);
        configsByClass.put(class_, config);
    }

    /**
     * get the filter configuration of the first registered class the given class is assignable to
     */
    public MDFEventFilterConfig get(Class type) {
        Class aclass_;

        for (Iterator it = registeredClasses.iterator(); it.hasNext();) {
            aclass_ = (Class) it.next();

            // First assignable match wins: with MDFObject registered before a subtype, instances
            // of the subtype get the MDFObject config.
            if (aclass_.isAssignableFrom(type))
                return (MDFEventFilterConfig) configsByClass.get(aclass_);
        }

        return null;
    }

    /**
     * get the filter configuration matching to the object's class
     */
    public MDFEventFilterConfig get(MDFObject obj) {
        // obj must not be null; callers check this first.
        return get(((Object) obj).getClass());
    }

}
