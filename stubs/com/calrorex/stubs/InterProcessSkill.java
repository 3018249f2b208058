/*
 * Stand-in for the robot's "inter_process" system skill, the robot program that answers the
 * directives of the user, chat assistant and media managers. It registers its endpoint with the
 * master under that name and hands each directive to the part that keeps the state for it: the
 * user store, the chat assistant or the media player.
 */
package com.calrorex.stubs;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.calrorex.call.IPCByMasterCallable;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.Directive;
import com.calrorex.transport.message.CallException;

public class InterProcessSkill extends ResultReceiver {

    public static final String NAME = "inter_process";

    private static InterProcessSkill sInstalled;

    private final Context mContext;
    private final UserStoreSkill mUsers = new UserStoreSkill("open-1", "group-1");
    private final ChatAssistantSkill mChat = new ChatAssistantSkill();
    private final MediaPlayerSkill mMedia;
    private int mAnswered;

    /**
     * A part of the skill: answers the directives of its paths from the state that it keeps.
     */
    interface Part {

        /**
         * @return the reply, or null for none
         * @throws CallException to fail the directive
         */
        Parcelable answer(String path, Directive directive) throws CallException;
    }

    private InterProcessSkill(Context context) {
        super(null);
        mContext = context;
        mMedia = new MediaPlayerSkill(context);
    }

    /**
     * Starts a fresh skill and registers it with the app's master; get() gives it.
     */
    public static void install(Context context) {
        sInstalled = new InterProcessSkill(context);
        sInstalled.callMaster(MasterProvider.METHOD_REGISTER_SKILL);
    }

    public static InterProcessSkill get() {
        return sInstalled;
    }

    /**
     * Unregisters from the master, as when the skill's program stops.
     */
    public void stop() {
        callMaster(MasterProvider.METHOD_UNREGISTER_SKILL);
    }

    private void callMaster(String method) {
        Bundle extras = new Bundle();
        extras.putString(MasterProvider.KEY_SKILL, NAME);
        extras.putParcelable(IPCByMasterCallable.KEY_ENDPOINT, this);
        mContext.getContentResolver().call(IPCByMasterCallable.MASTER_URI, method, null, extras);
    }

    public ChatAssistantSkill chat() {
        return mChat;
    }

    public MediaPlayerSkill media() {
        return mMedia;
    }

    /**
     * How many directives the skill has answered, well or not.
     */
    public int answered() {
        return mAnswered;
    }

    /**
     * Answers each directive at once, so there is nothing to cancel.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle data) {
        if (resultCode != IPCByMasterCallable.REQUEST_CALL) {
            return;
        }
        mAnswered++;
        ResultReceiver replyTo = data.getParcelable(IPCByMasterCallable.KEY_REPLY_TO);
        String path = data.getString(IPCByMasterCallable.KEY_PATH);
        try {
            Directive directive = ParcelableParam.from(IPCByMasterCallable.getParam(data),
                    Directive.class).getParcelable();
            Part part = path.startsWith("/chat/") ? mChat
                    : path.startsWith("/smallsystem/") ? mMedia : mUsers;
            Parcelable result = part.answer(path, directive);
            Bundle reply = new Bundle();
            if (result != null) {
                IPCByMasterCallable.putParam(reply, ParcelableParam.create(result));
            }
            replyTo.send(IPCByMasterCallable.RESULT_SUCCESS, reply);
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            MasterProvider.fail(replyTo, CallExceptionTranslator.CODE_TRANSPORT_ILLEGAL_PARAM,
                    e.getMessage());
        } catch (CallException e) {
            MasterProvider.fail(replyTo, e.getCode(), e.getMessage());
        }
    }

    /**
     * The Parcelable that a directive carries as its param (Directive.Builder.setParam).
     */
    static <T extends Parcelable> T param(Directive directive, Class<T> cls) throws CallException {
        try {
            return ParcelableParam.from(ParcelableParam.wrap(directive.getParamBytes()), cls)
                    .getParcelable();
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            throw new CallException(CallExceptionTranslator.CODE_TRANSPORT_ILLEGAL_PARAM,
                    e.getMessage());
        }
    }

    static CallException noPath(String path) {
        return new CallException(CallExceptionTranslator.CODE_TRANSPORT_PATH_NOT_FOUND,
                "Skill " + NAME + " has no path " + path);
    }
}
