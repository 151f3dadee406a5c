/*
 * Action bar fragment whose subclasses receive a success flag and a message through handleResult.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

public abstract class ResultActionFragment extends ActionBarFragment {

    public abstract void handleResult(boolean success, String message);
}
