/*
 * Fills a SplitFragment slot with nothing: it has no title, returns a null content view, and its
 * bind and setup steps do nothing.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PlaceholderFragment extends SplitFragment {
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void bindViews(View view) {
    }

    @Override
    public void setupViews(View view) {
    }
}
