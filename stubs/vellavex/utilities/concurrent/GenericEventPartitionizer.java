// Stand-in for the outside library vellavex.utilities.concurrent (not served by any registry): GenericEventPartitionizer, written from its callers.
package vellavex.utilities.concurrent;

import vellavex.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects items (events) and hands them to a runner in partitions: a partition is handed over
 * when no item came for the given delay, or at once when it reaches the maximum size. The runner
 * is called by a worker thread of the partitionizer, or, when it is to run synchronously, by the
 * thread whose item completes the partition (a partition that is waiting for the delay is then
 * handed over by the worker). Partitions are handed over one at a time.
 */
public class GenericEventPartitionizer<T_Item> {

	private final String name;
	private final long delayMillis;
	private final int maxPartitionSize;
	private final IPartionizedRunnable<T_Item> runner;
	private final boolean runSynchronously;
	private final boolean daemon;

	private final Object lock = new Object();
	private final Object runLock = new Object();
	private List<T_Item> pending = new ArrayList<T_Item>();
	private long lastEnqueueTime;
	private Thread worker;

	/**
	 * @param name names the worker thread
	 * @param delayMillis the quiet time after which the collected items are handed over
	 * @param maxPartitionSize the most items in one partition
	 * @param runSynchronously true to call the runner for a full partition in the enqueuing thread
	 * @param daemon whether the worker thread is a daemon thread
	 */
	public GenericEventPartitionizer(String name, int delayMillis, int maxPartitionSize, IPartionizedRunnable<T_Item> runner, boolean runSynchronously,
			boolean daemon) {
		this.name = name;
		this.delayMillis = Math.max(0, delayMillis);
		this.maxPartitionSize = Math.max(1, maxPartitionSize);
		this.runner = runner;
		this.runSynchronously = runSynchronously;
		this.daemon = daemon;
	}

	/**
	 * Adds an item to the current partition.
	 */
	public void enqueueItem(T_Item item) {
		List<T_Item> full = null;
		synchronized (lock) {
			pending.add(item);
			lastEnqueueTime = System.currentTimeMillis();
			if (pending.size() >= maxPartitionSize) {
				if (runSynchronously) {
					full = pending;
					pending = new ArrayList<T_Item>();
				} else {
					lock.notifyAll();
				}
			}
			startWorker();
		}
		if (full != null) {
			runPartition(full);
		}
	}

	private void startWorker() {
		if (worker != null && worker.isAlive()) {
			return;
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, name);
		worker.setDaemon(daemon);
		worker.start();
	}

	private void work() {
		while (true) {
			List<T_Item> partition;
			synchronized (lock) {
				try {
					while (true) {
						if (pending.isEmpty()) {
							// nothing to do: the worker ends and is started again by the next item
							worker = null;
							return;
						}
						long waited = System.currentTimeMillis() - lastEnqueueTime;
						if (pending.size() >= maxPartitionSize || waited >= delayMillis) {
							break;
						}
						lock.wait(delayMillis - waited);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					worker = null;
					return;
				}
				if (pending.size() > maxPartitionSize) {
					partition = new ArrayList<T_Item>(pending.subList(0, maxPartitionSize));
					pending = new ArrayList<T_Item>(pending.subList(maxPartitionSize, pending.size()));
				} else {
					partition = pending;
					pending = new ArrayList<T_Item>();
				}
			}
			runPartition(partition);
		}
	}

	private void runPartition(List<T_Item> partition) {
		synchronized (runLock) {
			try {
				runner.run(partition);
			} catch (RuntimeException e) {
				Log.logException("the runner of {0} failed on a partition of {1} items", e, name, partition.size());
			}
		}
	}
}
