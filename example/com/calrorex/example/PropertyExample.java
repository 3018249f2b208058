/*
 * Runs a walk-through of PropertyManager under Robolectric. It installs RobotHosts on the
 * application, stores a robot id in Settings.Global and initializes Robot. It then reads the id,
 * sets a property, and asks for that property, the ROS version, the module list and protocol data
 * "1". Each asynchronous answer is printed from a callback, and all callbacks are attached before
 * the main looper is idled at the end.
 */
package com.calrorex.example;

import android.app.Application;
import android.provider.Settings;

import com.calrorex.Robot;
import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.property.ConfigureUtil;
import com.calrorex.property.Module;
import com.calrorex.property.PropertyException;
import com.calrorex.property.PropertyManager;
import com.calrorex.stubs.RobotHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * README example: an app reads and sets robot properties through PropertyManager, against the
 * stand-ins for the master and the property service.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        RobotHosts.install(app);
        // The robot's system keeps its id here.
        Settings.Global.putString(app.getContentResolver(), ConfigureUtil.KEY_ROBOT_ID, "CRZ-0042");
        // Only the first initialize in the process takes effect; later calls return without
        // connecting again.
        Robot.initialize(app);

        // Built after initialize because globalContext throws IllegalStateException until Robot
        // has been initialized.
        PropertyManager properties = new PropertyManager(Robot.globalContext());
        System.out.println("robot id: " + properties.getRobotId(app));
        properties.setProperty("persist.robot.name", "Cruiser");
        // Only a done callback is attached, so a failed read prints nothing.
        properties.getProperty("persist.robot.name", "unnamed").done(new DoneCallback<String>() {
            @Override
            public void onDone(String name) {
                System.out.println("robot name: " + name);
            }
        });
        properties.getRosVersion().done(new DoneCallback<String>() {
            @Override
            public void onDone(String version) {
                System.out.println("ROS version: " + version);
            }
        });
        properties.getModuleList().done(new DoneCallback<List<Module>>() {
            @Override
            public void onDone(List<Module> modules) {
                System.out.println("modules: " + modules);
            }
        });
        // Only a fail callback is attached, so a successful answer prints nothing.
        properties.getProtocolData("1").fail(new FailCallback<PropertyException>() {
            @Override
            public void onFail(PropertyException e) {
                System.out.println("protocol data 1: failed, code " + e.getCode() + ": "
                        + e.getMessage());
            }
        });
        // Results arrive on the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
