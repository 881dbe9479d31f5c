/*
 * Forwards model changes from an outermost package into a GenericEventPartitionizer built around a
 * caller-supplied runner. The constructor builds the partitionizer and registers a nested visitor
 * under a per-instance id. The visitor enqueues every create, delete, attribute and relation
 * change. Calling dergisterModelChangeVisitor with the same id stops further changes from being
 * queued.
 */
package vellavex.core.mm.container;

import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.concurrent.GenericEventPartitionizer;
import vellavex.utilities.concurrent.IPartionizedRunnable;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class ModelChangeVisitorWithEventPartitionizer {

	private GenericEventPartitionizer<AbstractMDFModelChange<Object>> partitionizer;
	private MDFOutermostPackage _outermostPackage;
	/**
	 * The random UUID suffix gives each instance its own registration key, so two instances on one
	 * package do not overwrite or deregister each other.
	 */
	private final String visitorId = new StringBuilder(
			"__ModelChangeVisitorWithEventPartitionizer__") //$NON-NLS-1$
			.append(UUIDFactory.createUUID()).append("__").toString(); //$NON-NLS-1$

	/** Delay in millis passed to the partitionizer **/
	private static final int PARTITION_DELAY_MILLIS = 200;

	/** Maximum partition size **/
	private static final int MAX_PARTITION_SIZE = 2000;

	/**
	 * The partitionizer must exist before registerDelta, because the visitor receives its
	 * reference at construction and changes can arrive as soon as it is registered.
	 */
	@SuppressWarnings("unchecked")
	public ModelChangeVisitorWithEventPartitionizer(MDFOutermostPackage mdfop,
			IPartionizedRunnable<AbstractMDFModelChange<Object>> runner) {

		this._outermostPackage = mdfop;
		this.partitionizer = new GenericEventPartitionizer<AbstractMDFModelChange<Object>>(
				"ModelChangeVisitorWithEventPartitionizer", //$NON-NLS-1$
				PARTITION_DELAY_MILLIS, MAX_PARTITION_SIZE, runner, false, true);
		this._outermostPackage.registerDelta(visitorId,
				new MyModelChangeVisitor(this.partitionizer), true);

	}

	/**
	 * Removes only the registration made under this instance's visitorId; the partitionizer and
	 * runner are left untouched.
	 */
	public void dergisterModelChangeVisitor() {
		this._outermostPackage.deregisterDelta(visitorId, true);
	}

	/**
	 * Ignores the trigger argument and queues only the change object, so the runner sees changes
	 * in the order they were delivered to the visitor.
	 */
	static class MyModelChangeVisitor implements ModelChangeVisitor<Object> {

		private GenericEventPartitionizer<AbstractMDFModelChange<Object>> partitionizer;

		public MyModelChangeVisitor(
				GenericEventPartitionizer<AbstractMDFModelChange<Object>> partitionizer) {
			this.partitionizer = partitionizer;
		}

		/**
		 * Registration callbacks need no work here; the partitionizer is already set up by the
		 * constructor.
		 */
		@Override
		public void registered(MDFOutermostPackage mdfop) {
			// Nothing to do
		}

		@Override
		public void deregistered(MDFOutermostPackage pack) {
			// Nothing to do
		}

		@Override
		public void handleCreate(Object modelTrigger,
				MDFCreateChange<Object> change) {
			partitionizer.enqueueItem(change);
		}

		@Override
		public void handleDelete(Object modelTrigger,
				MDFDeleteChange<Object> change) {
			partitionizer.enqueueItem(change);
		}

		@Override
		public void handleAttributeChange(Object modelTrigger,
				MDFAttributeChange<Object> change) {
			partitionizer.enqueueItem(change);
		}

		@Override
		public void handleRelationChange(Object modelTrigger,
				MDFRelationChange<Object> change) {
			partitionizer.enqueueItem(change);
		}

	}
}
