/*
 * Checks MediaPlayManager, a singleton, against the stub media skill: before init, each public
 * method is refused; after init, playback and stop calls reach the skill, and status listeners
 * hear each event once. The a_ and b_ prefixes, together with NAME_ASCENDING, make the before-init
 * test run first.
 */
package com.velrerix.cruzr.media_sdk.manager;

import android.app.Application;

import com.calrorex.stubs.InterProcessSkill;
import com.calrorex.stubs.MediaPlayerSkill;
import com.calrorex.stubs.RobotHosts;
import com.calrorex.testutil.Await;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The manager is a JVM-wide singleton: the test before init must run first, hence the order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaPlayManagerTest {

    private final MediaPlayManager manager = MediaPlayManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RobotHosts.install(app);
    }

    @Test
    public void a_everyMethodThrowsBeforeInitThenPlayAndStopReachTheMediaSkill() throws Exception {
        // Counts the methods that threw; a method that returned normally would not be counted and
        // would make the total differ.
        int refused = 0;
        for (Method method : MediaPlayManager.class.getDeclaredMethods()) {
            // Only public instance methods other than init are checked.
            if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())
                    || method.getName().equals("init")) {
                continue;
            }
            // Every argument is null, which works for object parameters; the three-parameter
            // method's second parameter is a boolean, which cannot take null, so it gets false.
            Object[] args = new Object[method.getParameterCount()];
            if (args.length == 3) {
                args[1] = false;
            }
            try {
                method.invoke(manager, args);
            } catch (InvocationTargetException e) {
                assertEquals("Please init  context before use!", e.getCause().getMessage());
                refused++;
            }
        }
        // Eight public instance methods besides init are expected, and each of them must refuse.
        assertEquals(8, refused);

        manager.init(app);
        MediaPlayerSkill media = InterProcessSkill.get().media();
        manager.playMusic("a.mp3", true, "demo");
        manager.playVideo("b.mp4", false, "app");
        // The skill's toString shows each argument as it was passed.
        assertEquals("music=a.mp3 true demo video=b.mp4 false app", media.toString());
        manager.stopMusic();
        manager.stopVideo();
        // Stopping clears both tracks in the skill.
        assertEquals("music=null video=null", media.toString());
    }

    @Test
    public void b_listenersHearEachStatusOnceUntilTheLastIsRemoved() throws Exception {
        manager.init(app);
        final List<String> heard = new ArrayList<>();
        VideoStatusListener video = new VideoStatusListener() {
            public void onVideoStart() { heard.add("video start"); }
            public void onVideoStop() { heard.add("video stop"); }
            public void onVideoComplete() { heard.add("video complete"); }
        };
        MusicStatusListener music = new MusicStatusListener() {
            public void onMusicStart() { heard.add("music start"); }
            public void onMusicStop() { heard.add("music stop"); }
            public void onMusicComplete() { heard.add("music complete"); }
        };
        MediaPlayerSkill media = InterProcessSkill.get().media();
        // Each listener is added twice, yet the expected list shows each event only once.
        manager.addVideoStatusListener(video);
        manager.addVideoStatusListener(video);
        manager.addMusicStatusListener(music);
        manager.addMusicStatusListener(music);
        manager.playVideo("b.mp4", true, "app");
        manager.playMusic("a.mp3", true, "app");
        manager.stopVideo();
        // Completion is raised from the skill side, not through the manager.
        media.completeMusic();
        manager.playVideo("b.mp4", true, "app");
        manager.playMusic("a.mp3", true, "app");
        media.completeVideo();
        manager.stopMusic();
        Await.idleMain();
        // Stops made through the manager are reported as stop, and completions from the skill as
        // complete.
        assertEquals("[video start, music start, video stop, music complete, video start, "
                + "music start, video complete, music stop]", heard.toString());

        // With both listeners removed, nobody hears the play calls below.
        manager.removeVideoStatusListener(video);
        manager.removeMusicStatusListener(music);
        manager.playVideo("b.mp4", true, "app");
        manager.playMusic("a.mp3", true, "app");
        Await.idleMain();
        // Adding the video listener back makes it hear the next stop, so the list grows from 8 to
        // 9 entries.
        manager.addVideoStatusListener(video);
        manager.stopVideo();
        Await.idleMain();
        assertEquals(9, heard.size());
        assertEquals("video stop", heard.get(8));
    }
}
