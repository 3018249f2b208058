/*
 * Tests PropertyManager against the PropertyService started in setUp after RobotHosts is
 * installed, with the manager built on the global context. Each manager call returns a promise
 * that Await resolves, and the test keeps the service handle in ros so it can change the service's
 * state or push events directly. The tests cover properties, the ROS calls and their answers,
 * failures turned into PropertyException codes, the robot id from global settings, and listeners.
 * Listener events arrive only after the main looper runs, and an overriding GlobalContext records
 * each subscribe and unsubscribe.
 */
package com.calrorex.property;

import android.app.Application;
import android.os.Parcelable;
import android.provider.Settings;

import com.calrorex.Robot;
import com.calrorex.context.GlobalContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.property.ipc.PropertyConstants;
import com.calrorex.skill.exception.DispatchException;
import com.calrorex.stubs.PropertyService;
import com.calrorex.stubs.RobotHosts;
import com.calrorex.testutil.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PropertyManagerTest {

    private Application app;
    private PropertyManager manager;
    private PropertyService ros;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RobotHosts.install(app);
        // ros is kept so the tests can drive the service: drive, disconnectRos, reportExtendInfo,
        // receiveProtocolData and updateUwbStations.
        ros = PropertyService.running();
        manager = new PropertyManager(Robot.globalContext());
    }

    @Test
    public void propertiesAreStoredAndUnknownOnesGiveTheDefault() {
        // An unknown key gives back the supplied default.
        assertEquals("none", Await.done(manager.getProperty("ro.name", "none")));
        Await.done(manager.setProperty("ro.name", "cruiser"));
        assertEquals("cruiser", Await.done(manager.getProperty("ro.name", "none")));
        // setPropertyWithoutTimeout stores the value too, and a later get sees walker.
        Await.done(manager.setPropertyWithoutTimeout("ro.name", "walker"));
        assertEquals("walker", Await.done(manager.getProperty("ro.name", "none")));
    }

    @Test
    public void rosCallsReachTheBridgeAndComeBackWithItsAnswers() {
        assertEquals("2.3.1", Await.done(manager.getRosVersion()));
        Await.done(manager.setRosWifi("lab", "secret"));
        assertEquals("192.168.1.101", Await.done(manager.getRosWifiIp()));
        Await.done(manager.zeroSetting());
        assertTrue(ros.isZeroSet());
        Await.done(manager.fingerAdjust("right"));
        Await.done(manager.fingerAdjust("left"));
        Await.done(manager.fingerRelease("left"));
        assertEquals("adjusted", Await.done(manager.setHandPush("right")));
        assertEquals("released", Await.done(manager.setHandPush("left")));
        Await.done(manager.startPS3joy());
        // The status joins three states: ros connected, wifi set to the network name just given to
        // setRosWifi, and ps3joy started after startPS3joy.
        assertEquals("ros=connected,wifi=lab,ps3joy=started", Await.done(manager.getConnectStatus()));
        Await.done(manager.startPS3joyMove());
        // After startPS3joyMove, the ps3joy part of the status reads moving.
        assertTrue(Await.done(manager.getConnectStatus()).endsWith("ps3joy=moving"));
        // drive sets the service's odometer to 12.5 mileage and 30 duration, and getCurrentOdmInfo
        // reads those values back.
        ros.drive(12.5f, 30);
        Odometer odometer = Await.done(manager.getCurrentOdmInfo());
        assertEquals(12.5f, odometer.getMileage(), 0f);
        assertEquals(30, odometer.getDuration());
        Await.done(manager.optionalFunction("light", "on"));
        assertEquals("on", Await.done(manager.getOptionInfo("light")));
        // The two calls differ only in the first argument and give 1 and then 2.
        assertEquals(1, Await.done(manager.syncToRos(1f, 2f, 0.5f)).get());
        assertEquals(2, Await.done(manager.syncToRos(3f, 2f, 0.5f)).get());
        // The number returned by setProtocolData, turned into a string, is the key that
        // getProtocolData takes to read the data back.
        int num = Await.done(manager.setProtocolData("AA01"));
        assertEquals("AA01", Await.done(manager.getProtocolData(String.valueOf(num))));
        assertEquals("[chassis 1.0.0, arm 1.0.0]", Await.done(manager.getModuleList()).toString());
        // After firmwareUpgrade, each module moves from 1.0.0 to 1.1.0.
        Await.done(manager.firmwareUpgrade());
        assertEquals("[chassis 1.1.0, arm 1.1.0]", Await.done(manager.getModuleList()).toString());
        ros.updateUwbStations(Arrays.asList(new UwbStation.Builder("s1").setDistance(80f).build()));
        assertEquals("s1", Await.done(manager.getUwbStations()).get(0).getId());
    }

    @Test
    public void failuresReachFailTranslatedWithSubCodeAndMessage() {
        // Key 9 was never stored, and the failure comes back as the illegal-arguments code.
        PropertyException noData = Await.failure(manager.getProtocolData("9"));
        assertEquals(DispatchException.CODE_ILLEGAL_ARGUMENTS, noData.getCode());
        // Once the service reports the link down with sub code 42, the next call fails with the
        // illegal-state code and carries that sub code and message through PropertyException.
        ros.disconnectRos(42, "ROS link lost");
        PropertyException down = Await.failure(manager.firmwareUpgrade());
        assertEquals(DispatchException.CODE_ILLEGAL_STATE, down.getCode());
        assertEquals(42, down.getSubCode());
        assertEquals("ROS link lost", down.getMessage());
    }

    @Test
    public void robotIdComesFromGlobalSettings() {
        // With no setting stored, the id is the empty string.
        assertEquals("", manager.getRobotId(app));
        Settings.Global.putString(app.getContentResolver(), ConfigureUtil.KEY_ROBOT_ID, "R-7");
        assertEquals("R-7", manager.getRobotId(app));
        // A null Context is refused with IllegalArgumentException.
        try {
            manager.getRobotId(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void listenersGetEventsOnTheMainThreadWhileSubscribed() {
        final List<String> subscriptions = new ArrayList<>();
        // The overrides record a + entry with the action on each subscribe and a - entry on each
        // unsubscribe, then call the inherited behavior so events still flow.
        manager = new PropertyManager(new GlobalContext() {
            @Override
            public <T extends Parcelable> void subscribe(EventReceiver<T> r, Class<T> c, String a) {
                subscriptions.add("+" + a);
                super.subscribe(r, c, a);
            }

            @Override
            public void unsubscribe(EventReceiver<?> receiver) {
                subscriptions.add("-");
                super.unsubscribe(receiver);
            }
        });
        final List<String> seen = new ArrayList<>();
        ExtendInfoListener info1 = new ExtendInfoListener() {
            @Override
            public void onCallBack(ExtendInfoEvent event) {
                seen.add("1:" + event.getInfo());
            }
        };
        ExtendInfoListener info2 = new ExtendInfoListener() {
            @Override
            public void onCallBack(ExtendInfoEvent event) {
                seen.add("2:" + event.getInfo());
            }
        };
        ProtocolDataListener data = new ProtocolDataListener() {
            @Override
            public void onProtocolData(ProtocolDataEvent event) {
                seen.add("data:" + event.getData());
            }
        };
        UwbListener uwb = new UwbListener() {
            @Override
            public void onReceive(List<UwbStation> stations) {
                seen.add("uwb:" + stations.get(0).getId());
            }
        };
        manager.registerExtendInfoListener(info1);
        // The two extend-info listeners share one subscription: the final list shows a single +
        // entry for that action.
        manager.registerExtendInfoListener(info2);
        manager.registerProtocolDataListener(data);
        manager.registerUwbListener(uwb);
        ros.reportExtendInfo("a");
        ros.receiveProtocolData("BB");
        ros.updateUwbStations(Arrays.asList(new UwbStation.Builder("s2").build()));
        // Nothing has been delivered yet, because delivery goes through the main looper.
        assertTrue(seen.isEmpty());
        Await.idleMain();
        // After the looper idles, the events arrive in the order they were sent, and both
        // extend-info listeners receive a.
        assertEquals("[1:a, 2:a, data:BB, uwb:s2]", seen.toString());

        // Removing info1 leaves info2 receiving b; four unregister calls record only three -
        // entries, so the extend-info subscription ends only when both listeners are gone.
        manager.unregisterExtendInfoListener(info1);
        ros.reportExtendInfo("b");
        Await.idleMain();
        assertEquals("2:b", seen.get(4));
        manager.unregisterExtendInfoListener(info2);
        manager.unregisterProtocolDataListener(data);
        manager.unregisterUwbListener(uwb);
        assertEquals("[+" + PropertyConstants.ACTION_EXTEND_INFO_CALLBACK + ", +"
                + PropertyConstants.ACTION_PROTOCOL_DATA_CALLBACK + ", +"
                + PropertyConstants.ACTION_UWB_CALLBACK + ", -, -, -]", subscriptions.toString());
    }
}
