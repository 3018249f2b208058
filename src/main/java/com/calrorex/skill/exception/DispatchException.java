/*
 * Carries a numeric error code, an extra sub-code and, for forbidden failures, a
 * SkillForbiddenReason unpacked from a transport Param. Every shorter constructor delegates to the
 * five-argument one. That constructor stores both codes and tries to read the reason only when the
 * code equals CODE_FORBIDDEN; for any other code the reason stays null.
 */
package com.calrorex.skill.exception;

import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.SkillForbiddenReason;
import com.calrorex.transport.message.Param;

public class DispatchException extends Exception {

    public static final int CODE_FORBIDDEN = -10;

    public static final int CODE_INTERNAL_ERROR = -11;

    public static final int CODE_ILLEGAL_STATE = -1000;

    /**
     * Derived codes count down from CODE_ILLEGAL_STATE: -1000 - 1 gives -1001 here, then
     * CODE_CONFLICT is -1002 and CODE_NOT_FOUND is -1003, so each failure kind gets its own
     * distinct value.
     */
    public static final int CODE_ILLEGAL_ARGUMENTS = CODE_ILLEGAL_STATE - 1;

    public static final int CODE_CONFLICT = CODE_ILLEGAL_ARGUMENTS - 1;

    public static final int CODE_NOT_FOUND = CODE_CONFLICT - 1;

    private final int mCode;

    private final int mExtCode;

    private final SkillForbiddenReason mForbiddenReason;

    public DispatchException(int code, String message) {
        // When no sub-code is supplied it defaults to 0, and no Param or cause is passed on.
        this(code, message, 0);
    }

    public DispatchException(int code, String message, Throwable cause) {
        this(code, message, 0, null, cause);
    }

    public DispatchException(int code, String message, Param param, Throwable cause) {
        this(code, message, 0, param, cause);
    }

    public DispatchException(int code, String message, int subCode, Param param) {
        this(code, message, subCode, param, null);
    }

    public DispatchException(int code, String message, int subCode) {
        this(code, message, subCode, null);
    }

    public DispatchException(int code, String message, int subCode, Param param, Throwable cause) {
        super(message, cause);

        mCode = code;
        mExtCode = subCode;

        SkillForbiddenReason forbiddenReason = null;
        // Only the forbidden code consults the Param; every other code leaves the reason null
        // without looking at it.
        if (mCode == CODE_FORBIDDEN) {
            try {
                forbiddenReason = ParcelableParam
                        .from(param, SkillForbiddenReason.class).getParcelable();
            } catch (ParcelableParam.InvalidParcelableParamException e) {
                e.printStackTrace();
            }
        }
        mForbiddenReason = forbiddenReason;
    }

    public int getCode() {
        return mCode;
    }

    public int getExtCode() {
        return mExtCode;
    }

    public SkillForbiddenReason getForbiddenReason() {
        return mForbiddenReason;
    }
}
