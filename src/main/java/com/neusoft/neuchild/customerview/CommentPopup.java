/*
 * Builds a full-screen, focusable popup that lists a book's comments, and starts loading them in
 * the constructor with a POST to the book reviews endpoint asking for up to PAGE_SIZE entries. The
 * list adapter and the network callback share one comments list: onSuccess replaces its contents
 * and tells the adapter to redraw. The close button dismisses the popup, and any dismissal calls
 * the listener's onRefresh if a listener was set by then.
 */
package com.neusoft.neuchild.customerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.neusoft.neuchild.data.BookReview;
import com.neusoft.neuchild.data.CommentModel;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All comments on a book, over the page. The intent carries "user" and "goods" (the user's and the
 * book's ids, as text). Closing the popup asks the page to reload its comments.
 */
public class CommentPopup extends PopupWindow {

    private static final int PAGE_SIZE = 50;

    private final Context context;
    private final Intent intent;
    /**
     * Handed by reference to the adapter, so filling it in onSuccess and calling
     * notifyDataSetChanged is all the list needs to show the answer.
     */
    private final List<CommentModel> comments = new ArrayList<>();
    /**
     * Optional, and it may be set after the request has gone out, since it is read only when the
     * popup is dismissed.
     */
    private CommentPopupHelper.CommentPopupListener listener;

    public CommentPopup(Context context, Intent intent) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_comment_more, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        this.intent = intent;
        // 0x80000000 is black at half alpha, which dims the page behind the comment list.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        View root = getContentView();
        final ListView listView = (ListView) root.findViewById(R.id.commentMoreList);
        final CellAdapter<CommentModel> adapter = new CellAdapter<>(comments);
        adapter.setViewProvider(new CellAdapter.CellViewProvider() {
            @Override
            public View getView(int position, View view) {
                if (view == null) {
                    view = LayoutInflater.from(CommentPopup.this.context).inflate(R.layout.bookdetail_comment_list_item, null);
                }
                // The score is parsed into a rating and the creation time formatted as yyyy-MM-dd
                // before display.
                CommentModel comment = comments.get(position);
                ((TextView) view.findViewById(R.id.user_name)).setText(comment.getUser_name());
                ((com.neusoft.neuchild.widget.YgRatingBar) view.findViewById(R.id.ratingBar))
                        .setRating(DeviceUtils.parseRating(comment.getScore()));
                ((TextView) view.findViewById(R.id.creation_time)).setText(
                        DeviceUtils.formatDate(comment.getCreation_time(), "yyyy-MM-dd"));
                ((TextView) view.findViewById(R.id.comment)).setText(comment.getComment());
                return view;
            }
        });
        listView.setAdapter(adapter);
        root.findViewById(R.id.commentMoreClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        // Both ids are read as string extras, so the caller must put them into the intent as text.
        params.put("user_id", intent.getStringExtra("user"));
        params.put("book_id", intent.getStringExtra("goods"));
        params.put("count", String.valueOf(PAGE_SIZE));
        new RequestSender(context, this).sendRequest(Request.Method.POST, ApiUrls2.BOOK_REVIEWS, params, BookReview.class,
                new ResponseCallback2<BookReview>(context) {
                    @Override
                    public void onSuccess(BookReview review) {
                        // Clearing before adding makes a repeated answer replace the list rather
                        // than append to it; an answer with no comment list leaves the list empty.
                        comments.clear();
                        if (review.getComments() != null) {
                            comments.addAll(review.getComments());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    public void setListener(CommentPopupHelper.CommentPopupListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the popup over the anchor's window, or over the page when the anchor is not shown.
     */
    public void showAt(View anchor) {
        // The anchor is used only while it is attached to a window; otherwise the context must be
        // an Activity, whose decor view stands in for it.
        View parent = anchor != null && anchor.getWindowToken() != null ? anchor
                : ((Activity) context).getWindow().getDecorView();
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
