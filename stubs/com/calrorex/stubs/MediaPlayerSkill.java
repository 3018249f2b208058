/*
 * Stand-in for the robot's media player, a part of the "inter_process" system skill: it keeps
 * the music and the video that play (URL, control-view flag and source, from the directive's
 * source extra) and publishes their status through the master, a Bundle whose "status" is start,
 * stop or complete: "music_status" for music, "media_status" for video.
 */
package com.calrorex.stubs;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.skill.Directive;
import com.calrorex.transport.message.CallException;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerSkill implements InterProcessSkill.Part {

    private static final String MUSIC = "music_status";
    private static final String VIDEO = "media_status";

    private final Context mContext;
    private String mMusic;
    private String mVideo;

    MediaPlayerSkill(Context context) {
        mContext = context;
    }

    @Override
    public Parcelable answer(String path, Directive directive) throws CallException {
        switch (path) {
            case "/smallsystem/music/play/external":
                mMusic = playing(directive);
                publish(MUSIC, "start");
                break;
            case "/smallsystem/video/play/external":
                mVideo = playing(directive);
                publish(VIDEO, "start");
                break;
            case "/smallsystem/music/stop/external":
                if (mMusic != null) {
                    mMusic = null;
                    publish(MUSIC, "stop");
                }
                break;
            case "/smallsystem/video/stop/external":
                if (mVideo != null) {
                    mVideo = null;
                    publish(VIDEO, "stop");
                }
                break;
            default:
                throw InterProcessSkill.noPath(path);
        }
        return null;
    }

    /**
     * The music that plays reaches its end.
     */
    public void completeMusic() {
        if (mMusic != null) {
            mMusic = null;
            publish(MUSIC, "complete");
        }
    }

    /**
     * The video that plays reaches its end.
     */
    public void completeVideo() {
        if (mVideo != null) {
            mVideo = null;
            publish(VIDEO, "complete");
        }
    }

    private static String playing(Directive directive) throws CallException {
        try {
            JSONObject extra = new JSONObject(directive.getSourceExtra().toString());
            return extra.getString("url") + " " + extra.getBoolean("isShowControlView") + " "
                    + extra.optString("come_from", null);
        } catch (JSONException e) {
            throw new CallException(CallExceptionTranslator.CODE_TRANSPORT_ILLEGAL_PARAM,
                    "Bad media. " + e.getMessage());
        }
    }

    private void publish(String action, String status) {
        Bundle event = new Bundle();
        event.putString("status", status);
        RobotHosts.publish(mContext, action, event);
    }

    /**
     * What plays, e.g. "music=a.mp3 true demo video=null".
     */
    @Override
    public String toString() {
        return "music=" + mMusic + " video=" + mVideo;
    }
}
