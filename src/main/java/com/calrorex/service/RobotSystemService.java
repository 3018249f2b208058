/*
 * Abstract system service: subclasses implement onServiceCreate and may override onServiceDestroy
 * and getCompetingItems. dispatchCall routes an incoming Request by reflection to the first public
 * OnCall method whose path equals the request's path, and it reports every failure through the
 * Responder. Availability is reported to the master under getName(), so the name must be set
 * before the service notifies.
 */
package com.calrorex.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.Unsafe;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * A robot service that a system process hosts (see SystemServiceHost). Its public methods marked
 * with OnCall answer the call paths they name. It is unavailable until it says otherwise.
 */
public abstract class RobotSystemService extends RobotService {

    protected abstract void onServiceCreate();

    protected void onServiceDestroy() {
    }

    protected List<CompetingItemDetail> getCompetingItems() {
        return Collections.emptyList();
    }

    protected void notifyServiceAvailable() {
        // The message is null because being available needs no reason.
        Unsafe.get().getIpcByMasterCallable().setServiceState(getName(), true, null);
    }

    protected void notifyServiceUnavailable(String message) {
        Unsafe.get().getIpcByMasterCallable().setServiceState(getName(), false, message);
    }

    void dispatchCall(Request request, Responder responder) {
        // getMethods lists public methods only, inherited ones included, in no fixed order, so
        // when two methods carry the same path, which one answers is not fixed.
        for (Method method : getClass().getMethods()) {
            OnCall onCall = method.getAnnotation(OnCall.class);
            if (onCall == null || !onCall.path().equals(request.getPath())) {
                continue;
            }
            try {
                // The handler must take exactly (Request, Responder); any other signature makes
                // invoke throw IllegalArgumentException, which is not caught here.
                method.invoke(this, request, responder);
            } catch (InvocationTargetException e) {
                // An exception thrown by the handler arrives wrapped, so getCause gives the
                // original one for the message.
                responder.respondFailure(CallExceptionTranslator.CODE_TRANSPORT_INTERNAL_ERROR,
                        "Call " + request.getPath() + " failed. " + e.getCause());
            } catch (IllegalAccessException e) {
                responder.respondFailure(CallExceptionTranslator.CODE_TRANSPORT_INTERNAL_ERROR,
                        "Call " + request.getPath() + " failed. " + e);
            }
            // Returning after the first match means only one handler answers, and the not-found
            // failure is not sent as well.
            return;
        }
        responder.respondFailure(CallExceptionTranslator.CODE_TRANSPORT_PATH_NOT_FOUND,
                "Service " + getName() + " has no call path " + request.getPath());
    }
}
