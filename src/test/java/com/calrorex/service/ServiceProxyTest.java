/*
 * Tests ServiceProxyImpl end to end. setUp installs the hosts, initializes Robot and starts two
 * EchoService instances through SystemServiceHost: echo, which reports itself available, and down,
 * which reports itself unavailable. Proxies built on the global context call paths that
 * EchoService maps with @OnCall, and the tests check results, failures, sticky progress and
 * cancellation through Await. CallExceptionTranslator turns each failure into a public
 * DispatchException code. The later tests cover competing items taken from a CompetitionSession,
 * an unknown RobotContext refused at build, and event delivery to receivers subscribed on the
 * global context.
 */
package com.calrorex.service;

import android.app.Application;

import com.calrorex.Robot;
import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItem;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.event.EventReceiverContext;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.IntValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.skill.exception.DispatchException;
import com.calrorex.stubs.RobotHosts;
import com.calrorex.testutil.Await;
import com.calrorex.transport.message.CallCancelListener;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceProxyTest {

    /** Stands in for a robot service in these tests. */
    public static class EchoService extends RobotSystemService {
        /**
         * Set by the cancel listener that /wait installs, and read by
         * cancellingACallReachesTheService.
         */
        boolean cancelled;

        @Override
        protected void onServiceCreate() {
            // Availability follows the name given at start, so the instance started as down fails
            // every call with the message Module missing.
            if (getName().startsWith("down")) {
                notifyServiceUnavailable("Module missing");
            } else {
                notifyServiceAvailable();
            }
        }

        @OnCall(path = "/echo")
        public void echo(Request request, Responder responder) throws Exception {
            // A null or non-StringValue param makes this throw, and
            // unknownPathUnavailableServiceAndUnknownNameFailWithPublicCodes expects that to
            // surface as an internal error.
            String text = ParcelableParam.from(request.getParam(), StringValue.class)
                    .getParcelable().get();
            // The reply is prefixed with the service name, so calling echo with hi gives echo:hi.
            responder.respondSuccess(ParcelableParam.create(new StringValue(getName() + ":" + text)));
        }

        @OnCall(path = "/fail")
        public void fail(Request request, Responder responder) {
            // Code 7, message boom and sub code 3 reach the caller unchanged.
            responder.respondFailure(new CallException(7, "boom", 3));
        }

        @OnCall(path = "/count")
        public void count(Request request, Responder responder) {
            // The two sticky responses arrive as progress, and the final respondSuccess resolves
            // the promise with counted.
            responder.respondStickily(ParcelableParam.create(new IntValue(1)));
            responder.respondStickily(ParcelableParam.create(new IntValue(2)));
            responder.respondSuccess(ParcelableParam.create(new StringValue("counted")));
        }

        @OnCall(path = "/wait")
        public void waitForCancel(Request request, Responder responder) {
            // The method never responds, so the call stays open until it is cancelled, and the
            // listener then sets the flag.
            responder.setCallCancelListener(new CallCancelListener() {
                @Override
                public void onCancel() {
                    cancelled = true;
                }
            });
        }
    }

    /**
     * Kept in a field so tests can read its cancelled flag and stop it through SystemServiceHost.
     */
    private final EchoService service = new EchoService();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        RobotHosts.install(app);
        Robot.initialize(app);
        // The names given here decide availability in onServiceCreate: echo is available and down
        // is not.
        SystemServiceHost.start("echo", service);
        SystemServiceHost.start("down", new EchoService());
    }

    private ServiceProxyImpl proxy(String name) {
        return new ServiceProxyImpl.Builder(name, Robot.globalContext()).build();
    }

    private static String text(Param param) throws Exception {
        return ParcelableParam.from(param, StringValue.class).getParcelable().get();
    }

    @Test
    public void callsAServiceThroughTheMaster() throws Exception {
        ServiceProxyImpl proxy = proxy("echo");
        assertEquals("echo:hi", text(Await.done(proxy.call("/echo",
                ParcelableParam.create(new StringValue("hi"))))));

        CallException failure = Await.failure(proxy.call("/fail", null));
        assertEquals(7, failure.getCode());
        assertEquals("boom", failure.getMessage());
        assertEquals(3, failure.getSubCode());
        // The service's own code 7 passes through translation unchanged.
        assertEquals(7, CallExceptionTranslator.translate(failure));

        final List<Integer> progress = new ArrayList<>();
        ProgressivePromise<Param, CallException, Param> sticky = proxy.callStickily("/count", null);
        // The progress callback is attached before the await, and it turns the checked parcel
        // exception into an AssertionError because onProgress cannot throw it.
        sticky.progress(new ProgressCallback<Param>() {
            @Override
            public void onProgress(Param param) {
                try {
                    progress.add(ParcelableParam.from(param, IntValue.class).getParcelable().get());
                } catch (ParcelableParam.InvalidParcelableParamException e) {
                    throw new AssertionError(e);
                }
            }
        });
        assertEquals("counted", text(Await.done(sticky)));
        // The sticky values 1 and 2 were seen in order before the final result.
        assertEquals("[1, 2]", progress.toString());
    }

    @Test
    public void unknownPathUnavailableServiceAndUnknownNameFailWithPublicCodes() {
        CallException noPath = Await.failure(proxy("echo").call("/nothing", null));
        // A path with no @OnCall method translates to the not-found code.
        assertEquals(DispatchException.CODE_NOT_FOUND, CallExceptionTranslator.translate(noPath));

        CallException down = Await.failure(proxy("down").call("/echo", null));
        // An unavailable service translates to the illegal-state code and keeps the message it
        // reported.
        assertEquals(DispatchException.CODE_ILLEGAL_STATE, CallExceptionTranslator.translate(down));
        assertEquals("Module missing", down.getMessage());

        CallException badParam = Await.failure(proxy("echo").call("/echo", null));
        assertEquals(DispatchException.CODE_INTERNAL_ERROR,
                CallExceptionTranslator.translate(badParam));

        // Once the host stops the service, its name is unknown and a call translates to the
        // not-found code.
        SystemServiceHost.stop(service);
        assertEquals(DispatchException.CODE_NOT_FOUND, CallExceptionTranslator.translate(
                Await.failure(proxy("echo").call("/fail", null))));
    }

    @Test
    public void cancellingACallReachesTheService() {
        // The test expects the flag to be set as soon as cancel returns, without idling the main
        // looper.
        proxy("echo").call("/wait", null).cancel();
        assertTrue(service.cancelled);
    }

    @Test
    public void competingItemsComeFromTheSessionAndUnknownContextsAreRefused() {
        List<CompetingItem> items = Collections.singletonList(new CompetingItem("echo", "voice"));
        // Here the service itself is the context, and getCompetingItems returns the session's
        // items.
        ServiceProxyImpl proxy = new ServiceProxyImpl.Builder("echo", service)
                .setCompetitionSession(new CompetitionSession("s1", items)).build();
        assertEquals("voice", proxy.getCompetingItems().get(0).getItemName());

        try {
            // An anonymous RobotContext that is neither the global context nor a service is
            // refused by build with IllegalStateException.
            new ServiceProxyImpl.Builder("echo", new RobotContext() {
                @Override
                public <T extends android.os.Parcelable> void subscribe(EventReceiver<T> r,
                                                                       Class<T> c, String a) {
                }

                @Override
                public void unsubscribe(EventReceiver<?> receiver) {
                }
            }).build();
            throw new AssertionError("unknown context accepted");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void subscribedReceiversGetEventsUntilTheyUnsubscribe() {
        final List<String> seen = new ArrayList<>();
        EventReceiver<StringValue> receiver = new EventReceiver<StringValue>() {
            @Override
            public void onReceive(RobotContext context, String action, StringValue event) {
                // The flag records whether the context handed to the receiver is an
                // EventReceiverContext.
                seen.add(action + "=" + event.get() + ":"
                        + (context instanceof EventReceiverContext));
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        Robot.globalContext().subscribe(receiver, StringValue.class, "news");
        // Only news matches the subscription, so the event on other is never delivered.
        RobotHosts.publish(app, "news", new StringValue("a"));
        RobotHosts.publish(app, "other", new StringValue("b"));
        // Delivery goes through the main looper, so the looper is idled before checking.
        Await.idleMain();
        assertEquals("[news=a:true]", seen.toString());

        // After unsubscribe, event c never arrives, and the list keeps its single entry.
        Robot.globalContext().unsubscribe(receiver);
        RobotHosts.publish(app, "news", new StringValue("c"));
        Await.idleMain();
        assertEquals(1, seen.size());
    }
}
