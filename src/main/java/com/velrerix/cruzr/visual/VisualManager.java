/*
 * Client-side singleton that binds to a separate face-recognition service through an AIDL
 * interface and passes its results to registered listeners. init stores the context and binds.
 * When the connection comes up, onServiceConnected stores the binder, tells the listeners,
 * registers a VisualCallBack and then replays any start that was requested while disconnected. The
 * service's callbacks arrive on binder threads and become messages for CallbackHandler, which runs
 * on a dedicated HandlerThread and hands each event to the listeners in turn. Methods such as
 * save, openCamera and stop forward straight to the binder and turn failures into log lines or a
 * false return, and onDestroy undoes the registration and the binding.
 */
package com.velrerix.cruzr.visual;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 描述: 人脸识别manager类
 */
public class VisualManager {

    private static final String TAG = "Visual-Manager";

    /**
     * Message codes for CallbackHandler; each one maps to one OnListener method.
     */
    private static final int MSG_ON_DONE = 1;
    private static final int MSG_ON_FAIL = 2;
    private static final int MSG_ON_PROGRESS = 3;

    /**
     * bindVisualService uses these in an intent, and setPackage limits the binding to that one
     * package.
     */
    private static final String SERVICE_PACKAGE = "com.velrerix.cruzr.visual";
    private static final String SERVICE_ACTION = "com.velrerix.cruzr.visual.service.VisualService";

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile VisualManager sInstance;
    /**
     * This is null whenever no connection is up. isConnected, start and stop test it first, while
     * the other forwarding methods rely on their catch blocks when it is null.
     */
    private IVisualInterface mVisualService;
    private Context mContext;
    /**
     * A copy-on-write list, so each dispatch loop iterates a snapshot. Listeners added or removed
     * from inside a callback do not disturb the loop already in progress.
     */
    private CopyOnWriteArrayList<OnListener> mOnListenerList;

