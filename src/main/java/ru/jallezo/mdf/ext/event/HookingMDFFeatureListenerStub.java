package ru.jallezo.mdf.ext.event;

import java.util.ArrayList;
import java.util.List;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;

public class HookingMDFFeatureListenerStub extends MDFFeatureListenerStub {

	private List<MDFObject> hookedObjects;

	/**
	 * The cast throws ClassCastException for a non-null object that is not an MDFObject; null is
	 * ignored.
	 */
	public void hook(RefObject aRefObject) {
		MDFObject mdfObject = (MDFObject) aRefObject;
		if (mdfObject == null)
			return;
		mdfObject.addMDFFeatureListener(this);
		// Hooking the same object twice adds it twice to the list, and one unhook removes only one
		// entry.
		addHookedObject(mdfObject);
	}

	private void addHookedObject(MDFObject mdfObject) {
		if (hookedObjects == null)
			hookedObjects = new ArrayList<MDFObject>(2);
		if (mdfObject == null)
			return;
		hookedObjects.add(mdfObject);
	}

	public void unhook(RefObject aRefObject) {
		MDFObject mdfObject = (MDFObject) aRefObject;
		if (mdfObject == null)
			return;
		mdfObject.removeMDFFeatureListener(this);
		removeHookedObject(mdfObject);
	}

	private void removeHookedObject(MDFObject mdfObject) {
		if (hookedObjects != null)
			hookedObjects.remove(mdfObject);
	}

	/**
	 * The list is dropped afterwards, so a later hook starts a new list.
	 */
	public void unhookAll() {
		if (hookedObjects != null) {
			for (MDFObject nextObject : hookedObjects) {
				nextObject.removeMDFFeatureListener(this);
			}
		}
		hookedObjects = null;
	}

}
