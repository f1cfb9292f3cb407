/*
 * Stands in for the app's backend: the REST API under RestClientService.BASE_REAL_URL and the diet survey
 * of AppConstants.GENERATE_NEW_DIET_URL, speaking the request forms and reply shapes the app's callers
 * imply. Accounts, plans and tracking live in memory; foods, meal templates, recipes, restaurants, venues
 * and promo codes come from stubs/server/data/backend.json.
 */
package com.norrato.android.myfuelup.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class BackendServer {

    private static final String DATA = "stubs/server/data/backend.json";
    private static final String[] ITEM_KEYS = {"userid", "MealType", "CarbLevel", "onlyBlender", "onlyOnthego",
            "excludeFoodId", "excludeServing", "proteinCategory", "includeFoodIds", "includeServings", "save"};
    private static final String[][] SURVEY = {{"gender", "Gender"}, {"height", "Height (inches)"},
            {"weight", "Weight (lbs)"}, {"age", "Age"}, {"bodyType", "Body type"}, {"mealsPerDay", "Meals per day"},
            {"resistanceTraining", "Resistance training"}, {"jobType", "Job type"},
            {"trainingTime", "Training time"}, {"fitnessGoal", "Goal"}, {"lifeStyle", "Lifestyle"},
            {"octane", "Octane"}, {"discoveryMethod", "How did you find us?"}, {"allergies", "Allergies"}};
    private static final String HTML = "text/html; charset=UTF-8";

    /** An account, keyed by email or Facebook id. */
    public static final class User {
        public final String id;
        public String password, gender, bodyType, resistanceTraining, jobType, trainingTime, fitnessGoal,
                lifeStyle, octane, discoveryMethod, signupDate, lastActivityDate, lastActivityTime,
                serverTimeZone, appVersion, expirationDate, resetToken;
        public Integer age, height, weight, mealsPerDay;
        public List<String> allergies;
        final List<Kitchen.Plan> plans = new ArrayList<>();
        final Map<String, Day> tracking = new HashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    static final class Day {
        String unit;
        int weight, score, bodyFat, mood;
        final Map<String, Action> actions = new LinkedHashMap<>();
    }

    static final class Action {
        String mealType, note;
        int action;
        byte[] image;
        boolean deleteImage;
    }

    private static final class Part {
        String name;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.ISO_8859_1);
        }
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Kitchen kitchen;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> promoCodes = new HashMap<>();

    private BackendServer(int port) throws IOException {
        data = load();
        kitchen = new Kitchen(data);
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("promoCodes").entrySet()) {
            promoCodes.put(e.getKey(), e.getValue().getAsString());
        }
        // Listens on loopback only, so unlike the real backend it is reachable just from this
        // machine; port 0 picks a free port, which baseUrl reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a promo code valid through {@code expires} (yyyy-MM-dd). */
    public synchronized void addPromoCode(String code, String expires) {
        promoCodes.put(code, expires);
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    private static JsonObject load() throws IOException {
        File f = new File(DATA);
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery(), false);
            byte[] body = read(ex.getRequestBody());
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            User u = users.get(q.get("userid"));
            switch (path) {
                case "/users/login": json(ex, login(raw)); break;
                case "/users/info": info(ex, raw); break;
                case "/users/forgotPassword": json(ex, forgotPassword(raw)); break;
                case "/users/registerPremium": json(ex, registerPremium(raw)); break;
                case "/users/fieldsDescriptions": json(ex, fieldsDescriptions()); break;
                case "/rsvc/v1/promocode/check":
                    json(ex, status(promoValid(fields(raw, "promo_code").get("promo_code")) ? "1" : "0", null));
                    break;
                case "/rsvc/v1/premium/promote": json(ex, promote(raw)); break;
                case "/mobilesurvey":
                    if ("POST".equals(ex.getRequestMethod())) survey(ex, form(raw, true));
                    else send(ex, 200, HTML, surveyPage(q.get("userid")));
                    break;
                case "/mobilesurvey/done": send(ex, 200, HTML, page("Your diet is ready", "You can go back to the app.")); break;
                case "/rsvc/v1/diet/retrieve/all": json(ex, kitchen.plans(u)); break;
                case "/rsvc/v1/meal/dailytotals": json(ex, kitchen.dailyTotals(u, q.get("CarbLevel"))); break;
                case "/ajax/recipe/getinstructions": json(ex, kitchen.instructions(fields(raw, "recipe_id").get("recipe_id"))); break;
                case "/rsvc/v1/meal/dropdown":
                case "/rsvc/v1/meal/shuffleindividualdropdown":
                case "/rsvc/v1/meal/shuffleindividualitem": json(ex, mealItem(path, fields(raw, ITEM_KEYS))); break;
                case "/rsvc/v1/meal/single":
                    json(ex, kitchen.alternative(u, q.get("mealtype"), q.get("carblevel"),
                            "true".equals(q.get("onlyblender")), "true".equals(q.get("onlyonthego"))));
                    break;
                case "/rsvc/v1/meal/singlecardio":
                    json(ex, kitchen.cardio(u, "true".equals(q.get("onlyblender")), num(q.get("carbgoal")), num(q.get("proteingoal"))));
                    break;
                case "/rsvc/v1/gfoodlist/retrieve":
                    Map<String, Double> days = new HashMap<>();
                    days.put("high_carb", num(q.get("numworkoutdays")));
                    days.put("low_carb", num(q.get("numrestdays")));
                    days.put("med_carb", num(q.get("numstandarddays")));
                    json(ex, kitchen.grocery(u, q.get("dietid"), days));
                    break;
                case "/rsvc/v1/fooditem/get": json(ex, kitchen.foodInfo((int) num(q.get("id")))); break;
                case "/nutritionix/findrestaurant": json(ex, findRestaurant(form(raw, true))); break;
                case "/nutritionix/search": json(ex, search(q)); break;
                case "/rsvc/v1/trackingdata/submit":
                case "/rsvc/v1/trackingdata/update":
                    json(ex, track(multipart(body, ex.getRequestHeaders().getFirst("Content-Type"))));
                    break;
                case "/rsvc/v1/trackingdata/get": json(ex, trackingData(fields(raw, "userid", "date"))); break;
                case "/userdataimage":
                    Day day = u == null ? null : u.tracking.get(q.get("date"));
                    Action a = day == null || q.get("mealtype") == null ? null : day.actions.get(q.get("mealtype").toLowerCase(Locale.US));
                    if (a == null || a.image == null) send(ex, 404, "text/plain", "No image");
                    else send(ex, 200, "image/jpeg", a.image);
                    break;
                default: send(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // Transport helpers

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Replies with ASCII-only JSON: the app decodes replies as ISO-8859-1. */
    private static void json(HttpExchange ex, JsonElement e) throws IOException {
        StringBuilder b = new StringBuilder();
        for (char c : e.toString().toCharArray()) {
            if (c < 0x80) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        send(ex, 200, "application/json", b.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A query string or form body; a repeated name collects its values comma-separated. */
    private static Map<String, String> form(String s, boolean plusIsSpace) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), plusIsSpace);
            m.merge(key, eq < 0 ? "" : decode(pair.substring(eq + 1), plusIsSpace), (a, b) -> a + "," + b);
        }
        return m;
    }

    /**
     * The app's pseudo-JSON bodies, read by position: each value runs from its key to the next expected
     * key's marker (or the closing brace); one pair of quotes is stripped, and null means absent.
     */
    private static Map<String, String> fields(String body, String... keys) {
        Map<String, String> m = new HashMap<>();
        String b = body.trim();
        if (b.startsWith("{")) b = b.substring(1);
        if (b.endsWith("}")) b = b.substring(0, b.length() - 1);
        int pos = 0;
        for (int i = 0; i < keys.length; i++) {
            String marker = (i == 0 ? "" : ",") + keys[i] + ":";
            int start = i == 0 ? (b.startsWith(marker) ? 0 : -1) : b.indexOf(marker, pos);
            if (start < 0) continue;
            int from = start + marker.length(), end = b.length();
            for (int j = i + 1; j < keys.length && end == b.length(); j++) {
                int next = b.lastIndexOf("," + keys[j] + ":");
                if (next >= from) end = next;
            }
            String v = b.substring(from, end);
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            if (!v.equals("null")) m.put(keys[i], v);
            pos = end;
        }
        return m;
    }

    /** An array as Arrays.toString writes it; null entries are dropped. */
    private static List<String> list(String v) {
        List<String> out = new ArrayList<>();
        if (v == null) return out;
        for (String s : v.replace("[", "").replace("]", "").split(",")) {
            if (!s.trim().isEmpty() && !s.trim().equals("null")) out.add(s.trim());
        }
        return out;
    }

    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject status(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        if (message != null) o.addProperty("statusMessage", message);
        return o;
    }

    // Accounts

    private boolean promoValid(String code) {
        String expires = code == null ? null : promoCodes.get(code.trim());
        return expires != null && !LocalDate.parse(expires).isBefore(LocalDate.now());
    }

    private static void premium(User u) {
        u.appVersion = "Premium";
        u.expirationDate = LocalDate.now().plusYears(1).toString();
    }

    private static void touch(User u) {
        ZonedDateTime now = ZonedDateTime.now();
        u.lastActivityDate = now.toLocalDate().toString();
        u.lastActivityTime = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US).format(now);
        u.serverTimeZone = ZoneId.systemDefault().getId();
    }

    private User create(String id, String password) {
        User u = new User(id);
        u.password = password;
        users.put(id, u);
        return u;
    }

    private JsonObject login(String raw) {
        Map<String, String> f = fields(raw, "j_username", "j_password", "promo_code");
        String promo = f.get("promo_code");
        boolean withPromo = promo != null && !promo.trim().isEmpty();
        if (withPromo && !promoValid(promo)) return status("1007", "The promo code was not recognized or has expired.");
        User u = users.get(f.get("j_username"));
        if (u != null && (u.password == null || !u.password.equals(f.get("j_password")))) {
            return status("1003", "Incorrect email or password");
        }
        boolean created = u == null;
        if (created) u = create(f.get("j_username"), f.get("j_password"));
        if (withPromo) {
            premium(u);
            return status("2", created ? "Your account has been created and the promo code applied." : "Promo code applied.");
        }
        return created ? status("0", "Your account has been created. Let's build your diet.") : status("1", "0");
    }

    private void info(HttpExchange ex, String raw) throws IOException {
        User u;
        if (raw.contains("facebook_id:")) {
            String id = fields(raw, "facebook_id").get("facebook_id");
            u = users.containsKey(id) ? users.get(id) : create(id, null);
        } else {
            Map<String, String> f = fields(raw, "j_username", "j_password");
            u = users.get(f.get("j_username"));
            if (u == null || u.password == null || !u.password.equals(f.get("j_password"))) {
                send(ex, 401, "text/plain", "Incorrect email or password");
                return;
            }
        }
        touch(u);
        json(ex, profile(u));
    }

    private static JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("gender", u.gender);
        o.addProperty("age", u.age);
        o.addProperty("bodyType", u.bodyType);
        o.addProperty("resistanceTraining", u.resistanceTraining);
        o.addProperty("jobType", u.jobType);
        o.addProperty("trainingTime", u.trainingTime);
        o.addProperty("fitnessGoal", u.fitnessGoal);
        o.addProperty("lifeStyle", u.lifeStyle);
        o.addProperty("height", u.height);
        o.addProperty("weight", u.weight);
        o.addProperty("mealsPerDay", u.mealsPerDay);
        o.addProperty("octane", u.octane);
        o.addProperty("signupDate", u.signupDate);
        o.addProperty("lastActivityDate", u.lastActivityDate);
        o.addProperty("lastActivityTime", u.lastActivityTime);
        o.addProperty("serverTimeZone", u.serverTimeZone);
        o.addProperty("appVersion", u.appVersion);
        o.addProperty("expirationDate", u.expirationDate);
        o.addProperty("discoveryMethod", u.discoveryMethod);
        JsonArray allergies = null;
        if (u.allergies != null) {
            allergies = new JsonArray();
            for (String a : u.allergies) allergies.add(new JsonPrimitive(a));
        }
        o.add("allergies", allergies);
        return o;
    }

    private JsonObject forgotPassword(String raw) {
        User u = users.get(fields(raw, "j_username").get("j_username"));
        // Only stores a token: no email is sent, although the reply says a reset link was.
        if (u != null && u.password != null) u.resetToken = UUID.randomUUID().toString();
        return status("1", "If an account exists for this email, a password reset link has been sent to it.");
    }

    private JsonObject registerPremium(String raw) {
        User u = users.get(fields(raw, "j_username").get("j_username"));
        if (u == null) return status("1003", "Unknown user");
        premium(u);
        return status("1", "0");
    }

    private JsonObject fieldsDescriptions() {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"gender", "bodyType", "trainingTime", "fitnessGoal", "allergies", "lifeStyle"}) {
            o.add(key, data.getAsJsonObject("labels").get(key));
        }
        return o;
    }

    private JsonObject promote(String raw) {
        Map<String, String> f = fields(raw, "userid", "promo_code");
        if (!promoValid(f.get("promo_code"))) return status("1007", "The promo code was not recognized or has expired.");
        boolean created = !users.containsKey(f.get("userid"));
        User u = created ? create(f.get("userid"), null) : users.get(f.get("userid"));
        premium(u);
        return created ? status("0", "Your account has been created and the promo code applied.") : status("2", "Promo code applied.");
    }

    // Meals

    private JsonObject mealItem(String path, Map<String, String> r) {
        User u = users.get(r.get("userid"));
        if (path.endsWith("/dropdown")) return kitchen.dropdown(u, r);
        return kitchen.shuffle(u, r, list(r.get("includeFoodIds")), path.endsWith("dropdown"));
    }

    // Diet survey

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2>" + text + "</body></html>";
    }

    private String surveyPage(String userId) {
        JsonObject labels = data.getAsJsonObject("labels");
        StringBuilder h = new StringBuilder("<form method=\"post\" action=\"/mobilesurvey\">");
        h.append("<input type=\"hidden\" name=\"userid\" value=\"").append(escape(String.valueOf(userId))).append("\">");
        for (String[] field : SURVEY) {
            h.append("<p><b>").append(field[1]).append("</b><br>");
            if (field[0].equals("allergies")) {
                for (Map.Entry<String, JsonElement> e : labels.getAsJsonObject("allergies").entrySet()) {
                    h.append("<label><input type=\"checkbox\" name=\"allergies\" value=\"").append(e.getKey())
                            .append("\"> ").append(e.getValue().getAsString()).append("</label><br>");
                }
            } else if (labels.has(field[0])) {
                h.append("<select name=\"").append(field[0]).append("\">");
                for (Map.Entry<String, JsonElement> e : labels.getAsJsonObject(field[0]).entrySet()) {
                    h.append("<option value=\"").append(escape(e.getKey())).append("\">")
                            .append(escape(e.getValue().getAsString())).append("</option>");
                }
                h.append("</select>");
            } else {
                h.append("<input type=\"number\" name=\"").append(field[0]).append("\" min=\"1\" required>");
            }
            h.append("</p>");
        }
        return page("Your diet survey", h.append("<p><button type=\"submit\">Build my diet</button></p></form>").toString());
    }

    private void survey(HttpExchange ex, Map<String, String> f) throws IOException {
        User u = users.get(f.get("userid"));
        if (u == null) {
            send(ex, 404, HTML, page("Unknown user", "Please sign in again."));
            return;
        }
        u.gender = f.get("gender");
        u.height = (int) num(f.get("height"));
        u.weight = (int) num(f.get("weight"));
        u.age = (int) num(f.get("age"));
        u.bodyType = f.get("bodyType");
        u.mealsPerDay = (int) num(f.get("mealsPerDay"));
        u.resistanceTraining = f.get("resistanceTraining");
        u.jobType = f.get("jobType");
        u.trainingTime = f.get("trainingTime");
        u.fitnessGoal = f.get("fitnessGoal");
        u.lifeStyle = f.get("lifeStyle");
        u.octane = f.get("octane");
        u.discoveryMethod = f.get("discoveryMethod");
        u.allergies = f.containsKey("allergies") ? Arrays.asList(f.get("allergies").split(",")) : new ArrayList<String>();
        if (u.signupDate == null) u.signupDate = LocalDate.now().toString();
        if (!"Premium".equals(u.appVersion)) u.appVersion = "Basic";
        touch(u);
        u.plans.add(0, kitchen.plan(u));
        ex.getResponseHeaders().set("Location", "/mobilesurvey/done?userid=" + URLEncoder.encode(u.id, "UTF-8"));
        ex.sendResponseHeaders(302, -1);
    }

    // Restaurants

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private JsonObject findRestaurant(Map<String, String> f) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("venues")) {
            JsonObject v = e.getAsJsonObject();
            double d = distance(num(f.get("lat")), num(f.get("lon")), v.get("lat").getAsDouble(), v.get("lon").getAsDouble());
            if (d > num(f.get("radius"))) continue;
            JsonObject r = new JsonObject();
            r.addProperty("id", v.get("id").getAsString());
            r.addProperty("name", v.get("name").getAsString());
            r.addProperty("distance", Math.round(d));
            r.addProperty("address", v.get("address").getAsString());
            found.add(r);
        }
        found.sort(Comparator.comparingLong(r -> r.get("distance").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject r : found) list.add(r);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", list);
        return o;
    }

    /** The brand's product or pair of products, each at a quarter portion step, closest to the goal. */
    private JsonObject search(Map<String, String> q) {
        JsonObject o = new JsonObject();
        JsonArray products = null;
        for (JsonElement e : data.getAsJsonArray("restaurants")) {
            if (e.getAsJsonObject().get("brand").getAsString().equalsIgnoreCase(q.get("brand"))) {
                products = e.getAsJsonObject().getAsJsonArray("products");
            }
        }
        if (products == null) {
            o.addProperty("success", false);
            o.addProperty("message", "No menu found for " + q.get("brand"));
            return o;
        }
        String[] keys = {"protein", "carbs", "fat", "fiber", "calories"};
        String[] params = {"proteins", "carbs", "fat", "fiber", "calories"};
        double[] goal = new double[keys.length];
        for (int k = 0; k < keys.length; k++) goal[k] = q.containsKey(params[k]) ? num(q.get(params[k])) : -1;
        int n = products.size();
        int[] pick = null;
        double best = Double.MAX_VALUE;
        for (int a = 0; a < n; a++) {
            for (int b = a; b < n; b++) {
                for (int pa = 1; pa <= 4; pa++) {
                    for (int pb = b == a ? 0 : 1; pb <= (b == a ? 0 : 4); pb++) {
                        double score = 0;
                        boolean fits = true;
                        for (int k = 0; k < keys.length; k++) {
                            if (goal[k] < 0) continue;
                            double v = products.get(a).getAsJsonObject().get(keys[k]).getAsDouble() * pa / 4
                                    + products.get(b).getAsJsonObject().get(keys[k]).getAsDouble() * pb / 4;
                            double diff = Math.abs(v - goal[k]);
                            score += diff / Math.max(goal[k], 10);
                            if (k == 4) fits &= diff <= Math.max(goal[k] * 0.15, 50);
                            else if (k != 3) fits &= diff <= Math.max(goal[k] * 0.35, 8);
                        }
                        if (fits && score < best) {
                            best = score;
                            pick = new int[]{a, pa, b, pb};
                        }
                    }
                }
            }
        }
        double[] full = new double[keys.length];
        JsonArray list = new JsonArray();
        for (int j = 0; pick != null && j < 4; j += 2) {
            if (pick[j + 1] == 0) continue;
            JsonObject p = products.get(pick[j]).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("item_name", p.get("item_name").getAsString());
            item.addProperty("portion", pick[j + 1] / 4.0);
            item.addProperty("serving_size_unit", p.get("serving_size_unit").getAsString());
            list.add(item);
            for (int k = 0; k < keys.length; k++) full[k] += p.get(keys[k]).getAsDouble() * pick[j + 1] / 4;
        }
        JsonObject d = new JsonObject();
        String[] names = {"full_protein", "full_total_carbohydrate", "full_total_fat", "full_dietary_fiber", "full_calories"};
        for (int k = 0; k < keys.length; k++) d.addProperty(names[k], Math.round(full[k] * 10) / 10.0);
        d.add("products_list", list);
        o.addProperty("success", true);
        o.add("data", d);
        return o;
    }

    // Tracking

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The parts in their order; names repeat, so they are not grouped. */
    private static List<Part> multipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            int name = head.indexOf(" name=\"") + 7;
            Part p = new Part();
            p.name = head.substring(name, head.indexOf('"', name));
            p.data = Arrays.copyOfRange(body, headEnd + 4, next);
            parts.add(p);
            pos = next + 2;
        }
        return parts;
    }

    private static int stat(int old, String value) {
        int v = (int) num(value);
        return v != 0 ? v : old;
    }

    /** Upserts the day: stats and actions of 0 and absent notes or images leave the stored values. */
    private JsonObject track(List<Part> parts) {
        Map<String, String> stats = new HashMap<>();
        List<Action> meals = new ArrayList<>();
        Action current = null;
        for (Part p : parts) {
            switch (p.name) {
                case "mealType":
                    current = new Action();
                    current.mealType = p.text();
                    meals.add(current);
                    break;
                case "action": current.action = (int) num(p.text()); break;
                case "note": current.note = p.text(); break;
                case "image": current.image = p.data; break;
                case "deleteImage": current.deleteImage = true; break;
                default: stats.put(p.name, p.text());
            }
        }
        User u = users.get(stats.get("userid"));
        if (u == null || stats.get("date") == null) return status("1003", "Unknown user or date");
        Day d = u.tracking.computeIfAbsent(stats.get("date"), k -> new Day());
        if (stats.containsKey("unit")) d.unit = stats.get("unit");
        d.weight = stat(d.weight, stats.get("weight"));
        d.score = stat(d.score, stats.get("score"));
        d.bodyFat = stat(d.bodyFat, stats.get("bodyFat"));
        d.mood = stat(d.mood, stats.get("mood"));
        for (Action m : meals) {
            Action s = d.actions.computeIfAbsent(m.mealType.toLowerCase(Locale.US), k -> new Action());
            s.mealType = m.mealType;
            if (m.action != 0) s.action = m.action;
            if (m.note != null) s.note = m.note;
            if (m.deleteImage) s.image = null;
            if (m.image != null && m.image.length > 0) s.image = m.image;
        }
        return status("1", "Tracking data saved");
    }

    private static String dateKey(String ddMMyyyy) {
        return ddMMyyyy.length() == 10 ? ddMMyyyy.substring(6) + ddMMyyyy.substring(3, 5) + ddMMyyyy.substring(0, 2) : ddMMyyyy;
    }

    private JsonObject trackingData(Map<String, String> f) {
        User u = users.get(f.get("userid"));
        if (u == null) return status("1003", "Unknown user");
        List<String> dates = new ArrayList<>(u.tracking.keySet());
        dates.sort(Comparator.comparing(BackendServer::dateKey));
        JsonArray list = new JsonArray();
        for (String date : dates) {
            if (f.get("date") != null && !f.get("date").equals(date)) continue;
            Day d = u.tracking.get(date);
            JsonObject stats = new JsonObject();
            stats.addProperty("unit", d.unit);
            stats.addProperty("weight", d.weight);
            stats.addProperty("score", d.score);
            stats.addProperty("bodyFat", d.bodyFat);
            stats.addProperty("mood", d.mood);
            JsonArray actions = new JsonArray();
            for (Action a : d.actions.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("action", a.action);
                o.addProperty("mealType", a.mealType);
                o.addProperty("note", a.note);
                o.addProperty("image", a.image == null ? null : Base64.getEncoder().encodeToString(a.image));
                o.addProperty("deleteImage", (String) null);
                actions.add(o);
            }
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            day.add("dailyStats", stats);
            day.add("dailyActions", actions);
            list.add(day);
        }
        JsonObject o = status("1", "OK");
        o.add("trackingData", list);
        return o;
    }
}
