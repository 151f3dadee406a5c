/*
 * Lists compositions for the stored lesson's subject and lets the user tick some of them to return
 * to the calling activity. In moment mode the user ticks one, and it is published at once.
 * onCreateView reads the mode and then starts the load into the list the adapter already shows.
 * The fragment and its adapter share two lists, the loaded compositions and the selection, so the
 * ticks made in rows are what submit sends. Row clicks reported by the ListView open the
 * composition in BrowseCompositionActivity, and clicks on a row's item layout toggle its checkbox.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.adapter.BaseRecordAdapter;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.BrowseCompositionActivity;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.network.UploadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择作品的列表页面
 */
public class SelectCompositionFragment extends ActionBarFragment {

    private ListView listView;
    private TextView emptyView;

    /**
     * Shared with the adapter and passed to the list request. It is created once in setupViews and
     * never replaced, so both keep seeing the same object.
     */
    private ArrayList<CompositionInfo> compositions;
    /**
     * Selection shared with the adapter, held as an ArrayList so submit can pass it to
     * putParcelableArrayListExtra. In moment mode it holds at most one item.
     */
    private List<CompositionInfo> selectedCompositions;

    private CompositionAdapter adapter;

    private TeacherRequest presenter;

    /**
     * Lesson detail read by loadCompositions. It may be null, and then the row click omits the two
     * user extras.
     */
    private LessonDetail userInfo;

