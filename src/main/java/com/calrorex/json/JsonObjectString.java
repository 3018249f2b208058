/*
 * Holds text that is meant to be a JSON object and passes it across processes as one string. The
 * text is checked only when validate() is called: from() and CREATOR accept any text, null
 * included.
 */
package com.calrorex.json;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text of a JSON object, kept as given; validate() checks that it is one.
 */
public class JsonObjectString implements Parcelable {

    /**
     * One shared instance holding the text of an empty object.
     */
    public static final JsonObjectString EMPTY_OBJECT = new JsonObjectString("{}");

    public static final Creator<JsonObjectString> CREATOR = new Creator<JsonObjectString>() {
        @Override
        public JsonObjectString createFromParcel(Parcel in) {
            return new JsonObjectString(in.readString());
        }

        @Override
        public JsonObjectString[] newArray(int size) {
            return new JsonObjectString[size];
        }
    };

    private final String mText;

    private JsonObjectString(String text) {
        mText = text;
    }

    public static JsonObjectString from(String text) {
        return new JsonObjectString(text);
    }

    /**
     * @throws JSONException unless the text is a JSON object
     */
    public void validate() throws JSONException {
        if (mText == null) {
            throw new JSONException("Null text is not a JSON object.");
        }
        // The parsed object is thrown away, because only whether parsing succeeds matters. Text
        // such as "[1]" or "abc" makes JSONObject throw JSONException.
        new JSONObject(mText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

    @Override
    public String toString() {
        // Returns the stored text unchanged, which is null if the instance was made from null.
        return mText;
    }
}
