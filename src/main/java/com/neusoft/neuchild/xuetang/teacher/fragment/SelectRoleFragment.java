/*
 * Lets the user choose the teacher or student role and sends them to the matching screens. A click
 * disables both role buttons, then sends guests to sign-in, whose result continues in
 * onActivityResult, or calls checkRoleAndEnter at once. That method needs a bound phone, registers
 * the role with the server and compares stored role data with the current user id to judge whether
 * the account is bound; routeAfterCheck then opens the next screen, using a location lookup to
 * pick a school when a teacher needs one.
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
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.fragment.BaseFragment;
import com.neusoft.neuchild.storage.AccountManager;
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

public class SelectRoleFragment extends BaseFragment implements View.OnClickListener{

    private ImageView teacherImageView;
    private ImageView studentImageView;
    private UserInfoStore roleStore;
    private TeacherRequest roleRequest;
    /**
     * Activity captured in onCreate and used to build the account and role stores and for the
     * guest check.
     */
    private Context context;
    private AccountManager userStore;
    /**
     * Current account, loaded in initViews and reloaded after sign-in; checkRoleAndEnter reads its
     * phone-binding state and id.
     */
    public User user;
    /**
     * Replaced by a new client on every startSchoolLocation call.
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
        // Inflates with an inflater built from the activity rather than the one passed in.
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View view = mInflater.inflate(R.layout.xt_fragment_select_role, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        // Tablets lay the two role images side by side.
        if (AppConfig.getInstance().isTablet()) {
            // 设置角色选择布局为水平方向
            LinearLayout selectRoleLayout = (LinearLayout) view
                    .findViewById(R.id.xtselectroleSelectRoleLayout);
            selectRoleLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        // 初始化View成员
        teacherImageView = (ImageView) view.findViewById(R.id.xtselectroleTeacherImageView);
        studentImageView = (ImageView) view.findViewById(R.id.xtselectroleStudentImageView);
        // Built here, after onCreate has set context.
        userStore = new AccountManager(context);
        roleStore = new UserInfoStore(context);
        user = userStore.getCurrentUser();
        teacherImageView.setOnClickListener(this);
        studentImageView.setOnClickListener(this);
    }

    /**
     * Goes through performClick, so a programmatic choice runs the same onClick path, including
     * button disabling and the analytics event.
     */
    public void selectTeacher(){
        teacherImageView.performClick();
    }
    public void selectStudent(){
        studentImageView.performClick();
    }

    // Event Handle 组
    /**
     * 选择老师
     */
    private static final int SELECT_TEACHER = 0x11;
    /**
     * 选择学生
     */
    private static final int SELECT_STUDENT = 0x12;

    /**
     * The flag becomes the request code (0x11 = 17 or 0x12 = 18), which onActivityResult maps back
     * to a role.
     */
    private void launchSignIn(int flag) {
        Intent cala = new Intent(getActivity(), SignInActivity.class);
        cala.putExtra("open_from","学堂页面");
        startActivityForResult(cala, flag);
    }

    @Override
    public void onClick(View v) {
        DeviceUtils.hideKeyboard(v.getContext());
        // Both buttons are disabled together so a second tap cannot start another flow while one
        // is running.
        studentImageView.setEnabled(false);
        teacherImageView.setEnabled(false);
        switch (v.getId()) {
            case R.id.xtselectroleTeacherImageView:
                DeviceUtils.hideKeyboard(getActivity());
                AnalyticsUtils.onEvent(getActivity(), "学堂主页","【我是老师】点击");
                // Signed-in users leave via break, skipping the re-enable below, because
                // checkRoleAndEnter re-enables the buttons itself; guests start sign-in and get
                // the buttons back at once.
                if(!DeviceUtils.isGuest(context, user)){
                    checkRoleAndEnter("t");
                    break;
                }else{
                    startSignIn(SELECT_TEACHER, 1);
                }
                studentImageView.setEnabled(true);
                teacherImageView.setEnabled(true);
                break;
            case R.id.xtselectroleStudentImageView:
                DeviceUtils.hideKeyboard(getActivity());
                AnalyticsUtils.onEvent(getActivity(), "学堂主页","【我是学生】点击");
                if(!DeviceUtils.isGuest(context, user)){
                    checkRoleAndEnter("s");
                    break;
                }else{
                    startSignIn(SELECT_STUDENT, 2);
                }
                studentImageView.setEnabled(true);
                teacherImageView.setEnabled(true);
                break;
            default:
                // Only the two role images use this listener, so any other id throws.
                throw new UnsupportedOperationException(
                        "XuetangMainFragment.onClick:未处理View ID!!!");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 4097, 4099 and 4100 continue the flow; any other result, including
        // RESULT_CANCELED, is ignored.
        switch (resultCode) {
            case 4097:
            case 4099:
            case 4100:
                // Account and stores are reloaded because the user read before sign-in no longer
                // matches the current account.
                userStore = new AccountManager(context);
                roleStore = new UserInfoStore(context);
                user = userStore.getCurrentUser();
                String role;
                // The request code picks the role; an unknown code does nothing.
                switch (requestCode) {
                    case SELECT_TEACHER:
                        role = "t";
                        checkRoleAndEnter(role);
                        break;
                    case SELECT_STUDENT:
                        role = "s";
                        checkRoleAndEnter(role);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /*
     * 登录后判断是否是老师或学生
     */
    private void routeAfterCheck(boolean isBandedToUser, boolean isTeacher, int uuid) {
        // Not bound: teacher goes to the school lookup with isRegister false, student to
        // StudentCreateInfoActivity. Bound: a teacher whose stored year is not positive goes to
        // the school lookup with isRegister true, otherwise TeacherMainActivity; a student goes to
        // StudentMainActivity.
        if (!isBandedToUser){
            if(isTeacher){
                startSchoolLocation(false);
            }else{
                // 学生角色，未绑定用户时
                startActivity(new
                        Intent(getActivity(),StudentCreateInfoActivity.class));
            }
        }else{
            if (isTeacher){
                // 【我是老师】身份选择
                if (new UserInfoStore(getActivity()).loadBookInfo().getYear() <= 0){
                    startSchoolLocation(true);
                }else {
                    startActivity(new Intent(getActivity(),
                            TeacherMainActivity.class));
                }
            }else{
                // 【我是学生】身份选择
                startActivity(new
                        Intent(getActivity(),
                        StudentMainActivity.class));
            }
        }

    }

    private void checkRoleAndEnter(String role){
        // Any binding state other than 1 stops here with a toast and gives the buttons back.
        if (user.getBindPhoneState() != 1){
            ToastUtils.show(getActivity(),
                    "该账号未绑定，请前往\n'我的'—'账号安全'" +
                            "\n页面完成绑定后继续操作",
                    Toast.LENGTH_SHORT);
            studentImageView.setEnabled(true);
            teacherImageView.setEnabled(true);
        }
        else{
        studentImageView.setEnabled(false);
        teacherImageView.setEnabled(false);
        roleRequest = new TeacherRequest(getActivity(), this);
        try {
            // The user id is sent as a decimal string; the callback reads the stored role data
            // that this request saves through roleStore.
            roleRequest.requestRegistration(roleStore, role
                    , user.getUserId() + "", new ApiCallback.RequestCallback()
            {
                @Override
                public void onResult(int code, String resultData) {
                    if (code == 0) {
                        AccountManager accountManager =
                                new AccountManager(getActivity());
                        User user = accountManager.getCurrentUser();
                        boolean isBand;
                        // Bound means the stored record's field equals the current user id:
                        // BookInfo.getChapterCount for teachers, LessonDetail.getDuration for
                        // students. A null record or null user counts as not bound.
                        if (role.equals("t")){
                            UserInfoStore roleStore = new UserInfoStore(getActivity());
                            BookInfo teaching = roleStore.loadBookInfo();
                            isBand = !(teaching == null) && !(user == null) && (teaching.getChapterCount() == user.getUserId());
                        }else{
                            UserInfoStore roleStore = new UserInfoStore(getActivity());
                            LessonDetail lesson = roleStore.loadLessonDetail();
                            isBand = !(lesson == null) && !(user == null) && (lesson.getDuration() == user.getUserId());
                        }
                        // Routing happens only on code 0.
                        routeAfterCheck(isBand,
                                role.equals("t") ? true : false,
                                SelectRoleFragment.this.user.getUserId());
                    }
                    // Runs for every code, so the loading dialog closes and the buttons come back
                    // even when registration fails.
                    DialogUtils.dismissLoading();
                    studentImageView.setEnabled(true);
                    teacherImageView.setEnabled(true);
                }
            });
        } catch (Exception e) {
            // Reached when sending the request throws; the user sees a network error and can tap
            // again.
            ToastUtils.show(getActivity(), R.string.network_error, Toast.LENGTH_SHORT);
            studentImageView.setEnabled(true);
            teacherImageView.setEnabled(true);
        }
    }}

    /**
     * 设置学校信息
     * @param isRegister 是否已注册
     */
    private void startSchoolLocation(boolean isRegister) {
        //初始化client
        locationClient = new AMapLocationClient(getActivity());
        //定位结果回调
        CityPickerCallback cb = new CityPickerCallback(locationClient) {
            @Override
            public void onCityLocated(String city) {
                // 跳转并传递参数
                Intent cala = new Intent(getActivity(), SwitchSchoolActivity.class);
                // Both outcomes pass isRegister on under "xt_teacher_is_register"; only a
                // successful lookup also passes the city.
                cala.putExtra("xt_teacher_is_register", isRegister);
                cala.putExtra("xt_intent_locol_city", city);
                startActivity(cala);
            }

            @Override
            public void onLocateFailed() {
                // 城市选择回调
                Intent cala = new Intent(getActivity(), SearchCityActivity.class);
                // A failed lookup opens the city search without a city, so the user picks one by
                // hand.
                cala.putExtra("xt_teacher_is_register", isRegister);
                startActivity(cala);
            }
        };
        // The listener is set before startLocation so the first result reaches onCityLocated or
        // onLocateFailed.
        locationClient.setLocationListener(cb);
        //启动定位
        locationClient.startLocation();
    }

    private void startSignIn(int flag, int from) {
        launchSignIn(flag);
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Gives outside code access to the teacher image.
     */
    public ImageView getTeacherImageView() {
        return teacherImageView;
    }
}
