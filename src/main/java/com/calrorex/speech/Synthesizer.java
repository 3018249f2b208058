package com.calrorex.speech;

import com.calrorex.async.ProgressivePromise;

import java.util.List;

/**
 * The speech synthesis engine, a module that the speech system process declares for its service.
 */
public interface Synthesizer {

    /**
     * Speaks the option's text, reporting progress until it finishes or fails.
     */
    ProgressivePromise<Void, SynthesisException, SynthesisProgress> synthesize(
            SynthesisOption option);

    boolean isSynthesizing();

    /**
     * The voices that the engine can speak with; may be null or empty.
     */
    List<SpeakingVoice> getSpeakingVoiceList();
}
