package ru.jallezo.mdf.ext.event;

import java.util.EventListener;

/**
 * Told when a replacement of one context UUID by another is added to or removed from a repository.
 */
public interface IMDFContextMappingChangedListener extends EventListener {

    /**
     * Called for both additions and removals; hasBeenAdded on the event tells them apart.
     */
    public void contextMappingChanged(MDFContextMappingEvent event);
}
