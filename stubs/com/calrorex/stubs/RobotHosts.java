/*
 * Installs the stand-ins for the robot's hosts into a Robolectric application, as the robot's
 * system would have them running: the master, and the system services and skills that answer
 * through it. It initializes the SDK (Robot.initialize, first call wins) before hosting them.
 */
package com.calrorex.stubs;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.calrorex.Robot;
import com.calrorex.call.IPCByMasterCallable;
import com.calrorex.master.transport.message.parcel.ParcelableParam;

import org.robolectric.Robolectric;

public final class RobotHosts {

    private RobotHosts() {
    }

    public static void install(Application app) {
        Robolectric.setupContentProvider(MasterProvider.class, MasterProvider.AUTHORITY);
        ResourcePackage.install(app);
        FaceRecognitionService.install(app);
        Robot.initialize(app);
        PropertyService.start();
        InterProcessSkill.install(app);
    }

    /**
     * Publishes an event through the master, as a robot program does.
     */
    public static void publish(Context context, String action, Parcelable event) {
        Bundle extras = new Bundle();
        extras.putString(IPCByMasterCallable.KEY_ACTION, action);
        IPCByMasterCallable.putParam(extras, ParcelableParam.create(event));
        context.getContentResolver().call(IPCByMasterCallable.MASTER_URI,
                IPCByMasterCallable.METHOD_PUBLISH, null, extras);
    }
}
