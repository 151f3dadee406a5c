package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The book store's routes: the app's share text, version, splash image and a user's books.
 */
class StoreRoutes {

    private final BackendServer server;
    private final JsonObject data;

    StoreRoutes(BackendServer server) {
        this.server = server;
        this.data = server.getData();
    }

    void register() {
        server.route("app/getShareInfo", (params, body) -> ok(data.getAsJsonObject("shareInfo")));
        server.route("app/getVersion", (params, body) -> ok(data.getAsJsonObject("version")));
        server.route("app/getFlashScreen", (params, body) -> ok(data.getAsJsonObject("flashScreen")));
        server.route("book/getUserBooks", (params, body) -> userBooks(Integer.parseInt(params.get("user_id"))));
    }

    /**
     * The catalogue's books that the user has bought.
     */
    private JsonArray userBooks(int userId) {
        JsonArray result = new JsonArray();
        JsonArray owned = data.getAsJsonObject("purchases").getAsJsonArray(String.valueOf(userId));
        if (owned != null) {
            for (JsonElement book : data.getAsJsonArray("books")) {
                if (owned.contains(book.getAsJsonObject().get("id"))) {
                    result.add(book);
                }
            }
        }
        return result;
    }

    static JsonObject ok(JsonObject payload) {
        JsonObject answer = payload.deepCopy();
        answer.addProperty("statuscode", 200);
        return answer;
    }

    static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("statuscode", code);
        answer.put("error", message);
        return answer;
    }
}
