/*
 * Declares the property and robot-control operations that callers use without knowing the
 * transport. Most methods return a Promise that resolves to a value, or to nothing for Void, and
 * fails with a PropertyException; getRobotId answers synchronously from a Context. The three
 * register/unregister pairs attach listeners for pushed extend-info, protocol-data and UWB events,
 * and in the proxy each register call has to be balanced by its own unregister call.
 */
package com.calrorex.property;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calrorex.async.Promise;
import com.calrorex.parcelable.IntValue;

import java.util.List;

public interface PropertyHelper {

    /**
     * In the proxy, defaultValue is sent to the service together with the name rather than applied
     * on this side.
     */
    @NonNull
    Promise<String, PropertyException> getProperty(@NonNull String name, @NonNull String defaultValue);

    @NonNull
    Promise<Void, PropertyException> setProperty(@NonNull String name, @Nullable String value);

    @NonNull
    Promise<String, PropertyException> getRosVersion();

    @NonNull
    Promise<List<Module>, PropertyException> getModuleList();

    @NonNull
    Promise<String, PropertyException> getRosWifiIp();

    @NonNull
    Promise<Void, PropertyException> setRosWifi(@NonNull String ssid, @NonNull String password);

    @NonNull
    Promise<Void, PropertyException> zeroSetting();

    @NonNull
    Promise<Void, PropertyException> fingerAdjust(String hand);

    @NonNull
    Promise<Void, PropertyException> fingerRelease(String hand);

    @NonNull
    Promise<Void, PropertyException> startPS3joy();

    @NonNull
    Promise<Void, PropertyException> startPS3joyMove();

    @NonNull
    Promise<String, PropertyException> getConnectStatus();

    @NonNull
    Promise<Odometer, PropertyException> getCurrentOdmInfo();

    @NonNull
    Promise<Void, PropertyException> optionalFunction(@NonNull String name, @Nullable String option);

    @NonNull
    Promise<String, PropertyException> getOptionInfo(@NonNull String name);

    @NonNull
    Promise<IntValue, PropertyException> syncToRos(float x, float y, float w);

    @NonNull
    Promise<Integer, PropertyException> setProtocolData(@NonNull String data);

    @NonNull
    Promise<String, PropertyException> getProtocolData(@NonNull String num);

    @NonNull
    Promise<String, PropertyException> setHandPush(@NonNull String hand);

    @NonNull
    Promise<Void, PropertyException> firmwareUpgrade();

    @NonNull
    String getRobotId(@NonNull Context context);

    @NonNull
    Promise<List<UwbStation>, PropertyException> getUwbStations();

    /**
     * Registrations are counted per call, not per distinct listener, so registering the same
     * listener twice needs two unregister calls.
     */
    void registerExtendInfoListener(ExtendInfoListener listener);

    void unregisterExtendInfoListener(ExtendInfoListener listener);

    void registerProtocolDataListener(ProtocolDataListener listener);

    void unregisterProtocolDataListener(ProtocolDataListener listener);

    void registerUwbListener(UwbListener listener);

    void unregisterUwbListener(UwbListener listener);
}
