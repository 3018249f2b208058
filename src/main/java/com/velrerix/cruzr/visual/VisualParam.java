/*
 * Describes one face request: which kind of work to do, chosen by a TYPE_ constant, along with
 * flags such as online, showUi and the save options, identifying strings, a timeout, a detection
 * interval and a region. Instances come either from the Builder, which copies its fields into the
 * private constructor, or from the public no-argument constructor followed by setters.
 * VisualManager sends a param to the service as JSON produced by toJson. Java serialization goes
 * through writeObject and readObject, so the Rect travels as text.
 */
package com.velrerix.cruzr.visual;

import android.graphics.Rect;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Modifier;

public class VisualParam implements Serializable {
    /**
     * 默认参数
     */
    public static final int TYPE_DEFAULT = 0;
    /**
     * 人脸识别
     */
    public static final int TYPE_RECOGNITION = 1;
    /**
     * 人脸检测
     */
    public static final int TYPE_DETECTION = 2;
    /**
     * 保存人脸图像
     */
    public static final int TYPE_IMAGE = 3;
    /**
     * 更换底库图像
     */
    public static final int TYPE_IMAGE_BG = 4;
    /**
     * 拍照
     */
    public static final int TYPE_TAKE_PHOTO = 5;

    /**
     * Left null by default; VisualManager.start fills it with a random UUID when it is empty.
     */
    private String requestId;
    /**
     * Intended to hold one of the TYPE_ constants, but nothing here checks the range. If it is
     * never set it stays 0, which equals TYPE_DEFAULT.
     */
    private int requestType;
    private boolean online;
    private boolean showUi;
    private boolean saveDb;
    private boolean saveImage;
    private boolean multiFace;
    private String faceId;
    private String imageFile;
    private String imagePath;
    private String groupId;
    /**
     * Fields that are never set keep their Java defaults: 0 for timeOut and detectInterval, false
     * for the flags and null for the strings.
     */
    private long timeOut;
    private int detectInterval;
    /**
     * Rect is not Serializable, so it is left to writeObject and readObject, which carry it in its
     * flattened string form.
     */
    private transient Rect rect;

    /**
     * Reassigning Builder fields after build() does not change this instance. The Rect, however,
     * is shared by reference, not copied.
     */
    private VisualParam(Builder builder) {
        requestId = builder.requestId;
        requestType = builder.requestType;
        online = builder.online;
        showUi = builder.showUi;
        saveDb = builder.saveDb;
        saveImage = builder.saveImage;
        multiFace = builder.multiFace;
        faceId = builder.faceId;
        imageFile = builder.imageFile;
        imagePath = builder.imagePath;
        groupId = builder.groupId;
        timeOut = builder.timeOut;
        detectInterval = builder.detectInterval;
        rect = builder.rect;
    }

    public static final class Builder {
        private String requestId;
        private int requestType;
        private boolean online;
        private boolean showUi;
        private boolean saveDb;
        private boolean saveImage;
        private boolean multiFace;
        private String faceId;
        private String imageFile;
        private String imagePath;
        private String groupId;
        private long timeOut;
        private int detectInterval;
        private Rect rect;

        public Builder() {

        }

        public Builder requestId(final String val) {
            requestId = val;
            return this;
        }

        public Builder requestType(final int val) {
            requestType = val;
            return this;
        }

        public Builder online(final boolean val) {
            online = val;
            return this;
        }

        public Builder showUi(final boolean val) {
            showUi = val;
            return this;
        }

        public Builder saveDb(final boolean val) {
            saveDb = val;
            return this;
        }

        public Builder saveImage(final boolean val) {
            saveImage = val;
            return this;
        }

        public Builder multiFace(final boolean val) {
            multiFace = val;
            return this;
        }

        public Builder faceId(final String val) {
            faceId = val;
            return this;
        }

        public Builder imageFile(final String val) {
            imageFile = val;
            return this;
        }

        public Builder imagePath(final String val) {
            imagePath = val;
            return this;
        }

        public Builder groupId(final String val) {
            groupId = val;
            return this;
        }

        public Builder timeOut(final long val) {
            timeOut = val;
            return this;
        }

        public Builder detectInterval(final int val) {
            detectInterval = val;
            return this;
        }

        public Builder rect(final Rect val) {
            rect = val;
            return this;
        }

        /**
         * Each call creates a new instance, so one Builder can produce several params with the
         * same settings.
         */
        public VisualParam build() {
            return new VisualParam(this);
        }
    }

    /**
     * Used by callers that fill the fields through setters instead of the Builder.
     */
    public VisualParam() {
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isShowUi() {
        return showUi;
    }

    public void setShowUi(boolean showUi) {
        this.showUi = showUi;
    }

    public boolean isSaveDb() {
        return saveDb;
    }

    public void setSaveDb(boolean saveDb) {
        this.saveDb = saveDb;
    }

    public boolean isSaveImage() {
        return saveImage;
    }

    public void setSaveImage(boolean saveImage) {
        this.saveImage = saveImage;
    }

    public boolean isMultiFace() {
        return multiFace;
    }

    public void setMultiFace(boolean multiFace) {
        this.multiFace = multiFace;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public int getDetectInterval() {
        return detectInterval;
    }

    public void setDetectInterval(int detectInterval) {
        this.detectInterval = detectInterval;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    /**
     * Example: for a Builder that sets only requestType(1), the JSON holds requestType 1 together
     * with the false flags and the zero timeOut and detectInterval. It has no requestId, faceId,
     * imageFile, imagePath, groupId or rect keys.
     */
    public String toJson() {
        // Gson omits null fields by default, so unset strings and rect do not appear in the JSON,
        // while primitives always do. Only static fields are excluded, so the transient rect is
        // sent.
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create().toJson(this);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // defaultWriteObject writes every non-transient field, and rect follows as one extra
        // object. readObject must therefore read rect in the same position, right after
        // defaultReadObject.
        out.defaultWriteObject();
        // Example: a Rect from (10, 20) to (30, 40) is written as the string "10 20 30 40", and a
        // null rect is written as null.
        out.writeObject(rect == null ? null : rect.flattenToString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // unflattenFromString parses the written text back into a new Rect.
        rect = Rect.unflattenFromString((String) in.readObject());
    }

    @Override
    public String toString() {
        return "VisualParam{" +
                "requestId='" + requestId + '\'' +
                ", requestType=" + requestType +
                ", online=" + online +
                ", showUi=" + showUi +
                ", saveDb=" + saveDb +
                ", saveImage=" + saveImage +
                ", faceId='" + faceId + '\'' +
                ", imageFile='" + imageFile + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", groupId='" + groupId + '\'' +
                ", timeOut=" + timeOut +
                ", detectInterval=" + detectInterval +
                ", rect=" + rect +
                '}';
    }
}
