package ru.jallezo.mdf.ext.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * class to link mdfobjects (master) with the mdfobjects referenced by their properties and listen on their events (slave)
 */
public final class MDFEventFilter implements MDFFeatureListener {
/**
 * Recursive dump of this filter and its slave tree, nested as config, then property, then slave
 * filter, adding two spaces per level.
 */
public String dump(String indent) {
	StringBuffer b = new StringBuffer();
	b.append(indent).append(super.toString()).append("\n");
	indent+="  ";
	b.append(indent).append("node=").append(node).append("\n");
	b.append(indent).append("configuration=").append(config).append("\n");
	b.append(indent).append("master=").append(master).append("\n");
	b.append(indent).append("masterProp=").append(masterProperty).append("\n");
	b.append(indent).append("slaves=").append("\n");
	String ind2 = indent+"  ";
	String ind3 = ind2+"  ";
	String ind4 = ind3+"  ";
	Iterator slaveConf_it = slaves.entrySet().iterator();
	while(slaveConf_it.hasNext()){
		Map.Entry slaveConf_entry = (Map.Entry) slaveConf_it.next();
		b.append(ind2).append(slaveConf_entry.getKey()).append("\n");
		Map props = (Map)slaveConf_entry.getValue();
		Iterator props_it = props.entrySet().iterator();
		while(props_it.hasNext()){
			Map.Entry props_entry = (Map.Entry)props_it.next();
			b.append(ind3).append(props_entry.getKey()).append("\n");
			Map instances = (Map)props_entry.getValue();
			Iterator objs_it = instances.values().iterator();
			while(objs_it.hasNext()){
				MDFEventFilter slaveFilter = (MDFEventFilter)objs_it.next();
				b.append(slaveFilter.dump(ind4));
			}
		}
	}
	return b.toString();
}
    /*
    * the config
    */
    private final MDFEventFilterConfig config;
    /*
    * the node we listen to
    */
    private final MDFObject node;
    /**
    * upper filter which 'contains' this filter
    */
    private final MDFEventFilter master;
    /**
    * property name in master object
    */
    private final String masterProperty;
    /**
    * slave filters by config, property name and referenced object
    */
    private final Map slaves = new HashMap();

    /**
     * list of the listeners on the mdfobject
     */
    private final List listeners = new ArrayList();

    /**
     * master/slave constructor
     */

    private MDFEventFilter(MDFEventFilterConfig config, MDFObject node, MDFEventFilter master, String masterProperty) {
        // All fields are set before registering and building slaves, because slave creation reads
        // the node and this filter's slave map.
        this.config = config;
        this.master = master;
        this.masterProperty = masterProperty;
        this.node = node;

        // add a listener for property changes
        this.node.addMDFFeatureListener(this);

        // Builds slaves for the currently referenced objects; each slave constructor does the
        // same, so the whole tree is built here.
        this.config.createSlaveMDFEventFilters(this);
    }

    /**
     * master only constructor
     *
     * @param config the configuration (creator of the mdfevent filters) 
     * @param node   the MDFObject to listen to
     */
    public MDFEventFilter(MDFEventFilterConfig config, MDFObject node) {
        this(config, node, null, null);
    }


    /**
     * clears the listener and its slaves
     */
    public void clear() {
        // Listeners registered on this filter are kept; only the node listener and the slave tree
        // are released.
        node.removeMDFFeatureListener(this);
        clearSlaves();
    }

    /**
     * slave creation
     */
    void addSlave(String property, MDFObject node, MDFEventFilterConfig config) {
        Map configNode_Map = (Map) slaves.get(config);
        if (configNode_Map == null) {
            configNode_Map = new HashMap();
            slaves.put(config, configNode_Map);
        }
            // there can only be one filter for a property, object pair
            Map nodeFEF_Map = (Map) configNode_Map.get(property);
            if (nodeFEF_Map == null) {
                nodeFEF_Map = new HashMap();
                configNode_Map.put(property, nodeFEF_Map);
            }

            if (nodeFEF_Map.containsKey(node)) {
                // Adding an object twice under the same config and property is an error.
                throw new IllegalStateException("object is already handled by event filter");
            } else {               
                MDFEventFilter slaveEventFilter = new MDFEventFilter(config, node, this, property);                               
                nodeFEF_Map.put(node, slaveEventFilter);
            }
    }

    /**
     * slave removal
     */
    void removeSlave(String property, MDFObject node, MDFEventFilterConfig config) {
        Map configNode_Map = (Map) slaves.get(config);

        if (configNode_Map != null) {
            {
                Map nodeFEF_Map = (Map) configNode_Map.get(property);
                if (nodeFEF_Map != null) {
                    MDFEventFilter eventFilter = (MDFEventFilter) nodeFEF_Map.remove(node);

                    if (eventFilter != null) {
                        // Releases the removed slave and, recursively, all of its own slaves.
                        eventFilter.clear();
                    } else {
                        throw new IllegalStateException("object is not handled by event filter");
                    }
                } else {
                    throw new IllegalStateException("object is not handled by event filter");
                }
            }
        } else {
            throw new IllegalStateException("object is not handled by event filter");
        }
    }

    /**
     * slave clears
     */
    void clearSlaves() {
        Iterator itConfigNodeMap;
        Iterator itNodeFEF;

        for (Iterator it = slaves.values().iterator(); it.hasNext();) {
            itConfigNodeMap = ((Map) it.next()).values().iterator();

            while (itConfigNodeMap.hasNext()) {
                itNodeFEF = ((Map) itConfigNodeMap.next()).values().iterator();

                while (itNodeFEF.hasNext()) {
                    ((MDFEventFilter) itNodeFEF.next()).clear();
                }
            }
        }

        slaves.clear();
    }

    public void addMDFFeatureListener(MDFFeatureListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeMDFFeatureListener(MDFFeatureListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public MDFObject getObject() {
        return node;
    }

    /**
     * Only the root filter, with no master, calls listeners; listeners added to a slave are never
     * called.
     */
    public void fireEvent(MDFFeatureEvent evt) {
        if (master == null) {
            Iterator it = listeners.iterator();
            while(it.hasNext()){
	            MDFFeatureListener l = (MDFFeatureListener) it.next();
	            l.propertyChanged(evt);
            }
        }else{
	        // A slave wraps the event as EVENT_FORWARDED with the property it hangs from and
	        // passes it up. An object two levels down thus reaches root listeners as
	        // EVENT_FORWARDED, wrapping EVENT_FORWARDED, wrapping PROPERTY_CHANGED, wrapping the
	        // original.
	        master.fireEvent(new MDFFeatureEvent(master, masterProperty, evt));
        }
    }

    @Override
    public void propertyChanged(MDFFeatureEvent e) {
        // All three callbacks go through the config, which decides whether the event matters.
        config.handleEvent(this, e);
    }

    @Override
    public void created(MDFFeatureEvent e) {
        config.handleEvent(this, e);
    }

    @Override
    public void removed(MDFFeatureEvent e) {
        config.handleEvent(this, e);
    }
}
