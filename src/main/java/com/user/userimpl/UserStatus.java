package com.user.userimpl;

/**
 * The robot's open id and group id, read by Gson from the user store's JSON reply.
 */
public class UserStatus {

    private String openId;
    private String groupId;

    public String getOpenId() {
        return openId;
    }

    public String getGroupId() {
        return groupId;
    }
}
