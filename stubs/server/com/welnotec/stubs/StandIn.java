/*
 * Answers every request with one handler. handle takes the host from the Host header, merges the
 * query and form-body parameters, and routes by host, then by path, then by the welnotec
 * parameter. The result's form picks its content type: bytes are sent as octet-stream, text that
 * starts with an XML declaration as XML, other markup as HTML, and the rest as JSON, while any
 * exception becomes a 500 with a JSON error. start runs once per JVM; it makes a self-signed
 * certificate with keytool and points the JVM trust store at it. Submitted comments are appended
 * to the loaded data, so later post lists carry them.
 */
package com.welnotec.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for every server that the app talks to and that can't be had here: the blog's WordPress
 * plugin (V2 queries, the V1 query, comment submit; a second blog under /v1blog has only V1), the
 * vendor API (appinfo, topsinfo, error reports), Tumblr API v2, Blogger API v2 (HTTPS), an RSS and
 * an Atom feed, images and Gravatar avatars, the apk download and the ad server. Every answer is
 * computed from stubs/data.json; submitted comments and error reports are kept in memory. It listens
 * on ports 80 and 443 of 127.0.0.1, where stubs/hosts points the hosts that the app names.
 */
public class StandIn implements HttpHandler {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static StandIn instance;

    private final JSONObject data;
    /** The error reports received, as "message: trace". */
    public final List<String> errorReports = Collections.synchronizedList(new ArrayList<String>());
    /** Comments held for moderation. */
    public final List<JSONObject> heldComments = Collections.synchronizedList(new ArrayList<JSONObject>());
    private int nextCommentId = 9001;

    private StandIn(JSONObject data) {
        this.data = data;
    }

