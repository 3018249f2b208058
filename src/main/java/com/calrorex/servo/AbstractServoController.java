/*
 * Base class for servo controllers that turns rotate and release calls into interruptible tasks
 * and passes rotation events to listeners on the main thread. Every servo id becomes a receiver
 * named with the "servo-" prefix. A task named "rotate" or "release" is then started for those
 * receivers through one shared InterruptibleTaskHelper. Subclasses do the hardware work in
 * startRotating, stopRotating and doRelease, and finish a rotation by calling
 * reportRotatingProgress, resolveRotating or rejectRotating with the session id they were given.
 * Listeners sit in a map from servo id to list that is guarded by its own lock, and each notify
 * method posts one callback per matching listener to the main looper.
 */
package com.calrorex.servo;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.InterruptibleAsyncTask;
import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractServoController implements ServoController {

    /**
     * Receiver names are this prefix plus the servo id, so servo "3" becomes "servo-3"; isRotating
     * must build the same string to find a running task.
     */
    static final String TASK_RECEIVER_SERVO_PREFIX = "servo-";

    private static final String TASK_NAME_ROTATE = "rotate";
    private static final String TASK_NAME_RELEASE = "release";

    /**
     * A single helper tracks every rotate and release task this controller starts, keyed by
     * receiver and task name, which is how isRotating looks them up.
     */
    final InterruptibleTaskHelper mInterruptibleTaskHelper = new InterruptibleTaskHelper();

    /**
     * Maps servo id to its listeners; every read and write happens inside synchronized
     * (mListeners).
     */
    private final HashMap<String, List<RotationListener>> mListeners = new HashMap<>();
    /**
     * Callbacks are posted here, so listeners run on the main thread whichever thread reported the
     * event.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public ProgressivePromise<Void, ServoException, RotationProgress> rotate(
            final RotationOption option) {
        // A single option becomes a one-element series, so single and serial rotations share the
        // same task setup.
        return rotateSerially(Collections.singletonList(option));
    }

    @Override
    public ProgressivePromise<Void, ServoException, RotationProgress> rotateSerially(
            final List<RotationOption> optionSeries) {
        // One receiver per option in series order, so a series that moves the same servo twice
        // lists that receiver twice.
        LinkedList<String> taskReceivers = new LinkedList<>();
        for (RotationOption option : optionSeries) {
            taskReceivers.add(TASK_RECEIVER_SERVO_PREFIX + option.getServoId());
        }

        // The session is created before start so its id can be captured by the callbacks; that id
        // is the taskId subclasses must later pass to report, resolve or reject.
        final InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        return mInterruptibleTaskHelper.start(
                taskReceivers,
                TASK_NAME_ROTATE,
                session,
                new InterruptibleProgressiveAsyncTask<Void, ServoException, RotationProgress>() {

                    @Override
                    protected void onStart() {
                        // The subclass gets the full series and the session id, and is expected to
                        // finish the task later through resolveRotating or rejectRotating with
                        // that same id.
                        startRotating(session.getId(), optionSeries);
                    }

                    @Override
                    protected void onInterrupt() {
                        // Interruption and cancellation both stop the physical rotation using the
                        // same session id.
                        stopRotating(session.getId());
                    }

                    @Override
                    protected void onCancel() {
                        stopRotating(session.getId());
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<ServoException>() {

                    @Override
                    public ServoException createInterruptedException(
                            String interruptionOperation,
                            Set<String> interrupters) {
                        // Interruptions use code -20; with operation "release" and interrupters
                        // {"servo-1"} the message reads "Interrupted by release([servo-1])".
                        return new ServoException(
                                -20,
                                "Interrupted by " + interruptionOperation + "(" + interrupters + ")"
                        );
                    }
                }
        );
    }

    protected abstract void startRotating(String taskId, List<RotationOption> optionSeries);

    protected abstract void stopRotating(String taskId);

    /**
     * Forwards progress to the rotate task whose session id matches taskId.
     */
    protected void reportRotatingProgress(String taskId, RotationProgress progress) {
        mInterruptibleTaskHelper.report(taskId, progress);
    }

    protected void resolveRotating(String taskId) {
        // Resolves with null because the promise's value type is Void.
        mInterruptibleTaskHelper.resolve(taskId, null);
    }

    protected void rejectRotating(String taskId, ServoException e) {
        mInterruptibleTaskHelper.reject(taskId, e);
    }

    @Override
    public boolean isRotating(String servoId) {
        return mInterruptibleTaskHelper.isRunning(
                TASK_RECEIVER_SERVO_PREFIX + servoId, TASK_NAME_ROTATE);
    }

    @Override
    public Promise<Void, ServoException> release(String servoId) {
        return release(Collections.singletonList(servoId));
    }

    @Override
    public Promise<Void, ServoException> release(final List<String> servoIds) {
        LinkedList<String> taskReceivers = new LinkedList<>();
        for (String servoId : servoIds) {
            taskReceivers.add(TASK_RECEIVER_SERVO_PREFIX + servoId);
        }

        final InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        // Release uses its own task name, so isRotating, which only asks about "rotate", does not
        // report a servo as rotating while it is being released.
        return mInterruptibleTaskHelper.start(
                taskReceivers,
                TASK_NAME_RELEASE,
                session,
                new InterruptibleAsyncTask<Void, ServoException>() {

                    @Override
                    protected void onStart() {
                        // doRelease runs synchronously inside onStart, so the promise is settled
                        // before onStart returns; no onInterrupt or onCancel is overridden, so
                        // nothing is stopped during a release.
                        try {
                            doRelease(servoIds);
                            resolve(null);
                        } catch (ServoException e) {
                            reject(e);
                        }
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<ServoException>() {

                    @Override
                    public ServoException createInterruptedException(
                            String interruptionOperation,
                            Set<String> interrupters) {
                        return new ServoException(
                                -20,
                                "Interrupted by " + interruptionOperation + "(" + interrupters + ")"
                        );
                    }
                }
        );
    }

    protected abstract void doRelease(List<String> servoIds) throws ServoException;

    /**
     * State codes 0, 1 and 2 must match the cases handled in notifyRotationLocked.
     */
    protected void notifyRotationBegan(List<ServoDevice> servoDevices) {
        synchronized (mListeners) {
            Iterator<ServoDevice> iterator = servoDevices.iterator();
            ServoEvent servoEvent = new ServoEvent.Builder(0)
                    .setServoDeviceList(servoDevices)
                    .build();
            notifyRotationLocked(iterator, servoEvent);
        }
    }

    protected void notifyRotating(Map<ServoDevice, RotationProgress> progressMap) {
        synchronized (mListeners) {
            // Only the map's keys are used to find listeners, but each listener receives the whole
            // progress map, including entries for servos it did not register for.
            Iterator<ServoDevice> iterator = progressMap.keySet().iterator();
            ServoEvent servoEvent = new ServoEvent.Builder(1)
                    .setRotationProgressMap(progressMap)
                    .build();
            notifyRotationLocked(iterator, servoEvent);
        }
    }

    protected void notifyRotationEnded(List<ServoDevice> servoDevices) {
        synchronized (mListeners) {
            Iterator<ServoDevice> iterator = servoDevices.iterator();
            ServoEvent servoEvent = new ServoEvent.Builder(2)
                    .setServoDeviceList(servoDevices)
                    .build();
            notifyRotationLocked(iterator, servoEvent);
        }
    }

    /**
     * Callers must hold mListeners; a listener registered for several servos in the event gets one
     * posted callback per matching servo, and all of them carry the same event object.
     */
    private void notifyRotationLocked(Iterator<ServoDevice> iterator, final ServoEvent servoEvent) {
        while (iterator.hasNext()) {
            ServoDevice servoDevice = iterator.next();
            List<RotationListener> listeners = mListeners.get(servoDevice.getId());
            if (listeners == null) {
                continue;
            }
            for (final RotationListener listener : listeners) {
                // The Runnable runs later on the main thread, after the lock is released, so
                // listener callbacks never run while mListeners is held.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 0: began, 1: rotating, 2: ended
                        switch (servoEvent.getState()) {
                            case 0:
                                listener.onRotationBegan(servoEvent.getServoDeviceList());
                                break;
                            case 1:
                                listener.onRotating(servoEvent.getRotationProgressMap());
                                break;
                            case 2:
                                listener.onRotationEnded(servoEvent.getServoDeviceList());
                                break;
                            // Any other state is silently ignored.
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * The listener is added once per servo id without checking for duplicates, so registering it
     * twice for the same servo makes it fire twice per event.
     */
    @Override
    public void registerRotationListener(RotationListener rotationListener,
                                         Collection<String> servoIdList) {
        synchronized (mListeners) {
            for (String servoId : servoIdList) {
                List<RotationListener> listeners = mListeners.get(servoId);
                if (listeners == null) {
                    listeners = new LinkedList<>();
                    mListeners.put(servoId, listeners);
                }
                listeners.add(rotationListener);
            }
        }
    }

    @Override
    public void unregisterRotationListener(RotationListener rotationListener) {
        synchronized (mListeners) {
            Iterator<Map.Entry<String, List<RotationListener>>> mapIterator =
                    mListeners.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Map.Entry<String, List<RotationListener>> entry = mapIterator.next();
                Iterator<RotationListener> listIterator = entry.getValue().iterator();
                while (listIterator.hasNext()) {
                    RotationListener listened = listIterator.next();
                    if (listened == rotationListener) {
                        listIterator.remove();
                    }
                }

                if (entry.getValue().isEmpty()) {
                    mapIterator.remove();
                }
            }
        }
    }
}
