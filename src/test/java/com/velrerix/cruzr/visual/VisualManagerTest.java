package com.velrerix.cruzr.visual;

import android.app.Application;
import android.graphics.Rect;

import com.calrorex.async.DeferredObject;
import com.calrorex.stubs.FaceRecognitionService;
import com.calrorex.testutil.Await;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisualManagerTest {

    /**
     * getInstance returns the same manager in every test, so listeners and the binding carry over
     * unless tearDown's onDestroy removes them.
     */
    private final VisualManager manager = VisualManager.getInstance();
    private final Heard heard = new Heard();
    private Application app;
    private FaceRecognitionService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = FaceRecognitionService.install(app);
        service.openCamera();
        // A param with this image and no face id is recognised as MATCH for "ann".
        service.save("ann", "/faces/ann.jpg");
        manager.addListener(heard);
    }

    @After
    public void tearDown() {
        manager.onDestroy();
    }

    @Test
    public void initConnectsAndAStartBeforeTheConnectionIsSentOnceConnected() {
        manager.init(app);
        Await.idleMain();
        assertTrue(manager.isConnected());
        // Unbound again, so that start() binds once more (under Robolectric each bindService,
        // even with the same connection, calls onServiceConnected).
        manager.onDestroy();
        manager.addListener(heard);
        VisualParam param = new VisualParam.Builder().imageFile("/faces/ann.jpg").build();
        // start is called while unbound, so the request must wait for the connection before it is
        // sent.
        manager.start(param);
        assertFalse(manager.isConnected());

        Result result = new Gson().fromJson(Await.done(heard.end), Result.class);
        assertTrue(manager.isConnected());
        assertEquals(Arrays.asList("connected", "connected", "progress", "done"), heard.events);
        assertEquals(Result.Code.MATCH, result.getCode());
        assertEquals("ann", result.getFaceId());
        // No request id was set, so the param makes one; the round trip through UUID checks that
        // it is a canonical UUID string.
        assertEquals(UUID.fromString(param.getRequestId()).toString(), result.getRequestId());
    }

    @Test
    public void startReportsProgressAndResultAndStopCancelsTheLastRequest() {
        manager.init(app);
        Await.idleMain();
        manager.stop();
        Await.idleMain();
        assertEquals(Collections.singletonList("connected"), heard.events);

        // "/faces/ann.jpg" is saved only under "ann", so naming face "bob" gives MISMATCH.
        manager.start(new VisualParam.Builder().requestId("r1").faceId("bob")
                .imageFile("/faces/ann.jpg").build());
        Result result = new Gson().fromJson(Await.done(heard.end), Result.class);
        assertEquals(Result.Code.MISMATCH, result.getCode());
        assertEquals("r1", result.getRequestId());

        Heard next = new Heard();
        manager.addListener(next);
        // The listeners are swapped so that next records only events from the following request.
        manager.removeListener(heard);
        manager.start(new VisualParam.Builder().imageFile("/faces/ann.jpg").build());
        manager.stop();
        assertEquals(Result.Code.CANCEL + " " + Result.CANCEL, Await.done(next.end));
        // Running the looper shows that the cancelled answer never arrives: no "done" follows
        // "fail".
        Await.idleMain();
        assertEquals(Arrays.asList("progress", "fail"), next.events);
    }

    @Test
    public void faceCallsChangeTheServiceOnlyWhenConnected() {
        // Before init nothing is bound, so these calls return false and closeCamera leaves the
        // camera open.
        assertFalse(manager.save("bob", "/faces/bob.jpg"));
        assertFalse(manager.deleteFace(Collections.singletonList("ann")));
        manager.closeCamera();
        assertTrue(service.isCameraOpen());
        manager.init(app);
        Await.idleMain();

        assertTrue(manager.save("bob", "/faces/bob1.jpg"));
        assertTrue(manager.save("bob", "/faces/bob2.jpg"));
        assertTrue(manager.updateImageFile("bob", "/faces/bob2.jpg", "/faces/bob3.jpg"));
        // false, because "/faces/none.jpg" was never saved for "bob".
        assertFalse(manager.updateImageFile("bob", "/faces/none.jpg", "/faces/bob4.jpg"));
        assertTrue(manager.deleteImageFile("bob", Collections.singletonList("/faces/bob1.jpg")));
        // bob1 was deleted and bob2 was replaced by bob3, which leaves one file.
        assertEquals(Collections.singletonList("/faces/bob3.jpg"), service.faces().get("bob"));
        // true even though "carl" does not exist, because removing "ann" is enough.
        assertTrue(manager.deleteFace(Arrays.asList("ann", "carl")));
        assertEquals(Collections.singleton("bob"), service.faces().keySet());
        manager.closeCamera();
        assertFalse(service.isCameraOpen());
        manager.openCamera();
        assertTrue(service.isCameraOpen());
    }

    @Test
    public void onDestroyClearsListenersUnregistersAndUnbinds() {
        manager.init(app);
        Await.idleMain();
        // init registers exactly one callback with the service.
        assertEquals(1, service.callBackCount());

        manager.onDestroy();
        assertEquals(0, service.callBackCount());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(manager.isConnected());
        manager.init(app);
        Await.idleMain();
        // The second init adds no event, because onDestroy removed heard and setUp does not add it
        // again.
        assertEquals(Collections.singletonList("connected"), heard.events);

        manager.onDestroy();
        manager.init(app);
        // onDestroy runs before the looper delivers the connection, and it still must leave no
        // binding.
        manager.onDestroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aParamWithARectIsSerializableAndSendsTheRect() throws Exception {
        VisualParam param = new VisualParam.Builder().faceId("ann").rect(new Rect(1, 2, 3, 4))
                .build();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(param);
        }
        VisualParam copy = (VisualParam) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(new Rect(1, 2, 3, 4), copy.getRect());
        assertEquals(param.toJson(), copy.toJson());
        // The rect is written as the last JSON field, with its four sides in this order.
        assertTrue(param.toJson().endsWith(
                "\"rect\":{\"left\":1,\"top\":2,\"right\":3,\"bottom\":4}}"));
    }

    /**
     * Records the order of callbacks by name; end carries the result JSON on done, or "code
     * message" on fail.
     */
    private static final class Heard implements VisualManager.OnListener {
        final List<String> events = new CopyOnWriteArrayList<String>();
        final DeferredObject<String, Exception> end = new DeferredObject<String, Exception>();

        @Override
        public void onDone(String result) {
            events.add("done");
            end.resolve(result);
        }

        @Override
        public void onFail(int code, String error) {
            events.add("fail");
            end.resolve(code + " " + error);
        }

        @Override
        public void onProgress(String message) {
            events.add("progress");
        }

        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnected() {
            events.add("disconnected");
        }
    }
}
