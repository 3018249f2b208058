package com.calrorex.transport.message;

/**
 * An incoming call: the path it names and its parameter, which may be null.
 */
public class Request {

    private final String mPath;
    private final Param mParam;

    public Request(String path, Param param) {
        mPath = path;
        mParam = param;
    }

    public String getPath() {
        return mPath;
    }

    public Param getParam() {
        return mParam;
    }
}
