/*
 * Callback that receives a Bundle of state after a restore.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import android.os.Bundle;

public interface StateCallback {
    /**
     * @param extras 状态信息
     */
    void onStateRestored(Bundle extras);
}
