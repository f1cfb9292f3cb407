/*
 * Robolectric tests drive RestClientService's login, user-info and tracking-submit calls against a
 * local TestServer and inspect the last request the server recorded for each path. Each
 * asynchronous call gets a Reply whose done flag is set on success or failure alike.
 * TestServer.waitFor polls that flag before any assertion, so the request has reached the server
 * before it is checked. The submit test writes a small image into the cache directory, builds a
 * two-meal tracking payload, and reduces the multipart body to a "name=value;" string for
 * comparison.
 */
package com.norrato.android.myfuelup.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrato.android.myfuelup.TestServer;
import com.norrato.android.myfuelup.model.TrackingDailyStats;
import com.norrato.android.myfuelup.model.TrackingDataContent;
import com.norrato.android.myfuelup.model.TrackingDataDailyAction;
import com.norrato.android.myfuelup.model.TrackingDataSubmit;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RestClientServiceTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, since every test reads its requests back through
        // TestServer.last.
        TestServer.start();
    }

    /**
     * Only flags completion: the tests check what the server received, not whether it answered
     * with success or failure.
     */
    private static class Reply extends AsyncHttpResponseHandler {
        boolean done;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            done = true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            done = true;
        }
    }

    @Test
    public void loginPostsTheCredentialsAsRawJson() {
        final Reply reply = new Reply();
        // An empty promo code is still sent, as an empty string field.
        RestClientService.login("ann@example.com", "secret1", "", reply);
        TestServer.waitFor(() -> reply.done);

        TestServer.Request request = TestServer.last("/users/login");
        assertEquals("POST", request.method);
        // The expected text has bare keys, so this compares exact characters, including key order,
        // rather than parsed JSON.
        assertEquals("{j_username:\"ann@example.com\",j_password:\"secret1\",promo_code:\"\"}", request.bodyText());
        assertTrue(request.contentType.contains("application/json"));
    }

    @Test
    public void credentialsWithAQuoteOrBackslashStayValidJson() throws Exception {
        final Reply login = new Reply();
        final Reply info = new Reply();
        // Both calls start before the single wait, so waitFor must see both flags set.
        RestClientService.login("ann@example.com", "pa\"ss\\1", "", login);
        RestClientService.getUserInfo("ann@example.com", "pa\"ss\\1", info);
        TestServer.waitFor(() -> login.done && info.done);
        for (String path : new String[] { "/users/login", "/users/info" }) {
            // Parsing each body back and getting the same password shows the quote and backslash
            // were escaped in both requests.
            assertEquals("pa\"ss\\1", new JSONObject(TestServer.last(path).bodyText()).getString("j_password"));
        }
    }

    @Test
    public void trackingSubmitSendsItsPartsInOrder() throws Exception {
        // The image part must carry this base name as its filename, not the absolute path given to
        // the lunch action.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "12.03.2014LunchdailyNoteImgMyfuelUp.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[] { 1, 2, 3 });
        out.close();

        TrackingDailyStats stats = new TrackingDailyStats();
        // Sent as weight=180, so the fraction is dropped rather than rounded: 180.6 gives 180, not
        // 181.
        stats.setWeight(180.6f);
        stats.setMood(3);
        // Breakfast has no note or image, so it adds only mealType and action parts; lunch adds a
        // note part after those.
        List<TrackingDataDailyAction> actions = new ArrayList<TrackingDataDailyAction>();
        TrackingDataDailyAction breakfast = new TrackingDataDailyAction();
        breakfast.setMealType("breakfast");
        actions.add(breakfast);
        TrackingDataDailyAction lunch = new TrackingDataDailyAction();
        lunch.setMealType("lunch");
        lunch.setNote("salad");
        lunch.setImage(image.getAbsolutePath());
        actions.add(lunch);
        TrackingDataContent content = new TrackingDataContent();
        content.setDate("12.03.2014");
        content.setDailyStats(stats);
        content.setDailyActions(actions);
        TrackingDataSubmit submit = new TrackingDataSubmit();
        submit.setUserid("ann@example.com");
        submit.setTrackingData(content);

        final Reply reply = new Reply();
        RestClientService.submitTrackingData(RuntimeEnvironment.getApplication(), submit, reply);
        TestServer.waitFor(() -> reply.done);

        TestServer.Request request = TestServer.last("/rsvc/v1/trackingdata/submit");
        // The boundary is fixed, so it is matched as exact text.
        assertTrue(request.contentType.contains("multipart/form-data; boundary=--gc0p4Jq0M2Yt08jU534c0p"));
        // The order is userid, date, the four daily stats, then mealType, action and an optional
        // note for each meal. Score, bodyFat and action were never set, so they go out as 0.
        String fields = "userid=ann@example.com;date=12.03.2014;weight=180;score=0;bodyFat=0;mood=3;"
                + "mealType=breakfast;action=0;mealType=lunch;action=0;note=salad;";
        // The file part is named image, and parts() reports its filename in place of the file
        // bytes.
        assertEquals(fields + "image=12.03.2014LunchdailyNoteImgMyfuelUp.jpg;", parts(request));

        // the blocking submit sends the same fields for a day with no image
        lunch.setImage(null);
        // No wait is needed here, because the blocking call returns only after the request is
        // done. With the image removed, no image part is sent.
        RestClientService.executeSubmitTracking(submit);
        assertEquals(fields, parts(TestServer.last("/rsvc/v1/trackingdata/submit")));
    }

    private static String parts(TestServer.Request request) {
        // Group 1 is the part name and group 3 an optional filename. The rest of that header line
        // and any further header lines up to the blank line are skipped, and group 4 is the body
        // up to the next CR. For example, a note part holding salad yields "note=salad;".
        Matcher part = Pattern.compile("name=\"(\\w+)\"(; filename=\"([^\"]+)\")?[^\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r]*)")
                .matcher(request.bodyText());
        StringBuilder parts = new StringBuilder();
        while (part.find()) {
            // The filename is preferred over the body, so binary file content never enters the
            // string.
            parts.append(part.group(1)).append('=').append(part.group(3) != null ? part.group(3) : part.group(4)).append(';');
        }
        return parts.toString();
    }
}
