package com.calrorex.master.adapter;

import android.os.Parcelable;

import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;

public final class ParcelableParamParser {

    private ParcelableParamParser() {
    }

    /**
     * Reads the request's param as the class; when it can't, fails the call through the
     * responder and returns null.
     */
    public static <T extends Parcelable> T parseParam(Request request, Class<T> cls,
                                                      Responder responder) {
        try {
            return ParcelableParam.from(request.getParam(), cls).getParcelable();
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            responder.respondFailure(CallExceptionTranslator.CODE_TRANSPORT_ILLEGAL_PARAM,
                    e.getMessage());
            return null;
        }
    }
}
