/*
 * Exposes a speech Synthesizer module as a robot system service with three call paths: synthesize,
 * query whether synthesis is running, and list voices. onServiceCreate asks the module creator for
 * a Synthesizer, and the notifier stores it, opens the speech settings, registers a configuration
 * listener and snapshots the configuration before announcing availability; if the module is not
 * declared the service reports itself unavailable instead. A synthesize call parses a
 * SynthesisOption, fills unset or out-of-range values from the current configuration and the
 * synthesizer's voice list, then hands the synthesizer's progressive promise to the call
 * processor, which turns SynthesisException into CallException. The listener keeps mConfiguration
 * current between calls, and onServiceDestroy releases the module and the listener.
 */
package com.calrorex.speech.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.speech.SpeakingVoice;
import com.calrorex.speech.SpeakingVoiceList;
import com.calrorex.speech.SpeechConfiguration;
import com.calrorex.speech.SpeechConfigurationListener;
import com.calrorex.speech.SpeechSettings;
import com.calrorex.speech.SpeechSettingsProxy;
import com.calrorex.speech.SynthesisException;
import com.calrorex.speech.SynthesisOption;
import com.calrorex.speech.SynthesisProgress;
import com.calrorex.speech.Synthesizer;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.List;

public class SynthesisSystemService extends RobotSystemService {

    private static final Logger LOGGER =
            FwLoggerFactory.getLogger("SynthesisSystemService");

    /**
     * Volatile because it is written in the module-creation callback and read by call handlers, so
     * those threads see the assigned module.
     */
    private volatile Synthesizer mSynthesizer;
    private ParcelableCallProcessAdapter mCallProcessor;

