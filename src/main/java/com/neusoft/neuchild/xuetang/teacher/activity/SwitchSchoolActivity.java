/*
 * Lets a teacher pick a school. The city comes from the intent or from SearchCityActivity. Every
 * city change or edit of the search box starts a new school search. Answers fill two lists kept in
 * the same order: schools holds the records and schoolAdapter the shown names. searchSerial drops
 * answers to searches that are no longer the latest. A tapped row opens TeacherCreateClassActivity
 * with that school's record.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.Credential;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校
 * Lists the schools of the located or picked city, narrowed by the name typed; the city can be
 * switched. The school picked goes to TeacherCreateClassActivity with the register flag as it
 * came.
 */
public class SwitchSchoolActivity extends ExitManyActivity {

    /**
     * How many schools one answer lists at most.
     */
    private static final int SCHOOL_LIMIT = 50;
    /**
     * Request code of the city picker; onActivityResult only accepts results carrying it.
     */
    private static final int REQUEST_CITY = 1;

    private XtActionBar actionBar;
    private TextView cityText;
    private TextView switchCityText;
    private EditText searchEdit;
    private ListView schoolListView;
    private TextView emptyView;
    /**
     * Kept in the same order as schoolAdapter's rows, so a clicked position indexes the matching
     * record here.
     */
    private final List<Credential> schools = new ArrayList<Credential>();
    private ArrayAdapter<String> schoolAdapter;
    private TeacherRequest schoolRequest;
    /**
     * Set only through showCity. If the intent has no city extra, it stays null and is sent to the
     * search as null.
     */
    private String city;
    /**
     * Counts the requests, so only the answer to the latest search is shown.
     */
    private int searchSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_switch_school);
    }

    @Override
    protected void findViews() {
        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        cityText = (TextView) findViewById(R.id.xtswitchschoolCityTextView);
        switchCityText = (TextView) findViewById(R.id.xtswitchschoolSwitchCityTextView);
        searchEdit = (EditText) findViewById(R.id.xtswitchschoolSearchEditText);
        schoolListView = (ListView) findViewById(R.id.xtswitchschoolListView);
        emptyView = (TextView) findViewById(R.id.xtswitchschoolEmptyTextView);
    }

    @Override
    protected void setupViews() {
        ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_select_school);
        schoolRequest = new TeacherRequest(this, this);
        // Each row is the search-city cell, with the school's string in its name text view.
        schoolAdapter = new ArrayAdapter<String>(this, R.layout.xt_cell_search_city, R.id.xtcellsearchcityNameTextView);
        schoolListView.setAdapter(schoolAdapter);
        schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceUtils.playClickSound(SwitchSchoolActivity.this);
                DeviceUtils.hideKeyboard(SwitchSchoolActivity.this);
                Intent intent = new Intent(SwitchSchoolActivity.this, TeacherCreateClassActivity.class);
                // Valid only while schools and the adapter hold the same items in the same order,
                // which loadSchools keeps by refilling both together.
                intent.putExtra("xt_intent_sch_info", schools.get(position));
                // The register flag is passed on as received; without it the flag is false.
                intent.putExtra("xt_teacher_is_register", getIntent().getBooleanExtra("xt_teacher_is_register", false));
                startActivity(intent);
            }
        });
        switchCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(SwitchSchoolActivity.this);
                startActivityForResult(new Intent(SwitchSchoolActivity.this, SearchCityActivity.class), REQUEST_CITY);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, even one that leaves the trimmed key the same, sends a new request
                // and raises searchSerial.
                loadSchools();
            }
        });
        // Setting the first city also runs the first search, with the current (usually empty) key.
        showCity(getIntent().getStringExtra("xt_intent_locol_city"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data keeps the current city and list.
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && data != null) {
            showCity(data.getStringExtra("xt_intent_locol_city"));
        }
    }

    private void showCity(String city) {
        this.city = city;
        cityText.setText(city);
        loadSchools();
    }

    private void loadSchools() {
        // Example: typing "a" then "ab" issues serials 1 and 2. If the answer for 1 arrives after
        // 2 was sent, 1 != 2 and it is dropped, so only the "ab" result shows.
        final int serial = ++searchSerial;
        // Each request gets its own result list, so a dropped answer never writes into the shown
        // data.
        final List<Credential> result = new ArrayList<Credential>();
        String key = searchEdit.getText().toString().trim();
        schoolRequest.searchSchools(result, city, key, SCHOOL_LIMIT, 0, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (serial != searchSerial) {
                    return;
                }
                // Both lists are cleared before the code is checked, so a failed search leaves an
                // empty list and the empty view shows.
                schools.clear();
                schoolAdapter.clear();
                if (code == 0) {
                    schools.addAll(result);
                    for (Credential school : schools) {
                        // One adapter row per record, added in the same order as schools.
                        schoolAdapter.add(school.getPassword());
                    }
                }
                emptyView.setVisibility(schools.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pending searches are cancelled before teardown, so no callback touches destroyed views.
        schoolRequest.cancel();
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "选择学校页";
    }
}
