package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's REST backend (BuildConfig.BASE_URL), which can't be had. A small working
 * replacement: it serves exactly the endpoints the app calls (RetrofitHelper.ApiInterface), on
 * 127.0.0.1, and keeps everything in memory. A registered user gets an id and an auth key and is
 * known afterwards; what is posted, liked, joined or deleted shows in later answers. Hubs, chats,
 * people, dashboard tabs and welcome content are its starting data.
 *
 * Paths: "/{api root}/{endpoint}" for any api root ("/app_api/", "/dummy_api/", ...), so the demo
 * base URL lands here too; "/media/{key}" serves uploaded files. Form fields (or query) in, JSON out;
 * an unknown user or auth key gets 401, an unknown thing 404, a refused action 403.
 * Start: java -cp ... server.ReplacementServer [port]  (prints the base URL to use)
 */
public class ReplacementServer {

    private final Gson gson = new Gson();
    private HttpServer http;
    private int counter = 100;

    // state
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> hubs = new LinkedHashMap<>();
    private final Map<String, JsonObject> chats = new LinkedHashMap<>();
    private final Map<String, Set<String>> chatMembers = new HashMap<>();
    private final Map<String, Set<String>> hubPeople = new HashMap<>();
    private final Map<String, Set<String>> hubAdmins = new HashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();   // every post, by userpost_id
    private final Map<String, String> postPlace = new HashMap<>();         // post id -> chat:/hub:/story:/welcome/conv:
    private final Set<String> homePinned = new LinkedHashSet<>();
    private final Map<String, Set<String>> hubPinned = new HashMap<>();
    private final Map<String, Map<String, String>> likes = new HashMap<>(); // post -> user -> reaction
    private final Map<String, Set<String>> reports = new HashMap<>();
    private final Map<String, Set<String>> flags = new HashMap<>();
    private final Map<String, Set<String>> blocked = new HashMap<>();
    private final Map<String, Set<String>> muted = new HashMap<>();
    private final Map<String, Set<String>> checkins = new HashMap<>();
    private final Map<String, JsonObject> conversations = new LinkedHashMap<>(); // id -> {users:[a,b]}
    private final Map<String, JsonObject> polls = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> pollAnswers = new HashMap<>();
    private final Map<String, JsonObject> uploads = new HashMap<>();
    private final Map<String, byte[]> uploadBytes = new HashMap<>();
    private final List<JsonObject> geometries = new ArrayList<>();
    private final JsonArray dashboard = new JsonArray();
    private String welcomeMessage = "Welcome to the hub! Say hello to everyone on site.";

    public ReplacementServer() {
        seed();
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Replacement server: http://127.0.0.1:" + port + "/app_api/");
    }

