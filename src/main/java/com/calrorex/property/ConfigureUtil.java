package com.calrorex.property;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the robot's configuration from the Android side.
 */
public final class ConfigureUtil {

    /** The Settings.Global key under which the robot's system keeps its id. */
    public static final String KEY_ROBOT_ID = "robot_id";

    private ConfigureUtil() {
    }

    /**
     * The robot id, or an empty string when none is configured.
     */
    public static String getRobotId(Context context) {
        String robotId = Settings.Global.getString(context.getContentResolver(), KEY_ROBOT_ID);
        return robotId == null ? "" : robotId;
    }
}
