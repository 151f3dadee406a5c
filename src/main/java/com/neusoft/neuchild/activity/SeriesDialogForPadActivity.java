package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The series' books on a tablet: five books a row.
 */
public class SeriesDialogForPadActivity extends SeriesDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GridView) findViewById(R.id.gridview_series_books)).setNumColumns(5);
    }
}
