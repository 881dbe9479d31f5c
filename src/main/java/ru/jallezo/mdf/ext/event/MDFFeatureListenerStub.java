package ru.jallezo.mdf.ext.event;

/**
 * MDFFeatureListener that ignores every event; subclasses override the callbacks they need.
 */
public class MDFFeatureListenerStub implements MDFFeatureListener {

	/**
	 * Drops the event unless a subclass overrides this callback.
	 */
	public void propertyChanged(MDFFeatureEvent event) {
	}

	public void created(MDFFeatureEvent event) {
	}

	public void removed(MDFFeatureEvent event) {
	}
}
