package com.calrorex.context;

import android.os.Parcelable;

import com.calrorex.event.EventReceiver;
import com.calrorex.master.Unsafe;
import com.calrorex.skill.SkillManager;

/**
 * The robot context of the app as a whole, given by Robot.globalContext().
 */
public class GlobalContext implements RobotContext {

    private final SkillManager mSkillManager = new SkillManager();

    /**
     * The SDK's managers by name: "skill" gives the SkillManager; any other name gives null.
     */
    public Object getSystemService(String name) {
        return "skill".equals(name) ? mSkillManager : null;
    }

    @Override
    public <T extends Parcelable> void subscribe(EventReceiver<T> receiver, Class<T> eventClass,
                                                 String action) {
        Unsafe.get().getIpcByMasterCallable().subscribe(receiver, eventClass, action);
    }

    @Override
    public void unsubscribe(EventReceiver<?> receiver) {
        Unsafe.get().getIpcByMasterCallable().unsubscribe(receiver);
    }
}
