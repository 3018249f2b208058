package com.calrorex.exception;

import com.calrorex.skill.exception.DispatchException;
import com.calrorex.transport.message.CallException;

/**
 * Turns the master's transport codes into the public codes that DispatchException lists. A
 * service's own codes pass through.
 */
public final class CallExceptionTranslator {

    /** No target of the requested name is registered with the master. */
    public static final int CODE_TRANSPORT_TARGET_NOT_FOUND = -100;
    /** The target has no handler for the requested path. */
    public static final int CODE_TRANSPORT_PATH_NOT_FOUND = -101;
    /** The target is registered but not available. */
    public static final int CODE_TRANSPORT_TARGET_UNAVAILABLE = -102;
    /** The request's param is missing or of another type. */
    public static final int CODE_TRANSPORT_ILLEGAL_PARAM = -103;
    /** The target failed while handling the request, or its reply could not be read. */
    public static final int CODE_TRANSPORT_INTERNAL_ERROR = -104;

    private CallExceptionTranslator() {
    }

    public static int translate(CallException e) {
        switch (e.getCode()) {
            case CODE_TRANSPORT_TARGET_NOT_FOUND:
            case CODE_TRANSPORT_PATH_NOT_FOUND:
                return DispatchException.CODE_NOT_FOUND;
            case CODE_TRANSPORT_TARGET_UNAVAILABLE:
                return DispatchException.CODE_ILLEGAL_STATE;
            case CODE_TRANSPORT_ILLEGAL_PARAM:
                return DispatchException.CODE_ILLEGAL_ARGUMENTS;
            case CODE_TRANSPORT_INTERNAL_ERROR:
                return DispatchException.CODE_INTERNAL_ERROR;
            default:
                return e.getCode();
        }
    }
}
