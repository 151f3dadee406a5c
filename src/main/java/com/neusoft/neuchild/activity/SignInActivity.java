/*
 * Signs a user in from a name and password form and, on success, ends with the signed-in result. A
 * click runs signIn, which checks the fields and sends one network request. The request's callback
 * either stores the user and closes the page, or shows a message and leaves the form as it was.
 * The order inside onSuccess matters: the account is saved and reloaded before the broadcast and
 * the result go out.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Signs a user in by name and password. On success the user is stored, the local broadcast
 * "com.neusoft.neuchild.signin.success" tells open pages, and the caller gets result 4097.
 */
public class SignInActivity extends BaseActivity {

    /**
     * The result a caller gets after a successful sign-in.
     */
    public static final int RESULT_SIGNED_IN = 4097;

    /**
     * Read on every click rather than once, so the latest typed text is sent.
     */
    private EditText nameEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        nameEdit = (EditText) findViewById(R.id.sign_in_name);
        passwordEdit = (EditText) findViewById(R.id.sign_in_password);
        Button signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The name is trimmed but the password is not, so a name of only spaces counts as empty
        // while spaces in a password are kept and sent.
        String name = nameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Either field empty stops here with a toast, and no request is made.
        if (name.isEmpty() || password.isEmpty()) {
            ToastUtils.show(this, R.string.sign_in_empty);
            return;
        }
        hideKeyboard();
        getNetworkClient().sendRequest(1, ApiUrls2.SIGN_IN, ApiUrls.signInParams(name, password), User.class,
                new ResponseCallback2<User>(this) {
                    @Override
                    public void onSuccess(User user) {
                        // Saving and refreshing come first so that by the time the broadcast and
                        // the result go out, the stored account already holds this user.
                        new AccountManager(SignInActivity.this).saveUser(user);
                        refreshUser();
                        // The "open_from" extra tags the analytics event; it may be null when the
                        // caller set no such extra.
                        AnalyticsUtils.onEvent(SignInActivity.this, "登录成功", getIntent().getStringExtra("open_from"));
                        LocalBroadcastManager.getInstance(SignInActivity.this)
                                .sendBroadcast(new Intent("com.neusoft.neuchild.signin.success"));
                        setResult(RESULT_SIGNED_IN);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        // A server message is shown only when errorCode is positive and a message
                        // came with it. For example, code 0, a negative code or a null message all
                        // fall back to the generic sign-in-failed text.
                        ToastUtils.show(SignInActivity.this, errorCode > 0 && errorMsg != null
                                ? errorMsg : getString(R.string.sign_in_failed));
                    }
                });
    }

    @Override
    protected String getPageName() {
        return "登录页";
    }
}
