/*
 * Stand-in for the robot's user store, a part of the "inter_process" system skill: it keeps the
 * registered users, each as the JSON that UserManager sends, by face id, and the robot's open id
 * and group id, and answers UserManager's directives from them with JSON bytes, or with "not find
 * user" when it has no matching user.
 */
package com.calrorex.stubs;

import android.os.Parcelable;

import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.skill.Directive;
import com.calrorex.skill.DirectiveResult;
import com.calrorex.transport.message.CallException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserStoreSkill implements InterProcessSkill.Part {

    private final Map<String, JSONObject> mUsers = new LinkedHashMap<>();
    private final String mOpenId;
    private final String mGroupId;

    public UserStoreSkill(String openId, String groupId) {
        mOpenId = openId;
        mGroupId = groupId;
    }

    @Override
    public Parcelable answer(String path, Directive directive) throws CallException {
        try {
            switch (path) {
                case "/user/register":
                    JSONObject user = new JSONObject(new String(directive.getParamBytes()));
                    mUsers.put(user.getString("faceId"), user);
                    return null;
                case "/getUsers":
                    JSONArray users = new JSONArray();
                    for (JSONObject each : mUsers.values()) {
                        users.put(each);
                    }
                    return reply(mUsers.isEmpty() ? "not find user" : users.toString());
                case "/getUserByFaceId":
                    JSONObject found = mUsers.get(new String(directive.getParamBytes()));
                    return reply(found == null ? "not find user" : found.toString());
                case "/user/getOpenAndGroupId":
                    return reply(new JSONObject().put("openId", mOpenId)
                            .put("groupId", mGroupId).toString());
                default:
                    throw InterProcessSkill.noPath(path);
            }
        } catch (JSONException e) {
            throw new CallException(CallExceptionTranslator.CODE_TRANSPORT_ILLEGAL_PARAM,
                    "Bad user. " + e.getMessage());
        }
    }

    private static DirectiveResult reply(String json) {
        return new DirectiveResult(json.getBytes());
    }
}
