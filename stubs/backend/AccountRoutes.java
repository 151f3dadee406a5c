package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in service: a user signs in by name and password. The first sign-in under
 * a name creates the account with that password (a phone-bound account, as the real service's
 * accounts are); later sign-ins must give the same password. The answer is the user record.
 */
class AccountRoutes {

    private final BackendServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private int nextId = 10001;

    AccountRoutes(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("user/signIn", (params, body) -> signIn(params.get("name"), params.get("password")));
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
