// Stands in for the robot's face recognition service (package com.velrerix.cruzr.visual) that
// VisualManager binds to over AIDL: it keeps saved faces, a camera state and pending requests.
package com.calrorex.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velrerix.cruzr.visual.IVisualCallBack;
import com.velrerix.cruzr.visual.IVisualInterface;
import com.velrerix.cruzr.visual.Result;
import com.velrerix.cruzr.visual.VisualParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * A request's image file stands for the camera frame: start() recognises it when that file is
 * saved for a face (for the param's face id, when it names one). The answer comes once the main
 * looper runs; until then stop() cancels it.
 */
public class FaceRecognitionService extends IVisualInterface.Stub {

    public static final String PACKAGE = "com.velrerix.cruzr.visual";
    public static final String ACTION = "com.velrerix.cruzr.visual.service.VisualService";

    private final Map<String, List<String>> mFaces = new LinkedHashMap<String, List<String>>();
    private final List<IVisualCallBack> mCallBacks = new ArrayList<IVisualCallBack>();
    private final Map<String, Runnable> mPending = new HashMap<String, Runnable>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();
    private boolean mCameraOpen;

    /**
     * Makes a bindService for the service's action and package connect to a new stand-in. As on a
     * device, unbindService then calls no onServiceDisconnected (Robolectric's default does).
     */
    public static FaceRecognitionService install(Application app) {
        FaceRecognitionService service = new FaceRecognitionService();
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, ACTION), service);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    public synchronized Map<String, List<String>> faces() {
        Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> entry : mFaces.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
        return copy;
    }

    public synchronized boolean isCameraOpen() {
        return mCameraOpen;
    }

    public synchronized int callBackCount() {
        return mCallBacks.size();
    }

    @Override
    public synchronized void registerCallBack(IVisualCallBack callBack) {
        if (indexOf(callBack) < 0) {
            mCallBacks.add(callBack);
        }
    }

    @Override
    public synchronized void unRegisterCallBack(IVisualCallBack callBack) {
        int index = indexOf(callBack);
        if (index >= 0) {
            mCallBacks.remove(index);
        }
    }

    private int indexOf(IVisualCallBack callBack) {
        for (int i = 0; i < mCallBacks.size(); i++) {
            if (mCallBacks.get(i).asBinder() == callBack.asBinder()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized void openCamera() {
        mCameraOpen = true;
    }

    @Override
    public synchronized void closeCamera() {
        mCameraOpen = false;
    }

    @Override
    public synchronized void start(String json) {
        final VisualParam param = mGson.fromJson(json, VisualParam.class);
        final String requestId = param.getRequestId();
        if (!mCameraOpen) {
            fail(Result.Code.CAMERA_OPEN_FAIL, Result.CAMERA_OPEN_FAIL);
            return;
        }
        Result seen = new Result();
        seen.setRequestId(requestId);
        seen.setImageFile(param.getImageFile());
        // The face count here is 1 for any non-empty image path and 0 for an empty one, with no
        // detection behind it. A real recognition service counts the faces it finds in the frame.
        seen.setFaceNum(TextUtils.isEmpty(param.getImageFile()) ? 0 : 1);
        for (IVisualCallBack callBack : callBacks()) {
            try {
                callBack.onProgress(mGson.toJson(seen));
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                finish(requestId, recognise(param));
            }
        };
        mPending.put(requestId, answer);
        mHandler.post(answer);
    }

    private synchronized Result recognise(VisualParam param) {
        Result result = new Result();
        result.setRequestId(param.getRequestId());
        result.setOnline(param.isOnline());
        result.setImageFile(param.getImageFile());
        result.setCode(Result.Code.MISMATCH);
        result.setMessage(Result.FAIL);
        for (Map.Entry<String, List<String>> face : mFaces.entrySet()) {
            boolean named = TextUtils.isEmpty(param.getFaceId())
                    || param.getFaceId().equals(face.getKey());
            // The match compares the request's image path with the saved paths as plain strings,
            // so the same picture under another path gives MISMATCH. A real recognition service
            // compares the faces themselves. With no face id, every saved face is tried, and the
            // last one that matches sets the face id.
            if (named && face.getValue().contains(param.getImageFile())) {
                result.setCode(Result.Code.MATCH);
                result.setMessage(Result.SUCCESS);
                result.setFaceId(face.getKey());
                result.setFaceNum(1);
            }
        }
        return result;
    }

    private void finish(String requestId, Result result) {
        synchronized (this) {
            if (mPending.remove(requestId) == null) {
                return;
            }
        }
        for (IVisualCallBack callBack : callBacks()) {
            try {
                callBack.onDone(mGson.toJson(result));
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void stop(String requestId) {
        Runnable answer;
        synchronized (this) {
            answer = mPending.remove(requestId);
        }
        if (answer != null) {
            mHandler.removeCallbacks(answer);
            fail(Result.Code.CANCEL, Result.CANCEL);
        }
    }

    private void fail(int code, String message) {
        for (IVisualCallBack callBack : callBacks()) {
            try {
                callBack.onFail(code, message);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private synchronized List<IVisualCallBack> callBacks() {
        return new ArrayList<IVisualCallBack>(mCallBacks);
    }

    @Override
    public synchronized boolean save(String faceId, String imageFile) {
        if (TextUtils.isEmpty(faceId) || TextUtils.isEmpty(imageFile)) {
            return false;
        }
        List<String> images = mFaces.get(faceId);
        if (images == null) {
            images = new ArrayList<String>();
            mFaces.put(faceId, images);
        }
        if (images.contains(imageFile)) {
            return false;
        }
        return images.add(imageFile);
    }

    @Override
    public synchronized boolean deleteFace(List<String> faceId) {
        boolean removed = false;
        for (String id : faceId) {
            removed |= mFaces.remove(id) != null;
        }
        return removed;
    }

    @Override
    public synchronized boolean deleteImageFile(String faceId, List<String> imageFile) {
        List<String> images = mFaces.get(faceId);
        if (images == null || !images.removeAll(imageFile)) {
            return false;
        }
        if (images.isEmpty()) {
            mFaces.remove(faceId);
        }
        return true;
    }

    @Override
    public synchronized boolean updateImageFile(String faceId, String oldImageFile,
                                                String newImageFile) {
        List<String> images = mFaces.get(faceId);
        int index = images == null ? -1 : images.indexOf(oldImageFile);
        if (index < 0 || images.contains(newImageFile)) {
            return false;
        }
        images.set(index, newImageFile);
        return true;
    }
}
