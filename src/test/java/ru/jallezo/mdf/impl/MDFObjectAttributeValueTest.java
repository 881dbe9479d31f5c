package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static ru.jallezo.mdf.impl.PlanTestModel.create;

import javax.jmi.reflect.RefObject;

import org.junit.Test;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.PlanTestModel.PlanTest;

/**
 * Attribute values of objects in a generated repository (metamodel plan.xmi): an update from text
 * (MDFObjectUtil.compareAndUpdateAttributeValue) and the reset to the defaults when an object is
 * deleted (the generated cleanup).
 */
public class MDFObjectAttributeValueTest extends PlanTest {

	@Test
	public void anUnboundedIntegerIsStoredAsMinusOne() throws Exception {
		MDFOutermostPackageImpl repository = model.newRepository();
		RefObject task = create(repository, "Task", "design");

		MDFObjectUtil.compareAndUpdateAttributeValue((MDFObject) task, "effort", "*", repository.getBridge());

		assertEquals(-1, task.refGetValue("effort"));
	}

	/** cleanup() is what deleting runs on the object; a deleted object can't be read. */
	@Test
	public void cleanupResetsAChangedFlagToItsDefault() throws Exception {
		RefObject task = create(model.newRepository(), "Task", "design");
		task.refSetValue("done", true);

		((MDFObjectImpl) task).cleanup();

		assertEquals(false, task.refGetValue("done"));
	}
}
