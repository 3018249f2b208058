package com.user.userimpl;

import java.util.List;

/**
 * Callbacks for UserManager results. getUserByFaceId, getUsers and getStatus receive null on
 * failure or when nothing is found.
 */
public interface UserManagerListenr {
    void getUserByFaceId(User user);

    void getUsers(List<User> users);

    void getStatus(UserStatus status);

    void register(int code, String msg);
}
