/*
 * Keeps a volatile map from model objects to values and follows every change to it with a save
 * step. Each put, silentPut, remove, silentRemove and clear ends with saveMap. Here saveMap and
 * readMap do nothing and serve as hooks for subclasses, and readMap runs once at the end of
 * construction. Mapped keys carry a FeatureListener that saves again when their xmiid changes. A
 * DeltaListener registered with the repository drops keys whose objects have been removed from the
 * model.
 */
package vellavex.mdf.filesupport.workingdir;

import vellavex.core.mm.container.MDFAttributeChange;
import vellavex.core.mm.container.MDFCreateChange;
import vellavex.core.mm.container.MDFDeleteChange;
import vellavex.core.mm.container.MDFRelationChange;
import vellavex.core.mm.container.ModelChangeVisitor;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.event.MDFFeatureEvent;
import ru.jallezo.mdf.ext.event.MDFFeatureListener;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFVolatileMapImpl;

public class GlobalFileWorkspaceVolatileMap extends MDFVolatileMapImpl {

	private ModelChangeVisitor<Object> deltaListener = null;
	protected MDFOutermostPackageImpl _repository;
	private FeatureListener featureListener;

	/**
	 * Removes deleted objects from the map.
	 */
	class DeltaListener implements ModelChangeVisitor<Object> {

	   @Override
		public void handleCreate(final Object eventContext, final MDFCreateChange<Object> createChange) {
			return;
		}

		@Override
		public void handleDelete(final Object eventContext, final MDFDeleteChange<Object> deleteChange) {
			MDFObject source = (MDFObject) deleteChange._source;
			// Only keys whose objects are already removed from the model are dropped; remove also
			// detaches the feature listener and saves.
			if (getMap().containsKey(source) && source.mdfIsRemoved()) {
				remove(source);
			}
		}

	   @Override
		public void handleAttributeChange(final Object eventContext, final MDFAttributeChange<Object> change) {
			MDFObject source = (MDFObject) change._source;
			// An xmiid change on a key whose object is removed is handled like a delete.
			if (getMap().containsKey(source) && change._attributeName.equals("xmiid")) {
			   if (source.mdfIsRemoved()) {
			   remove(source);
			   }
			}
		}

	   @Override
		public void handleRelationChange(final Object eventContext, final MDFRelationChange<Object> relationChange) {
			return;
		}

		@Override
		public void registered(final MDFOutermostPackage outermostPackage) {
		}

		@Override
		public void deregistered(final MDFOutermostPackage outermostPackage) {
		}

	}

	/**
	 * Saves the map when the xmiid of a not removed object changes.
	 */
	class FeatureListener implements MDFFeatureListener {

		public void created(final MDFFeatureEvent event) {
			return;
		}

		public void removed(final MDFFeatureEvent event) {
			return;
		}

		@Override
		public void propertyChanged(final MDFFeatureEvent event) {
			Object eventSource = event.getSource();
			if (eventSource instanceof MDFObject) {
			   if( (!((MDFObject) eventSource).mdfIsRemoved()) && event.getProperty() != null) {
				   if (event.getProperty().equals("xmiid")) {
		               saveMap();
				   }
			   }
			}

		}
	}

	public GlobalFileWorkspaceVolatileMap(final MDFOutermostPackageImpl repository, final String mapName) {
		super(repository, mapName);
		_repository = repository;
		deltaListener = new DeltaListener();
		featureListener = new FeatureListener();
		_repository.registerDelta(mapName, deltaListener, false);
		// This runs a subclass override before the subclass constructor body;
		// PersonalFileWorkspaceVolatileMap fills the map from its file here.
		readMap();
	}


	@Override
	public Object remove(final MDFObject source) {
		Object removedObject = null;
		// The map removal and its event are bracketed by operationStarted and operationFinished,
		// and the finally block closes the operation even if firing the event throws.
		_repository.operationStarted();
		try {
            removedObject = getMap().remove(source);
			if (needEvent((MDFObjectImpl)source)) {
				// The event carries the old value and an empty string as the new value, and it is
				// fired only if a value was actually mapped.
				if (removedObject != null) {
					firePropertySet(source, getMapName(), removedObject, "");
				}
			}
		} finally {
			_repository.operationFinished();
		}
        // Detaching the listener and saving happen after the operation has finished, and they also
        // happen when no value was removed.
        source.removeMDFFeatureListener(getFeatureListener());
		saveMap();
		return removedObject;
	}

	@Override
	public Object put(final MDFObject source, final Object value) {
		Object putResult = super.put(source, value);
		// The key is listened to so that a later xmiid change triggers another save.
		source.addMDFFeatureListener(getFeatureListener());
		saveMap();
		return putResult;
	}

	@Override
	public Object silentPut(final MDFObject key, final Object value) {
		Object putResult = super.silentPut(key, value);
		key.addMDFFeatureListener(featureListener);
		saveMap();
		return putResult;
	}
	
	@Override
	public Object silentRemove(MDFObject key) {
		Object removeResult = super.silentRemove(key);
		key.removeMDFFeatureListener(getFeatureListener());
		saveMap();
		return removeResult;
	}
	
	
	@Override
	public void clear() {
		super.clear();
        saveMap();
		
	}

	protected void saveMap() {}

	protected void readMap() {}

	/**
	 * Creates the listener on first use if the field is still null; remove, put and silentRemove
	 * go through this method, while silentPut reads the field directly.
	 */
	protected MDFFeatureListener getFeatureListener() {
		if (featureListener == null) {
			featureListener = new FeatureListener();
		}
		return featureListener;
	}
}
