/*
 * Callback that reports a new index value as an int.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

public interface IndexListener {
    void onIndexChanged(int newIndex);
}
