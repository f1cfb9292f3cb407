/*
 * Sends HTTP requests to a server whose base URL is taken from a system property, nearly all of
 * them asynchronously through AsyncHttpClient. Each endpoint method builds a relative path with a
 * query string, a JSON-style or form body, or a multipart entity. It then hands that to one of a
 * few transport helpers, which create a fresh client through getSslClient, set a 20-second
 * timeout, prefix the base URL and return the RequestHandle, or null if setup threw. HTTPS in that
 * async path goes through the nested TlsSniSocketFactory, which sets the SNI hostname and checks
 * the peer's hostname before returning the socket. executeSubmitTracking is the one blocking call:
 * it uses a lazily built shared DefaultHttpClient, and it shares buildSubmitRequestParam with the
 * async tracking submit and update methods.
 */
package com.norrato.android.myfuelup.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.norrato.android.myfuelup.model.TrackingDataDailyAction;
import com.norrato.android.myfuelup.model.TrackingDataSubmit;
import com.norrato.android.myfuelup.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * RestClient to connect to MyFuelUp server
 * @see com.loopj.android.http.AsyncHttpClient AsyncHttpClient
 */
public final class RestClientService {

    /**
     * Read once when the class loads, so setting the system property later has no effect.
     * getAbsoluteUrl joins this with a path by plain concatenation, so the base has no trailing
     * slash and every path starts with "/", giving for example base + "/users/login".
     */
    public static final String BASE_REAL_URL = System.getProperty("myfuelup.server", "http://www.myfuelup.com");

    /**
     * Same key that getUserInfoViaFacebook writes literally into its body.
     */
    public static final String JSON_FACEBOOK_ID = "facebook_id";

    /**
     * requestOpenGraphFacebook appends the user name straight to this; it does not go through
     * getAbsoluteUrl.
     */
    public static final String FACEBOOK_OPEN_GRAPH = "http://graph.facebook.com/";

    /**
     * 30 * 1000 ms = 30 s; the async helpers here apply TIMEOUT instead.
     */
    public static final int HTTP_TIMEOUT = 30 * 1000;

    /**
     * Shared blocking client, built on first use by getHttpClient. It stays null until a build
     * succeeds, so a failed build is attempted again on the next call.
     */
    private static DefaultHttpClient mHttpClient;


    /**
     * Key names for a status code and message, exposed for code that reads responses.
     */
    public static final String STATUS_CODE = "statusCode";
    public static final String STATUS_MESSAGE = "statusMessage";
    /**
     * 20000 ms = 20 s, set with setTimeout on every client made by the async helpers.
     */
    private static final int TIMEOUT = 20000;
    private static final String USER_ID_PARAM = "userid";
    private static final String LOGIN_EMAIL_PARAM = "j_username";
    private static final String LOGIN_PASSWORD_PARAM = "j_password";
    private static final String PROMO_CODE = "promo_code";
    private static final String GPS_LAT = "lat";
    private static final String GPS_LON = "lon";
    private static final String GPS_RADIUS = "radius";
    /**
     * Paths that end in "?" are followed directly by "name=value" pairs that the builder methods
     * append, for example "...retrieve?userid=7&dietid=3".
     */
    private static final String RETRIEVE_FOOD_LIST = "/rsvc/v1/gfoodlist/retrieve?";
    private static final String GET_NUTRITION_INFO = "/rsvc/v1/fooditem/get?";
    private static final String GET_DROPDOWN = "/rsvc/v1/meal/dropdown";
    private static final String GET_SHUFFLE_INDIVIDUAL_DROPDOWN = "/rsvc/v1/meal/shuffleindividualdropdown";
    private static final String GET_SHUFFLE_INDIVIDUAL_ITEM = "/rsvc/v1/meal/shuffleindividualitem";
    private static final String RECIPE_ID = "recipe_id";
    private static final String RETRIEVE_DIETID = "dietid";
    private static final String RETRIEVE_NUMWORKOUTDAYS = "numworkoutdays";
    private static final String REGISTERED = "registered";
    private static final String RETRIEVE_NUMRESTDAYS = "numrestdays";
    private static final String RETRIEVE_NUMSTANDARDDAYS = "numstandarddays";
    private static final String RETRIEVE_PROTEINGOAL = "proteingoal";
    private static final String RETRIEVE_CARBGOAL = "carbgoal";
    /**
     * RETRIEVE_ALL and GET_ALL hold the same path; retrieveAll sends GET_ALL.
     */
    private static final String RETRIEVE_ALL = "/rsvc/v1/diet/retrieve/all?";
    private static final String GET_ALL = "/rsvc/v1/diet/retrieve/all?";
    private static final String GET_DAILY_TOTALS = "/rsvc/v1/meal/dailytotals?";
    /**
     * Has no "?" because findRestaurants sends its parameters in a POST body, not in the query.
     */
    private static final String FIND_RESTAURANT = "/nutritionix/findrestaurant";
    private static final String FIND_ALTERNATIVE_CARB_LEVEL = "carblevel";
    private static final String FIND_ALTERNATIVE_MEAL_TYPE = "mealtype";
    private static final String FIND_ALTERNATIVE_MEAL = "/rsvc/v1/meal/single?";
    private static final String GET_FUEL_MY_CARDIO = "/rsvc/v1/meal/singlecardio?";
    private static final String SEARCH_BRAND = "brand";
    private static final String SEARCH_GOAL_TYPE = "goalType";
    private static final String SEARCH_MEAL_PROTEINS = "proteins";
    private static final String SEARCH_WORKOUT_LEVEL = "workoutlevel";
    private static final String SEARCH_CALORIES = "calories";
    private static final String SEARCH_CARBS = "carbs";
    private static final String SEARCH_FAT = "fat";
    private static final String SEARCH_FIBER = "fiber";
    private static final String SEARCH_NUTRITION = "/nutritionix/search?";
    private static final String RETRIEVE_ONLYE_CATEGORY = "onlyeCategory";
    private static final String RETRIEVE_ONLY_BLENDER = "onlyblender";
    /**
     * Same value as RETRIEVE_ONLY_BLENDER; the two belong to different builder methods.
     */
    private static final String FIND_ALTERNATIVE_ONLY_BLENDER = "onlyblender";
    private static final String FIND_ALTERNATIVE_ONLY_ONTHEGO = "onlyonthego";
    private static final String FORGET_PASSWORD = "/users/forgotPassword";
    private static final String REGISTER_PREMIUM = "/users/registerPremium";
    private static final String GET_USER_INFO = "/users/info";
    private static final String GET_INSTRUCTIONS = "/ajax/recipe/getinstructions";
    private static final String GET_USER_INFO_FACEBOOK = "/rsvc/v1/premium/promote";
    private static final String PROMO_CODE_CHECK = "/rsvc/v1/promocode/check";
    private static final String GET_FIELD_DESCRIPTION = "/users/fieldsDescriptions";
    private static final String LOGIN = "/users/login";
    private static final String TRACKING_DATE = "date";
    private static final String TRACKING_UNIT = "unit";
    private static final String TRACKING_WEIGHT = "weight";
    private static final String TRACKING_SCORE = "score";
    private static final String TRACKING_BODYFAT = "bodyFat";
    private static final String TRACKING_MOOD = "mood";
    private static final String TRACKING_MEALTYPE = "mealType";
    private static final String TRACKING_ACTION = "action";
    private static final String TRACKING_NOTE = "note";
    /**
     * Besides naming the form field, this value marks which name-value pairs hold a local file
     * path, so the multipart builders send those as files, not text.
     */
    private static final String TRACKING_IMAGE = "image";
    private static final String TRACKING_DELETE_IMAGE = "deleteImage";
    /**
     * Same value as TRACKING_DATE; getTrackingData and getImage use this one.
     */
    private static final String DATE_PARAM = "date";
    private static final String TRACKING_USER_ID = "userid";
    private static final String TRACKING_SUBMIT = "/rsvc/v1/trackingdata/submit";
    private static final String TRACKING_UPDATE = "/rsvc/v1/trackingdata/update";
    private static final String TRACKING_GET = "/rsvc/v1/trackingdata/get";
    private static final String TRACKING_GET_IMAGE = "/userdataimage?";
    /**
     * Day and month with two digits each and a four-digit year, separated by dots.
     */
    public static final String TRACKING_DATE_FORMAT = "dd.MM.yyyy";


