package com.neusoft.neuchild.test;

import android.content.Intent;
import android.view.View;

import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.storage.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the store's main screen as the start page does, on one of its tabs.
 */
public class Store {

    /**
     * Stores a signed-in user (user 1 of the server's data).
     */
    public static User signIn() {
        User user = new User();
        user.setId(1);
        user.setName("小明");
        new AccountManager(RuntimeEnvironment.getApplication()).saveUser(user);
        return user;
    }

    public static BookStoreMainActivity open(int tabId) throws Exception {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStoreMainActivity.class)
                .putExtra("isFirstStart", true);
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class, intent).setup().get();
        View tab = activity.findViewById(tabId);
        tab.performClick();
        return activity;
    }
}
