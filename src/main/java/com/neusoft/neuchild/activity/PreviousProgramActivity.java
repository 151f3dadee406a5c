/*
 * Lists the programs a caller placed in the static field through setPrograms, in a ListView fed by
 * a ProgramAdapter. That value is passed 2 on tablets and 1 otherwise. Each onStart logs an
 * analytics event, split by the user's VIP status, when someone is signed in. The exit button
 * finishes the screen.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.neuchild.adapter.ProgramAdapter;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.data.Program;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.List;

public class PreviousProgramActivity extends BaseActivity {
	private ProgramAdapter adapter;
	private ListView listView;
	/**
	 * Static so a caller can hand over the list through setPrograms before starting this activity.
	 * onDestroy clears it once the activity is finishing, so a recreated screen reads it again.
	 */
	private static List<Program> programs;

	private static final int PAGE_SIZE = 10;
	public static final String EXTRA_DATA = "data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previous_program);

		listView = (ListView) findViewById(R.id.appListView);

		// 给应用添加适配器
		adapter = new ProgramAdapter(programs, AppConfig.getInstance().isTablet() ? 2 : 1, true, null);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without a signed-in user no event is logged.
		if (getCurrentUser() != null) {
			AnalyticsUtils.onEvent(this, getCurrentUser().isVip() == true ? "VIP用户" : "非VIP用户", "往期精彩活动访页问量");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			programs = null;
		}
	}

	public static void setPrograms(List<Program> data) {
		programs = data;
	}

	/**
	 * Public and View-taking so it can serve as a click handler; only btn_exit acts, and every
	 * other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			break;
		default:
			break;
		}
	}
}
