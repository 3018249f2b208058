/*
 * Sends each AssistantManager call to the stub chat skill and checks the state it builds up:
 * whether the assistant is shown, which parts are shown, which packages are prompted, and the
 * on/off switch.
 */
package com.velrerix.cruzr.assistant.sdk;

import android.app.Application;

import com.calrorex.stubs.InterProcessSkill;
import com.calrorex.stubs.RobotHosts;
import com.calrorex.testutil.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AssistantManagerTest {

    @Test
    public void eachCallReachesTheChatSkill() {
        Application app = RuntimeEnvironment.getApplication();
        RobotHosts.install(app);
        AssistantManager assistant = AssistantManager.get(app);
        InterProcessSkill skill = InterProcessSkill.get();

        assistant.showAssistant();
        assistant.showSpecificPrompt("a.app");
        assistant.showSpecificPrompt("b.app");
        assistant.hideSpecificPrompt("a.app");
        assistant.showOrHidePart(AssistantManager.TYPE_SHOW_PART_WAKEUP);
        assistant.showOrHidePart(AssistantManager.TYPE_SHOW_PART_MESSAGE);
        assistant.switchAssistant(AssistantManager.TYPE_TURN_OFF);
        // Calls are answered on the main looper, so it is idled before the skill's state is read.
        Await.idleMain();
        // Prompts were shown for a.app and b.app and then hidden for a.app, leaving b.app.
        assertEquals("assistant=true parts=[wakeup, message] prompts=[b.app] on=false",
                skill.chat().toString());

        assistant.hideAssistant();
        assistant.showOrHidePart(AssistantManager.TYPE_HIDE_PART_WAKEUP);
        assistant.showOrHidePart(AssistantManager.TYPE_HIDE_PART_MESSAGE);
        assistant.switchAssistant(AssistantManager.TYPE_TURN_ON);
        // Counting answers before the unknown part type 4 shows that this type sends nothing to
        // the skill.
        int answered = skill.answered();
        assistant.showOrHidePart(4);
        Await.idleMain();
        // Hiding parts clears them, while prompts stay untouched.
        assertEquals("assistant=false parts=[] prompts=[b.app] on=true", skill.chat().toString());
        assertEquals(answered, skill.answered());
    }
}
