package ru.jallezo.mdf.impl;

import java.util.HashMap;

/**
 * A map from original to clone objects that also carries the clone environment it belongs to. put
 * just passes through to HashMap.
 */
class MDFObjectImplCloneEnvironmentClosure2 extends HashMap<MDFObjectImpl, MDFObjectImpl> {

        final MDFObjectImpl.CloneEnvironment environment;

        MDFObjectImplCloneEnvironmentClosure2(MDFObjectImpl.CloneEnvironment environment) {
            super();
            this.environment = environment;
        }

        @Override
        public MDFObjectImpl put(MDFObjectImpl key, MDFObjectImpl value) {
            return super.put(key, value);
        }
    }
