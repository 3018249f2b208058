/*
 * Hosts a service in the system process: start names it, registers an Endpoint for it with the
 * master along with a copy of its competing items, then runs onServiceCreate; stop unregisters by
 * that name, then runs onServiceDestroy. The Endpoint turns each forwarded bundle into a
 * CallResponder, records it by call id and hands the request to dispatchCall. A cancel bundle
 * instead reaches the recorded responder's cancel listener. Each responder replies straight to the
 * caller's receiver and drops its record on success or failure, after which cancels for that call
 * are ignored.
 */
package com.calrorex.service;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.calrorex.call.IPCByMasterCallable;
import com.calrorex.master.Unsafe;
import com.calrorex.transport.message.CallCancelListener;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The system process's part of a system service: it names the service, registers it with the
 * master, creates it and, on stop, unregisters and destroys it. Robot.initialize must have run.
 */
public final class SystemServiceHost {

    private SystemServiceHost() {
    }

    public static void start(String name, RobotSystemService service) {
        // The name must be set first, since stop later unregisters by getName.
        service.setName(name);
        Unsafe.get().getIpcByMasterCallable().registerService(name, new Endpoint(service),
                new ArrayList<>(service.getCompetingItems()));
        service.onServiceCreate();
    }

    public static void stop(RobotSystemService service) {
        Unsafe.get().getIpcByMasterCallable().unregisterService(service.getName());
        service.onServiceDestroy();
    }

    /**
     * Receives what the master forwards to the service: its calls and their cancellations.
     */
    private static class Endpoint extends ResultReceiver {

        private final RobotSystemService mService;
        /**
         * Calls not yet answered with success or failure, by call id; guarded by the map's own
         * lock because onReceiveResult and finish can run on different threads.
         */
        private final Map<String, CallResponder> mRunningCalls = new HashMap<>();

        Endpoint(RobotSystemService service) {
            // With a null handler, onReceiveResult runs directly on the delivering thread, which
            // is a binder thread when the sender is in another process.
            super(null);
            mService = service;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle data) {
            String callId = data.getString(IPCByMasterCallable.KEY_CALL_ID);
            if (resultCode == IPCByMasterCallable.REQUEST_CANCEL) {
                CallResponder responder;
                synchronized (mRunningCalls) {
                    responder = mRunningCalls.get(callId);
                }
                // A call id that is unknown or already finished, or a call with no cancel listener
                // set, is ignored.
                if (responder != null && responder.mCancelListener != null) {
                    responder.mCancelListener.onCancel();
                }
                return;
            }
            CallResponder responder = new CallResponder(this, callId,
                    new Request(data.getString(IPCByMasterCallable.KEY_PATH),
                            IPCByMasterCallable.getParam(data)),
                    (ResultReceiver) data.getParcelable(IPCByMasterCallable.KEY_REPLY_TO));
            // Recording before dispatch matters: a responder that answers inside dispatchCall
            // calls finish, which would otherwise run before the put and leave a stale entry. A
            // repeated call id replaces the earlier record.
            synchronized (mRunningCalls) {
                mRunningCalls.put(callId, responder);
            }
            mService.dispatchCall(responder.getRequest(), responder);
        }

        void finish(String callId) {
            synchronized (mRunningCalls) {
                mRunningCalls.remove(callId);
            }
        }
    }

    /**
     * Answers one call straight to the caller's receiver.
     */
    private static class CallResponder implements Responder {

        private final Endpoint mEndpoint;
        private final String mCallId;
        private final Request mRequest;
        private final ResultReceiver mReplyTo;
        /**
         * Volatile because the service sets it on its own thread while the cancel path reads it on
         * the endpoint's thread.
         */
        private volatile CallCancelListener mCancelListener;

        CallResponder(Endpoint endpoint, String callId, Request request, ResultReceiver replyTo) {
            mEndpoint = endpoint;
            mCallId = callId;
            mRequest = request;
            mReplyTo = replyTo;
        }

        @Override
        public Request getRequest() {
            return mRequest;
        }

        @Override
        public void respondSuccess() {
            respondSuccess(null);
        }

        @Override
        public void respondSuccess(Param param) {
            mEndpoint.finish(mCallId);
            Bundle data = new Bundle();
            IPCByMasterCallable.putParam(data, param);
            mReplyTo.send(IPCByMasterCallable.RESULT_SUCCESS, data);
        }

        @Override
        public void respondFailure(CallException e) {
            mEndpoint.finish(mCallId);
            Bundle data = new Bundle();
            data.putInt(IPCByMasterCallable.KEY_CODE, e.getCode());
            data.putString(IPCByMasterCallable.KEY_MESSAGE, e.getMessage());
            data.putInt(IPCByMasterCallable.KEY_SUB_CODE, e.getSubCode());
            IPCByMasterCallable.putParam(data, e.getParam());
            mReplyTo.send(IPCByMasterCallable.RESULT_FAILURE, data);
        }

        @Override
        public void respondFailure(int code, String message) {
            respondFailure(new CallException(code, message));
        }

        @Override
        public void respondStickily(Param param) {
            Bundle data = new Bundle();
            IPCByMasterCallable.putParam(data, param);
            mReplyTo.send(IPCByMasterCallable.RESULT_PROGRESS, data);
        }

        @Override
        public void setCallCancelListener(CallCancelListener listener) {
            mCancelListener = listener;
        }
    }
}
