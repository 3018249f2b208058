/*
 * Public facade over PropertyHelperProxy: it builds one proxy from the given RobotContext and
 * forwards every PropertyHelper call, plus setPropertyWithoutTimeout, unchanged, returning the
 * proxy's promise as it is. Its only logic of its own is the null check in getRobotId. Listener
 * registrations pass straight through, so the proxy's counting rules apply and each register call
 * must be balanced by its own unregister call.
 */
package com.calrorex.property;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calrorex.async.Promise;
import com.calrorex.context.RobotContext;
import com.calrorex.parcelable.IntValue;

import java.util.List;

public class PropertyManager implements PropertyHelper {

    /**
     * Kept for construction only; all later work goes through mPropertyHelper.
     */
    private final RobotContext mRobotContext;

    /**
     * Created once in the constructor and never replaced, so every call through this manager
     * shares one proxy and its listener counts.
     */
    private PropertyHelperProxy mPropertyHelper;

    public PropertyManager(RobotContext robotContext) {
        mRobotContext = robotContext;
        mPropertyHelper = new PropertyHelperProxy(mRobotContext);
    }

    @NonNull
    public Promise<String, PropertyException> getProperty(@NonNull String name, @NonNull String
            defaultValue) {
        // No extra error mapping happens here; failures arrive as the proxy's PropertyException.
        return mPropertyHelper.getProperty(name, defaultValue);
    }

    @NonNull
    public Promise<Void, PropertyException> setProperty(@NonNull String name, @Nullable String
            value) {
        return mPropertyHelper.setProperty(name, value);
    }

    @NonNull
    public Promise<String, PropertyException> getRosVersion() {
        return mPropertyHelper.getRosVersion();
    }

    @NonNull
    @Override
    public Promise<List<Module>, PropertyException> getModuleList() {
        return mPropertyHelper.getModuleList();
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> getRosWifiIp() {
        return mPropertyHelper.getRosWifiIp();
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> setRosWifi(@NonNull String ssid, @NonNull String
            password) {
        return mPropertyHelper.setRosWifi(ssid, password);
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> zeroSetting() {
        return mPropertyHelper.zeroSetting();
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> fingerAdjust(String hand) {
        return mPropertyHelper.fingerAdjust(hand);
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> fingerRelease(String hand) {
        return mPropertyHelper.fingerRelease(hand);
    }


    @NonNull
    @Override
    public Promise<Void, PropertyException> startPS3joy() {
        return mPropertyHelper.startPS3joy();
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> startPS3joyMove() {
        return mPropertyHelper.startPS3joyMove();
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> getConnectStatus() {
        return mPropertyHelper.getConnectStatus();
    }

    @NonNull
    @Override
    public Promise<Odometer, PropertyException> getCurrentOdmInfo() {
        return mPropertyHelper.getCurrentOdmInfo();
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> optionalFunction(@NonNull String name, @NonNull String
            option) {
        return mPropertyHelper.optionalFunction(name, option);
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> getOptionInfo(String name) {
        return mPropertyHelper.getOptionInfo(name);
    }

    @NonNull
    @Override
    public Promise<IntValue, PropertyException> syncToRos(float x, float y, float w) {
        return mPropertyHelper.syncToRos(x, y, w);
    }

    @NonNull
    @Override
    public Promise<Integer, PropertyException> setProtocolData(@NonNull String data) {
        return mPropertyHelper.setProtocolData(data);
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> getProtocolData(@NonNull String num) {
        return mPropertyHelper.getProtocolData(num);
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> setHandPush(@NonNull String hand) {
        return mPropertyHelper.setHandPush(hand);
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> firmwareUpgrade() {
        return mPropertyHelper.firmwareUpgrade();
    }

    @NonNull
    @Override
    public Promise<List<UwbStation>, PropertyException> getUwbStations() {
        return mPropertyHelper.getUwbStations();
    }

    /**
     * Not declared by PropertyHelper, so callers need a PropertyManager reference rather than the
     * interface to reach it.
     */
    @NonNull
    public Promise<Void, PropertyException> setPropertyWithoutTimeout(@NonNull String name,
                                                                      @Nullable String value) {
        return mPropertyHelper.setPropertyWithoutTimeout(name, value);
    }

    @NonNull
    @Override
    public String getRobotId(@NonNull Context context) {
        // The @NonNull annotation is not enforced at run time, so this guard makes a null context
        // fail fast with IllegalArgumentException instead of reaching the proxy, whose catch-all
        // would turn any resulting exception into an empty id.
        if (context == null) {
            throw new IllegalArgumentException("The parameter context can't be null!");
        }

        return mPropertyHelper.getRobotId(context);
    }

    @Override
    public void registerExtendInfoListener(ExtendInfoListener listener) {
        // Pass-through; another manager on the same RobotContext has its own proxy and counts, so
        // a registration must be undone on the manager that made it.
        mPropertyHelper.registerExtendInfoListener(listener);
    }

    @Override
    public void unregisterExtendInfoListener(ExtendInfoListener listener) {
        mPropertyHelper.unregisterExtendInfoListener(listener);
    }

    @Override
    public void registerProtocolDataListener(ProtocolDataListener listener) {
        mPropertyHelper.registerProtocolDataListener(listener);
    }

    @Override
    public void unregisterProtocolDataListener(ProtocolDataListener listener) {
        mPropertyHelper.unregisterProtocolDataListener(listener);
    }

    @Override
    public void registerUwbListener(UwbListener listener) {
        mPropertyHelper.registerUwbListener(listener);
    }

    @Override
    public void unregisterUwbListener(UwbListener listener) {
        mPropertyHelper.unregisterUwbListener(listener);
    }
}
