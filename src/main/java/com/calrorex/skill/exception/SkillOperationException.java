/*
 * Holds a numeric code, an extra sub-code and a SkillForbiddenReason, with the same shape as the
 * dispatch exception. The reason is decoded from a Param only when the code is CODE_FORBIDDEN.
 * Every constructor funnels into the five-argument form, which defaults the sub-code to 0 and the
 * Param and cause to null where they are not given.
 */
package com.calrorex.skill.exception;

import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.SkillForbiddenReason;
import com.calrorex.transport.message.Param;

public class SkillOperationException extends Exception {

    public static final int CODE_FORBIDDEN = -10;

    public static final int CODE_INTERNAL_ERROR = -11;

    public static final int CODE_ILLEGAL_STATE = -1000;

    private final int mCode;

    private final int mExtCode;

    private final SkillForbiddenReason mForbiddenReason;

    public SkillOperationException(int code, String message) {
        this(code, message, 0);
    }

    public SkillOperationException(int code, String message, Throwable cause) {
        this(code, message, 0, null, cause);
    }

    public SkillOperationException(int code, String message, Param param, Throwable cause) {
        this(code, message, 0, param, cause);
    }

    public SkillOperationException(int code, String message, int subCode, Param param) {
        this(code, message, subCode, param, null);
    }

    public SkillOperationException(int code, String message, int subCode) {
        this(code, message, subCode, null);
    }

    public SkillOperationException(int code, String message, int subCode, Param param,
                                   Throwable cause) {
        super(message, cause);

        mCode = code;
        mExtCode = subCode;

        SkillForbiddenReason forbiddenReason = null;
        // Any code other than CODE_FORBIDDEN skips decoding entirely and keeps the reason null.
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
