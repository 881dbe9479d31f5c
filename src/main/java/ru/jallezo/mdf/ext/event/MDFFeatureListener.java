package ru.jallezo.mdf.ext.event;

import java.util.EventListener;

/**
 * Listener on the features of an MDF object (or on a whole repository): told when an element is
 * created or removed (ELEMENT_CREATED, ELEMENT_REMOVED events) and of every other change of a
 * feature (the remaining MDFFeatureEvent types). Events reach it only under the IMMEDIATE event
 * policy of the repository.
 */
public interface MDFFeatureListener
    extends EventListener
{
    /**
     * Called for every feature change except element creation and removal, which go to created and
     * removed.
     */
    public void propertyChanged(MDFFeatureEvent event);

    public void created(MDFFeatureEvent event);

    public void removed(MDFFeatureEvent event);
}
