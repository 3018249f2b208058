/*
 * Acts as the client of the speech context provider, turning each pool operation into a
 * ContentResolver request against the com.calrorex.speech.provider.context authority. Each
 * operation returns a promise that is settled on a pooled background thread. Sets go through
 * ContentResolver.call with a Bundle, reads through query cursors parsed into JsonObjectString,
 * and removals through delete on a remove URI. All instances in a process hand the provider the
 * same static Binder, which the provider watches so that non-persistent contexts set from here are
 * dropped when this process dies.
 */
package com.calrorex.speech;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import androidx.core.app.BundleCompat;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.json.JsonObjectString;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class SpeechContextProxy implements SpeechContextPool<String, JsonObjectString> {

    private final static Binder sBinder = new Binder();

    private final ContentResolver mResolver;
    private final Executor mExecutor;

    public SpeechContextProxy(Context context) {
        mResolver = context.getContentResolver();
        // Each request runs on a cached pool thread, so the returned promise settles after the
        // provider call and never on the caller's thread.
        mExecutor = Executors.newCachedThreadPool();
    }

    @Override
    public Promise<Void, SpeechContextException> setContext(final String key, final JsonObjectString context) {
        final DeferredObject<Void, SpeechContextException> promise = new DeferredObject<>();
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The non-persistent form makes the provider tie this key to sBinder.
                    setContext(key, context, false);
                    promise.resolve(null);
                } catch (SpeechContextException e) {
                    promise.reject(e);
                }
            }
        });
        return promise;
    }

    private void setContext(String key, JsonObjectString context, boolean isPersistent) throws SpeechContextException {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        // These Bundle keys must match the ones the provider's call reads: key, context,
        // is_persistent and binder.
        bundle.putString("context", context.toString());
        bundle.putBoolean("is_persistent", isPersistent);
        BundleCompat.putBinder(bundle, "binder", sBinder);
        // The provider ignores the method name and arg here; only the extras decide what is
        // stored.
        mResolver.call(getMainUri(), "set_context", null, bundle);
    }

    @Override
    public Promise<Void, SpeechContextException> setPersistentContext(final String key, final JsonObjectString context) {
        final DeferredObject<Void, SpeechContextException> promise = new DeferredObject<>();
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The persistent form makes the provider drop any binder tie for the key, so
                    // the value survives this process.
                    setContext(key, context, true);
                    promise.resolve(null);
                } catch (SpeechContextException e) {
                    promise.reject(e);
                }
            }
        });
        return promise;
    }

    @Override
    public Promise<Void, SpeechContextException> unsetContext(final String key) {
        final DeferredObject<Void, SpeechContextException> promise = new DeferredObject<>();
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    unsetContextByKey(key);
                    promise.resolve(null);
                } catch (SpeechContextException e) {
                    promise.reject(e);
                }
            }
        });
        return promise;
    }

    private void unsetContextByKey(String key) throws SpeechContextException {
        Uri deleteUri = getDeleteUri(key);
        // The key becomes the third path segment of the remove URI, which is where the provider's
        // getKeyFromUri looks for it.
        mResolver.delete(deleteUri, null, null);
    }

    @Override
    public Promise<JsonObjectString, SpeechContextException> getContext(final String key) {
        final DeferredObject<JsonObjectString, SpeechContextException> promise = new DeferredObject<>();
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // An unset key resolves to JsonObjectString.EMPTY_OBJECT, so callers see an
                    // empty object rather than a rejection.
                    promise.resolve(getContextByKey(key));
                } catch (SpeechContextException e) {
                    promise.reject(e);
                }
            }
        });
        return promise;
    }

    private JsonObjectString getContextByKey(String key) throws SpeechContextException {
        Uri uri = getSingleContextUri(key);
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, null, null, null, null);

            // A missing cursor or an empty one means the key is unset, which falls through to
            // EMPTY_OBJECT instead of returning null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("context");
                String context = cursor.getString(index);

                // The stored string is parsed and validated; a JSONException raised in this block
                // becomes a SpeechContextException with code -11.
                JsonObjectString contextJson = JsonObjectString.from(context);
                contextJson.validate();

                return contextJson;
            }
        } catch (JSONException e) {
            e.printStackTrace();

            throw new SpeechContextException(-11,
                    "Error context json");
        } finally {
            // The cursor is closed on every path, including the JSON failure.
            if (cursor != null) {
                cursor.close();
            }
        }

        return JsonObjectString.EMPTY_OBJECT;
    }

    @Override
    public Promise<Map<String, JsonObjectString>, SpeechContextException> getContexts() {
        final DeferredObject<Map<String, JsonObjectString>, SpeechContextException> promise = new
                DeferredObject<>();
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    promise.resolve(getAllContexts());
                } catch (SpeechContextException e) {
                    promise.reject(e);
                }
            }
        });
        return promise;
    }

    private Map<String, JsonObjectString> getAllContexts() throws SpeechContextException {
        // Stays empty when the provider returns no cursor or no rows.
        Map<String, JsonObjectString> contextMap = new HashMap<>();

        Uri uri = getAllContextUri();

        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, null, null, null, null);

            if (cursor != null) {
                // The getall cursor carries key and context columns, so the column indexes are
                // looked up by name once, before the loop.
                int index_key = cursor.getColumnIndex("key");
                int index_context = cursor.getColumnIndex("context");

                while (cursor.moveToNext()) {
                    String context = cursor.getString(index_context);

                    // A single malformed entry aborts the whole read with the -11 exception
                    // instead of skipping that row.
                    JsonObjectString jsonObjectString = JsonObjectString.from(context);
                    jsonObjectString.validate();

                    contextMap.put(cursor.getString(index_key), jsonObjectString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            throw new SpeechContextException(-11,
                    "Error context json");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contextMap;
    }

    private Uri getSingleContextUri(String key) {
        // Example: key weather gives a path of get/sp_speech_context/weather, which matches the
        // provider's get pattern.
        return Uri.parse("content://com.calrorex.speech.provider.context/get/sp_speech_context/" +
                key);
    }

    private Uri getAllContextUri() {
        return Uri.parse("content://com.calrorex.speech.provider.context/getall/sp_speech_context");
    }

    private Uri getDeleteUri(String key) {
        return Uri.parse("content://com.calrorex.speech.provider.context/remove/sp_speech_context/" +
                key);
    }

    private Uri getPutUri(String key) {
        return Uri.parse("content://com.calrorex.speech.provider.context/put");
    }

    private Uri getMainUri() {
        return Uri.parse("content://com.calrorex.speech.provider.context");
    }
}
