/*
 * Callback that receives a result Intent together with its request code.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import android.content.Intent;

public interface ActivityResultListener {
    void onResult(Intent intent, int requestCode);
}
