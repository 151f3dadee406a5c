/*
 * Lists the moments collected by the signed-in teacher or student in a RecyclerView, fetching them
 * page by page through TeacherRequest and caching the first page in CacheManager. The role
 * argument read in onCreate picks the layout and the action-bar styling, and decides which
 * identity initData builds: a resource id plus a teacher/student flag. That identity forms both
 * the cache key and the request parameters. initData shows any cached page at once, attaches the
 * adapter, then requests the first page; scrolling or removing items fetches further pages only
 * while loading is true. A broadcast received between onResume and onPause reruns initData from
 * scratch.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.IndexListener;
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
import com.neusoft.neuchild.xuetang.teacher.moment.adapter.StudentMomentAdapter;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.scroll.EndlessScrollListener;
import com.neusoft.neuchild.xuetang.teacher.view.scroll.OnLoadMoreListener;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the collected moments of the current teacher or student.
 */
public class CollectionMomentFragment extends SplitFragment implements StateCallback, IndexListener {

    private RecyclerView recyclerView;
    private TextView emptyView;

    private Context context;
    private TeacherRequest presenter;
    private CacheManager cacheManager;
    private StudentMomentAdapter adapter;

    private MediaResource identity;
    /**
     * Adapter rows: the collected moments, followed by footerItem as the last row once a load has
     * succeeded.
     */
    private List<BaseItem> items;
    /**
     * Filled by every request and stored in the cache after a first-page load; its name is later
     * read back as the cursor for the next page.
     */
    private PackageData momentPage;
    /**
     * Trailing row whose name and selected flag show either the loading state or the no-more
     * state.
     */
    private FlaggedItem footerItem;

    private Role role;
    private BookInfo teacherInfo;
    private LessonDetail studentInfo;

    private CacheRefreshReceiver refreshReceiver;

    /**
     * Count of moments already fetched, sent as the start of the next page; it is reset on a first
     * load, advanced per page and decremented per removed item.
     */
    private int offset = 0;
    private int pageSize = 15;
    /**
     * Visible child count recorded when a full page arrived; onIndexChanged compares against it to
     * decide whether removals have shrunk the list enough to fetch more.
     */
    private int lastChildCount = 0;
    // true while further pages can be requested
    private boolean loading = false;
    private String cursor;

    /**
     * Cache keys are this prefix, the identity id, a dot and the enabled flag; for example, id 42
     * as teacher gives CacheCollectionMoment.42.true.
     */
    private final String cachePrefix = "CacheCollectionMoment.";

