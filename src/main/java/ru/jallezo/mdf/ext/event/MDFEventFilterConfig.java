package ru.jallezo.mdf.ext.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;

public class MDFEventFilterConfig {
public MDFEventFilterConfig(){
	this.notedProperties = new HashSet();
	this.slaveConfigs = new HashMap();
}
/**
 * The optional name only shows in toString.
 */
public MDFEventFilterConfig(String name) {
	this.name = name;
	this.notedProperties = new HashSet();
	this.slaveConfigs = new HashMap();
}
	@Override
	public String toString(){
		if(name!=null)
			return super.toString()+":"+name;
		return super.toString();
	}

    /*
    * properties whose changes are noticed by this configuration
    */
   private Set notedProperties;

   /*
    * the slave configuration <property name, MDFEventFilterConfigMap>
    */
   private Map slaveConfigs;

   private String name;

   /**
    * A noted property without a slave config still fires events but attaches no slaves.
    */
   public void noticePropertyChange(String propertyName) {
       notedProperties.add(propertyName);
   }

   /**
    * Also notes the property; registering the same property and type twice throws
    * IllegalStateException.
    */
   public void addSlaveMDFEventFilterConfig(String propertyName, Class type, MDFEventFilterConfig slaveConfig) {
       noticePropertyChange(propertyName);

       MDFEventFilterConfigMap slaveConfigMap = (MDFEventFilterConfigMap) slaveConfigs.get(propertyName);

       if (slaveConfigMap == null) {
           slaveConfigMap = new MDFEventFilterConfigMap();
           slaveConfigs.put(propertyName, slaveConfigMap);
       }

       slaveConfigMap.register(type, slaveConfig);
   }

   public void addSlaveMDFEventFilterConfig(String propertyName, MDFEventFilterConfig slaveConfig) {
       // MDFObject.class matches every MDFObject, so types registered later for the same property
       // are never selected.
       addSlaveMDFEventFilterConfig(propertyName, MDFObject.class, slaveConfig);
   }

    public void handleEvent(MDFEventFilter self, MDFFeatureEvent e) {
        // Events for properties that are not noted are dropped without firing.
        if (notedProperties.contains(e.getName())) {
            MDFEventFilterConfigMap slaveConfigMap = (MDFEventFilterConfigMap) slaveConfigs.get(e.getName());

            if (slaveConfigMap != null) {
                switch (e.getType()) {
                    case MDFFeatureEvent.PROPERTY_SET:
                        // The old value is detached before the new one is attached, so a value set
                        // to itself is removed and added again.
                        detachSlave(self, e.getName(), slaveConfigMap, (MDFObject) e.getRemovedValue());
	                    //pas de break, on passe directement dans l'add
                    case MDFFeatureEvent.ITEM_ADDED:
                    case MDFFeatureEvent.ITEM_ADDED_AT:
                        attachSlave(self, e.getName(), slaveConfigMap, (MDFObject) e.getAddedValue());

                        break;
 
                    case MDFFeatureEvent.ITEM_SET_AT:
                        detachSlave(self, e.getName(), slaveConfigMap, (MDFObject) e.getRemovedValue());
                        attachSlave(self, e.getName(), slaveConfigMap, (MDFObject) e.getAddedValue());

                        break;

                    case MDFFeatureEvent.ITEM_REMOVED:
                    case MDFFeatureEvent.ITEM_REMOVED_AT:
                        detachSlave(self, e.getName(), slaveConfigMap, (MDFObject) e.getRemovedValue());

                        break;
                }
            }
            
            // Fired after slaves are updated, so listeners see the new slave tree. Other event
            // types still fire but change no slaves.
            self.fireEvent(new MDFFeatureEvent(self, e));

        }
    }

    private void attachSlave(MDFEventFilter self, String property, MDFEventFilterConfigMap slaveConfigMap, MDFObject obj) {
        if (obj != null) {
            // Objects whose class matches no registered config get no slave filter.
            MDFEventFilterConfig slaveConfig = slaveConfigMap.get(obj);

            if (slaveConfig != null) {
	            self.addSlave(property, obj, slaveConfig);
            }
        }
    }

    private void detachSlave(MDFEventFilter self, String property, MDFEventFilterConfigMap slaveConfigMap, MDFObject obj) {
        if (obj != null) {
            if (obj != null) {
                // The lookup by class gives the same config as at attach time, so removeSlave
                // finds the filter.
                MDFEventFilterConfig slaveConfig = slaveConfigMap.get(obj);

                if (slaveConfig != null) {
	                self.removeSlave(property, obj, slaveConfig);
                }
            }
        }
    }

    /**
     * creates the slave filters for the mdfobjects currently referenced
     * by the configured properties of the filtered object
     */
    public void createSlaveMDFEventFilters(MDFEventFilter self) {
        Map.Entry slaveConfigEntry;
        Object slave;
        String property;
        MDFEventFilterConfigMap slaveConfigMap;
        Collection col;

        for (Iterator it = slaveConfigs.entrySet().iterator(); it.hasNext();) {
            slaveConfigEntry = (Map.Entry) it.next();
            property = (String) slaveConfigEntry.getKey();
            slaveConfigMap = (MDFEventFilterConfigMap) slaveConfigEntry.getValue();
            // The value may be a single MDFObject or a Collection; anything else, and
            // non-MDFObject elements, are skipped.
            slave = self.getObject().mdfGetValue(property);

            if (slave != null) {
                if (slave instanceof MDFObject) {
                    attachSlave(self, property, slaveConfigMap, (MDFObject) slave);
                } else if (slave instanceof Collection) {
                    col = (Collection) slave;

                    Iterator it2 = col.iterator();
                    // The same object twice in a collection makes addSlave throw.
                    while(it2.hasNext()){
	                    slave = it2.next();
                        if (slave instanceof MDFObject) {
	                        attachSlave(self, property, slaveConfigMap, (MDFObject) slave);
                        }
                    }
                }
            }
        }
    }
}