    /**
     * Passed as the request content type by the JSON post helpers.
     */
    private static final String JSON_CONTENT_TYPE = "application/json";
    /**
     * Passed as the request content type by postWithRawContent, including for bodies shaped like
     * JSON.
     */
    private static final String URLENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded";


    /**
     * Registers plain sockets on port 80 and TlsSniSocketFactory on 443 in a new registry. Each
     * call therefore yields a new client with its own connections, and callers must set the
     * timeout on it themselves.
     */
    private static AsyncHttpClient getSslClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(
                new Scheme("https", new RestClientService.TlsSniSocketFactory(), 443));
        return new AsyncHttpClient(schemeRegistry);
    }

    /**
     * Sends no Authorization header and leaves the handler's charset untouched. Any exception
     * while starting the request is printed and null is returned, so callers have to allow for a
     * null handle.
     */
    public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        RequestHandle response = null;
        try {
            AsyncHttpClient client = getSslClient();
            client.setTimeout(TIMEOUT);

            response = client.get(getAbsoluteUrl(url), params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The authenticated GET used by every query-string builder below. It attaches a single
     * Authorization header and decodes responses as ISO-8859-1.
     */
    public static RequestHandle get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        // Header
        final Header token = new Header() {
            @Override
            public String getValue() {
                return "AUTH_TOKEN_PLACEHOLDER";
            }

            @Override
            public String getName() {
                return "Authorization";
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return null;
            }
        };

        Header[] header = {token};

        RequestHandle response = null;
        try {

            AsyncHttpClient client = getSslClient();

            client.setTimeout(TIMEOUT);

            // Set before the request starts so the handler decodes the response body with this
            // charset.
            responseHandler.setCharset("ISO-8859-1");

            response = client.get(context, getAbsoluteUrl(url), header, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private static DefaultHttpClient getHttpClient() {
        /**
         * Lazily creates the shared client on first use
         */

        if (mHttpClient == null) {

            // Loading with a null stream and a null password creates an empty store of the
            // platform's default type, which is then given to the socket factory below.
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore
                        .getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
                // Strict verification rejects certificates whose names do not match the requested
                // host.
                sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                HttpParams params = new BasicHttpParams();
                // HTTP/1.1 with UTF-8 as the default charset for request content.
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                // A thread-safe connection manager lets the one shared client serve several calls
                // at once.
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                        params, registry);

                // Assigned only after every step above succeeded; if any step throws, the catch
                // below leaves the field null.
                mHttpClient = new DefaultHttpClient(ccm, params);


            } catch (Exception e) {
            }
        }
        // Returns null when the client could not be built.
        return mHttpClient;
    }

    /**
     * Blocks the calling thread until the whole response body is read, so it must not run on
     * Android's main thread. The result is the body text with line breaks dropped; HTTP errors are
     * not checked here.
     */
    public static String executeSubmitTracking(TrackingDataSubmit dataSubmit) throws ClientProtocolException, IOException {
        String result = null;

        try {

            HttpClient httpClient = getHttpClient();

            // Create a request to connect to the Server
            HttpPost httppost = new HttpPost(getAbsoluteUrl(TRACKING_SUBMIT));

            // Header
            String token = "AUTH_TOKEN_PLACEHOLDER";
            // The token goes on as a plain Authorization header, as in the async helpers.
            httppost.addHeader("Authorization", token);

            MultipartEntity multipartContent = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            ArrayList<NameValuePair> nameValuePairs = buildSubmitRequestParam(dataSubmit);
            // Image pairs are skipped here because the loop below attaches the images as files
            // taken straight from the daily actions.
            for (NameValuePair nv : nameValuePairs) {
                if (!TRACKING_IMAGE.equals(nv.getName())) {
                    multipartContent.addPart(nv.getName(), new StringBody(nv.getValue()));
                }
            }

            // Each action with a non-empty image path adds its own "image" part, so two such
            // actions give two parts with the same name.
            for (TrackingDataDailyAction dailyAction : dataSubmit.getTrackingData().getDailyActions()) {
                if (StringUtils.isNotEmpty(dailyAction.getImage())) {
                    File fileImage = new File(dailyAction.getImage());
                    FileBody fBody = new FileBody(fileImage);
                    multipartContent.addPart(TRACKING_IMAGE, fBody);
                }
            }
            httppost.setEntity(multipartContent);


            HttpContext httpContext = new BasicHttpContext();
            HttpResponse response = httpClient.execute(httppost,
                    httpContext);
            // InputStreamReader is built without a charset, so the body is decoded with the
            // platform default.
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            try {
                // readLine strips line terminators, so a body "a\nb" comes back as "ab".
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                // The finally block closes the stream even when reading throws, which also
                // releases the connection's content stream.
                in.close();
            }

            result = sb.toString();

        } catch (Throwable e) {
            throw e;
        }

        return result;
    }


    /**
     * Posts a multipart entity with the Authorization header and a UTF-8 response charset. The
     * boundary written into this content type must be the same string that submitTrackingData and
     * updateTrackingData give their MultipartEntity; if the two differ, the body cannot be split
     * into its parts.
     */
    public static RequestHandle post(Context context, String url, HttpEntity params, AsyncHttpResponseHandler responseHandler) {
        // Header
        final Header token = new Header() {
            @Override
            public String getValue() {
                return "AUTH_TOKEN_PLACEHOLDER";
            }

            @Override
            public String getName() {
                return "Authorization";
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return null;
            }
        };

        Header[] header = {token};

        RequestHandle response = null;
        try {
            AsyncHttpClient client = getSslClient();

            client.setTimeout(TIMEOUT);

            responseHandler.setCharset("UTF-8");

            response = client.post(context, getAbsoluteUrl(url), header, params, "multipart/form-data;boundary=--gc0p4Jq0M2Yt08jU534c0p", responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Unauthenticated JSON POST. The null context means the request is not tied to any Android
     * context.
     */
    public static RequestHandle postWithRawJsonContent(String url, StringEntity entity, AsyncHttpResponseHandler responseHandler) {

        RequestHandle handler = null;
        try {
            AsyncHttpClient client = getSslClient();
            client.setTimeout(TIMEOUT);
            responseHandler.setCharset("ISO-8859-1");

            handler = client.post(null, getAbsoluteUrl(url), entity, JSON_CONTENT_TYPE, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handler;
    }

    /**
     * Wraps the string in an entity; if creating it throws, the exception is dropped and a null
     * entity is passed on.
     */
    public static RequestHandle postWithRawJsonContent(String url, String jsonString, AsyncHttpResponseHandler responseHandler) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonString);
            entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, JSON_CONTENT_TYPE));
        } catch (Exception e) {

        }
        return postWithRawJsonContent(url, entity, responseHandler);
    }

    /**
     * Same as postWithRawJsonContent but adds the Authorization header; used by loginFacebook and
     * checkPromocode.
     */
    public static RequestHandle postWithRawJsonContentAuthen(String url, String jsonString, AsyncHttpResponseHandler responseHandler) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonString);
            entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, JSON_CONTENT_TYPE));
        } catch (Exception e) {

        }

        // Header
        final Header auth = new Header() {
            @Override
            public String getValue() {
                return "AUTH_TOKEN_PLACEHOLDER";
            }

            @Override
            public String getName() {
                return "Authorization";
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return null;
            }
        };

        RequestHandle handler = null;
        try {
            AsyncHttpClient client = getSslClient();
            Header[] header = {auth};
            client.setTimeout(TIMEOUT);
            responseHandler.setCharset("ISO-8859-1");

            handler = client.post(null, getAbsoluteUrl(url), header, entity, JSON_CONTENT_TYPE, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handler;
    }


    /**
     * Authenticated POST labelled form-urlencoded. Callers send both real form strings
     * (findRestaurants) and JSON-shaped bodies (getDropdown, the shuffle methods, getTrackingData)
     * through it.
     */
    public static RequestHandle postWithRawContent(String url, String jsonString, AsyncHttpResponseHandler responseHandler) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonString);
            entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, URLENCODED_CONTENT_TYPE));
        } catch (Exception e) {

        }
        // Header
        final Header auth = new Header() {
            @Override
            public String getValue() {
                return "AUTH_TOKEN_PLACEHOLDER";
            }

            @Override
            public String getName() {
                return "Authorization";
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return null;
            }
        };

        RequestHandle handler = null;
        try {
            AsyncHttpClient client = getSslClient();
            Header[] header = {auth};
            client.setTimeout(TIMEOUT);
            responseHandler.setCharset("ISO-8859-1");

            handler = client.post(null, getAbsoluteUrl(url), header, entity, URLENCODED_CONTENT_TYPE, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handler;
    }

    /**
     * Requests the Graph URL for the given user name, not the app server. The params argument is
     * not used, since null is passed in its place, and the name is appended without URL encoding.
     */
    public static RequestHandle requestOpenGraphFacebook(String username, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        RequestHandle handler = null;
        try {
            AsyncHttpClient client = getSslClient();
            client.setTimeout(TIMEOUT);
            responseHandler.setCharset("ISO-8859-1");
            handler = client.get(FACEBOOK_OPEN_GRAPH + username, null, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handler;
    }

    /**
     * Builds an authenticated GET query in a fixed order. For userId "7", carblevel "low",
     * onlyBlender true, onlyOnthego false and mealType "lunch" the path ends in
     * "?userid=7&carblevel=low&onlyblender=true&onlyonthego=false&mealtype=lunch". Booleans print
     * as "true" or "false", and no value is URL-encoded.
     */
    public static RequestHandle findAlternativeMeal(Context context, String userId, String carblevel, String mealType, boolean onlyBlender, boolean onlyOnthego, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        StringBuilder sb = new StringBuilder();
        sb.append(FIND_ALTERNATIVE_MEAL);
        sb.append(USER_ID_PARAM);
        sb.append("=");
        sb.append(userId);

        sb.append("&");
        sb.append(FIND_ALTERNATIVE_CARB_LEVEL);
        sb.append("=");
        sb.append(carblevel);

        sb.append("&");
        sb.append(FIND_ALTERNATIVE_ONLY_BLENDER);
        sb.append("=");
        sb.append(onlyBlender);

        sb.append("&");
        sb.append(FIND_ALTERNATIVE_ONLY_ONTHEGO);
        sb.append("=");
        sb.append(onlyOnthego);

        sb.append("&");
        sb.append(FIND_ALTERNATIVE_MEAL_TYPE);
        sb.append("=");
        sb.append(mealType);

        return get(context, sb.toString(), params, responseHandler);
    }

    /**
     * Only brand is URL-encoded, so "a b" becomes "a%20b"; callers must encode the other values
     * themselves. goalType is always sent, while each nutrient filter is added only when it is
     * non-empty. For example, proteins "20" and an empty calories give
     * "...&goalType=g&proteins=20" with no calories pair.
     */
    public static RequestHandle searchMeal(Context context, String brand, String goalType, String proteins, String calories, String carbs, String fat, String fiber, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        StringBuilder sb = new StringBuilder();
        sb.append(SEARCH_NUTRITION);
        sb.append(SEARCH_BRAND);
        sb.append("=");
        sb.append(Uri.encode(brand));
        sb.append("&");
        sb.append(SEARCH_GOAL_TYPE);
        sb.append("=");
        sb.append(goalType);
        if (StringUtils.isNotEmpty(proteins)) {
            sb.append("&");
            sb.append(SEARCH_MEAL_PROTEINS);
            sb.append("=");
            sb.append(proteins);
        }
        if (StringUtils.isNotEmpty(calories)) {
            sb.append("&");
            sb.append(SEARCH_CALORIES);
            sb.append("=");
            sb.append(calories);
        }
        if (StringUtils.isNotEmpty(carbs)) {
            sb.append("&");
            sb.append(SEARCH_CARBS);
            sb.append("=");
            sb.append(carbs);
        }
        if (StringUtils.isNotEmpty(fat)) {
            sb.append("&");
            sb.append(SEARCH_FAT);
            sb.append("=");
            sb.append(fat);
        }
        if (StringUtils.isNotEmpty(fiber)) {
            sb.append("&");
            sb.append(SEARCH_FIBER);
            sb.append("=");
            sb.append(fiber);
        }
        return get(context, sb.toString(), params, responseHandler);
    }

    /**
     * Authenticated GET of the diet "all" path for one user.
     */
    public static RequestHandle retrieveAll(Context context, String userId, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append(GET_ALL);
        sb.append(USER_ID_PARAM);
        sb.append("=");
        sb.append(userId);
        return get(context, sb.toString(), params, responseHandler);
    }

    /**
     * Authenticated GET whose five query pairs are always present, even when a value is null,
     * which then appears as the text "null".
     */
    public static RequestHandle retrieveFoodlist(Context context, String userId, String dietId, String workoutDays, String restDays, String standardDays, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append(RETRIEVE_FOOD_LIST);
        sb.append(USER_ID_PARAM);
        sb.append("=");
        sb.append(userId);

        sb.append("&");
        sb.append(RETRIEVE_DIETID);
        sb.append("=");
        sb.append(dietId);

        sb.append("&");
        sb.append(RETRIEVE_NUMWORKOUTDAYS);
        sb.append("=");
        sb.append(workoutDays);

        sb.append("&");
        sb.append(RETRIEVE_NUMRESTDAYS);
        sb.append("=");
        sb.append(restDays);

        sb.append("&");
        sb.append(RETRIEVE_NUMSTANDARDDAYS);
        sb.append("=");
        sb.append(standardDays);

        return get(context, sb.toString(), params, responseHandler);
    }

    /**
     * onlyeCategory is always sent as "true"; only the blender flag and the two goals vary.
     */
    public static RequestHandle retrieveFuelMyCardio(Context context, String userId, boolean onlyBlender, String carbGoal, String proteinGoal, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append(GET_FUEL_MY_CARDIO);

        sb.append(USER_ID_PARAM);
        sb.append("=");
        sb.append(userId);

        sb.append("&");
        sb.append(RETRIEVE_ONLYE_CATEGORY);
        sb.append("=");
        sb.append("true");

        sb.append("&");
        sb.append(RETRIEVE_ONLY_BLENDER);
        sb.append("=");
        sb.append(onlyBlender);

        sb.append("&");
        sb.append(RETRIEVE_CARBGOAL);
        sb.append("=");
        sb.append(carbGoal);

        sb.append("&");
        sb.append(RETRIEVE_PROTEINGOAL);
        sb.append("=");
        sb.append(proteinGoal);

        return get(context, sb.toString(), params, responseHandler);
    }

    /**
     * Builds a form body "lat=..&lon=..&radius=.." without encoding the values and posts it with
     * the Authorization header.
     */
    public static RequestHandle findRestaurants(Context context, String gpsLat, String gpsLon, String gpsRadius, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();

        sb.append(GPS_LAT);
        sb.append("=");
        sb.append(gpsLat);

        sb.append("&");
        sb.append(GPS_LON);
        sb.append("=");
        sb.append(gpsLon);

        sb.append("&");
        sb.append(GPS_RADIUS);
        sb.append("=");
        sb.append(gpsRadius);

        return postWithRawContent(FIND_RESTAURANT, sb.toString(), responseHandler);
    }

    /**
     * email and password go through JSONObject.quote, which adds quotes and escapes, so an
     * embedded quote in a password becomes \". promoCode is only wrapped in quotes, and a null
     * promoCode becomes "null". Keys are left unquoted, in the relaxed form the server is sent
     * throughout this class.
     */
    public static RequestHandle login(String email, String password, String promoCode, AsyncHttpResponseHandler responseHandler) {
        String loginJSON = "{j_username:" + JSONObject.quote(email) + ",j_password:" + JSONObject.quote(password) + ",promo_code:\"" + promoCode + "\"}";
        return postWithRawJsonContent(LOGIN, loginJSON, responseHandler);
    }

    /**
     * The email is wrapped in quotes but not escaped, unlike in login.
     */
    public static RequestHandle forgetPassword(String email, AsyncHttpResponseHandler responseHandler) {
        String fpJSON = "{j_username:\"" + email + "\"}";
        return postWithRawJsonContent(FORGET_PASSWORD, fpJSON, responseHandler);
    }

    /**
     * Builds the same body as forgetPassword and sends it to a different endpoint.
     */
    public static RequestHandle registerPremium(String email, AsyncHttpResponseHandler responseHandler) {
        String rmJSON = "{j_username:\"" + email + "\"}";
        return postWithRawJsonContent(REGISTER_PREMIUM, rmJSON, responseHandler);
    }

    /**
     * Same quoting as login, without the promo code.
     */
    public static RequestHandle getUserInfo(String email, String password, AsyncHttpResponseHandler responseHandler) {
        String guJSON = "{j_username:" + JSONObject.quote(email) + ",j_password:" + JSONObject.quote(password) + "}";
        return postWithRawJsonContent(GET_USER_INFO, guJSON, responseHandler);
    }

    /**
     * Both values are written as bare tokens with no quotes, so userId "123" and promo "ABC" give
     * {userid:123,promo_code:ABC}. Sent with the Authorization header.
     */
    public static RequestHandle loginFacebook(String userId, String promoCode, AsyncHttpResponseHandler responseHandler) {
        String fbJSON = "{userid:" + userId + ",promo_code:" + promoCode + "}";
        return postWithRawJsonContentAuthen(GET_USER_INFO_FACEBOOK, fbJSON, responseHandler);
    }

    /**
     * The promo code is written unquoted, as in loginFacebook.
     */
    public static RequestHandle checkPromocode(String promoCode, AsyncHttpResponseHandler responseHandler) {
        String promoJSON = "{promo_code:" + promoCode + "}";
        return postWithRawJsonContentAuthen(PROMO_CODE_CHECK, promoJSON, responseHandler);
    }

    /**
     * Posts an empty body.
     */
    public static RequestHandle getFieldDescription(AsyncHttpResponseHandler responseHandler) {
        return postWithRawJsonContent(GET_FIELD_DESCRIPTION, "", responseHandler);
    }

    /**
     * Posts to the same endpoint as getUserInfo, identifying the user by facebook_id; the id is
     * written unquoted.
     */
    public static RequestHandle getUserInfoViaFacebook(String facebookId, AsyncHttpResponseHandler responseHandler) {
        String guJSON = "{facebook_id:" + facebookId + "}";
        return postWithRawJsonContent(GET_USER_INFO, guJSON, responseHandler);
    }

    /**
     * Plain concatenation; this adds no separator and does no encoding.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_REAL_URL + relativeUrl;
    }

    /**
     * The recipe id is written unquoted.
     */
    public static RequestHandle getInstructions(String recipeId, AsyncHttpResponseHandler responseHandler) {
        String iJson = "{recipe_id:" + recipeId + "}";
        return postWithRawJsonContent(GET_INSTRUCTIONS, iJson, responseHandler);
    }

    /**
     * Appends "id=" plus the food id to the path that ends in "?".
     */
    public static RequestHandle getNutritionInfo(Context context, String foodId, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append(GET_NUTRITION_INFO);
        sb.append("id");
        sb.append("=");
        sb.append(foodId);
        return get(context, sb.toString(), params, responseHandler);
    }

    /**
     * Builds a relaxed JSON body with unquoted keys and quoted string values, and sends it through
     * postWithRawContent. With userId "7", MealType "lunch" and includeFoodIds "[1,2]" it begins
     * {userid:"7",MealType:"lunch",...} and ends ...,includeFoodIds:[1,2],includeServings:...}.
     */
    public static RequestHandle getDropdown(String userId, String MealType, String CarbLevel, String excludeFoodId, String excludeServing, String proteinCategory, String includeFoodIds, String includeServings, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();

        // includeFoodIds and includeServings are passed through unquoted (already JSON arrays)

        sb.append("{");

        // UserId
        sb.append(USER_ID_PARAM);
        sb.append(":");
        sb.append("\"");
        sb.append(userId);
        sb.append("\"");

        sb.append(",");
        sb.append("MealType");
        sb.append(":");
        sb.append("\"");
        sb.append(MealType);
        sb.append("\"");

        sb.append(",");
        sb.append("CarbLevel");
        sb.append(":");
        sb.append("\"");
        sb.append(CarbLevel);
        sb.append("\"");

        // onlyBlender and onlyOnthego are always the quoted string "false"; no argument controls
        // them.
        sb.append(",");
        sb.append("onlyBlender");
        sb.append(":");
        sb.append("\"");
        sb.append("false");
        sb.append("\"");

        sb.append(",");
        sb.append("onlyOnthego");
        sb.append(":");
        sb.append("\"");
        sb.append("false");
        sb.append("\"");

        sb.append(",");
        sb.append("excludeFoodId");
        sb.append(":");
        sb.append("\"");
        sb.append(excludeFoodId);
        sb.append("\"");

        sb.append(",");
        sb.append("excludeServing");
        sb.append(":");
        sb.append("\"");
        sb.append(excludeServing);
        sb.append("\"");

        sb.append(",");
        sb.append("proteinCategory");
        sb.append(":");
        sb.append("\"");
        sb.append(proteinCategory);
        sb.append("\"");

        sb.append(",");
        sb.append("includeFoodIds");
        sb.append(":");
        sb.append(includeFoodIds);

        sb.append(",");
        sb.append("includeServings");
        sb.append(":");
        sb.append(includeServings);

        sb.append("}");

        return postWithRawContent(GET_DROPDOWN, sb.toString(), responseHandler);
    }

    /**
     * Builds the same body as getDropdown plus a bare save:true, and posts it to the
     * shuffle-dropdown endpoint.
     */
    public static RequestHandle getShuffleIndividualDropdown(String userId, String MealType, String CarbLevel, String excludeFoodId, String excludeServing, String proteinCategory, String includeFoodIds, String includeServings, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        // UserId
        sb.append(USER_ID_PARAM);
        sb.append(":");
        sb.append("\"");
        sb.append(userId);
        sb.append("\"");

        sb.append(",");
        sb.append("MealType");
        sb.append(":");
        sb.append("\"");
        sb.append(MealType);
        sb.append("\"");

        sb.append(",");
        sb.append("CarbLevel");
        sb.append(":");
        sb.append("\"");
        sb.append(CarbLevel);
        sb.append("\"");

        sb.append(",");
        sb.append("onlyBlender");
        sb.append(":");
        sb.append("\"");
        sb.append("false");
        sb.append("\"");

        sb.append(",");
        sb.append("onlyOnthego");
        sb.append(":");
        sb.append("\"");
        sb.append("false");
        sb.append("\"");

        sb.append(",");
        sb.append("excludeFoodId");
        sb.append(":");
        sb.append("\"");
        sb.append(excludeFoodId);
        sb.append("\"");

        sb.append(",");
        sb.append("excludeServing");
        sb.append(":");
        sb.append("\"");
        sb.append(excludeServing);
        sb.append("\"");

        sb.append(",");
        sb.append("proteinCategory");
        sb.append(":");
        sb.append("\"");
        sb.append(proteinCategory);
        sb.append("\"");

        sb.append(",");
        sb.append("includeFoodIds");
        sb.append(":");
        sb.append(includeFoodIds);

        sb.append(",");
        sb.append("includeServings");
        sb.append(":");
        sb.append(includeServings);

        // save is written as a bare boolean, not a quoted string like the two flags above.
        sb.append(",");
        sb.append("save");
        sb.append(":");
        sb.append("true");

        sb.append("}");

        return postWithRawContent(GET_SHUFFLE_INDIVIDUAL_DROPDOWN, sb.toString(), responseHandler);
    }

    /**
     * Builds a body identical to getShuffleIndividualDropdown's; only the endpoint differs, so a
     * change to one body usually needs the same change in the other.
     */
    public static RequestHandle getShuffleIndividualItem(String userId, String MealType, String CarbLevel, String excludeFoodId, String excludeServing, String proteinCategory, String includeFoodIds, String includeServings, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        // UserId
        sb.append(USER_ID_PARAM);
        sb.append(":");
        sb.append("\"");
        sb.append(userId);
        sb.append("\"");

        sb.append(",");
        sb.append("MealType");
        sb.append(":");
        sb.append("\"");
        sb.append(MealType);
        sb.append("\"");

        sb.append(",");
        sb.append("CarbLevel");
        sb.append(":");
        sb.append("\"");
        sb.append(CarbLevel);
        sb.append("\"");

        sb.append(",");
        sb.append("onlyBlender");
        sb.append(":");
        sb.append("\"");
        sb.append("false");
        sb.append("\"");

        sb.append(",");
        sb.append("onlyOnthego");
        sb.append(":");
        sb.append("\"");
        sb.append("false");
        sb.append("\"");

        sb.append(",");
        sb.append("excludeFoodId");
        sb.append(":");
        sb.append("\"");
        sb.append(excludeFoodId);
        sb.append("\"");

        sb.append(",");
        sb.append("excludeServing");
        sb.append(":");
        sb.append("\"");
        sb.append(excludeServing);
        sb.append("\"");

        sb.append(",");
        sb.append("proteinCategory");
        sb.append(":");
        sb.append("\"");
        sb.append(proteinCategory);
        sb.append("\"");

        sb.append(",");
        sb.append("includeFoodIds");
        sb.append(":");
        sb.append(includeFoodIds);

        sb.append(",");
        sb.append("includeServings");
        sb.append(":");
        sb.append(includeServings);

        sb.append(",");
        sb.append("save");
        sb.append(":");
        sb.append("true");

        sb.append("}");

        return postWithRawContent(GET_SHUFFLE_INDIVIDUAL_ITEM, sb.toString(), responseHandler);
    }

    /**
     * The query name here is "CarbLevel" with capitals, whereas findAlternativeMeal sends
     * "carblevel".
     */
    public static RequestHandle getDailyTotals(Context context, String userId, String carblevel, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append(GET_DAILY_TOTALS);
        sb.append(USER_ID_PARAM);
        sb.append("=");
        sb.append(userId);

        sb.append("&");
        sb.append("CarbLevel");
        sb.append("=");
        sb.append(carblevel);
        return get(context, sb.toString(), params, responseHandler);
    }

    /**
     * Pairs named "image" become file parts read from their path; every other pair becomes a text
     * part. If a text part throws UnsupportedEncodingException, only that part is left out and the
     * loop goes on. The boundary given here must match the one in post's content type.
     */
    public static RequestHandle submitTrackingData(Context context, TrackingDataSubmit dataSubmit, AsyncHttpResponseHandler responseHandler) {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "--gc0p4Jq0M2Yt08jU534c0p", null);
        ArrayList<NameValuePair> nameValuePairs = buildSubmitRequestParam(dataSubmit);
        for (NameValuePair nv : nameValuePairs) {
            try {
                if (TRACKING_IMAGE.equals(nv.getName())) {
                    FormBodyPart formBodyPart = new FormBodyPart(TRACKING_IMAGE, new FileBody(new File(nv.getValue())));
                    entity.addPart(formBodyPart);
                } else {
                    FormBodyPart formBodyPart = new FormBodyPart(nv.getName(), new StringBody(nv.getValue()));
                    entity.addPart(formBodyPart);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return post(context, TRACKING_SUBMIT, entity, responseHandler);
    }

    /**
     * Same as submitTrackingData apart from the endpoint, so any change to the part building must
     * be made in both.
     */
    public static RequestHandle updateTrackingData(Context context, TrackingDataSubmit dataSubmit, AsyncHttpResponseHandler responseHandler) {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "--gc0p4Jq0M2Yt08jU534c0p", null);
        ArrayList<NameValuePair> nameValuePairs = buildSubmitRequestParam(dataSubmit);
        for (NameValuePair nv : nameValuePairs) {
            try {
                if (TRACKING_IMAGE.equals(nv.getName())) {
                    FormBodyPart formBodyPart = new FormBodyPart(TRACKING_IMAGE, new FileBody(new File(nv.getValue())));
                    entity.addPart(formBodyPart);
                } else {
                    FormBodyPart formBodyPart = new FormBodyPart(nv.getName(), new StringBody(nv.getValue()));
                    entity.addPart(formBodyPart);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return post(context, TRACKING_UPDATE, entity, responseHandler);
    }

    /**
     * Flattens one submission into ordered pairs: userid, date, unit only when non-empty, then
     * weight, score, bodyFat and mood. After those come, for each daily action, mealType, action,
     * and note, image and deleteImage each only when non-empty. Several actions repeat the same
     * names, so the order of the pairs is what keeps each action's fields together.
     */
    private static ArrayList<NameValuePair> buildSubmitRequestParam(TrackingDataSubmit dataSubmit) {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();

        // UserId
        result.add(new BasicNameValuePair(TRACKING_USER_ID, dataSubmit.getUserid()));

        // Date
        result.add(new BasicNameValuePair(TRACKING_DATE, dataSubmit.getTrackingData().getDate()));

        // Unit
        if (StringUtils.isNotEmpty(dataSubmit.getTrackingData().getDailyStats().getUnit())) {
            // Unit is added only when it is non-empty.
            result.add(new BasicNameValuePair(TRACKING_UNIT, dataSubmit.getTrackingData().getDailyStats().getUnit()));
        }

        // Weight
        if (StringUtils.isNotEmpty(dataSubmit.getTrackingData().getDailyStats().getWeight() + ""))
            result.add(new BasicNameValuePair(TRACKING_WEIGHT, Integer.toString((int) dataSubmit.getTrackingData().getDailyStats().getWeight())));

        // Score
        if (StringUtils.isNotEmpty(dataSubmit.getTrackingData().getDailyStats().getScore() + ""))
            result.add(new BasicNameValuePair(TRACKING_SCORE, Integer.toString((int) dataSubmit.getTrackingData().getDailyStats().getScore())));

        // BodyFat
        if (StringUtils.isNotEmpty(dataSubmit.getTrackingData().getDailyStats().getBodyFat() + ""))
            result.add(new BasicNameValuePair(TRACKING_BODYFAT, Integer.toString((int) dataSubmit.getTrackingData().getDailyStats().getBodyFat())));

        // Mood
        if (StringUtils.isNotEmpty(dataSubmit.getTrackingData().getDailyStats().getMood() + ""))
            result.add(new BasicNameValuePair(TRACKING_MOOD, Integer.toString(dataSubmit.getTrackingData().getDailyStats().getMood())));

        // Weight, score, bodyFat and mood above are always added, because a number concatenated
        // with "" is never empty. The (int) cast truncates, so a weight of 72.8 is sent as "72".
        for (TrackingDataDailyAction dailyAction : dataSubmit.getTrackingData().getDailyActions()) {
            // MealType
            result.add(new BasicNameValuePair(TRACKING_MEALTYPE, dailyAction.getMealType()));

            // Action
            result.add(new BasicNameValuePair(TRACKING_ACTION, Integer.toString(dailyAction.getAction())));

            // Note
            if (StringUtils.isNotEmpty(dailyAction.getNote())) {
                // Notes are added only when non-empty, so the server gets no empty note pairs.
                result.add(new BasicNameValuePair(TRACKING_NOTE, dailyAction.getNote()));
            }

            // Image
            if (StringUtils.isNotEmpty(dailyAction.getImage())) {
                // The value is a local file path; the multipart builders turn it into a file part.
                result.add(new BasicNameValuePair(TRACKING_IMAGE, dailyAction.getImage()));
            }

            // Delete Image
            if (StringUtils.isNotEmpty(dailyAction.getDeleteImage())) {
                // Added only when non-empty, after the image pair of the same action.
                result.add(new BasicNameValuePair(TRACKING_DELETE_IMAGE, dailyAction.getDeleteImage()));
            }

        }

        return result;
    }

    /**
     * Sends {userid:"7"} when date is null, and adds ,date:"..." otherwise; an empty date is still
     * included, as date:"". Posted as form-urlencoded through postWithRawContent.
     */
    public static RequestHandle getTrackingData(String userId, String date, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        // UserId
        sb.append(TRACKING_USER_ID);
        sb.append(":");
        sb.append("\"");
        sb.append(userId + "\"");

        if (date != null) {
            sb.append(",");
            sb.append(DATE_PARAM);
            sb.append(":");
            sb.append("\"");
            sb.append(date);
            sb.append("\"");
        }
        sb.append("}");

        return postWithRawContent(TRACKING_GET, sb.toString(), responseHandler);
    }

    /**
     * Authenticated GET whose query always contains userid, date and mealtype in that order, with
     * no encoding.
     */
    public static RequestHandle getImage(Context context, String userId, String date, String mealType, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append(TRACKING_GET_IMAGE);

        // UserId
        sb.append(TRACKING_USER_ID);
        sb.append("=");
        sb.append(userId);

        // Date
        sb.append("&");
        sb.append(DATE_PARAM);
        sb.append("=");
        sb.append(date);

        sb.append("&");
        sb.append(FIND_ALTERNATIVE_MEAL_TYPE);
        sb.append("=");
        sb.append(mealType);

        return get(context, sb.toString(), params, responseHandler);
    }


    /**
     * Socket factory for the "https" scheme of getSslClient. Only the layered createSocket builds
     * a socket here; it opens a new TLS connection, sets SNI and verifies the hostname before
     * returning.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static class TlsSniSocketFactory implements LayeredSocketFactory {
        private static final String TAG = "davdroid.SNISocketFactory";

        /**
         * Every socket from createSocket is checked with this verifier before it is returned.
         */
        final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

        /**
         * Returns null; this factory builds sockets only through the layered createSocket below.
         */
        @Override
        public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
            return null;
        }

        /**
         * Returns null, like connectSocket; the layered createSocket below is the only method that
         * builds a socket.
         */
        @Override
        public Socket createSocket() throws IOException {
            return null;
        }

        @Override
        public boolean isSecure(Socket sock) throws IllegalArgumentException {
            // A socket counts as secure only if it is an SSLSocket that is still connected.
            if (sock instanceof SSLSocket)
                return ((SSLSocket) sock).isConnected();
            return false;
        }

        /**
         * The passed socket is closed when autoClose is set, because the TLS socket below opens
         * its own connection to host and port instead of wrapping that one.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // close basic connection
            if (autoClose)
                socket.close();

            // getDefault(0) gives a certificate-checking factory with no handshake timeout.
            SSLCertificateSocketFactory sf = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
            // Connects to the resolved address, not the name, so the hostname has to be given
            // separately for SNI.
            SSLSocket ssl = (SSLSocket) sf.createSocket(InetAddress.getByName(host), port);
            // Enables every protocol the socket supports, not only the default set.
            ssl.setEnabledProtocols(ssl.getSupportedProtocols());

            // From API 17 the public setHostname sets SNI; older versions look for a
            // setHostname(String) method on the socket's class. If that call fails, a warning is
            // logged and the connection goes on without SNI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Log.i(TAG, "Setting SNI hostname");
                sf.setHostname(ssl, host);

            } else {
                Log.d(TAG, "No documented SNI support on Android <4.2, trying with reflection");
                try {
                    Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                    setHostnameMethod.invoke(ssl, host);
                } catch (Exception e) {
                    Log.w(TAG, "SNI not useable", e);
                }
            }
            // verify hostname and certificate
            SSLSession session = ssl.getSession();
            if (!hostnameVerifier.verify(host, session))
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);

            // Logs the negotiated protocol, peer host and cipher suite only after verification has
            // passed.
            Log.i(TAG, "Established " + session.getProtocol() + " connection with " + session.getPeerHost() +
                    " using " + session.getCipherSuite());

            // The returned socket is already connected, its handshake done and the hostname
            // verified.
            return ssl;
        }
    }

}
