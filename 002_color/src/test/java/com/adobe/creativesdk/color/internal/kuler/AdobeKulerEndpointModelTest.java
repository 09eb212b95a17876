/*
 * Tests the themes endpoints and the themes client against the stub service. call() sends one
 * request through a callback handler and turns the answer into one string, running the main looper
 * until it arrives. The first test takes one theme through create, query, tagging, search, the
 * profile count and delete. The second checks that the shared client fetches top themes only when
 * the requested count differs from what it holds, and that it notifies observers only after a
 * fetch.
 */
package com.adobe.creativesdk.color.internal.kuler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.creativesdk.color.internal.model.AdobeColorTheme;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Observer;
import java.util.function.Consumer;

import stubs.StubServer;

/** The themes endpoints against the stub themes service. */
@RunWith(RobolectricTestRunner.class)
public class AdobeKulerEndpointModelTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Sends one request and waits, running the main looper, for the string its callback gets. */
    static String call(Consumer<AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler> request) throws Exception {
        // A one-element holder the anonymous handler can set; null means no answer yet.
        final String[] answer = new String[1];
        request.accept(new AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(String error) {
                // Errors get the prefix "error ", so a test can tell them from success bodies, as
                // the 404 check further down does.
                answer[0] = "error " + error;
            }
        });
        // At most 1000 rounds of 5 ms (about 5 s). On timeout it returns null instead of failing.
        for (int i = 0; i < 1000 && answer[0] == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    private static String names(JSONArray themes) throws Exception {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < themes.length(); i++) {
            // Joins the themes' names with ", " between them, so one theme gives just its name.
            names.append(i > 0 ? ", " : "").append(themes.getJSONObject(i).getString("name"));
        }
        return names.toString();
    }

    @Test
    public void createdThemeIsFoundTaggedAndDeleted() throws Exception {
        // The endpoints act as the signed-in user; the profile id checked below is this login
        // name.
        AdobeUXAuthManager.getSharedAuthManager().login("kuler@example.com");
        AdobeKulerEndpointModel model = new AdobeKulerEndpointModel();
        // One swatch with RGB values in 0..1, made public so the search can find it.
        byte[] theme = ("{\"name\":\"Test Theme\",\"swatches\":[{\"mode\":\"rgb\",\"values\":[1,0.5,0]}],"
                + "\"access\":{\"visibility\":\"public\"}}").getBytes(StandardCharsets.UTF_8);
        String id = call(c -> model.createKulerTheme(new HashMap<>(), theme, c));
        // The create answer must be the new theme's id, all digits; it is used in every call after
        // this.
        assertTrue(id, id.matches("\\d+"));

        assertEquals("Test Theme", new JSONObject(call(c -> model.queryKulerTheme(id, c))).getString("name"));
        // The answer is not checked; the next call reads the tags back.
        call(c -> model.updateKulerThemeTags(id, "{\"tags\":[\"warm tone\",\"orange\"]}".getBytes(StandardCharsets.UTF_8), c));
        // getString on an array field returns its compact JSON text, which is why the expected
        // value is JSON.
        assertEquals("[\"warm tone\",\"orange\"]", new JSONObject(call(c -> model.getKulerThemeTags(id, c))).getString("tags"));
        // Deleting one tag answers with the tags that remain.
        assertEquals("[\"orange\"]", new JSONObject(call(c -> model.deleteKulerThemeTag(id, "warm tone", c))).getString("tags"));
        JSONArray found = new JSONObject(call(c -> model.searchKulerThemeByAssetId(id, c))).getJSONArray("themes");
        assertEquals("Test Theme", names(found));
        JSONObject profile = new JSONObject(call(c -> model.queryKulerProfile(c)));
        // themeCount is 1 because this user has created only the one theme.
        assertEquals("kuler@example.com 1", profile.getString("id") + " " + profile.getInt("themeCount"));

        // A successful delete answers with an empty body.
        assertEquals("", call(c -> model.deleteKulerTheme(id, c)));
        assertTrue(call(c -> model.queryKulerTheme(id, c)).startsWith("error HTTP 404"));
        AdobeUXAuthManager.getSharedAuthManager().logout();
    }

    @Test
    public void clientLoadsTopThemesOnceAndNotifiesOnlyWhenItFetches() throws Exception {
        // A shared singleton, so themes loaded by earlier code may still be there.
        AdobeKulerClient client = AdobeKulerClient.getSharedInstance();
        final int[] loaded = new int[1];
        // Counts only KulerThemesLoaded notifications and ignores other notification types.
        Observer observer = (o, data) -> {
            if (AdobeKulerClient.KulerThemesLoaded.equals(((AdobeKulerClient.KulerClientNotification) data).notificationType)) {
                loaded[0]++;
            }
        };
        client.addObserver(observer);
        // Picks a count other than the one held, so the first request must fetch: with 2 held it
        // asks for 3, otherwise for 2.
        int wanted = client.getKulerThemesCount() == 2 ? 3 : 2;
        client.getTopThemes(wanted);
        client.getTopThemes(wanted);
        // This waitFor does not assert; the assertions that follow catch a timeout.
        waitFor(loaded, 1);
        assertEquals("a second call while the first is on its way sends none", 1, loaded[0]);
        assertEquals(wanted, client.getKulerThemesCount());
        // The stub's second top theme, with its author.
        assertEquals("Candy Shop by mira", client.getKulerTheme(1).getThemeName()
                + " by " + client.getKulerTheme(1).getAuthorName());

        // The count is already loaded, so no fetch and no notification should follow, even after a
        // pause and a looper run.
        client.getTopThemes(wanted);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded[0]);
        // A larger count fetches again and replaces the loaded list.
        client.getTopThemes(wanted + 2);
        waitFor(loaded, 2);
        assertEquals("more themes replace the loaded ones", wanted + 2, client.getKulerThemesCount());
        client.deleteObserver(observer);
        // A theme without an author field packages with a null author.
        assertNull(AdobeColorTheme.packageKulerTheme(new JSONObject("{\"name\":\"No Author\"}")).getAuthorName());
    }

    private static void waitFor(int[] loaded, int count) throws InterruptedException {
        // Stops after about 5 s or once the count is reached, without asserting.
        for (int i = 0; i < 1000 && loaded[0] < count; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
