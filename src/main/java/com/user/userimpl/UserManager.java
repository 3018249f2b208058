/*
 * Client-side helper that looks up and registers users by dispatching skill directives to the
 * "inter_process" target and delivering the decoded replies to a UserManagerListenr. It is a
 * lazily created singleton whose first getInstance call initializes Robot with the given context.
 * Each request method builds a Directive for one path, fetches the "skill" SkillManager,
 * dispatches for a DirectiveResult, and reports asynchronously from the done or fail callback,
 * turning reply bytes into text with the platform default charset and JSON into objects with Gson.
 * Lookups report failure as null, while registration passes the DispatchException code and message
 * through. decryptInputStream is a separate synchronous helper that returns null when decryption
 * fails.
 */
package com.user.userimpl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrerix.cruzr.encrypt.AESHelper;
import com.calrorex.Robot;
import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.skill.Directive;
import com.calrorex.skill.DirectiveResult;
import com.calrorex.skill.SkillManager;
import com.calrorex.skill.exception.DispatchException;

import java.io.InputStream;
import java.util.List;

public class UserManager {

    private static final String TAG = UserManager.class.getSimpleName();

    private static volatile UserManager mUserManager;
    private final SkillManager manager;

    private UserManager(Context context) {
        Robot.initialize(context);
        manager = (SkillManager) Robot.globalContext().getSystemService("skill");
    }

    /**
     * Double-checked locking on a volatile field creates one instance; only the first caller's
     * context is used, and later context arguments are ignored.
     */
    public static UserManager getInstance(Context context) {
        if (mUserManager == null) {
            synchronized (UserManager.class) {
                if (mUserManager == null) {
                    mUserManager = new UserManager(context);
                }
            }
        }
        return mUserManager;
    }

    /**
     * The face id travels as raw default-charset bytes; the reply is either a user as JSON or text
     * containing "not find user".
     */
    public void getUserByFaceId(String faceId, final UserManagerListenr listenr) {
        Directive.Builder builder = Directive.Builder.fromAction("inter_process", "/getUserByFaceId");
        final SkillManager skm = (SkillManager) Robot.globalContext()
                .getSystemService("skill");
        builder.setParamBytes(faceId.getBytes(),"content-type/parcelable");
        skm.dispatchDirectiveForResult(builder.build(), DirectiveResult.class)
                .done(new DoneCallback<DirectiveResult>() {
                    @Override
                    public void onDone(DirectiveResult result) {
                        String userJson = new String(result.getParamBytes());
                        Log.d(TAG, "findUserByFaceId userJson:" + userJson);
                        // A reply containing "not find user" anywhere is treated as no match and
                        // reported as null rather than parsed.
                        if (userJson.contains("not find user")) {
                            listenr.getUserByFaceId(null);
                            return;
                        }
                        Gson g = new Gson();
                        User user = g.fromJson(userJson, User.class);
                        Log.d(TAG, "findUserByFaceId user:" + user);
                        listenr.getUserByFaceId(user);
                    }
                })
                .fail(new FailCallback<DispatchException>() {
                    @Override
                    public void onFail(DispatchException e) {
                        Log.d(TAG, "findUserByFaceId e:" + e.getMessage());
                        // A dispatch failure is reported the same way as no match, so the listener
                        // cannot tell the two apart.
                        listenr.getUserByFaceId(null);
                    }
                });
    }


    /**
     * Sends no parameter bytes, only the content type.
     */
    public void getUsers(final UserManagerListenr listenr) {
        Directive.Builder builder = Directive.Builder.fromAction("inter_process", "/getUsers");
        final SkillManager skm = (SkillManager) Robot.globalContext()
                .getSystemService("skill");
        builder.setContentType("content-type/parcelable");
        skm.dispatchDirectiveForResult(builder.build(), DirectiveResult.class)
                .done(new DoneCallback<DirectiveResult>() {
                    @Override
                    public void onDone(DirectiveResult result) {
                        String userJson = new String(result.getParamBytes());
                        Log.d(TAG, "getUsers userJson:" + userJson);
                        if (userJson.contains("not find user")) {
                            listenr.getUsers(null);
                            return;
                        }
                        Gson gson = new GsonBuilder().create();
                        // A TypeToken is needed so Gson can build a List of User from the generic
                        // list type.
                        List<User> users = gson.fromJson(userJson, new TypeToken<List<User>>() {
                        }.getType());
                        // The null check only guards the logging loop; the listener still receives
                        // whatever Gson returned, null included.
                        if (users != null) {
                            for (User user : users) {
                                Log.d(TAG, "user:" + user);
                            }
                        }
                        listenr.getUsers(users);
                    }
                })
                .fail(new FailCallback<DispatchException>() {
                    @Override
                    public void onFail(DispatchException e) {
                        Log.d(TAG, "findUserByFaceId e:" + e.getMessage());
                        listenr.getUsers(null);
                    }
                });
    }


