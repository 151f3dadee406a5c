package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Shows a medal won by reading (extra "intent_medals": the medals as a JSON array of objects with
 * a "name", "intent_medals_index": the one to show); a tap shows the next, then closes.
 */
public class ShareReadingMedalActivity extends BaseActivity {

    private JsonArray medals;
    private int index;
    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_reading_medal);
        medals = JsonParser.parseString(getIntent().getStringExtra("intent_medals")).getAsJsonArray();
        index = getIntent().getIntExtra("intent_medals_index", 0);
        nameView = findViewById(R.id.medal_name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (++index < medals.size()) {
                    showMedal();
                } else {
                    finish();
                }
            }
        });
        showMedal();
    }

    private void showMedal() {
        nameView.setText(getString(R.string.medal_gained,
                medals.get(index).getAsJsonObject().get("name").getAsString()));
    }
}