    // binds 127.0.0.1 on the port (0: any free one) and returns the bound port
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app_api/";
    }

    // ------------------------------------------------------------------ starting data

    private void seed() {
        JsonObject ann = addUser("Ann Staff", "ann@hub.example", "Front desk and events.");
        JsonObject ben = addUser("Ben Member", "ben@hub.example", "Designer on floor 2.");
        String annId = ann.get("user_id").getAsString();
        String benId = ben.get("user_id").getAsString();

        JsonObject hub = obj("hub_id", "hub-1", "db_id", "db-1", "osm_id", "osm-1", "event_name", "Harbour Hub",
                "type", "community", "short_description", "The main building", "long_description",
                "Co-working floors, cafe and event space by the harbour.", "background_colour", "#2E7D6B");
        hub.addProperty("admin", false);
        hub.addProperty("matching_enabled", false);
        hubs.put("hub-1", hub);
        hubPeople.put("hub-1", new LinkedHashSet<>(List.of(annId, benId)));
        hubAdmins.put("hub-1", new LinkedHashSet<>(List.of(annId)));
        // the hub that the app's object recognition data names, with no posts yet
        JsonObject garden = obj("hub_id", "hub_garden", "db_id", "hub_garden", "osm_id", "hub_garden",
                "event_name", "Garden Hub", "type", "hub", "short_description", "The rooftop garden");
        garden.addProperty("admin", false);
        garden.addProperty("matching_enabled", false);
        hubs.put("hub_garden", garden);
        hubPeople.put("hub_garden", new LinkedHashSet<>(List.of(annId)));
        hubAdmins.put("hub_garden", new LinkedHashSet<>(List.of(annId)));

        addChat("chat-1", "General", annId, "hub-1", annId, benId);
        addChat("chat-2", "Events", annId, "hub-1", annId);

        addPost("chat:chat-1", ann, "Morning all, coffee is on in the kitchen.", "chat-1");
        addPost("chat:chat-1", ben, "Thanks Ann!", "chat-1");
        addPost("chat:chat-2", ann, "Quiz night on Thursday at 7.", "chat-2");
        addPost("hub:hub-1", ann, "Welcome to Harbour Hub. The lift on the east side is back in service.", null);
        JsonObject story = addPost("story:hub-1", ann, "Our rooftop", null);
        story.addProperty("photo_url", "https://media.example/rooftop.jpg");
        story.addProperty("thumbnail", "https://media.example/rooftop_thumb.jpg");
        JsonObject welcome = addPost("welcome", ann, "Hello and welcome! Check the events chat for what's on.", null);
        homePinned.add(welcome.get("userpost_id").getAsString());
        addPost("welcome", ben, "Anyone up for lunch at 1?", null);
        JsonObject landingStory = addPost("story:", ann, "A day at the hub", null);
        landingStory.addProperty("photo_url", "https://media.example/day.jpg");
        landingStory.addProperty("thumbnail", "https://media.example/day_thumb.jpg");

        JsonObject poll = obj("id", "poll-1", "hub_id", "hub-1", "user_id", annId, "user_name", "Ann Staff",
                "question", "Pizza or tacos on Friday?");
        poll.add("answers", gson.toJsonTree(List.of("Pizza", "Tacos")));
        poll.addProperty("expiry_date", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        polls.put("poll-1", poll);

        JsonObject geometry = obj("osm_id", "osm-1", "db_id", "db-1", "ssid", "HarbourHub");
        geometry.add("coordinates", gson.toJsonTree(new double[][]{
                {51.5000, -0.1300}, {51.5000, -0.1200}, {51.5100, -0.1200}, {51.5100, -0.1300}, {51.5000, -0.1300}}));
        geometry.add("linked_hub", hub);
        geometries.add(geometry);

        dashboard.add(tab("Welcome", "icon_community", "welcome", true, null, 0));
        dashboard.add(tab("Here", "icon_around", "here", false, null, 1));
        dashboard.add(tab("Harbour Hub", "icon_hub", "community", false, hub, 2));
        dashboard.add(tab("Discover", "icon_around", "discover", false, null, 3));
        dashboard.add(tab("Home", "icon_user_round", "home_screen", false, null, 4));
    }

    private JsonObject tab(String title, String icon, String view, boolean isDefault, JsonObject hub, int order) {
        JsonObject t = obj("title", title, "icon", icon, "view", view);
        t.addProperty("default", isDefault);
        t.addProperty("linked", hub != null);
        t.addProperty("order", order);
        if (hub != null) {
            t.add("hub", hub);
        }
        return t;
    }

    private JsonObject addUser(String name, String email, String bio) {
        String id = "u" + (++counter);
        JsonObject user = obj("user_id", id, "auth_key", UUID.randomUUID().toString(), "user_name", name,
                "email", email, "profile_pic_url", "", "network_id", "net-1", "bio", bio, "company_name", "Harbour Hub");
        users.put(id, user);
        return user;
    }

    private void addChat(String id, String name, String admin, String hubId, String... members) {
        JsonObject chat = obj("chat_id", id, "chat_name", name, "chat_admin", admin, "thumbnail", "", "hub_id", hubId);
        chat.addProperty("broadcasting", false);
        chats.put(id, chat);
        chatMembers.put(id, new LinkedHashSet<>(List.of(members)));
    }

    private JsonObject addPost(String place, JsonObject user, String body, String chatId) {
        String id = "p" + (++counter);
        JsonObject post = obj("userpost_id", id, "user_id", user.get("user_id").getAsString(),
                "user_name", user.get("user_name").getAsString(), "profile_pic_url", user.get("profile_pic_url").getAsString(),
                "datetime", String.valueOf(System.currentTimeMillis() - 1000L * (1000 - counter)), "body", body);
        if (chatId != null) {
            post.addProperty("community_id", chatId);
        }
        posts.put(id, post);
        postPlace.put(id, place);
        return post;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path.substring(7));
                return;
            }
            byte[] raw = readAll(exchange.getRequestBody());
            Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(parseForm(new String(raw, StandardCharsets.UTF_8)));
            }
            // the endpoint is what follows the api root ("/app_api/x", "/dummy_api/auto_checkins/x")
            String endpoint = path.replaceFirst("^/[^/]*/", "");
            Object answer;
            synchronized (this) {
                answer = route(endpoint, p, raw, exchange);
            }
            send(exchange, 200, gson.toJson(answer));
        } catch (ApiError e) {
            send(exchange, e.code, gson.toJson(obj("status", "error", "message", e.getMessage())));
        } catch (RuntimeException e) {
            send(exchange, 500, gson.toJson(obj("status", "error", "message", String.valueOf(e))));
        }
    }

    private Object route(String endpoint, Map<String, String> p, byte[] raw, HttpExchange exchange) {
        if (endpoint.equals("user_register")) {
            return register(p);
        }
        JsonObject me = authenticate(p);
        String uid = me.get("user_id").getAsString();
        switch (endpoint) {
            case "get_chat_posts": return chatPosts(uid, need(p, "community_id"), p.get("last_datetime"));
            case "create_post": return createPost(me, p);
            case "delete_chat_post": return deleteOwnPost(uid, need(p, "userpost_id"), "chat:" + need(p, "community_id"));
            case "join_chat": return joinLeaveChat(uid, need(p, "chat_id"), true);
            case "leave_chat": return joinLeaveChat(uid, need(p, "chat_id"), false);
            case "get_hub_data": return hubData(uid, need(p, "hub_id"));
            case "leave_hub": return leaveHub(uid, need(p, "hub_id"));
            case "hub_dimensions_get": return geometries(g -> str(g, "osm_id").equals(p.get("osm_id")) || str(g, "db_id").equals(p.get("db_id")));
            case "auto_checkins/get_partnered_hub_dimensions": return nearGeometries(Double.parseDouble(need(p, "lat")), Double.parseDouble(need(p, "lng")));
            case "get_wifi_hubs": return geometries(g -> str(g, "ssid").equals(p.get("ssid")));
            case "hub_checkin": return checkin(uid, need(p, "hub_id"));
            case "userpost_like": return like(uid, need(p, "userpost_id"), p.get("reactions"));
            case "userpost_dislike": return unlike(uid, need(p, "userpost_id"));
            case "userpost_report": return mark(reports, uid, need(p, "userpost_id"), "reports");
            case "userpost_flag": return mark(flags, uid, need(p, "userpost_id"), "flags");
            case "community_userpost_pin": return pinHub(need(p, "userpost_id"), need(p, "community_id"), true);
            case "community_userpost_unpin": return pinHub(need(p, "userpost_id"), need(p, "community_id"), false);
            case "home_userpost_pin": return pinHome(need(p, "userpost_id"), true);
            case "home_userpost_unpin": return pinHome(need(p, "userpost_id"), false);
            case "block_user": return toggle(blocked, uid, knownUser(need(p, "block_user_id")), true, "blocked");
            case "unblock_user": return toggle(blocked, uid, knownUser(need(p, "unblock_user_id")), false, "blocked");
            case "chat_mute": return toggle(muted, uid, knownChat(need(p, "chat_id")), true, "muted");
            case "chat_unmute": return toggle(muted, uid, knownChat(need(p, "chat_id")), false, "muted");
            case "reactions_get": return reactions(need(p, "userpost_id"), p.get("from_datetime"));
            case "user_profile_get": return person(knownUser(need(p, "view_user_id")));
            case "answer_poll": return answerPoll(uid, need(p, "poll_id"), need(p, "answer"));
            case "delete_poll": return deletePoll(uid, need(p, "poll_id"));
            case "delete_admin_post": return deleteAdminPost(uid, need(p, "hub_id"), need(p, "userpost_id"));
            case "get_directory": return directory(uid, p.get("network_id"));
            case "message_send": return sendMessage(me, p);
            case "get_message_conversation": return conversation(uid, p.get("view_user_id"), p.get("conversation_id"), p.get("offset"));
            case "delete_message": return deleteOwnPost(uid, need(p, "userpost_id"), conversationPlace(need(p, "conversation_id")));
            case "get_landing_page_posts": return landing(uid);
            case "create_welcome_post": return createWelcomePost(me, p);
            case "delete_welcome_post": return deleteWelcomePost(uid, need(p, "userpost_id"));
            case "get_replies": return replies(uid, knownPost(need(p, "userpost_id")));
            case "reply_to_post": return idOf(newPost(me, p, "replies:" + knownPost(need(p, "userpost_id"))));
            case "create_chat": return createChat(uid, need(p, "hub_id"), need(p, "chat_name"));
            case "create_admin_post": return createAdminPost(me, need(p, "hub_id"), p);
            case "prepare_for_content_upload": return upload(p, raw, exchange);
            default: throw new ApiError(404, "no endpoint " + endpoint);
        }
    }

    // ------------------------------------------------------------------ users

    private JsonObject register(Map<String, String> p) {
        String type = p.getOrDefault("registration_type", "one_tap");
        String name = p.get("User_name");
        // a guest gives a name; the login by email hides the name field, so its name may be empty
        if (type.equals("guest") && (name == null || name.trim().length() < 2)) {
            throw new ApiError(400, "a name is needed");
        }
        if (type.equals("temporary") && (p.get("email") == null || !p.get("email").contains("@"))) {
            throw new ApiError(400, "an email address is needed");
        }
        if (type.equals("temporary") && (name == null || name.trim().isEmpty())) {
            name = p.get("email").substring(0, p.get("email").indexOf('@'));
        }
        JsonObject user = addUser(name != null ? name.trim() : "Guest " + (counter + 1), p.get("email"), "");
        user.addProperty("registration_type", type);
        JsonObject answer = user.deepCopy();
        answer.add("dashboard", dashboard.deepCopy());
        return answer;
    }

    private JsonObject authenticate(Map<String, String> p) {
        JsonObject user = users.get(p.get("user_id"));
        if (user == null || !str(user, "auth_key").equals(p.get("auth_key"))) {
            throw new ApiError(401, "unknown user or auth key");
        }
        return user;
    }

    private JsonObject person(String userId) {
        JsonObject u = users.get(userId);
        return obj("user_id", userId, "user_name", str(u, "user_name"), "profile_pic_url", str(u, "profile_pic_url"),
                "bio", str(u, "bio"));
    }

    private JsonArray people(Set<String> ids, String viewer) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            if (users.containsKey(id) && !isBlocked(viewer, id)) {
                list.add(person(id));
            }
        }
        return list;
    }

    private boolean isBlocked(String viewer, String other) {
        return blocked.getOrDefault(viewer, Collections.emptySet()).contains(other)
                || blocked.getOrDefault(other, Collections.emptySet()).contains(viewer);
    }

    private JsonObject directory(String uid, String networkId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject u : users.values()) {
            if (networkId == null || networkId.isEmpty() || networkId.equals(str(u, "network_id"))) {
                ids.add(str(u, "user_id"));
            }
        }
        ids.remove(uid);
        JsonObject answer = new JsonObject();
        answer.add("people", people(ids, uid));
        return answer;
    }

    // ------------------------------------------------------------------ posts

    // a post as the viewer sees it: like count, own like and reaction
    private JsonObject view(String uid, String postId) {
        JsonObject post = posts.get(postId).deepCopy();
        Map<String, String> postLikes = likes.getOrDefault(postId, Collections.emptyMap());
        post.addProperty("likes", postLikes.size());
        post.addProperty("liked", postLikes.containsKey(uid));
        post.addProperty("is_liked", postLikes.containsKey(uid));
        if (postLikes.containsKey(uid)) {
            post.addProperty("reaction", postLikes.get(uid));
        }
        post.addProperty("posts", 0);
        post.addProperty("replies", Collections.frequency(postPlace.values(), "replies:" + postId));
        post.addProperty("deleted", false);
        post.addProperty("data_type", uid.equals(str(post, "user_id")) ? "1" : "0");
        post.add("posted_by", obj("user_id", str(post, "user_id"), "user_name", str(post, "user_name"),
                "profile_pic_url", str(post, "profile_pic_url"), "company_name", "Harbour Hub", "title", ""));
        post.addProperty("is_pinned", homePinned.contains(postId));
        return post;
    }

    // the posts of a place, newest first, older than the cursor ("0" or none: from the newest), 20 a page
    private JsonArray postsIn(String uid, String place, String before) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : postPlace.entrySet()) {
            if (e.getValue().equals(place) && !isBlocked(uid, str(posts.get(e.getKey()), "user_id"))) {
                ids.add(e.getKey());
            }
        }
        ids.sort((a, b) -> Long.compare(time(b), time(a)));
        long cursor = before == null || before.equals("0") || before.isEmpty() ? Long.MAX_VALUE : (long) Double.parseDouble(before);
        JsonArray list = new JsonArray();
        for (String id : ids) {
            if (time(id) < cursor && list.size() < 20) {
                list.add(view(uid, id));
            }
        }
        return list;
    }

    private long time(String postId) {
        return (long) Double.parseDouble(str(posts.get(postId), "datetime"));
    }

    // a new post of the user; media comes from an earlier upload
    private JsonObject newPost(JsonObject me, Map<String, String> p, String place) {
        JsonObject post = addPost(place, me, p.getOrDefault("body", ""), null);
        post.addProperty("datetime", String.valueOf(System.currentTimeMillis()));
        for (String key : new String[]{"temporary_userpost_id", "lat", "lng"}) {
            if (p.get(key) != null) {
                post.addProperty(key, p.get(key));
            }
        }
        String uploadKey = p.get("upload_key");
        if (uploadKey != null) {
            JsonObject media = uploads.get(uploadKey);
            if (media == null) {
                throw new ApiError(404, "no upload " + uploadKey);
            }
            String kind = str(media, "content_type");
            String field = kind.equals("video") ? "video_url" : kind.equals("file") ? "file_url" : "photo_url";
            post.addProperty(field, str(media, "url"));
            post.addProperty("thumbnail_url", str(media, "thumbnail"));
            post.addProperty("thumbnail", str(media, "thumbnail"));
            post.addProperty("file_name", str(media, "file_name"));
        }
        return post;
    }

    private JsonObject createPost(JsonObject me, Map<String, String> p) {
        String hubId = p.getOrDefault("hub_id", "");
        if ("story".equals(p.get("post_type"))) {
            if (!hubId.isEmpty()) {
                knownHub(hubId);
            }
            return idOf(newPost(me, p, "story:" + hubId));
        }
        knownChat(hubId);
        if (!chatMembers.get(hubId).contains(str(me, "user_id"))) {
            throw new ApiError(403, "join the chat first");
        }
        JsonObject post = newPost(me, p, "chat:" + hubId);
        post.addProperty("community_id", hubId);
        return idOf(post);
    }

    private JsonObject idOf(JsonObject post) {
        return obj("status", "ok", "userpost_id", str(post, "userpost_id"),
                "temporary_userpost_id", str(post, "temporary_userpost_id"));
    }

    private JsonObject deleteOwnPost(String uid, String postId, String place) {
        JsonObject post = posts.get(postId);
        if (post == null || !place.equals(postPlace.get(postId))) {
            throw new ApiError(404, "no post " + postId);
        }
        if (!uid.equals(str(post, "user_id"))) {
            throw new ApiError(403, "only the author may delete it");
        }
        return remove(postId);
    }

    private JsonObject remove(String postId) {
        posts.remove(postId);
        postPlace.remove(postId);
        homePinned.remove(postId);
        likes.remove(postId);
        for (Set<String> pinned : hubPinned.values()) {
            pinned.remove(postId);
        }
        return obj("status", "deleted", "userpost_id", postId);
    }

    private String knownPost(String postId) {
        if (!posts.containsKey(postId)) {
            throw new ApiError(404, "no post " + postId);
        }
        return postId;
    }

    private JsonObject like(String uid, String postId, String reaction) {
        likes.computeIfAbsent(knownPost(postId), k -> new LinkedHashMap<>()).put(uid, reaction != null ? reaction : "like");
        return counted(postId);
    }

    private JsonObject unlike(String uid, String postId) {
        likes.computeIfAbsent(knownPost(postId), k -> new LinkedHashMap<>()).remove(uid);
        return counted(postId);
    }

    private JsonObject counted(String postId) {
        JsonObject answer = obj("status", "ok", "userpost_id", postId);
        answer.addProperty("likes", likes.get(postId).size());
        return answer;
    }

    private JsonObject mark(Map<String, Set<String>> marks, String uid, String postId, String name) {
        marks.computeIfAbsent(knownPost(postId), k -> new LinkedHashSet<>()).add(uid);
        JsonObject answer = obj("status", "ok", "userpost_id", postId);
        answer.addProperty(name, marks.get(postId).size());
        return answer;
    }

    private JsonObject reactions(String postId, String from) {
        long since = from == null || from.isEmpty() ? 0 : (long) Double.parseDouble(from);
        JsonObject answer = new JsonObject();
        if (time(knownPost(postId)) < since) {
            return answer;
        }
        Map<String, List<String>> byReaction = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : likes.getOrDefault(postId, Collections.emptyMap()).entrySet()) {
            byReaction.computeIfAbsent(e.getValue(), k -> new ArrayList<>()).add(str(users.get(e.getKey()), "user_name"));
        }
        for (Map.Entry<String, List<String>> e : byReaction.entrySet()) {
            answer.add(e.getKey(), gson.toJsonTree(e.getValue()));
        }
        return answer;
    }

    private JsonObject pinHub(String postId, String hubId, boolean pin) {
        knownHub(hubId);
        if (!("hub:" + hubId).equals(postPlace.get(knownPost(postId)))) {
            throw new ApiError(404, "post " + postId + " is not in hub " + hubId);
        }
        Set<String> pinned = hubPinned.computeIfAbsent(hubId, k -> new LinkedHashSet<>());
        if (pin) {
            pinned.add(postId);
        } else {
            pinned.remove(postId);
        }
        JsonObject answer = obj("status", "ok", "userpost_id", postId);
        answer.addProperty("pinned", pin);
        return answer;
    }

    private JsonObject pinHome(String postId, boolean pin) {
        if (!"welcome".equals(postPlace.get(knownPost(postId)))) {
            throw new ApiError(404, "post " + postId + " is not a welcome post");
        }
        if (pin) {
            homePinned.add(postId);
        } else {
            homePinned.remove(postId);
        }
        JsonObject answer = obj("status", "ok", "userpost_id", postId);
        answer.addProperty("pinned", pin);
        return answer;
    }

    private JsonObject toggle(Map<String, Set<String>> sets, String uid, String target, boolean on, String name) {
        Set<String> set = sets.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        if (on) {
            set.add(target);
        } else {
            set.remove(target);
        }
        JsonObject answer = obj("status", "ok", "id", target);
        answer.addProperty(name, on);
        return answer;
    }

    // ------------------------------------------------------------------ chats

    private String knownChat(String chatId) {
        if (!chats.containsKey(chatId)) {
            throw new ApiError(404, "no chat " + chatId);
        }
        return chatId;
    }

    private JsonObject chatView(String uid, String chatId) {
        JsonObject chat = chats.get(chatId).deepCopy();
        chat.addProperty("is_joined", chatMembers.get(chatId).contains(uid));
        return chat;
    }

    private JsonObject chatPosts(String uid, String chatId, String before) {
        knownChat(chatId);
        JsonObject answer = new JsonObject();
        answer.add("posts", postsIn(uid, "chat:" + chatId, before));
        answer.add("community_joined_users", people(chatMembers.get(chatId), uid));
        return answer;
    }

    private JsonObject joinLeaveChat(String uid, String chatId, boolean join) {
        Set<String> members = chatMembers.get(knownChat(chatId));
        if (join) {
            members.add(uid);
        } else {
            members.remove(uid);
        }
        JsonObject answer = chatView(uid, chatId);
        answer.addProperty("members", members.size());
        return answer;
    }

    // ------------------------------------------------------------------ hubs

    private String knownHub(String hubId) {
        if (!hubs.containsKey(hubId)) {
            throw new ApiError(404, "no hub " + hubId);
        }
        return hubId;
    }

    private JsonObject hubData(String uid, String hubId) {
        JsonObject hub = hubs.get(knownHub(hubId));
        JsonObject data = obj("hub_name", str(hub, "event_name"), "db_id", str(hub, "db_id"), "osm_id", str(hub, "osm_id"));
        data.addProperty("upload_story_disabled", false);
        JsonArray stories = new JsonArray();
        for (JsonElement story : postsIn(uid, "story:" + hubId, null)) {
            stories.add(story);
        }
        data.add("hub_story", stories);
        data.add("hub_comments", postsIn(uid, "hub:" + hubId, null));
        JsonArray pinned = new JsonArray();
        for (String id : hubPinned.getOrDefault(hubId, Collections.emptySet())) {
            pinned.add(view(uid, id));
        }
        data.add("pinned_posts", pinned);
        JsonObject everyone = obj("title", "People here");
        everyone.add("people", people(hubPeople.get(hubId), uid));
        JsonArray categories = new JsonArray();
        categories.add(everyone);
        data.add("people_categories", categories);
        JsonArray hubChats = new JsonArray();
        JsonArray ids = new JsonArray();
        for (JsonObject chat : chats.values()) {
            if (hubId.equals(str(chat, "hub_id"))) {
                hubChats.add(chatView(uid, str(chat, "chat_id")));
                ids.add(str(chat, "chat_id"));
            }
        }
        data.add("chats", hubChats);
        data.add("community_ids", ids);
        JsonArray sponsors = new JsonArray();
        sponsors.add(obj("image", "https://media.example/sponsor.png", "www", "https://sponsor.example/"));
        data.add("sponsor_icons", sponsors);
        data.addProperty("is_admin", hubAdmins.get(hubId).contains(uid));
        return data;
    }

    private JsonObject leaveHub(String uid, String hubId) {
        hubPeople.get(knownHub(hubId)).remove(uid);
        checkins.getOrDefault(uid, new LinkedHashSet<>()).remove(hubId);
        return obj("status", "left", "hub_id", hubId);
    }

    private JsonObject checkin(String uid, String hubId) {
        knownHub(hubId);
        hubPeople.get(hubId).add(uid);
        checkins.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(hubId);
        JsonObject answer = obj("status", "checked_in", "hub_id", hubId);
        answer.add("hub", hubs.get(hubId));
        return answer;
    }

    private JsonArray geometries(java.util.function.Predicate<JsonObject> test) {
        JsonArray list = new JsonArray();
        for (JsonObject g : geometries) {
            if (test.test(g)) {
                list.add(g);
            }
        }
        return list;
    }

    // geometries whose first corner is within about 10 km of the point
    private JsonArray nearGeometries(double lat, double lng) {
        return geometries(g -> {
            JsonArray first = g.getAsJsonArray("coordinates").get(0).getAsJsonArray();
            double dLat = (first.get(0).getAsDouble() - lat) * 111.0;
            double dLng = (first.get(1).getAsDouble() - lng) * 111.0 * Math.cos(Math.toRadians(lat));
            return Math.sqrt(dLat * dLat + dLng * dLng) < 10.0;
        });
    }

    // ------------------------------------------------------------------ polls and admin posts

    private JsonObject answerPoll(String uid, String pollId, String answer) {
        JsonObject poll = polls.get(pollId);
        if (poll == null) {
            throw new ApiError(404, "no poll " + pollId);
        }
        if (!gson.toJson(poll.get("answers")).contains(gson.toJson(answer))) {
            throw new ApiError(400, "not one of the poll's answers");
        }
        pollAnswers.computeIfAbsent(pollId, k -> new LinkedHashMap<>()).put(uid, answer);
        JsonObject result = obj("poll_id", pollId, "answer", answer);
        result.addProperty("answers_count", pollAnswers.get(pollId).size());
        return result;
    }

    private JsonObject deletePoll(String uid, String pollId) {
        JsonObject poll = polls.get(pollId);
        if (poll == null) {
            throw new ApiError(404, "no poll " + pollId);
        }
        if (!uid.equals(str(poll, "user_id")) && !hubAdmins.getOrDefault(str(poll, "hub_id"), Collections.emptySet()).contains(uid)) {
            throw new ApiError(403, "only its author or a hub admin may delete a poll");
        }
        polls.remove(pollId);
        pollAnswers.remove(pollId);
        return obj("status", "deleted", "poll_id", pollId);
    }

    private JsonObject deleteAdminPost(String uid, String hubId, String postId) {
        knownHub(hubId);
        if (!("hub:" + hubId).equals(postPlace.get(knownPost(postId)))) {
            throw new ApiError(404, "post " + postId + " is not in hub " + hubId);
        }
        if (!uid.equals(str(posts.get(postId), "user_id")) && !hubAdmins.get(hubId).contains(uid)) {
            throw new ApiError(403, "only a hub admin may delete it");
        }
        return remove(postId);
    }

    // ------------------------------------------------------------------ replies, new chats, admin broadcasts

    // the replies under a post, oldest first
    private JsonObject replies(String uid, String postId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : postPlace.entrySet()) {
            if (e.getValue().equals("replies:" + postId) && !isBlocked(uid, str(posts.get(e.getKey()), "user_id"))) {
                ids.add(e.getKey());
            }
        }
        ids.sort((a, b) -> Long.compare(time(a), time(b)));
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(view(uid, id));
        }
        JsonObject answer = new JsonObject();
        answer.add("replies", list);
        return answer;
    }

    // a chat in the hub, its maker its admin and first member; names are unique in a hub
    private JsonObject createChat(String uid, String hubId, String name) {
        knownHub(hubId);
        for (JsonObject chat : chats.values()) {
            if (hubId.equals(str(chat, "hub_id")) && name.trim().equalsIgnoreCase(str(chat, "chat_name"))) {
                throw new ApiError(400, "the hub has a chat of that name");
            }
        }
        String id = "chat-" + (++counter);
        addChat(id, name.trim(), uid, hubId, uid);
        return chatView(uid, id);
    }

    // a hub admin's broadcast, listed with the hub's comments
    private JsonObject createAdminPost(JsonObject me, String hubId, Map<String, String> p) {
        knownHub(hubId);
        if (!hubAdmins.get(hubId).contains(str(me, "user_id"))) {
            throw new ApiError(403, "only a hub admin may broadcast");
        }
        return idOf(newPost(me, p, "hub:" + hubId));
    }

    // ------------------------------------------------------------------ private messages

    // a hub chat's id is a conversation too (its posts are the messages)
    private String conversationPlace(String conversationId) {
        if (chats.containsKey(conversationId)) {
            return "chat:" + conversationId;
        }
        if (!conversations.containsKey(conversationId)) {
            throw new ApiError(404, "no conversation " + conversationId);
        }
        return "conv:" + conversationId;
    }

    private String conversationWith(String uid, String other) {
        for (Map.Entry<String, JsonObject> e : conversations.entrySet()) {
            String users = gson.toJson(e.getValue().get("users"));
            if (users.contains("\"" + uid + "\"") && users.contains("\"" + other + "\"")) {
                return e.getKey();
            }
        }
        String id = "c" + (++counter);
        JsonObject conversation = new JsonObject();
        conversation.add("users", gson.toJsonTree(List.of(uid, other)));
        conversations.put(id, conversation);
        return id;
    }

    private String resolveConversation(String uid, String viewUserId, String conversationId) {
        if (conversationId != null && !conversationId.isEmpty()
                && (conversations.containsKey(conversationId) || chats.containsKey(conversationId))) {
            return conversationId;
        }
        if (viewUserId == null || viewUserId.isEmpty()) {
            throw new ApiError(404, "no conversation " + conversationId);
        }
        return conversationWith(uid, knownUser(viewUserId));
    }

    private JsonObject sendMessage(JsonObject me, Map<String, String> p) {
        String uid = str(me, "user_id");
        String conversationId = resolveConversation(uid, p.get("view_user_id"), p.get("conversation_id"));
        String place = conversationPlace(conversationId);
        if (conversations.containsKey(conversationId)) {
            for (JsonElement u : conversations.get(conversationId).getAsJsonArray("users")) {
                if (!u.getAsString().equals(uid) && isBlocked(uid, u.getAsString())) {
                    throw new ApiError(403, "blocked");
                }
            }
        }
        JsonObject post = newPost(me, p, place);
        post.addProperty("conversation_id", conversationId);
        JsonObject answer = idOf(post);
        answer.addProperty("conversation_id", conversationId);
        return answer;
    }

    private JsonObject conversation(String uid, String viewUserId, String conversationId, String offset) {
        String id = resolveConversation(uid, viewUserId, conversationId);
        JsonObject answer = obj("conversation_id", id);
        answer.add("messages", postsIn(uid, conversationPlace(id), offset));
        Set<String> members = new LinkedHashSet<>();
        if (chats.containsKey(id)) {
            members.addAll(chatMembers.get(id));
        } else {
            for (JsonElement u : conversations.get(id).getAsJsonArray("users")) {
                members.add(u.getAsString());
            }
        }
        answer.add("community_joined_users", people(members, uid));
        boolean isBlocked = false;
        for (String member : members) {
            isBlocked |= !member.equals(uid) && isBlocked(uid, member);
        }
        answer.addProperty("is_blocked", isBlocked);
        return answer;
    }

    // ------------------------------------------------------------------ welcome (landing) page

    private JsonObject landing(String uid) {
        JsonObject answer = obj("welcome_message", welcomeMessage, "ads", "");
        JsonArray all = postsIn(uid, "welcome", null);
        JsonArray regular = new JsonArray();
        JsonArray pinned = new JsonArray();
        for (JsonElement e : all) {
            (homePinned.contains(str(e.getAsJsonObject(), "userpost_id")) ? pinned : regular).add(e);
        }
        answer.add("posts", regular);
        answer.add("pinned_posts", pinned);
        answer.add("stories", postsIn(uid, "story:", null));
        return answer;
    }

    private JsonObject createWelcomePost(JsonObject me, Map<String, String> p) {
        if (p.getOrDefault("body", "").trim().isEmpty() && p.get("upload_key") == null) {
            throw new ApiError(400, "an empty post");
        }
        return idOf(newPost(me, p, "welcome"));
    }

    private JsonObject deleteWelcomePost(String uid, String postId) {
        deleteOwnPost(uid, postId, "welcome");
        JsonObject answer = landing(uid);
        answer.addProperty("status", "deleted");
        return answer;
    }

    // ------------------------------------------------------------------ media

    private JsonObject upload(Map<String, String> p, byte[] raw, HttpExchange exchange) {
        if (raw.length == 0) {
            throw new ApiError(400, "no file");
        }
        String key = "m" + (++counter);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/";
        String kind = p.getOrDefault("content_type", "photo");
        String thumbnailKey = p.get("thumbnail_key");
        String thumbnail = thumbnailKey != null && uploads.containsKey(thumbnailKey) ? base + thumbnailKey
                : kind.equals("photo") ? base + key : "";
        JsonObject media = obj("upload_key", key, "url", base + key, "thumbnail", thumbnail, "content_type", kind,
                "file_name", p.getOrDefault("file_name", key));
        media.addProperty("size", raw.length);
        uploads.put(key, media);
        uploadBytes.put(key, raw);
        return media;
    }

    private void serveMedia(HttpExchange exchange, String key) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploadBytes.get(key);
        }
        if (bytes == null) {
            send(exchange, 404, "{\"status\":\"error\",\"message\":\"no media\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ helpers

    private String knownUser(String userId) {
        if (!users.containsKey(userId)) {
            throw new ApiError(404, "no user " + userId);
        }
        return userId;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "missing " + key);
        }
        return value;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject obj(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
