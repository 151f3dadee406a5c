/*
 * Inflates the about page layout and fills its two text views: the app name from resources and the
 * version from the app config.
 */
package com.neusoft.neuchild.fragment.user.about;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * About us: the app's name and its version.
 */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The current_versions string takes the version name as its format
        // argument.
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        ((TextView) view.findViewById(R.id.about_app_name)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.about_version)).setText(
                getString(R.string.current_versions, AppConfig.getInstance().getVersionName()));
        return view;
    }
}
