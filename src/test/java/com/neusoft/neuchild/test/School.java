package com.neusoft.neuchild.test;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.storage.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Enters the school as the school page does, and sets up classes and homework on the server as
 * the screens that make them send their requests.
 */
public class School {

    /**
     * Taps the row of a list that shows the text, once the list has rows.
     */
    public static void pick(Activity activity, int listId, String text) throws Exception {
        ListView list = activity.findViewById(listId);
        Backend.waitFor(() -> list.getCount() > 0, 10);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Signs the user in and picks the role on the school page; returns the screen it opens.
     */
    public static <T extends Activity> T enter(int userId, int roleImage, Class<T> type) throws Exception {
        User user = new Gson().fromJson("{\"id\":" + userId + ",\"name\":\"u" + userId + "\",\"bindPhoneState\":1}", User.class);
        new AccountManager(RuntimeEnvironment.getApplication()).saveUser(user);
        DiscoveryActivity discovery = Robolectric.setupActivity(DiscoveryActivity.class);
        discovery.findViewById(roleImage).performClick();
        return next(discovery, type);
    }

    /**
     * Waits for the screen to start another and opens that one, checking its class.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Turns the screen: it is made again from its saved state without running the main looper,
     * then shown.
     */
    public static <T extends Activity> T turn(ActivityController<T> screen) {
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        T again = screen.configurationChange(turned).get();
        again.getWindowManager().addView(again.getWindow().getDecorView(), again.getWindow().getAttributes());
        return again;
    }

    /**
     * The school's record of a teacher ("t") or a parent ("s") as the sign-in answers it.
     */
    public static JsonObject login(String type, int userId) throws Exception {
        String info = server("nezhaschool/nzsLogin/type/" + type + "/user_id/" + userId, null)
                .get("teacher_info").getAsString();
        return JsonParser.parseString(info).getAsJsonObject();
    }

    /**
     * A request to the server as the screens that set up classes and homework send it (a form
     * POST when a form is given).
     */
    public static JsonObject server(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("neuchild.baseUrl") + "/" + path).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    public static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }
}
