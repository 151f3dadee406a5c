/*
 * Declares a single no-argument method, refresh2, for implementing classes.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

public interface Refreshable {

    void refresh2();
}
