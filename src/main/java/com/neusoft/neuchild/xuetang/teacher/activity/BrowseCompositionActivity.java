/*
 * Shows one composition, either as text or as a picture grid, with its like count and a comment
 * list, and lets the user like it, comment, delete their own comment, share it or read the full
 * text. Setup starts in setContentView, which runs findViews and then setupViews; setupViews reads
 * the intent extras and calls initData, which builds the TeacherRequest, requests the composition
 * info and the comments, and fills the title and text. Server requests fill compositionInfo and
 * reviews, and their callbacks update the views on result code 0. ButtonClickListener routes the
 * header buttons, the send button and the share button to their handlers.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ShareUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.CompositionShareProvider;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.SharePopup;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonProgress;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 浏览作文
 */
public class BrowseCompositionActivity extends BaseActivity {


    private TextView compositionText;
    private TextView showAllButton;
    private TeacherRequest compositionService;
    private ImageView goodIcon;
    private TextView goodCountView;
    private TextView commentCountView;
    private TextView titleView;
    /**
     * "_word" shows the text from the intent; any other value shows the photo grid. It must not be
     * null, as it is compared with equals.
     */
    private String compositionType;
    private PhotoGridView photoGrid;
    private XtActionBar actionBar2;
    private ListView reviewList;
    private CompositionInfo compositionInfo;
    private View headerView;
    /**
     * Replaced by a new list in resetReviews and filled by requestComments; ReviewAdapter reads it
     * directly, and a ListView position maps to index position minus one because of the header.
     */
    private List<LessonProgress> reviews;
    private int compositionId;
    private ReviewAdapter reviewAdapter;
    private Dialog commentDialog;
    private TextView sendButton;
    private EditText commentInput;
    private SharePopup shareHelper;
    private ButtonClickListener clickListener;
    private String userId;
    private String userIdentity;
    /**
     * 1 means the user has liked the composition; seeded from getDuration and flipped by
     * toggleGood.
     */
    private int goodState;
    /**
     * Seeded from getPageCount and moved up or down by one in toggleGood.
     */
    private int likeCount;
    /**
     * ListView position of the tapped comment, with the header counted as 0; 0 means no comment is
     * selected.
     */
    private int selectedPosition = 0;
    private ImageButton shareButton;
    private ScrollView allTextScroll;
    private LinearLayout compositionLayout;
    private TextView allTitleView;
    private TextView allTextView;
    private LinearLayout goodLayout;
    private LinearLayout clickLayout;
    private LinearLayout recommendLayout;
    private String title;
    private ArrayList<String> pictureUrls;

