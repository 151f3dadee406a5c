package com.neusoft.neuchild.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.data.VipStatus;
import com.neusoft.neuchild.net.RequestSender;

/**
 * Keeps the signed-in user in the "account" preferences.
 */
public class AccountManager {

    private final SharedPreferences preferences;

    public AccountManager(Context context) {
        preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user, or the guest (id -1, empty name): the screens take a guest as a user
     * record and gate sign-in on its id (DeviceUtils.isGuest).
     */
    public User getUser() {
        String json = preferences.getString("user", null);
        return json == null ? new User() : RequestSender.getGson().fromJson(json, User.class);
    }

    /**
     * The signed-in user, or the guest (id -1, empty name).
     */
    public User getCurrentUser() {
        return getUser();
    }

    public void saveUser(User user) {
        preferences.edit().putString("user", RequestSender.getGson().toJson(user)).apply();
    }

    /**
     * Whether the signed-in user is a member of a partner library.
     */
    public boolean isLibraryMember() {
        User user = getUser();
        return user != null && user.isPartnerUser();
    }

    /**
     * Stores the server's VIP state with the signed-in user.
     */
    public void saveVipStatus(VipStatus status) {
        User user = getUser();
        if (user != null) {
            user.setVipState(status.getVipState());
            user.setVipOutTime(status.getVipOutTime());
            saveUser(user);
        }
    }
}