    private VisualCallBack mVisualCallBack;
    private CallbackHandler mHandler;
    /**
     * Holds a start that was requested while disconnected, until onServiceConnected replays it.
     * start clears it once the request has been sent.
     */
    private VisualParam mParam;
    /**
     * Id of the most recent start; the no-argument stop() uses it.
     */
    private String mRequestId;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected : " + name);
            mVisualService = IVisualInterface.Stub.asInterface(service);
            // The order is: listeners are told first, then the callback is registered, then the
            // pending start runs. Because of this, results of that start come back through the
            // newly registered callback.
            for (OnListener onListener : mOnListenerList) {
                if (onListener != null) {
                    onListener.onConnected();
                }
            }
            registerCallBack();
            //如果mParam不为null,则start
            if (mParam != null) {
                // The service is non-null at this point, so start sends the request and clears
                // mParam instead of binding again.
                start(mParam);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected : " + name);
            mVisualService = null;

            for (OnListener onListener : mOnListenerList) {
                if (onListener != null) {
                    onListener.onDisconnected();
                }
            }
            // Listeners are dropped after a disconnect. Callers must add them again to hear about
            // a later reconnect or any later results.
            mOnListenerList.clear();
        }
    };

    /**
     * @return VisualManager单例
     */
    public static VisualManager getInstance() {
        if (sInstance == null) {
            synchronized (VisualManager.class) {
                if (sInstance == null) {
                    sInstance = new VisualManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The HandlerThread is started here and nothing in this class quits it. Listener callbacks
     * therefore run on that background thread, not on the main thread.
     */
    private VisualManager() {
        mOnListenerList = new CopyOnWriteArrayList<OnListener>();
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mHandler = new CallbackHandler(this, handlerThread.getLooper());
        Log.i(TAG, "Visual SDK version : 2.0");
    }

    /**
     * 初始化并绑定人脸识别服务
     *
     * @param context 建议传入ApplicationContext，这样不会出现内存泄露
     */
    public void init(Context context) {
        // Keeps the context for bindVisualService and onDestroy. It must be set before start or
        // bindVisualService is called, because both reach mContext.bindService.
        this.mContext = context;
        bindVisualService();
    }

    /**
     * 添加回调监听器
     *
     * @param listener 监听器
     */
    public void addListener(OnListener listener) {
        // Duplicates are ignored, so each listener is called once per event. A null listener is
        // stored but skipped at dispatch.
        if (mOnListenerList.contains(listener)) {
            return;
        }
        Log.d(VisualManager.TAG, "addListener : " + listener);
        mOnListenerList.add(listener);
    }

    /**
     * 移除回调监听器
     *
     * @param listener 监听器
     */
    public void removeListener(OnListener listener) {
        Log.d(VisualManager.TAG, "removeListener : " + listener);
        mOnListenerList.remove(listener);
    }

    /**
     * 清空所有回调监听器
     *
     * @see #onDestroy()
     */
    public void clearListener() {
        mOnListenerList.clear();
    }

    /**
     * 是否已经连接到人脸识别服务
     * @return true，已连接
     */
    public boolean isConnected() {
        return mVisualService != null;
    }

    /**
     * 该方法一般不需手动调用，在init()时已调用
     * 需要时可手动调用该方法来重新绑定服务
     *
     * @see #init(Context)
     */
    public void bindVisualService() {
        Log.d(VisualManager.TAG, "bindVisualService");
        Intent intent = new Intent();
        intent.setAction(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection is reported
        // later through mServiceConnection, not by this call.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void registerCallBack() {
        try {
            // A new callback object is made for each connection and kept, so unRegisterCallBack
            // can hand the same instance back.
            mVisualCallBack = new VisualCallBack();
            mVisualService.registerCallBack(mVisualCallBack);
        } catch (Exception e) {
            Log.e(TAG, "registerCallBack Exception ", e);
        }
    }

    private void unRegisterCallBack() {
        try {
            // Only a registered callback is handed back, and the field is then cleared, so a
            // second call does nothing.
            if (mVisualCallBack != null) {
                mVisualService.unRegisterCallBack(mVisualCallBack);
                mVisualCallBack = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "unRegisterCallBack Exception ", e);
        }
    }

    /**
     * open camera
     */
    public void openCamera() {
        Log.i(TAG, "openCamera");
        try {
            // When no connection is up, mVisualService is null; the NullPointerException is caught
            // here and only logged.
            mVisualService.openCamera();
        } catch (Exception e) {
            Log.e(TAG, "openCamera Exception ", e);
        }
    }

    /**
     * close camera
     */
    public void closeCamera() {
        Log.i(TAG, "closeCamera");
        try {
            mVisualService.closeCamera();
        } catch (Exception e) {
            Log.e(TAG, "closeCamera Exception ", e);
        }
    }

    /**
     * 开始人脸识别，未连接服务时先绑定服务，连接成功后再开始
     *
     * @param param {@link VisualParam} 参数类
     * @see #stop()
     */
    public void start(VisualParam param) {
        // Not connected: only this param is remembered and a bind is started. Another start before
        // the connection comes up replaces it, so only the last request is sent once connected.
        if (mVisualService == null) {
            mParam = param;
            bindVisualService();
            return;
        }
        mParam = null;
        // Example: a param with no id gets a random UUID written into it, so the JSON sent below
        // carries the same id that stop() later uses. An id supplied by the caller is kept
        // unchanged.
        if (TextUtils.isEmpty(param.getRequestId())) {
            mRequestId = UUID.randomUUID().toString();
            param.setRequestId(mRequestId);
        } else {
            mRequestId = param.getRequestId();
        }
        Log.i(TAG, "start param : " + param);
        try {
            // The param crosses the process boundary as JSON text from toJson, not as a
            // Serializable.
            String json = param.toJson();
            mVisualService.start(json);
        } catch (Exception e) {
            Log.e(TAG, "start Exception ", e);
        }
    }

    /**
     * 停止最近一次的人脸识别请求
     *
     * @see #start(VisualParam)
     */
    public void stop() {
        // Nothing has been started yet, so there is no id to stop.
        if (TextUtils.isEmpty(mRequestId)) {
            Log.e(TAG, "stop mRequestId is null");
            return;
        }
        stop(mRequestId);
    }

    /**
     * 停止本次请求
     *
     * @param requestId 请求Id
     */
    public void stop(String requestId) {
        Log.i(TAG, "stop requestId : " + requestId);
        try {
            // When not connected, the stop goes nowhere; only the log line above records it.
            if (mVisualService != null) {
                mVisualService.stop(requestId);
            }
        } catch (Exception e) {
            Log.e(TAG, "stop Exception : " + e);
        }
    }

    /**
     * 清空监听器，注销回调并解绑服务
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy : " + mVisualService);
        mOnListenerList.clear();
        // The binding made by init() or start() is undone even when no connection is up yet, or
        // when the service's process died.
        if (mContext != null) {
            try {
                if (mVisualService != null) {
                    unRegisterCallBack();
                }
                mContext.unbindService(mServiceConnection);
            } catch(Exception e) {
                Log.e(TAG, "onDestroy unbindService Exception", e);
            }
            // mContext is kept, so bindVisualService or start can bind again after teardown.
            mVisualService = null;

        }
    }

    /**
     * 添加一个人脸
     *
     * @param faceId    人名的名字或Id
     * @param imageFile 图像的路径
     * @return true，如果添加成功；出现异常时返回false
     * @see #deleteFace(List)
     */
    public boolean save(String faceId, String imageFile) {
        try {
            // A null service throws inside the try, so the method returns false instead of
            // throwing. The same catch-and-return-false handling applies to deleteFace,
            // deleteImageFile and updateImageFile.
            return mVisualService.save(faceId, imageFile);
        } catch (Exception e) {
            Log.e(TAG, "save Exception", e);
        }
        return false;
    }

    /**
     * 删除一个或多个faceId
     *
     * @param faceId 人名的名字或者Id的列表
     * @return true，如果成功删除；出现异常时返回false
     * @see #save(String, String)
     */
    public boolean deleteFace(List<String> faceId) {
        try {
            return mVisualService.deleteFace(faceId);
        } catch (Exception e) {
            Log.e(TAG, "deleteFace Exception : " + e);
        }
        return false;
    }

    /**
     * 删除faceId下的多个imageFile
     *
     * @param faceId    人名的名字或者Id
     * @param imageFile 图像的路径
     * @return true, 如果成功删除；出现异常时返回false
     * @see #save(String, String)
     */
    public boolean deleteImageFile(String faceId, List<String> imageFile) {
        try {
            return mVisualService.deleteImageFile(faceId, imageFile);
        } catch (Exception e) {
            Log.e(TAG, "deleteImageFile Exception : " + e);
        }
        return false;
    }

    /**
     * 更新某个人脸的图片
     *
     * @param faceId       人名的名字或者Id
     * @param oldImageFile 旧的图片路径
     * @param newImageFile 新的图片路径
     * @return true, 如果更新完成；出现异常时返回false
     * @see #save(String, String)
     */
    public boolean updateImageFile(String faceId, String oldImageFile, String newImageFile) {
        try {
            return mVisualService.updateImageFile(faceId, oldImageFile, newImageFile);
        } catch (Exception e) {
            Log.e(TAG, "updateImageFile Exception : " + e);
        }
        return false;
    }

    /**
     * 识别完成回调方法
     *
     * @param result 识别结果
     */
    private void doDone(String result) {
        Log.d(TAG, "onDone result : " + result);
        // Each listener gets its own try block, so one that throws does not stop the rest from
        // being called.
        for (OnListener onListener : mOnListenerList) {
            if (onListener != null) {
                Log.d(TAG, "doDone -> onListener : " + onListener);
                try {
                    onListener.onDone(result);
                } catch (Exception e) {
                    Log.e(TAG, "onDone Exception", e);
                }
            }
        }
    }

    /**
     * 识别失败回调方法
     *
     * @param code  状态码
     * @param error 错误描述
     */
    private void doFail(int code, String error) {
        Log.e(TAG, "onFail code : " + code + ", error : " + error);
        for (OnListener onListener : mOnListenerList) {
            if (onListener != null) {
                try {
                    onListener.onFail(code, error);
                } catch (Exception e) {
                    Log.e(TAG, "onDone Exception", e);
                }
            }
        }
    }

    /**
     * 人脸识别过程返回进度参数时调用该方法
     *
     * @param message 进度参数
     */
    private void doProgress(String message) {
        for (OnListener onListener : mOnListenerList) {
            if (onListener != null) {
                try {
                    onListener.onProgress(message);
                } catch (Exception e) {
                    Log.e(TAG, "onProgress Exception", e);
                }
            }
        }
    }

    /**
     * 描述: IVisualCallBack实现类，接收识别过程中回调
     */
    public class VisualCallBack extends IVisualCallBack.Stub {

        @Override
        public void onDone(String result) {
            // This runs on a binder thread. Posting to mHandler moves the listener calls onto the
            // manager's HandlerThread and keeps events in the order they arrive.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_DONE, result));
        }

        @Override
        public void onFail(int code, String error) {
            // The code travels in arg1 and the error text in obj; arg2 is unused.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_FAIL, code, 0, error));
        }

        @Override
        public void onProgress(String message) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_PROGRESS, message));
        }
    }

    /**
     * 描述: 识别过程回调监听器
     */
    public interface OnListener {
        /**
         * 识别完成后该回调方法被调用
         *
         * @param result 识别结果
         */
        void onDone(String result);

        /**
         * 识别失败后该回调方法被调用
         *
         * @param code  code
         * @param error 错误描述
         */
        void onFail(int code, String error);

        /**
         * 人脸识别过程返回进度参数时调用该方法
         *
         * @param message 进度参数
         */
        void onProgress(String message);

        /**
         * 人脸识别服务链接成功
         */
        void onConnected();

        /**
         * 人脸识别服务链接断开
         */
        void onDisconnected();
    }

    private static final class CallbackHandler extends Handler {

        /**
         * A weak reference: once the manager has been collected, any remaining messages are
         * dropped with a log line.
         */
        private final WeakReference<VisualManager> mManager;

        CallbackHandler(VisualManager manager, Looper looper) {
            super(looper);
            mManager = new WeakReference<VisualManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            VisualManager manager = mManager.get();
            if (manager == null) {
                Log.e(TAG, "handleMessage manager is null");
                return;
            }

            // Messages with other what values are ignored.
            switch (msg.what) {
                case MSG_ON_DONE:
                    manager.doDone((String) msg.obj);
                    break;
                case MSG_ON_FAIL:
                    manager.doFail(msg.arg1, (String) msg.obj);
                    break;
                case MSG_ON_PROGRESS:
                    manager.doProgress((String) msg.obj);
                    break;
            }
        }
    }
}