    /**
     * Set only once the module exists, so it stays null if creation never completed;
     * onServiceDestroy checks for that.
     */
    private volatile SpeechSettings mSpeechSettings;
    /**
     * Replaced wholesale by ConfigurationListener; each synthesize call reads whatever
     * configuration is current at that moment.
     */
    private volatile SpeechConfiguration mConfiguration;
    /**
     * A single listener instance, so the object registered at creation is the same one
     * unregistered at destroy.
     */
    private final ConfigurationListener mListener = new ConfigurationListener();

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        // Built before the module is requested so it already exists by the time the service is
        // announced and calls arrive.
        mCallProcessor = new ParcelableCallProcessAdapter();
        try {
            ServiceModules.getModuleCreator(Synthesizer.class).createModule(
                    Synthesizer.class,
                    new ModuleCreatedNotifier<Synthesizer>() {
                        @Override
                        public void notifyModuleCreated(Synthesizer synthesizer) {
                            LOGGER.i("Service module Synthesizer created.");

                            // Module and configuration are assigned before notifyServiceAvailable so
                            // calls arriving after the announcement find both.
                            mSynthesizer = synthesizer;

                            mSpeechSettings = new SpeechSettingsProxy(
                                    ServiceModules.appContext());
                            // Registering before the first read means a change made after
                            // getConfiguration still reaches mConfiguration through the listener.
                            mSpeechSettings.registerListener(mListener);
                            mConfiguration = mSpeechSettings.getConfiguration();
                            notifyServiceAvailable();
                        }
                    }
            );
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module Synthesizer NOT found.");
            notifyServiceUnavailable(
                    "Unavailable service. " +
                            "Module(Synthesizer) of the service is NOT declared."
            );
        }
    }

    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // Declares one competing item, "synthesizer" in the "speech.synthesis" group, that the
        // /speech/synthesize path competes for.
        return Collections.singletonList(new CompetingItemDetail.Builder(
                "speech.synthesis", "synthesizer"
        ).setDescription("the synthesizer competing item").addCallPath("/speech/synthesize")
                .build());
    }

    @OnCall(path = "/speech/synthesize")
    public void synthesize(Request request, Responder responder) {
        SynthesisOption option = ParcelableParamParser.parseParam(
                request,
                SynthesisOption.class,
                responder
        );
        // A null result ends the call here without the method touching the responder itself; the
        // parser was handed the responder.
        if (option == null) {
            return;
        }
        // Normalised once, outside the callable, so the callable works on a fixed final option.
        final SynthesisOption normalizedOption = normalizeSynthesisOption(option);
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.ProgressiveCallable<
                        Void,
                        SynthesisException,
                        SynthesisProgress>() {

                    @Override
                    public ProgressivePromise<Void, SynthesisException, SynthesisProgress> call()
                            throws CallException {
                        return mSynthesizer.synthesize(normalizedOption);
                    }
                },
                new CallProcessAdapter.FConverter<SynthesisException>() {
                    @Override
                    public CallException convertFail(SynthesisException e) {
                        // SynthesisException's code and message carry over directly, and its ext
                        // code becomes the CallException sub code.
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    private SynthesisOption normalizeSynthesisOption(SynthesisOption option) {
        // A fresh builder keeps only the input text and extension; speed, volume and voice are
        // chosen below from the request, the configuration or fixed defaults.
        SynthesisOption.Builder builder = new SynthesisOption.Builder(option.getInputText());
        builder.setExtension(option.getExtension());

        if (Float.compare(option.getSpeakingSpeed(), 0.0F) == 0) {
            builder.setSpeakingSpeed(mConfiguration.getSpeakingSpeed());
        } else {
            builder.setSpeakingSpeed(option.getSpeakingSpeed());
        }

        // The requested volume is used when inside [SPEAKING_VOLUME_MIN, SPEAKING_VOLUME_MAX];
        // otherwise the configured volume if that is in range; otherwise the maximum. For example,
        // a request outside the range with an in-range configured volume takes the configured
        // value.
        if (option.getSpeakingVolume() >= SynthesisOption.SPEAKING_VOLUME_MIN &&
                option.getSpeakingVolume() <= SynthesisOption.SPEAKING_VOLUME_MAX) {
            builder.setSpeakingVolume(option.getSpeakingVolume());
        } else if (mConfiguration.getSpeakingVolume() >= SynthesisOption.SPEAKING_VOLUME_MIN &&
                mConfiguration.getSpeakingVolume() <= SynthesisOption.SPEAKING_VOLUME_MAX) {
            builder.setSpeakingVolume(mConfiguration.getSpeakingVolume());
        } else {
            builder.setSpeakingVolume(SynthesisOption.SPEAKING_VOLUME_MAX);
        }

        // This block sets the speed the builder ends with: a positive requested speed wins, else a
        // positive configured speed, else SPEAKING_SPEED_NORMAL. Example: requested 0 and
        // configured 1.5 gives 1.5; requested 0 and configured 0 gives SPEAKING_SPEED_NORMAL.
        if (Float.compare(option.getSpeakingSpeed(), 0.0F) > 0) {
            builder.setSpeakingSpeed(option.getSpeakingSpeed());
        } else if (Float.compare(mConfiguration.getSpeakingSpeed(), 0.0F) > 0) {
            builder.setSpeakingSpeed(mConfiguration.getSpeakingSpeed());
        } else {
            builder.setSpeakingSpeed(SynthesisOption.SPEAKING_SPEED_NORMAL);
        }

        // The voice must be one the synthesizer offers: the requested id if listed, else the
        // configured id if listed, else the first listed voice. With a null or empty list no voice
        // id is set on the builder at all.
        List<SpeakingVoice> speakingVoiceList = mSynthesizer.getSpeakingVoiceList();
        if (speakingVoiceList != null && !speakingVoiceList.isEmpty()) {
            boolean voiceIdLegal = false;
            for (SpeakingVoice speakingVoice : speakingVoiceList) {
                if (speakingVoice.getId().equals(option.getSpeakingVoiceId())) {
                    voiceIdLegal = true;
                    builder.setSpeakingVoiceId(option.getSpeakingVoiceId());
                    break;
                }
            }

            if (!voiceIdLegal) {
                for (SpeakingVoice speakingVoice : speakingVoiceList) {
                    if (speakingVoice.getId().equals(mConfiguration.getSpeakingVoiceId())) {
                        voiceIdLegal = true;
                        builder.setSpeakingVoiceId(speakingVoice.getId());
                        break;
                    }
                }
            }

            if (!voiceIdLegal) {
                // Reached only when neither the requested nor the configured id matched, and the
                // list is known to be non-empty here, so index 0 exists.
                builder.setSpeakingVoiceId(speakingVoiceList.get(0).getId());
            }
        }

        return builder.build();
    }

    @OnCall(path = "/speech/synthesizing")
    public void isSynthesizing(Request request, final Responder responder) {
        // The boolean is wrapped in BoolValue constants so it can travel as a parcelable response.
        responder.respondSuccess(ParcelableParam.create(mSynthesizer.isSynthesizing() ?
                BoolValue.TRUE : BoolValue.FALSE));
    }

    @OnCall(path = "/speech/synthesis/speaking-voice/list")
    public void getSpeakingVoiceList(Request request, final Responder responder) {
        // The voice list is wrapped in SpeakingVoiceList as given by the synthesizer, without the
        // filtering used for synthesize.
        responder.respondSuccess(ParcelableParam.create(
                new SpeakingVoiceList(mSynthesizer.getSpeakingVoiceList())));
    }

    @Override
    protected void onServiceDestroy() {
        // The module is destroyed only when it implements ModuleDestroyable; the listener is
        // unregistered whenever it was registered.
        if (mSynthesizer instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mSynthesizer).destroyModule();

            LOGGER.i("Service module Synthesizer destroyed.");
        }
        if (mSpeechSettings != null) {
            mSpeechSettings.unregisterListener(mListener);
        }
    }

    /**
     * Inner class so the callback can write the outer service's mConfiguration; the next
     * synthesize call picks up the new configuration.
     */
    private class ConfigurationListener implements SpeechConfigurationListener {

        @Override
        public void onConfigurationChanged(SpeechConfiguration speechConfiguration) {
            mConfiguration = speechConfiguration;
        }
    }
}
