/*
 * Lists the books of one category and age, with optional tabs that switch the list between the
 * parent category and its sub-categories. The category sits in the field cat, which the tabs
 * overwrite. The base list page reads cat through getListParams on each load. The age and title
 * are read again from the intent every time.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.neusoft.neuchild.data.SortInfo;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The books of a category for an age group (extras "age", the index 0-5 of the category page,
 * "title", "cat" and "sublist"). The sub-categories, if any, narrow the list.
 */
public class SortDetailActivity extends BookListActivity {

    private String cat;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cat is set before super.onCreate, so it already holds a value if the base class's
        // creation asks for list parameters.
        cat = getIntent().getStringExtra("cat");
        super.onCreate(savedInstanceState);

        ArrayList<SortInfo> subSorts = (ArrayList<SortInfo>) getIntent().getSerializableExtra("sublist");
        // With a null or empty "sublist" the tab row stays as the layout defines it and cat never
        // changes.
        if (subSorts != null && !subSorts.isEmpty()) {
            RadioGroup group = (RadioGroup) findViewById(R.id.sort_sub_tabs);
            group.setVisibility(View.VISIBLE);
            // The first tab, "All", carries the parent cat and starts checked, so clicking it
            // after a sub-tab restores the full category.
            addSubTab(group, getString(R.string.str_all), cat).setChecked(true);
            for (SortInfo sub : subSorts) {
                addSubTab(group, sub.getName(), sub.getCat());
            }
        }
    }

    private RadioButton addSubTab(RadioGroup group, String name, final String subCat) {
        RadioButton button = new RadioButton(this);
        button.setText(name);
        group.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab's code replaces cat before the reload, so the next getListParams sends
                // that sub-category.
                cat = subCat;
                loadBooks();
            }
        });
        return button;
    }

    @Override
    protected String getListTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected String getListPath() {
        return ApiUrls2.SORT_BOOKS;
    }

    @Override
    protected Map<String, String> getListParams() {
        Map<String, String> params = ApiUrls.userParams(currentUserId());
        params.put("cat", cat);
        // A missing "age" extra is sent as "0".
        params.put("age", String.valueOf(getIntent().getIntExtra("age", 0)));
        return params;
    }

    @Override
    protected String getPageName() {
        return "分类详情页";
    }
}
