/*
 * Lets a teacher enter a new one- or two-digit student number and submit it to the server. A text
 * watcher enables the submit button only for a valid value that differs from the stored summary.
 * The click sends the request through submitChange, which builds its parameters with
 * getCurrentStudentNum; that call also fills accountStore and studentInfo, which the success
 * callback reuses. On success the padded number is saved and a local broadcast is sent. A tablet
 * then clears the field and hides the keyboard, while a phone finishes the activity.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.ApiUrls;
import com.neusoft.neuchild.xuetang.teacher.network.RequestParams;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.regex.Pattern;

/**
 * 设置学生号码Fragment
 */
public class ChangeStudentNumFragment extends SplitFragment {
    private XtActionBar actionBar;
    private Button submitButton;
    private EditText numberInput;//号码输入框
    /**
     * Loaded only by getCurrentStudentNum during submit, then updated and saved again in the
     * success callback.
     */
    private LessonDetail studentInfo;
    private UserInfoStore accountStore;//账号信息
    /**
     * Created in setupViews and cancelled in onDestroy, so setupViews must run before the fragment
     * is destroyed.
     */
    private RequestSender requestManager;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_change_num, container, false);
    }

    @Override
    protected void bindViews(View view) {
        actionBar = (XtActionBar) view.findViewById(R.id.actionbar_student_change_num);
        submitButton = (Button) view.findViewById(R.id.btn_change_student_num);
        numberInput = (EditText) view.findViewById(R.id.et_student_num);
    }

    @Override
    protected void setupViews(View view) {
        String title = getResources().getString(R.string.xt_change_student_num);

        requestManager = new RequestSender(getActivity(), this);

        // 平板上使用宿主的标题栏，隐藏自身的标题栏
        if (DeviceUtils.isTablet(getActivity())) {
            getActionBar().setTitle(title);
            actionBar.setVisibility(View.GONE);
        } else {
            ActionBarUtils.applyDefaultStyle(actionBar);
            actionBar.setTitle(title);
        }

        numberInput.setFocusable(false);
        numberInput.setFocusableInTouchMode(true);
        // Submit stays disabled until the watcher accepts an entry.
        submitButton.setEnabled(false);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // 判断是否输入合法
                    if (Pattern.matches("^\\d{1,2}$", s.toString())) {

                        // Reloads the stored detail on every keystroke, so the comparison uses the
                        // summary saved after the last success.
                        UserInfoStore infoStore = new UserInfoStore(getActivity());
                        LessonDetail detailInfo = infoStore.loadLessonDetail();
                        String num = detailInfo.getSummary(); // 当前学号
                        // With no stored number, any nonzero entry is accepted.
                        if (num == null || num.length() <= 0) {
                            if(Integer.parseInt(s.toString()) == 0) {
                                submitButton.setEnabled(false); // 学号为0无效
                            }
                            else {
                                submitButton.setEnabled(true);
                            }
                        } else if (Integer.parseInt(s.toString()) == 0 || Integer.parseInt(num) == Integer.parseInt(s.toString())) {
                            submitButton.setEnabled(false);
                        } else {
                            submitButton.setEnabled(true);
                        }
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitChange();
            }
        });
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * 提交输入的号码
     */
    private void submitChange() {
        final String numString = numberInput.getText().toString();
        // The parameters are built before the request is sent, so getCurrentStudentNum runs first
        // and sets the fields onSuccess depends on.
        requestManager.sendRequest(
                1,
                ApiUrls.updateStudentNoUrl,
                RequestParams.getInstance().studentNoParams(getCurrentStudentNum(), numString),
                Model.class,
                new ResponseCallback2<Model>(getLoadingView()) {
                    @Override
                    public void onSuccess(Model model) {
                        super.onSuccess(model);
                        // Blocks a second submit of the same value; on tablets the cleared field
                        // then fails the pattern and keeps it disabled.
                        submitButton.setEnabled(false);
                        ToastUtils.show(getActivity(), getResources().getString(R.string.xt_change_success));
                        // The value that was sent is stored two-digit padded. This must happen
                        // before the tablet branch below clears the field.
                        studentInfo.setSummary(formatNumber(numString));
                        accountStore.saveLessonDetail(studentInfo);
                        // 发送广播，通知学生号码已修改
                        Intent intent = new Intent("xt_action_change_student_num");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        if(DeviceUtils.isTablet(getActivity())) {
                            // On a tablet the fragment stays on screen beside the host, so the
                            // input is reset instead of closing.
                            numberInput.setText(null);
                            hideKeyboard(numberInput);
                        }
                        else {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        // Re-enables submit so the same value can be retried.
                        submitButton.setEnabled(true);
                    }
                }
        );
    }

    /**
     * 获取当前学号
     */
    private String getCurrentStudentNum() {
        accountStore = new UserInfoStore(getActivity());
        studentInfo = accountStore.loadLessonDetail();
        // Returns the subject id joined to an empty string, for example 12 becomes "12"; this is
        // not the summary the watcher compares against.
        return "" + studentInfo.getSubjectId();
    }

    @Override
    public void onDestroy() {
        // Cancels requests sent through this sender before the fragment goes away.
        requestManager.cancel();
        super.onDestroy();
    }

    private String formatNumber(String num) {
        int n = Integer.parseInt(num);
        // Pads single digits to two characters: "7" gives "07", "05" parses to 5 and gives "05",
        // and "12" stays "12".
        return n < 10 ? "0" + n : "" + n;
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard(View editText) {
        // The decor view can be null before the window is set up, and then nothing is hidden.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the decor view's window token, not the token of the view passed in.
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
