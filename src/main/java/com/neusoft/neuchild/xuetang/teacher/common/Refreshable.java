/*
 * Single no-argument call used to ask a component to refresh.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

public interface Refreshable {
    void refresh();
}
