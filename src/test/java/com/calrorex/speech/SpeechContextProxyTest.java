/*
 * Drives SpeechContextProxy against the content provider it reaches by authority, checking how
 * plain and persistent contexts are stored, listed, removed and read back. Plain contexts live
 * only in the provider, while persistent ones are also written to the sp_speech_context
 * preferences, which is what lets them outlive a fresh provider instance. The last test calls the
 * provider directly to check that it refuses an empty key or a missing context.
 */
package com.calrorex.speech;

import android.app.Application;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import com.calrorex.json.JsonObjectString;
import com.calrorex.testutil.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechContextProxyTest {

    private Application app;
    private SpeechContextProxy proxy;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        proxy = new SpeechContextProxy(app);
    }

    @Test
    public void setsGetsListsAndUnsetsThroughTheManifestProvider() {
        Await.done(proxy.setContext("weather", JsonObjectString.from("{\"city\":\"Oslo\"}")));
        Await.done(proxy.setPersistentContext("music", JsonObjectString.from("{\"song\":1}")));

        assertEquals("{\"city\":\"Oslo\"}", Await.done(proxy.getContext("weather")).toString());
        Map<String, JsonObjectString> all = Await.done(proxy.getContexts());
        assertEquals(2, all.size());
        assertEquals("{\"song\":1}", all.get("music").toString());
        // Only the persistent context is written to preferences; the plain one is kept elsewhere.
        assertTrue(app.getSharedPreferences("sp_speech_context", 0).contains("music"));
        assertFalse(app.getSharedPreferences("sp_speech_context", 0).contains("weather"));

        Await.done(proxy.unsetContext("music"));
        // After unsetting, a read of that key gives EMPTY_OBJECT rather than a failure, and only
        // weather remains in the listing.
        assertEquals(JsonObjectString.EMPTY_OBJECT, Await.done(proxy.getContext("music")));
        assertEquals(1, Await.done(proxy.getContexts()).size());
    }

    @Test
    public void onlyPersistentContextsOutliveTheProvider() {
        Await.done(proxy.setContext("memory", JsonObjectString.from("{}")));
        Await.done(proxy.setPersistentContext("kept", JsonObjectString.from("{\"a\":1}")));

        // Building a new provider instance under the same authority discards the in-memory
        // contexts, so only the one saved to preferences comes back.
        Robolectric.buildContentProvider(ContextPreferencesProvider.class)
                .create("com.calrorex.speech.provider.context");

        Map<String, JsonObjectString> all = Await.done(proxy.getContexts());
        assertEquals(1, all.size());
        assertEquals("{\"a\":1}", all.get("kept").toString());
    }

    @Test
    public void storedTextThatIsNoJsonObjectFailsReads() {
        // Storing a JSON array succeeds; the object check happens on read, and it fails both the
        // single and the bulk read with code -11.
        Await.done(proxy.setContext("bad", JsonObjectString.from("[1, 2]")));

        assertEquals(-11, Await.failure(proxy.getContext("bad")).getCode());
        assertEquals(-11, Await.failure(proxy.getContexts()).getCode());
    }

    @Test
    public void providerRefusesEmptyKeyOrContext() {
        Uri uri = Uri.parse("content://com.calrorex.speech.provider.context");
        Bundle extras = new Bundle();
        extras.putString("key", "");
        extras.putString("context", "{}");
        extras.putBinder("binder", new Binder());

        // An empty key is refused with result 0, even though a context and a binder are present.
        Bundle result = app.getContentResolver().call(uri, "set_context", null, extras);
        assertEquals(0, result.getInt("result"));

        extras.putString("key", "k");
        // A null context with a valid key is refused the same way, and neither call stored
        // anything.
        extras.putString("context", null);
        assertEquals(0, app.getContentResolver().call(uri, "set_context", null, extras)
                .getInt("result"));
        assertEquals(0, Await.done(proxy.getContexts()).size());
    }
}
