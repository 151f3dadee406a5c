/*
 * Lists one student's homework for a class and opens the response screen for finished items.
 * setupViews reads the student from the fragment arguments and hands an empty list to
 * TeacherRequest. When the request reports success, it attaches a HomeworkAdapter that draws the
 * same list. While drawing rows, the adapter records the positions of unfinished homework, and the
 * click listener ignores those positions. Finished items open HomeworkResponseFragment, either in
 * the split pane on tablets or inside HomeworkResponseActivity on phones.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.HomeworkResponseActivity;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.Note;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.ArrayList;
import java.util.List;

public class StudentHomeworkListFragment extends SplitFragment {

    private ListView homeworkList;
    private TeacherRequest apiClient;
    private List<Note> homeworks;
    /**
     * Read from the "xt_intent_student_info" argument. Its getSubjectId, getSectionNo and
     * getImageUrl values are sent on as the student id, class id and student name.
     */
    private LessonDetail studentInfo;
    // Positions of homeworks that are not finished yet; they cannot be opened
    private List<Integer> unfinishedPositions;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_student_homework_list, container, false);
    }

    @Override
    public void bindViews(View view) {
        homeworkList = (ListView) view.findViewById(R.id.lv_student_homework);
    }

    @Override
    public void setupViews(View view) {
        unfinishedPositions = new ArrayList<Integer>();
        // getArguments() must hold this key; without it studentInfo is null and the next
        // dereference throws.
        studentInfo = (LessonDetail) getArguments().getSerializable("xt_intent_student_info");
        if (DeviceUtils.isTablet(getActivity()) && getActionBar() != null) {
            getActionBar().setTitle(studentInfo.getImageUrl() + "的作业");
        }
        apiClient = new TeacherRequest(getActivity(), this);
        homeworks = new ArrayList<Note>();
        try {

            // The adapter is set only in the callback, so the list stays empty until the request
            // answers. The adapter reads the very list passed here, so it shows whatever the
            // request put into it.
            apiClient.requestStudentHomeworkList(homeworks, studentInfo.getSubjectId(), studentInfo.getSectionNo() + "", new RequestCallback() {

                @Override
                public void onResult(int type, String errorMsg) {
                    // Only type 0 attaches the adapter. Any other result, or an exception while
                    // starting the request, leaves the list without one.
                    if (type == 0) {
                        homeworkList.setAdapter(new HomeworkAdapter());
                    }
                }
            });
        } catch (Exception e) {
        }

        homeworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are added to unfinishedPositions only when getView draws them, so a
                // row counts as blocked once it has been shown.
                if (!unfinishedPositions.contains(position)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("xt_intent_student_id", studentInfo.getSubjectId());
                    bundle.putString("xt_intent_student_name", studentInfo.getImageUrl());
                    bundle.putInt("xt_intent_class_id", studentInfo.getSectionNo());
                    // List positions match indices in homeworks because getCount returns its size
                    // and getView indexes it directly.
                    bundle.putInt("xt_intent_homeworks_id", homeworks.get(position).getId());
                    bundle.putString("xt_intent_title", studentInfo.getImageUrl() + "的作业");
                    // Always true, because rows that reach this code passed the unfinished check
                    // above.
                    bundle.putBoolean("xt_intent_homework_complete", true);
                    if (DeviceUtils.isTablet(view.getContext())) {
                        getCallback().showFragment(HomeworkResponseFragment.class.getName(), bundle);
                    } else {
                        Intent intent = new Intent(view.getContext(), HomeworkResponseActivity.class);
                        intent.putExtra("fragment_name", HomeworkResponseFragment.class.getName());
                        intent.putExtras(bundle);
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    class HomeworkItemHolder {

        private TextView nameText;

        private TextView statusText;

    }

    class HomeworkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns the size of homeworks, which is zero when the list is empty.
            return homeworks.isEmpty() ? 0 : homeworks.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the Note; the click handler reads homeworks
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeworkItemHolder holder;
            // A recycled row carries its HomeworkItemHolder in the view tag, so findViewById runs
            // only for newly inflated rows.
            if (convertView == null) {
                holder = new HomeworkItemHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.xt_fragment_teacher_student_homework_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_homework_name);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_isfinish);
                convertView.setTag(holder);
            } else {
                holder = (HomeworkItemHolder) convertView.getTag();
            }
            holder.nameText.setText(homeworks.get(position).getTitle());
            // Status above zero counts as finished (black label); zero or below counts as
            // unfinished (red label).
            if (homeworks.get(position).getStatus() > 0) {
                holder.statusText.setText("已完成");
                holder.statusText.setTextColor(Color.parseColor("#000000"));
            } else {
                // The list is never cleared, so redrawing the same row adds its position again.
                // contains() still answers the same way.
                unfinishedPositions.add(position);
                holder.statusText.setText("未完成");
                holder.statusText.setTextColor(Color.parseColor("#fb2531"));
            }
            return convertView;
        }
    }
}
