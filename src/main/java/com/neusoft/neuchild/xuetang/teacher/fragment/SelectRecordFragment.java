/*
 * Lists records for the stored lesson's subject and lets the user tick any number of them. The
 * selection is then returned to the calling activity with result code 8210. It reuses the
 * composition screen's layout, its row layout and CompositionViewHolder. The fragment and its
 * adapter share the records list and the selection list, so the ticks made in rows are what submit
 * returns. loadRecords fills the same list the adapter already displays.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.adapter.BaseRecordAdapter;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择记录的列表页面
 */
public class SelectRecordFragment extends ActionBarFragment {

    private ListView listView;
    private TextView emptyView;

    private ArrayList<Record> records;
    private List<Record> selectedRecords;

    private RecordAdapter adapter;

    private TeacherRequest presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before loadRecords, which uses adapter, records and emptyView; these are
        // assigned in setupViews.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // 得到记录
        loadRecords();
        return root;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.xt_fragment_select_composition, container, false);
        return root;
    }

    @Override
    public void bindViews(View root) {
        listView = (ListView) root.findViewById(R.id.xtselectcompositionListView);
        emptyView = (TextView) root.findViewById(R.id.xtselectcompositionEmptyTxtView);
        // The layout is the composition screen's, so the record-specific empty text is set here.
        emptyView.setText(R.string.xt_record_list_empty);
    }

    @Override
    public void setupViews(View root) {
        // Hidden until a load result decides whether the list is empty.
        emptyView.setVisibility(View.GONE);
        records = new ArrayList<Record>();
        selectedRecords = new ArrayList<Record>();
        adapter = new RecordAdapter(records, selectedRecords);
        listView.setAdapter(adapter);
    }

    public void submit() {
        Intent intent = new Intent();
        // The cast holds because setupViews created the selection as an ArrayList. An empty
        // selection is returned as an empty list.
        intent.putParcelableArrayListExtra("xt_selected_item", (ArrayList<Record>) selectedRecords);
        getActivity().setResult(8210, intent);
        getActivity().finish();
    }

    private void loadRecords() {
        if (presenter == null) {
            presenter = new TeacherRequest(getActivity(), this);
        }
        DialogUtils.showLoading(getActivity());
        UserInfoStore userInfoStore = new UserInfoStore(getActivity());
        LessonDetail userInfo = userInfoStore.loadLessonDetail();
        // Stays -1 without a stored lesson detail. It is sent as a string, so the request then
        // gets "-1".
        int subject = -1;
        if (userInfo != null) {
            subject = userInfo.getSubjectId();
        }
        // Code 0 counts as success: the adapter redraws, and the empty view shows only if records
        // is still empty. Any other code shows the empty view. The loading dialog is closed either
        // way.
        presenter.requestRecordList(subject + "", records, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int code, String response) {
                if (code == 0) {
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                DialogUtils.dismissLoading();
            }
        });
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Rows for records. Unlike the composition adapter it has no single-select mode, so ticks
     * accumulate.
     */
    private class RecordAdapter extends BaseRecordAdapter {

        private List<Record> records;
        private List<Record> selected;

        public RecordAdapter(List<Record> records, List<Record> selected) {
            super(records);
            this.records = records;
            this.selected = selected;
        }

        @Override
        public SelectCompositionFragment.CompositionViewHolder createViewHolder(ViewGroup parent) {
            return new SelectCompositionFragment.CompositionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xt_cell_select_composition, parent, false));
        }

        @Override
        public void bindViewHolder(BaseViewHolder holder, int position) {
            bindViewHolder((SelectCompositionFragment.CompositionViewHolder) holder, position);
        }

        /**
         * The checked-change listener is replaced before setChecked, so a recycled holder reports
         * changes for this position.
         */
        public void bindViewHolder(final SelectCompositionFragment.CompositionViewHolder holder, final int position) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceUtils.playClickSound(view.getContext());
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
            // Month-day and year are both derived by StringUtils from getThumbnail(); the name
            // comes from getDisplayName().
            holder.monthDayView.setText(StringUtils.getMonthDay(records.get(position).getThumbnail()));
            holder.yearView.setText(StringUtils.getYear(records.get(position).getThumbnail()));
            holder.nameView.setText(records.get(position).getDisplayName());

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder.itemLayout.setActivated(isChecked);
                    if (isChecked) {
                        // 选中状态，添加到list中
                        if (!selected.contains(records.get(position))) {
                            // Added only if absent, so a record that is ticked twice is stored
                            // once.
                            selected.add(records.get(position));
                        }
                    } else {
                        // Removes by equals on the record at this position. An absent record
                        // leaves the list unchanged.
                        selected.remove(records.get(position));
                    }
                    if (getActionBar() != null) {
                        // The action bar's right text is enabled only while at least one record is
                        // selected.
                        getActionBar().getRightText().setEnabled(selected.size() != 0);
                    }
                }
            });
            // Restores the box from the selection each time the row is bound.
            holder.checkBox.setChecked(selected.contains(records.get(position)));
        }
    }
}
