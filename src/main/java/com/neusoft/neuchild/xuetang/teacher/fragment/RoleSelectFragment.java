/*
 * Lets the user choose between the teacher and student role and routes them to the matching
 * screen. A tap disables both role images, and a guest is first sent through SignInActivity with
 * request code 17 for teacher or 18 for student; onActivityResult maps that code back to the role
 * once sign-in returns one of three accepted result codes. verifyRole requires a bound phone, asks
 * the server through TeacherRequest to register the role, and on success checks whether the record
 * cached in UserInfoStore matches the current account. navigateAfterRoleCheck then opens either a
 * setup flow (location-based school picking or student info creation) or the role's main activity.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.neusoft.neuchild.activity.SignInActivity;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.fragment.BaseFragment;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.CityPickerCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.SearchCityActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentCreateInfoActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentMainActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.SwitchSchoolActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherMainActivity;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

/**
 * 选择身份页面
 * 未登录时弹出提示“未登录无法保存您的信息，请登录后继续”，点击后跳转至登录界面
 * 老师：选择“老师”图片后，跳转至“老师主界面”
 * 学生：选择“学生”图片后，跳转至“学生主界面”
 */
public class RoleSelectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Current account, loaded in initViews and reloaded after sign-in returns; verifyRole reads
     * its bind state and user id.
     */
    public User user;
    private Context context;
    private TeacherRequest requester;
    private AccountManager userStore;
    private UserInfoStore roleStore;
    //教师、学生的ImageView
    private ImageView teacherImage;
    private ImageView studentImage;
    /**
     * Assigned each time openLocationPicker runs; the callback wraps the same client.
     */
    private AMapLocationClient locationClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_select_role, container, false);
        initViews(rootView);
        return rootView;
    }


    /**
     * 初始化组件
     */
    private void initViews(View rootView) {
        // On tablets the two role images sit side by side instead of stacked.
        if (AppConfig.getInstance().isTablet()) {
            ((LinearLayout) rootView.findViewById(R.id.xtselectroleSelectRoleLayout)).setOrientation(LinearLayout.HORIZONTAL);
        }
        teacherImage = (ImageView) rootView.findViewById(R.id.xtselectroleTeacherImageView);
        studentImage = (ImageView) rootView.findViewById(R.id.xtselectroleStudentImageView);
        userStore = new AccountManager(context);
        roleStore = new UserInfoStore(context);
        user = userStore.getUser();
        teacherImage.setOnClickListener(this);
        studentImage.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onClick(View v) {
        DeviceUtils.hideKeyboard(v.getContext());
        // Both images are disabled first so a second tap cannot start a parallel sign-in or
        // registration; every path below either re-enables them or leaves that to verifyRole.
        studentImage.setEnabled(false);
        teacherImage.setEnabled(false);
        switch (v.getId()) {
            case R.id.xtselectroleTeacherImageView:
                DeviceUtils.hideKeyboard(getActivity());
                AnalyticsUtils.onEvent(getActivity(), "学堂主页", "【我是老师】点击");
                if (DeviceUtils.isGuest(context, user)) {
                    // Passed to startActivityForResult; onActivityResult turns 17 back into the
                    // teacher role.
                    final int requestCode = 17;

                    // 展示提示框
                    showSignInPrompt(requestCode, 1);

                    // Re-enabled right away because the dialog only starts sign-in; the role check
                    // resumes in onActivityResult.
                    studentImage.setEnabled(true);
                    teacherImage.setEnabled(true);
                } else {
                    verifyRole("t");
                }
                break;
            case R.id.xtselectroleStudentImageView:
                DeviceUtils.hideKeyboard(getActivity());
                AnalyticsUtils.onEvent(getActivity(), "学堂主页", "【我是学生】点击");
                if (DeviceUtils.isGuest(context, user)) {
                    final int requestCode = 18;

                    // 展示提示框
                    showSignInPrompt(requestCode, 2);

                    studentImage.setEnabled(true);
                    teacherImage.setEnabled(true);
                } else {
                    verifyRole("s");
                }
                break;
            default:
                // Any other view id means a listener was attached here that this switch does not
                // handle.
                throw new UnsupportedOperationException("XuetangMainFragment.onClick:未处理View ID!!!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent CC) {
        super.onActivityResult(requestCode, resultCode, CC);
        // Only these three result codes continue the flow; any other result leaves the page as it
        // is.
        switch (resultCode) {
            case 4097:
            case 4099:
            case 4100:
                // The stores and user are rebuilt because sign-in changed the stored account, and
                // the old user object still describes the guest.
                userStore = new AccountManager(context);
                roleStore = new UserInfoStore(context);
                user = userStore.getUser();
                final String roleType;
                switch (requestCode) {
                    case 17:// 教师
                        roleType = "t";
                        verifyRole(roleType);
                        break;
                    case 18:// 学生
                        roleType = "s";
                        verifyRole(roleType);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The confirm action starts SignInActivity for a result under the given request code, so the
     * choice resumes in onActivityResult.
     */
    private void showSignInPrompt(final int requestCode, int roleCode) {

        // 展示提示框
        DialogUtils.showConfirmDialog(getActivity(),
                "未登录无法保存您的信息，\n请登录后继续",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent xt_my_intent = new Intent(getActivity(), SignInActivity.class);
                        xt_my_intent.putExtra("open_from", "学堂页面");
                        startActivityForResult(xt_my_intent, requestCode);
                    }
                });
    }


    public ImageView getTeacherImage() {
        return teacherImage;
    }

    /**
     * Without a matching record a teacher picks a school by location and a student goes to
     * StudentCreateInfoActivity. With one, a teacher whose cached BookInfo year is zero or less
     * still goes through location picking, flagged as already registered; otherwise each role
     * opens its main activity.
     */
    private void navigateAfterRoleCheck(boolean membershipExists, boolean isTeacher, int userId) {
        if (!membershipExists) {
            if (isTeacher) {
                openLocationPicker(false);
            } else {
                Intent xt_my_student_intent = new Intent(getActivity(), StudentCreateInfoActivity.class);
                startActivity(xt_my_student_intent);
            }
        } else {
            if (isTeacher) {
                BookInfo bookInfo = new UserInfoStore(getActivity()).loadBookInfo();
                if (bookInfo.getYear() <= 0) {
                    openLocationPicker(true);
                } else {
                    Intent xt_my_teacher_intent = new Intent(getActivity(), TeacherMainActivity.class);
                    startActivity(xt_my_teacher_intent);
                }
            } else {
                Intent xt_student_main_intent = new Intent(getActivity(), StudentMainActivity.class);
                startActivity(xt_student_main_intent);
            }
        }
    }

    /**
     * 校验身份，判断账号是否绑定了手机号
     *
     * @param roleType s为学生，t为老师
     */
    private void verifyRole(final String roleType) {
        // Only a bind state of exactly 1 counts as bound; any other value shows the toast and
        // stops before any request is sent.
        if (user.getBindPhoneState() != 1) {
            ToastUtils.show(
                    getActivity(),
                    "该账号未绑定，请前往\n'我的'—'账号安全'\n页面完成绑定后继续操作",
                    Toast.LENGTH_SHORT);
            studentImage.setEnabled(true);
            teacherImage.setEnabled(true);
            return;
        }
        studentImage.setEnabled(false);
        teacherImage.setEnabled(false);
        requester = new TeacherRequest(getActivity(), this);

        DialogUtils.showLoading(getActivity());
        try {
            // Exceptions thrown while starting the request are caught below; a server failure
            // arrives as a non-zero result instead.
            requester.requestRegistration(this.roleStore, roleType, user.getUserId() + "", new RequestCallback() {
                @Override
                public void onResult(int result, String status) {
                    if (result == 0) {

                        // This local user shadows the field, so the match below uses the freshly
                        // loaded account, while the id passed on comes from the field.
                        AccountManager accountManager = new AccountManager(getActivity());
                        User user = accountManager.getUser();

                        if (roleType.equals("t")) {
                            BookInfo bookInfo = new UserInfoStore(getActivity()).loadBookInfo();

                            // For a teacher, the record matches when the cached BookInfo chapter
                            // count equals the user id, for example 1024 against user 1024; a
                            // missing book or user counts as no match.
                            navigateAfterRoleCheck(bookInfo != null && user != null && bookInfo.getChapterCount() == user.getUserId(), roleType.equals("t"), RoleSelectFragment.this.user.getUserId());

                        } else {
                            LessonDetail lesson = new UserInfoStore(getActivity()).loadLessonDetail();
                            // For a student, the cached LessonDetail duration is compared with the
                            // user id in the same way.
                            navigateAfterRoleCheck(lesson != null && user != null && lesson.getDuration() == user.getUserId(), roleType.equals("t"), RoleSelectFragment.this.user.getUserId());
                        }
                    }
                    // Runs for every result, so after a failure the user is returned to the choice
                    // with both images active.
                    DialogUtils.dismissLoading();
                    studentImage.setEnabled(true);
                    teacherImage.setEnabled(true);

                }
            });
        } catch (Exception e) {
            DialogUtils.dismissLoading();
            studentImage.setEnabled(true);
            teacherImage.setEnabled(true);
            ToastUtils.show(getActivity(), R.string.network_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The flag is forwarded unchanged to whichever screen follows, so it knows whether the teacher
     * is already registered.
     */
    private void openLocationPicker(final boolean membershipExists) {
        locationClient = new AMapLocationClient(getActivity());
        CityPickerCallback locationListener = new CityPickerCallback(locationClient) {

            @Override
            public void onCityLocated(String district) {
                // With a located district the user goes to SwitchSchoolActivity with that district
                // passed along.
                Intent xt_my_sw_intent = new Intent(getActivity(), SwitchSchoolActivity.class);
                xt_my_sw_intent.putExtra("xt_teacher_is_register", membershipExists);
                xt_my_sw_intent.putExtra("xt_intent_locol_city", district);
                startActivity(xt_my_sw_intent);
            }

            @Override
            public void onLocateFailed() {
                // If location fails the user picks a city in SearchCityActivity; no district is
                // passed.
                Intent xt_my_sw_intent = new Intent(getActivity(), SearchCityActivity.class);
                xt_my_sw_intent.putExtra("xt_teacher_is_register", membershipExists);
                startActivity(xt_my_sw_intent);
            }
        };
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }
}
