package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in service: a user signs in by name and password. The first sign-in under
 * a name creates the account with that password (a phone-bound account, as the real service's
 * accounts are); later sign-ins must give the same password. The answer is the user record.
 * The data's "accounts" are there from the start (a partner library's member among them). Each
 * user's sunlight, gained by reading, is kept here too, with the medals ("medals" of the data,
 * each reached at a total) that it earns.
 */
class AccountRoutes {

    private final BackendServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<Integer, Integer> sunlight = new HashMap<>();
    private int nextId = 10001;

    AccountRoutes(BackendServer server) {
        this.server = server;
        for (JsonElement element : server.getData().getAsJsonArray("accounts")) {
            JsonObject user = element.getAsJsonObject().deepCopy();
            String name = user.get("name").getAsString();
            passwords.put(name, user.remove("password").getAsString());
            users.put(name, user);
        }
    }

    void register() {
        server.route("user/signIn", (params, body) -> signIn(params.get("name"), params.get("password")));
        server.route("user/addSunlight", (params, body) -> addSunlight(params));
    }

    /**
     * Adds the sunlight sent to the user's total; answers the number gained and, as the JSON text
     * the app reads, the medals whose totals the new total has reached.
     */
    private synchronized Object addSunlight(Map<String, String> params) {
        int userId = params.get("user_id") == null ? -1 : Integer.parseInt(params.get("user_id"));
        if (userId <= 0) {
            return StoreRoutes.error(401, "请先登录");
        }
        int number = Integer.parseInt(params.get("number"));
        int before = sunlight.getOrDefault(userId, 0);
        sunlight.put(userId, before + number);
        JsonArray medals = new JsonArray();
        for (JsonElement medal : server.getData().getAsJsonArray("medals")) {
            int total = medal.getAsJsonObject().get("sunlight").getAsInt();
            if (before < total && total <= before + number) {
                medals.add(medal);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("number", number);
        answer.addProperty("medals", medals.toString());
        return StoreRoutes.ok(answer);
    }

    private synchronized Object signIn(String name, String password) {
        if (name == null || name.trim().isEmpty() || password == null || password.isEmpty()) {
            return StoreRoutes.error(400, "请输入用户名和密码");
        }
        name = name.trim();
        JsonObject user = users.get(name);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextId++);
            user.addProperty("name", name);
            user.addProperty("vipState", 0);
            user.addProperty("bindPhoneState", 1);
            users.put(name, user);
            passwords.put(name, password);
        } else if (!passwords.get(name).equals(password)) {
            return StoreRoutes.error(401, "密码错误");
        }
        return StoreRoutes.ok(user);
    }
}
