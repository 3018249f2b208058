/*
 * Asks the robot's media system to play or stop music and video through inter-process skill
 * directives, and relays playback status events to registered listeners. init must come first;
 * every other public method throws if no context was stored. Play requests send a JSON object with
 * the URL, control-view flag and caller tag as the directive's source extra, while stop requests
 * send no extra. Each media kind has one event receiver, subscribed when its first listener is
 * added and unsubscribed once its list empties.
 */
package com.velrerix.cruzr.media_sdk.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calrorex.Robot;
import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.json.JsonObjectString;
import com.calrorex.skill.Directive;
import com.calrorex.skill.SkillManager;
import com.calrorex.skill.exception.DispatchException;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayManager {

    private String TAG = MediaPlayManager.class.getSimpleName();
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MediaPlayManager mediaPlayManager;
    /**
     * Serves only as the initialized flag: it is read solely in the null checks that guard each
     * public method.
     */
    private Context mContext;
    /**
     * CopyOnWriteArrayList lets onReceive iterate over a snapshot while listeners are added or
     * removed on other threads, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<VideoStatusListener> videoStatusListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MusicStatusListener> musicStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null exactly while the matching subscription is active; the add and remove methods
     * create the receiver and clear it to track that.
     */
    private EventReceiver<Bundle> mVideoEventReceiver;
    private EventReceiver<Bundle> mMusicEventReceiver;

    /**
     * No context is taken here, so the returned instance refuses every media call until init is
     * called on it.
     */
    public static MediaPlayManager getInstance() {
        if (null == mediaPlayManager) {
            synchronized (MediaPlayManager.class) {
                if (null == mediaPlayManager) {
                    mediaPlayManager = new MediaPlayManager();
                }
            }
        }

        return mediaPlayManager;
    }

    /**
     * 使用之前必须先初始化
     *
     * @param context
     */
    public void init(Context context) {
        // The runtime is initialized before mContext is set, so a non-null mContext means
        // Robot.globalContext() is ready.
        Robot.initialize(context);
        mContext = context;
    }

    /**
     * 本地播放 音乐
     *
     * @param musicUrl          音乐地址
     * @param isShowControlView 是否显示播放控制界面
     * @param come_from         调用来源
     * @throws Exception 未初始化时抛出
     */
    public void playMusic(String musicUrl, boolean isShowControlView, String come_from) throws Exception {

        // Guard shared by every public method: without init, the runtime behind
        // Robot.globalContext() has not been initialized here, so the call is refused with a plain
        // Exception.
        if (mContext == null) {
            throw new Exception("Please init  context before use!");
        }
        // A failing put is only printed; the directive is still sent with the keys added before
        // the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", musicUrl);
            jsonObject.put("isShowControlView", isShowControlView);
            jsonObject.put("come_from", come_from);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is wrapped as a JsonObjectString and attached as the source extra, for
        // example {"url":"a.mp3","isShowControlView":true,"come_from":"x"}.
        Directive.Builder builder = Directive.Builder
                .fromAction
                        ("inter_process",
                                "/smallsystem/music/play/external")
                .setSourceExtra(JsonObjectString.from(jsonObject.toString()));
        // The skill service is looked up on each call rather than cached, which relies on init
        // having run Robot.initialize.
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        // The fail and done callbacks on the returned promise only log, so the caller learns
        // nothing of the outcome.
        skm.dispatchDirective(builder.build())
                .fail(new FailCallback<DispatchException>() {
                    @Override
                    public void onFail(DispatchException e) {
                        Log.i(TAG, "sendSkillIntent  playMusic fail by " + e.getMessage());
                    }
                })
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void aVoid) {
                        Log.i(TAG, "sendSkillIntent  success = playMusic");
                    }
                });
    }

    /**
     * 本地播放视频
     *
     * @param videoUrl          视频地址
     * @param isShowControlView 是否显示播放控制界面
     * @param come_from         调用来源
     * @throws Exception 未初始化时抛出
     */
    public void playVideo(String videoUrl, boolean isShowControlView, String come_from) throws Exception {
        if (mContext == null) {
            throw new Exception("Please init  context before use!");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", videoUrl);
            jsonObject.put("isShowControlView", isShowControlView);
            jsonObject.put("come_from", come_from);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same payload as playMusic; only the action path selects video instead of music.
        Directive.Builder builder = Directive.Builder
                .fromAction
                        ("inter_process",
                                "/smallsystem/video/play/external")
                .setSourceExtra(JsonObjectString.from(jsonObject.toString()));
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        skm.dispatchDirective(builder.build())
                .fail(new FailCallback<DispatchException>() {
                    @Override
                    public void onFail(DispatchException e) {
                        Log.i(TAG, "sendSkillIntent  playVideo fail by " + e.getMessage());
                    }
                })
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void aVoid) {
                        Log.i(TAG, "sendSkillIntent  success = playVideo");
                    }
                });
    }

    /**
     * 停止播放视频
     *
     * @throws Exception 未初始化时抛出
     */
    public void stopVideo() throws Exception {
        if (mContext == null) {
            throw new Exception("Please init  context before use!");
        }
        // Stop requests carry no source extra; the action path alone says what to stop.
        Directive.Builder builder = Directive.Builder
                .fromAction
                        ("inter_process",
                                "/smallsystem/video/stop/external");
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        skm.dispatchDirective(builder.build())
                .fail(new FailCallback<DispatchException>() {
                    @Override
                    public void onFail(DispatchException e) {
                        Log.i(TAG, "sendSkillIntent  stopVideo fail by " + e.getMessage());
                    }
                })
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void aVoid) {
                        Log.i(TAG, "sendSkillIntent  success = stopVideo");
                    }
                });
    }

    /**
     * 停止播放音乐
     *
     * @throws Exception 未初始化时抛出
     */
    public void stopMusic() throws Exception {
        if (mContext == null) {
            throw new Exception("Please init  context before use!");
        }
        // Mirrors stopVideo, using the music stop path.
        Directive.Builder builder = Directive.Builder
                .fromAction
                        ("inter_process",
                                "/smallsystem/music/stop/external");
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        skm.dispatchDirective(builder.build())
                .fail(new FailCallback<DispatchException>() {
                    @Override
                    public void onFail(DispatchException e) {
                        Log.i(TAG, "sendSkillIntent  stopMusic fail by " + e.getMessage());
                    }
                })
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void aVoid) {
                        Log.i(TAG, "sendSkillIntent  success = stopMusic");
                    }
                });
    }

    /**
     * 添加视频状态监听，首次添加时订阅视频状态事件
     *
     * @param videoStatusListener
     */
    public void addVideoStatusListener(VideoStatusListener videoStatusListener) throws Exception {
        if (mContext == null) {
            throw new Exception("Please init  context before use!");
        }
        // The receiver is built and subscribed only on the first add since the last full removal,
        // so repeated adds never create a second subscription.
        if (mVideoEventReceiver == null) {
            mVideoEventReceiver = new EventReceiver<Bundle>() {
                @Override
                public void onReceive(RobotContext robotContext, String action, Bundle bundle) {
                    // Each event is passed to every registered listener in list order. For
                    // example, a bundle with status "complete" calls onVideoComplete on each
                    // listener, and a status string other than start, stop or complete calls
                    // nothing.
                    for (VideoStatusListener listener : videoStatusListeners) {
                        String status = (String) bundle.get("status");
                        switch (status) {
                            case "start":
                                listener.onVideoStart();
                                break;
                            case "stop":
                                listener.onVideoStop();
                                break;
                            case "complete":
                                listener.onVideoComplete();
                                break;
                        }
                    }
                }
            };
            // Video state arrives on the "media_status" event as a Bundle carrying a "status"
            // entry.
            Robot.globalContext().subscribe(mVideoEventReceiver, Bundle.class, "media_status");
        }
        // Adding the same listener twice keeps a single entry, so it is notified once per event.
        if (!videoStatusListeners.contains(videoStatusListener)) {
            Log.i(TAG, "不包含视频状态监听，添加");
            videoStatusListeners.add(videoStatusListener);
        }
    }

    /**
     * 移除监听
     *
     * @param videoStatusListener
     */
    public void removeVideoStatusListener(VideoStatusListener videoStatusListener) throws Exception {

        if (mContext == null) {
            throw new Exception("Please init  context before use!");
        }

        // Removing a listener that was never added changes nothing, but the empty-list check below
        // still runs.
        if (videoStatusListeners.contains(videoStatusListener)) {
            videoStatusListeners.remove(videoStatusListener);
        }

        // When the last listener leaves, the subscription is dropped and the field is cleared so
        // the next add subscribes afresh. For example, after adding A and B, removing A keeps the
        // subscription and removing B ends it.
        if (videoStatusListeners.size() == 0 && mVideoEventReceiver != null) {
            Robot.globalContext().unsubscribe(mVideoEventReceiver);
            mVideoEventReceiver = null;
        }
    }

    /**
     * 添加音乐状态监听，首次添加时订阅音乐状态事件
     *
     * @param musicStatusListener
     */
    public void addMusicStatusListener(MusicStatusListener musicStatusListener) throws Exception {
        if (mContext == null) {
            throw new Exception("Please init  context before use!");
        }

        // Same lazy subscription as the video path, but on the "music_status" event with its own
        // receiver and listener list.
        if (mMusicEventReceiver == null) {
            mMusicEventReceiver = new EventReceiver<Bundle>() {
                @Override
                public void onReceive(RobotContext robotContext, String action, Bundle bundle) {
                    // For example, status "start" calls onMusicStart on each registered music
                    // listener in order.
                    for (MusicStatusListener listener : musicStatusListeners) {
                        String status = (String) bundle.get("status");
                        switch (status) {
                            case "start":
                                listener.onMusicStart();
                                break;
                            case "stop":
                                listener.onMusicStop();
                                break;
                            case "complete":
                                listener.onMusicComplete();
                                break;
                        }
                    }
                }
            };
            Robot.globalContext().subscribe(mMusicEventReceiver, Bundle.class, "music_status");
        }
        // A listener already present is not added again, so duplicates never receive double
        // callbacks.
        if (!musicStatusListeners.contains(musicStatusListener)) {
            Log.i(TAG, "不包含音乐状态监听，添加");
            musicStatusListeners.add(musicStatusListener);
        }
    }

    /**
     * 移除监听
     *
     * @param musicStatusListener
     */
    public void removeMusicStatusListener(MusicStatusListener musicStatusListener) throws Exception {


        if (mContext == null) {
            throw new Exception("Please init  context before use!");
        }
        if (musicStatusListeners.contains(musicStatusListener)) {
            musicStatusListeners.remove(musicStatusListener);
        }

        // Unsubscribes once the music list is empty; the video subscription is separate and is not
        // affected.
        if (musicStatusListeners.size() == 0 && mMusicEventReceiver != null) {
            Robot.globalContext().unsubscribe(mMusicEventReceiver);
            mMusicEventReceiver = null;
        }
    }

}
