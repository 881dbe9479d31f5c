package ru.jallezo.mdf.ext;

/**
 * This enum provides the different tags that can be tagged to features or classes.
 */
public enum MDFTag {
    /**
     * Identifies the object type as the name attribute.
     */
    IS_NAME_ATTRIBUTE("IsNameAttribute"),

    /**
     * Defines the IB or OB of the context.
     */
    IS_PRIO_B("isPrioB"), //$NON-NLS-1$
    COMPLEX_TYPE("ComplexType"), //$NON-NLS-1$
    TYPE_OF("isTypeOf"), REQUIRES_CHECKIN("requiresCheckIn"), //$NON-NLS-1$ //$NON-NLS-2$
    GENERIC_VERSION_OBJECT("isGenericVersionObject"), //$NON-NLS-1$
    FORCE_CONTAINED_TO_NON_VERSION_OBJECT("forceContainedToNonVersionObject"), //$NON-NLS-1$
    COPYABLE("copyable"), MOVEABLE("moveable"), DELETEABLE("deleteable"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    REUSEABLE("reuseable"), HOOKABLE("hookable"), CONSTRAINT("constraint"), PROPAGATE("propagate"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    UNIT("unit"), UNIT_RELATION("unitRelation"), //$NON-NLS-1$ //$NON-NLS-2$
    CHILDREN_ALWAYS_MOVEABLE("ChildrenAlwaysMoveable"), //$NON-NLS-1$

    FORCE_COPY_CONTEXT("forceCopyContext"), //$NON-NLS-1$
    LINKED_WITH("LinkedWith"), //$NON-NLS-1$
    AUTO_VALUE_ID("AutoValue.ID"), AUTO_VALUE_CREATION("AutoValue.Creation"), AUTO_VALUE_LAST_MODIFICATION("AutoValue.LastModification"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    INTERNAL("internal"), DELETE_NEXT_VERSION("deleteNextVersion"), //$NON-NLS-1$ //$NON-NLS-2$
    LAZY_FEATURE("lazyFeature"), MODEL_ROOT("modelRoot"), //$NON-NLS-1$ //$NON-NLS-2$
    SET_ATTRIBUTE_RETURN_VALUE("setAttributeReturnValue"), //$NON-NLS-1$
    DYNAMIC_LOAD_STRATEGY("dynamicLoadStrategy"), //$NON-NLS-1$
    SYNC_CONTEXT_ONLY("syncContextOnly"), REQUIRES_SHARED_LOCK("requiresSharedLock"), //$NON-NLS-1$ //$NON-NLS-2$
    USE_RIGHT_OF_OPPOSITE_ROLE("useRightOfOppositeRole"), CONTEXT_FREEZING_POINT("contextFreezingPoint"), //$NON-NLS-1$ //$NON-NLS-2$
    STRUCTURED_SYNC("structuredSync"), //$NON-NLS-1$
    IGNORE_LOCK_STATE_FOR_REMOVE("ignoreLockStateForRemove"), REUSAGE_RELATION("reusageRelation"), CONTEXT_SENSITIVE("contextSensitive"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    IS_ORDER_RELEVANT("isOrderRelevant"), //$NON-NLS-1$
    FORCE_ATTRIBUTE_COPY_CONTEXT("forceAttributeCopyContext"), //$NON-NLS-1$
    DENY_ATTRIBUTE_COPY_CONTEXT("denyAttributeCopyContext"), //$NON-NLS-1$
    // --------------------------
    // Reuse Unit Tags:

    RU_TAG("ReuseUnit"), RU_NODE_AGGREGATION("NodeAggregation"), //$NON-NLS-1$ //$NON-NLS-2$
    RU_CORE_AGGREGATION("CoreAggregation"), //$NON-NLS-1$
    RU_BOUNDARY_AGGREGATION("BoundaryAggregation"), RU_CORE_INTEGRATION("CoreIntegration"), //$NON-NLS-1$ //$NON-NLS-2$
    RU_BOUNDARY_INTEGRATION("BoundaryIntegration"), RU_CONTAINED_REUSE_UNITS("ContainedReuseUnits"), //$NON-NLS-1$ //$NON-NLS-2$
    RU_CORE_TO_INTEGRATE("CoreToIntegrate"), RU_BOUNDARY_TO_INTEGRATE("BoundaryToIntegrate"), //$NON-NLS-1$ //$NON-NLS-2$
    RU_AGGREGATION_CONTAINER("AggregationContainer"), //$NON-NLS-1$
    RU_TRACE_TO_ORIGIN_REUSE_UNIT("TraceToOriginReuseUnit"), RU_ORIGIN_REUSE_UNIT("OriginReuseUnit"), //$NON-NLS-1$ //$NON-NLS-2$
    RU_CORE_INTEGRATION_OWNER("CoreIntegrationOwner"), //$NON-NLS-1$
    RU_BOUNDARY_INTEGRATION_OWNER("BoundaryIntegrationOwner"), RU_TO_CONNECT("ToConnect"), //$NON-NLS-1$ //$NON-NLS-2$
    RU_TO_INTEGRATE("ToIntegrate");//$NON-NLS-1$


    /**
     * Each constant keeps the exact string form of its tag; several differ from the constant name
     * in case and spelling, e.g. AUTO_VALUE_ID is "AutoValue.ID".
     */
    private String _tagName;

    MDFTag(String tagName) {
        this._tagName = tagName;
    }

    public String getTagName() {
        return _tagName;
    }

    /**
     * Matches the external tag name first, e.g. "isPrioB" gives IS_PRIO_B, and only then falls
     * back to the constant name, so "IS_PRIO_B" also works.
     */
    public static MDFTag valueOfTagId(String tagID) {
        MDFTag[] items = values();
        for (MDFTag item : items) {
            // Comparison is case-sensitive, so "isnameattribute" does not match IS_NAME_ATTRIBUTE
            // here and reaches the fallback below.
            if (item.getTagName().equals(tagID)) {
                return item;
            }
        }

        // Throws IllegalArgumentException when neither a tag name nor a constant name matches, and
        // NullPointerException for a null tagID.
        return valueOf(tagID);
    }
}
