/*
 * Shows the class moments feed with pull-to-refresh, endless paging and a local cache kept per
 * user. After a network refresh, the moments list the adapter draws from has a fixed shape: the
 * current user as header at index 0, moment entries in the middle, and the footer item last. The
 * footer's text and selected flag tell whether more pages are loading. initData shows the cached
 * page first and then fetches page one through loadMoments; scrolling to the end fetches further
 * pages only while hasMore is set. Results from the post and comment screens come back through
 * onActivityResult and patch single rows through addNewMoment and refreshMoment instead of
 * reloading everything.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshRecyclerView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.Logger;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AddMomentActivity;
import com.neusoft.neuchild.xuetang.teacher.moment.adapter.CollectionListAdapter;
import com.neusoft.neuchild.xuetang.teacher.common.ActivityResultListener;
import com.neusoft.neuchild.xuetang.teacher.common.Finishable;
import com.neusoft.neuchild.xuetang.teacher.common.IndexListener;
import com.neusoft.neuchild.xuetang.teacher.common.Refreshable;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.FlaggedItem;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.data.PackageData;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;
import com.neusoft.neuchild.xuetang.teacher.view.scroll.EndlessScrollListener;
import com.neusoft.neuchild.xuetang.teacher.view.scroll.OnLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 班级圈
 */
public class ClassMomentFragment extends SplitFragment implements StateCallback, IndexListener, ActivityResultListener {
    public final String tag = ClassMomentFragment.class.getSimpleName();

    private Role role;
    private Context context;

    private RecyclerView recyclerView;
    private PullToRefreshRecyclerView pullToRefresh;
    private TextView emptyView;
    private ImageView postButton;

    private BookInfo teacher;
    private LessonDetail student;
    private PackageData momentPage;
    private List<BaseItem> moments;
    private BaseItem selectedMoment;
    private CollectionListAdapter adapter;
    private MediaResource currentUser;
    /**
     * A single footer instance kept as the last list entry; loads change its name and selected
     * flag instead of replacing it.
     */
    private FlaggedItem footer;

    /**
     * Optional callbacks taken from the host activity in onAttach and handed to the adapter; null
     * when the activity does not implement them.
     */
    private Refreshable momentListener;
    private Finishable itemListener;
    private TeacherRequest momentLoader;

    /**
     * Paging cursor sent with each request: empty on a refresh, and for a further page read from
     * the name of the page held in the cache.
     */
    private String lastCursor;
    private CacheManager cache;
    /**
     * Cache keys append the user id and enabled flag, e.g. user 42 as teacher gives
     * CacheClassMoment.42.true, so teacher and student views of one id keep separate entries.
     */
    private final String cacheKeyPrefix = "CacheClassMoment.";
    /**
     * Count of moments already loaded, sent as the next request offset; a refresh resets it to the
     * first page's size.
     */
    private int offset = 0;
    private int pageSize = 15;
    /**
     * Set true only by a successful load that returned a full page; the scroll listener checks it
     * before asking for more.
     */
    private boolean hasMore = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement Refreshable leaves the listener null instead of failing
        // to attach.
        try {
            momentListener = (Refreshable) activity;
        } catch (ClassCastException e) {
            momentListener = null;
        }

        try {
            itemListener = (Finishable) activity;
        } catch (ClassCastException e) {
            itemListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        role = (Role) getArguments().getSerializable("xt_intent_role_type");
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call must leave postButton and recyclerView assigned through bindViews and
        // setupViews, because bindListeners and initData use both right away.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        bindListeners();
        initData();

        return view;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Any role other than teacher, including none, gets the student layout.
        return inflater.inflate(
                (role == Role.TEACHER) ? R.layout.xt_fragment_class_moment_teacher : R.layout.xt_fragment_class_moment_student,
                container,
                false);
    }

