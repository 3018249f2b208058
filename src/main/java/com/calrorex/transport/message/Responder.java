/*
 * Lets a call handler answer its Request with success, failure or a sticky response, and learn of
 * cancellation.
 */
package com.calrorex.transport.message;

public interface Responder {

    Request getRequest();

    void respondSuccess();

    void respondSuccess(Param param);

    void respondFailure(CallException e);

    void respondFailure(int code, String message);

    void respondStickily(Param param);

    void setCallCancelListener(CallCancelListener listener);
}
