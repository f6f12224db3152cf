package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stands in for the maker's REST backend that the app reaches through its Retrofit interfaces
 * (com.symerex.platform.core/guide/identity .rest, com.symerex.client.rest and the IDM sign-in API): identity
 * tokens (OAuth sign-in by password, refresh token, identity assertion, device or home address; user info, logout, profile switch, PIN
 * tokens), accounts, devices, profiles, PIN and parental controls, prefs
 * (settings, recents), session, DMA, geofence and echo IP, stream sessions, blackout policies, guide lineup,
 * programs, networks, series, on demand, search and suggestions, recommendations, recordings (schedule, list,
 * delete, retain, series options, usage summary, v5.3 summaries), catch-up, the aggregator's screens, carousels,
 * tiles and scheduled series episodes, the VID operator list and EAS/EAN alerts (core/v5/alerts/{cpv}/{eas|ean}.json,
 * by FIPS code or region; an alert's audio at media/alerts/{alert_id}.wav), and the start-up calls: app-version check, client config, dictionary, remote-logging config, PCD
 * fail-open, OTT playback instructions, the OTT sign-up page, offers, purchases (none: billing answers unpaid) and VIDs. For the Harmonic
 * client-side ad tracking SDK it also stands in for the Harmonic origin's session init (a stream asked with
 * initSession=true answers its session's manifest and metadata URLs).
 *
 * It listens on 127.0.0.1 on a free port: {@link #start()} returns the base URL ("http://127.0.0.1:PORT/"),
 * {@link #stop()} ends it, {@link #main} runs it until killed. Every answer is computed from the JSON files in
 * stubs/server/data (or the folder in the system property stubserver.data) and from the request; program
 * times there are minutes relative to the half hour before the server started (alerts: to its start), answered
 * as epoch seconds. An access token runs out after its expires_in on the server's clock ({@link #passTime} moves it on).
 * What the app changes (profiles, PINs, devices, settings, recents, recordings, stream sessions) lives in
 * memory until stop(). Path parameters match one path segment each; {carrierproductversion} matches one (as Retrofit
 * sends the unfilled placeholder) or three (carrier/product/version).
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static HttpServer http;
    private static String baseUrl;
    private static StubServer backend;
    private static int lastPort;

    /** Starts the server once (later calls return the same URL) and returns its base URL, ending in '/'. */
    public static synchronized String start() {
        return start(0);
    }

    /**
     * The same on a given port (0: any free one): the app's tests start it again where the app's graph, built once a
     * process, already points.
     */
    public static synchronized String start(int port) {
        if (http != null) return baseUrl;
        try {
            backend = new StubServer(dataDir());
            // A restart takes the port of the last start when it is free, so an app started before keeps reaching it.
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port != 0 ? port : lastPort), 0);
            } catch (IOException taken) {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            }
            http.createContext("/", ex -> backend.serve(ex));
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            lastPort = http.getAddress().getPort();
            baseUrl = "http://127.0.0.1:" + lastPort + "/";
            System.setProperty("stubserver.url", baseUrl);
            return baseUrl;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /**
     * The stand-in's clock moves on by {@code seconds}, as if that much time had passed: an access token is refused
     * (401 invalid_token) once its expires_in has run out, what is on now and what has been recorded follow the clock.
     */
    public static synchronized void passTime(long seconds) {
        backend.clockOffset += seconds;
    }

    /** Stops the server and forgets everything the app changed. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        baseUrl = null;
        backend = null;
        System.clearProperty("stubserver.url");
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    private static Path dataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) return Paths.get(prop);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path d = p.resolve("stubs/server/data");
            if (Files.isDirectory(d)) return d;
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstubserver.data");
    }

    // ---------------------------------------------------------------- request, errors, routing

    /** One request: path parameters, query, headers, body. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> q = new LinkedHashMap<>();
        final Map<String, String> h = new HashMap<>();
        JsonElement body = JsonNull.INSTANCE;
        String remote;

        String q(String... names) {
            for (String n : names) if (q.get(n) != null && !q.get(n).isEmpty()) return q.get(n);
            return null;
        }

        JsonObject obj() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        String ip() {
            String f = h.get("x-forwarded-for");
            return f != null && !f.isEmpty() ? f.split(",")[0].trim() : remote;
        }
    }

    /** An error answer with the body of the platform's ErrorWrapper. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {}

    /** An answer that is not JSON: the media the URL templates point at. */
    private record Media(String type, byte[] bytes) {}

    private final List<Route> routes = new ArrayList<>();

    private void route(String method, String template, Handler h) {
        List<String> names = new ArrayList<>();
        StringBuilder re = new StringBuilder();
        String t = template.replaceFirst("^/", "");
        Matcher m = Pattern.compile("\\{([^}]+)}").matcher(t);
        int last = 0;
        while (m.find()) {
            // {cpv} (the carrier/product/version) is one segment, or three once the app has filled it in
            re.append(Pattern.quote(t.substring(last, m.start()))).append(m.group(1).equals("cpv") ? "([^/]+(?:/[^/]+/[^/]+)?)" : "([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(t.substring(last)));
        routes.add(new Route(method, Pattern.compile(re.toString()), names, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req();
            r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            ex.getRequestHeaders().forEach((k, v) -> r.h.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            caller.set(r);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    r.q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                if (String.valueOf(r.h.get("content-type")).startsWith("application/x-www-form-urlencoded")) {
                    JsonObject form = new JsonObject();   // OAuth-style form posts read like a JSON object of strings
                    for (String kv : text.split("&")) if (kv.contains("=")) form.addProperty(
                            URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
                    r.body = form;
                } else if (!text.isEmpty()) {
                    r.body = JsonParser.parseString(text);
                }
            }
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Route found = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                Matcher m = rt.pattern.matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!rt.method.equals(method)) continue;
                for (int i = 0; i < rt.names.size(); i++) r.p.put(rt.names.get(i), dec(m.group(i + 1)));
                found = rt;
                break;
            }
            if (found == null) throw pathKnown ? new Fail(405, "method_not_allowed", method + " " + path)
                    : new Fail(404, "not_found", "no such endpoint: " + path);
            synchronized (this) {
                out = found.handler.handle(r);
            }
            if (out == null) status = 204;
        } catch (Fail f) {
            status = f.status;
            JsonObject e = new JsonObject();
            e.addProperty("error_code", f.code);
            e.addProperty("error_message", f.getMessage());
            e.addProperty("error_detail", f.code + ": " + f.getMessage());
            out = e;
        } catch (RuntimeException e) {
            status = 400;
            JsonObject err = new JsonObject();
            err.addProperty("error_code", "bad_request");
            err.addProperty("error_message", String.valueOf(e));
            err.addProperty("error_detail", "");
            out = err;
        }
        byte[] bytes = out == null || "HEAD".equals(ex.getRequestMethod()) ? new byte[0]
                : out instanceof Media m ? m.bytes() : GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof Media m ? m.type() : "application/json; charset=utf-8");
        if (Boolean.getBoolean("stubserver.log")) System.out.println("STUBLOG " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + (bytes.length > 300 ? new String(bytes, 0, 300) : new String(bytes)));
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- data and state

    private final long started = Instant.now().getEpochSecond();
    private final long base = started / 1800 * 1800;   // programs and blackouts start from the half hour; alerts from the start
    private final JsonArray channels, programs, series, vod, operators, alerts, blackouts, recordings;
    private final JsonObject account, aggregator, config;
    private final JsonArray seriesRecordings = new JsonArray();
    private final Map<String, String> tokens = new HashMap<>();      // access token -> profile id
    private final Map<String, Long> expiry = new HashMap<>();        // access token -> when it runs out (epoch seconds)
    private static final long TOKEN_SECONDS = 3600;
    private volatile long clockOffset;                                // passTime()
    private final Map<String, String> refresh = new HashMap<>();     // refresh token -> profile id
    private final Map<String, JsonObject> partnerAccounts = new HashMap<>();
    private final Map<String, JsonObject> streams = new LinkedHashMap<>();
    private final Map<String, Long> presence = new HashMap<>();
    private int seq = 100;

    private StubServer(Path dir) throws IOException {
        channels = read(dir, "channels.json").getAsJsonArray();
        programs = read(dir, "programs.json").getAsJsonArray();
        series = read(dir, "series.json").getAsJsonArray();
        vod = read(dir, "ondemand.json").getAsJsonArray();
        operators = read(dir, "operators.json").getAsJsonArray();
        alerts = read(dir, "alerts.json").getAsJsonArray();
        blackouts = read(dir, "blackouts.json").getAsJsonArray();
        recordings = read(dir, "recordings.json").getAsJsonArray();
        account = read(dir, "account.json").getAsJsonObject();
        aggregator = read(dir, "aggregator.json").getAsJsonObject();
        config = read(dir, "config.json").getAsJsonObject();
        for (JsonElement e : programs) {
            JsonObject p = e.getAsJsonObject();
            long start = base + p.get("start_offset_min").getAsLong() * 60;
            p.addProperty("id", s(p, "program_id"));
            p.addProperty("start_time", start);
            p.addProperty("end_time", start + p.get("duration_min").getAsLong() * 60);
            p.addProperty("duration", p.remove("duration_min").getAsLong() * 60);
            p.remove("start_offset_min");
            // The guide's category: a program with a release year is a movie, the rest are shows ("tv").
            JsonArray category = new JsonArray();
            category.add(p.has("year") ? "movies" : "tv");
            p.add("category", category);
            JsonObject ch = find(channels, "channel_id", s(p, "channel_id"));
            if (ch != null) p.addProperty("call_sign", s(ch, "call_sign"));
            if (ch != null && ch.get("is_catchup_enabled").getAsBoolean()) {   // an airing of a catch-up channel stays watchable a week
                p.addProperty("is_catchup_enabled", true);
                p.addProperty("suspension_time", p.get("end_time").getAsLong() + 7 * 86400);
            }
        }
        for (JsonElement e : recordings) e.getAsJsonObject().addProperty("created_at", base);
        enrich();
        for (JsonElement e : account.getAsJsonObject("recents").entrySet().stream()
                .flatMap(en -> en.getValue().getAsJsonArray().asList().stream()).toList()) {
            JsonObject rc = e.getAsJsonObject();
            rc.addProperty("updated_at", base + rc.get("updated_offset_min").getAsLong() * 60);
        }
        routes();
    }

    /** Adds the fields the app's guide DTOs read that follow from the data: ids, series names, shared refs, channel flags. */
    private void enrich() {
        for (JsonElement e : channels) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("id", s(c, "channel_id"));
            if (!c.has("media_class")) {   // played through the live (TV) URL template
                c.addProperty("media_class", "TV");
                c.addProperty("media_aspect_ratio", "16x9");
            }
            JsonObject callSign = new JsonObject();   // the blackout lookup reads the call sign from here
            callSign.addProperty("field_name", "em_call_sign_ssi");
            callSign.addProperty("field_value", s(c, "call_sign"));
            JsonArray meta = new JsonArray();
            meta.add(callSign);
            if (!all(blackouts, b -> s(c, "call_sign").equals(s(b, "call_sign"))).isEmpty()) {
                JsonObject supported = new JsonObject();   // a channel with blackout policies says it supports blackouts
                supported.addProperty("field_name", "em_blackout_supported_bsi");
                supported.addProperty("field_value", "true");
                meta.add(supported);
            }
            c.add("extended_metadata_attribute", meta);
            c.add("offers", offersOf(c.getAsJsonArray("sku_ids")));
        }
        for (JsonElement e : series) e.getAsJsonObject().addProperty("id", s(e.getAsJsonObject(), "series_id"));
        for (JsonArray items : List.of(programs, vod)) {
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("id", s(o, "program_id", "vod_id"));
                // the shared reference that groups an item's airings and videos: its episode's (series, season, episode), else one of
                // its own (never the item's own id, which the app's recents store would take for the item: a movie's shared_ref recent
                // replaced its vod one) (an item whose data says null has none: a movie airing linked by its own id, /details/ID)
                if (!o.has("shared_ref_id")) o.addProperty("shared_ref_id", s(o, "series_id") != null
                        ? s(o, "series_id") + "-" + s(o, "season_number") + "-" + s(o, "episode_number") : "sr-" + s(o, "id"));
                JsonObject sr = find(series, "series_id", s(o, "series_id"));
                if (sr != null) o.addProperty("series_name", s(sr, "name"));
                if (!o.has("type")) o.addProperty("type", "program");
                if (items == vod) {   // the guide's category of a video, as the programs carry it: movies or shows ("tv")
                    JsonArray category = new JsonArray();
                    category.add("movie".equals(s(o, "type")) ? "movies" : "tv");
                    o.add("category", category);
                    o.add("offers", offersOf(o.getAsJsonArray("sku_ids")));   // a video's own offers (it has no channel)
                }
                if (items == vod && !o.has("media_class")) {   // played through the VOD URL template: one primary HD media
                    o.addProperty("media_class", "VOD");
                    o.addProperty("media_aspect_ratio", "16x9");
                    JsonObject media = new JsonObject();
                    media.addProperty("media_id", s(o, "media_id"));
                    media.addProperty("media_class", "VOD");
                    media.addProperty("media_aspect_ratio", "16x9");
                    media.addProperty("artifact_type", "primary");
                    JsonArray list = new JsonArray();
                    list.add(media);
                    o.add("media", list);
                }
                JsonObject ch = find(channels, "channel_id", s(o, "channel_id"));
                if (ch == null) continue;
                o.addProperty("is_catchup_enabled", ch.get("is_catchup_enabled").getAsBoolean());
                o.addProperty("is_recording_enabled", true);
                o.addProperty("media_id", s(ch, "media_id"));
                o.add("sku_ids", ch.get("sku_ids"));
                o.add("offers", ch.get("offers"));
            }
        }
    }

    /** The offers that entitle to an item with these SKUs (an offer's id is its SKU), as the guide DTOs' offers list them. */
    private static JsonArray offersOf(JsonArray skus) {
        JsonArray offers = new JsonArray();
        if (skus != null) for (JsonElement sku : skus) {
            JsonObject offer = new JsonObject();
            offer.add("offer_id", sku);
            offers.add(offer);
        }
        return offers;
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name)));
    }

    private long now() {
        return Instant.now().getEpochSecond() + clockOffset;
    }

    private String newId(String prefix) {
        return prefix + "-" + (++seq);
    }

    private static String s(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (value != null && value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> all(JsonArray a, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static Set<String> csv(String v) {
        Set<String> out = new LinkedHashSet<>();
        if (v != null) for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static boolean has(JsonObject o, String arrayKey, String value) {
        JsonElement a = o.get(arrayKey);
        if (a == null || !a.isJsonArray()) return false;
        for (JsonElement e : a.getAsJsonArray()) if (e.getAsString().equalsIgnoreCase(value)) return true;
        return false;
    }

    private static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static JsonObject wrap(String key, List<? extends JsonElement> items, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.add(key, arr(items));
        return o;
    }

    /** offset/length paging, as the guide calls ask for it. */
    private static <T> List<T> page(List<T> items, Req r) {
        int off = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset"));
        int len = r.q("length") == null ? Integer.MAX_VALUE : Integer.parseInt(r.q("length"));
        return items.stream().skip(off).limit(len).collect(Collectors.toList());
    }

    private static Fail notFound(String what) {
        return new Fail(404, "not_found", what + " not found");
    }

    // ---------------------------------------------------------------- identity

    private JsonObject token(String profileId) {
        String access = UUID.randomUUID().toString();
        String ref = UUID.randomUUID().toString();
        tokens.put(access, profileId);
        expiry.put(access, now() + TOKEN_SECONDS);
        refresh.put(ref, profileId);
        JsonObject t = new JsonObject();
        t.addProperty("token_type", "Bearer");
        t.addProperty("access_token", access);
        t.addProperty("scope", "profile:" + profileId);
        t.addProperty("expires_in", TOKEN_SECONDS);
        t.addProperty("refresh_token", ref);
        return t;
    }

    /** The profile that the request's token belongs to (Authorization header, or access_token in query/body). */
    private String caller(Req r) {
        String t = r.h.get("authorization");
        if (t == null || t.isEmpty()) t = r.q("access_token");
        if (t == null || t.isEmpty()) t = s(r.obj(), "access_token");
        if (t == null) return null;
        return profileOf(t.replaceFirst("(?i)^bearer\\s+", "").trim());
    }

    /** The profile of an access token that has not run out, else null. */
    private String profileOf(String access) {
        Long end = expiry.get(access);
        return end == null || end <= now() ? null : tokens.get(access);
    }

    private String requireCaller(Req r) {
        String id = caller(r);
        if (id == null) throw new Fail(401, "invalid_token", "missing or unknown access token");
        return id;
    }

    /**
     * OAuth grants: password (any non-empty user name with the account's password; another password is refused with
     * the identity service's wrong-credentials code IDAM4013), refresh_token (each good once), device_auth, and
     * ext_assertion (an identity access token, with the account's billing id as ext_credential when sent, exchanged
     * for the platform's tokens of the same profile).
     */
    private JsonObject signIn(Req r) {
        JsonObject b = r.obj();
        String grant = s(b, "grant_type") == null ? "password" : s(b, "grant_type");
        JsonObject admin = profiles().stream().filter(StubServer::isAdmin).findFirst().orElse(profiles().get(0));
        switch (grant) {
            case "refresh_token" -> {
                String id = refresh.remove(String.valueOf(s(b, "refresh_token")));
                if (id == null) throw new Fail(401, "invalid_grant", "unknown or used refresh token");
                return token(id);
            }
            case "password" -> {
                String user = s(b, "username", "email");
                String pass = s(b, "password");
                if (user == null || user.isBlank() || pass == null || pass.isEmpty())
                    throw new Fail(401, "invalid_grant", "user name and password are required");
                if (!pass.equals(s(account, "password"))) throw new Fail(401, "IDAM4013", "incorrect user name or password");
                JsonObject p = profiles().stream().filter(x -> user.equalsIgnoreCase(s(x, "profile_name"))).findFirst().orElse(admin);
                return token(s(p, "profile_id"));
            }
            case "ext_assertion" -> {
                String id = profileOf(String.valueOf(s(b, "ext_assertion")));
                if (id == null) throw new Fail(401, "invalid_grant", "unknown ext_assertion");
                String billing = s(b, "ext_credential");
                if (billing != null && !billing.equals(s(account, "account_id")))
                    throw new Fail(401, "invalid_grant", "ext_credential is not the account's billing id");
                return token(id);
            }
            case "device_auth" -> {
                if (s(b, "device_id") == null || s(b, "device_id").isBlank()) throw new Fail(401, "invalid_grant", "device_id is required");
                return token(s(admin, "profile_id"));
            }
            default -> throw new Fail(400, "unsupported_grant_type", grant);
        }
    }

    private JsonObject switchProfile(Req r) {
        String from = profileOf(s(r.obj(), "access_token"));
        if (from == null || !from.equals(r.p.get("fromProfileId"))) throw new Fail(401, "invalid_token", "token is not the from-profile's");
        return token(s(profile(r.p.get("toProfileId")), "profile_id"));
    }

    private JsonObject pinTokens(Req r) {
        String id = requireCaller(r);
        if (!id.equals(r.p.get("profileId"))) throw new Fail(403, "forbidden", "token belongs to another profile");
        if (!s(account, "pin").equals(s(r.obj(), "pin")))
            throw new Fail(401, "invalid_pin", "the account PIN does not match");
        return token(id);
    }

    private JsonObject authCode(Req r) {
        requireCaller(r);
        JsonObject o = new JsonObject();
        o.addProperty("code", UUID.randomUUID().toString());
        o.addProperty("client_id", s(r.obj(), "client_id"));
        o.addProperty("expires_in", 300);
        return o;
    }

    // ---------------------------------------------------------------- account, profiles, PIN

    private List<JsonObject> profiles() {
        return all(account.getAsJsonArray("profiles"), x -> true);
    }

    private JsonObject profile(String id) {
        JsonObject p = find(account.getAsJsonArray("profiles"), "profile_id", id);
        if (p == null) p = find(account.getAsJsonArray("profiles"), "partner_profile_id", id);
        if (p == null) throw notFound("profile " + id);
        return p;
    }

    /** The request being answered on this thread (a profile's home_indicator follows where its caller is). */
    private final ThreadLocal<Req> caller = new ThreadLocal<>();

    /** A profile as answered: everything but its PIN, plus whether one is set. */
    private JsonObject out(JsonObject profile) {
        JsonObject o = profile.deepCopy();
        o.remove("pin");
        o.addProperty("pin_set", s(profile, "pin") != null);
        o.addProperty("account_id", s(account, "account_id"));
        // the account's parental control switch, whether it has a PIN and its status, as the app's Profile.account reads them
        JsonObject flags = new JsonObject();
        JsonObject control = account.has("parental_control") ? account.getAsJsonObject("parental_control") : new JsonObject();
        flags.addProperty("parental_control_enabled", "true".equals(s(control, "enabled")));
        flags.addProperty("pin_enabled", s(account, "pin") != null);
        flags.addProperty("status", s(account, "status"));   // the account's state, e.g. "suspended" (ProfileManager.isAccountSuspended)
        o.add("account", flags);
        // the same profile as the app's own Profile DTO reads it
        o.addProperty("user_nick_name", s(profile, "profile_name"));
        o.addProperty("is_admin_profile", String.valueOf(isAdmin(profile)));
        o.addProperty("email", s(account, "email"));
        o.addProperty("address_postal_code", s(location(), "zipcode"));
        if (!o.has("eula_accepted")) o.addProperty("eula_accepted", "true");
        // the profile's own extended properties from the data (e.g. its "ux-mode" or "ooh-mode"), then the computed ones
        JsonArray ext = profile.has("extended_property") ? profile.getAsJsonArray("extended_property").deepCopy() : new JsonArray();
        for (String k : List.of("fips_code", "region", "dma_id")) {
            JsonObject e = new JsonObject();
            e.addProperty("name", k);
            e.addProperty("value", s(location(), k));
            ext.add(e);
        }
        // whether the caller is on the account's home network (ProfileManager.isUserInHome reads it), as verify IP answers
        JsonObject home = new JsonObject();
        home.addProperty("name", "home_indicator");
        home.addProperty("value", caller.get() != null && has(location(), "home_ips", caller.get().ip()) ? "yes" : "no");
        ext.add(home);
        // the account's zip code (ProfileManager.userZipCode reads "zip_code"), which the analytics events carry
        JsonObject zip = new JsonObject();
        zip.addProperty("name", "zip_code");
        zip.addProperty("value", s(location(), "zipcode"));
        ext.add(zip);
        // the account's billing id (ProfileManager.externalUserId reads "vuid"): its purchases are listed under it
        JsonObject billing = new JsonObject();
        billing.addProperty("name", "vuid");
        billing.addProperty("value", s(account, "account_id"));
        ext.add(billing);
        o.add("extended_property", ext);
        return o;
    }

    private static boolean isAdmin(JsonObject profile) {
        return profile.getAsJsonObject("roles").getAsJsonArray("systemRole").asList().stream()
                .anyMatch(x -> x.getAsJsonObject().get("isAdmin").getAsBoolean());
    }

    private void requireAdmin(Req r, String loggedIn) {
        if (!isAdmin(profile(loggedIn))) throw new Fail(403, "forbidden", "only an admin profile may do this");
    }

    private JsonObject registerProfile(Req r) {
        if (r.q("logged_in_profile_id") != null) requireAdmin(r, r.q("logged_in_profile_id"));
        JsonObject p = r.obj().deepCopy();
        String name = s(p, "profile_name", "user_nick_name", "name");
        if (name == null || name.isBlank()) throw new Fail(400, "invalid_profile", "a profile needs a name");
        p.addProperty("profile_name", name);
        if (profiles().size() >= account.get("max_profiles").getAsInt()) throw new Fail(403, "profile_limit_reached", "the account has its maximum of profiles");
        p.addProperty("profile_id", newId("prof"));
        if (!p.has("roles") || p.get("roles").isJsonNull()) p.add("roles", JsonParser.parseString("{\"systemRole\":[{\"roleName\":\"member\",\"isAdmin\":false}]}"));
        account.getAsJsonArray("profiles").add(p);
        return out(p);
    }

    private JsonObject updateProfile(Req r) {
        String loggedIn = r.p.get("loggedInProfileId");
        String target = r.q("profile_id") == null ? loggedIn : r.q("profile_id");
        if (!target.equals(loggedIn)) requireAdmin(r, loggedIn);
        JsonObject p = profile(target);
        r.obj().entrySet().forEach(en -> {
            if (!en.getKey().equals("profile_id") && !en.getKey().equals("pin")) p.add(en.getKey(), en.getValue());
        });
        if (s(r.obj(), "user_nick_name") != null) p.addProperty("profile_name", s(r.obj(), "user_nick_name"));   // the name, as the app's Profile sends it
        return out(p);
    }

    private JsonObject listProfiles(Req r) {
        profile(r.p.get("loggedInProfileId"));
        String only = r.q("profile_id");
        List<JsonObject> list = profiles().stream().filter(p -> only == null || only.equals(s(p, "profile_id")))
                .map(this::out).toList();
        JsonObject o = wrap("profiles", list, list.size());
        JsonObject stat = new JsonObject();   // how many profiles the account has and may still add
        stat.addProperty("registered", profiles().size());
        stat.addProperty("max", account.get("max_profiles").getAsInt());
        stat.addProperty("remaining", Math.max(0, account.get("max_profiles").getAsInt() - profiles().size()));
        o.add("profile_stat", stat);
        stat.entrySet().forEach(en -> o.add(en.getKey(), en.getValue()));
        return o;
    }

    private Object deleteProfile(Req r) {
        String loggedIn = r.p.get("loggedInProfileId");
        requireAdmin(r, loggedIn);
        JsonObject p = profile(r.q("profile_id"));
        if (isAdmin(p)) throw new Fail(403, "forbidden", "an admin profile cannot be deleted");
        account.getAsJsonArray("profiles").remove(p);
        return null;
    }

    private JsonObject role(Req r, boolean set) {
        requireAdmin(r, r.p.get("loggedInProfileId"));
        JsonObject p = profile(r.p.get("profileIdToUpdate"));
        JsonArray roles = p.getAsJsonObject("roles").getAsJsonArray("systemRole");
        roles.asList().removeIf(x -> r.p.get("roleName").equals(s(x.getAsJsonObject(), "roleName")));
        if (set) {
            JsonObject role = new JsonObject();
            role.addProperty("roleName", r.p.get("roleName"));
            role.addProperty("isAdmin", Boolean.parseBoolean(r.q("admin")));
            roles.add(role);
        }
        return out(p);
    }

    private JsonObject setParental(Req r) {
        requireAdmin(r, r.p.get("loggedInProfileId"));
        JsonObject p = profile(r.p.get("profileIdToUpdate"));
        p.add("parental_control", r.obj().deepCopy());
        return out(p);
    }

    private static String pinOf(JsonObject body, String... keys) {
        String pin = s(body, keys);
        if (pin == null || !pin.matches("\\d{4}")) throw new Fail(400, "invalid_pin", "a PIN is four digits");
        return pin;
    }

    private JsonObject validateProfilePin(Req r) {
        JsonObject p = profile(r.p.get("profileIdToValidate"));
        if (!pinOf(r.obj(), "pin").equals(s(p, "pin"))) throw new Fail(401, "invalid_pin", "the PIN does not match");
        return out(p);
    }

    private JsonObject updateProfilePin(Req r) {
        String loggedIn = r.p.get("loggedInProfileId");
        String target = r.p.get("profileIdToUpdate");
        if (!target.equals(loggedIn)) requireAdmin(r, loggedIn);
        JsonObject p = profile(target);
        if (s(r.obj(), "new_pin") != null && s(r.obj(), "pin") != null && !s(r.obj(), "pin").equals(s(p, "pin")))
            throw new Fail(401, "invalid_pin", "the current PIN does not match");
        p.addProperty("pin", pinOf(r.obj(), "new_pin", "pin"));
        return out(p);
    }

    private Object updateAccountPin(Req r) {
        requireAdmin(r, r.p.get("profile_id"));
        String current = s(r.obj(), "current_pin");
        // A reset after signing in again sends only the new PIN: the profile's own token stands for the current one.
        if (current == null) {
            if (!r.p.get("profile_id").equals(requireCaller(r))) throw new Fail(403, "forbidden", "token belongs to another profile");
        } else if (!s(account, "pin").equals(current)) throw new Fail(401, "invalid_pin", "the current PIN does not match");
        account.addProperty("pin", pinOf(r.obj(), "new_pin"));
        return null;
    }

    private Object updateAccountParental(Req r) {
        requireAdmin(r, r.p.get("profile_id"));
        account.add("parental_control", r.obj().deepCopy());
        return null;
    }

    private Object updateAccount(Req r) {
        profile(r.p.get("profile_id"));
        r.obj().entrySet().forEach(en -> {
            if (!Arrays.asList("pin", "profiles", "account_id").contains(en.getKey())) account.add(en.getKey(), en.getValue());
        });
        return null;
    }

    private JsonObject partnerKey(Req r, boolean create) {
        profile(r.p.get("profile_id"));
        String key = r.p.get("profile_id") + "/" + r.p.get("partnerName");
        if (create) {
            JsonObject pa = r.obj().deepCopy();
            pa.addProperty("partner_name", r.p.get("partnerName"));
            pa.addProperty("profile_id", r.p.get("profile_id"));
            partnerAccounts.put(key, pa);
        }
        JsonObject pa = partnerAccounts.get(key);
        if (pa == null) throw notFound("partner account " + r.p.get("partnerName"));
        return pa;
    }

    // ---------------------------------------------------------------- devices, presence, session, location

    private JsonArray devices() {
        return account.getAsJsonArray("devices");
    }

    private JsonObject addDevice(Req r) {
        profile(r.p.get("profile_id"));
        JsonObject d = r.obj().deepCopy();
        String id = r.q("native_device_id") != null ? r.q("native_device_id") : s(d, "native_device_id");
        if (id == null || id.isBlank()) throw new Fail(400, "invalid_device", "native_device_id is required");
        if (s(d, "device_id") == null) d.addProperty("device_id", newId("d"));
        JsonObject old = find(devices(), "native_device_id", id);
        if (old == null && devices().size() >= account.get("max_devices").getAsInt())
            throw new Fail(403, "AM-108", "the account has its maximum of devices");   // the account manager's code (DeviceErrors.DEVICE_LIMIT_EXCEEDED)
        if (old != null) devices().remove(old);
        d.addProperty("native_device_id", id);
        d.addProperty("profile_id", r.p.get("profile_id"));
        d.addProperty("registered_at", now());
        devices().add(d);
        JsonObject o = d.deepCopy();
        o.addProperty("device_register_poll_interval", 3600);
        return o;
    }

    private JsonObject deviceStatus(Req r) {
        JsonObject d = find(devices(), "native_device_id", r.p.get("native_device_id"));
        JsonObject o = new JsonObject();
        o.addProperty("native_device_id", r.p.get("native_device_id"));
        o.addProperty("status", d == null ? "deregistered" : "active");
        o.addProperty("is_device_active", d != null);
        o.addProperty("device_checkstatus_poll_interval", 3600);
        return o;
    }

    private Object removeDevice(Req r) {
        JsonObject d = find(devices(), "native_device_id", r.q("native_device_id"));
        if (d == null) throw notFound("device");
        devices().remove(d);
        return null;
    }

    private JsonObject deviceStats(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("devices_allowed", account.get("max_devices").getAsInt());
        o.addProperty("devices_registered", devices().size());
        o.addProperty("can_register", devices().size() < account.get("max_devices").getAsInt());
        return o;
    }

    private JsonObject location() {
        return account.getAsJsonObject("location");
    }

    private JsonObject verifyIp(Req r) {
        profile(r.p.get("profile_id"));
        String ip = r.p.get("ip_address");
        JsonObject o = new JsonObject();
        o.addProperty("ip_address", ip);
        o.addProperty("in_home", has(location(), "home_ips", ip));
        return o;
    }

    // ---------------------------------------------------------------- stream sessions, blackouts

    private JsonObject streamAction(Req r) {
        String profileId = r.p.get("profile_id");
        profile(profileId);
        String action = r.p.get("action").toLowerCase(Locale.ROOT);
        long keepAlive = 60_000;
        streams.values().removeIf(st -> st.get("last_seen").getAsLong() + 2 * keepAlive / 1000 < now());
        String device = s(r.obj(), "device_id");
        if (device == null) throw new Fail(400, "invalid_request", "device_id is required");
        String id = profileId + "/" + device;
        JsonObject st;
        switch (action) {
            case "start", "play", "init", "create" -> {
                if (!streams.containsKey(id) && streams.size() >= account.get("max_streams").getAsInt())
                    throw new Fail(412, "stream_limit_reached", "the account already plays its maximum of streams");   // the stream manager's status, as the app's players read it (BackgroundPlaybackFragment, MediaErrorUtils.buildMediaError)
                st = new JsonObject();
                st.addProperty("id", UUID.randomUUID().toString());
                st.addProperty("ref_type", r.p.get("ref_type"));
                st.addProperty("media_id", s(r.obj(), "media_id"));
                streams.put(id, st);
            }
            case "stop", "end", "delete", "release" -> {
                st = streams.remove(id);
                if (st == null) throw notFound("stream session");
            }
            default -> {
                st = streams.get(id);
                if (st == null) throw notFound("stream session");
            }
        }
        st.addProperty("last_seen", now());
        JsonObject o = new JsonObject();
        o.addProperty("id", s(st, "id"));
        o.addProperty("keep_alive_time", keepAlive);
        JsonObject sign = new JsonObject();
        sign.addProperty("salt", Integer.toHexString(s(st, "id").hashCode()));
        o.add("url_signing", sign);
        return o;
    }

    private List<JsonObject> policies(Predicate<JsonObject> which, Req r) {
        long from = time(r.q("start", "start_time", "timestamp"), now());
        long to = time(r.q("end", "end_time"), r.q("timestamp") != null ? from + 1 : Long.MAX_VALUE);
        String device = r.q("device_type");
        String region = r.q("zip") == null ? null : all(account.getAsJsonArray("dmas"), d -> has(d, "zipcodes", r.q("zip"))).stream()
                .map(d -> s(d, "region")).findFirst().orElse("");   // a blackout holds in the regions it names
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : all(blackouts, which.and(b -> (device == null || has(b, "deviceTypes", device))
                && (region == null || has(b, "regions", region))))) {
            long start = base + b.get("start_offset_min").getAsLong() * 60;
            long end = start + b.get("duration_min").getAsLong() * 60;
            if (end <= from || start >= to) continue;
            JsonObject p = new JsonObject();
            p.addProperty("callSign", s(b, "call_sign"));
            p.addProperty("policyType", s(b, "policyType"));
            p.addProperty("applyPolicyAt", Instant.ofEpochSecond(start).toString());
            p.addProperty("removePolicyAt", Instant.ofEpochSecond(end).toString());
            p.addProperty("startDate", Instant.ofEpochSecond(start).toString());
            p.addProperty("endDate", Instant.ofEpochSecond(end).toString());
            p.addProperty("upcoming", start > now());
            p.add("deviceTypes", b.get("deviceTypes"));
            p.add("features", b.get("features"));
            p.add("regions", b.get("regions"));
            p.add("actions", b.get("actions"));
            out.add(p);
        }
        return out;
    }

    /** A time from a query: epoch seconds, epoch milliseconds or ISO-8601. */
    private static long time(String v, long otherwise) {
        if (v == null) return otherwise;
        if (v.matches("\\d+")) return v.length() > 11 ? Long.parseLong(v) / 1000 : Long.parseLong(v);
        return Instant.parse(v).getEpochSecond();
    }

    // ---------------------------------------------------------------- guide: lineup, programs, search

    private JsonObject channelOut(JsonObject ch) {
        JsonObject o = ch.deepCopy();
        o.addProperty("id", s(ch, "channel_id"));
        return o;
    }

    private JsonObject lineup(Req r) {
        String resource = r.p.get("resourceId");
        Set<String> ids = csv(r.q("inventory_ids", "channel_ids"));
        List<JsonObject> list = all(channels, c -> (has(c, "lineup", resource) || resource.equals(s(c, "channel_id")))
                && (ids.isEmpty() || ids.contains(s(c, "channel_id"))))
                .stream().sorted(Comparator.comparingInt(c -> c.get("channel_number").getAsInt())).map(this::channelOut).toList();
        return wrap("channels", page(list, r), list.size());
    }

    /** The lineup's persons (GuideAPI.getPersons, the PCD "fetchPersons_v5" filter rows): the series' cast, each once, of the asked role. */
    private JsonObject persons(Req r) {
        Set<String> roles = csv(r.q("role", "roles"));
        Map<String, JsonObject> found = new LinkedHashMap<>();
        for (JsonObject x : all(series, x -> x.has("cast"))) {
            for (JsonElement e : x.getAsJsonArray("cast")) {
                JsonObject person = e.getAsJsonObject();
                if (roles.isEmpty() || roles.contains(s(person, "role"))) found.putIfAbsent(s(person, "person_id"), person);
            }
        }
        return wrap("persons", page(new ArrayList<>(found.values()), r), found.size());
    }

    private JsonObject networks(Req r) {
        Set<String> ids = csv(r.q("network_ids", "networks", "ids"));
        Map<String, JsonObject> nets = new LinkedHashMap<>();
        for (JsonObject c : all(channels, c -> true)) {
            if (!ids.isEmpty() && !ids.contains(s(c, "network_id"))) continue;
            JsonObject n = nets.computeIfAbsent(s(c, "network_id"), k -> {
                JsonObject o = new JsonObject();
                o.addProperty("network_id", k);
                o.addProperty("id", k);
                o.addProperty("name", s(c, "network"));
                o.add("channel_ids", new JsonArray());
                return o;
            });
            n.getAsJsonArray("channel_ids").add(s(c, "channel_id"));
        }
        return wrap("networks", new ArrayList<>(nets.values()), nets.size());
    }

    private JsonObject program(String id) {
        JsonObject p = find(programs, "program_id", id);
        if (p == null) throw notFound("program " + id);
        return p;
    }

    private JsonObject programsOnChannels(Req r) {
        Set<String> ids = csv(r.q("channels", "channel_ids"));
        long start = r.q("start-time", "start_time") == null ? now() : Long.parseLong(r.q("start-time", "start_time"));
        long end = start + (r.q("timeslice") == null ? 10800 : Long.parseLong(r.q("timeslice")));
        int perChannel = r.q("programs") == null ? Integer.MAX_VALUE : Integer.parseInt(r.q("programs"));
        Map<String, Integer> count = new HashMap<>();
        List<JsonObject> list = all(programs, p -> (ids.isEmpty() || ids.contains(s(p, "channel_id")))
                && p.get("end_time").getAsLong() > start && p.get("start_time").getAsLong() < end)
                .stream().sorted(Comparator.comparing((JsonObject p) -> s(p, "channel_id")).thenComparingLong(p -> p.get("start_time").getAsLong()))
                .filter(p -> count.merge(s(p, "channel_id"), 1, Integer::sum) <= perChannel).toList();
        return wrap("programs", page(list, r), list.size());
    }

    private JsonObject seriesDetails(Req r) {
        Set<String> ids = csv(r.q("series_ids", "series_id", "ids"));
        List<JsonObject> list = all(series, x -> ids.isEmpty() || ids.contains(s(x, "series_id"))).stream().map(x -> {
            JsonObject o = x.deepCopy();
            o.addProperty("id", s(x, "series_id"));
            if ("false".equals(r.q("include_children"))) return o;
            o.add("episodes", arr(all(vod, v -> s(x, "series_id").equals(s(v, "series_id")))));
            o.add("airings", arr(all(programs, p -> s(x, "series_id").equals(s(p, "series_id")) && p.get("end_time").getAsLong() > now())));
            return o;
        }).toList();
        JsonObject out = wrap("series", page(list, r), list.size());
        out.add("inventories", out.get("series"));   // the client's SeriesResponse reads the list under this name
        return out;
    }

    private JsonObject inventories(Req r) {
        String provider = r.q("provider_id", "provider");
        String genre = r.q("genre", "genres", "category");
        Set<String> ids = csv(r.q("inventory_ids"));
        List<JsonObject> list = all(vod, v -> (provider == null || provider.equals(s(v, "provider_id"))) && (ids.isEmpty() || ids.contains(s(v, "vod_id")))
                && (genre == null || has(v, "genre_list", genre) || genre.equalsIgnoreCase(s(v, "type"))));
        return wrap("inventories", page(list, r), list.size());
    }

    /** A result in the aggregator's and search's Content shape: ref_type plus the item under its type key. */
    private static JsonObject content(String type, JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("ref_type", type);
        o.add(type, item);
        return o;
    }

    private List<JsonObject> searchAll(Req r) {
        String q = r.q("q", "query", "search_value");
        Set<String> regions = csv(r.q("regions"));   // the guide's lineup load: every channel of its regions, no query
        boolean catchup = "true".equals(r.q("is_catchup_enabled"));   // the catch-up listing: past airings of catch-up channels
        String seriesId = r.q("series_id"), season = r.q("season_number");   // a series' seasons and episodes: no query
        Set<String> programIds = csv(r.q("program_ids"));   // programs asked by id (Manage Recordings' lookup): no query, whenever they air
        if (q == null && regions.isEmpty() && !catchup && seriesId == null && programIds.isEmpty()) throw new Fail(400, "invalid_query", "q is required");
        String needle = q == null ? "" : q.toLowerCase(Locale.ROOT);
        Set<String> types = csv(r.q("ref_types", "ref_type"));
        Set<String> chans = csv(r.q("channel_id", "channel_ids"));
        long from = time(r.q("start_time"), 0);
        long to = r.q("timeslice") == null ? Long.MAX_VALUE : from + Long.parseLong(r.q("timeslice"));
        Predicate<JsonObject> aired = p -> catchup
                ? p.get("start_time").getAsLong() >= from && p.get("end_time").getAsLong() <= Math.min(now(), to)
                && find(channels, "channel_id", s(p, "channel_id")).get("is_catchup_enabled").getAsBoolean()
                : p.get("end_time").getAsLong() > (r.q("start_time") == null ? now() : from) && p.get("start_time").getAsLong() < to;
        Predicate<JsonObject> hit = o -> (seriesId == null || seriesId.equals(s(o, "series_id"))) && (season == null || season.equals(s(o, "season_number")))
                && (programIds.isEmpty() || programIds.contains(s(o, "program_id")))
                && (s(o, "name").toLowerCase(Locale.ROOT).contains(needle)
                || (s(o, "description") != null && s(o, "description").toLowerCase(Locale.ROOT).contains(needle))
                || (o.has("genre_list") && has(o, "genre_list", q)));
        Set<String> genres = csv(r.q("genre_list")), cats = csv(r.q("category"));   // the guide filter's genres and categories
        Set<String> rating = csv(r.q("child_protection_rating"));   // the phone's Movies rating filter
        Predicate<JsonObject> filtered = p -> (genres.isEmpty() || genres.stream().anyMatch(g -> has(p, "genre_list", g)))
                && (cats.isEmpty() || cats.stream().anyMatch(c -> has(p, "category", c)))
                && (rating.isEmpty() || rating.contains(s(p, "child_protection_rating")));
        List<JsonObject> out = new ArrayList<>();
        if (types.isEmpty() || types.contains("program"))
            all(programs, p -> hit.test(p) && (aired.test(p) || !programIds.isEmpty()) && filtered.test(p) && (chans.isEmpty() || chans.contains(s(p, "channel_id"))))
                    .stream().sorted(Comparator.comparingLong((JsonObject p) -> "start_time".equals(r.q("sort_by"))
                            ? p.get("start_time").getAsLong() * ("desc".equals(r.q("sort_direction")) ? -1 : 1) : 0)).forEach(p -> out.add(content("program", p)));
        if (types.isEmpty() || types.contains("series")) all(series, hit).forEach(x -> out.add(content("series", x)));
        if (types.isEmpty() || types.contains("vod")) all(vod, hit).forEach(v -> out.add(content("vod", v)));
        if (types.isEmpty() || types.contains("channel")) all(channels, c -> hit.test(c) && (regions.isEmpty() || regions.stream().anyMatch(g -> has(c, "regions", g))))
                .stream().sorted(Comparator.comparingInt((JsonObject c) -> c.get("channel_number").getAsInt()
                        * ("desc".equals(r.q("sort_direction")) ? -1 : 1))).forEach(c -> out.add(content("channel", channelOut(c))));
        return out;
    }

    /** A search hit as the app's SearchHitDetails reads it: the item under result, keyed by its kind. */
    private static JsonObject hit(JsonObject content) {
        JsonObject result = new JsonObject();
        String type = s(content, "ref_type");
        result.add("sharedRef".equals(type) ? "shared_ref" : type, content.get(type));
        JsonObject h = new JsonObject();
        h.addProperty("ref_type", type);
        h.add("result", result);
        return h;
    }

    /** Facet counts of the hits by kind and genre. */
    private static JsonArray navigators(List<JsonObject> all) {
        return navigators(all, List.of("ref_type", "genre_list"));
    }

    /** The facets asked for (e.g. season_number: a series' seasons), in their order. */
    private static JsonArray navigators(List<JsonObject> all, java.util.Collection<String> facets) {
        JsonArray out = new JsonArray();
        for (String facet : facets) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject c : all) {
                JsonObject item = c.getAsJsonObject(s(c, "ref_type"));
                if (facet.equals("ref_type")) counts.merge(s(c, "ref_type"), 1, Integer::sum);
                else if (item.has(facet) && item.get(facet).isJsonArray()) item.getAsJsonArray(facet).forEach(g -> counts.merge(g.getAsString(), 1, Integer::sum));
                else if (item.has(facet)) counts.merge(s(item, facet), 1, Integer::sum);
            }
            JsonObject n = new JsonObject();
            n.addProperty("name", facet);
            n.addProperty("count", counts.size());
            JsonArray entries = new JsonArray();
            counts.forEach((k, v) -> {
                JsonObject en = new JsonObject();
                en.addProperty("name", k);
                en.addProperty("count", v);
                entries.add(en);
            });
            n.add("entries", entries);
            out.add(n);
        }
        return out;
    }

    private JsonObject search(Req r) {
        List<JsonObject> all = searchAll(r);
        JsonObject o = wrap("hits", page(all, r).stream().map(StubServer::hit).toList(), all.size());
        o.add("navigators", r.q("facets") != null ? navigators(all, csv(r.q("facets"))) : navigators(all));
        return o;
    }

    /** Search results grouped by series, else by shared reference (the item's own), as the app's SharedRef. */
    private JsonObject searchShared(Req r) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        List<JsonObject> all = searchAll(r);
        List<JsonObject> channelHits = new ArrayList<>();   // a channel has no shared reference: it stays a plain hit
        for (JsonObject c : all) {
            JsonObject item = c.getAsJsonObject(s(c, "ref_type"));
            if ("channel".equals(s(c, "ref_type"))) {
                channelHits.add(hit(c));
                continue;
            }
            String ref = s(item, "series_id", "shared_ref_id", "channel_id");
            JsonObject g = groups.computeIfAbsent(ref, k -> sharedRef(k, s(item, "series_name", "name"), s(c, "ref_type")));
            if (Set.of("program", "vod").contains(s(c, "ref_type"))) g.getAsJsonArray("assets").add(asset(s(c, "ref_type"), item));
        }
        List<JsonObject> list = page(new ArrayList<>(groups.values()), r);
        JsonObject o = wrap("shared_refs", list, groups.size() + channelHits.size());
        List<JsonObject> hits = new ArrayList<>(channelHits);
        list.forEach(g -> hits.add(hit(content("sharedRef", g))));
        o.add("hits", arr(hits));
        o.add("navigators", navigators(all));
        return o;
    }

    private static JsonObject sharedRef(String id, String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("shared_ref_id", id);
        o.addProperty("name", name);
        o.addProperty("ref_type", type);
        o.add("assets", new JsonArray());
        return o;
    }

    private static JsonObject asset(String type, JsonObject item) {
        JsonObject a = new JsonObject();
        a.addProperty("ref_type", type);
        a.addProperty("ref_id", s(item, "id"));
        a.addProperty("channel_id", s(item, "channel_id"));
        if (item.has("start_time")) {
            a.add("start_time", item.get("start_time"));
            a.add("end_time", item.get("end_time"));
        }
        a.add(type, item);
        return a;
    }

    /** The suggest call's answer as the app's SearchSuggestionResponse reads it: the matching names, each as a suggestion. */
    private JsonObject suggest(Req r) {
        List<JsonObject> all = searchAll(r);
        JsonArray names = new JsonArray();
        String q = r.q("q", "query", "search_value").toLowerCase(Locale.ROOT);
        all.stream().map(c -> s(c.getAsJsonObject(s(c, "ref_type")), "name")).filter(n -> n.toLowerCase(Locale.ROOT).contains(q)).distinct()
                .limit(r.q("length") == null ? 10 : Integer.parseInt(r.q("length"))).forEach(n -> { JsonObject name = new JsonObject(); name.addProperty("name", n); names.add(name); });
        JsonObject o = new JsonObject();
        o.add("search_suggestions", names);
        return o;
    }

    private JsonObject sharedRefDetails(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : csv(r.q("ids", "shared_ref_ids", "shared_ref_id"))) {
            JsonObject sr = find(series, "series_id", id);
            JsonObject g = sharedRef(id, null, sr != null ? "series" : null);
            // a series' reference gathers its episodes' items
            String key = sr != null ? "series_id" : "shared_ref_id";
            for (JsonObject v : all(vod, v -> id.equals(s(v, key)))) g.getAsJsonArray("assets").add(asset("vod", v));
            for (JsonObject p : all(programs, p -> id.equals(s(p, key)) && p.get("end_time").getAsLong() > now()))
                g.getAsJsonArray("assets").add(asset("program", p));
            if (sr == null && g.getAsJsonArray("assets").isEmpty()) continue;
            JsonObject first = sr != null ? sr : g.getAsJsonArray("assets").get(0).getAsJsonObject()
                    .getAsJsonObject(s(g.getAsJsonArray("assets").get(0).getAsJsonObject(), "ref_type"));
            for (String k : List.of("name", "description", "genre_list", "child_protection_rating", "year", "series_id")) if (first.has(k)) g.add(k, first.get(k));
            if (g.get("ref_type").isJsonNull()) g.addProperty("ref_type", s(first, "type"));
            if (first.has("category")) {   // its genres name its item's guide category too (ContentDataMapper.fromSharedRef: a movie's page)
                JsonArray genres = g.has("genre_list") ? g.getAsJsonArray("genre_list").deepCopy() : new JsonArray();
                genres.addAll(first.getAsJsonArray("category"));
                g.add("genre_list", genres);
            }
            list.add(g);
        }
        return wrap("shared_refs", page(list, r), list.size());
    }

    // ---------------------------------------------------------------- recommendations, recents, settings

    private JsonArray recents(String profileId) {
        JsonObject all = account.getAsJsonObject("recents");
        if (!all.has(profileId)) all.add(profileId, new JsonArray());
        return all.getAsJsonArray(profileId);
    }

    /**
     * Popular on-demand items and airing programs of the kind asked (recommendation_type), leaving out what the profile has
     * finished and the content itself.
     */
    private JsonObject recommend(Req r, String profileId, String contentId) {
        Set<String> seen = new LinkedHashSet<>();
        Set<String> genres = new LinkedHashSet<>();
        if (profileId != null) {
            profile(profileId);
            for (JsonElement e : recents(profileId)) {
                JsonObject rc = e.getAsJsonObject();
                if (isCompleted(rc)) seen.add(s(rc, "ref_id"));
                JsonObject v = find(vod, "vod_id", s(rc, "ref_id"));
                if (v != null) v.getAsJsonArray("genre_list").forEach(g -> genres.add(g.getAsString()));
            }
        }
        if (contentId != null) {
            contentId = contentId.substring(contentId.indexOf('|') + 1);   // the app may name it "ref_type|id"
            seen.add(contentId);
            JsonObject c = find(vod, "vod_id", contentId);
            if (c == null) c = find(programs, "program_id", contentId);
            if (c == null) c = find(series, "series_id", contentId);
            if (c == null && (c = find(vod, "shared_ref_id", contentId)) != null) seen.add(s(c, "vod_id"));   // a movie's shared ref: its video
            if (c == null && (c = find(programs, "shared_ref_id", contentId)) != null) seen.add(s(c, "program_id"));   // a program's shared ref: its airing
            if (c == null) throw notFound("content " + contentId);
            c.getAsJsonArray("genre_list").forEach(g -> genres.add(g.getAsString()));
        }
        if (r.q("genre") != null) {   // an asked genre replaces those of the profile's viewing
            genres.clear();
            genres.addAll(csv(r.q("genre")));
        }
        Set<String> noGenre = csv(r.q("exclude_genre")), noRating = csv(r.q("exclude_parental_rating")), rating = csv(r.q("parental_rating"));
        Predicate<JsonObject> genreOk = o -> (genres.isEmpty() || genres.stream().anyMatch(g -> has(o, "genre_list", g)))
                && noGenre.stream().noneMatch(g -> has(o, "genre_list", g)) && !noRating.contains(s(o, "child_protection_rating"))
                && (rating.isEmpty() || rating.contains(s(o, "child_protection_rating")));   // the phone's Movies rating filter
        // the kind asked: movies (the data's "Movie" genre), a series' episodes, sports, clips, live airings; any other or none: all
        String kind = r.q("recommendation_type");
        Predicate<JsonObject> kindOk = o -> kind == null || switch (kind) {
            case "movie" -> has(o, "genre_list", "Movie");
            case "series", "tvshow", "tvshow_last_airing" -> o.has("series_id");
            case "sport" -> has(o, "genre_list", "Sports");
            case "clip" -> "clip".equals(s(o, "type"));
            case "live" -> o.has("program_id");
            default -> true;
        };
        List<JsonObject> list = new ArrayList<>();
        all(vod, v -> !seen.contains(s(v, "vod_id")) && genreOk.test(v) && kindOk.test(v)).stream()
                .sorted(Comparator.comparingInt((JsonObject v) -> -v.get("popularity").getAsInt())).forEach(v -> list.add(content("vod", v)));
        all(programs, p -> !seen.contains(s(p, "program_id")) && genreOk.test(p) && kindOk.test(p)
                && p.get("start_time").getAsLong() <= now() && p.get("end_time").getAsLong() > now()).forEach(p -> list.add(content("program", p)));
        if (r.q("start_index") != null) r.q.put("offset", r.q("start_index"));
        return wrap("recommendations", page(list, r), list.size());
    }

    private static boolean isCompleted(JsonObject rc) {
        return percent(rc) >= 95;
    }

    private static long percent(JsonObject rc) {
        long duration = Math.max(1, rc.get("duration").getAsLong());
        return Math.min(100, rc.get("current_stream_position").getAsLong() * 100 / duration);
    }

    private JsonObject recentOut(JsonObject rc) {
        JsonObject o = rc.deepCopy();
        o.remove("updated_offset_min");
        o.addProperty("completed", isCompleted(rc));
        o.addProperty("percent_completed", percent(rc));
        // the time the app gave it (milliseconds, as RecentsHelper writes it and Watch Next reads it), else when it was kept
        if (!rc.has("creation_time")) o.addProperty("creation_time", rc.get("updated_at").getAsLong() * 1000);
        JsonObject item = find(vod, "vod_id", s(rc, "ref_id"));
        if (item == null) item = find(programs, "program_id", s(rc, "ref_id"));
        if (item != null) {
            o.add(s(rc, "ref_type"), item);
            for (String k : List.of("series_id", "shared_ref_id")) if (item.has(k) && !o.has(k)) o.add(k, item.get(k));
        }
        return o;
    }

    private JsonObject getRecents(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        String cat = r.q("category"), type = r.q("ref_type"), completed = r.q("completed"), startId = r.q("start_id");
        List<JsonObject> list = all(recents(pid), rc -> (cat == null || cat.equals(s(rc, "category")))
                && (type == null || type.equals(s(rc, "ref_type")))
                && (completed == null || Boolean.parseBoolean(completed) == isCompleted(rc)))
                .stream().sorted(Comparator.comparingLong((JsonObject rc) -> -rc.get("updated_at").getAsLong())).toList();
        if (startId != null) {
            int i = list.indexOf(find(arr(list), "recent_id", startId));
            list = i < 0 ? List.of() : list.subList(i, list.size());
        }
        return recentsAnswer(page(list, r).stream().map(this::recentOut).toList(), list.size());
    }

    private JsonObject recentsHistory(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        Set<String> ids = csv(r.q("recent_id_list"));
        List<JsonObject> list = all(recents(pid), rc -> ids.isEmpty() || ids.contains(s(rc, "recent_id")) || ids.contains(s(rc, "ref_id")))
                .stream().map(this::recentOut).toList();
        return recentsAnswer(list, list.size());
    }

    /** Recents under both keys the app reads them by: the platform's RecentList and the prefs API's RecentsResponse. */
    private static JsonObject recentsAnswer(List<JsonObject> items, int total) {
        JsonObject o = wrap("recents", items, total);
        o.add("recentlist_items", arr(items));
        return o;
    }

    private Object postRecents(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        JsonArray in = r.body.isJsonArray() ? r.body.getAsJsonArray()
                : r.obj().has("recents") ? r.obj().getAsJsonArray("recents")
                : r.obj().has("recentlist_items") ? r.obj().getAsJsonArray("recentlist_items") : arr(List.of(r.obj()));
        for (JsonElement e : in) {
            JsonObject rc = e.getAsJsonObject().deepCopy();
            String ref = s(rc, "ref_id", "content_id", "program_id", "vod_id");
            if (ref == null) throw new Fail(400, "invalid_recent", "ref_id is required");
            JsonObject old = all(recents(pid), x -> ref.equals(s(x, "ref_id")) && Objects.equals(s(rc, "ref_type"), s(x, "ref_type")))   // one recent per item of a type (a movie and its shared ref share the id)
                    .stream().findFirst().orElse(null);
            if (old != null) recents(pid).remove(old);
            rc.addProperty("ref_id", ref);
            rc.addProperty("recent_id", old != null ? s(old, "recent_id") : newId("r"));
            if (!rc.has("current_stream_position") || s(rc, "current_stream_position").isEmpty()) rc.addProperty("current_stream_position", 0);
            if (!rc.has("duration") || s(rc, "duration").isEmpty()) rc.addProperty("duration", 1);
            rc.addProperty("updated_at", now());
            recents(pid).add(rc);
        }
        return null;
    }

    private Object deleteRecents(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        Set<String> ids = csv(r.p.containsKey("recent_id") ? r.p.get("recent_id") : r.q("recent_id", "recent_ids", "recent_id_list"));
        Set<String> refs = csv(r.q("ref_id", "ref_ids"));
        List<JsonObject> gone = all(recents(pid), rc -> (ids.isEmpty() && refs.isEmpty())
                || ids.contains(s(rc, "recent_id")) || ids.contains(s(rc, "ref_id")) || refs.contains(s(rc, "ref_id")));
        if (gone.isEmpty() && !(ids.isEmpty() && refs.isEmpty())) throw notFound("recent");
        gone.forEach(recents(pid)::remove);
        return null;
    }

    /** Settings are a map of name to value, per account or per profile. */
    private JsonObject settingsOf(Req r, boolean accountLevel) {
        profile(r.p.get("profile_id"));
        if (accountLevel) return account.getAsJsonObject("settings");
        JsonObject ps = account.getAsJsonObject("profile_settings");
        if (!ps.has(r.p.get("profile_id"))) ps.add(r.p.get("profile_id"), new JsonObject());
        return ps.getAsJsonObject(r.p.get("profile_id"));
    }

    /** Settings as the app's ProfileSettings reads and writes them: "settings", a list of name and value. */
    private JsonObject getSettings(Req r, boolean accountLevel) {
        Set<String> names = csv(r.q("name"));
        JsonArray list = new JsonArray();
        settingsOf(r, accountLevel).entrySet().stream().filter(en -> names.isEmpty() || names.contains(en.getKey())).forEach(en -> {
            JsonObject e = new JsonObject();
            e.addProperty("name", en.getKey());
            e.add("value", en.getValue());
            list.add(e);
        });
        JsonObject o = new JsonObject();
        o.add("settings", list);
        return o;
    }

    /** Takes settings as that list, or as a map of name to value; answers them all. */
    private JsonObject postSettings(Req r, boolean accountLevel) {
        JsonObject target = settingsOf(r, accountLevel);
        JsonElement in = r.obj().get("settings");
        if (in != null && in.isJsonObject()) in.getAsJsonObject().entrySet().forEach(en -> target.add(en.getKey(), en.getValue()));
        else if (in != null && in.isJsonArray()) in.getAsJsonArray().forEach(e -> target.add(s(e.getAsJsonObject(), "name"), e.getAsJsonObject().get("value")));
        else throw new Fail(400, "invalid_settings", "settings must be a list of name and value, or a map");
        r.q.remove("name");
        return getSettings(r, accountLevel);
    }

    private Object deleteSettings(Req r, boolean accountLevel) {
        JsonObject target = settingsOf(r, accountLevel);
        Set<String> names = csv(r.q("name", "names"));
        new ArrayList<>(target.keySet()).stream().filter(k -> names.isEmpty() || names.contains(k)).forEach(target::remove);
        return null;
    }

    // ---------------------------------------------------------------- recordings

    private String status(JsonObject rec, JsonObject program) {
        if (rec.has("deleted_at")) return "deleted";
        long end = program.get("end_time").getAsLong() + (rec.has("post_roll_duration") ? rec.get("post_roll_duration").getAsLong() : 0);
        if (rec.has("stopped_at")) end = Math.min(end, rec.get("stopped_at").getAsLong());
        if (now() < program.get("start_time").getAsLong()) return "scheduled";
        return now() < end ? "ongoing" : "completed";
    }

    private JsonObject recOut(JsonObject rec) {
        JsonObject p = program(s(rec, "program_id"));
        JsonObject o = rec.deepCopy();
        o.addProperty("recording_status", status(rec, p));
        o.addProperty("status", status(rec, p));
        o.addProperty("channel_id", s(p, "channel_id"));
        if (s(p, "series_id") != null) o.addProperty("series_id", s(p, "series_id"));
        o.addProperty("retain_this_recording", rec.has("retain") && rec.get("retain").getAsBoolean());
        o.addProperty("do_not_delete", rec.has("retain") && rec.get("retain").getAsBoolean());
        o.addProperty("delete_on_hold", rec.has("deleted_at") && rec.has("on_hold"));   // in the trash (a soft delete), until recovered or purged
        o.addProperty("id", s(rec, "recording_id"));
        o.addProperty("post_roll_duration", s(rec, "post_roll_duration"));
        for (String k : List.of("name", "description", "series_name", "shared_ref_id", "media_id", "child_protection_rating",
                "season_number", "genre_list", "start_time", "end_time", "category")) if (p.has(k)) o.add(k, p.get(k));
        o.add("recording_start_time", p.get("start_time"));
        o.add("sku_id", p.get("sku_ids"));   // the recording's stream: its channel's SKUs, its id, the recording URL template
        o.addProperty("rec_uid", s(rec, "recording_id"));
        o.addProperty("backend_channel_id", s(p, "channel_id"));
        o.addProperty("netpvr_shard_id", "shard-1");
        o.addProperty("media_class", "RECORDING");
        o.addProperty("recording_end_time", p.get("end_time").getAsLong() + (rec.has("post_roll_duration") ? rec.get("post_roll_duration").getAsLong() : 0));
        if (rec.has("created_at")) o.add("creation_time", rec.get("created_at"));
        if (rec.has("deleted_at")) o.add("soft_delete_time", rec.get("deleted_at"));
        o.add("program", p);
        return o;
    }

    /** The profile's recordings: single ones and the episodes its series recordings pick up. */
    private List<JsonObject> recordingsOf(String profileId, boolean withSeries, boolean withSingle) {
        List<JsonObject> out = new ArrayList<>();
        if (withSingle) all(recordings, x -> profileId.equals(s(x, "profile_id"))).forEach(x -> out.add(recOut(x)));
        if (withSeries) {
            for (JsonObject sr : all(seriesRecordings, x -> profileId.equals(s(x, "profile_id")))) {
                Set<String> chans = csv(s(sr, "channel_ids"));
                for (JsonObject p : all(programs, p -> s(sr, "series_id").equals(s(p, "series_id"))
                        && (chans.isEmpty() || chans.contains(s(p, "channel_id"))) && p.get("end_time").getAsLong() > sr.get("created_at").getAsLong())) {
                    if (out.stream().anyMatch(o -> s(p, "program_id").equals(s(o, "program_id")))) continue;
                    JsonObject rec = new JsonObject();
                    rec.addProperty("recording_id", s(sr, "series_recording_id") + "-" + s(p, "program_id"));
                    rec.addProperty("profile_id", profileId);
                    rec.addProperty("program_id", s(p, "program_id"));
                    rec.addProperty("recording_type", "series");
                    rec.add("post_roll_duration", sr.get("post_roll_duration"));
                    out.add(recOut(rec));
                }
            }
        }
        out.sort(Comparator.comparingLong(o -> o.getAsJsonObject("program").get("start_time").getAsLong()));
        return out;
    }

    private List<JsonObject> filterRecordings(List<JsonObject> list, Req r) {
        return filterRecordings(list, r, false);
    }

    /** {@code withHeld}: the recordings in the trash (soft deleted, held) are listed too, as the v5.3 summary lists them (delete_on_hold). */
    private List<JsonObject> filterRecordings(List<JsonObject> list, Req r, boolean withHeld) {
        Set<String> st = csv(r.q("status", "recording_status"));
        boolean withDeleted = Boolean.parseBoolean(r.q("include_deleted"));
        Set<String> pids = csv(r.q("programIds", "program_ids", "program_id"));
        Set<String> sids = csv(r.q("seriesIds", "series_ids", "series_id"));
        Set<String> refs = csv(r.q("sharedRefIds", "shared_ref_id"));
        String cat = r.q("category"), ch = r.q("channel_id");
        long from = time(r.q("start_time"), 0), to = time(r.q("end_time"), Long.MAX_VALUE);
        List<JsonObject> out = new ArrayList<>(list.stream().filter(o -> (st.isEmpty() ? withDeleted || withHeld && o.get("delete_on_hold").getAsBoolean() || !"deleted".equals(s(o, "status"))
                        : st.contains(s(o, "status")) || (withDeleted && "deleted".equals(s(o, "status"))))
                && (pids.isEmpty() || pids.contains(s(o, "program_id")))
                && (sids.isEmpty() || sids.contains(s(o, "series_id")))
                && (refs.isEmpty() || refs.contains(s(o, "shared_ref_id")))
                && (ch == null || ch.equals(s(o, "channel_id")))
                && o.get("end_time").getAsLong() > from && o.get("start_time").getAsLong() < to
                && (cat == null || has(o.getAsJsonObject("program"), "genre_list", cat))).toList());
        if ("desc".equalsIgnoreCase(r.q("orderBy"))) java.util.Collections.reverse(out);
        return out;
    }

    private JsonObject listRecordings(Req r, boolean series, boolean single) {
        String pid = r.p.get("profile_id");
        profile(pid);
        List<JsonObject> list = filterRecordings(recordingsOf(pid, series, single), r);
        return wrap("recording", list, list.size());
    }

    private JsonObject manageSingle(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        JsonObject in = r.obj();
        Set<String> pids = csv(r.q("program_id") != null ? r.q("program_id") : s(in, "program_id"));
        if (in.has("program_ids")) in.getAsJsonArray("program_ids").forEach(e -> pids.add(e.getAsString()));
        Set<String> rids = csv(s(in, "recording_id"));
        if (in.has("recording_ids")) in.getAsJsonArray("recording_ids").forEach(e -> rids.add(e.getAsString()));
        String st = r.q("action") != null ? r.q("action") : s(in, "recording_status");
        Map<String, String> byStatus = Map.of("deleted", "delete", "cancelled", "cancel", "canceled", "cancel", "stopped", "stop", "recovered", "undelete");
        String action = st == null || st.isEmpty() || st.startsWith("schedul") ? "create" : byStatus.getOrDefault(st.toLowerCase(Locale.ROOT), st.toLowerCase(Locale.ROOT));
        List<JsonObject> touched = new ArrayList<>();
        if (Set.of("create", "record", "schedule", "add").contains(action)) {
            if (pids.isEmpty()) throw new Fail(400, "invalid_recording", "program_id is required");
            if (usage(r).get("time_available").getAsLong() <= 0) throw new Fail(403, "quota_exceeded", "the recording storage is full");
            for (String id : pids) {
                JsonObject p = program(id);
                if (p.get("end_time").getAsLong() <= now()) throw new Fail(409, "program_ended", "program " + id + " has already ended");
                JsonObject rec = find(arr(all(recordings, x -> pid.equals(s(x, "profile_id")))), "program_id", id);
                if (rec == null) {
                    rec = new JsonObject();
                    rec.addProperty("recording_id", newId("rec"));
                    rec.addProperty("profile_id", pid);
                    rec.addProperty("program_id", id);
                    rec.addProperty("recording_type", "single");
                    rec.addProperty("post_roll_duration", s(in, "post_roll_duration") == null || s(in, "post_roll_duration").isEmpty()
                            ? 0 : Integer.parseInt(s(in, "post_roll_duration")));
                    rec.addProperty("created_at", now());
                    recordings.add(rec);
                }
                rec.remove("deleted_at");
                touched.add(rec);
            }
        } else {
            List<JsonObject> mine = all(recordings, x -> pid.equals(s(x, "profile_id"))
                    && (rids.contains(s(x, "recording_id")) || pids.contains(s(x, "program_id"))));
            if (mine.isEmpty()) throw notFound("recording");
            for (JsonObject rec : mine) {
                switch (action) {
                    case "delete" -> rec.addProperty("deleted_at", now());
                    case "soft_delete" -> {   // to the trash: held, listed with delete_on_hold until recovered or deleted for good
                        rec.addProperty("deleted_at", now());
                        rec.addProperty("on_hold", true);
                    }
                    case "cancel", "purge", "permanent_delete" -> recordings.remove(rec);
                    case "stop" -> rec.addProperty("stopped_at", now());
                    case "undelete", "recover", "restore" -> {
                        rec.remove("deleted_at");
                        rec.remove("on_hold");
                    }
                    case "update" -> {   // what the request gives: kept from deletion (do_not_delete), the post-roll
                        if (in.has("do_not_delete") && !in.get("do_not_delete").isJsonNull()) rec.addProperty("retain", in.get("do_not_delete").getAsBoolean());
                        if (s(in, "post_roll_duration") != null && !s(in, "post_roll_duration").isEmpty()) rec.addProperty("post_roll_duration", Integer.parseInt(s(in, "post_roll_duration")));
                    }
                    default -> throw new Fail(400, "invalid_action", "unknown action " + action);
                }
                touched.add(rec);
            }
        }
        List<JsonObject> out = touched.stream().filter(x -> recordings.contains(x)).map(this::recOut).toList();
        return out.size() == 1 ? out.get(0) : wrap("recording", out, out.size());
    }

    private Object deleteSingle(Req r) {
        r.q.put("action", "cancel");
        JsonObject in = new JsonObject();
        in.addProperty("program_id", r.q("program_ids", "programIds", "program_id"));
        in.addProperty("recording_id", r.q("recording_ids", "recording_id"));
        r.body = in;
        return manageSingle(r);
    }

    private JsonObject seriesRecordingOut(JsonObject sr) {
        JsonObject o = sr.deepCopy();
        JsonObject info = find(series, "series_id", s(sr, "series_id"));
        if (info != null) o.addProperty("series_name", s(info, "name"));
        if (info != null) o.addProperty("name", s(info, "name"));
        o.addProperty("id", s(sr, "series_recording_id"));
        o.addProperty("recording_status", "active");
        o.addProperty("post_roll_duration", s(sr, "post_roll_duration"));
        o.addProperty("channel_id", csv(s(sr, "channel_ids")).stream().findFirst().orElse(null));
        o.addProperty("is_series_across_all_channels", csv(s(sr, "channel_ids")).isEmpty());
        List<JsonObject> eps = recordingsOf(s(sr, "profile_id"), true, false).stream()
                .filter(x -> s(sr, "series_id").equals(s(x, "series_id"))).toList();
        o.add("episodes", arr(eps));
        return o;
    }

    private JsonObject createSeries(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        JsonObject in = r.obj();
        String sid = s(in, "series_id");
        if (sid == null || find(series, "series_id", sid) == null) throw notFound("series " + sid);
        JsonObject sr = all(seriesRecordings, x -> pid.equals(s(x, "profile_id")) && sid.equals(s(x, "series_id"))).stream().findFirst().orElse(null);
        if (sr == null) {
            sr = new JsonObject();
            sr.addProperty("series_recording_id", newId("srec"));
            sr.addProperty("profile_id", pid);
            sr.addProperty("series_id", sid);
            sr.addProperty("created_at", now());
            seriesRecordings.add(sr);
        }
        applySeriesOptions(sr, in);
        return seriesAnswer(sr);
    }

    /** A series create/update answer as the app's SeriesRecordingResponse reads it: the series, with one row per channel. */
    private JsonObject seriesAnswer(JsonObject sr) {
        JsonObject o = seriesRecordingOut(sr);
        List<String> chans = new ArrayList<>(csv(s(sr, "channel_ids")));
        if (chans.isEmpty()) chans.add(null);
        JsonArray infos = new JsonArray();
        for (String ch : chans) {
            JsonObject row = seriesRecordingOut(sr);
            row.remove("episodes");
            row.addProperty("channel_id", ch);
            JsonObject info = new JsonObject();
            info.addProperty("channel_id", ch);
            info.add("series_recording", row);
            infos.add(info);
        }
        o.add("series_recording_info", infos);
        return o;
    }

    /** Channels, extra time, repeats and keep-at-most, from the create/update/manage bodies. */
    private static void applySeriesOptions(JsonObject sr, JsonObject in) {
        JsonArray infos = in.has("create_series_channel_info") ? in.getAsJsonArray("create_series_channel_info")
                : in.has("update_series_channel_info") ? in.getAsJsonArray("update_series_channel_info")
                : in.has("series_channel_info") ? in.getAsJsonArray("series_channel_info") : null;
        Set<String> chans = new LinkedHashSet<>();
        if (infos != null) {
            for (JsonElement e : infos) {
                JsonObject ci = e.getAsJsonObject();
                if (s(ci, "channel_id") != null && !s(ci, "channel_id").isEmpty()) chans.add(s(ci, "channel_id"));
                if (ci.has("post_roll_duration")) sr.add("post_roll_duration", ci.get("post_roll_duration"));
                if (ci.has("allow_repeat_recording")) sr.add("allow_repeat_recording", ci.get("allow_repeat_recording"));
                if (ci.has("keep_at_most")) sr.add("keep_at_most", ci.get("keep_at_most"));
            }
        } else if (s(in, "channel_id") != null && !s(in, "channel_id").isEmpty()) {
            chans.add(s(in, "channel_id"));
        }
        if (!chans.isEmpty()) sr.addProperty("channel_ids", String.join(",", chans));
        for (String k : List.of("keep_at_most", "post_roll_duration", "allow_repeat_recording", "recording_devices"))
            if (in.has(k) && !(in.get(k).isJsonPrimitive() && in.get(k).getAsString().isEmpty())) sr.add(k, in.get(k));
        if (!sr.has("post_roll_duration")) sr.addProperty("post_roll_duration", 0);
    }

    private JsonObject updateSeries(Req r) {
        String pid = r.p.get("profile_id");
        String sid = s(r.obj(), "series_id");
        JsonObject sr = all(seriesRecordings, x -> pid.equals(s(x, "profile_id")) && s(x, "series_id").equals(sid)).stream().findFirst()
                .orElseThrow(() -> notFound("series recording " + sid));
        applySeriesOptions(sr, r.obj());
        return seriesAnswer(sr);
    }

    private JsonObject cancelSeries(Req r) {
        String pid = r.p.get("profile_id");
        String sid = r.q("series_id");
        String ch = r.q("channel_id");
        JsonObject sr = all(seriesRecordings, x -> pid.equals(s(x, "profile_id")) && s(x, "series_id").equals(sid)).stream().findFirst()
                .orElseThrow(() -> notFound("series recording " + sid));
        Set<String> chans = csv(s(sr, "channel_ids"));
        if (ch != null && chans.size() > 1) {
            chans.remove(ch);
            sr.addProperty("channel_ids", String.join(",", chans));
            return seriesRecordingOut(sr);
        }
        seriesRecordings.remove(sr);
        JsonObject o = seriesRecordingOut(sr);
        o.addProperty("cancelled", true);
        o.add("episodes", new JsonArray());
        return o;
    }

    private JsonObject manageSeries(Req r) {
        String action = r.q("action") == null ? "create" : r.q("action").toLowerCase(Locale.ROOT);
        if (Set.of("create", "record", "add").contains(action)) return createSeries(r);
        if (Set.of("update", "modify").contains(action)) return updateSeries(r);
        r.q.put("series_id", s(r.obj(), "series_id"));
        r.q.put("channel_id", s(r.obj(), "channel_id"));
        return cancelSeries(r);
    }

    private JsonObject listSeriesRecordings(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        Set<String> sids = csv(r.q("seriesIds", "series_ids"));
        List<JsonObject> list = all(seriesRecordings, x -> pid.equals(s(x, "profile_id")) && (sids.isEmpty() || sids.contains(s(x, "series_id"))))
                .stream().map(this::seriesRecordingOut).toList();
        if (Boolean.parseBoolean(r.q("excludeEpisodeRecordings"))) list.forEach(o -> o.remove("episodes"));
        return wrap("series_recordings", list, list.size());
    }

    private JsonObject retain(Req r) {
        String pid = r.p.get("profile_id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : r.obj().getAsJsonArray("retain_single_recording_request")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject rec = all(recordings, x -> pid.equals(s(x, "profile_id")) && s(q, "program_id").equals(s(x, "program_id")))
                    .stream().findFirst().orElseThrow(() -> notFound("recording of " + s(q, "program_id")));
            rec.addProperty("retain", q.get("retain_this_recording").getAsBoolean());
            out.add(recOut(rec));
        }
        return wrap("recording", out, out.size());
    }

    /** The profile's recording storage in the app's RecordingUsageSummary shape: minutes allotted, used, available, kept, in the trash. */
    private JsonObject usage(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        long used = 0, kept = 0, trash = 0;
        for (JsonObject o : recordingsOf(pid, true, true)) {
            JsonObject p = o.getAsJsonObject("program");
            long start = p.get("start_time").getAsLong(), len = Math.max(0, Math.min(p.get("end_time").getAsLong(), now()) - start);
            switch (s(o, "status")) {
                case "completed", "ongoing" -> {
                    used += len;
                    if (o.get("retain_this_recording").getAsBoolean()) kept += len;
                }
                case "deleted" -> trash += len;
                default -> { }
            }
        }
        long total = account.get("recording_quota_minutes").getAsLong();
        JsonObject u = new JsonObject();
        u.addProperty("time_alloted", total);
        u.addProperty("time_used", used / 60);
        u.addProperty("time_available", Math.max(0, total - used / 60));
        u.addProperty("time_used_by_dnd_recordings", kept / 60);
        u.addProperty("time_used_by_trash_can_recordings", trash / 60);
        return u;
    }

    private JsonObject programRecording(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        JsonObject p = program(r.p.get("program_id"));
        JsonObject o = new JsonObject();
        o.add("program", p);
        JsonObject rec = recordingsOf(pid, true, true).stream().filter(x -> s(p, "program_id").equals(s(x, "program_id"))).findFirst().orElse(null);
        o.add("recording", rec);
        JsonObject sr = s(p, "series_id") == null ? null : all(seriesRecordings, x -> pid.equals(s(x, "profile_id"))
                && s(p, "series_id").equals(s(x, "series_id"))).stream().findFirst().orElse(null);
        o.add("series_recording", sr);
        o.addProperty("recordable", p.get("end_time").getAsLong() > now());
        return o;
    }

    private JsonObject summaryV53(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        List<JsonObject> list = filterRecordings(recordingsOf(pid, true, true), r, true);
        int from = r.q("nextPageCursor") == null ? 0 : Integer.parseInt(r.q("nextPageCursor"));
        int size = 50;
        JsonObject o = wrap("recording", list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())), list.size());
        o.addProperty("nextPageCursor", from + size < list.size() ? String.valueOf(from + size) : "");
        return o;
    }

    private JsonObject catchup(Req r) {
        Set<String> chans = csv(r.q("channel_ids", "channel_id", "channels"));
        Set<String> ids = new LinkedHashSet<>();   // program_ids: program ids, or channel:program pairs
        for (String pair : csv(r.q("program_ids"))) ids.add(pair.substring(pair.indexOf(':') + 1));
        long end = r.q("start_time") == null ? now() : Math.min(now(), Long.parseLong(r.q("start_time")) + Long.parseLong(r.q("timeslice") == null ? "86400" : r.q("timeslice")));
        long start = r.q("start_time") == null ? now() - 86400 : Long.parseLong(r.q("start_time"));
        // the listing offers ended airings; asked by program id, an airing on air now is offered too (played from its start)
        List<JsonObject> list = all(programs, p -> p.get(ids.isEmpty() ? "end_time" : "start_time").getAsLong() <= end && p.get("start_time").getAsLong() >= start
                && (chans.isEmpty() || chans.contains(s(p, "channel_id"))) && (ids.isEmpty() || ids.contains(s(p, "program_id")))
                && find(channels, "channel_id", s(p, "channel_id")).get("is_catchup_enabled").getAsBoolean())
                .stream().sorted(Comparator.comparingLong((JsonObject p) -> -p.get("start_time").getAsLong())).map(p -> {
                    JsonObject o = p.deepCopy();
                    o.addProperty("catchup_available", true);
                    // played as a recording of its channel's media (the recording URL template), as the recordings answer it
                    o.addProperty("media_class", "RECORDING");
                    o.addProperty("netpvr_shard_id", "shard-1");
                    JsonObject media = new JsonObject();
                    media.addProperty("media_id", s(p, "media_id"));
                    media.addProperty("media_class", "RECORDING");
                    JsonArray medias = new JsonArray();
                    medias.add(media);
                    o.add("media", medias);
                    return o;
                }).toList();
        return wrap("programs", page(list, r), list.size());
    }

    // ---------------------------------------------------------------- aggregator, operators, alerts

    /** The asset count of a tile list's carousel: all its items, listed by the stand-in even for an app-built row. */
    private static final int TILE_ITEMS = Integer.MAX_VALUE - 1;

    private JsonObject carousel(String name, String profileId, Req r, int assetCount) {
        JsonObject def = find(aggregator.getAsJsonArray("carousels"), "name", name);
        if (def == null) throw notFound("carousel " + name);
        String genre = s(def, "genre");
        Set<String> nets = csv(r.q("provider_networks", "network"));   // a network's page: only what airs on the network's channels
        Predicate<JsonObject> g = o -> (genre == null || has(o, "genre_list", genre))
                && (nets.isEmpty() || find(channels, "channel_id", s(o, "channel_id")) != null
                    && nets.contains(s(find(channels, "channel_id", s(o, "channel_id")), "network_id")));
        List<JsonObject> items = new ArrayList<>();
        switch (s(def, "source")) {
            case "on_now" -> all(programs, p -> g.test(p) && p.get("start_time").getAsLong() <= now() && p.get("end_time").getAsLong() > now())
                    .forEach(p -> items.add(content("program", p)));
            case "upcoming" -> all(programs, p -> g.test(p) && p.get("end_time").getAsLong() > now())
                    .forEach(p -> items.add(content("program", p)));
            case "vod" -> all(vod, v -> g.test(v) && (s(def, "type") == null || s(def, "type").equals(s(v, "type")))).stream()
                    .sorted(Comparator.comparingInt((JsonObject v) -> -v.get("popularity").getAsInt())).forEach(v -> items.add(content("vod", v)));
            case "series" -> all(series, g).forEach(x -> items.add(content("series", x)));
            case "channels" -> all(channels, c -> true).forEach(c -> items.add(content("channel", channelOut(c))));
            case "networks" -> networks(new Req()).getAsJsonArray("networks").forEach(n -> {   // a network tile opens its page
                JsonObject net = n.getAsJsonObject().deepCopy();
                net.addProperty("network", s(net, "id"));
                items.add(content("network", net));
            });
            case "recordings" -> recordingsOf(profileId, true, true).stream().filter(x -> "completed".equals(s(x, "status")))
                    .forEach(x -> items.add(content("program", x.getAsJsonObject("program"))));
            case "recents" -> getRecentsFor(profileId).forEach(rc -> {
                JsonObject item = find(vod, "vod_id", s(rc, "ref_id"));
                if (item != null && !isCompleted(rc)) items.add(content("vod", item));
            });
            default -> throw new Fail(500, "bad_data", "unknown carousel source " + s(def, "source"));
        }
        // the row's shared references (a title's airings and videos together), as the shared-ref details answer them
        if (def.has("shared_refs")) def.getAsJsonArray("shared_refs").forEach(id -> {
            Req ref = new Req();
            ref.q.put("ids", id.getAsString());
            sharedRefDetails(ref).getAsJsonArray("shared_refs").forEach(x -> items.add(content("sharedRef", x.getAsJsonObject())));
        });
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("totalCount", String.valueOf(items.size()));
        // The app's carousel path: the aggregator flow that loads more of it, the carousel's name and the query it was
        // asked with (a network page's carousel loads more of that network: PCDPathResolver sends the path's query);
        // a row the app builds itself (an "app:" path PCDPathResolver names, e.g. app:resume_watching) comes without content.
        String appPath = assetCount == TILE_ITEMS ? null : s(def, "app_path");
        c.addProperty("path", appPath != null ? appPath : "getCarouselDetails:" + name + (r.q("network") == null ? "" : "?network=" + r.q("network")));
        JsonObject meta = new JsonObject();
        meta.addProperty("title", s(def, "title"));
        // The PCD screens' display flags (CarouselHelper): the template, and from the row's elements its title and its
        // trailing "See More" call to action, as text ("true"/"false").
        if (s(def, "template") != null) meta.addProperty("template", s(def, "template"));
        List<String> elements = List.of(String.valueOf(s(def, "template_elements")).split(","));
        meta.addProperty("showTitle", String.valueOf(elements.contains("title")));
        meta.addProperty("showSeeMore", String.valueOf(elements.contains("call_to_action")));
        c.add("metadata", meta);
        c.addProperty("cache_max_age", 300);
        c.add("content", arr(appPath != null ? List.of() : page(items, r).stream().limit(assetCount).toList()));
        c.addProperty("queryId", UUID.nameUUIDFromBytes((profileId + name).getBytes(StandardCharsets.UTF_8)).toString());
        return c;
    }

    private List<JsonObject> getRecentsFor(String profileId) {
        return all(recents(profileId), x -> true).stream().sorted(Comparator.comparingLong((JsonObject rc) -> -rc.get("updated_at").getAsLong())).toList();
    }

    private JsonObject screen(Req r) {
        String pid = r.p.get("profileId");
        profile(pid);
        JsonObject def = find(aggregator.getAsJsonArray("screens"), "name", r.p.get("screen_name"));
        if (def == null) throw notFound("screen " + r.p.get("screen_name"));
        List<String> names = def.getAsJsonArray("carousels").asList().stream().map(JsonElement::getAsString).toList();
        int from = r.q("page_cursor") == null ? 0 : Integer.parseInt(r.q("page_cursor"));
        int len = r.q("length") == null ? names.size() : Integer.parseInt(r.q("length"));
        int assets = r.q("asset_count") == null ? Integer.MAX_VALUE : Integer.parseInt(r.q("asset_count"));
        Req inner = new Req();
        if (r.q("network") != null) inner.q.put("network", r.q("network"));   // a PCD network screen: its carousels of that network
        List<JsonObject> cs = new ArrayList<>();
        for (String n : names.subList(Math.min(from, names.size()), Math.min(from + len, names.size()))) {
            JsonObject c = carousel(n, pid, inner, assets);
            if (c.getAsJsonArray("content").size() > 0 || s(c, "path").startsWith("app:")) cs.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", s(def, "name"));
        o.add("carousels", arr(cs));
        o.addProperty("pageCursor", from + len < names.size() ? String.valueOf(from + len) : "");
        o.addProperty("queryId", UUID.randomUUID().toString());
        return o;
    }

    /** A carousel as the aggregator's tile list: Tiles with one Tile per item. */
    private JsonObject tiles(String carouselName, String profileId, String networks) {
        Req inner = new Req();
        if (networks != null) inner.q.put("provider_networks", networks);
        JsonObject c = carousel(carouselName, profileId, inner, TILE_ITEMS);
        JsonObject t = new JsonObject();
        t.addProperty("id", carouselName);
        t.addProperty("tile_name", s(c.getAsJsonObject("metadata"), "title"));
        JsonObject def = find(aggregator.getAsJsonArray("carousels"), "name", carouselName);
        t.addProperty("tile_query", s(def, "source"));
        // The row's template (how its cards look) is an extended metadata attribute of the tile group.
        // Which elements the row shows (its title, a trailing "See More" call to action) is one too.
        JsonArray meta = new JsonArray();
        for (String k : List.of("template", "template_elements")) {
            if (s(def, k) == null) continue;
            JsonObject m = new JsonObject();
            m.addProperty("field_name", k);
            m.addProperty("field_value", s(def, k));
            meta.add(m);
        }
        t.add("extended_metadata_attributes", meta);
        JsonArray items = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("content")) {
            String type = s(e.getAsJsonObject(), "ref_type");
            JsonObject item = e.getAsJsonObject().getAsJsonObject(type);
            JsonObject tile = new JsonObject();
            tile.addProperty("id", s(item, "id"));
            tile.addProperty("name", s(item, "name"));
            tile.addProperty("tile_name", s(item, "name"));
            tile.addProperty("ref_type", "sharedRef".equals(type) ? "shared_ref" : type);
            tile.addProperty("ref_id", s(item, "id"));
            tile.addProperty("action", "program".equals(type) ? "play" : "details");
            for (String k : List.of("description", "network", "year", "child_protection_rating", "duration", "genre_list"))
                if (item.has(k)) tile.add(k, item.get(k));
            if (item.has("category")) {   // the tile's genres name the item's guide category too (ContentDataMapper.fromTile)
                JsonArray genres = item.has("genre_list") ? item.getAsJsonArray("genre_list").deepCopy() : new JsonArray();
                genres.addAll(item.getAsJsonArray("category"));
                tile.add("genre_list", genres);
            }
            JsonObject ch = find(channels, "channel_id", s(item, "channel_id"));
            if (ch != null) tile.add("channel_number", ch.get("channel_number"));
            items.add(tile);
        }
        t.add("tile_items", items);
        return t;
    }

    private JsonObject tileList(Req r, List<String> names) {
        // the profile the request names (its token, else the profile header the app sends once a profile is active), else the admin
        String named = caller(r);
        if (named == null) named = r.h.get("x-symerex-profile-id");
        String pid = find(account.getAsJsonArray("profiles"), "profile_id", named) != null ? named
                : s(profiles().stream().filter(StubServer::isAdmin).findFirst().orElse(profiles().get(0)), "profile_id");
        // A later page starts at the next_tile_id that the page before it named.
        int from = r.q("next_tile_id") == null ? 0 : Math.max(0, names.indexOf(r.q("next_tile_id")));
        List<String> shown = page(names.subList(from, names.size()), r);
        JsonObject o = wrap("tiles", shown.stream().map(n -> tiles(n, pid, r.q("provider_networks"))).toList(), names.size());
        int next = names.indexOf(shown.isEmpty() ? null : shown.get(shown.size() - 1)) + 1;
        o.addProperty("next_tile_id", next > 0 && next < names.size() ? names.get(next) : null);
        return o;
    }

    private List<String> screenCarousels(String screen) {
        JsonObject def = find(aggregator.getAsJsonArray("screens"), "name", screen);
        if (def == null) throw notFound("screen " + screen);
        return def.getAsJsonArray("carousels").asList().stream().map(JsonElement::getAsString).toList();
    }

    private JsonObject scheduledEpisodes(Req r) {
        String pid = r.p.get("profile_id");
        profile(pid);
        Set<String> sids = csv(r.q("series_ids"));
        List<JsonObject> list = recordingsOf(pid, true, false).stream()
                .filter(x -> "scheduled".equals(s(x, "status")) && (sids.isEmpty() || sids.contains(s(x, "series_id")))).map(x -> {
                    JsonObject e = new JsonObject();
                    for (String k : List.of("program_id", "series_id", "channel_id", "shared_ref_id", "name")) e.add(k, x.get(k));
                    e.add("program_start_time", x.get("start_time"));
                    e.add("program_end_time", x.get("end_time"));
                    return e;
                }).toList();
        return wrap("scheduled_episode", list, list.size());
    }

    // ---------------------------------------------------------------- start-up configuration, vending

    /** "1.10.2" against "1.9": compares the dotted numbers one by one. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** allow, forced_upgrade (below the minimum; the app's upgrade screen then offers no "later") or shutdown (below the shutdown version), for the app version asked about. */
    private JsonObject upgradeCheck(Req r) {
        String version = r.q("app_version");
        if (version == null) throw new Fail(400, "invalid_request", "app_version is required");
        JsonObject u = config.getAsJsonObject("upgrade");
        JsonObject o = new JsonObject();
        o.addProperty("action", compareVersions(version, s(u, "shutdown_below")) < 0 ? "shutdown"
                : compareVersions(version, s(u, "min_version")) < 0 ? "forced_upgrade" : "allow");
        boolean newer = compareVersions(version, s(u, "latest_version")) < 0;
        // an allowed version gets the store url only when a newer one is offered (the app's optional upgrade prompt)
        if (newer || !"allow".equals(o.get("action").getAsString())) o.addProperty("url", s(u, "url"));
        if (newer) o.addProperty("message", s(u, "message"));
        return o;
    }

    /**
     * A dictionary by its source name; the app's start asks for "dictionary_LANGUAGE.json" (its source already ends
     * in .json), answered with the strings, the one language the data holds.
     */
    private JsonElement dictionary(String source) {
        String name = source.replaceFirst("\\.json$", "");
        JsonObject d = config.getAsJsonObject("dictionary");
        if (d.has(name)) return d.get(name);
        if (name.startsWith("dictionary_")) return d.get("strings");
        throw notFound("dictionary " + source);
    }

    private JsonElement configEntry(String section, String key) {
        JsonElement e = config.getAsJsonObject(section).get(key);
        if (e == null) throw notFound(section + " " + key);
        return e;
    }

    private JsonObject alertsOf(Req r) {
        String type = r.p.get("type");
        String region = r.q("region") == null ? s(location(), "region") : r.q("region");
        Set<String> fips = csv(r.q("fips_code", "fips_codes", "fips"));
        List<JsonObject> list = all(alerts, a -> type.equals(s(a, "type"))
                && (fips.isEmpty() ? has(a, "regions", region) : fips.stream().anyMatch(c -> has(a, "fips_codes", c)))).stream().map(a -> {
            long start = started + a.get("start_offset_min").getAsLong() * 60;
            JsonObject o = a.deepCopy();
            o.addProperty("start_time", start);
            o.addProperty("end_time", start + a.get("duration_min").getAsLong() * 60);
            o.remove("start_offset_min");
            o.remove("duration_min");
            return o;
        }).filter(o -> o.get("start_time").getAsLong() <= now() && o.get("end_time").getAsLong() > now()).toList();
        return wrap("alerts", list, list.size());
    }

    // ---------------------------------------------------------------- the route table

    private void routes() {
        String id = "identity/v5/oauth2/{cpv}/";
        route("POST", id + "tokens.json", this::signIn);
        route("POST", id + "authorization_code.json", this::authCode);
        route("POST", id + "switch/{fromProfileId}/{toProfileId}/tokens.json", this::switchProfile);
        route("POST", id + "{profileId}/account/pin/validate/tokens.json", this::pinTokens);
        route("GET", id + "ip/tokens.json", r -> {   // sign-in by address: only from the account's home addresses
            if (!has(location(), "home_ips", r.ip())) throw new Fail(401, "invalid_grant", "not at home");
            return token(s(profiles().stream().filter(StubServer::isAdmin).findFirst().orElse(profiles().get(0)), "profile_id"));
        });
        route("GET", id + "userinfo.json", r -> {
            JsonObject o = out(profile(requireCaller(r)));
            o.addProperty("billing_id", s(account, "account_id"));
            return o;
        });
        route("POST", id + "logout.json", r -> {
            String t = String.valueOf(r.h.get("authorization")).replaceFirst("(?i)^bearer\\s+", "").trim();
            if (tokens.remove(t) == null) throw new Fail(401, "invalid_token", "missing or unknown access token");
            return null;
        });
        route("GET", id + "{profileId}/network_change/tokens.json", r -> {
            if (!r.p.get("profileId").equals(requireCaller(r))) throw new Fail(403, "forbidden", "token belongs to another profile");
            return token(r.p.get("profileId"));
        });

        String acc = "core/v5/accounts/{cpv}/";
        route("POST", acc + "profiles.json", this::registerProfile);
        route("GET", acc + "profiles/{partner_profile_id}.json", r -> out(profile(r.p.get("partner_profile_id"))));
        route("POST", acc + "{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json", r -> role(r, true));
        route("DELETE", acc + "{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json", r -> role(r, false));
        route("POST", acc + "{loggedInProfileId}/profiles/{profileIdToUpdate}/parental_controls.json", this::setParental);
        route("POST", acc + "{loggedInProfileId}/profiles/{profileIdToUpdate}/pin.json", this::updateProfilePin);
        route("POST", acc + "{profileIdToValidate}/pin/validate.json", this::validateProfilePin);
        route("POST", acc + "{loggedInProfileId}/profiles.json", this::updateProfile);
        route("GET", acc + "{loggedInProfileId}/profiles.json", this::listProfiles);
        route("DELETE", acc + "{loggedInProfileId}/profiles.json", this::deleteProfile);
        route("PUT", acc + "{profile_id}/account/pin.json", this::updateAccountPin);
        route("PUT", acc + "{profile_id}/account/parental_control.json", this::updateAccountParental);
        route("PUT", acc + "{profile_id}/account.json", this::updateAccount);
        route("GET", acc + "{profile_id}/devices/stat.json", this::deviceStats);
        route("GET", acc + "{profile_id}/devices/{native_device_id}/status.json", this::deviceStatus);
        route("POST", acc + "{profile_id}/devices.json", this::addDevice);
        route("GET", acc + "{profile_id}/devices.json", r -> wrap("devices", all(devices(), x -> true), devices().size()));
        route("DELETE", acc + "{profile_id}/devices.json", this::removeDevice);
        route("PUT", acc + "{profile_id}/{partnerName}/account.json", r -> partnerKey(r, true));
        route("GET", acc + "{profile_id}/{partnerName}/account.json", r -> partnerKey(r, false));
        route("DELETE", acc + "{profile_id}/{partnerName}/account.json", r -> {
            partnerKey(r, false);
            partnerAccounts.remove(r.p.get("profile_id") + "/" + r.p.get("partnerName"));
            return null;
        });

        String plat = "platform/v5/accounts/{cpv}/";
        route("GET", plat + "profiles.json", r -> {
            List<JsonObject> list = s(account, "email").equalsIgnoreCase(r.q("email")) ? profiles().stream().map(this::out).toList() : List.of();
            return wrap("profiles", list, list.size());
        });
        route("GET", plat + "search.json", r -> {
            boolean match = r.q("test_account_type") == null || r.q("test_account_type").equals(s(account, "test_account_type"));
            JsonObject a = new JsonObject();
            a.addProperty("account_id", s(account, "account_id"));
            a.addProperty("email", s(account, "email"));
            return wrap("accounts", match ? List.of(a) : List.of(), match ? 1 : 0);
        });
        route("GET", plat + "{profile_id}/devices.json", r -> wrap("devices", all(devices(), x -> true), devices().size()));
        route("DELETE", plat + "{profile_id}/devices.json", this::removeDevice);

        String prefs = "core/v5.1/prefs/{cpv}/{profile_id}/";
        route("GET", prefs + "account/settings.json", r -> getSettings(r, true));
        route("POST", prefs + "account/settings.json", r -> postSettings(r, true));
        route("DELETE", prefs + "account/settings.json", r -> deleteSettings(r, true));
        route("GET", prefs + "settings.json", r -> getSettings(r, false));
        route("POST", prefs + "settings.json", r -> postSettings(r, false));
        route("DELETE", prefs + "settings.json", r -> deleteSettings(r, false));
        route("GET", prefs + "recents/history.json", this::recentsHistory);
        route("GET", prefs + "recents.json", this::getRecents);
        route("POST", prefs + "recents.json", this::postRecents);
        route("DELETE", prefs + "recents.json", this::deleteRecents);
        route("DELETE", prefs + "recents/{recent_id}.json", this::deleteRecents);

        route("GET", "core/v5/{cpv}/dma.json", r -> {   // by the zip asked for, else the account's own zip
            String zip = r.q("zip") != null ? r.q("zip") : s(location(), "zipcode");
            JsonObject dma = all(account.getAsJsonArray("dmas"), d -> has(d, "zipcodes", zip)).stream().findFirst()
                    .orElseThrow(() -> notFound("DMA of zip " + zip));
            JsonObject o = dma.deepCopy();
            o.remove("zipcodes");
            o.addProperty("dma", s(dma, "dma_name"));
            o.addProperty("zipcode", zip);
            return o;
        });
        route("HEAD", "core/v5/location/{cpv}/geofence.json", r -> {
            if (!location().get("in_geofence").getAsBoolean()) throw new Fail(403, "geofenced", "outside the service area");
            return new JsonObject();
        });
        route("GET", "core/v1/location/{cpv}/ip_address", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("ip_address", r.ip());
            return o;
        });
        route("GET", "core/v5/session/{cpv}/current/profile.json", r -> out(profile(requireCaller(r))));
        route("GET", "core/v5/session/{cpv}/{profile_id}/{ip_address}/verify.json", this::verifyIp);
        route("POST", "core/v5/presence/{cpv}/presence-events.json", r -> {
            String dev = s(r.obj(), "device_id");
            if (dev == null) throw new Fail(400, "invalid_event", "device_id is required");
            presence.put(dev, now());
            return null;
        });
        route("GET", "core/v5/presence/{cpv}/profile/{profile_id}/connected-devices.json", r -> {
            profile(r.p.get("profile_id"));
            List<JsonObject> list = all(devices(), d -> (presence.getOrDefault(s(d, "device_id"), 0L) > now() - 600 ? Long.MAX_VALUE : presence.getOrDefault(s(d, "native_device_id"), 0L)) > now() - 600);
            return wrap("devices", list, list.size());
        });
        route("POST", "core/v5/stream_sessions/{cpv}/{profile_id}/{ref_type}/{action}.json", this::streamAction);
        String bo = "core/v5.2/blackout/policies/";
        route("PUT", bo + "{channel}/remove.json", r -> {
            String ch = r.p.get("channel");
            JsonObject c = find(channels, "channel_id", ch);
            String call = c != null ? s(c, "call_sign") : ch;
            if (!blackouts.asList().removeIf(b -> call.equals(s(b.getAsJsonObject(), "call_sign")))) throw notFound("blackout policy for " + ch);
            return null;
        });
        route("GET", bo + "{contentProvider}/range.json", r -> arr(policies(b -> r.p.get("contentProvider").equals(s(b, "content_provider")), r)));
        route("GET", bo + "{cpv}/{call_sign}/range.json", r -> arr(policies(b -> r.p.get("call_sign").equals(s(b, "call_sign")), r)));
        route("GET", bo + "{cpv}/{call_sign}.json", r -> arr(policies(b -> r.p.get("call_sign").equals(s(b, "call_sign")), r)));

        String v53 = "core/v5.3/recording/{cpv}/";
        route("GET", v53 + "recordings/{profile_id}/summary.json", this::summaryV53);
        route("GET", v53 + "recordings/{profile_id}/detail/{program_id}.json", r -> {
            profile(r.p.get("profile_id"));
            return recordingsOf(r.p.get("profile_id"), true, true).stream().filter(x -> r.p.get("program_id").equals(s(x, "program_id")))
                    .findFirst().orElseThrow(() -> notFound("recording of " + r.p.get("program_id")));
        });
        // v5.3 hands the same list under series_recording_details (the app's SeriesRecordingDetailsResponse).
        route("GET", v53 + "seriesRecordings/{profile_id}/detail.json", r -> {
            JsonObject o = listSeriesRecordings(r);
            o.add("series_recording_details", o.remove("series_recordings"));
            return o;
        });

        route("POST", "admin/cache/evict/configManager.json", r -> null);
        route("GET", "admin/cache/evict/configManager.json", r -> null);
        route("POST", "admin/cache/evict/{cache_name}.json", r -> null);

        String lu = "guide/v5/lineup/{cpv}/{guide_provider}/";
        route("GET", lu + "network.json", this::networks);
        route("GET", lu + "persons.json", this::persons);
        route("GET", lu + "ondemand/series.json", this::seriesDetails);
        route("GET", lu + "ondemand/inventories.json", this::inventories);
        route("GET", lu + "{guideSource}/{resourceId}.json", this::lineup);
        route("GET", "guide/v5.1/lineup/series.json", this::seriesDetails);
        route("GET", "guide/v5.2/lineup/{cpv}/series/details.json", this::seriesDetails);
        route("GET", "guide/v5.1/lineup/{cpv}/shared_ref/details.json", this::sharedRefDetails);
        route("GET", "guide/v5.2/lineup/{cpv}/shared_ref/details.json", this::sharedRefDetails);
        route("GET", "guide/v5/program/{cpv}/{guide_provider}/programs.json", this::programsOnChannels);
        route("GET", "guide/v5/program/{cpv}/{guide_provider}/program/{program_id}.json", r -> program(r.p.get("program_id")));
        route("GET", "guide/v5/asset/channel/{media_id}.json", r -> {
            JsonObject c = find(channels, "media_id", r.p.get("media_id"));
            if (c == null) c = find(channels, "channel_id", r.p.get("media_id"));
            if (c == null) throw notFound("channel " + r.p.get("media_id"));
            JsonObject o = new JsonObject();
            o.addProperty("media_id", s(c, "media_id"));
            o.add("sku_ids", c.get("sku_ids"));
            return o;
        });
        for (String sp : List.of("guide/v5/search/{cpv}/{guide_provider}/", "guide/v5.1/search/{cpv}/", "guide/v5.2/search/{cpv}/")) {
            route("GET", sp + "search.json", this::search);
            route("GET", sp + "search/details.json", this::search);
            route("GET", sp + "search/suggest.json", this::suggest);
            route("GET", sp + "search/shared.json", this::searchShared);
            route("GET", sp + "search/shared/details.json", this::searchShared);
        }
        String rec = "guide/v5/recommendations/{cpv}/{guide_provider}/";
        route("GET", rec + "content.json", r -> recommend(r, null, r.q("content_id", "id")));
        route("GET", rec + "content/recommendation.json", r -> recommend(r, null, r.q("content_id", "id", "ref_id")));
        route("GET", rec + "{profile_id}/profile.json", r -> recommend(r, r.p.get("profile_id"), null));
        route("GET", rec + "profile/{profile_id}/recommendation.json", r -> recommend(r, r.p.get("profile_id"), null));
        String rec51 = "guide/v5.1/recommendations/{cpv}/";
        route("GET", rec51 + "popular.json", r -> recommend(r, null, null));
        route("GET", rec51 + "profile/{profile_id}/recommendation.json", r -> recommend(r, r.p.get("profile_id"), null));
        route("GET", rec51 + "profile/{profile_id}/content/{content_id}/recommendation.json",
                r -> recommend(r, r.p.get("profile_id"), r.p.get("content_id")));

        String gr = "guide/v5/recording/{cpv}/{guide-provider}/";
        route("GET", gr + "catchup/recording_details.json", this::catchup);
        route("GET", gr + "programs.json", r -> {
            Set<String> ids = csv(r.q("program_ids", "programIds", "ids"));
            List<JsonObject> list = all(programs, p -> ids.isEmpty() || ids.contains(s(p, "program_id")));
            return wrap("programs", list, list.size());
        });
        route("GET", gr + "{profile_id}/program/{program_id}.json", this::programRecording);
        route("GET", gr + "{profile_id}/usage_summary.json", this::usage);
        route("GET", gr + "{profile_id}/single.json", r -> listRecordings(r, false, true));
        route("POST", gr + "{profile_id}/single.json", this::manageSingle);
        route("DELETE", gr + "{profile_id}/single.json", this::deleteSingle);
        route("GET", gr + "{profile_id}/series.json", this::listSeriesRecordings);
        route("POST", gr + "{profile_id}/series.json", this::manageSeries);
        route("GET", gr + "{profile_id}/all.json", r -> listRecordings(r, true, true));
        String gr51 = "guide/v5.1/recording/{cpv}/";
        route("PUT", gr51 + "{profile_id}/single/retain.json", this::retain);
        route("POST", gr51 + "{guide-provider}/{profile_id}/series.json", this::createSeries);
        route("PUT", gr51 + "{guide-provider}/{profile_id}/series.json", this::updateSeries);
        route("DELETE", gr51 + "{guide-provider}/{profile_id}/series.json", this::cancelSeries);

        route("GET", "aggregator/v1/screens/{cpv}/{profileId}/{screen_name}.json", this::screen);
        route("GET", "aggregator/v1/carousels/{cpv}/{profileId}/{carousel_name}.json", r -> {
            profile(r.p.get("profileId"));
            return carousel(r.p.get("carousel_name"), r.p.get("profileId"), r, Integer.MAX_VALUE);
        });
        String tl = "aggregator/v1/tiles/{cpv}/";
        route("GET", tl + "featured.json", r -> tileList(r, screenCarousels("home")));
        route("GET", tl + "tile/{tile_id}.json", r -> tileList(r, List.of(r.p.get("tile_id"))));
        route("GET", tl + "{location}/{config_id}.json", r -> tileList(r, List.of(r.p.get("config_id"))));
        route("GET", "aggregator/v2/tile_lists/{cpv}/{tile_list_id}.json", r -> tileList(r, screenCarousels(r.p.get("tile_list_id"))));
        route("GET", "aggregator/v1/recordings/{cpv}/{profile_id}/scheduled_episodes.json", this::scheduledEpisodes);
        route("GET", "core/v5/upgrade/{cpv}/check.json", this::upgradeCheck);
        route("GET", "core/v5/upgrade/{cpv}/{product_group}/check.json", r -> {
            configEntry("product_groups", r.p.get("product_group"));
            return upgradeCheck(r);
        });
        route("GET", "core/v5/dictionary/{cpv}/{source}.json", r -> dictionary(r.p.get("source")));
        route("GET", "core/v5/templates/{cpv}/{type}.json", r -> {   // a media class's URL template, on this server
            // a media variant's template (a Harmonic media's artifact type as request_type) and the seek-thumbnail
            // templates (request_type thumbnails, thumbnail-list; type LIVE, VOD, RECORDING) are url_templates' TYPE_variant
            String type = r.p.get("type").toUpperCase(Locale.ROOT);
            if (r.q("request_type") != null && !"url".equals(r.q("request_type"))) {
                if (!config.getAsJsonObject("url_templates").has(type + "_" + r.q("request_type"))) throw notFound(r.q("request_type") + " template for " + r.p.get("type"));
                type = type + "_" + r.q("request_type");
            }
            JsonElement path = config.getAsJsonObject("url_templates").get(type);
            if (path == null) throw notFound("URL template for " + r.p.get("type"));
            JsonObject o = new JsonObject();
            o.addProperty("template", baseUrl + path.getAsString());
            return o;
        });
        // The media of the URL templates above, one for every title of a class (a VOD session fills no {MID}): an HLS
        // playlist of ten 1 s segments (a live one: hours of them) of AAC frames in ADTS (headers the player reads; nothing here decodes them).
        route("GET", "media/{class}/index.m3u8", r -> {
            if ("true".equals(r.q("initSession"))) {
                // the Harmonic origin's session init (what the ad-tracking SDK asks first): the session's own manifest
                // (this stream with its sessid) and its ad metadata URL, both relative to the stream
                String sessid = "hmm-" + UUID.randomUUID();
                StringBuilder query = new StringBuilder();
                r.q.forEach((k, v) -> { if (!"initSession".equals(k)) query.append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&'); });
                JsonObject init = new JsonObject();
                init.addProperty("manifestUrl", "index.m3u8?" + query + "sessid=" + sessid);
                init.addProperty("trackingUrl", "metadata?sessid=" + sessid);
                return init;
            }
            if (r.q("audio") != null) {
                // a template with audio=LANG,LANG (a stream with several audio languages): a master playlist whose variant
                // names video and audio codecs and takes its audio from one rendition a language, each this same media
                // (the playlist without audio=)
                StringBuilder query = new StringBuilder();
                r.q.forEach((k, v) -> { if (!"audio".equals(k)) query.append('&').append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)); });
                String media = "index.m3u8?" + (query.length() > 0 ? query.substring(1) : "");
                StringBuilder master = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n");
                String[] languages = r.q("audio").split(",");
                for (int i = 0; i < languages.length; i++)
                    master.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"").append(languages[i]).append("\",NAME=\"")
                            .append(languages[i]).append("\",AUTOSELECT=YES,DEFAULT=").append(i == 0 ? "YES" : "NO").append(",URI=\"").append(media).append("\"\n");
                master.append("#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.4d401e,mp4a.40.2\",AUDIO=\"audio\"\n").append(media).append('\n');
                return new Media("application/vnd.apple.mpegurl", master.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The HLS standard keeps EXT-X-ENDLIST and a VOD playlist type out of a live media
            // playlist, but here every class gets both. A live channel is therefore a finished
            // list of four hours of one-second segments.
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            // a live channel's stream runs on for hours (it does not end while a test watches it, as a channel never does)
            int segments = "live".equals(r.p.get("class")) ? 4 * 3600 : 10;
            // the wall-clock time of its first segment, as the live and catch-up players read positions: a live stream's
            // now, a recording's (a catch-up airing's) start (the template's start={STARTTIME}); VOD has none
            String start = "live".equals(r.p.get("class")) ? String.valueOf(now()) : r.q("start");
            if (start != null && start.matches("\\d+")) playlist.append("#EXT-X-PROGRAM-DATE-TIME:").append(Instant.ofEpochSecond(Long.parseLong(start))).append('\n');
            for (int i = 0; i < segments; i++) playlist.append("#EXTINF:1.0,\nsegment").append(i).append(".aac\n");
            return new Media("application/vnd.apple.mpegurl", playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        });
        route("GET", "media/{class}/{segment}.aac", r -> {
            int frame = 7 + 6;   // AAC LC, 48 kHz, stereo; the header's frame length includes itself
            byte[] adts = new byte[frame * 47];   // ~1 s of 1024-sample frames
            for (int i = 0; i < adts.length; i += frame) {
                byte[] h = {(byte) 0xFF, (byte) 0xF1, (byte) 0x4C, (byte) (0x80 | (frame >> 11)), (byte) (frame >> 3), (byte) ((frame & 7) << 5 | 0x1F), (byte) 0xFC};
                System.arraycopy(h, 0, adts, i, h.length);
            }
            return new Media("audio/aac", adts);
        });
        // A seek-preview thumbnail (the thumbnail templates above; the app names each frame: a vod frame number, a live or
        // recording frame's time in seconds): a small JPEG made here, its shade from the frame, for a title or channel of
        // the data and a quality of the client config's seek_thumbnail_quality.
        route("GET", "thumbnails/{class}/{mid}/{quality}/{frame}.jpeg", r -> {
            // {MID}: a title's or channel's media_id, a recording's channel
            String key = "recording".equals(r.p.get("class")) ? "channel_id" : "media_id";
            if (all("vod".equals(r.p.get("class")) ? vod : channels, o -> r.p.get("mid").equals(s(o, key))).isEmpty()) throw notFound("media " + r.p.get("mid"));
            if (!config.getAsJsonObject("client_config").getAsJsonObject("seek_thumbnail_quality").toString().contains('"' + r.p.get("quality") + '"')) throw notFound("quality " + r.p.get("quality"));
            if (!r.p.get("frame").matches("\\d+")) throw notFound("frame " + r.p.get("frame"));
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((Long.parseLong(r.p.get("frame")) % 360) / 360f, 0.6f, 0.8f));
            g.fillRect(0, 0, 160, 90);
            g.dispose();
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "jpeg", jpeg);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return new Media("image/jpeg", jpeg.toByteArray());
        });
        // An alert's audio (an alert whose audio_url is /media/alerts/ID.wav): one second of silence, 8 kHz 8-bit mono PCM.
        route("GET", "media/alerts/{alert_id}.wav", r -> {
            if (all(alerts, a -> r.p.get("alert_id").equals(s(a, "alert_id"))).isEmpty()) throw notFound("alert " + r.p.get("alert_id"));
            java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 8000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(8000);
            while (wav.hasRemaining()) wav.put((byte) 0x80);
            return new Media("audio/wav", wav.array());
        });
        route("GET", "core/v5/remote_logging/{cpv}/{user_id}/config.json", r -> {
            JsonObject o = new JsonObject();
            o.add("remote_log_config", config.get("remote_logging"));
            return o;
        });
        route("GET", "core/v5/config/{cpv}/client_config.json", r -> {   // the start's client config
            JsonObject cc = config.getAsJsonObject("client_config").deepCopy();
            // the ratings above the account's parental limit (by the data's rating order) ask for the PIN before play
            List<String> order = new ArrayList<>();
            config.getAsJsonArray("parental_rating_order").forEach(e -> order.add(e.getAsString()));
            int limit = order.indexOf(s(account.getAsJsonObject("parental_control"), "child_protection_rating"));
            cc.addProperty("blocked_child_protection_ratings", String.join(",", order.subList(limit + 1, order.size())));
            // a test's own switch (superAggregationForTest): the OTT lineup (bte2) with its providers' apps
            if (superAggregatedByTest) config.getAsJsonObject("super_aggregation").entrySet().forEach(e -> cc.add(e.getKey(), e.getValue()));
            // a test's own switch (ottSignupForTest): the TV's OTT sign-up screen on, its page (below) on this server
            if (ottSignupByTest) {
                config.getAsJsonObject("ott_signup").entrySet().forEach(e -> cc.add(e.getKey(), e.getValue()));
                cc.addProperty("ott_signup_page_url", baseUrl + s(cc, "ott_signup_page_url"));
            }
            return cc;
        });
        // the OTT sign-up page (ott_signup_page_url, {CARRIER} the build's carrier): a plain page that reads the app's
        // user info through the app's bridge (ParentInterface) and closes the screen with Continue or Skip
        route("GET", "ott/signup/{carrier}.html", r -> new Media("text/html", ("<html><body><h1>Sign up</h1><p id=\"who\"></p>"
                + "<button onclick=\"ParentInterface.dismissScreen()\">Continue</button>"
                + "<button onclick=\"ParentInterface.handleSkipButton()\">Skip</button>"
                + "<script>document.getElementById('who').textContent = ParentInterface.getUserInfo();</script></body></html>")
                .getBytes(StandardCharsets.UTF_8)));
        route("GET", "core/v5/pcd/{cpv}/fail_open.json", r -> config.get("pcd_fail_open"));
        route("GET", "core/v5/ott/{cpv}/playback_instructions.json", r -> config.get("ott_playback_instructions"));
        route("GET", "core/v5/ott/{cpv}/providers.json", r -> {
            Set<String> types = csv(r.q("provider_types"));
            List<JsonObject> list = new ArrayList<>();
            all(config.getAsJsonArray("ott_providers"), o -> types.isEmpty() || types.contains(s(o, "type"))).forEach(o -> list.add(o.deepCopy()));
            // a provider is in the super aggregation lineup (lineup_v2, bte2) only while super aggregation is on (a test's own
            // switch); else the account's plain lineup
            if (!superAggregatedByTest) list.forEach(o -> o.getAsJsonArray("lineup").remove(config.getAsJsonObject("super_aggregation").get("lineup_v2")));
            return wrap("providers", list, list.size());
        });
        route("GET", "core/v5/vending/{cpv}/offers.json", r -> {
            Set<String> ids = csv(r.q("offer_ids"));
            List<JsonObject> list = all(config.getAsJsonArray("offers"), o -> ids.isEmpty() || ids.contains(s(o, "offer_id")));
            return wrap("offers", list, list.size());
        });
        // billing answers unpaid: the account (by its billing id, the account id) has bought nothing, unless a test's own
        // switch (paidForTest) says so
        route("GET", "core/v5/vending/{cpv}/{user_id}/purchased.json", r -> {
            List<JsonObject> list = all(config.getAsJsonArray("purchases"), o -> paidByTest && r.p.get("user_id").equals(s(account, "account_id"))
                    && (r.q("type") == null || r.q("type").equals(s(o, "type"))));
            if (paidByTest) for (int i = 0; i < list.size(); i++) {   // a test's own switch (paidForTest): paid and running
                list.set(i, list.get(i).deepCopy());
                list.get(i).addProperty("status", "active");
                list.get(i).addProperty("remaining_duration", 2592000);
            }
            return wrap("purchase_infos", list, list.size());
        });
        route("GET", "platform/v1/vid/{product_group}/vids.json", r -> {
            JsonObject o = new JsonObject();
            o.add("vid_list", configEntry("product_groups", r.p.get("product_group")));
            return o;
        });
        route("GET", "platform/v1/vid/smalloperator", r -> wrap("operators", all(operators, x -> true), operators.size()));
        route("GET", "core/v5/alerts/{cpv}/{type}.json", this::alertsOf);
        // the analytics events (RETA): Pub/Sub's publish call, answered with one message id per message
        route("POST", "v1/projects/{project}/topics/{topic}:publish", r -> {
            // Pub/Sub's publish call needs an OAuth access token and gives 404 for a topic that
            // does not exist. This route reads no Authorization header and answers for any project
            // and topic.
            JsonArray messages = r.obj().getAsJsonArray("messages");
            if (messages == null || messages.size() == 0) throw new Fail(400, "invalid_argument", "no messages");
            JsonArray ids = new JsonArray();
            // Pub/Sub hands out its own message ids. Here each id is the topic name plus a count
            // of every message published since the start, so the third message of the run, sent to
            // topic "t", gets "t-3".
            for (int i = 0; i < messages.size(); i++) ids.add(r.p.get("topic") + "-" + (++published));
            // Pub/Sub refuses a message that has neither data nor attributes. Here such a message
            // is accepted and still gets an id above; it is only left out of publishedData.
            for (JsonElement m : messages) if (m.getAsJsonObject().has("data"))
                publishedData.add(new String(java.util.Base64.getDecoder().decode(s(m.getAsJsonObject(), "data")), StandardCharsets.UTF_8));
            JsonObject o = new JsonObject();
            o.add("messageIds", ids);
            return o;
        });
    }

    /** Set only by a test (paidForTest): the billing stand-in answers unpaid unless a test's own call says otherwise. */
    private static volatile boolean paidByTest;

    /**
     * Test-only: while {@code paid}, the account's purchases are answered as active (bought and running), over this and
     * later starts; the test sets it back (false) at its end. Nothing in the app or the start tool calls it.
     */
    public static void paidForTest(boolean paid) {
        paidByTest = paid;
    }

    /** Set only by a test (superAggregationForTest): the client config leaves super aggregation off unless a test turns it on. */
    private static volatile boolean superAggregatedByTest;

    /**
     * Test-only: while {@code on}, the client config carries the data's super_aggregation entries (the bte2 lineup, whose
     * providers' titles open in their own apps), over this and later starts; the test sets it back (false) at its end.
     */
    public static void superAggregationForTest(boolean on) {
        superAggregatedByTest = on;
    }

    /** Set only by a test (ottSignupForTest): the client config leaves the OTT sign-up screen off unless a test turns it on. */
    private static volatile boolean ottSignupByTest;

    /**
     * Test-only: while {@code on}, the client config carries the data's ott_signup entries (the TV's OTT sign-up screen on,
     * its page on this server), over this and later starts; the test sets it back (false) at its end.
     */
    public static void ottSignupForTest(boolean on) {
        ottSignupByTest = on;
    }

    /** How many analytics messages were published since the start. */
    private int published;
    /** The published messages' data (decoded), oldest first. */
    private final List<String> publishedData = java.util.Collections.synchronizedList(new ArrayList<>());

    /** The analytics messages (their data) the app published since the start, oldest first. */
    public static synchronized List<String> publishedEvents() {
        return backend == null ? new ArrayList<>() : new ArrayList<>(backend.publishedData);
    }
}