    /**
     * Unlike the other lookups there is no "not find user" check; the whole reply is parsed as
     * UserStatus.
     */
    public void getStatus(final UserManagerListenr listenr) {
        Directive.Builder builder = Directive.Builder.fromAction("inter_process", "/user/getOpenAndGroupId");
        final SkillManager skm = (SkillManager) Robot.globalContext()
                .getSystemService("skill");
        builder.setContentType("content-type/parcelable");
        skm.dispatchDirectiveForResult(builder.build(), DirectiveResult.class)
                .done(new DoneCallback<DirectiveResult>() {
                    @Override
                    public void onDone(DirectiveResult result) {
                        String openAndGroupId = new String(result.getParamBytes());
                        Log.d(TAG, "getStatus:" + openAndGroupId);
                        Gson gson = new Gson();
                        UserStatus userStatus = gson.fromJson(openAndGroupId, UserStatus.class);
                        listenr.getStatus(userStatus);
                    }
                })
                .fail(new FailCallback<DispatchException>() {
                    @Override
                    public void onFail(DispatchException e) {
                        Log.d(TAG, "getStatus e:" + e.getMessage());
                        listenr.getStatus(null);
                    }
                });
    }

    /**
     * Any exception from AESHelper is logged and swallowed, so callers get null on failure and
     * must check before reading.
     */
    public InputStream decryptInputStream(final String encryptFilePath) {
        Log.d(TAG, "decryptFile");
        InputStream decryptInputStream = null;
        try {
            decryptInputStream = AESHelper.getInstance().getDecryptInputStream(encryptFilePath);
        } catch (Exception e) {
            Log.d(TAG, "Exception:" + e.getMessage());
        }
        return decryptInputStream;
    }

    public void registerUser(User user, final UserManagerListenr listenr) {
        Directive.Builder builder = Directive.Builder.fromAction("inter_process", "/user/register");
        final SkillManager skm = (SkillManager) Robot.globalContext()
                .getSystemService("skill");

        Gson g = new Gson();
        String json = g.toJson(user);
        // The user is serialized to JSON and sent as default-charset bytes.
        builder.setParamBytes(json.getBytes(), "content-type/parcelable");
        skm.dispatchDirectiveForResult(builder.build(), DirectiveResult.class)
                .done(new DoneCallback<DirectiveResult>() {
                    @Override
                    public void onDone(DirectiveResult result) {
                        // A missing or empty reply counts as success and is reported as code 0
                        // with the message "success".
                        if (result == null || result.getParamBytes() == null || result.getParamBytes().length == 0) {
                            listenr.register(0, "success");
                            return;
                        }
                        byte[] paramBytes = result.getParamBytes();
                        Log.d(TAG, "paramBytes:" + paramBytes.length);
                        String userJson = new String(result.getParamBytes());
                        // A non-empty reply is also reported with code 0, carrying the reply text
                        // as the message, so code 0 alone does not say which kind of reply
                        // arrived.
                        listenr.register(0, userJson);
                    }
                })
                .fail(new FailCallback<DispatchException>() {
                    @Override
                    public void onFail(DispatchException e) {
                        Log.d(TAG, "findUserByFaceId code:" + e.getCode() + "   e:" + e.getMessage());
                        // On failure the DispatchException's own code and message are passed
                        // straight to the listener.
                        listenr.register(e.getCode(), e.getMessage());
                    }
                });
    }
}
