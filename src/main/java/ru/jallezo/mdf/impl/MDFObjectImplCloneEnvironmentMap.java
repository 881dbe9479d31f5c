package ru.jallezo.mdf.impl;

import java.util.HashMap;

/**
 * A map between original and clone objects that also carries the clone environment it belongs to. put
 * just passes through to HashMap.
 */
class MDFObjectImplCloneEnvironmentMap extends HashMap<MDFObjectImpl, MDFObjectImpl> {

        /**
         * The clone environment this map serves; fixed for the lifetime of the map.
         */
        final MDFObjectImpl.CloneEnvironment environment;

        MDFObjectImplCloneEnvironmentMap(MDFObjectImpl.CloneEnvironment environment) {
            super();
            this.environment = environment;
        }

        @Override
        public MDFObjectImpl put(MDFObjectImpl key, MDFObjectImpl value) {
            // Plain HashMap behaviour: a second put for the same original replaces its clone and
            // returns the clone stored before.
            return super.put(key, value);
        }
    }
