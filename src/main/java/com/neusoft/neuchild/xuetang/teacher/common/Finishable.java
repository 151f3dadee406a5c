/*
 * Callback with a single argument-free completion notification.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

public interface Finishable {
    void onCompleted();
}