    public CollectionMomentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The role must be present in the arguments; initData throws for any role other than
        // TEACHER or STUDENT.
        role = (Role) getArguments().getSerializable("xt_intent_role_type");
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // recyclerView must already be bound at this point, so these calls have to come after
        // super.onCreateView.
        setupScrollListener();
        initData();
        return rootView;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(role == Role.TEACHER ? R.layout.xt_fragment_collection_teacher :
                R.layout.xt_fragment_collection_student, root, false);
    }

    @Override
    public void bindViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_moment);
        emptyView = (TextView) root.findViewById(R.id.tv_null);
    }

    @Override
    public void setupViews(View root) {
        refreshReceiver = new CacheRefreshReceiver();

        XtActionBar actionBar = getActionBar();
        // On phones a teacher gets the teacher background and a student gets the student style; on
        // tablets only a student's left view is relabelled.
        if (role == Role.TEACHER) {
            if (!DeviceUtils.isTablet(context)) {
                getActionBar().setBackgroundResource(ActionBarUtils.TEACHER_BACKGROUND);
            }

        } else if (role == Role.STUDENT) {
            if (!DeviceUtils.isTablet(getActivity())) {
                ActionBarUtils.applyStudentStyle(actionBar);
            } else {
                actionBar.getLeftView().setText("关闭");
            }
        }

        actionBar.setTitle(R.string.xt_collection);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupScrollListener() {
        EndlessScrollListener scrollListener = new EndlessScrollListener(true,
                true, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Fetches only when the last page came back full; otherwise the footer already
                // shows there is nothing more.
                if (loading) {
                    loadMoments(true);
                }
            }
        });
        recyclerView.setOnScrollListener(scrollListener);
    }

    private void initData() {
        cacheManager = CacheManager.getInstance(context);

        items = new ArrayList<>();
        momentPage = new PackageData();
        identity = new MediaResource();

        footerItem = new FlaggedItem();

        if (role == Role.TEACHER) {
            teacherInfo = new UserInfoStore(context).loadBookInfo();
            identity.setResourceId(StringUtils.parseInt(teacherInfo.getAuthor()));
            identity.setTitle(teacherInfo.getSubtitle());
            identity.setEnabled(true);

        } else if (role == Role.STUDENT) {
            studentInfo = new UserInfoStore(context).loadLessonDetail();
            identity.setResourceId(studentInfo.getSubjectId());
            identity.setTitle(studentInfo.getImageUrl());
            identity.setEnabled(false);

        } else {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }

        presenter = new TeacherRequest(context, this);

        // Cached items go in before the adapter is attached, so the previous first page shows
        // while the request runs; they carry no footer until the response arrives.
        loadCachedMoments();

        adapter = new StudentMomentAdapter(context, items, role, identity, this, this);
        recyclerView.setAdapter(adapter);
        loadMoments(false);
    }

    private void loadCachedMoments() {
        PackageData tempData = (PackageData) cacheManager.get(cachePrefix +
                identity.getResourceId() + "." + identity.isEnabled());
        if (tempData != null && tempData.getItems() != null) {
            items.addAll(tempData.getItems());
        }
    }

    private void loadMoments(final boolean loadMore) {
        if (!loadMore) {
            offset = 0;
            cursor = "";

        } else {
            // The continuation cursor is the name of the PackageData stored under this identity's
            // key, which was written by the last successful first-page load.
            cursor = ((PackageData) cacheManager.get(cachePrefix +
                    identity.getResourceId() + "." + identity.isEnabled())).getName();
        }

        DialogUtils.showLoading(context);
        presenter.requestCollectedMoments(identity.getResourceId(),
                identity.isEnabled() ? Role.TEACHER.getValue() : Role.STUDENT.getValue(),
                offset, pageSize, cursor, momentPage, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int statusCodeTag, String message) {
                DialogUtils.dismissLoading();
                // Status 0 is success; any other status stops further paging by clearing loading.
                if (statusCodeTag == 0) {
                    List<TaskDetail> tempItems = momentPage.getItems();

                    if (!loadMore) {
                        // Only a first page is cached, so loadCachedMoments restores page one and
                        // later pages use this entry's name as their cursor.
                        cacheManager.put(cachePrefix +
                                identity.getResourceId() + "." + identity.isEnabled(), momentPage);
                        items.clear();
                        items.addAll(tempItems);
                        items.add(footerItem);
                        adapter.notifyDataSetChanged();
                        offset = tempItems.size();

                    } else {
                        // Inserts before the footer; for example, with 15 moments plus the footer,
                        // 7 more go in at index 15 and offset becomes 22.
                        items.addAll(items.size() - 1, tempItems);
                        adapter.notifyDataSetChanged();
                        offset += tempItems.size();
                    }

                    // An empty first page shows the empty view and blanks the footer; fewer than
                    // pageSize (15) items means the end was reached; a full page enables the next
                    // load and records the visible child count.
                    if (tempItems.size() < 1 && !loadMore) {
                        loading = false;
                        emptyView.setVisibility(View.VISIBLE);
                        footerItem.setName("");
                        footerItem.setSelected(false);

                    } else if (tempItems.size() < pageSize) {
                        loading = false;
                        emptyView.setVisibility(View.GONE);
                        footerItem.setName(context.getString(R.string.xt_moment_no_more_load));
                        footerItem.setSelected(false);

                    } else {
                        loading = true;
                        emptyView.setVisibility(View.GONE);
                        footerItem.setName(context.getString(R.string.xt_moment_loading));
                        footerItem.setSelected(true);
                        lastChildCount = recyclerView.getChildCount();
                    }

                    // Rewrites the last row as the footer only if a footer is there, then
                    // refreshes that row so its text and selected state show.
                    if (items.get(items.size() - 1) instanceof FlaggedItem) {
                        items.set(items.size() - 1, footerItem);
                    }

                    adapter.notifyItemChanged(items.size() - 1);

                } else {
                    loading = false;
                }
            }
        });
    }

    @Override
    public void onIndexChanged(int evokedIndex) {
        // Removes the row at the reported index; when only the footer or nothing is left, the
        // empty view shows and the footer is dropped too.
        items.remove(evokedIndex);
        adapter.notifyItemRemoved(evokedIndex);
        if (items.size() < 2) {
            emptyView.setVisibility(View.VISIBLE);
            items.remove(footerItem);
            adapter.notifyDataSetChanged();
        }
        // One fewer collected item means the next page starts one position earlier.
        offset--;

        // If removals left no more children on screen than when the last full page arrived, and
        // more pages exist, the next page is fetched so the list keeps filling.
        if (lastChildCount != 0 &&
                recyclerView.getChildCount() <= lastChildCount && loading) {
            loadMoments(true);
        }
    }

    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xt_action_change_student");
        // Registered only while resumed; a received broadcast reruns initData, which reloads the
        // identity, replaces the items and the adapter, and requests page one.
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onPause();

        // An emptied list drops its cache entry, so the next initData does not show the removed
        // items.
        if (items.size() < 1) {
            cacheManager.remove(cachePrefix + identity.getResourceId() + "." + identity.isEnabled());
        }
    }

    @Override
    public void onStateRestored(Bundle bundle) {
        // Opens ClassMomentDetailFragment with the given bundle in SingleTask mode.
        getCallback().showFragmentWithMode(ClassMomentDetailFragment.class.getName(), bundle,
                TransitionMode.SingleTask);
    }

    @Override
    public String getTitle() {
        return "收藏";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the presenter once the views that its request callback updates are gone.
        presenter.cancel();
    }

    class CacheRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
}
