/*
 * Exercises StubServoDriver under Robolectric, moving the main looper's clock forward so that
 * rotations, interruptions, cancellation, releases and listener callbacks happen in a fixed order.
 * Each test gets promises from the driver, moves time forward with advance or settles them with
 * Await, then checks angles, rotating flags and recorded progress strings. JUnit builds a new
 * instance for each test, so each test starts from a freshly constructed driver that knows servos
 * 1 to 3, while id 9 is unknown to it.
 */
package com.calrorex.servo;

import android.os.Looper;

import com.calrorex.async.ProgressCallback;
import com.calrorex.async.Promise;
import com.calrorex.stubs.StubServoDriver;
import com.calrorex.testutil.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServoControllerTest {

    /**
     * Only ids 1, 2 and 3 exist on this driver; tests use 9 to trigger its no-servo failure.
     */
    private final StubServoDriver driver = new StubServoDriver("1", "2", "3");

    /**
     * Moves the main looper's clock forward and runs every task due by then, which is what drives
     * the stub's timed rotation steps.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rotatesSeriallyWithProgressHoldingEachServoUntilDone() {
        final List<String> progress = new ArrayList<>();
        Promise<Void, ServoException> promise = driver.rotateSerially(Arrays.asList(
                new RotationOption("1", 90, 300), new RotationOption("2", 30, 200)))
                .progress(new ProgressCallback<RotationProgress>() {
                    @Override
                    public void onProgress(RotationProgress p) {
                        progress.add(p.getServoId() + ":" + p.getAngle());
                    }
                });
        // Both servos count as rotating as soon as the serial task starts, even though servo 2
        // waits its turn, so a task holds all its servos from the start.
        assertTrue(driver.isRotating("1") && driver.isRotating("2"));
        assertFalse(driver.isRotating("3"));
        advance(1000);
        Await.done(promise);
        // The expected string fits one report per 100 ms: 90 degrees over 300 ms gives 30, 60, 90,
        // and 30 degrees over 200 ms gives 15, 30.
        assertEquals("[1:30, 1:60, 1:90, 2:15, 2:30]", progress.toString());
        assertFalse(driver.isRotating("1") || driver.isRotating("2"));
    }

    @Test
    public void newTasksInterruptOnlyTheTasksSharingTheirServosAndStopThem() {
        Promise<Void, ServoException> first = driver.rotate(new RotationOption("1", 90, 1000));
        Promise<Void, ServoException> other = driver.rotate(new RotationOption("2", 90, 500));
        // After 300 ms, servo 1 is partway to 90 and servo 2 is partway to its target.
        advance(300);
        // This task shares servo 1 with first but not servo 2, so only first is interrupted, and
        // the message names the interrupting call and its servos.
        Promise<Void, ServoException> second = driver.rotateSerially(Arrays.asList(
                new RotationOption("3", 10, 100), new RotationOption("1", 45, 100)));
        assertInterrupted("Interrupted by rotate([servo-1])", first);
        // Releasing servos 1 and 3 interrupts second, which holds both of them, before servo 3 has
        // moved.
        Await.done(driver.release(Arrays.asList("1", "3")));
        assertInterrupted("Interrupted by release([servo-1, servo-3])", second);

        // An interrupted task stops the hardware, so servo 1 keeps the angle it had when
        // interrupted however much time passes.
        int stoppedAt = driver.getAngle("1");
        advance(2000);
        assertEquals(stoppedAt, driver.getAngle("1"));
        assertEquals(0, driver.getAngle("3"));
        // other never shared a servo, so it runs on to its full 90 degrees.
        Await.done(other);
        assertEquals(90, driver.getAngle("2"));
    }

    @Test
    public void cancelStopsTheHardwareAndEndsTheTask() {
        Promise<Void, ServoException> promise = driver.rotate(new RotationOption("1", 90, 1000));
        advance(200);
        promise.cancel();
        assertFalse(driver.isRotating("1"));
        // Cancellation fails the promise with the same -20 code as an interruption.
        assertEquals(-20, Await.failure(promise).getCode());
        advance(2000);
        // Stopped after 200 of 1000 ms toward 90 degrees: 90 * 200 / 1000 = 18, and more time
        // moves it no further.
        assertEquals(18, driver.getAngle("1"));
    }

    @Test
    public void releasesServosOrFailsWithTheDriversError() {
        Await.done(driver.release("1"));
        assertTrue(driver.isReleased("1"));
        // Id 9 makes the whole release fail with the driver's code and message, and servo 2 in the
        // same call is left unreleased.
        ServoException failure = Await.failure(driver.release(Arrays.asList("2", "9")));
        assertEquals(StubServoDriver.CODE_NO_SERVO, failure.getCode());
        assertEquals("No servo 9", failure.getMessage());
        assertFalse(driver.isReleased("2"));
    }

    @Test
    public void driverFailureRejectsTheRotationAndFreesItsServos() {
        Promise<Void, ServoException> promise = driver.rotateSerially(Arrays.asList(
                new RotationOption("1", 10, 100), new RotationOption("9", 10, 100)));
        advance(1000);
        // Servo 1 rotates first and then the driver rejects servo 9; that failure rejects the
        // whole serial task and servo 1 is no longer held.
        assertEquals("No servo 9", Await.failure(promise).getMessage());
        assertFalse(driver.isRotating("1"));
    }

    @Test
    public void listenersHearTheirServosOnTheMainThreadUntilUnregistered() {
        Recorder one = new Recorder();
        Recorder two = new Recorder();
        driver.registerRotationListener(one, Arrays.asList("1", "3"));
        driver.registerRotationListener(two, Collections.singletonList("2"));
        driver.rotate(new RotationOption("1", 20, 200));
        advance(1000);
        // Recorder one listens to servos 1 and 3 and hears servo 1 begin, take two 10-degree steps
        // and end; two, bound to servo 2, hears nothing.
        assertEquals("[began 1, 1:10, 1:20, ended 1]", one.events.toString());
        assertTrue(two.events.isEmpty());

        driver.unregisterRotationListener(one);
        driver.rotateSerially(Arrays.asList(
                new RotationOption("3", 10, 100), new RotationOption("2", 10, 100)));
        advance(1000);
        // After unregistering, one's four events stay as they were, even though servo 3, which it
        // listened to, now rotates.
        assertEquals(4, one.events.size());
        // two hears only servo 2, not servo 3 from the same serial task.
        assertEquals("[began 2, 2:10, ended 2]", two.events.toString());
    }

    /**
     * Interruptions and cancellation both fail with code -20; this checks that code and the exact
     * message together.
     */
    private static void assertInterrupted(String message, Promise<Void, ServoException> promise) {
        ServoException failure = Await.failure(promise);
        assertEquals(-20, failure.getCode());
        assertEquals(message, failure.getMessage());
    }

    /**
     * Turns listener callbacks into strings, recording only the first device of each begin and end
     * list; onRotationBegan also checks that it runs on the main looper.
     */
    private static class Recorder implements RotationListener {

        final List<String> events = new ArrayList<>();

        @Override
        public void onRotationBegan(List<ServoDevice> servoDevices) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add("began " + servoDevices.get(0).getId());
        }

        @Override
        public void onRotating(Map<ServoDevice, RotationProgress> progressMap) {
            for (RotationProgress p : progressMap.values()) {
                events.add(p.getServoId() + ":" + p.getAngle());
            }
        }

        @Override
        public void onRotationEnded(List<ServoDevice> servoDevices) {
            events.add("ended " + servoDevices.get(0).getId());
        }
    }
}
