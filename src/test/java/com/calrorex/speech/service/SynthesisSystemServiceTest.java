/*
 * Runs SynthesisSystemService inside SystemServiceHost and calls it over ParcelableCallAdapter the
 * way a client would, with a stub TtsEngine as the Synthesizer module. When an option leaves the
 * voice, speed or volume unset, the service fills it from the SpeechConfiguration stored through
 * SpeechSettingsProxy, and it follows changes to that configuration while it is alive. The tests
 * cover progress and success, cancellation, engine and argument failures, queries, a missing
 * module and shutdown. setUp installs the hosts, initializes Robot, declares the engine, stores
 * the configuration and starts the service, in that order; tearDown clears the module declaration.
 */
package com.calrorex.speech.service;

import android.os.Parcelable;

import com.calrorex.Robot;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleCreator;
import com.calrorex.service.ServiceModules;
import com.calrorex.service.SystemServiceHost;
import com.calrorex.skill.exception.DispatchException;
import com.calrorex.speech.SpeakingVoice;
import com.calrorex.speech.SpeakingVoiceList;
import com.calrorex.speech.SpeechConfiguration;
import com.calrorex.speech.SpeechSettingsProxy;
import com.calrorex.speech.SynthesisException;
import com.calrorex.speech.SynthesisOption;
import com.calrorex.speech.SynthesisProgress;
import com.calrorex.speech.Synthesizer;
import com.calrorex.stubs.RobotHosts;
import com.calrorex.stubs.TtsEngine;
import com.calrorex.testutil.Await;
import com.calrorex.transport.message.CallException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SynthesisSystemServiceTest {

    /**
     * Passes the CallException through unchanged, so tests see the code, message and sub-code
     * exactly as the service sent them.
     */
    private static final CallAdapter.FConverter<CallException> SAME =
            new CallAdapter.FConverter<CallException>() {
                @Override
                public CallException convertFail(CallException e) {
                    return e;
                }
            };

    private final SynthesisSystemService service = new SynthesisSystemService();
    private TtsEngine engine;
    private SpeechSettingsProxy settings;
    private ParcelableCallAdapter speech;

    @Before
    public void setUp() {
        RobotHosts.install(RuntimeEnvironment.getApplication());
        Robot.initialize(RuntimeEnvironment.getApplication());
        // The engine offers voices v1 and v2; v1 is the voice that unknown ids fall back to in the
        // settings test.
        engine = TtsEngine.declare("v1", "v2");
        settings = new SpeechSettingsProxy(ServiceModules.appContext());
        // Default configuration for every test: voice v2, speed 2, volume 40.
        settings.setConfiguration(new SpeechConfiguration("v2", 2f, 40));
        SystemServiceHost.start("speech", service);
        speech = new ParcelableCallAdapter(Robot.globalContext(), "speech");
    }

    @After
    public void tearDown() {
        ServiceModules.declareModule(Synthesizer.class, null);
    }

    /**
     * Issues the synthesize call as a progressive call, decoding each report as SynthesisProgress
     * and passing failures through SAME.
     */
    private ProgressivePromise<Parcelable, CallException, SynthesisProgress> synthesize(
            SynthesisOption option) {
        return speech.callStickily("/speech/synthesize", option, null, SynthesisProgress.class,
                SAME);
    }

    /**
     * Compares voice, speed and volume of the last option the engine saw as one string, so a
     * mismatch shows all three.
     */
    private void assertReceived(TtsEngine engine, String voice, float speed, int volume) {
        SynthesisOption option = engine.getLastOption();
        assertEquals(voice + "/" + speed + "/" + volume, option.getSpeakingVoiceId() + "/"
                + option.getSpeakingSpeed() + "/" + option.getSpeakingVolume());
    }

    @Test
    public void synthesisFillsTheOptionFromTheConfigurationAndReportsProgressThenSuccess() {
        final List<Integer> progress = new ArrayList<>();
        Await.done(synthesize(new SynthesisOption.Builder("ab cd").build())
                .progress(new ProgressCallback<SynthesisProgress>() {
                    @Override
                    public void onProgress(SynthesisProgress p) {
                        progress.add(p.getProgress());
                    }
                }));
        // The progress values fit a truncated percentage of the characters up to each word's end:
        // "ab" is 2 of 5 characters, giving 40, and then 100.
        assertEquals("[40, 100]", progress.toString());
        assertEquals("ab cd", engine.getLastOption().getInputText());
        // Nothing was set on the option, so all three values came from the configuration.
        assertReceived(engine, "v2", 2f, 40);

        Await.done(synthesize(new SynthesisOption.Builder("hi").setSpeakingVoiceId("v1")
                .setSpeakingSpeed(3f).setSpeakingVolume(70).build()));
        // Values set on the option take precedence over the configuration.
        assertReceived(engine, "v1", 3f, 70);
    }

    @Test
    public void cancellingASynthesisStopsItAndItsCallerGetsTheCancelFailure() {
        final List<Integer> progress = new ArrayList<>();
        // A first synthesis is started so that cancelling the second can be shown not to disturb
        // it.
        ProgressivePromise<?, ?, ?> other = synthesize(
                new SynthesisOption.Builder("one two three four five six").build());
        final ProgressivePromise<Parcelable, CallException, SynthesisProgress> cancelled =
                synthesize(new SynthesisOption.Builder("one two three four").build());
        cancelled.progress(new ProgressCallback<SynthesisProgress>() {
            @Override
            public void onProgress(SynthesisProgress p) {
                progress.add(p.getProgress());
                // The cancel comes on the second report, from inside the progress callback itself.
                if (progress.size() == 2) {
                    cancelled.cancel();
                }
            }
        });
        assertEquals(TtsEngine.CODE_CANCELLED, Await.failure(cancelled).getCode());
        // With 18 characters, "one" gives 3 * 100 / 18 = 16 and "one two" gives 7 * 100 / 18 = 38;
        // no report follows the cancel.
        assertEquals("[16, 38]", progress.toString());
        Await.done(other);
        // Once both have settled, the engine is idle.
        assertFalse(engine.isSynthesizing());
    }

    @Test
    public void aSettingsChangeReachesTheServiceAndUnsetValuesFallBack() {
        // Voice "gone" is not one of the engine's voices, and speed 0 and volume 0 count as unset.
        settings.setConfiguration(new SpeechConfiguration("gone", 0f, 0));
        // Idling the main looper lets the settings change reach the service before the next call.
        Await.idleMain();
        Await.done(synthesize(new SynthesisOption.Builder("hi").setSpeakingVoiceId("x").build()));
        // The option's unknown voice x and the configuration's unknown voice both fall back to v1,
        // and the zero values fall back to speed 1 and volume 100.
        assertReceived(engine, "v1", 1f, 100);
    }

    @Test
    public void engineFailuresReachTheCallerAndBadParamsNeverReachTheEngine() {
        // A call with no option, and then one with a BoolValue in place of a SynthesisOption, are
        // both rejected as illegal arguments before the engine sees anything.
        assertEquals(DispatchException.CODE_ILLEGAL_ARGUMENTS, CallExceptionTranslator.translate(
                Await.failure(speech.call("/speech/synthesize", SAME))));
        assertEquals(DispatchException.CODE_ILLEGAL_ARGUMENTS, CallExceptionTranslator.translate(
                Await.failure(speech.call("/speech/synthesize", BoolValue.TRUE, SAME))));
        assertNull(engine.getLastOption());

        engine.failNext(5, "engine down", 9);
        CallException e = Await.failure(synthesize(new SynthesisOption.Builder("hi").build()));
        // The engine's code, message and sub-code all reach the caller unchanged.
        assertEquals("5 engine down 9", e.getCode() + " " + e.getMessage() + " " + e.getSubCode());
    }

    @Test
    public void queriesAnswerFromTheEngine() {
        ProgressivePromise<?, ?, ?> running = synthesize(new SynthesisOption.Builder("hi").build());
        // While the first synthesis is still running, the service reports that it is synthesizing.
        assertTrue(Await.done(speech.call("/speech/synthesizing", BoolValue.class, SAME)).get());
        Await.done(running);
        assertFalse(Await.done(speech.call("/speech/synthesizing", BoolValue.class, SAME)).get());
        assertEquals("[v1, v2]", Await.done(speech.call("/speech/synthesis/speaking-voice/list",
                SpeakingVoiceList.class, SAME)).getSpeakingVoices().toString());
    }

    @Test
    public void withoutAModuleTheServiceIsUnavailable() {
        // With no Synthesizer module declared, a freshly started service answers even a query with
        // ILLEGAL_STATE.
        ServiceModules.declareModule(Synthesizer.class, null);
        SystemServiceHost.start("speech", new SynthesisSystemService());
        assertEquals(DispatchException.CODE_ILLEGAL_STATE, CallExceptionTranslator.translate(
                Await.failure(speech.call("/speech/synthesizing", BoolValue.class, SAME))));
    }

    /** A ModuleDestroyable module that still speaks after destroyModule, so calls show the settings. */
    private static class KeepSpeaking extends TtsEngine {
        KeepSpeaking() {
            super("v1");
        }

        @Override
        public void destroyModule() {
        }
    }

    @Test
    public void destroyingDestroysTheEngineAndStopsListeningToTheSettings() {
        // Stopping the host-run service destroys its module.
        SystemServiceHost.stop(service);
        assertTrue(engine.isDestroyed());

        final TtsEngine kept = new KeepSpeaking();
        // From here on, the Synthesizer module is a KeepSpeaking engine, which offers only v1.
        ServiceModules.declareModule(Synthesizer.class, new ModuleCreator<Synthesizer>() {
            @Override
            public void createModule(Class<Synthesizer> type, ModuleCreatedNotifier<Synthesizer> n) {
                n.notifyModuleCreated(kept);
            }
        });
        SynthesisSystemService other = new SynthesisSystemService();
        SystemServiceHost.start("speech", other);
        // Destroying this service directly unhooks it from the settings, while the host still
        // routes calls to it.
        other.onServiceDestroy();
        settings.setConfiguration(new SpeechConfiguration("v1", 5f, 10));
        Await.idleMain();
        Await.done(synthesize(new SynthesisOption.Builder("hi").build()));
        // The change to speed 5 and volume 10 never reaches the service, so the option still gets
        // setUp's speed 2 and volume 40; v2 is unknown to this engine, hence v1.
        assertReceived(kept, "v1", 2f, 40);
    }
}
