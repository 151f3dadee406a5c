/*
 * Shows the current student's profile and opens the screens that edit it. refreshInfo loads a
 * LessonDetail from UserInfoStore and fills the name, age, sex, class, avatar and other-student
 * views. It runs on each resume, when an edit screen returns REQUEST_REFRESH, and after a
 * successful student switch. Every row click goes through MeClickListener: on tablets it
 * highlights the row and shows a detail fragment through getCallback, on phones it starts an
 * activity. selectedRow stops the same row from reopening until onPause resets it. A local
 * receiver registered in onResume and removed in onPause updates the name and age, and the
 * TeacherRequest client is cancelled on pause and destroy.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.AvatarViewActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.ChangeInfoActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.CollectionMomentActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentCreateInfoActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentJoinClassActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.Refreshable;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StudentMeFragment extends SplitFragment {

    /**
     * REQUEST_NAME and REQUEST_AGE are used both as the request code and as the
     * "xt_intent_student_info" extra that tells ChangeInfoActivity which field to edit.
     * REQUEST_REFRESH is compared against the result code.
     */
    public static int REQUEST_NAME = 0;

    public static int REQUEST_AGE = 1;

    public static int REQUEST_SEX = 2;

    public static int REQUEST_REFRESH = 3;

    private LessonDetail studentInfo;

    private ImageView sexIcon;

    private ImageView sexIconLarge;

    private TextView sexText;

    private TextView ageText;

    private TextView classText;

    private TextView nameText;

    private TextView otherNameText;

    private LinearLayout nameRow;

    private LinearLayout ageRow;

    private LinearLayout sexRow;

    private LinearLayout albumRow;

    private LinearLayout collectionRow;

    private LinearLayout changeRow;

    private TextView changeText;

    /**
     * Holds "男" or "女". refreshInfo sets it, and a successful sex change flips it. It selects the
     * icons, the wording of the confirm dialog and the value sent to the server.
     */
    private String gender;

    private CircleImageView avatarView;

    // 0 name, 1 age, 2 sex, 3 album, 4 collection, 5 change student, 6 none
    private int selectedRow = 6;

    /**
     * A new instance is created in each onResume and unregistered in the matching onPause, so at
     * most one is registered at a time.
     */
    private StudentInfoReceiver infoReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * Used only by highlightRow. The sex and change rows are not in this list, so highlighting
     * never touches their backgrounds.
     */
    private List<LinearLayout> tabRows;

    private List<ImageView> tabArrows;

    private ImageView nameArrow;

    private ImageView ageArrow;

    private ImageView albumArrow;

    private ImageView collectionArrow;

    private TeacherRequest apiClient;

    private UserInfoStore studentDao;

    /**
     * Null when the host activity does not implement Refreshable; the ClassCastException from the
     * cast is caught in onAttach.
     */
    private Refreshable activityCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (Refreshable) activity;
        } catch (ClassCastException e) {
            activityCallback = null;
        }
    }

    @Override
    public String getTitle() {
        return "学生端我的主页";
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_me, container, false);
    }

    @Override
    public void onResume() {
        // Reloads from storage first, so edits saved while this screen was hidden show before
        // broadcasts start arriving.
        refreshInfo();
        infoReceiver = new StudentInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("xt_action_student_change_info");
        // broadcastManager comes from setupViews, so that must have run before this. Only the
        // "xt_action_student_change_info" action is received.
        broadcastManager.registerReceiver(infoReceiver, filter);
        super.onResume();
    }

    @Override
    public void bindViews(View view) {
        sexIcon = (ImageView) view.findViewById(R.id.img_student_sex);
        sexIconLarge = (ImageView) view.findViewById(R.id.img_student_sex_show);
        sexText = (TextView) view.findViewById(R.id.tv_student_sex);
        nameText = (TextView) view.findViewById(R.id.tv_student_name_show);
        ageText = (TextView) view.findViewById(R.id.tv_student_age);
        classText = (TextView) view.findViewById(R.id.tv_student_class_show);
        otherNameText = (TextView) view.findViewById(R.id.tv_other_student_name);
        changeText = (TextView) view.findViewById(R.id.tv_change_or_add);
        nameRow = (LinearLayout) view.findViewById(R.id.xt_me_student_name);
        ageRow = (LinearLayout) view.findViewById(R.id.xt_me_student_age);
        albumRow = (LinearLayout) view.findViewById(R.id.xt_me_student_album);
        collectionRow = (LinearLayout) view.findViewById(R.id.xt_me_student_collection);
        changeRow = (LinearLayout) view.findViewById(R.id.xt_me_change_student);
        avatarView = (CircleImageView) view.findViewById(R.id.img_student_me_ico);
        sexRow = (LinearLayout) view.findViewById(R.id.xt_me_student_sex);
        nameArrow = (ImageView) view.findViewById(R.id.img_goto_name);
        ageArrow = (ImageView) view.findViewById(R.id.img_goto_age);
        collectionArrow = (ImageView) view.findViewById(R.id.img_goto_collection);
        albumArrow = (ImageView) view.findViewById(R.id.img_goto_album);
    }

    @Override
    public void setupViews(View view) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        StringUtils.initAvatar(getActivity(), avatarView);

        // On tablets the name row starts with the selected background, matching the name editor
        // shown at the end of setupViews.
        if (DeviceUtils.isTablet(getActivity())) {
            nameRow.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
            ageRow.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            changeRow.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            sexRow.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            albumRow.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            collectionRow.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
        } else {
            changeRow.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            nameRow.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            ageRow.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            sexRow.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            albumRow.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            collectionRow.setBackgroundResource(R.drawable.xt_me_item_click_bg);

        }
        tabRows = new ArrayList<LinearLayout>();
        tabArrows = new ArrayList<ImageView>();
        apiClient = new TeacherRequest(getActivity(), this);
        MeClickListener listener = new MeClickListener();
        tabRows.add(nameRow);
        tabRows.add(ageRow);
        tabRows.add(albumRow);
        tabRows.add(collectionRow);
        tabArrows.add(nameArrow);
        tabArrows.add(ageArrow);
        // The arrows are added in a different order from the rows. highlightRow matches each list
        // by equals, so the order does not matter.
        tabArrows.add(collectionArrow);
        tabArrows.add(albumArrow);
        nameRow.setOnClickListener(listener);
        ageRow.setOnClickListener(listener);
        albumRow.setOnClickListener(listener);
        collectionRow.setOnClickListener(listener);
        changeRow.setOnClickListener(listener);
        sexRow.setOnClickListener(listener);
        avatarView.setOnClickListener(listener);
        classText.setOnClickListener(listener);
        // selectedRow stays 6 here, so the first tap on the name row still runs its branch and
        // shows the editor again.
        if (DeviceUtils.isTablet(getActivity())) {
            getCallback().showFragment(StudentNameEditFragment.class.getName(), null);
            highlightRow(nameRow, nameArrow);
        }
    }

    private void refreshInfo() {
        // A fresh UserInfoStore is built on each call, so every refresh reads the persisted
        // LessonDetail rather than the cached studentInfo.
        this.studentDao = new UserInfoStore(getActivity());
        this.studentInfo = studentDao.loadLessonDetail();
        updateOtherStudent();
        // Any getStartPage value other than Gender.GIRL's maps to "男", which picks the boy avatar
        // fallback, icons and label.
        gender = (studentInfo.getStartPage() == Gender.GIRL.getValue()) ? "女" : "男";
        if (gender.equals("男")) {
            ImageLoader.getInstance().displayImage(studentInfo.getTeacherName(), avatarView, ImageLoader.ImageType.XT_AVATAR_BOY);
            sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_male);
            sexIconLarge.setImageResource(R.drawable.xt_img_student_info_sex_male);
            sexText.setText(getResources().getString(R.string.xt_im_boy));
        } else {
            ImageLoader.getInstance().displayImage(studentInfo.getTeacherName(), avatarView, ImageLoader.ImageType.XT_AVATAR_GIRL);
            sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_female);
            sexIconLarge.setImageResource(R.drawable.xt_img_student_info_sex_female);
            sexText.setText(getResources().getString(R.string.xt_im_girl));
        }
        // A section number of -1 shows the no-class string. Otherwise getResolvedUrl is shown as
        // the class text.
        classText
                .setText(studentInfo.getSectionNo() == -1 ? getResources().getString(R.string.xt_no_class) : studentInfo.getResolvedUrl());
        // Only the part before the first "-" is used as a year, so a value shaped like
        // year-month-day gives the year. Without a "-" the whole string is used, and non-digits
        // make calcAge throw NumberFormatException.
        String[] age = studentInfo.getSchoolName().split("-");
        ageText.setText(getResources().getString(R.string.xt_age_single, calcAge(age[0])));
        nameText.setText(studentInfo.getImageUrl());
    }

    @Override
    public void onPause() {
        broadcastManager.unregisterReceiver(infoReceiver);
        // Clearing the selection lets the user reopen the same row after returning from an
        // activity started on a phone.
        selectedRow = 6;
        super.onPause();
        apiClient.cancel();
    }

    class MeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Built up front for the name and age branches. The collection branch reuses it and
            // replaces its target class with setClass.
            Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
            DeviceUtils.hideKeyboard(getActivity());
            switch (view.getId()) {
                case R.id.img_student_me_ico:
                    Intent iconIntent = new Intent(getActivity(), AvatarViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xt_intent_role_type", Role.STUDENT);
                    iconIntent.putExtras(bundle);
                    startActivity(iconIntent);
                    break;
                case R.id.xt_me_student_name:
                    // Tapping the already selected row does nothing, which avoids re-showing the
                    // same tablet fragment or starting a second activity.
                    if (isNotSelected(0)) {
                        selectedRow = 0;
                        if (DeviceUtils.isTablet(getActivity())) {
                            highlightRow(nameRow, nameArrow);
                            getCallback().showFragment(StudentNameEditFragment.class.getName(), null);
                        } else {
                            intent.putExtra("xt_intent_student_info", REQUEST_NAME);
                            startActivityForResult(intent, REQUEST_NAME);
                        }
                    }
                    break;
                case R.id.xt_me_student_age:
                    if (isNotSelected(1)) {
                        selectedRow = 1;
                        if (DeviceUtils.isTablet(getActivity())) {
                            highlightRow(ageRow, ageArrow);
                            getCallback().showFragment(StudentAgeFragment.class.getName(), null);
                        } else {
                            intent.putExtra("xt_intent_student_info", REQUEST_AGE);
                            startActivityForResult(intent, REQUEST_AGE);
                        }

                    }
                    break;
                case R.id.xt_me_student_sex:
                    // The sex row has no selection guard; every tap opens the confirm dialog.
                    selectedRow = 2;
                    // The message names the opposite of the current gender, the one the student
                    // will change to.
                    DialogUtils.showConfirmDialog(
                            (Context) getActivity(),
                            getResources().getString(R.string.xt_sure_to_change_sex, gender.equals("男") ? "女" : "男"),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    DeviceUtils.hideKeyboard(getActivity());
                                    try {
                                        // Sends 1 when the current gender is "男" and 2 otherwise,
                                        // with empty strings for the other two fields, so the
                                        // request asks for the opposite sex.
                                        apiClient.updateStudentField(studentInfo.getSubjectId(), "", "", gender.equals("男") ? 1 : 2,
                                                new RequestCallback() {
                                                    @Override
                                                    public void onResult(int resultGet, String data) {
                                                        // On success the icons and label flip and
                                                        // studentInfo is saved with the same 1 or 2 that was
                                                        // sent. The default avatar changes only when
                                                        // getTeacherName is empty, because a loaded avatar
                                                        // image is kept. gender is reassigned last, so the
                                                        // branch tests the old value.
                                                        if (resultGet == 0) {
                                                            ToastUtils.show(getActivity(), getResources().getString(R.string.xt_change_success), 0);
                                                            if (gender.equals("男")) {
                                                                sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_female);
                                                                sexIconLarge.setImageResource(R.drawable.xt_img_student_info_sex_female);
                                                                studentInfo.setStartPage(1);
                                                                studentDao.saveLessonDetail(studentInfo);
                                                                sexText.setText(getResources().getString(R.string.xt_im_girl));
                                                                if (studentInfo.getTeacherName() == null
                                                                        || studentInfo.getTeacherName().length() <= 0) {
                                                                    avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                                                                }
                                                                gender = "女";
                                                            } else {
                                                                sexIconLarge.setImageResource(R.drawable.xt_img_student_info_sex_male);
                                                                sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_male);
                                                                studentInfo.setStartPage(2);
                                                                studentDao.saveLessonDetail(studentInfo);
                                                                sexText.setText(getResources().getString(R.string.xt_im_boy));
                                                                if (studentInfo.getTeacherName() == null
                                                                        || studentInfo.getTeacherName().length() <= 0) {
                                                                    avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                                                                }
                                                                gender = "男";
                                                            }
                                                            // Only tablets broadcast
                                                            // "xt_action_student_change_sex"; on phones nothing
                                                            // else is told of the change.
                                                            if (DeviceUtils.isTablet(getActivity())) {
                                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                                                        new Intent("xt_action_student_change_sex"));
                                                            }
                                                        } else {
                                                            ToastUtils.show(getActivity(), getResources().getString(R.string.xt_update_fail));
                                                        }
                                                    }
                                                });
                                    } catch (Exception e) {
                                    }
                                }
                            });
                    break;
                case R.id.xt_me_student_album:
                    // openAlbum sets selectedRow to 3 itself, so the guard blocks a second tap.
                    if (isNotSelected(3)) {
                        openAlbum();
                    }
                    break;
                case R.id.xt_me_student_collection:
                    if (isNotSelected(4)) {
                        selectedRow = 4;
                        Intent collectionIntent = new Intent();
                        Bundle collectionBundle = new Bundle();
                        collectionBundle.putSerializable("xt_intent_role_type", Role.STUDENT);
                        if (DeviceUtils.isTablet(getActivity())) {
                            highlightRow(collectionRow, collectionArrow);
                            getCallback().showFragment(CollectionMomentFragment.class.getName(), collectionBundle);
                        } else {
                            // On phones the role bundle rides on the shared intent, which setClass
                            // retargets to CollectionMomentActivity.
                            intent.putExtras(collectionBundle);
                            intent.setClass(getActivity(), CollectionMomentActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.tv_student_class_show:
                    // 暂无班级: the class-code page lets the student join one.
                    if (studentInfo.getSectionNo() == -1) {
                        startActivity(new Intent(getActivity(), StudentJoinClassActivity.class));
                    }
                    break;
                case R.id.xt_me_change_student:
                    selectedRow = 5;
                    String state;
                    // A non-empty getTitle means a second student is bound: the tap offers a
                    // switch, and otherwise it offers to add one. The same state string is sent
                    // with the analytics event below.
                    if (hasBoundStudent()) {
                        state = "切换学生";
                        confirmChangeStudent();
                    } else {
                        state = "添加学生";
                        confirmAddStudent();
                    }
                    Map<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("状态", state);
                    AnalyticsUtils.onEventWithParams(view.getContext(), "我的页切换学生功能", "【添加学生/切换学生】点击", hashMap);
                    break;
            }
        }
    }

    /**
     * Public so the host can open the album directly. It takes the same tablet or phone path as a
     * row click but skips the isNotSelected check.
     */
    public void openAlbum() {
        selectedRow = 3;
        if (DeviceUtils.isTablet(getActivity())) {
            highlightRow(albumRow, albumArrow);
            Bundle bundle = new Bundle();
            bundle.putSerializable("xt_intent_role_type", Role.STUDENT);
            getCallback().showFragment(AlbumFragment.class.getName(), bundle);
        } else {
            Intent albumIntent = new Intent(getActivity(), AlbumActivity.class);
            Bundle albumBundle = new Bundle();
            albumBundle.putSerializable("xt_intent_role_type", Role.STUDENT);
            albumIntent.putExtras(albumBundle);
            startActivity(albumIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests the result code, not the request code, so any activity started for a result that
        // returns 3 triggers a reload from storage.
        if (resultCode == REQUEST_REFRESH) {
            refreshInfo();
        }
    }

    class StudentInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is optional; a missing name or age leaves that view as it was.
            String name = intent.getStringExtra("xt_intent_name");
            if (name != null) {
                nameText.setText(name);
            }
            String age = intent.getStringExtra("xt_intent_age");
            if (age != null) {
                // The age extra must be a bare year string, since it goes to calcAge without the
                // "-" split that refreshInfo applies.
                ageText.setText(getResources().getString(R.string.xt_age_single, calcAge(age)));
            }
        }

    }

    /**
     * Subtracts the parsed year from the current calendar year. For example, a year seven below
     * the current one gives 7. Month and day are ignored.
     */
    private int calcAge(String age) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int currentYear = calendar.get(Calendar.YEAR);
        Integer.parseInt(age);
        return currentYear - Integer.parseInt(age);
    }

    private boolean isNotSelected(int row) {
        // Compares against the codes noted on selectedRow: 0 name, 1 age, 3 album, 4 collection.
        return selectedRow != row;
    }

    /**
     * Inside this method, selectedRow is the LinearLayout parameter and hides the int field of the
     * same name. The selected row gets the selected background, and the other rows in tabRows get
     * the unselected one.
     */
    private void highlightRow(LinearLayout selectedRow, ImageView selectedArrow) {
        for (int i = 0; i < tabRows.size(); i++) {
            if (tabRows.get(i).equals(selectedRow)) {
                selectedRow.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
            } else {
                tabRows.get(i).setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            }
        }
        for (int i = 0; i < tabArrows.size(); i++) {
            if (tabArrows.get(i).equals(selectedArrow)) {
                // The arrow of the selected row is hidden and all others are shown again, so only
                // one arrow is missing at a time.
                selectedArrow.setVisibility(View.INVISIBLE);
            } else {
                tabArrows.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateOtherStudent() {
        // The bound student's name comes from getAuthor, and the button reads "change student";
        // with no bound student, the name is cleared and the button reads "add student".
        if (hasBoundStudent()) {
            otherNameText.setText(studentInfo.getAuthor());
            changeText.setText(getResources().getString(R.string.xt_change_student));
        } else {
            otherNameText.setText("");
            changeText.setText(getResources().getString(R.string.xt_add_student));
        }
    }

    private boolean hasBoundStudent() {
        String title = studentInfo.getTitle();
        return title != null && title.length() > 0;
    }

    private void confirmChangeStudent() {
        // Uses the name currently shown in otherNameText, which updateOtherStudent filled from
        // getAuthor.
        DialogUtils.showConfirmDialog((Context) getActivity(), getResources().getString(R.string.xt_sure_to_change_student, otherNameText.getText().toString()),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doChangeStudent();
                    }
                });
    }

    private void doChangeStudent() {
        // Sends the signed-in user's id as a string, the fixed "s" argument and the bound
        // student's getTitle value as the student to switch to.
        apiClient.requestRegistrationForStudent(new UserInfoStore(getActivity()), "s",
                new AccountManager(getActivity()).getCurrentUser().getUserId() + "", studentInfo.getTitle(), new RequestCallback() {

                    @Override
                    public void onResult(int resultCode, String data) {
                        // On success the screen reloads through refreshInfo. On tablets the action
                        // bar bubble is set from the freshly stored getTag and
                        // "xt_action_change_student" is broadcast, and then the host activity is
                        // asked to refresh.
                        if (resultCode == 0) {
                            AnalyticsUtils.onEvent(getActivity(), "我的页切换学生功能", "切换成功");
                            refreshInfo();
                            if (DeviceUtils.isTablet(getActivity())) {
                                getActionBar().setRightBubble(StringUtils.toBubbleText(new UserInfoStore(getActivity()).loadLessonDetail().getTag()));
                                Intent changeStudent = new Intent("xt_action_change_student");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(changeStudent);
                            }
                            activityCallback.refresh();
                        }
                    }
                });
    }

    private void confirmAddStudent() {
        DialogUtils.showConfirmDialog((Context) getActivity(), getResources().getString(R.string.xt_continue_to_add_another_student), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateStudent();
            }
        });
    }

    /**
     * Starts StudentCreateInfoActivity after the add-student dialog is confirmed.
     */
    private void openCreateStudent() {
        startActivity(new Intent(getActivity(), StudentCreateInfoActivity.class));
    }

    @Override
    public void onDestroy() {
        // Cancels any request still pending before the fragment goes away, as onPause also does.
        apiClient.cancel();
        super.onDestroy();
    }

}
