/*
 * Sends chat-interface commands from an app to the robot's assistant as inter-process directives
 * through the runtime's skill service. The first get call creates one shared instance, which
 * initializes the runtime and looks up the skill manager. Each public command then builds a
 * Directive whose action path names the operation and hands it to that manager. The full-assistant
 * and part commands carry no parameters, while the specific-prompt and switch commands pack their
 * argument into a Bundle and dispatch it with Bundle.class as the expected result type.
 */
package com.velrerix.cruzr.assistant.sdk;

import android.content.Context;
import android.os.Bundle;

import com.calrorex.Robot;
import com.calrorex.skill.Directive;
import com.calrorex.skill.SkillManager;

/**
 * 快捷对话菜单（机器人对话聊天界面）控制
 */
public class AssistantManager {
    /**
     * Codes accepted by showOrHidePart; 0 to 3 each select one of the four private part methods.
     */
    public static final int TYPE_SHOW_PART_WAKEUP = 0;
    public static final int TYPE_HIDE_PART_WAKEUP = 1;
    public static final int TYPE_SHOW_PART_MESSAGE = 2;
    public static final int TYPE_HIDE_PART_MESSAGE = 3;
    /**
     * Named values for the bOnOff argument of switchAssistant.
     */
    public static final boolean TYPE_TURN_ON = true;
    public static final boolean TYPE_TURN_OFF = false;
    /**
     * volatile so that the double-checked locking in get hands other threads a fully constructed
     * instance.
     */
    private volatile static AssistantManager mInstance;
    private SkillManager mSkillManager;

    /**
     * Robot.initialize runs before Robot.globalContext() is used to fetch the "skill" service, so
     * these two steps must stay in this order.
     */
    private AssistantManager(Context context) {
        Robot.initialize(context);
        mSkillManager = (SkillManager) Robot.globalContext().getSystemService(
                "skill");
    }

    /**
     * Only the first call's context is used; once mInstance is set, later calls return it and
     * ignore their argument. The outer null check skips locking on the common path, and the inner
     * check inside the lock stops two racing first callers from building two instances.
     */
    public static AssistantManager get(Context context) {
        if (null == mInstance) {
            synchronized (AssistantManager.class) {
                if (null == mInstance) {
                    mInstance = new AssistantManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 全屏对话聊天界面
     */
    public void showAssistant() {
        // The value returned by dispatchDirective is not kept, so this method reports nothing back
        // to its caller.
        mSkillManager
                .dispatchDirective(
                        Directive.Builder
                                .fromAction(
                                        "inter_process",
                                        "/chat/showAssistant")
                                .setContentType(
                                        "content-type/parcelable")
                                .build());
    }

    /**
     * 隐藏所有快捷对话菜单
     */
    public void hideAssistant() {
        mSkillManager
                .dispatchDirective(Directive.Builder
                        .fromAction(
                                "inter_process",
                                "/chat/hideAssistant")
                        .setContentType(
                                "content-type/parcelable")
                        .build());
    }

    /**
     * 显示专用的对话菜单
     *
     * @param packageName
     *            专用菜单所属模块的包名称
     */
    public void showSpecificPrompt(String packageName) {
        // The target module is passed under the key "packageName", and the Bundle is attached as a
        // parcelable parameter rather than only a content type.
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        // Bundle.class is given as the type of the reply to expect; this method does not read that
        // reply.
        mSkillManager
                .dispatchDirectiveForResult(
                        Directive.Builder
                                .fromAction(
                                        "inter_process",
                                        "/chat/showSpecificPrompt")
                                .setParam(
                                        bundle,
                                        "content-type/parcelable")
                                .build(), Bundle.class);
    }

    /**
     * 隐藏对话菜单
     *
     * @param packageName
     *            对话菜单所属模块的包名称
     */
    public void hideSpecificPrompt(String packageName) {
        // Same key and parameter shape as showSpecificPrompt; only the action path tells show from
        // hide.
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        mSkillManager
                .dispatchDirectiveForResult(
                        Directive.Builder
                                .fromAction(
                                        "inter_process",
                                        "/chat/hideSpecificPrompt")
                                .setParam(
                                        bundle,
                                        "content-type/parcelable")
                                .build(), Bundle.class);
    }

    /**
     * 显示或隐藏唤醒对话框、留言对话框
     * @param type
     *          操作类型，取值为 TYPE_SHOW_PART_WAKEUP 等常量
     */
    public void showOrHidePart(int type) {
        // For example, type 2 (TYPE_SHOW_PART_MESSAGE) calls showPartMessage, which dispatches
        // "/chat/showPartMessage". A value such as 4 matches no case and sends nothing.
        switch (type) {
            case TYPE_SHOW_PART_WAKEUP:
                showPartWakeup();
                break;
            case TYPE_HIDE_PART_WAKEUP:
                hidePartWakeup();
                break;
            case TYPE_SHOW_PART_MESSAGE:
                showPartMessage();
                break;
            case TYPE_HIDE_PART_MESSAGE:
                hidePartMessage();
                break;
        }
    }

    /**
     * 开启或关闭助手功能
     *
     * @param bOnOff
     *            true：开启；false：关闭
     */
    public void switchAssistant(boolean bOnOff) {
        // The flag travels under "on_off_switch"; true turns the assistant on and false turns it
        // off, matching TYPE_TURN_ON and TYPE_TURN_OFF.
        Bundle bundle = new Bundle();
        bundle.putBoolean("on_off_switch", bOnOff);
        mSkillManager
                .dispatchDirectiveForResult(
                        Directive.Builder
                                .fromAction(
                                        "inter_process",
                                        "/chat/switchAssistant")
                                .setParam(
                                        bundle,
                                        "content-type/parcelable")
                                .build(), Bundle.class);

    }

    /**
     * The four part helpers differ only in their action path and are reached only through
     * showOrHidePart.
     */
    private void showPartWakeup() {
        mSkillManager
                .dispatchDirective(
                        Directive.Builder
                                .fromAction(
                                        "inter_process",
                                        "/chat/showPartWakeup")
                                .setContentType(
                                        "content-type/parcelable")
                                .build());
    }

    private void hidePartWakeup() {
        mSkillManager
                .dispatchDirective(
                        Directive.Builder
                                .fromAction(
                                        "inter_process",
                                        "/chat/hidePartWakeup")
                                .setContentType(
                                        "content-type/parcelable")
                                .build());
    }

    private void showPartMessage() {
        mSkillManager
                .dispatchDirective(
                        Directive.Builder
                                .fromAction(
                                        "inter_process",
                                        "/chat/showPartMessage")
                                .setContentType(
                                        "content-type/parcelable")
                                .build());
    }

    private void hidePartMessage() {
        mSkillManager
                .dispatchDirective(
                        Directive.Builder
                                .fromAction(
                                        "inter_process",
                                        "/chat/hidePartMessage")
                                .setContentType(
                                        "content-type/parcelable")
                                .build());
    }

}
