/*
 * Stand-in for the station API and its chat socket, which can't be had here: a MockWebServer on
 * 127.0.0.1 that keeps stations, events, polls, contests, votes, entries, pinned messages, DJ posts,
 * users and logouts in memory, loaded from the seed JSON its caller gives, and computes each answer
 * from them. Signed-in calls carry "Authorization: JWT <token>" of a seed user.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubApiServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public final JsonObject seed;
    /** user id -> poll id -> option id */
    public final Map<String, Map<Integer, Integer>> votes = new ConcurrentHashMap<>();
    /** "userId:contestId" */
    public final List<String> entries = new CopyOnWriteArrayList<>();
    /** the FCM tokens sent with each logout */
    public final List<String> logouts = new CopyOnWriteArrayList<>();
    /** chat rooms with an open socket */
    public final Set<String> openSockets = ConcurrentHashMap.newKeySet();

    public StubApiServer(String seedFile) throws IOException {
        try (FileReader reader = new FileReader(seedFile)) {
            seed = new Gson().fromJson(reader, JsonObject.class);
        }
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url() {
        return server.url("/").toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> path = url.pathSegments();
        StringBuilder route = new StringBuilder(request.getMethod() + " " + path.get(0));
        for (int i = 1; i < path.size(); i++) route.append(i % 2 == 1 ? "/*" : "/" + path.get(i));
        JsonObject body = request.getBodySize() > 0 ? new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class) : null;
        JsonObject user = user(request.getHeader("Authorization"));
        String id = path.size() > 1 ? path.get(1) : null;
        switch (route.toString()) {
            case "GET stations": {
                JsonArray stations = where("stations", "stationGroup", url.queryParameter("stationGroup"));
                for (JsonElement station : stations) {
                    JsonObject ads = station.getAsJsonObject().getAsJsonObject("attributes").getAsJsonObject("ads");
                    for (JsonElement banner : ads.getAsJsonArray("banners")) {
                        JsonObject b = banner.getAsJsonObject();
                        b.addProperty("image", url() + "banners/" + b.get("bannerIdentifier").getAsString() + ".png");
                    }
                }
                return json(200, list(stations));
            }
            case "GET events": {
                JsonArray events = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("events")) {
                    JsonObject attributes = e.getAsJsonObject().getAsJsonObject("attributes");
                    if (!attributes.get("genre").getAsString().equals(url.queryParameter("genre"))) continue;
                    attributes.addProperty("start", LocalDate.now().plusDays(attributes.get("day").getAsInt())
                            .atStartOfDay(ZoneId.systemDefault()).plusMinutes(attributes.get("minute").getAsInt())
                            .toInstant().toEpochMilli());
                    events.add(e);
                }
                return json(200, list(events));
            }
            case "GET polls": {
                JsonArray page = new JsonArray();
                int skip = (Integer.parseInt(url.queryParameter("page")) - 1) * 10;
                for (JsonElement poll : where("polls", "chatId", url.queryParameter("chatId"))) {
                    if (poll.getAsJsonObject().get("list").getAsString().equals(url.queryParameter("list"))
                            && skip-- <= 0 && page.size() < 10) page.add(poll);
                }
                return pollInfo(page);
            }
            case "GET contests":
                return pollInfo(where("contests", "chatId", url.queryParameter("chatId")));
            case "GET polls/*/answer": {
                if (user == null) return error(401, "Please sign in again");
                Integer option = votes.getOrDefault(id(user), Map.of()).get(Integer.parseInt(id));
                return answer(Integer.parseInt(id), option == null ? 0 : option);
            }
            case "POST polls/*/vote/*": {
                if (user == null) return error(401, "Please sign in again");
                int pollId = Integer.parseInt(id);
                int optionId = Integer.parseInt(path.get(3));
                if (!hasOption(pollId, optionId)) return error(404, "No such option");
                votes.computeIfAbsent(id(user), u -> new ConcurrentHashMap<>()).put(pollId, optionId);
                return answer(pollId, optionId);
            }
            case "POST contests/*/entries": {
                if (user == null) return error(401, "Please sign in again");
                if (where("contests", "id", id).size() == 0) return error(404, "No such contest");
                entries.add(id(user) + ":" + id);
                JsonObject entry = new JsonObject();
                entry.addProperty("contestId", Integer.parseInt(id));
                entry.addProperty("userId", id(user));
                return json(200, entry);
            }
            case "POST messages/*": {
                JsonElement message = seed.getAsJsonObject("pins").get(body.get("stationId").getAsString());
                if (message == null) return error(404, "No pinned message");
                JsonObject pin = new JsonObject();
                pin.add("message", message);
                return json(200, pin);
            }
            case "GET rooms/*/lastpin": {
                JsonElement message = seed.getAsJsonObject("djPosts").get(id);
                JsonObject attr = new JsonObject();
                attr.add("message", message);
                JsonObject data = new JsonObject();
                data.add("attr", attr);
                JsonObject lastPin = new JsonObject();
                lastPin.add("data", message == null ? null : data);
                return json(200, lastPin);
            }
            case "POST users/*":
                if (id.equals("activate")) {
                    for (JsonElement u : seed.getAsJsonArray("users")) {
                        JsonObject candidate = u.getAsJsonObject();
                        if (candidate.get("email").equals(body.get("email")) && candidate.get("code").equals(body.get("code"))) {
                            candidate.addProperty("active", true);
                            return new MockResponse().setBody("\"activated\"");
                        }
                    }
                    return error(400, "Invalid activation code");
                }
                if (user == null) return error(401, "Please sign in again");
                logouts.add(body.get("fcmToken").getAsString());
                return new MockResponse();
            case "GET chat/*":
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        openSockets.add(id);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        openSockets.remove(id);
                        webSocket.close(1000, null);
                    }
                });
            case "GET banners/*":
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bannerImage(id)));
            default:
                return error(404, "Not found");
        }
    }

    private JsonArray where(String table, String field, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : seed.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(field).getAsString().equals(value)) rows.add(row);
        }
        return rows;
    }

    private JsonObject user(String authorization) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (("JWT " + u.getAsJsonObject().get("jwt").getAsString()).equals(authorization)) return u.getAsJsonObject();
        }
        return null;
    }

    private static String id(JsonObject row) {
        return row.get("id").getAsString();
    }

    /** Whether a poll, or a contest's poll, has the option. */
    private boolean hasOption(int pollId, int optionId) {
        for (String table : new String[]{"polls", "contests"}) {
            for (JsonElement item : seed.getAsJsonArray(table)) {
                for (JsonElement o : item.getAsJsonObject().getAsJsonArray("options")) {
                    JsonObject option = o.getAsJsonObject();
                    if (option.get("id").getAsInt() == optionId
                            && option.getAsJsonObject("attributes").get("pollId").getAsInt() == pollId) return true;
                }
            }
        }
        return false;
    }

    private static MockResponse pollInfo(JsonArray items) {
        JsonArray included = new JsonArray();
        for (JsonElement item : items) included.addAll(item.getAsJsonObject().getAsJsonArray("options"));
        JsonObject info = list(items);
        info.add("included", included);
        return json(200, info);
    }

    private static MockResponse answer(int pollId, int optionId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("pollId", pollId);
        answer.addProperty("optionId", optionId);
        return json(200, answer);
    }

    private static JsonObject list(JsonArray data) {
        JsonObject list = new JsonObject();
        list.add("data", data);
        return list;
    }

    private static MockResponse error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return json(code, error);
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(new Gson().toJson(body));
    }

    /** A plain solid image, its colour taken from the banner's name. */
    private static byte[] bannerImage(String name) {
        BufferedImage image = new BufferedImage(320, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(name.hashCode() & 0x7F7F7F));
        graphics.fillRect(0, 0, 320, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
