/*
 * Runs ScheduledTask jobs on a shared scheduled pool sized to twice the processor count, and runs
 * tasks with the same tag one after another. schedule submits a task unless another started task
 * with that tag is still registered; in that case it only registers the new one. When a task
 * finishes, onFinished removes it and schedules the first registered task with the same tag, in
 * list order. Only tasks with a group key or a tag are registered, and the list is accessed under
 * the TaskScheduler class lock.
 */
package com.solnoto.chillx.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * A simple task scheduler. Each task runs at most once; tasks sharing a tag run one after another.
 * 
 */
public final class TaskScheduler {
    
    public static final Executor EXECUTOR = Executors.newScheduledThreadPool(
            Runtime.getRuntime().availableProcessors() * 2);
    
    private static Executor currentExecutor = EXECUTOR;

    private TaskScheduler() {}
    
    /**
     * Tracked tasks that have not finished yet, kept in insertion order. Access is guarded by the
     * TaskScheduler class lock.
     */
    private static final List<ScheduledTask> tasks = new ArrayList<ScheduledTask>();

    /**
     * Tag of the task running on the current thread. Set in run and cleared in onFinished for
     * tracked tasks.
     */
    private static final ThreadLocal<String> currentTag = new ThreadLocal<String>();

    /**
     * Create a task to be scheduled. Subclasses must implement doWork().
     * 
     */
    public abstract static class ScheduledTask implements Runnable {

        private String groupKey;
        private long delayMs;
        private String tag;
        private long scheduledAt;
        private boolean started;
        private Future<?> future;
        /**
         * getAndSet makes every run call after the first a no-op.
         */
        private AtomicBoolean hasRun = new AtomicBoolean();

        public ScheduledTask(String groupKey, String tag) {
            // Empty strings leave the field null, so that key does not count for tracking.
            if (!"".equals(groupKey)) {
                this.groupKey = groupKey;
            }

            if (0 > 0) {
                delayMs = 0;
                scheduledAt = System.currentTimeMillis() + 0;
            }

            if (!"".equals(tag)) {
                this.tag = tag;
            }
        }

        public abstract void doWork();

        @Override
        public void run() {
            if (!hasRun.getAndSet(true)) {
                try {
                    currentTag.set(tag);
                    doWork();
                } finally {
                    onFinished();
                }
            }
        }

        private void onFinished() {
            // Tasks with neither key were never added to tasks, so there is nothing to remove or
            // hand over.
            if (groupKey == null && tag == null) {
                return;
            }

            currentTag.set(null);
            synchronized (TaskScheduler.class) {
                tasks.remove(this);
                if (tag != null) {
                    ScheduledTask toRun = null;
                    for (int i = 0, size = tasks.size(); i < size; i++) {
                        if (tag.equals(tasks.get(i).tag)) {
                            toRun = tasks.remove(i);
                            break;
                        }
                    }

                    if (toRun != null) {
                        if (toRun.delayMs != 0) {
                            toRun.delayMs = Math.max(0, scheduledAt - System.currentTimeMillis());
                        }
                        // This thread already holds the class lock, and the synchronized schedule
                        // re-enters it. Because toRun was removed above, schedule adds it back
                        // while it waits.
                        schedule(toRun);
                    }
                }
            }
        }
    }

    public synchronized static void schedule(ScheduledTask task) {

        Future<?> future = null;
        boolean found = false;

        // Only a started task still in the list blocks a new one. Finished tasks leave the list in
        // onFinished, so a blocking task is still queued in the executor or running.
        if (task.tag != null) {
            String tag = task.tag;
            for (ScheduledTask t : tasks) {
                if (t.started && tag.equals(t.tag)) {
                    found = true;
                    break;
                }
            }
        }

        // A started task with the same tag is pending: only queue this one behind it
        if (!found) {
            task.started = true;

            // EXECUTOR comes from newScheduledThreadPool, so with the default executor delayed
            // tasks take the scheduling branch.
            if (task.delayMs > 0) {
                if (currentExecutor instanceof ScheduledExecutorService) {
                    future = ((ScheduledExecutorService) currentExecutor).schedule(task, task.delayMs,
                            TimeUnit.MILLISECONDS);
                } else {
                    throw new IllegalArgumentException("The executor set does not support scheduling");
                }
            } else {
                if (currentExecutor instanceof ExecutorService) {
                    future = ((ExecutorService) currentExecutor).submit(task);
                } else {
                    currentExecutor.execute(task);
                }
            }
        }

        // A task that has already run by this point is not registered. Registering it would leave
        // it in tasks after its onFinished had already removed it.
        if ((task.groupKey != null || task.tag != null) && !task.hasRun.get()) {
            task.future = future;
            tasks.add(task);
        }
    }

}