    @Override
    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_moment);
        pullToRefresh = (PullToRefreshRecyclerView) view.findViewById(R.id.pull_to_refresh);
        emptyView = (TextView) view.findViewById(R.id.tv_null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onDestroyView can hide this button on a teacher tablet, so each resume shows it again
        // and rebinds the header row.
        postButton.setVisibility(View.VISIBLE);

        adapter.notifyItemChanged(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a teacher on a tablet toggles the post button here; other cases leave it untouched.
        if (role == Role.TEACHER && DeviceUtils.isTablet(context)) {
            if (hidden) {
                postButton.setVisibility(View.GONE);
            } else {
                postButton.setVisibility(View.VISIBLE);
                adapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    public void setupViews(View view) {
        XtActionBar bar = getActionBar();
        if (role == Role.TEACHER) {
            if (DeviceUtils.isTablet(context)) {
                ActionBarUtils.applyTabletDialogStyle(bar);
                bar.getBottomLine().setVisibility(View.VISIBLE);
                bar.getBottomLine().setBackgroundColor(getResources().getColor(ActionBarUtils.BOTTOM_LINE_COLOR));
                bar.addRightImageButton(R.drawable.xt_img_post_moment_teacher);
            } else {
                ActionBarUtils.applyDefaultStyle(bar);
                bar.addRightImageButton(R.drawable.xt_img_post_moment_student, false);
            }
        } else if (role == Role.STUDENT) {
            if (DeviceUtils.isTablet(context)) {
                ActionBarUtils.applyStudentStyle(bar);
                bar.setLeftButton(0, ActionBarUtils.TABLET_BUTTON_STYLE);
            } else {
                ActionBarUtils.applyStudentStyle(bar);
            }
            bar.addRightImageButton(R.drawable.xt_img_post_moment_student, false);
        }
        // The right button added above becomes the post button that bindListeners wires.
        postButton = bar.getRightButton();
        bar.setTitle(R.string.xt_class_moment);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 绑定监听器.
     */
    private void bindListeners() {
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.hideKeyboard(context);
                Intent intent = new Intent(context, AddMomentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("xt_intent_role_type", role);
                intent.putExtras(bundle);
                // Request code 6 is the one onActivityResult treats as a returned new post.
                startActivityForResult(intent, 6);

            }
        });
        // Refresh wiring is skipped when the inflated layout has no pull_to_refresh view.
        if (pullToRefresh != null) {
            pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                @Override
                public void onHeaderRefresh(PullToRefreshView<?> view) {
                    // A header pull always reloads from the first page.
                    loadMoments(false);
                }
            });
            // The last-updated label shows the current date as year-month-day in the device
            // locale.
            pullToRefresh.setLastUpdated(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
            pullToRefresh.setPullMode(0);
        }
        recyclerView.setOnScrollListener(new EndlessScrollListener(true, true, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reaching the end does nothing once a short or failed page has cleared hasMore.
                if (hasMore) {
                    loadMoments(true);
                }
            }
        }));
    }

    /**
     * 初始化数据.
     */
    private void initData() {
        cache = CacheManager.getInstance(context);
        momentPage = new PackageData();
        footer = new FlaggedItem();
        moments = new ArrayList<BaseItem>();
        currentUser = new MediaResource();
        if (role == Role.TEACHER) {
            teacher = new UserInfoStore(context).loadBookInfo();
            currentUser.setResourceId(StringUtils.toInt(teacher.getAuthor()));
            currentUser.setTitle(teacher.getSubtitle());
            currentUser.setEnabled(true);
            currentUser.setUrl(teacher.getCover());
        } else if (role == Role.STUDENT) {
            student = new UserInfoStore(context).loadLessonDetail();
            currentUser.setResourceId(student.getSubjectId());
            currentUser.setTitle(student.getImageUrl());
            currentUser.setSize(student.getStartPage());
            currentUser.setEnabled(false);
            currentUser.setMimeType(student.getSalt());
            currentUser.setThumbnail(student.getToken());
            currentUser.setUrl(student.getTeacherName());
            Logger.log(tag, String.valueOf(currentUser.getResourceId()));
        } else {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }

        momentLoader = new TeacherRequest(context, this);

        // Cached entries go in before the adapter is created, so the first draw shows them while
        // the network request runs.
        loadCachedMoments();
        adapter = new CollectionListAdapter(context, moments, role, currentUser, this, this, this, momentListener, itemListener);
        recyclerView.setAdapter(adapter);

        // The loading dialog is dismissed in the loadMoments callback, whatever state the request
        // returns.
        DialogUtils.showLoading(context);
        loadMoments(false);
    }

    /**
     * 从本地缓存读取信息.
     */
    private void loadCachedMoments() {

        // The cached page supplies its meta entry as row 0 and its items after it, with no footer
        // added; a cache miss leaves the list empty.
        PackageData cacheResult = (PackageData) cache.get(cacheKeyPrefix + currentUser.getResourceId() + "." + currentUser.isEnabled());
        if (cacheResult != null) {
            moments.add(cacheResult.getMeta());
            moments.addAll(cacheResult.getItems());
        }
    }

    /**
     * 从平台读取信息并刷新数据.
     */
    private void loadMoments(final boolean isMore) {

        // A refresh starts again from offset 0 with an empty cursor.
        if (!isMore) {
            offset = 0;
            lastCursor = "";
        } else {
            lastCursor = ((PackageData) cache.get(cacheKeyPrefix + currentUser.getResourceId() + "." + currentUser.isEnabled())).getName();
        }

        // The pull indicator is closed as soon as the request is sent, not when the reply arrives.
        pullToRefresh.onRefreshComplete();
        momentLoader.requestClassMoments(currentUser.getResourceId(), currentUser.isEnabled() ? Role.TEACHER.getValue() : Role.STUDENT.getValue(), offset, pageSize, lastCursor, momentPage, new RequestCallback() {
            @Override
            public void onResult(int state, String message) {
                DialogUtils.dismissLoading();
                if (state == 0) {
                    //加载数据成功
                    List<TaskDetail> result = momentPage.getItems();
                    if (!isMore) {
                        //将拉到的数据放到cache里面
                        cache.put(cacheKeyPrefix + currentUser.getResourceId() + "." + currentUser.isEnabled(), momentPage);
                        moments.clear();
                        moments.add(currentUser);
                        moments.addAll(result);
                        // 添加一个空的页脚, 记录是否显示加载更多
                        moments.add(footer);
                        adapter.notifyDataSetChanged();
                        //重置偏移量
                        offset = result.size();
                    } else {
                        // New items go before the footer: with a header, 15 moments and the footer
                        // (17 entries) they are inserted at index 16, which keeps the footer last.
                        moments.addAll(moments.size() - 1, result);
                        adapter.notifyDataSetChanged();
                        // For example, offset 15 plus another full page of 15 becomes 30.
                        offset += result.size();
                    }

                    // An empty first page shows the empty view with a blank footer. A short page
                    // (7 of 15, or an empty further page) shows the no-more text. A full page sets
                    // hasMore and shows the loading text with the footer selected.
                    if (result.size() < 1 && isMore == false) {
                        hasMore = false;
                        emptyView.setVisibility(View.VISIBLE);
                        footer.setName("");
                        footer.setSelected(false);
                    } else if (result.size() < pageSize) {
                        hasMore = false;
                        emptyView.setVisibility(View.GONE);
                        footer.setName(context.getString(R.string.xt_moment_no_more_load));
                        footer.setSelected(false);
                    } else {
                        hasMore = true;
                        emptyView.setVisibility(View.GONE);
                        footer.setName(context.getString(R.string.xt_moment_loading));
                        footer.setSelected(true);
                    }

                    // The footer instance goes back into the last slot when that slot holds a
                    // flagged item, and then that row is redrawn.
                    if (moments.get(moments.size() - 1) instanceof FlaggedItem) {
                        moments.set(moments.size() - 1, footer);
                    }
                    adapter.notifyItemChanged(moments.size() - 1);
                } else {
                    // A failed request stops further paging until the next successful load.
                    hasMore = false;
                }
            }
        });

    }

    /**
     * 刷新动态评论数
     *
     * @param momentId 可以刷新的动态id
     * @param position 在动态列表里的位置
     */
    private void refreshMoment(final int momentId, final int position) {
        final PackageData result = new PackageData();
        // The role argument is the literal 1 when the enabled flag is set and 2 otherwise.
        momentLoader.requestMoment(momentId, currentUser.getResourceId(), currentUser.isEnabled() ? 1 : 2, result, new RequestCallback() {
            @Override
            public void onResult(int state, String message) {
                if (state == 0) {
                    List<TaskDetail> result2 = result.getItems();
                    // The first returned item replaces the entry at the given position, so that
                    // position must still point to the same moment when the reply arrives.
                    selectedMoment = result2.get(0);
                    moments.set(position, selectedMoment);
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * 添加新的动态
     *
     * @param momentId 可以刷新的动态id
     */
    private void addNewMoment(final int momentId) {
        final PackageData result = new PackageData();
        momentLoader.requestMoment(momentId, currentUser.getResourceId(), currentUser.isEnabled() ? 1 : 2, result, new RequestCallback() {
            @Override
            public void onResult(int state, String message) {
                if (state == 0) {
                    List<TaskDetail> result2 = result.getItems();
                    selectedMoment = result2.get(0);
                    // Index 1 places the new moment right after the header and above older ones,
                    // and the list scrolls to the top to show it.
                    moments.add(1, selectedMoment);
                    adapter.notifyItemInserted(1);
                    recyclerView.scrollToPosition(0);
                    // Fewer than 4 entries after the insert, e.g. header, new moment and footer,
                    // means the feed was empty, so the empty view is hidden and the footer
                    // switches to the no-more text.
                    if (moments.size() < 4) {
                        emptyView.setVisibility(View.GONE);
                        footer.setName(context.getString(R.string.xt_moment_no_more_load));
                        footer.setSelected(false);
                        adapter.notifyItemChanged(moments.size() - 1);
                    }
                }
            }
        });
    }

    /**
     * 删除动态时刷新界面
     */
    @Override
    public void onIndexChanged(int index) {
        moments.remove(index);
        adapter.notifyItemRemoved(index);
        // 如果moments中只剩下两条(包括现在的默认头条和页脚), 则刷新一次适配器, 以更新emptyView和footer.
        if (moments.size() < 3) {
            adapter.notifyItemChanged(0);
            emptyView.setVisibility(View.VISIBLE);
            footer.setName("");
            footer.setSelected(false);
            adapter.notifyItemChanged(moments.size() - 1);
        }
    }

    @Override
    public void onResult(Intent intent, int requestCode) {
        // Adapter rows launch screens through here so their results come back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == -1) { // 请求的是发表评论
            // 手动添加(不再调用平台接口)一条评论, 并刷新该条动态.
            Bundle extras = data.getExtras();
            // The returned position must index a moment entry, because that entry is cast to
            // TaskDetail.
            int position = extras.getInt("xt_moment_position_in_list");
            int momentId = extras.getInt("xt_intent_moment_id");
            TaskDetail moment = (TaskDetail) moments.get(position);

            TaskDetail.Attachment attachment = new TaskDetail.Attachment();
            attachment.setResource(currentUser);
            attachment.setName(extras.getString("xt_moment_comment_text"));
            moment.getAttachments().add(attachment);
            adapter.notifyItemChanged(position);
            // 评论发表成功, 调用接口刷新评论数
            refreshMoment(momentId, position);
        }
        if (requestCode == 6 && resultCode == -1) {
            // 发表动态跳转回来, 添加一条新的动态
            int momentId = data.getIntExtra("xt_intent_moment_id", 0);
            // A zero id means no new moment id came back, so nothing is added.
            if (momentId != 0) {
                addNewMoment(momentId);
            }
        }
    }

    @Override
    public void onStateRestored(Bundle arguments) {
        // The fragment to show is named by the arguments and opened in back-stack mode.
        getCallback().showFragmentWithMode(arguments.getString("fragment_name"), arguments, TransitionMode.BackStack);
    }

    @Override
    public String getTitle() {
        return "班级圈首页";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending loads are cancelled with the view; on a teacher tablet the post button is also
        // hidden, and onResume or onHiddenChanged shows it again.
        momentLoader.cancel();

        if (role == Role.TEACHER && DeviceUtils.isTablet(context)) {
            postButton.setVisibility(View.GONE);
        }
    }
}
