/*
 * Stand-in for the robot's chat assistant, a part of the "inter_process" system skill: it keeps
 * whether the full-screen assistant is shown, which of its parts (wake-up, message) are shown,
 * which apps' specific prompts are shown, and the assistant's on/off switch.
 */
package com.calrorex.stubs;

import android.os.Bundle;
import android.os.Parcelable;

import com.calrorex.skill.Directive;
import com.calrorex.transport.message.CallException;

import java.util.LinkedHashSet;
import java.util.Set;

public class ChatAssistantSkill implements InterProcessSkill.Part {

    private boolean mAssistantShown;
    private final Set<String> mShownParts = new LinkedHashSet<>();
    private final Set<String> mShownPrompts = new LinkedHashSet<>();
    private boolean mOn = true;

    @Override
    public Parcelable answer(String path, Directive directive) throws CallException {
        switch (path) {
            case "/chat/showAssistant":
                mAssistantShown = true;
                break;
            case "/chat/hideAssistant":
                mAssistantShown = false;
                break;
            case "/chat/showSpecificPrompt":
                mShownPrompts.add(InterProcessSkill.param(directive, Bundle.class)
                        .getString("packageName"));
                break;
            case "/chat/hideSpecificPrompt":
                mShownPrompts.remove(InterProcessSkill.param(directive, Bundle.class)
                        .getString("packageName"));
                break;
            case "/chat/showPartWakeup":
                mShownParts.add("wakeup");
                break;
            case "/chat/hidePartWakeup":
                mShownParts.remove("wakeup");
                break;
            case "/chat/showPartMessage":
                mShownParts.add("message");
                break;
            case "/chat/hidePartMessage":
                mShownParts.remove("message");
                break;
            case "/chat/switchAssistant":
                mOn = InterProcessSkill.param(directive, Bundle.class).getBoolean("on_off_switch");
                break;
            default:
                throw InterProcessSkill.noPath(path);
        }
        return null;
    }

    /**
     * The state, e.g. "assistant=true parts=[wakeup] prompts=[a.app] on=true".
     */
    @Override
    public String toString() {
        return "assistant=" + mAssistantShown + " parts=" + mShownParts + " prompts="
                + mShownPrompts + " on=" + mOn;
    }
}
