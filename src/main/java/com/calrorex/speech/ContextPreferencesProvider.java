/*
 * Stores speech context strings by key for other processes and ties each non-persistent entry to
 * the caller's binder, so the entry disappears when that caller's process dies. Writes arrive
 * through call, which checks the extras, records the key-to-binder link and hands the value to a
 * DefaultSpeechContextPool. Reads come back through query as MatrixCursors, and removals go
 * through delete on a remove URI. Two tables hold the shared state: key to binder, and binder to
 * its single death recipient. Every method that touches them runs under the provider's monitor,
 * including the death callback.
 */
package com.calrorex.speech;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.BundleCompat;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContextPreferencesProvider extends ContentProvider {
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL = 0;

    private static final String RESULT_CODE = "result";
    private static final String RESULT_INFO = "result_info";

    private static final int GET_CONTENT_URI_CODE = 100;
    private static final int GET_ALL_CONTENT_URI_CODE = 101;
    private static final int DELETE_CONTENT_URI_CODE = 102;
    private static final int PUT_CONTENT_URI_CODE = 103;

    /**
     * Each * stands for one path segment; get and remove URIs carry the key as their third
     * segment, which getKeyFromUri reads.
     */
    private static final String mGetPath = "get/*/*/";
    private static final String mGetAllPath = "getall/*/";
    private static final String mDeletePath = "remove/*/*/";
    private static final String mPutPath = "put";

    private UriMatcher mUriMatcher;
    /**
     * Maps a key to the binder of the process that set a non-persistent context; one binder may
     * appear under many keys.
     */
    private Hashtable<String, IBinder> mBinderHashtable;
    /**
     * Holds one death recipient per binder, kept so it can be unlinked once no key refers to that
     * binder any more.
     */
    private Hashtable<IBinder, IBinder.DeathRecipient> mBinderDeathRecipientHashtable;
    private DefaultSpeechContextPool mDefaultSpeechContextPool;

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI("com.calrorex.speech.provider.context", mGetPath, GET_CONTENT_URI_CODE);
        mUriMatcher.addURI("com.calrorex.speech.provider.context", mGetAllPath,
                GET_ALL_CONTENT_URI_CODE);
        mUriMatcher.addURI("com.calrorex.speech.provider.context", mDeletePath,
                DELETE_CONTENT_URI_CODE);
        mUriMatcher.addURI("com.calrorex.speech.provider.context", mPutPath, PUT_CONTENT_URI_CODE);

        mBinderHashtable = new Hashtable<>();
        mBinderDeathRecipientHashtable = new Hashtable<>();

        mDefaultSpeechContextPool = new DefaultSpeechContextPool(getContext());
        return true;
    }


    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle resultBundle = new Bundle();

        // Every failure returns a Bundle with RESULT_FAIL and a reason instead of throwing; the
        // method name and arg are never consulted.
        if (extras == null) {
            resultBundle.putInt(RESULT_CODE, RESULT_FAIL);
            resultBundle.putString(RESULT_INFO, "Empty data");
            return resultBundle;
        }

        String key = extras.getString("key");
        String context = extras.getString("context");

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(context)) {
            resultBundle.putInt(RESULT_CODE, RESULT_FAIL);
            resultBundle.putString(RESULT_INFO, "Empty key or context");
            return resultBundle;
        }

        IBinder binder = getBinder(extras, "binder");
        boolean isPersistent = extras.getBoolean("is_persistent");
        // A dead binder is rejected before anything is stored, because linking a death recipient
        // to it would throw RemoteException.
        if (binder == null || !binder.isBinderAlive()) {
            resultBundle.putInt(RESULT_CODE, RESULT_FAIL);
            resultBundle.putString(RESULT_INFO, "Binder is null or dead");
            return resultBundle;
        }

        // Persistent entries drop any earlier binder tie for the key so they outlive the caller;
        // non-persistent ones bind the key to this caller's binder.
        linkBinderWithContextLock(key, binder, isPersistent);

        mDefaultSpeechContextPool.insert(key, context, isPersistent);

        resultBundle.putInt(RESULT_CODE, RESULT_SUCCESS);
        return resultBundle;
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        // Bundle.getBinder exists from API 18 on; older releases go through BundleCompat, and a
        // missing support class is logged and rethrown.
        if (Build.VERSION.SDK_INT >= 18) {
            return bundle.getBinder(key);
        } else {
            try {
                return BundleCompat.getBinder(bundle, key);
            } catch (NoClassDefFoundError e) {
                Log.e("Context...Provider", "Your android version < 4.3, you MUST add " +
                        "'com.android.support:appcompat-v7:x.y.z' gradle dependency.");
                throw e;
            }
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[]
            selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // Unmatched URIs and a get URI without a third segment both yield a null cursor, while a
        // known pattern with no stored value yields an empty cursor.
        int code = mUriMatcher.match(uri);
        if (code == GET_ALL_CONTENT_URI_CODE) {
            cursor = buildQueryAllCursorLock();
        } else if (code == GET_CONTENT_URI_CODE) {
            String key = getKeyFromUri(uri);
            if (key != null) {
                cursor = buildSingleContextCursorLock(key);
            }
        }
        return cursor;

    }


    private synchronized Cursor buildSingleContextCursorLock(String key) {
        String[] columnNames = {"context"};
        MatrixCursor cursor = new MatrixCursor(columnNames);
        String value = mDefaultSpeechContextPool.getContext(key);

        // The single-column cursor has one row holding the value, or no rows when the pool has
        // nothing for the key.
        if (value != null) {
            Object[] values = {value};
            cursor.addRow(values);

        }
        return cursor;

    }

    private synchronized Cursor buildQueryAllCursorLock() {
        String[] columns = {"key", "context"};
        MatrixCursor cursor = new MatrixCursor(columns);

        Map<String, String> allContext = mDefaultSpeechContextPool.getContexts();
        for (Map.Entry<String, String> entry : allContext.entrySet()) {
            cursor.addRow(new Object[]{entry.getKey(), entry.getValue()});
        }
        return cursor;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = mUriMatcher.match(uri);
        // The key is read before the match check but used only for a remove URI; the result counts
        // removed entries as 1 or 0.
        String key = getKeyFromUri(uri);
        if (code == DELETE_CONTENT_URI_CODE) {
            return deleteContextLock(key);

        } else {
            return 0;
        }

    }

    private int deleteContextLock(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Returns 1 for any non-empty key, whether or not the pool held it, and then drops
            // that key's binder tie as well.
            mDefaultSpeechContextPool.unsetContext(key);
            unlinkBinderByKeyLock(key);
            return 1;
        }
        return 0;
    }

    private synchronized void onBinderDied(IBinder binder) {
        // Runs from the death recipient when the caller's process dies. It collects every key
        // still tied to that binder, removes those links through the iterator, and only then
        // clears their values from the pool.
        Iterator<Map.Entry<String, IBinder>> iterator = mBinderHashtable.entrySet().iterator();
        Set<String> keySet = Collections.newSetFromMap(new Hashtable<String, Boolean>());

        while (iterator.hasNext()) {
            Map.Entry<String, IBinder> binderMap = iterator.next();

            if (binderMap.getValue() == binder) {
                keySet.add(binderMap.getKey());
                iterator.remove();
            }
        }
        for (String key : keySet) {
            mDefaultSpeechContextPool.unsetContext(key);
        }
        mBinderDeathRecipientHashtable.remove(binder);
    }

    private void linkBinderWithContextLock(final String key, final IBinder currentBinder, boolean
            isPersistent) {
        // A persistent set removes the key's binder tie, so a later death of the old caller no
        // longer clears this value.
        if (isPersistent) {
            unlinkBinderByKeyLock(key);
        } else {
            // Registers the death recipient first; this does nothing when the same binder is
            // already watched for another key.
            putBinderAndDeathRecipientLock(currentBinder);
            if (!mBinderHashtable.containsKey(key)) {
                mBinderHashtable.put(key, currentBinder);
            } else {
                // Example: key A was set by binder X and is now set by binder Y. A is remapped to
                // Y, and X's recipient is unlinked only if no other key still maps to X.
                IBinder formerBinder = mBinderHashtable.get(key);
                if (formerBinder != currentBinder) {
                    mBinderHashtable.put(key, currentBinder);

                    if (!mBinderHashtable.containsValue(formerBinder)) {
                        removeBinderAndDeathRecipientLock(formerBinder);
                    }
                }
            }
        }

    }

    private void unlinkBinderByKeyLock(String key) {
        IBinder iBinder = mBinderHashtable.remove(key);

        // The recipient stays while any other key still maps to the same binder, since
        // onBinderDied must still fire for those keys.
        if (iBinder != null && !mBinderHashtable.containsValue(iBinder)) {
            removeBinderAndDeathRecipientLock(iBinder);
        }
    }


    private void removeBinderAndDeathRecipientLock(IBinder iBinder) {
        if (mBinderDeathRecipientHashtable.containsKey(iBinder)) {
            IBinder.DeathRecipient deathRecipient = mBinderDeathRecipientHashtable.remove(iBinder);
            iBinder.unlinkToDeath(deathRecipient, 0);
        }
    }


    private void putBinderAndDeathRecipientLock(final IBinder iBinder) {
        if (!mBinderDeathRecipientHashtable.containsKey(iBinder)) {
            IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    onBinderDied(iBinder);
                }
            };
            try {
                iBinder.linkToDeath(deathRecipient, 0);
                // The recipient is recorded only after linkToDeath succeeds; a RemoteException is
                // printed and leaves the binder without a recorded recipient.
                mBinderDeathRecipientHashtable.put(iBinder, deathRecipient);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes go through call, so insert stores nothing and hands the URI back unchanged.
        return uri;
    }

    private String getKeyFromUri(Uri uri) {
        if (uri != null) {
            List<String> pathSegments = uri.getPathSegments();

            // Example: a URI whose path is get/sp_speech_context/weather has three segments, so
            // the key is weather; with fewer than three segments the result is null.
            if (pathSegments != null && pathSegments.size() > 2) {
                return pathSegments.get(2);
            }
        }
        return null;
    }
}
