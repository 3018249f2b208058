/*
 * Stand-in for the robot's "property" system service, the bridge between apps and ROS. It keeps
 * the system properties, the ROS version, the modules and their firmware, the ROS wifi, the
 * calibration, hand and PS3 joystick states, optional functions, the odometer, the synced
 * location, the protocol data sent to the attached device and the UWB stations, and answers every
 * call path of PropertyConstants from them. While ROS is disconnected the ROS calls fail with the
 * reason it gave. As ROS does, it publishes extend info, protocol data from the device and UWB
 * updates through the master.
 */
package com.calrorex.stubs;

import com.calrorex.annotation.OnCall;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.IntValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.property.ExtendInfoEvent;
import com.calrorex.property.Location;
import com.calrorex.property.Module;
import com.calrorex.property.ModuleList;
import com.calrorex.property.Odometer;
import com.calrorex.property.PropertyOption;
import com.calrorex.property.ProtocolDataEvent;
import com.calrorex.property.UwbStation;
import com.calrorex.property.UwbStationList;
import com.calrorex.property.ipc.PropertyConstants;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.service.SystemServiceHost;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyService extends RobotSystemService {

    /** The firmware that firmwareUpgrade installs on every module. */
    public static final String LATEST_FIRMWARE = "1.1.0";

    private static PropertyService sRunning;

    private final Map<String, String> mProperties = new HashMap<>();
    private final Map<String, String> mModules = new LinkedHashMap<>();
    private final Map<String, String> mHands = new HashMap<>();
    private final Map<String, String> mOptions = new HashMap<>();
    private final Map<String, String> mProtocolData = new HashMap<>();
    private final List<UwbStation> mUwbStations = new ArrayList<>();
    private String mRosVersion = "2.3.1";
    private String mWifiSsid;
    private String mWifiPassword;
    private String mWifiIp = "";
    private int mWifiJoins;
    private boolean mZeroSet;
    private String mPs3Joy = "off";
    private float mMileage;
    private long mDuration;
    private Location mLocation;
    private int mLocationSyncs;
    private boolean mRosConnected = true;
    private int mRosReason;
    private String mRosMessage;

    public PropertyService() {
        mModules.put("chassis", "1.0.0");
        mModules.put("arm", "1.0.0");
    }

    /**
     * Hosts a new property service (Robot.initialize must have run) and keeps it as the running
     * one.
     */
    public static synchronized PropertyService start() {
        sRunning = new PropertyService();
        SystemServiceHost.start(PropertyConstants.SERVICE_NAME, sRunning);
        return sRunning;
    }

    public static synchronized PropertyService running() {
        return sRunning;
    }

    @Override
    protected void onServiceCreate() {
        notifyServiceAvailable();
    }

    // The robot's side: what ROS and the devices do.

    public synchronized void disconnectRos(int reason, String message) {
        mRosConnected = false;
        mRosReason = reason;
        mRosMessage = message;
    }

    public synchronized void drive(float meters, long seconds) {
        mMileage += meters;
        mDuration += seconds;
    }

    public synchronized boolean isZeroSet() {
        return mZeroSet;
    }

    public void reportExtendInfo(String info) {
        RobotHosts.publish(ServiceModules.appContext(),
                PropertyConstants.ACTION_EXTEND_INFO_CALLBACK, new ExtendInfoEvent(info));
    }

    public void receiveProtocolData(String data) {
        RobotHosts.publish(ServiceModules.appContext(),
                PropertyConstants.ACTION_PROTOCOL_DATA_CALLBACK, new ProtocolDataEvent(data));
    }

    public void updateUwbStations(List<UwbStation> stations) {
        UwbStationList list;
        synchronized (this) {
            mUwbStations.clear();
            mUwbStations.addAll(stations);
            list = new UwbStationList(new ArrayList<>(mUwbStations));
        }
        RobotHosts.publish(ServiceModules.appContext(), PropertyConstants.ACTION_UWB_CALLBACK,
                list);
    }

    // The call paths.

    private static void answer(Responder responder, String text) {
        responder.respondSuccess(ParcelableParam.create(new StringValue(text)));
    }

    /**
     * Fails the call with ROS's reason and returns false while ROS is disconnected.
     */
    private boolean rosReady(Responder responder) {
        if (!mRosConnected) {
            responder.respondFailure(new CallException(
                    CallExceptionTranslator.CODE_TRANSPORT_TARGET_UNAVAILABLE, mRosMessage,
                    mRosReason));
        }
        return mRosConnected;
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_PROPERTY)
    public synchronized void getProperty(Request request, Responder responder) {
        PropertyOption option = ParcelableParamParser.parseParam(request, PropertyOption.class,
                responder);
        if (option != null) {
            answer(responder, mProperties.containsKey(option.getName())
                    ? mProperties.get(option.getName()) : option.getValue());
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_SET_PROPERTY)
    public synchronized void setProperty(Request request, Responder responder) {
        PropertyOption option = ParcelableParamParser.parseParam(request, PropertyOption.class,
                responder);
        if (option == null) {
            return;
        }
        if (option.getValue() == null) {
            mProperties.remove(option.getName());
        } else {
            mProperties.put(option.getName(), option.getValue());
        }
        answer(responder, option.getValue());
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_ROS_VERSION)
    public synchronized void getRosVersion(Request request, Responder responder) {
        if (rosReady(responder)) {
            answer(responder, mRosVersion);
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_MODULE_LIST)
    public synchronized void getModuleList(Request request, Responder responder) {
        List<Module> modules = new ArrayList<>();
        for (Map.Entry<String, String> module : mModules.entrySet()) {
            modules.add(new Module(module.getKey(), module.getValue()));
        }
        responder.respondSuccess(ParcelableParam.create(new ModuleList(modules)));
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_ROS_WIFI)
    public synchronized void getRosWifi(Request request, Responder responder) {
        if (rosReady(responder)) {
            answer(responder, mWifiIp);
        }
    }

    /**
     * ROS joins the network and is given the next address.
     */
    @OnCall(path = PropertyConstants.CALL_PATH_SET_ROS_WIFI)
    public synchronized void setRosWifi(Request request, Responder responder) {
        PropertyOption option = ParcelableParamParser.parseParam(request, PropertyOption.class,
                responder);
        if (option == null || !rosReady(responder)) {
            return;
        }
        mWifiSsid = option.getName();
        mWifiPassword = option.getValue();
        mWifiIp = "192.168.1." + (100 + ++mWifiJoins);
        responder.respondSuccess();
    }

    @OnCall(path = PropertyConstants.CALL_PATH_SET_ZERO_SETTING)
    public synchronized void setZeroSetting(Request request, Responder responder) {
        if (rosReady(responder)) {
            mZeroSet = true;
            responder.respondSuccess();
        }
    }

    private void setHand(Request request, Responder responder, String state) {
        StringValue hand = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (hand != null && rosReady(responder)) {
            mHands.put(hand.get(), state);
            responder.respondSuccess();
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_FINGER_ADJUST)
    public synchronized void fingerAdjust(Request request, Responder responder) {
        setHand(request, responder, "adjusted");
    }

    @OnCall(path = PropertyConstants.CALL_PATH_FINGER_RELEASE)
    public synchronized void fingerRelease(Request request, Responder responder) {
        setHand(request, responder, "released");
    }

    /**
     * Pushes the hand and answers the state that it was in before.
     */
    @OnCall(path = PropertyConstants.CALL_PATH_SET_HAND_PUSH)
    public synchronized void setHandPush(Request request, Responder responder) {
        StringValue hand = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (hand == null || !rosReady(responder)) {
            return;
        }
        String before = mHands.put(hand.get(), "pushed");
        answer(responder, before == null ? "idle" : before);
    }

    @OnCall(path = PropertyConstants.CALL_PATH_START_PS3_JOY)
    public synchronized void startPs3Joy(Request request, Responder responder) {
        if (rosReady(responder)) {
            mPs3Joy = "started";
            responder.respondSuccess();
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_START_PS3_JOY_MOVE)
    public synchronized void startPs3JoyMove(Request request, Responder responder) {
        if (rosReady(responder)) {
            mPs3Joy = "moving";
            responder.respondSuccess();
        }
    }

    /**
     * Answers even while ROS is disconnected, since that is what it reports.
     */
    @OnCall(path = PropertyConstants.CALL_PATH_GET_CONNECT_STATUS)
    public synchronized void getConnectStatus(Request request, Responder responder) {
        answer(responder, "ros=" + (mRosConnected ? "connected" : "disconnected")
                + ",wifi=" + (mWifiSsid == null ? "none" : mWifiSsid) + ",ps3joy=" + mPs3Joy);
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_ODM_INFO)
    public synchronized void getOdmInfo(Request request, Responder responder) {
        if (rosReady(responder)) {
            responder.respondSuccess(ParcelableParam.create(new Odometer(mMileage, mDuration)));
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_OPTIONAL_FUNCTION)
    public synchronized void optionalFunction(Request request, Responder responder) {
        PropertyOption option = ParcelableParamParser.parseParam(request, PropertyOption.class,
                responder);
        if (option != null && rosReady(responder)) {
            mOptions.put(option.getName(), option.getValue());
            responder.respondSuccess();
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_OPTION_INFO)
    public synchronized void getOptionInfo(Request request, Responder responder) {
        StringValue name = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (name != null && rosReady(responder)) {
            String option = mOptions.get(name.get());
            answer(responder, option == null ? "" : option);
        }
    }

    /**
     * Keeps the location and answers how many times a location was synced.
     */
    @OnCall(path = PropertyConstants.CALL_PATH_SYNC_TO_ROS)
    public synchronized void syncToRos(Request request, Responder responder) {
        Location location = ParcelableParamParser.parseParam(request, Location.class, responder);
        if (location != null && rosReady(responder)) {
            mLocation = location;
            responder.respondSuccess(ParcelableParam.create(new IntValue(++mLocationSyncs)));
        }
    }

    /**
     * Keeps the data under the next number and answers that number.
     */
    @OnCall(path = PropertyConstants.CALL_PATH_SET_PROTOCOL_TO_ROS)
    public synchronized void setProtocolData(Request request, Responder responder) {
        StringValue data = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (data != null && rosReady(responder)) {
            int num = mProtocolData.size() + 1;
            mProtocolData.put(String.valueOf(num), data.get());
            responder.respondSuccess(ParcelableParam.create(new IntValue(num)));
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_PROTOCOL_FROM_ROS)
    public synchronized void getProtocolData(Request request, Responder responder) {
        StringValue num = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (num == null || !rosReady(responder)) {
            return;
        }
        if (mProtocolData.containsKey(num.get())) {
            answer(responder, mProtocolData.get(num.get()));
        } else {
            responder.respondFailure(CallExceptionTranslator.CODE_TRANSPORT_ILLEGAL_PARAM,
                    "No protocol data numbered " + num.get());
        }
    }

    /**
     * Installs the latest firmware on every module.
     */
    @OnCall(path = PropertyConstants.CALL_PATH_FIRMWARE_UPGRADE)
    public synchronized void firmwareUpgrade(Request request, Responder responder) {
        if (rosReady(responder)) {
            for (Map.Entry<String, String> module : mModules.entrySet()) {
                module.setValue(LATEST_FIRMWARE);
            }
            responder.respondSuccess();
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_UWB_STATIONS)
    public synchronized void getUwbStations(Request request, Responder responder) {
        if (rosReady(responder)) {
            responder.respondSuccess(ParcelableParam.create(
                    new UwbStationList(new ArrayList<>(mUwbStations))));
        }
    }
}