    /** Starts the stand-in once for this JVM and returns it. */
    public static synchronized StandIn start() throws Exception {
        if (instance == null) {
            String dir = System.getProperty("stubs.dir", "stubs");
            StandIn standIn = new StandIn(new JSONObject(new String(Files.readAllBytes(Paths.get(dir, "data.json")),
                    StandardCharsets.UTF_8)));
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https }) {
                server.createContext("/", standIn);
                server.setExecutor(Executors.newFixedThreadPool(4));
                server.start();
            }
            instance = standIn;
        }
        return instance;
    }

    /**
     * Points the app at a source of posts, as the manifest's meta-data would: the service type and,
     * for the types that need one, the service id.
     */
    public static void useService(Context context, String type) throws Exception {
        Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("com.welnotec.data.service.type", type);
        if (type.equals("blogger")) {
            metaData.putString("com.welnotec.data.service.id", "blogId:" + instance.data.getString("blogger_id"));
        } else if (type.equals("rss") || type.equals("atom")) {
            metaData.putString("com.welnotec.data.service.id", "http://localhost/feed/" + type);
        } else {
            metaData.putString("com.welnotec.data.service.id", "demo.tumblr.com");
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A certificate for the HTTPS hosts, made at run time; this JVM is told to trust it. */
    private static SSLContext sslContext() throws Exception {
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=www.googleapis.com",
                "-ext", "SAN=dns:www.googleapis.com", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "standin", "-keypass", "standin").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object answer;
            if (host.equals("api.tumblr.com")) {
                answer = tumblr(path, q);
            } else if (host.equals("www.googleapis.com")) {
                answer = blogger(path, q);
            } else if (host.equals("ads.example")) {
                answer = ads(path, q);
            } else if (host.equals("vendor.example")) {
                answer = "<html><body><h1>" + data.getJSONObject("app").getString("name") + "</h1></body></html>";
            } else if (host.equals("www.gravatar.com") || path.startsWith("/images/")) {
                // Unlike the real Gravatar service, which sends the person's chosen picture, any
                // avatar or image path here returns a 16x16 PNG of one colour taken from the
                // path's hash.
                answer = png(path);
            } else if (path.startsWith("/api/")) {
                answer = vendor(path.substring(4), q);
            } else if (path.startsWith("/feed/")) {
                answer = path.endsWith("atom") ? atom() : rss();
            } else if (path.startsWith("/download/")) {
                boolean known = data.getJSONObject("app").getString("apk").endsWith(path);
                answer = known ? ("stand-in apk " + path).getBytes(StandardCharsets.UTF_8) : "<html><body>Not found</body></html>";
                status = known ? 200 : 404;
            } else if (q.containsKey("welnotec")) {
                answer = plugin(q, !path.startsWith("/v1blog"));
            } else {
                answer = "<html><body>Not found</body></html>";
                status = 404;
            }
            if (answer instanceof byte[]) {
                type = "application/octet-stream";
                body = (byte[]) answer;
            } else {
                String text = answer.toString();
                type = text.startsWith("<?xml") ? "application/xml" : text.startsWith("<") ? "text/html" : type;
                body = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/o") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String query) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static int number(Map<String, String> q, String name, int fallback) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---- the data set ----

    private List<JSONObject> posts(String filter, String value) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject post = all.getJSONObject(i);
            boolean match = filter == null
                    || (filter.equals("category") && contains(post.getJSONArray("categories"), value))
                    || (filter.equals("tag") && contains(post.getJSONArray("tags"), value))
                    || (filter.equals("type") && post.getString("type").equals(value))
                    || (filter.equals("search") && (post.optString("title") + " " + content(post)).toLowerCase(Locale.US)
                            .contains(value.toLowerCase(Locale.US)));
            if (match) {
                found.add(post);
            }
        }
        return found;
    }

    private static boolean contains(JSONArray ids, String id) throws Exception {
        for (int i = 0; i < ids.length(); i++) {
            if (String.valueOf(ids.getInt(i)).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static <T> List<T> page(List<T> list, int count, int page) {
        int from = Math.min(list.size(), Math.max(0, (page - 1) * count));
        return list.subList(from, Math.min(list.size(), from + count));
    }

    private JSONObject byId(String array, int id) throws Exception {
        JSONArray items = data.getJSONArray(array);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray terms(JSONObject post, String array) throws Exception {
        JSONArray terms = new JSONArray();
        JSONArray ids = post.getJSONArray(array);
        for (int i = 0; i < ids.length(); i++) {
            terms.put(byId(array, ids.getInt(i)));
        }
        return terms;
    }

    private static String title(JSONObject post) {
        return post.optString("title", post.optString("track_name", ""));
    }

    /** The post as HTML, whatever its type. */
    private static String content(JSONObject post) {
        String type = post.optString("type");
        if (type.equals("photo")) {
            return "<img src=\"" + post.optString("photo") + "\"/>" + post.optString("caption");
        } else if (type.equals("quote")) {
            return "<blockquote>" + post.optString("text") + "</blockquote><p>" + post.optString("source") + "</p>";
        } else if (type.equals("link")) {
            return "<p><a href=\"" + post.optString("url") + "\">" + post.optString("title") + "</a></p>" + post.optString("description");
        } else if (post.has("player")) {
            return post.optString("player") + post.optString("caption");
        }
        return post.optString("body").replace("\n", "<br/>");
    }

    private static Date date(JSONObject post) throws Exception {
        return format("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(post.getString("date"));
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String url(JSONObject post) throws Exception {
        return "http://localhost/?p=" + post.getInt("id");
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.trim().toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- the blog's WordPress plugin ----

    private Object plugin(Map<String, String> q, boolean v2) throws Exception {
        String query = q.get("welnotec");
        int count = number(q, "count", 10);
        int page = number(q, "page", 1);
        if (query.equals("v1")) {
            return postList(page(posts(null, null), number(q, "jo_show", 10), number(q, "jo_page", 1)), false, posts(null, null).size());
        } else if (query.equals("respond.submit_comment")) {
            return submitComment(q);
        } else if (!v2) {
            // A plugin without the V2 queries leaves them to the blog's home page.
            return "<html><body><h1>Blog</h1></body></html>";
        } else if (query.equals("get_category_index") || query.equals("get_tag_index")) {
            String array = query.equals("get_tag_index") ? "tags" : "categories";
            return new JSONObject().put("status", "ok").put("count", data.getJSONArray(array).length())
                    .put(array, data.getJSONArray(array));
        } else if (query.equals("get_tabs")) {
            return new JSONObject().put("status", "ok").put("count", data.getJSONArray("tabs").length())
                    .put("tabs", data.getJSONArray("tabs"));
        }
        List<JSONObject> found;
        if (query.equals("get_recent_posts")) {
            found = posts(null, null);
        } else if (query.equals("get_category_posts")) {
            found = posts("category", q.get("id"));
        } else if (query.equals("get_tag_posts")) {
            found = posts("tag", q.get("id"));
        } else if (query.equals("get_search_results")) {
            found = posts("search", q.get("search"));
        } else {
            return new JSONObject().put("status", "error").put("error", "Unknown query " + query);
        }
        return postList(page(found, count, page), true, found.size());
    }

    private JSONObject postList(List<JSONObject> posts, boolean v2, int total) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject post : posts) {
            list.put(wordpressPost(post, v2));
        }
        return new JSONObject().put("status", "ok").put("count", posts.size()).put("count_total", total).put("posts", list);
    }

    private JSONObject wordpressPost(JSONObject post, boolean v2) throws Exception {
        JSONObject wp = new JSONObject().put("id", post.getInt("id")).put("title", title(post))
                .put("content", content(post)).put("excerpt", "").put("author", new JSONObject().put("name", post.getString("author")))
                .put("categories", terms(post, "categories"));
        JSONArray attachments = new JSONArray();
        String image = post.optString("thumbnail", post.optString("photo", ""));
        if (image.length() > 0) {
            attachments.put(new JSONObject().put("images", new JSONObject().put("thumbnail", new JSONObject().put("url", image))));
        }
        wp.put("attachments", attachments);
        if (v2) {
            JSONArray comments = new JSONArray();
            JSONArray given = post.getJSONArray("comments");
            for (int i = 0; i < given.length(); i++) {
                JSONObject comment = given.getJSONObject(i);
                comments.put(new JSONObject().put("id", comment.getInt("id")).put("name", comment.getString("name"))
                        .put("content", comment.getString("content")).put("emailMD5", md5(comment.getString("email"))));
            }
            wp.put("url", url(post)).put("date", format("yyyy-MM-dd HH:mm:ss").format(date(post)))
                    .put("tags", terms(post, "tags")).put("comments", comments)
                    .put("comment_status", post.getString("comment_status"));
        }
        return wp;
    }

    private synchronized JSONObject submitComment(Map<String, String> q) throws Exception {
        JSONObject post = byId("posts", number(q, "post_id", 0));
        for (String field : new String[] { "name", "email", "content" }) {
            if (q.get(field) == null || q.get(field).trim().length() == 0) {
                return new JSONObject().put("status", "error").put("error", "Please fill in your " + field + ".");
            }
        }
        if (post == null || !post.getString("comment_status").equals("open")) {
            return new JSONObject().put("status", "error").put("error", "Comments are closed.");
        }
        JSONObject comment = new JSONObject().put("id", nextCommentId++).put("name", q.get("name"))
                .put("email", q.get("email")).put("url", q.get("url")).put("content", q.get("content"));
        // A comment that carries a link waits for the blog's moderator.
        if (q.get("content").contains("http://") || q.get("content").contains("https://")) {
            heldComments.add(comment);
            return new JSONObject().put("status", "pending");
        }
        post.getJSONArray("comments").put(comment);
        return new JSONObject().put("status", "ok").put("comment", new JSONObject().put("id", comment.getInt("id"))
                .put("name", comment.getString("name")).put("content", comment.getString("content")));
    }

    // ---- the vendor API ----

    private Object vendor(String path, Map<String, String> q) throws Exception {
        JSONObject app = data.getJSONObject("app");
        int appId = number(q, "AppID", number(q, "appid", 0));
        if (path.startsWith("/errorreport")) {
            errorReports.add(q.get("message") + ": " + q.get("trace"));
            return new JSONObject().put("status", "ok");
        } else if (path.startsWith("/appinfo")) {
            return new JSONObject().put("status", "ok").put("data", appId == app.getInt("AppID") ? new JSONArray().put(app) : new JSONArray());
        } else if (path.startsWith("/topsinfo")) {
            JSONObject answer = (JSONObject) plugin(q, true);
            JSONArray found = answer.optJSONArray("posts");
            if (appId != app.getInt("AppID") || found == null || found.length() == 0) {
                return new JSONObject().put("data", new JSONArray());
            }
            return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("WordPress",
                    new JSONArray().put(new JSONObject().put("Posts", found)))));
        }
        return new JSONObject().put("status", "error").put("error", "Unknown query " + path);
    }

    // ---- Tumblr API v2 ----

    private JSONObject tumblr(String path, Map<String, String> q) throws Exception {
        // /v2/blog/{blog}/posts[/{type}]
        String[] parts = path.split("/");
        if (parts.length < 5 || !parts[4].equals("posts") || !data.getString("key").equals(q.get("api_key"))) {
            return new JSONObject().put("meta", new JSONObject().put("status", 401).put("msg", "Not Authorized")).put("response", new JSONArray());
        }
        List<JSONObject> found = posts(parts.length > 5 ? "type" : null, parts.length > 5 ? parts[5] : null);
        int limit = number(q, "limit", 20);
        JSONArray list = new JSONArray();
        // Unlike the Tumblr API, which starts at the exact post number given as offset, the offset
        // here is rounded down to a whole page: offset 15 with limit 10 gives page 15/10+1 = 2,
        // which is posts 10 to 19 counted from zero.
        for (JSONObject post : page(found, limit, number(q, "offset", 0) / Math.max(1, limit) + 1)) {
            JSONObject tumblr = new JSONObject().put("id", post.getInt("id")).put("type", post.getString("type"))
                    .put("post_url", "http://" + parts[3] + "/post/" + post.getInt("id")).put("timestamp", date(post).getTime() / 1000);
            for (String field : new String[] { "title", "body", "caption", "text", "source", "url", "description", "track_name", "player", "audio_url" }) {
                // Tumblr gives a title to text, link and chat posts only.
                if (post.has(field) && !(field.equals("title") && (post.has("caption") || post.has("text")))) {
                    tumblr.put(field, post.get(field));
                }
            }
            if (post.has("photo")) {
                tumblr.put("photos", new JSONArray().put(new JSONObject().put("original_size", new JSONObject().put("url", post.get("photo")))));
            }
            if (post.has("video_url")) {
                tumblr.put("thumbnail_url", post.get("thumbnail")).put("permalink_url", post.get("video_url"));
            }
            JSONArray tags = new JSONArray();
            JSONArray terms = terms(post, "tags");
            for (int i = 0; i < terms.length(); i++) {
                tags.put(terms.getJSONObject(i).getString("title"));
            }
            list.put(tumblr.put("tags", tags));
        }
        return new JSONObject().put("meta", new JSONObject().put("status", 200).put("msg", "OK")).put("response",
                new JSONObject().put("blog", new JSONObject().put("name", parts[3])).put("posts", list).put("total_posts", found.size()));
    }

    // ---- Blogger API v2 ----

    private JSONObject blogger(String path, Map<String, String> q) throws Exception {
        // /blogger/v2/blogs/{blog}/posts[/{post}/comments], the posts paged by limit and offset
        String[] parts = path.split("/");
        if (parts.length < 6 || !parts[4].equals(data.getString("blogger_id")) || !data.getString("key").equals(q.get("key"))) {
            return new JSONObject().put("error", new JSONObject().put("code", 400).put("message", "Bad Request"));
        }
        SimpleDateFormat published = format("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'");
        JSONArray items = new JSONArray();
        if (parts.length > 7 && parts[7].equals("comments")) {
            JSONObject post = byId("posts", Integer.parseInt(parts[6]));
            JSONArray comments = post.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                items.put(new JSONObject().put("kind", "blogger#comment").put("id", String.valueOf(comment.getInt("id")))
                        .put("published", published.format(date(post))).put("content", comment.getString("content"))
                        .put("author", new JSONObject().put("displayName", comment.getString("name"))
                                .put("url", "http://localhost/people/" + comment.getInt("id"))
                                .put("image", new JSONObject().put("url", "http://www.gravatar.com/avatar/" + md5(comment.getString("email"))))));
            }
            return new JSONObject().put("kind", "blogger#commentList").put("items", items);
        }
        int limit = number(q, "limit", 20);
        for (JSONObject post : page(posts(null, null), limit, number(q, "offset", 0) / Math.max(1, limit) + 1)) {
            JSONArray labels = new JSONArray();
            JSONArray tags = terms(post, "tags");
            for (int i = 0; i < tags.length(); i++) {
                labels.put(tags.getJSONObject(i).getString("title"));
            }
            JSONObject item = new JSONObject().put("kind", "blogger#post").put("id", String.valueOf(post.getInt("id")))
                    .put("url", url(post)).put("published", published.format(date(post))).put("title", title(post))
                    .put("content", content(post)).put("author", new JSONObject().put("displayName", post.getString("author")))
                    .put("replies", new JSONObject().put("totalItems", post.getJSONArray("comments").length()));
            items.put(labels.length() > 0 ? item.put("labels", labels) : item);
        }
        return new JSONObject().put("kind", "blogger#postList").put("items", items);
    }

    // ---- RSS and Atom feeds ----

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String rss() throws Exception {
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Blog</title><link>http://localhost/</link><description>Latest posts</description>");
        SimpleDateFormat rfc822 = format("EEE, dd MMM yyyy HH:mm:ss Z");
        for (JSONObject post : posts(null, null)) {
            feed.append("<item><title>").append(xml(title(post))).append("</title><link>").append(url(post))
                    .append("</link><description>").append(xml(content(post))).append("</description><pubDate>")
                    .append(rfc822.format(date(post))).append("</pubDate><guid>").append(url(post)).append("</guid></item>");
        }
        return feed.append("</channel></rss>").toString();
    }

    private String atom() throws Exception {
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<title>Blog</title><link href=\"http://localhost/\"/><link rel=\"self\" href=\"http://localhost/feed/atom\"/>");
        for (JSONObject post : posts(null, null)) {
            feed.append("<entry><title>").append(xml(title(post))).append("</title><link rel=\"self\" href=\"http://localhost/feed/atom/")
                    .append(post.getInt("id")).append("\"/><link rel=\"alternate\" href=\"").append(url(post))
                    .append("\"/><published>").append(post.getString("date")).append("</published><summary type=\"html\">")
                    .append(xml(content(post))).append("</summary><content type=\"html\">").append(xml(content(post)))
                    .append("</content></entry>");
        }
        return feed.append("</feed>").toString();
    }

    // ---- the ad server ----

    private Object ads(String path, Map<String, String> q) throws Exception {
        if (path.startsWith("/avw.php")) {
            return png(path + q.get("zoneid"));
        } else if (path.startsWith("/ck.php")) {
            return "<html><body><h1>Advertiser for zone " + q.get("zoneid") + "</h1></body></html>";
        }
        return "<html><body><div id=\"ad\"><a href=\"http://ads.example/ck.php?zoneid=1&appid=" + q.get("appid")
                + "\">Ad for app " + q.get("appid") + "</a></div></body></html>";
    }

    // ---- images ----

    /** A 16x16 PNG of one solid colour, taken from the path. */
    static byte[] png(String path) throws Exception {
        int rgb = path.hashCode() & 0xffffff;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            rows.write(0);
            for (int x = 0; x < 16; x++) {
                rows.write(rgb >> 16);
                rows.write(rgb >> 8);
                rows.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        byte[] packed = new byte[4096];
        packed = java.util.Arrays.copyOf(packed, deflater.deflate(packed));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        chunk(png, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
        chunk(png, "IDAT", packed);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        byte[] typed = (type + new String(content, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typed);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(content.length).array());
        png.write(typed);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