    /**
     * Defaults to true when the extra is missing; when false the like and comment bar is hidden.
     */
    private boolean showCommentButton;
    private String studentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_composition);
        setTitleBarShown(false);
    }


    /**
     * 初始化控件
     */

    @Override
    protected void findViews() {
        // The header is inflated without a parent and only later added to reviewList, so its views
        // are found through headerView rather than the activity layout.
        headerView = getLayoutInflater().inflate(
                R.layout.xt_composition_review_list_header, null);
        photoGrid = (PhotoGridView) headerView.findViewById(R.id.gv_review_photo_composition);
        actionBar2 = (XtActionBar) findViewById(R.id.topbar);
        goodIcon = (ImageView) headerView.findViewById(R.id.img2);
        compositionText = (TextView) headerView.findViewById(R.id.tv_composition);
        titleView = (TextView) headerView.findViewById(R.id.tv_composition_title);
        commentCountView = (TextView) headerView.findViewById(R.id.tv_comment);
        goodCountView = (TextView) headerView.findViewById(R.id.tv_Click);
        goodLayout = (LinearLayout) headerView.findViewById(R.id.review_good);
        clickLayout = (LinearLayout) headerView.findViewById(R.id.lv_click);
        recommendLayout = (LinearLayout) headerView.findViewById(R.id.lv_recommend);
        reviewList = (ListView) findViewById(R.id.lv_review);
        compositionLayout = (LinearLayout) headerView.findViewById(R.id.layout_composition);
        showAllButton = (TextView) headerView.findViewById(R.id.tv_showall);
        allTextScroll = (ScrollView) findViewById(R.id.sv_all_text_composition);
        allTitleView = (TextView) findViewById(R.id.tv_all_title);
        allTextView = (TextView) findViewById(R.id.tv_all);
    }

    /**
     * 初始化组件操作
     */

    @Override
    protected void setupViews() {
        clickListener = new ButtonClickListener();
        shareHelper = new SharePopup(this);
        compositionType = getIntent().getStringExtra("xt_intent_type");
        title = getIntent().getStringExtra("xt_intent_title");

        Bundle pictureBundle = getIntent().getBundleExtra("xt_intent_picture_url");
        // The picture list sits inside a nested bundle under the same key; pictureUrls stays null
        // when that bundle is absent.
        pictureUrls = pictureBundle != null ? pictureBundle.getStringArrayList("xt_intent_picture_url") : null;
        showCommentButton = getIntent().getBooleanExtra("xt_intent_show_comment_button", true);
        studentName = getIntent().getStringExtra("xt_intent_student_name");
        // userId and userIdentity are always set, with missing extras
        // becoming "0". With comments hidden the adapter reports no rows, so item clicks never
        // reach the userId parse below.
        userId = getIntent().getIntExtra("xt_intent_comment_user_id", 0) + "";
        userIdentity = getIntent().getIntExtra("xt_intent_comment_user_identity", 0) + "";
        if (!showCommentButton) {
            goodLayout.setVisibility(View.GONE);
        }
        photoGrid.setMaxCount(4);
        // The intent's pictures are shown at once; bindCompositionInfo may replace them later for
        // "_image" compositions.
        if (pictureUrls != null && pictureUrls.size() > 0) {
            photoGrid.setData(pictureUrls);
            photoGrid.refresh();
        }
        goodCountView.setFocusable(false);
        commentCountView.setFocusable(false);
        clickLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);
        photoGrid.setEditable(false);
        shareButton = actionBar2.addRightImageButton(R.drawable.bookdetail_share_btn, true);
        actionBar2.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(getApplicationContext());
                // With the full-text view open, back returns to the header view instead of
                // closing; goodLayout is restored only if it was not hidden at setup.
                if (allTextScroll.getVisibility() != View.VISIBLE) {
                    finish();
                } else {
                    compositionLayout.setVisibility(View.VISIBLE);
                    allTextScroll.setVisibility(View.GONE);
                    showAllButton.setVisibility(View.VISIBLE);
                    if (showCommentButton) {
                        goodLayout.setVisibility(View.VISIBLE);
                    }
                    reviewList.setVisibility(View.VISIBLE);
                }
            }
        });
        ActionBarUtils.applyDefaultStyle(actionBar2);
            // title may be null; 《 and 》 are stripped before it is shown.
            actionBar2.setTitle(title == null ? "" :removeBookMarks(title));

        compositionInfo = new CompositionInfo();
        // Must run before setAdapter: resetReviews inside it assigns reviews, which getCount
        // reads.
        initData();
        reviewAdapter = new ReviewAdapter();
        // Added before setAdapter, which ListView requires on older platform versions; the header
        // then takes position 0.
        reviewList.addHeaderView(headerView);
        reviewList.setAdapter(reviewAdapter);
        reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                DeviceUtils.hideKeyboard(getApplicationContext());
                // Position 0 is the header, so only comment rows are handled.
                if (position != 0) {
                    selectedPosition = position;
                    final ImageView deleteButton = (ImageView) view.findViewById(R.id.img_delete_myreview);
                    // Header offset: list position 3 maps to reviews index 2. For every position
                    // above 0 the fallback 1 is never picked.
                    int pos = position - 1 < 0 ? 1 : position - 1;
                    // The delete button appears only when the comment's getScore equals the
                    // current user id.
                    if (reviews.get(pos).getScore() == Integer.parseInt(userId)) {
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDeleteReview();
                            }
                        });
                    }
                    // Redrawing highlights the selected row; getView leaves that row's delete
                    // button as set here and hides it on every other row.
                    reviewAdapter.notifyDataSetChanged();
                }
            }
        });
        shareButton.setOnClickListener(clickListener);
        showAllButton.setOnClickListener(clickListener);
    }

    private void initData() {
        // A missing composition id extra becomes 0. loadCompositionData must come first, because
        // it creates compositionService, which loadReviews uses.
        compositionId = getIntent().getIntExtra("xt_composition_id", 0);
        loadCompositionData();
        resetReviews();
        initTitleAndText();
    }

    private Role getIdentity() {
        // Identity 1 maps to TEACHER; any other value, including the default 0, maps to STUDENT.
        return (Integer.parseInt(userIdentity) == 1 ? Role.TEACHER : Role.STUDENT);
    }


    /**
     * 显示评论Dialog
     */
    private void showCommentDialog() {

        // A new content view is built on each call, so the input starts empty and sendButton and
        // commentInput point at the new views.
        initCommentDialog();

        commentInput.setFocusableInTouchMode(true);
        commentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on its first press (repeat count 0) dismisses; returning false still lets
                // the dialog handle the key itself.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getRepeatCount() == 0)) {
                    commentDialog.dismiss();
                }
                return false;
            }
        });
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal by any route hides the keyboard for the input.
                hideInput(commentInput);
            }
        });

        // Scheduled before show(), so the 100 ms delay lets the dialog appear before the keyboard
        // is requested.
        showKeyboardDelayed();

        commentInput.requestFocus();
        commentInput.setFocusable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.setCancelable(true);

        commentDialog.show();
    }

    /**
     * 作文全文切换为半角
     */
    public static String toHalfWidth(String input) {
        // input must not be null, or toCharArray throws.
        char c[] = input.toCharArray();
        // Full-width forms U+FF01 to U+FF5E move down by 0xFEE0 to ASCII 0x21 to 0x7E, so '！'
        // (U+FF01) becomes '!' (0x21); the ideographic space U+3000 becomes a plain space; all
        // other characters stay.
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') { // 全角空格
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') { // 其他全角字符
                c[i] -= 0xfee0;
            }
        }
        // Brackets outside that range are handled by normalizeText, which also trims.
        return normalizeText(new String(c));
    }

    private void initCommentDialog() {
        View view = getLayoutInflater().inflate(R.layout.xt_dialog_sendreview,
                null);

        // The Dialog is created once and then reused; only its content view changes.
        if (null == commentDialog) {
            commentDialog = new Dialog(BrowseCompositionActivity.this, R.style.dialog);
        }

        Window window = commentDialog.getWindow();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        WindowManager manager = getWindowManager();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Full display width, anchored at the bottom by the gravity set above.
        params.width = manager.getDefaultDisplay().getWidth();
        commentDialog.setContentView(view, params);

        sendButton = (TextView) view
                .findViewById(R.id.tv_send);
        sendButton.setOnClickListener(clickListener);
        commentInput = (EditText) view.findViewById(R.id.et_comment);
    }

    /**
     * 格式化文本, 将全角标点符号替换成半角
     */
    public static String normalizeText(String text) {
        // Replaces 【】 with square brackets and full-width ! and : with ASCII, removes 『 and 』,
        // then trims, e.g. "【题】『文』！" becomes "[题]文!".
        text = text.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!").replaceAll("：", ":");
        text = Pattern.compile("[『』]").matcher(text).replaceAll("");
        return text.trim();
    }

    /**
     * 延时弹出键盘.
     */
    private void showKeyboardDelayed() {
        // One-shot timer: the task cancels its own Timer so the timer thread ends after this
        // single run, and showSoftInput is called from that timer thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager m = (InputMethodManager) commentInput
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(commentInput, 0);
            }
        }, 100);
    }

    @Override
    public void hideInput(View v) {

        // The window token is used only once the window has a decor view.
        boolean ret = getWindow().peekDecorView() != null;
        if (ret) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private String removeBookMarks(String content) {
        // content must not be null; callers pass title only after a null check. The contains
        // checks skip replaceAll when the mark is absent.
        if (content.contains("《")) {
            content = content.replaceAll("《", "");
        }
        if (content.contains("》")) {
            content = content.replaceAll("》", "");
        }
        return content;
    }

    /**
     * 加载评论列表
     */
    private void loadReviews() {
        // requestComments fills the passed list. The count label and rows update only when
        // resultCode is 0.
        compositionService.requestComments(reviews, "c", compositionId, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int resultCode, String msg) {
                if (resultCode == 0) {
                    refreshReviews();
                }
            }
        });
    }


    private void refreshReviews() {
        reviewAdapter.notifyDataSetChanged();
        // Label shows the number of loaded comments, e.g. "评论：(5)".
        commentCountView.setText("评论：(" + reviews.size() + ")");
    }


    private void onReviewDeleted() {
        if(reviews!=null) {
            reviews.clear();
        }
        // The highlight is cleared, since the old row index may not exist after the reload.
        selectedPosition = 0;
        resetReviews();
    }

    private void onReviewSent() {
        if(reviews!=null) {
            reviews.clear();
        }
        // After a successful send the comments are reloaded into a new list and the dialog closes.
        resetReviews();
        commentDialog.dismiss();
    }



    /**
     * 切换点赞状态
     */
    private void toggleGood() {
        // Runs only after the server accepted the change: with likeCount 3 and goodState 0 the
        // label becomes "点赞 (4)" and goodState 1; the next call brings it back to "点赞 (3)" and 0.
        if (goodState != 1) {
            goodCountView.setText("点赞 (" + (++likeCount) + ")");
            goodState = 1;
            goodIcon.setImageResource(R.drawable.xt_img_composition_good_check);
        } else {
            goodCountView.setText("点赞 (" + (--likeCount) + ")");
            goodState = 0;
            goodIcon.setImageResource(R.drawable.xt_img_composition_good_uncheck);
        }
    }

    /**
     * 绑定数据
     */
    private void bindCompositionInfo() {
        likeCount = compositionInfo.getPageCount();
        goodState = compositionInfo.getDuration();

        // Only "_image" compositions take their pictures from getKeywords, and only when that list
        // is not empty, replacing the intent's pictures.
        if (compositionType.equals("_image")) {
            if (!compositionInfo.getKeywords().isEmpty()) {
                photoGrid.setData(compositionInfo.getKeywords());
                photoGrid.refresh();
            }
        }
        goodCountView.setText("点赞 (" + likeCount + ")");
        // Only the checked icon is set here; otherwise the icon is left as it was.
        if (goodState == 1) {
            goodIcon.setImageResource(R.drawable.xt_img_composition_good_check);
        }
    }

    /**
     * 发送评论
     */
    private void sendReview() {
        // Disabled while the request is out, so a second tap cannot post the same text again; the
        // callback enables it whether or not the send succeeded.
        sendButton.setEnabled(false);
        try {
            // Posted with 0 and false in the slots that confirmDeleteReview fills with the comment
            // id and true.
            compositionService.postComment("c", compositionId + "", commentInput.getText().toString(),
                    getIdentity(), Integer.parseInt(userId), 0,false, new ApiCallback.RequestCallback() {
                        @Override
                        public void onResult(int resultCode, String msg) {
                            if (resultCode == 0) {
                                onReviewSent();
                            }
                            sendButton.setEnabled(true);
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * 发送点赞
     */
    private void sendGood() {
        try {
            // The current goodState is sent; the local state and count flip only on result code 0,
            // so the view keeps the old state until the server answers.
            compositionService.updateLike("c", compositionId, goodState,
                    Integer.parseInt(userIdentity), Integer.parseInt(userId), new ApiCallback.RequestCallback() {
                        @Override
                        public void onResult(int resultCode, String msg) {
                            if (resultCode == 0) {
                                toggleGood();
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * 作文分享.
     */
    private void share(View v) {

        DeviceUtils.hideKeyboard(getApplicationContext());
        // Only a successful share is recorded, as an analytics event carrying the channel name;
        // errors and cancels do nothing.
        shareHelper.setShareListener(new ShareUtils.ShareListener() {
            @Override
            public void onShareSuccess(ShareUtils.ShareChannel channel) {

                Map<String, String> map = new HashMap<String, String>();
                map.put("分享方式", channel.toString());
                AnalyticsUtils.onEventWithParams(BrowseCompositionActivity.this,
                        "作文模块", "分享成功", map);
            }

            @Override
            public void onShareError(ShareUtils.ShareChannel channel, Throwable tr) {
            }

            @Override
            public void onShareCancel(ShareUtils.ShareChannel channel) {
            }
        });

        try {
            shareHelper.setShareProvider(new CompositionShareProvider(BrowseCompositionActivity.this,studentName!=null?studentName:null,compositionInfo,compositionType));
            shareHelper.show(v);
        } catch (Exception e) {
        }
    }

    private void showAllText() {
        // Swaps the header view for the full-text scroll view; the action bar back button undoes
        // this.
        compositionLayout.setVisibility(View.GONE);
        allTextScroll.setVisibility(View.VISIBLE);
        showAllButton.setVisibility(View.GONE);
        reviewList.setVisibility(View.GONE);
        goodLayout.setVisibility(View.GONE);
        // The title gets the same cleanup as in initTitleAndText; the body is converted again from
        // the header text, which was already converted once.
        allTitleView.setText(toHalfWidth(title == null ? "" : removeBookMarks(title)));
        allTitleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        allTextView.setText(toHalfWidth(compositionText.getText().toString()));
        allTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initTitleAndText() {
        // Only "_word" compositions show text; the text extra must be present, as toHalfWidth
        // cannot take null.
        if (compositionType.equals("_word")) {
            compositionText.setText(toHalfWidth(getIntent().getStringExtra("xt_intent_text")));
            compositionText.getPaint().setFlags(
                    Paint.UNDERLINE_TEXT_FLAG);
            titleView.setText(toHalfWidth(title == null ? "" : removeBookMarks(title)));

            titleView.getPaint().setFlags(
                    Paint.UNDERLINE_TEXT_FLAG);
        } else {
            // Picture compositions show only the grid; the show-all button is hidden because there
            // is no text to expand.
            photoGrid.setVisibility(View.VISIBLE);
            compositionText.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            showAllButton.setVisibility(View.GONE);
        }
    }

    private void loadCompositionData() {

        // Created here, before any request; loadReviews and the send, like and delete handlers all
        // use this instance.
        compositionService = new TeacherRequest(getApplicationContext(), this);

        try {
            // compositionInfo is filled by this request; bindCompositionInfo runs only on result
            // code 0.
            compositionService.requestCompositionInfo(compositionInfo,
                    Integer.parseInt(userId),
                    Integer.parseInt(userIdentity),
                    compositionId, new ApiCallback.RequestCallback() {
                        @Override
                        public void onResult(int resultCode, String msg) {
                            if (resultCode == 0) {
                                bindCompositionInfo();
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * 清除评论数据并重新刷新.
     */
    private void resetReviews() {
        // A fresh list each time, so rows from an earlier load never mix with the new ones.
        reviews = new ArrayList<LessonProgress>();
        try {
            loadReviews();
        } catch (Exception e) {
        }
    }

    private void confirmDeleteReview() {
        DialogUtils.showConfirmDialog(this, "确定删除这条评论吗?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedPosition counts the header, so the comment index is selectedPosition -
                // 1; that comment's getTotal is sent as the id to delete.
                int reviewId = reviews.get(selectedPosition - 1).getTotal();
                try {
                    // Same call as sending a comment, but with null text, the comment id and true.
                    compositionService.postComment("c", compositionId + "", null,
                            getIdentity(), Integer.parseInt(userId), reviewId,true, new ApiCallback.RequestCallback() {
                                @Override
                                public void onResult(int resultCode, String msg) {
                                    if (resultCode == 0) {
                                        onReviewDeleted();
                                    }
                                }
                            });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 作文评论列表适配器
     */
    private class ReviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(!showCommentButton){
                return 0;
            }
            return reviews.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a comment; rows read reviews directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ReviewHolder holder = null;
            // Rows are recycled: their views are found once and cached in a ReviewHolder on the
            // row's tag.
            if (convertView == null) {
                holder = new ReviewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.xt_review_list_item, null);
                holder.deleteButton = (ImageView) convertView
                        .findViewById(R.id.img_delete_myreview);
                holder.headView = (CircleImageView) convertView
                        .findViewById(R.id.img_review_head);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.tv_review);
                holder.teacherTag = (ImageView) convertView
                        .findViewById(R.id.img_teacher_tag);
                convertView.setTag(holder);
            } else {
                holder = (ReviewHolder) convertView.getTag();
            }
            // Selected row gets white text and the highlighted background, and its delete button
            // is left as the click handler set it; other rows get black text, the normal
            // background and a hidden delete button. With selectedPosition 2, adapter row 1 is
            // highlighted.
            if (position == selectedPosition - 1 && selectedPosition > 0) {
                holder.contentView.setTextColor(Color.parseColor("#ffffff"));
                convertView.findViewById(R.id.review_item_bg).setBackgroundResource(
                        R.drawable.xt_composition_list_item_bg);
            } else {
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.contentView.setTextColor(Color.parseColor("#000000"));
                convertView.findViewById(R.id.review_item_bg).setBackgroundResource(
                        R.drawable.xt_composition_list_item_onselect_bg);
            }
            // Rank 1 marks a teacher comment with the tag and the teacher avatar; otherwise
            // getProgress 1 picks the girl icon and any other value the boy icon.
            if (reviews.get(position).getRank() == 1) {
                holder.teacherTag.setVisibility(View.VISIBLE);
                holder.headView.setImageResource(R.drawable.xt_img_teahcer_default);
            } else {
                holder.teacherTag.setVisibility(View.GONE);
                holder.headView.setImageResource(reviews.get(position).getProgress() == 1 ? R
                        .drawable.xt_img_student_me_info_ico_girl : R.drawable.xt_img_student_me_info_ico_boy);
            }

            // The default avatar set above is already in place when displayImage is asked to load
            // getDescription into the same view.
            ImageLoader.getInstance().displayImage(reviews.get(position).getDescription(), holder.headView, ImageLoader.ImageType.PHOTO_VIEW);
            // Text is "code: name", replaced by "我: name" when the comment's getScore matches
            // userId, e.g. score 12 with userId "12".
            holder.contentView.setText(toHalfWidth(reviews.get(position)
                    .getCode()
                    + ": "
                    + reviews.get(position).getName()));
            if ((reviews.get(position).getScore() + "").equals(userId)) {
                holder.contentView.setText(toHalfWidth("我: "
                        + reviews.get(position).getName()));
            }
            return convertView;
        }

    }

    /**
     * View cache for one comment row, kept as the row's tag.
     */
    class ReviewHolder {

        private CircleImageView headView;
        private ImageView deleteButton;
        private TextView contentView;
        private ImageView teacherTag;
    }

    /**
     * One instance is shared by all these buttons and dispatches on the view id.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_send:
                    DeviceUtils.hideKeyboard(getApplicationContext());
                    // Blank input only shows a toast; nothing is sent.
                    if (DeviceUtils.isBlank(commentInput.getText().toString())) {
                        ToastUtils.show(getApplicationContext(), "内容为空！");
                    } else {
                        sendReview();
                    }
                    break;
                case R.id.lv_click:
                    DeviceUtils.hideKeyboard(getApplicationContext());
                    // The like request goes out only when StringUtils.isUnavailable() returns
                    // false.
                    if(!StringUtils.isUnavailable()) {
                        sendGood();
                    }
                    break;
                case R.id.lv_recommend:
                    DeviceUtils.hideKeyboard(getApplicationContext());
                    showCommentDialog();
                    break;
                case R.id.tv_showall:
                    DeviceUtils.hideKeyboard(getApplicationContext());
                    showAllText();
                    break;
                case R.id.xttopbarExtraImageButton:
                    share(v);
                default:
                    break;
            }

        }

    }

    @Override
    public void onBackPressed() {
        // The dialog exists only after the comment button has been used once, hence the null
        // check.
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
