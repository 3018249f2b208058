/*
 * Sends each master operation as one ContentResolver.call on MASTER_URI. The method name selects
 * the operation, a Bundle keyed by the KEY_ constants carries its arguments, and the returned
 * Bundle is ignored. Calls and subscriptions carry a ResultReceiver in the bundle, and the master
 * answers through it with the RESULT_ codes. Subscriptions are the only local state:
 * mSubscriptions maps each EventReceiver to the subscription ids made for it, so unsubscribe can
 * end all of them at once. Event delivery is moved onto the handler given at construction.
 */
package com.calrorex.call;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.event.EventReceiver;
import com.calrorex.event.EventReceiverContext;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The client end of the master connection. Requests go to the master provider through
 * ContentResolver.call; replies and events come back to the ResultReceiver that travels in the
 * request. Parameters travel as ParcelableParam bytes.
 */
public class IPCByMasterCallable {

    /**
     * Authority of the master's ContentProvider; every method below is sent here.
     */
    public static final Uri MASTER_URI = Uri.parse("content://com.calrorex.provider.master");

    /**
     * Method names passed as the method argument of ContentResolver.call; each selects one master
     * operation.
     */
    public static final String METHOD_CALL = "call";
    public static final String METHOD_CANCEL = "cancel";
    public static final String METHOD_SUBSCRIBE = "subscribe";
    public static final String METHOD_UNSUBSCRIBE = "unsubscribe";
    public static final String METHOD_PUBLISH = "publish";
    public static final String METHOD_REGISTER_SERVICE = "register_service";
    public static final String METHOD_SET_SERVICE_STATE = "set_service_state";
    public static final String METHOD_UNREGISTER_SERVICE = "unregister_service";

    /** Result codes of a reply to a call, and of an event to a subscriber. */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;
    /**
     * May arrive any number of times before the final reply of a call;
     * BaseConvenientStickyCallable turns it into progress.
     */
    public static final int RESULT_PROGRESS = 2;
    /**
     * Code for events sent to a subscription's receiver; the receiver built in subscribe does not
     * check the code and reads every result as an event.
     */
    public static final int RESULT_EVENT = 3;

    /** Result codes of what the master forwards to a service's endpoint. */
    public static final int REQUEST_CALL = 10;
    public static final int REQUEST_CANCEL = 11;

    /**
     * Keys of the request and reply bundles; the master must use the same strings.
     */
    public static final String KEY_CALL_ID = "call_id";
    public static final String KEY_REQUEST_CONTEXT = "request_context";
    public static final String KEY_REQUEST_CONFIG = "request_config";
    public static final String KEY_PATH = "path";
    public static final String KEY_PARAM = "param";
    public static final String KEY_REPLY_TO = "reply_to";
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SUB_CODE = "sub_code";
    public static final String KEY_ACTION = "action";
    public static final String KEY_SUBSCRIPTION_ID = "subscription_id";
    public static final String KEY_SERVICE = "service";
    public static final String KEY_ENDPOINT = "endpoint";
    public static final String KEY_AVAILABLE = "available";
    public static final String KEY_COMPETING_ITEMS = "competing_items";

    private static final String TAG = "IPCByMasterCallable";

    private final ContentResolver mResolver;
    private final Handler mHandler;
    /**
     * Guarded by its own monitor, not by this; a receiver keeps one id for each subscribe call
     * made with it.
     */
    private final Map<EventReceiver<?>, List<String>> mSubscriptions = new HashMap<>();

    public IPCByMasterCallable(Context context, Handler handler) {
        mResolver = context.getContentResolver();
        mHandler = handler;
    }

    /**
     * Only a ParcelableParam is written, as its bytes; any other Param, or null, leaves KEY_PARAM
     * absent, so getParam on that bundle returns null.
     */
    public static void putParam(Bundle bundle, Param param) {
        if (param instanceof ParcelableParam) {
            bundle.putByteArray(KEY_PARAM, ((ParcelableParam<?>) param).getBytes());
        }
    }

    /**
     * Null when the bundle has no KEY_PARAM bytes; otherwise the bytes are wrapped back into a
     * ParcelableParam.
     */
    public static Param getParam(Bundle bundle) {
        byte[] bytes = bundle.getByteArray(KEY_PARAM);
        return bytes == null ? null : ParcelableParam.wrap(bytes);
    }

    private Bundle callMaster(String method, Bundle extras) {
        // ContentResolver.call blocks until the provider returns; every caller here ignores the
        // bundle it returns.
        return mResolver.call(MASTER_URI, method, null, extras);
    }