    /**
     * True when the arguments carry xt_intent_is_for_moment. It switches on single selection in
     * the adapter and direct upload in submit.
     */
    private boolean forMoment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset first, so a fragment with no arguments falls back to multi-select mode.
        forMoment = false;
        if (getArguments() != null) {
            forMoment = getArguments().getBoolean("xt_intent_is_for_moment", false);
        }
        // Must run before the load, which uses adapter, compositions and emptyView; these are
        // assigned in setupViews and would be null if it had not run yet.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // 得到作品
        loadCompositions();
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
        // The layout is shared with SelectRecordFragment, so the empty text is set here for each
        // screen.
        emptyView.setText(R.string.xt_composition_list_empty);
    }

    @Override
    public void setupViews(View root) {
        // Hidden until a load result arrives, so no empty message shows while loading.
        emptyView.setVisibility(View.GONE);
        compositions = new ArrayList<CompositionInfo>();
        selectedCompositions = new ArrayList<CompositionInfo>();
        adapter = new CompositionAdapter(compositions, selectedCompositions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceUtils.playClickSound(view.getContext());
                // Builds the browse intent from the clicked composition. The keyword list travels
                // inside a Bundle stored under the same xt_intent_picture_url key.
                Intent intent = new Intent(getActivity(),
                        BrowseCompositionActivity.class);
                intent.putExtra("xt_composition_id", compositions.get(position).getCompositionId());
                intent.putExtra("xt_intent_title", compositions.get(position).getTitle());
                intent.putExtra("xt_intent_text", compositions.get(position).getAuthor());
                intent.putExtra("xt_intent_type", compositions.get(position).getCover());
                // Identity 2 is sent for every click. The two user extras below are added only
                // when a lesson detail was loaded.
                intent.putExtra("xt_intent_comment_user_identity", 2);
                if (userInfo != null) {
                    intent.putExtra("xt_intent_comment_user_id", userInfo.getSubjectId());
                    intent.putExtra("xt_intent_student_name", userInfo.getImageUrl());
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("xt_intent_picture_url", compositions.get(position).getKeywords());
                intent.putExtra("xt_intent_picture_url", bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * In moment mode, uploads the first selected composition and returns the new moment id with
     * RESULT_OK. Otherwise it returns the whole selection under xt_selected_item with result code
     * 8209 and finishes the activity.
     */
    public void submit() {
        Intent intent = new Intent();
        if (forMoment) {
            UserInfoStore userInfoStore = new UserInfoStore(getActivity());
            LessonDetail lessonDetail = userInfoStore.loadLessonDetail();
            // Stays -1 when no lesson detail is stored. In that case nothing is uploaded, no
            // loading dialog is shown and the activity stays open.
            int teacherId = -1;
            if (lessonDetail != null) {
                teacherId = lessonDetail.getSubjectId();
            }
            if (teacherId != -1) {
                // 直接上传，发布动态
                DialogUtils.showLoading(getActivity());
                UploadHelper uploadHelper = new UploadHelper(getActivity());
                // get(0) needs a non-empty selection. The id is sent as a string, so 42 becomes
                // "42".
                uploadHelper.uploadStudentComposition(teacherId, selectedCompositions.get(0).getCompositionId() + "", new UploadHelper.UploadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Object result) {
                        // The callback can arrive after the fragment has left its activity. In
                        // that case only the loading dialog is closed.
                        if (getActivity() == null) {
                            DialogUtils.dismissLoading();
                            return;
                        }
                        ToastUtils.show(getActivity(), "发布成功");
                        DialogUtils.dismissLoading();
                        Intent intent = new Intent();
                        // The result is cast to Integer, so the upload helper must report the
                        // moment id as one; any other type throws here.
                        intent.putExtra("xt_intent_moment_id", (Integer) result);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onCancelled() {
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(), "发布失败，请重新发布");
                        }
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onProgress(long max, long progress) {
                    }

                    @Override
                    public void onIdAssigned(String recordId) {
                    }
                });
            }
        } else {
            // The cast holds because setupViews created the selection as an ArrayList.
            intent.putParcelableArrayListExtra("xt_selected_item", (ArrayList<CompositionInfo>) selectedCompositions);
            getActivity().setResult(8209, intent);
            getActivity().finish();
        }
    }

    private void loadCompositions() {
        if (presenter == null) {
            presenter = new TeacherRequest(getActivity(), this);
        }
        DialogUtils.showLoading(getActivity());
        UserInfoStore userInfoStore = new UserInfoStore(getActivity());
        // Stored in the field for later row clicks. subject stays -1 when nothing is stored.
        userInfo = userInfoStore.loadLessonDetail();
        int subject = -1;
        if (userInfo != null) {
            subject = userInfo.getSubjectId();
        }
        // The request is handed the same compositions list the adapter displays. Code 0 counts as
        // success: the adapter redraws, and the empty view shows only if the list is empty. Any
        // other code shows the empty view. The loading dialog closes in both cases.
        presenter.requestCompositionList(compositions, subject, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int code, String response) {
                if (code == 0) {
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(compositions.size() > 0 ? View.GONE : View.VISIBLE);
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
     * Rows for compositions. The lists passed in are the fragment's own, so changes made here are
     * visible to submit.
     */
    private class CompositionAdapter extends BaseRecordAdapter {

        private List<CompositionInfo> compositions;
        private List<CompositionInfo> selected;

        public CompositionAdapter(List<CompositionInfo> compositions, List<CompositionInfo> selected) {
            super(compositions);
            this.compositions = compositions;
            this.selected = selected;
        }

        @Override
        public CompositionViewHolder createViewHolder(ViewGroup parent) {
            return new CompositionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xt_cell_select_composition, parent, false));
        }

        @Override
        public void bindViewHolder(BaseViewHolder holder, int position) {
            bindViewHolder((CompositionViewHolder) holder, position);
        }

        /**
         * Rebinds a holder that may be recycled. The new checked-change listener is attached
         * before setChecked, so any state change is handled for this position and not a previous
         * one.
         */
        public void bindViewHolder(final CompositionViewHolder holder, final int position) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceUtils.playClickSound(view.getContext());
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
            // Month-day and year are both derived by StringUtils from getDescription().
            holder.monthDayView.setText(StringUtils.getMonthDay(compositions.get(position).getDescription()));
            holder.yearView.setText(StringUtils.getYear(compositions.get(position).getDescription()));
            holder.nameView.setText(compositions.get(position).getTitle());

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder.itemLayout.setActivated(isChecked);
                    if (isChecked) {
                        // 选中状态，添加到list中
                        if (forMoment) {
                            // Moment mode keeps one pick. Clearing before adding replaces the
                            // previous pick, and notifyDataSetChanged below rebinds the other rows
                            // so their boxes uncheck. Example: with A picked, ticking B gives [B],
                            // and A's rebind calls setChecked(false).
                            selected.clear();
                        }
                        if (!selected.contains(compositions.get(position))) {
                            selected.add(compositions.get(position));
                        }
                        if (forMoment) {
                            notifyDataSetChanged();
                        }
                    } else {
                        selected.remove(compositions.get(position));
                    }
                    // The action bar's right text is enabled only while at least one item is
                    // selected.
                    if (getActionBar() != null) {
                        getActionBar().getRightText().setEnabled(selected.size() != 0);
                    }
                }
            });
            // Restores the row's box from the selection. When the state changes, this also updates
            // the activated state through the listener above.
            holder.checkBox.setChecked(selected.contains(compositions.get(position)));
        }
    }

    /**
     * Row holder for xt_cell_select_composition, also used by the RecordAdapter in
     * SelectRecordFragment.
     */
    public static class CompositionViewHolder extends BaseRecordAdapter.BaseViewHolder {

        public LinearLayout itemLayout;
        public TextView monthDayView;
        public TextView yearView;
        public TextView nameView;
        public CheckBox checkBox;

        public CompositionViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.xtcellselectcompositionLLinearLayout);
            monthDayView = (TextView) itemView.findViewById(R.id.xtcellselectcompositionMonthDayTxtView);
            yearView = (TextView) itemView.findViewById(R.id.xtcellselectcompositionYearTxtView);
            nameView = (TextView) itemView.findViewById(R.id.xtcellselectcompositionCompositionNameTxtView);
            checkBox = (CheckBox) itemView.findViewById(R.id.xtcellselectcompositionCheckBox);
        }
    }
}
