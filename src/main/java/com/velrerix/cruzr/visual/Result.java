/*
 * Carries the outcome of one face request across process boundaries. writeToParcel writes the
 * fields to a Parcel in a fixed order, and the Parcel constructor, called through CREATOR, reads
 * them back in that same order. String constants give the message values and the nested Code class
 * gives integer status codes. Setters fill an instance before it is sent and getters read it after
 * it arrives. The write order and the read order must change together, or every later field is
 * read from the wrong bytes.
 */
package com.velrerix.cruzr.visual;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrerix.cruzr.identify_param.PersonDetail;

/**
 * 描述: 回调返回结果
 */
public class Result implements Parcelable {
    /**
     * 识别结果
     */
    public static final String FAIL = "fail";
    public static final String SUCCESS = "success";

    /**
     * 捕获到异常时返回的message
     */
    public static final String EXCEPTION = "exception";
    public static final String INTERRUPT = "interrupt";
    public static final String TIME_OUT = "time out";
    public static final String CANCEL = "cancel";
    public static final String CAMERA_OPEN_FAIL = "camera open fail";
    public static final String IMAGE_EXCEPTION = "image exception";

    /**
     * 返回状态码
     */
    public static final class Code {
        /**
         * Plain int constants that callers compare against getCode(). A new entry must not reuse a
         * value already listed here, because a receiver can tell codes apart only by number.
         */
        public static final int DETECT_FAIL = 224;
        public static final int RECOGNIZE_FAIL = 225;
        public static final int RECOGNIZE_INTERRUPT = 226;
        public static final int RECOGNIZE_TIME_OUT = 227;
        public static final int CAMERA_OPEN_FAIL = 228;
        public static final int CANCEL = 229;
        public static final int IMAGE_EXCEPTION = 230;

        public static final int RECOGNIZE_FAIL_BROKEN = 8208;

        public static final int MATCH = 161;
        public static final int MISMATCH = 162;
        public static final int EXCEPTION = 163;
    }

    /**
     * Ties this result to a request; VisualManager tags each start with such an id.
     */
    private String requestId;
    private int code;
    private String message;
    private boolean isOnline;
    private String faceId;
    private String imageFile;
    private int faceNum;
    private PersonDetail personDetail;

    public Result() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * The Parcel framework uses this to rebuild Result objects. newArray only allocates the array,
     * so every slot starts null.
     */
    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    public Result(Parcel in) {
        this.requestId = in.readString();
        this.code = in.readInt();
        this.message = in.readString();
        // Booleans travel as one byte. Any nonzero byte reads as true, which matches the 1 or 0
        // written in writeToParcel.
        this.isOnline = in.readByte() != 0;
        this.faceId = in.readString();
        this.imageFile = in.readString();
        this.faceNum = in.readInt();
        // personDetail may be null. readParcelable needs the class loader of PersonDetail to find
        // that class's creator in the receiving process.
        this.personDetail = in.readParcelable(PersonDetail.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestId);
        dest.writeInt(this.code);
        dest.writeString(this.message);
        dest.writeByte((byte) (this.isOnline ? 1 : 0));
        dest.writeString(this.faceId);
        dest.writeString(this.imageFile);
        dest.writeInt(this.faceNum);
        // Flags 0 writes the nested object as a plain value, not as a return value.
        dest.writeParcelable(this.personDetail, 0);
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(final String requestId) {
        this.requestId = requestId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(final boolean online) {
        isOnline = online;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(final String faceId) {
        this.faceId = faceId;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(final String imageFile) {
        this.imageFile = imageFile;
    }

    public int getFaceNum() {
        return faceNum;
    }

    public void setFaceNum(final int faceNum) {
        this.faceNum = faceNum;
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public void setPersonDetail(final PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    @Override
    public String toString() {
        return "Result{" +
                "requestId='" + requestId + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", isOnline=" + isOnline +
                ", faceId='" + faceId + '\'' +
                ", imageFile='" + imageFile + '\'' +
                ", personDetail=" + personDetail +
                '}';
    }
}
