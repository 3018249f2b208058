/*
 * Callback receiving the UWB station list carried by each UWB event.
 */
package com.calrorex.property;

import android.support.annotation.NonNull;

import java.util.List;

public interface UwbListener {

    void onReceive(@NonNull List<UwbStation> uwbStationList);
}
