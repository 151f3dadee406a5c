/*
 * Takes a trimmed comment text and a star score and posts them with the user and book ids from the
 * extras. On success it shows a toast, sends "RefreshData" to this app's package only, and closes.
 * A failure shows the error and leaves the screen open with the typed text.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.widget.ClickListener;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Writing a comment on a book: a score and a text, posted for the user. The extras are "user" and
 * "goods" (the user's and the book's ids, as text) and "bookName". A posted comment is announced
 * with the "RefreshData" broadcast, so the book page lists it.
 */
public class SendCommentActivity extends BaseActivity {

    private EditText commentEdit;
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);
        setTitle(R.string.comment_title);
        ((TextView) findViewById(R.id.commentBookName)).setText(getIntent().getStringExtra("bookName"));
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        ratingBar = (RatingBar) findViewById(R.id.commentRatingBar);
        findViewById(R.id.commentSendBtn).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                send();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "写评论页面";
    }

    private void send() {
        // Because of the trim, a text of only spaces counts as empty and is refused before any
        // request is sent.
        String comment = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.show(this, R.string.comment_empty);
            return;
        }
        // The name sent is this user's show name, or empty text without a user; user_id comes from
        // the "user" extra, not from this user.
        User user = refreshUser();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getIntent().getStringExtra("user"));
        params.put("book_id", getIntent().getStringExtra("goods"));
        params.put("user_name", user != null ? user.getShowName() : "");
        // The cast drops half stars: a rating of 3.5 is sent as "3".
        params.put("score", String.valueOf((int) ratingBar.getRating()));
        params.put("comment", comment);
        getNetworkClient().sendRequest(Request.Method.POST, ApiUrls2.SEND_COMMENT, params, Model.class,
                new ResponseCallback2<Model>(this) {
                    @Override
                    public void onSuccess(Model result) {
                        ToastUtils.show(SendCommentActivity.this, R.string.comment_sent);
                        // setPackage limits the broadcast to receivers in this app.
                        sendBroadcast(new Intent("RefreshData").setPackage(getPackageName()));
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // The shared failure handling runs first; the toast falls back to the
                        // net_error text when the server gave no message.
                        super.onFailure(errorCode, errorMsg);
                        ToastUtils.show(SendCommentActivity.this, errorMsg != null ? errorMsg : getString(R.string.net_error));
                    }
                });
    }
}
