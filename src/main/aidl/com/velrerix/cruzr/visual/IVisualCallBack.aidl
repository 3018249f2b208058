package com.velrerix.cruzr.visual;

/**
 * Callback of the face recognition service; VisualManager registers one to hear a request's
 * progress and its end.
 */
interface IVisualCallBack {
    void onDone(String result);

    void onFail(int code, String error);

    void onProgress(String message);
}
