/*
 * Sends each directive as a sticky call through the master's IPC callable. The request context
 * targets "skill" with the directive's skill name and marks the requester as "global-context". The
 * call uses the directive's path, with the whole directive wrapped as a ParcelableParam. Its
 * outcome is bridged into a new DeferredObject: a reply is unwrapped into the requested class, and
 * a call failure becomes a DispatchException.
 */
package com.calrorex.skill;

import android.os.Parcelable;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.async.Promise;
import com.calrorex.call.BaseConvenientStickyCallable;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.Unsafe;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.exception.DispatchException;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;

/**
 * Dispatches directives to the skills that they name, through the master: a directive is a call
 * of its path on the skill, with the directive itself as the param. Given by
 * GlobalContext.getSystemService("skill"); results settle on the main thread.
 */
public class SkillManager {

    public Promise<Void, DispatchException> dispatchDirective(Directive directive) {
        return dispatch(directive, null);
    }

    /**
     * The skill's reply is read as resultClass; a skill that replies nothing gives null.
     */
    public <T extends Parcelable> Promise<T, DispatchException> dispatchDirectiveForResult(
            Directive directive, Class<T> resultClass) {
        return dispatch(directive, resultClass);
    }

    private <T> Promise<T, DispatchException> dispatch(
            Directive directive, final Class<? extends Parcelable> resultClass) {
        Unsafe unsafe = Unsafe.get();
        BaseConvenientStickyCallable callable = new BaseConvenientStickyCallable(
                unsafe.getIpcByMasterCallable(), unsafe.getHandlerOnMainThread(),
                new ParcelRequestContext.Builder("skill", directive.getSkill())
                        .setRequesterType("global-context")
                        .build(),
                new ParcelRequestConfig.Builder());
        // Returned at once and settled later, from the done or fail callback.
        final DeferredObject<T, DispatchException> deferred = new DeferredObject<>();
        callable.call(directive.getPath(), ParcelableParam.create(directive))
                .done(new DoneCallback<Param>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onDone(Param result) {
                        // dispatchDirective passes no class, so its promise resolves with null
                        // even when the skill replies with data.
                        if (resultClass == null || result == null) {
                            deferred.resolve(null);
                            return;
                        }
                        // A reply that cannot be read as resultClass rejects with
                        // CODE_INTERNAL_ERROR, prefixing the reader's message with "Unreadable
                        // reply. ".
                        try {
                            deferred.resolve((T) ParcelableParam.from(result, resultClass)
                                    .getParcelable());
                        } catch (ParcelableParam.InvalidParcelableParamException e) {
                            deferred.reject(new DispatchException(
                                    DispatchException.CODE_INTERNAL_ERROR,
                                    "Unreadable reply. " + e.getMessage()));
                        }
                    }
                })
                .fail(new FailCallback<CallException>() {
                    @Override
                    public void onFail(CallException e) {
                        // Only the code is mapped through CallExceptionTranslator; the message,
                        // sub code and param pass through unchanged.
                        deferred.reject(new DispatchException(CallExceptionTranslator.translate(e),
                                e.getMessage(), e.getSubCode(), e.getParam()));
                    }
                });
        return deferred;
    }
}
