/*
 * Checks two cases in which the listener registered on a MOF repository keeps a change out of its
 * delta model: changes made after setDisabled, and the restoring of an object by undo. Each test
 * creates its objects before registerDelta and only then deletes, creates or undoes. It then reads
 * the removed, created and changed collections of the delta model.
 */
package vellavex.mdf.mdfdeltamodel.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.jmi.model.MofClass;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.Test;

import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.mdfdeltamodel.MDFDeltamodel;

/**
 * What the delta model listener leaves out of the delta model: changes while it is disabled and
 * changes made by undo.
 */
public class MDFDeltamodelListenerTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own repository,
	 * delta model and listener, and the listener writes into this deltaModel.
	 */
	private final MOFModelPackageImpl repository = new MOFModelPackageImpl();
	private final MDFDeltamodel deltaModel = new MDFDeltamodel();
	private final MDFDeltamodelListener listener = new MDFDeltamodelListener(deltaModel);

	/**
	 * Creates a public class named A with the given UUID and generates its XMI id before returning
	 * it; every object made here has the same name and differs only by UUID.
	 */
	private MofClass storedClass(String uuid) {
		MofClass mofClass = repository.getMofClass().createMofClass("A", null, false, false, false, VisibilityKindEnum.PUBLIC_VIS, false);
		mofClass.setUUID(uuid);
		((MDFObjectImpl) mofClass).mdfGenXmiId();
		return mofClass;
	}

	@Test
	public void disabledListenerRecordsNothing() {
		MofClass removed = storedClass("c1|a#1");
		// The object already exists when the listener is registered, so only the later changes can
		// reach the delta model.
		repository.registerDelta("delta", listener, false);

		// Both a deletion and a creation follow, and the assertions expect neither to be recorded
		// and existContent to report nothing.
		listener.setDisabled();
		removed.refDelete();
		storedClass("c1|b#1");

		assertFalse(deltaModel.existContent());
		assertTrue(deltaModel.getUUIDToRemovedObjectData().isEmpty());
		assertTrue(deltaModel.getUUIDsOfCreatedObjects().isEmpty());
	}

	@Test
	public void objectBroughtBackByUndoStaysRecordedAsRemoved() throws Exception {
		MDFUndoManager undoManager = new MDFUndoManager();
		repository.addUndoManager(undoManager);
		MofClass removed = storedClass("c1|a#1");
		// The creation is closed into its own undo step, so the single undo below takes back the
		// deletion, as the check on refIsRemoved expects.
		undoManager.endStep();
		repository.registerDelta("delta", listener, false);

		removed.refDelete();
		// undo returns true when it reverted a step; the object is back, yet the delta model keeps
		// its removal keyed by the UUID and records no creation or change for the restoring.
		assertTrue(undoManager.undo());

		assertFalse(removed.refIsRemoved());
		assertEquals(Collections.singleton("c1|a#1"), deltaModel.getUUIDToRemovedObjectData().keySet());
		assertTrue(deltaModel.getUUIDsOfCreatedObjects().isEmpty());
		assertTrue(deltaModel.getUUIDsOfChangedObjects().isEmpty());
	}
}
