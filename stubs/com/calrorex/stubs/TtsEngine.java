/*
 * Stand-in for the robot's TTS engine, the Synthesizer module that the speech system process
 * declares for its synthesis service. It keeps its voices, speaks a text word by word on the main
 * looper (one progress per word, in percent of the text) and then finishes, or fails with the code
 * and ext code it was told to fail with. A cancelled synthesis stops speaking and fails. It records
 * the last option it received, and once destroyed it refuses to speak.
 */
package com.calrorex.stubs;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.ProgressiveDeferredObject;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleCreator;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ServiceModules;
import com.calrorex.speech.SpeakingVoice;
import com.calrorex.speech.SynthesisException;
import com.calrorex.speech.SynthesisOption;
import com.calrorex.speech.SynthesisProgress;
import com.calrorex.speech.Synthesizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TtsEngine implements Synthesizer, ModuleDestroyable {

    /** Code of the failure of a synthesis asked of, or running in, a destroyed engine. */
    public static final int CODE_DESTROYED = 1;
    /** Code of the failure of a synthesis cancelled while it speaks. */
    public static final int CODE_CANCELLED = 2;

    private final List<SpeakingVoice> mVoices = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SynthesisOption mLastOption;
    private SynthesisException mNextFailure;
    private final List<Synthesis> mSyntheses = new ArrayList<>();
    private boolean mDestroyed;

    public TtsEngine(String... voiceIds) {
        for (String voiceId : voiceIds) {
            mVoices.add(new SpeakingVoice(voiceId));
        }
    }

    /**
     * Declares a new engine with these voices as the Synthesizer module, as the speech process
     * does, and returns it.
     */
    public static TtsEngine declare(String... voiceIds) {
        final TtsEngine engine = new TtsEngine(voiceIds);
        ServiceModules.declareModule(Synthesizer.class, new ModuleCreator<Synthesizer>() {
            @Override
            public void createModule(Class<Synthesizer> type,
                                     ModuleCreatedNotifier<Synthesizer> notifier) {
                notifier.notifyModuleCreated(engine);
            }
        });
        return engine;
    }

    /**
     * The next synthesis fails after its first word.
     */
    public void failNext(int code, String message, int extCode) {
        mNextFailure = new SynthesisException(code, message, extCode);
    }

    public SynthesisOption getLastOption() {
        return mLastOption;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public ProgressivePromise<Void, SynthesisException, SynthesisProgress> synthesize(
            SynthesisOption option) {
        mLastOption = option;
        Synthesis synthesis = new Synthesis();
        if (mDestroyed) {
            synthesis.reject(destroyed());
            return synthesis;
        }
        mSyntheses.add(synthesis);
        speak(synthesis, option.getInputText(), 0, mNextFailure);
        mNextFailure = null;
        return synthesis;
    }

    private void speak(final ProgressiveDeferredObject<Void, SynthesisException,
            SynthesisProgress> synthesis, final String text, final int from,
                       final SynthesisException failure) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!synthesis.isPending()) {
                    return;
                }
                if (mDestroyed) {
                    synthesis.reject(destroyed());
                    return;
                }
                int end = text.indexOf(' ', from + 1);
                if (end < 0) {
                    end = text.length();
                }
                synthesis.notifyProgress(new SynthesisProgress(
                        text.isEmpty() ? 100 : end * 100 / text.length()));
                if (failure != null) {
                    synthesis.reject(failure);
                } else if (end < text.length()) {
                    speak(synthesis, text, end, null);
                } else {
                    synthesis.resolve(null);
                }
            }
        });
    }

    /**
     * A synthesis, running while its promise is pending; cancelling a running one fails it, and
     * the engine then speaks it no further.
     */
    private static class Synthesis extends ProgressiveDeferredObject<Void, SynthesisException,
            SynthesisProgress> {
        @Override
        public void cancel() {
            reject(new SynthesisException(CODE_CANCELLED, "The synthesis is cancelled.", 0));
        }
    }

    private static SynthesisException destroyed() {
        return new SynthesisException(CODE_DESTROYED, "The engine is destroyed.", 0);
    }

    @Override
    public boolean isSynthesizing() {
        Iterator<Synthesis> syntheses = mSyntheses.iterator();
        while (syntheses.hasNext()) {
            if (syntheses.next().isPending()) {
                return true;
            }
            syntheses.remove();
        }
        return false;
    }

    @Override
    public List<SpeakingVoice> getSpeakingVoiceList() {
        return new ArrayList<>(mVoices);
    }

    @Override
    public void destroyModule() {
        mDestroyed = true;
    }
}
