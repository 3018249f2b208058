/*
 * Stand-in for the robot's master process, the router between apps and robot programs. It keeps
 * the services that register and their availability, forwards calls and their cancellations to
 * a service's endpoint, routes directives (calls whose target type is "skill") to the endpoint of
 * the skill that registered under the target name, and keeps event subscribers and publishes
 * events to them. It carries competition data but does no arbitration.
 */
package com.calrorex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.calrorex.call.IPCByMasterCallable;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterProvider extends ContentProvider {

    public static final String AUTHORITY = "com.calrorex.provider.master";
    /** A robot program registers (or unregisters) a skill's endpoint under KEY_SKILL. */
    public static final String METHOD_REGISTER_SKILL = "register_skill";
    public static final String METHOD_UNREGISTER_SKILL = "unregister_skill";
    public static final String KEY_SKILL = "skill";

    private final Map<String, ServiceEntry> mServices = new HashMap<>();
    private final Map<String, ServiceEntry> mSkills = new HashMap<>();
    private final Map<String, ServiceEntry> mCalls = new HashMap<>();
    private final Map<String, Subscriber> mSubscribers = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (IPCByMasterCallable.METHOD_CALL.equals(method)) {
            forwardCall(extras);
        } else if (IPCByMasterCallable.METHOD_CANCEL.equals(method)) {
            ServiceEntry entry;
            synchronized (this) {
                entry = mCalls.get(extras.getString(IPCByMasterCallable.KEY_CALL_ID));
            }
            if (entry != null) {
                entry.endpoint.send(IPCByMasterCallable.REQUEST_CANCEL, extras);
            }
        } else if (IPCByMasterCallable.METHOD_SUBSCRIBE.equals(method)) {
            synchronized (this) {
                mSubscribers.put(extras.getString(IPCByMasterCallable.KEY_SUBSCRIPTION_ID),
                        new Subscriber(extras.getString(IPCByMasterCallable.KEY_ACTION),
                                (ResultReceiver) extras.getParcelable(
                                        IPCByMasterCallable.KEY_REPLY_TO)));
            }
        } else if (IPCByMasterCallable.METHOD_UNSUBSCRIBE.equals(method)) {
            synchronized (this) {
                mSubscribers.remove(extras.getString(IPCByMasterCallable.KEY_SUBSCRIPTION_ID));
            }
        } else if (IPCByMasterCallable.METHOD_PUBLISH.equals(method)) {
            publish(extras);
        } else if (IPCByMasterCallable.METHOD_REGISTER_SERVICE.equals(method)) {
            synchronized (this) {
                mServices.put(extras.getString(IPCByMasterCallable.KEY_SERVICE),
                        new ServiceEntry((ResultReceiver) extras.getParcelable(
                                IPCByMasterCallable.KEY_ENDPOINT)));
            }
        } else if (IPCByMasterCallable.METHOD_SET_SERVICE_STATE.equals(method)) {
            synchronized (this) {
                ServiceEntry entry = mServices.get(extras.getString(IPCByMasterCallable.KEY_SERVICE));
                if (entry != null) {
                    entry.available = extras.getBoolean(IPCByMasterCallable.KEY_AVAILABLE);
                    entry.message = extras.getString(IPCByMasterCallable.KEY_MESSAGE);
                }
            }
        } else if (IPCByMasterCallable.METHOD_UNREGISTER_SERVICE.equals(method)) {
            synchronized (this) {
                mServices.remove(extras.getString(IPCByMasterCallable.KEY_SERVICE));
            }
        } else if (METHOD_REGISTER_SKILL.equals(method)) {
            ServiceEntry skill = new ServiceEntry((ResultReceiver) extras.getParcelable(
                    IPCByMasterCallable.KEY_ENDPOINT));
            skill.available = true;
            synchronized (this) {
                mSkills.put(extras.getString(KEY_SKILL), skill);
            }
        } else if (METHOD_UNREGISTER_SKILL.equals(method)) {
            synchronized (this) {
                mSkills.remove(extras.getString(KEY_SKILL));
            }
        }
        return new Bundle();
    }

    private void forwardCall(Bundle extras) {
        ParcelRequestContext context = extras.getParcelable(IPCByMasterCallable.KEY_REQUEST_CONTEXT);
        ResultReceiver replyTo = extras.getParcelable(IPCByMasterCallable.KEY_REPLY_TO);
        ServiceEntry entry;
        synchronized (this) {
            entry = ("skill".equals(context.getTargetType()) ? mSkills : mServices)
                    .get(context.getTargetName());
            if (entry != null && entry.available) {
                mCalls.put(extras.getString(IPCByMasterCallable.KEY_CALL_ID), entry);
            }
        }
        if (entry == null) {
            fail(replyTo, CallExceptionTranslator.CODE_TRANSPORT_TARGET_NOT_FOUND,
                    "No " + context.getTargetType() + " named " + context.getTargetName());
        } else if (!entry.available) {
            fail(replyTo, CallExceptionTranslator.CODE_TRANSPORT_TARGET_UNAVAILABLE,
                    entry.message == null ? context.getTargetName() + " is unavailable"
                            : entry.message);
        } else {
            entry.endpoint.send(IPCByMasterCallable.REQUEST_CALL, extras);
        }
    }

    /**
     * Fails a call with a code and message, as a robot program that answers it itself does.
     */
    static void fail(ResultReceiver replyTo, int code, String message) {
        Bundle data = new Bundle();
        data.putInt(IPCByMasterCallable.KEY_CODE, code);
        data.putString(IPCByMasterCallable.KEY_MESSAGE, message);
        replyTo.send(IPCByMasterCallable.RESULT_FAILURE, data);
    }

    private void publish(Bundle extras) {
        String action = extras.getString(IPCByMasterCallable.KEY_ACTION);
        List<ResultReceiver> receivers = new ArrayList<>();
        synchronized (this) {
            for (Subscriber subscriber : mSubscribers.values()) {
                if (subscriber.action.equals(action)) {
                    receivers.add(subscriber.receiver);
                }
            }
        }
        for (ResultReceiver receiver : receivers) {
            receiver.send(IPCByMasterCallable.RESULT_EVENT, extras);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static class ServiceEntry {
        final ResultReceiver endpoint;
        boolean available;
        String message;

        ServiceEntry(ResultReceiver endpoint) {
            this.endpoint = endpoint;
        }
    }

    private static class Subscriber {
        final String action;
        final ResultReceiver receiver;

        Subscriber(String action, ResultReceiver receiver) {
            this.action = action;
            this.receiver = receiver;
        }
    }
}
