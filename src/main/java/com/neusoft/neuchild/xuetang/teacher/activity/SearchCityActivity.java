/*
 * Loads a city list from the server into a ListView when the screen is set up. A loading dialog
 * shows meanwhile, and an empty text shows when nothing comes back or the load fails. The cities
 * list and the adapter are filled together in the same order, so a tapped row's position indexes
 * the matching StringPair, whose first value is the city name. A tap either returns that name to a
 * caller that started the screen for a result, or opens the school list for that city, passing on
 * the register flag.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.StringPair;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 * A teacher whose city could not be located picks it from the server's list, and goes on to pick a
 * school there. Opened for a result (from the school list's "switch city"), it hands the city back
 * instead.
 */
public class SearchCityActivity extends ExitManyActivity {

    private XtActionBar actionBar;
    private ListView cityListView;
    private TextView emptyView;
    /**
     * Kept in the adapter's order and replaced only after a successful load.
     */
    private final List<StringPair> cities = new ArrayList<StringPair>();
    private ArrayAdapter<String> cityAdapter;
    private TeacherRequest cityRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_search_city);
    }

    @Override
    protected void findViews() {
        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        cityListView = (ListView) findViewById(R.id.xtsearchcityListView);
        emptyView = (TextView) findViewById(R.id.xtsearchcityEmptyTextView);
    }

    @Override
    protected void setupViews() {
        ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_select_city);
        cityRequest = new TeacherRequest(this, this);
        cityAdapter = new ArrayAdapter<String>(this, R.layout.xt_cell_search_city, R.id.xtcellsearchcityNameTextView);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceUtils.playClickSound(SearchCityActivity.this);
                onCityPicked(cities.get(position).getFirst());
            }
        });
        loadCities();
    }

    private void loadCities() {
        // The request fills this fresh list, which is copied into cities only when the code is 0,
        // so a failed load leaves the earlier cities in place.
        final List<StringPair> result = new ArrayList<StringPair>();
        DialogUtils.showLoading(this);
        cityRequest.requestCities(result, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int code, String msg) {
                // Dismissed before either branch, so the dialog closes on success and failure
                // alike.
                DialogUtils.dismissLoading();
                if (code == 0) {
                    cities.clear();
                    cities.addAll(result);
                    cityAdapter.clear();
                    for (StringPair city : cities) {
                        cityAdapter.add(city.getFirst());
                    }
                    // A successful but empty reply also shows the empty text.
                    emptyView.setVisibility(cities.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    ToastUtils.show(SearchCityActivity.this, R.string.xt_load_city_failed);
                }
            }
        });
    }

    /**
     * Back to the school list that asked, or on to the school list of this city.
     */
    private void onCityPicked(String city) {
        // getCallingActivity is non-null only when this screen was started for a result.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("xt_intent_locol_city", city));
            finish();
            return;
        }
        Intent intent = new Intent(this, SwitchSchoolActivity.class);
        // Passes on whether the teacher is registering, false when the extra is missing.
        intent.putExtra("xt_teacher_is_register", getIntent().getBooleanExtra("xt_teacher_is_register", false));
        intent.putExtra("xt_intent_locol_city", city);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels the city request made in loadCities as the screen is destroyed.
        cityRequest.cancel();
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "选择城市页";
    }
}
