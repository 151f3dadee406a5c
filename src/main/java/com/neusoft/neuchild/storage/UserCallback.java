package com.neusoft.neuchild.storage;

import android.support.annotation.Nullable;

/**
 * Hears the result of a user lookup; null when there is no signed-in user.
 */
public interface UserCallback<T> {
    void onResult(@Nullable T user);
}
