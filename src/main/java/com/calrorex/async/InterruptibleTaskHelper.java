/*
 * Tracks running tasks in an insertion-ordered map from id to receivers, name, creator and
 * deferred. Each entry is removed before it is settled, so resolve, reject, cancel and
 * interruption for one id act at most once through the helper. run gives the next id to both the
 * Session and the task and registers the task. It then stops the tasks it displaced and only
 * afterwards calls onStart on the new one. Map changes happen under the helper's monitor, while
 * task callbacks and settling run after the lock is released.
 */
package com.calrorex.async;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs tasks that hold named receivers. Starting a task interrupts every running task that shares
 * a receiver with it: the old task's onInterrupt runs and its promise is rejected with the
 * exception that its own creator makes from the new task's name and the shared receivers.
 * Cancelling a task's promise runs its onCancel and rejects it the same way, with the operation
 * {@link #CANCEL_OPERATION} and the task's own receivers. A task runs until it settles, through
 * its own resolve and reject or the helper's ones given its id.
 */
public class InterruptibleTaskHelper {

    /**
     * Operation name given to the creator when a task is cancelled rather than displaced by
     * another task.
     */
    public static final String CANCEL_OPERATION = "cancel";

    private final Map<String, RunningTask<?, ?>> mRunningTasks = new LinkedHashMap<>();
    /**
     * Last id handed out; ids start at "1" and rise by one for each start.
     */
    private int mLastId;

    public <D, F extends Exception, P> ProgressivePromise<D, F, P> start(
            List<String> receivers, String taskName, final Session session,
            InterruptibleProgressiveAsyncTask<D, F, P> task,
            InterruptedExceptionCreator<F> creator) {
        // The cancel override reads session.getId() when it is called; run sets that id before the
        // promise is returned.
        ProgressiveDeferredObject<D, F, P> deferred = new ProgressiveDeferredObject<D, F, P>() {
            @Override
            public void cancel() {
                cancelTask(session.getId());
            }
        };
        run(receivers, taskName, session, task, creator, deferred);
        return deferred;
    }

    /**
     * Same as the progressive start but with a plain deferred, so report with this task's id
     * delivers nothing.
     */
    public <D, F extends Exception> Promise<D, F> start(
            List<String> receivers, String taskName, final Session session,
            InterruptibleAsyncTask<D, F> task, InterruptedExceptionCreator<F> creator) {
        DeferredObject<D, F> deferred = new DeferredObject<D, F>() {
            @Override
            public void cancel() {
                cancelTask(session.getId());
            }
        };
        run(receivers, taskName, session, task, creator, deferred);
        return deferred;
    }

    private <D, F extends Exception> void run(
            List<String> receivers, String taskName, Session session,
            InterruptibleAsyncTask<D, F> task, InterruptedExceptionCreator<F> creator,
            DeferredObject<D, F> deferred) {
        Map<RunningTask<?, ?>, Set<String>> interrupted = new LinkedHashMap<>();
        synchronized (this) {
            Iterator<RunningTask<?, ?>> iterator = mRunningTasks.values().iterator();
            while (iterator.hasNext()) {
                RunningTask<?, ?> running = iterator.next();
                // A fresh set for each running task: the new receivers that the running task also
                // holds, in the new list's order. For example, new ["head","arm"] against running
                // ["arm","wheel"] gives ["arm"], so the running task is displaced with
                // interrupters ["arm"].
                Set<String> shared = new LinkedHashSet<>(receivers);
                shared.retainAll(running.mReceivers);
                if (!shared.isEmpty()) {
                    // Removed under the lock, so the displaced task's own later resolve or reject
                    // finds no entry and is ignored.
                    iterator.remove();
                    interrupted.put(running, shared);
                }
            }
            // The id is set on the session and the task before registration and onStart, so a task
            // that settles inside onStart already has a usable id.
            session.mId = String.valueOf(++mLastId);
            task.mHelper = this;
            task.mId = session.mId;
            mRunningTasks.put(session.mId,
                    new RunningTask<>(receivers, taskName, task, creator, deferred));
        }
        // Displaced tasks are handled outside the lock, each onInterrupt before its rejection, and
        // all of them before the new task's onStart.
        for (Map.Entry<RunningTask<?, ?>, Set<String>> entry : interrupted.entrySet()) {
            entry.getKey().mTask.onInterrupt();
            entry.getKey().rejectInterrupted(taskName, entry.getValue());
        }
        task.onStart();
    }

    /**
     * An unknown or finished id does nothing; otherwise onCancel runs, then the deferred is
     * rejected with CANCEL_OPERATION and a copy of the task's receivers.
     */
    private void cancelTask(String taskId) {
        RunningTask<?, ?> task;
        synchronized (this) {
            task = mRunningTasks.remove(taskId);
        }
        if (task != null) {
            task.mTask.onCancel();
            task.rejectInterrupted(CANCEL_OPERATION, new LinkedHashSet<>(task.mReceivers));
        }
    }

    /**
     * Progress for a task that has settled, or never existed, is dropped; unlike resolve and
     * reject, this lookup keeps the entry.
     */
    public void report(String taskId, Object progress) {
        RunningTask<?, ?> task;
        synchronized (this) {
            task = mRunningTasks.get(taskId);
        }
        if (task != null) {
            task.report(progress);
        }
    }

    /**
     * Removes the entry before resolving, so a later reject or cancel for the same id does
     * nothing; the result reaches the deferred through an unchecked cast to the task's done type.
     */
    public void resolve(String taskId, Object result) {
        RunningTask<?, ?> task;
        synchronized (this) {
            task = mRunningTasks.remove(taskId);
        }
        if (task != null) {
            task.resolve(result);
        }
    }

    /**
     * As resolve, removing the entry first; the failure reaches the deferred through an unchecked
     * cast to the task's failure type.
     */
    public void reject(String taskId, Exception failure) {
        RunningTask<?, ?> task;
        synchronized (this) {
            task = mRunningTasks.remove(taskId);
        }
        if (task != null) {
            task.reject(failure);
        }
    }

    /**
     * True if a running task has exactly this name and lists the receiver; settled, interrupted
     * and cancelled tasks have left the table and do not count.
     */
    public synchronized boolean isRunning(String receiver, String taskName) {
        for (RunningTask<?, ?> task : mRunningTasks.values()) {
            if (task.mName.equals(taskName) && task.mReceivers.contains(receiver)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names a task; {@code start} gives it the task's id.
     */
    public static class Session {

        /**
         * Volatile because run writes it under the helper's lock, while cancel reads it through
         * getId without that lock, possibly on another thread.
         */
        private volatile String mId;

        public String getId() {
            return mId;
        }
    }

    public interface InterruptedExceptionCreator<F extends Exception> {

        /**
         * Given the new task's name, or CANCEL_OPERATION, and the receivers behind the stop; the
         * exception it returns rejects the stopped task.
         */
        F createInterruptedException(String interruptionOperation, Set<String> interrupters);
    }

    /**
     * A table entry; it keeps everything needed to interrupt or settle a task, even after the task
     * has left the table.
     */
    private static final class RunningTask<D, F extends Exception> {

        final List<String> mReceivers;
        final String mName;
        final InterruptibleAsyncTask<D, F> mTask;
        final InterruptedExceptionCreator<F> mCreator;
        final DeferredObject<D, F> mDeferred;

        RunningTask(List<String> receivers, String name, InterruptibleAsyncTask<D, F> task,
                    InterruptedExceptionCreator<F> creator, DeferredObject<D, F> deferred) {
            mReceivers = receivers;
            mName = name;
            mTask = task;
            mCreator = creator;
            mDeferred = deferred;
        }

        void rejectInterrupted(String operation, Set<String> interrupters) {
            mDeferred.reject(mCreator.createInterruptedException(operation, interrupters));
        }

        @SuppressWarnings("unchecked")
        void report(Object progress) {
            // Only a deferred from the progressive start can carry progress; for a plain deferred
            // the value is dropped.
            if (mDeferred instanceof ProgressiveDeferredObject) {
                ((ProgressiveDeferredObject<D, F, Object>) mDeferred).notifyProgress(progress);
            }
        }

        @SuppressWarnings("unchecked")
        void resolve(Object result) {
            mDeferred.resolve((D) result);
        }

        @SuppressWarnings("unchecked")
        void reject(Exception failure) {
            mDeferred.reject((F) failure);
        }
    }
}