    /**
     * Sends a call; its replies, progress first, go to replyTo.
     */
    public void call(String callId, ParcelRequestContext requestContext,
                     ParcelRequestConfig requestConfig, String path, Param param,
                     ResultReceiver replyTo) {
        Bundle extras = new Bundle();
        extras.putString(KEY_CALL_ID, callId);
        extras.putParcelable(KEY_REQUEST_CONTEXT, requestContext);
        extras.putParcelable(KEY_REQUEST_CONFIG, requestConfig);
        extras.putString(KEY_PATH, path);
        putParam(extras, param);
        // The receiver is parceled with the request, and the master replies through it, possibly
        // several times with progress before the final result.
        extras.putParcelable(KEY_REPLY_TO, replyTo);
        callMaster(METHOD_CALL, extras);
    }

    /**
     * Sends only the id; no local state changes, and nothing here confirms that the call stopped.
     */
    public void cancel(String callId) {
        Bundle extras = new Bundle();
        extras.putString(KEY_CALL_ID, callId);
        callMaster(METHOD_CANCEL, extras);
    }

    /**
     * Each event of the action is read as eventClass and handed to the receiver on the handler.
     */
    public <T extends Parcelable> void subscribe(final EventReceiver<T> receiver,
                                                 final Class<T> eventClass, final String action) {
        // A fresh id for each subscribe call, so subscribing one receiver to the same action twice
        // makes two separate subscriptions.
        String subscriptionId = UUID.randomUUID().toString();
        synchronized (mSubscriptions) {
            List<String> ids = mSubscriptions.get(receiver);
            if (ids == null) {
                ids = new ArrayList<>();
                mSubscriptions.put(receiver, ids);
            }
            ids.add(subscriptionId);
        }
        Bundle extras = new Bundle();
        extras.putString(KEY_SUBSCRIPTION_ID, subscriptionId);
        extras.putString(KEY_ACTION, action);
        // With a null handler, decoding runs on the delivering thread, and only the call to the
        // receiver is posted to mHandler.
        extras.putParcelable(KEY_REPLY_TO, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                final T event;
                try {
                    // A result that fails to decode as eventClass is logged and dropped, and the
                    // subscription stays in place.
                    event = ParcelableParam.from(getParam(resultData), eventClass).getParcelable();
                } catch (ParcelableParam.InvalidParcelableParamException e) {
                    Log.e(TAG, "Dropped an event of " + action + ". " + e.getMessage());
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each event gets a new EventReceiverContext.
                        receiver.onReceive(new EventReceiverContext(), action, event);
                    }
                });
            }
        });
        // The id is stored locally before the master is asked, so unsubscribe still covers this
        // subscription if the master call throws.
        callMaster(METHOD_SUBSCRIBE, extras);
    }

    /**
     * Removes every subscription of the receiver and sends one unsubscribe per id outside the
     * lock; a receiver that was never subscribed, or was already removed, sends nothing.
     */
    public void unsubscribe(EventReceiver<?> receiver) {
        List<String> ids;
        synchronized (mSubscriptions) {
            ids = mSubscriptions.remove(receiver);
        }
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            Bundle extras = new Bundle();
            extras.putString(KEY_SUBSCRIPTION_ID, id);
            callMaster(METHOD_UNSUBSCRIBE, extras);
        }
    }

    /**
     * Registers a service by name; the master forwards its calls to the endpoint. A service is
     * unavailable until it says otherwise.
     */
    public void registerService(String name, ResultReceiver endpoint,
                                ArrayList<CompetingItemDetail> competingItems) {
        Bundle extras = new Bundle();
        extras.putString(KEY_SERVICE, name);
        extras.putParcelable(KEY_ENDPOINT, endpoint);
        extras.putParcelableArrayList(KEY_COMPETING_ITEMS, competingItems);
        callMaster(METHOD_REGISTER_SERVICE, extras);
    }

    /**
     * Each call sends the whole state, availability and message together, not a change.
     */
    public void setServiceState(String name, boolean available, String message) {
        Bundle extras = new Bundle();
        extras.putString(KEY_SERVICE, name);
        extras.putBoolean(KEY_AVAILABLE, available);
        extras.putString(KEY_MESSAGE, message);
        callMaster(METHOD_SET_SERVICE_STATE, extras);
    }

    /**
     * Sends only the name; the endpoint and competing items given at registration are not sent
     * again.
     */
    public void unregisterService(String name) {
        Bundle extras = new Bundle();
        extras.putString(KEY_SERVICE, name);
        callMaster(METHOD_UNREGISTER_SERVICE, extras);
    }
}
