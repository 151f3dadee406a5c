/*
 * Shows one homework's details as a list header, with a sectioned list below it of students who
 * have and have not submitted, and lets the teacher open a submitted answer. setHomework stores
 * the LessonProgress2. Once the header views exist, it fills the header and swaps in a new
 * SubmissionAdapter, and onCreateView replays it so that data set earlier is still shown.
 * SubmissionAdapter flattens the two student lists into one list, using null entries to mark
 * section headers. Each submitted row's button writes the student's keys into a shared Bundle,
 * then opens HomeworkResponseFragment on tablets or HomeworkResponseActivity on phones.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.text.TextUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.HomeworkResponseActivity;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.LessonProgress2;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkStatusFragment extends SplitFragment {
    private ListView listView;
    private SubmissionAdapter adapter;
    private PhotoGridView photoGridView;
    private TextView titleView;
    private EditText contentEdit;
    private TextView subtitleView;
    /**
     * Kept so that a setHomework call made before the view is built can be applied later in
     * onCreateView.
     */
    private LessonProgress2 homework;
    /**
     * When true, the adapter gets null lists, so only the homework header is shown.
     */
    private boolean readOnly;

    /**
     * Shows both submission sections, because readOnly is false.
     */
    public void setHomework(LessonProgress2 homework) {
        this.setHomework(homework, false);
    }

    public void setHomework(LessonProgress2 homework, boolean readOnly) {
        this.homework = homework;
        this.readOnly = readOnly;

        // titleView is only assigned in setupViews, so it serves as the check that the header
        // views exist; before that, setHomework only stores its arguments.
        if (titleView != null) {
            titleView.setText(this.homework.getLesson().getTitle());
            subtitleView.setText(StringUtils.formatDate(this.homework.getLesson().getNote()));
            contentEdit.setHint("");
            contentEdit.setText(this.homework.getLesson().getSummary());
            // Hides the disabled text box when the summary is null or empty, instead of showing an
            // empty field.
            contentEdit.setVisibility(TextUtils.isEmpty(this.homework.getLesson().getSummary()) ? View.GONE : View.VISIBLE);
            photoGridView.setData(this.homework.getLesson().getMaterials());
            photoGridView.refresh();

            // One bundle is built per adapter; every row click later adds student keys to this
            // same object before passing it on.
            final Bundle extras = new Bundle();
            extras.putInt("xt_intent_homeworks_id", this.homework.getLesson().getLessonId());
            extras.putInt("xt_intent_class_id", this.homework.getCompleted());
            extras.putBoolean("xt_intent_homework_complete", true);

            // Null lists make rebuildItems return at once, so the adapter has zero rows and the
            // list shows only its header view.
            if (this.readOnly) {
                adapter = new SubmissionAdapter(null, null, extras, getCallback());
            } else {
                // getAnswers feeds the submitted section and getHints feeds the unsubmitted
                // section.
                adapter = new SubmissionAdapter(this.homework.getAnswers(), this.homework.getHints(), extras, getCallback());
            }
            listView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = super.onCreateView(inflater, container, savedInstanceState);
        // Applies data stored by an earlier setHomework call, once super.onCreateView has
        // returned.
        if (this.homework != null) {
            this.setHomework(this.homework, this.readOnly);
        }

        return thisView;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_homework_submission_status, container, false);
    }

    @Override
    public void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.xthomeworksubmissionstatusListView);
    }

    @Override
    public void setupViews(View view) {
        // The header is inflated with listView as parent for layout params but not attached;
        // addHeaderView attaches it, so listView must already be bound by bindViews.
        View homeworkTopLayout = LayoutInflater.from(getActivity()).inflate(R.layout.xt_cell_homework_detail, listView, false);
        titleView = (TextView) homeworkTopLayout.findViewById(R.id.xthomeworkdetailContentTitleTxtView);
        subtitleView = (TextView) homeworkTopLayout.findViewById(R.id.xthomeworkdetailContentSubtitleTxtView);
        contentEdit = (EditText) homeworkTopLayout.findViewById(R.id.xthomeworkdetailContentEditTxt);
        photoGridView = (PhotoGridView) homeworkTopLayout.findViewById(R.id.xthomeworkdetailPhotoGridView);

        // The header is display-only: neither the text nor the photos can be edited, and the
        // grid's photo limit comes from an integer resource.
        contentEdit.setEnabled(false);
        photoGridView.setEditable(false);
        photoGridView.setMaxCount(this.getResources().getInteger(R.integer.xt_homework_num_photos));

        listView.addHeaderView(homeworkTopLayout);

    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Flattens a submitted and an unsubmitted list into one row list with a labelled header row
     * before each non-empty section.
     */
    private static class SubmissionAdapter extends BaseAdapter {
        /**
         * Row list in display order: a null entry is a section header, whose label is stored in
         * sectionLabels under the same position.
         */
        private List<LessonDetail> students = new ArrayList<>();
        /**
         * Keyed by the row position of each null header entry in students.
         */
        private SparseArray<String> sectionLabels = new SparseArray<>();
        private Bundle extras;
        private List<LessonDetail> submittedList;
        private List<LessonDetail> unsubmittedList;
        private SplitFragment.FragmentTransferCallback opener;

        public SubmissionAdapter(List<LessonDetail> submittedList, List<LessonDetail> unsubmittedList, Bundle extras, SplitFragment.FragmentTransferCallback opener) {
            this.extras = extras;
            this.submittedList = submittedList;
            this.unsubmittedList = unsubmittedList;
            this.opener = opener;
            this.rebuildItems();
        }

        /**
         * Rebuild "students" after data changes.
         */
        private void rebuildItems() {
            // Example: 3 submitted and 2 unsubmitted give 7 rows: a header at 0, submitted at 1–3,
            // a header at 4, unsubmitted at 5–6.
            this.students.clear();
            if (this.submittedList == null && this.unsubmittedList == null) {
                return;
            }

            // A section and its header are added only when its list is non-empty, so an empty
            // section leaves no header row.
            if (this.hasSubmitted()) {
                // The label embeds the section's count, e.g. "已提交（3人）" for three students.
                this.sectionLabels.put(this.students.size(), "已提交（" + this.submittedList.size() + "人）");
                this.students.add(null);
                for (int lp1 = 0; lp1 < this.submittedList.size(); ++lp1) {
                    this.students.add(this.submittedList.get(lp1));
                }
            }

            if (this.hasUnsubmitted()) {
                this.sectionLabels.put(this.students.size(), "未提交（" + this.unsubmittedList.size() + "人）");
                this.students.add(null);
                for (int lp1 = 0; lp1 < this.unsubmittedList.size(); ++lp1) {
                    this.students.add(this.unsubmittedList.get(lp1));
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Rebuilds the rows from the current lists whenever the adapter is notified.
            this.rebuildItems();
        }

        @Override
        public int getCount() {
            return this.students == null ? 0 : this.students.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not exposed through getItem; getView reads students directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SubmissionViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_homework_submission_status, parent, false);
                holder = new SubmissionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SubmissionViewHolder) convertView.getTag();
            }
            // Clears any listener left on a recycled row, so header and unsubmitted rows cannot
            // open an earlier student's answer.
            holder.responseButton.setOnClickListener(null);
            // A null entry marks a header row: its label is shown in a disabled name view, and the
            // button is hidden.
            if (this.students.get(position) == null) {
                holder.nameView.setEnabled(false);
                holder.nameView.setText(this.sectionLabels.get(position));
                holder.responseButton.setVisibility(View.INVISIBLE);
            } else {
                holder.nameView.setEnabled(true);
                // The text from getImageUrl is shown as the row's name and is also sent under the
                // student-name key on click.
                holder.nameView.setText(this.students.get(position).getImageUrl());
                // Submitted rows sit at positions 1 to submittedList.size(), directly after the
                // first header. With 3 submitted, position 3 passes this test and position 5 does
                // not.
                if (this.hasSubmitted() && position <= this.submittedList.size()) {
                    holder.responseButton.setVisibility(View.VISIBLE);
                    holder.responseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeviceUtils.playClickSound(v.getContext());
                            // Writes into the adapter's single extras bundle, so each click
                            // overwrites the student keys left by the previous click.
                            SubmissionAdapter.this.extras.putInt("xt_intent_student_id", SubmissionAdapter.this.students.get(position).getSubjectId());
                            SubmissionAdapter.this.extras.putString("xt_intent_student_name", SubmissionAdapter.this.students.get(position).getImageUrl());
                            SubmissionAdapter.this.extras.putString("xt_intent_title", SubmissionAdapter.this.students.get(position).getImageUrl() + "的作业");
                            // Tablets show the response fragment through the callback (nothing
                            // happens when it is null); phones start a separate activity with the
                            // same extras.
                            if (DeviceUtils.isTablet(v.getContext())) {
                                if (opener != null) {
                                    opener.showFragment(HomeworkResponseFragment.class.getName(), SubmissionAdapter.this.extras);
                                }
                            } else {
                                Intent intent = new Intent(v.getContext(), HomeworkResponseActivity.class);
                                intent.putExtras(SubmissionAdapter.this.extras);
                                v.getContext().startActivity(intent);
                            }
                        }
                    });
                } else {
                    holder.responseButton.setVisibility(View.INVISIBLE);
                }
            }
            // The divider is reset to visible here because recycled rows may have had it hidden as
            // a last row.
            holder.divider.setVisibility(View.VISIBLE);

            // The first row gets the top background, and the last row gets the bottom one with its
            // divider hidden. With a single row, position 0 wins and its divider stays visible.
            if (position == 0) {
                holder.rootLayout.setBackgroundResource(R.drawable.xt_img_homework_student_bg_first);
            } else if (position == this.students.size() - 1) {
                holder.rootLayout.setBackgroundResource(R.drawable.xt_img_homework_student_bg_last);
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.rootLayout.setBackgroundResource(R.drawable.xt_img_homework_student_bg);
            }

            return convertView;
        }

        private boolean hasSubmitted() {
            return this.submittedList != null && this.submittedList.size() > 0;
        }

        private boolean hasUnsubmitted() {
            return this.unsubmittedList != null && this.unsubmittedList.size() > 0;
        }

        /**
         * Caches the row's views in the convertView tag so that recycled rows skip findViewById.
         */
        private class SubmissionViewHolder {
            RelativeLayout rootLayout;
            TextView nameView;
            ImageButton responseButton;
            View divider;

            public SubmissionViewHolder(View view) {
                this.rootLayout = (RelativeLayout) view.findViewById(R.id.xtcellhomeworkdetailstudentlistRLayout);
                this.nameView = (TextView) view.findViewById(R.id.xtcellhomeworkdetailstudentlistNameTxtView);
                this.responseButton = (ImageButton) view.findViewById(R.id.xtcellhomeworkdetailstudentlistViewImgBtn);
                this.divider = view.findViewById(R.id.xtcellhomeworkdetailstudentlistLineView);
            }
        }
    }
}
