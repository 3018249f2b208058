package com.velrerix.cruzr.visual;

import com.velrerix.cruzr.visual.IVisualCallBack;

/**
 * The face recognition service that VisualManager binds to.
 */
interface IVisualInterface {
    void registerCallBack(IVisualCallBack callBack);

    void unRegisterCallBack(IVisualCallBack callBack);

    void openCamera();

    void closeCamera();

    void start(String param);

    void stop(String requestId);

    boolean save(String faceId, String imageFile);

    boolean deleteFace(in List<String> faceId);

    boolean deleteImageFile(String faceId, in List<String> imageFile);

    boolean updateImageFile(String faceId, String oldImageFile, String newImageFile);
}
