/*
 * Shows a teacher's homework reports as a paged, pull-to-refresh list, with per-class completion
 * bars, the teacher's avatar and name, and a button that opens the assign-homework screen.
 * loadHomeworks fetches pages of reports through TeacherRequest into the shared homeworkList,
 * which HomeworkAdapter renders. A header pull reloads page 1, and the scroll listener's load-more
 * appends the next page, with currentPage guarding against duplicate and past-the-end requests. On
 * tablets a tapped row is highlighted and its details open in the split view through
 * getCallback(); on phones a tap starts a separate activity. Deletes go through a confirmation
 * dialog and RequestSender, then adjust the selection and detail pane, and a local broadcast can
 * trigger a refresh.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.adapter.BaseRecordAdapter;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.customerview.EndlessScrollListener;
import com.neusoft.neuchild.customerview.LoadMoreListener;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AssignHomeworkActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.SubmissionStatusActivity;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Report;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.RequestParams;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.ArrayList;
import java.util.List;

public class EverydayFragment extends SplitFragment {
    /**
     * Rows per page; the paging math divides the list size by it, so a page that returns fewer
     * rows marks the end of the data.
     */
    private final int pageSize = 15;
    /**
     * Last page number requested, counted from 1; 0 means the next load-more asks for a page
     * whatever the list size. Set in loadHomeworks and reset in onPause and after a failed append.
     */
    private int currentPage = 0;
    /**
     * Both loaders are created lazily by the first loadHomeworks call and cancelled in onPause;
     * requestSender also sends the delete request.
     */
    private TeacherRequest homeworkLoader;
    private RequestSender requestSender;

    private PullToRefreshAdapterView pullToRefreshView;
    private ListView listView;

    private CircleImageView avatarView;
    private TextView nameView;
    private ImageButton commitButton;
    private ImageView emptyView;
    private HomeworkAdapter adapter;
    private List<Report> homeworkList;
    private BookInfo teacher;
    /**
     * Parsed from the stored book info's author field, or -1 when nothing is stored; sent with
     * each report request and to the assign-homework screen.
     */
    private int teacherId;
    private ConfirmationDialog deleteDialog;
    /**
     * Lets other screens ask for a reload over a local broadcast; it is registered in onCreateView
     * and unregistered in onDestroyView, so it lives only as long as the view.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新作业列表
            pullToRefreshView.refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        teacher = new UserInfoStore(getActivity()).loadBookInfo();
        teacherId = teacher != null ? StringUtils.parseInt(teacher.getAuthor()) : -1;

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                updateReceiver, new IntentFilter("xt_broadcast_local_everyday_update"));

        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // pullToRefreshView is assigned only in bindViews, so this refresh relies on
        // super.onCreateView having bound the views; it starts the list's first load each time the
        // view is created.
        pullToRefreshView.refresh();

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();

        homeworkLoader.cancel();
        requestSender.cancel();
        // A load-more cancelled here leaves whole pages listed; its page is asked for again
        // after resume. A short last page still ends paging.
        if (homeworkList.size() % pageSize == 0) {
            currentPage = 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_everyday, container,
                false);
    }

    @Override
    public void bindViews(View contentView) {
        pullToRefreshView =
                (PullToRefreshAdapterView) contentView
                        .findViewById(R.id.xteverydayPullToRefreshView);
        pullToRefreshView.setPullMode(0);
        listView = (ListView) contentView.findViewById(R.id.xteverydayListView);
        avatarView = (CircleImageView) contentView.findViewById(R.id.xteverydayAvatarImgView);
        nameView = (TextView) contentView.findViewById(R.id.xteverydayNameTxtView);
        commitButton = (ImageButton) contentView.findViewById(R.id.xteverydayCommitImgBtn);
        emptyView = (ImageView) contentView.findViewById(R.id.xteverydayEmptyImgView);
    }

    @Override
    public void setupViews(View contentView) {
        StringUtils.initAvatar(getActivity(), avatarView);
        // Stays hidden until a load finishes; loadHomeworks shows it when the list is empty or the
        // request fails.
        emptyView.setVisibility(View.GONE);

        deleteDialog = new ConfirmationDialog();

        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView<?> view) {
                // A header pull reloads from page 1 and replaces the list rather than adding to
                // it.
                loadHomeworks(false);
            }
        });

        // This is the one list the adapter renders and loadHomeworks fills in place; adapters
        // built later wrap the same instance. The class count starts at 0, so cards show no class
        // rows until a load reports a larger count and the adapter is rebuilt.
        homeworkList = new ArrayList<Report>();
        adapter = new HomeworkAdapter(homeworkList, 0, deleteListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 详情
                DeviceUtils.playClickSound(view.getContext());
                // Returns null only when the list is empty, so a tap then does nothing.
                Bundle bundle = buildHomeworkArgs(position);
                if (bundle != null) {
                    AnalyticsUtils.onEvent(getActivity(), "教师端每天模块首页", "作业列表点击");
                    // On a tablet the detail pane shows the homework and the tapped row is
                    // highlighted; on a phone an activity hosts the status fragment with the same
                    // arguments.
                    if (DeviceUtils.isTablet(getActivity())) {
                        getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), bundle);
                        adapter.updateSelection(parent, position);
                    } else {
                        Intent intent = new Intent(getActivity(), SubmissionStatusActivity.class);
                        intent.putExtra("fragment_name", HomeworkStatusFragment.class.getName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        // 设置加载监听
        listView.setOnScrollListener(new EndlessScrollListener(true, true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Scroll-triggered loads append; loadHomeworks itself skips the call when that
                // page is already requested or the last page was short.
                loadHomeworks(true);
            }
        }));

        // Without stored teacher info the avatar keeps what initAvatar set and the name is left
        // blank.
        if (teacher != null) {
            ImageLoader.getInstance().displayImage(teacher.getCover(), avatarView,
                    ImageLoader.ImageType.XT_AVATAR_TEACHER);
        }
        nameView.setText(teacher != null ? teacher.getSubtitle() : "");

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(v.getContext());
                Intent intent = new Intent(getActivity(), AssignHomeworkActivity.class);
                Bundle bundle = new Bundle();
                // teacherId may be -1 here when no teacher info was stored.
                bundle.putInt("xt_intent_teacher_id", teacherId);
                bundle.putInt("xt_intent_is_teacher", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Moves the row highlight only and leaves the detail pane as it is; used after a delete shifts
     * the selected row up by one.
     */
    private void highlightItem(int position) {
        adapter.updateSelection(listView, position);
    }

    /**
     * Highlights the row and shows its homework in the detail pane; used on tablets after the
     * selected row is deleted.
     */
    private void openHomework(int position) {
        adapter.updateSelection(listView, position);

        Bundle bundle = buildHomeworkArgs(position);
        if (bundle != null) {
            getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), bundle);
        }
    }

    /**
     * Builds the arguments for the detail and status screens from the row at position, which must
     * be a valid index. Returns null only when the list is empty.
     */
    private Bundle buildHomeworkArgs(int position) {
        if (homeworkList == null || homeworkList.size() == 0) {
            return null;
        }
        Report homework = homeworkList.get(position);
        Bundle bundle = new Bundle();
        if (teacher != null && teacher.getSubtitle() != null) {
            // The title is the first character of the teacher's subtitle plus the fixed suffix. An
            // empty subtitle gives the suffix alone, and a null subtitle leaves the title out.
            bundle.putString("xt_intent_title", (teacher.getSubtitle().length() > 0 ? teacher
                    .getSubtitle().substring(0, 1) : "")
                    + "老师的作业");
        }
        // Class ids come from each cell's row value and names from StringUtils.formatClassName.
        // Both lists keep the cell order, so index i in one matches index i in the other; with no
        // cells neither list is put.
        if(homework.getCells() != null && homework.getCells().size() > 0) {
            ArrayList<Integer> idList = new ArrayList<Integer>();
            ArrayList<String> nameList = new ArrayList<String>();
            for(Report.Cell cell : homework.getCells()) {
                idList.add(cell.getRow());
                nameList.add(StringUtils.formatClassName(cell.getColumn(), cell.getWidth(), cell.getHeight()));
            }

            bundle.putIntegerArrayList("xt_intent_class_id_list", idList);
            bundle.putStringArrayList("xt_intent_class_name_list", nameList);
        }


        // The report's title field carries the homework id; the delete request uses the same
        // value.
        bundle.putString("xt_intent_homeworks_id", homework.getTitle());

        return bundle;
    }

    /**
     * append false loads page 1 and replaces the list; append true loads the next page and adds
     * it. Results land in a fresh local list that the callback merges into homeworkList.
     */
    public void loadHomeworks(final boolean append) {
        if (homeworkLoader == null) {
            homeworkLoader = new TeacherRequest(getActivity(), this);
        }
        if (requestSender == null) {
            requestSender = new RequestSender(getActivity(), this);
        }

        final List<Report> homeworks = new ArrayList<Report>();
        // 加载更多时，若下一页已在请求中则不重复请求
        if (!append || currentPage != homeworkList.size() / pageSize + 1) {
            currentPage = append ? homeworkList.size() / pageSize + 1 : 1;
            if (append) {
                // Only appends show the loading dialog, and the callback dismisses it only for
                // appends.
                DialogUtils.showLoading(getActivity());
            }

            homeworkLoader.requestReports(teacherId, currentPage, homeworks, new ApiCallback.RequestCallback() {
                @Override
                public void onResult(int code, String reason) {
                    // The reason string is read as the number of classes, which sizes the class
                    // rows in each card.
                    final int classCount = StringUtils.toInt(reason);

                    if (code == 0) {
                        if (!append) {
                            // The toast appears only when a refresh replaces rows that were
                            // already listed, not on the first load.
                            if (homeworkList != null && homeworkList.size() > 0) {
                                ToastUtils.show(getActivity(), getString(R.string.xt_has_refreshed_homework_list));
                            }
                            homeworkList.clear();
                        }
                        homeworkList.addAll(homeworks);

                        // Each view holder inflates its class rows once, at creation, from the
                        // adapter's class count. A larger count needs a new adapter so the list
                        // builds new holders with enough rows. An equal or smaller count fits the
                        // existing holders, whose extra rows are hidden during binding.
                        if (adapter.getClassCount() < classCount) {
                            int checkedPosition = adapter.getCheckedPosition();
                            adapter = new HomeworkAdapter(homeworkList, classCount, deleteListener);
                            // The new adapter starts with selection 0. An append keeps the old
                            // selection, and a refresh keeps 0. updateSelection records it only if
                            // that position is currently on screen.
                            adapter.updateSelection(listView, append ? checkedPosition : 0);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setClassCount(classCount);
                            adapter.notifyDataSetChanged();
                        }

                        // On tablets each successful load, appends included, points the detail
                        // pane at the first homework, or clears the pane when the list is empty.
                        if (DeviceUtils.isTablet(getActivity())) {
                            if (homeworkList.size() > 0) {
                                Bundle bundle = buildHomeworkArgs(0);
                                if (bundle != null) {
                                    getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), bundle);
                                }
                            } else {
                                getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), null);
                            }
                        }

                        emptyView.setVisibility(homeworkList.size() > 0 ? View.GONE : View.VISIBLE);
                    } else {
                        // A page that failed to load is asked for again by the next load-more.
                        if (append) {
                            currentPage = 0;
                        }
                        // A failed load shows the empty image even if rows are still listed.
                        emptyView.setVisibility(View.VISIBLE);
                        if (DeviceUtils.isTablet(getActivity())) {
                            getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), null);
                        }
                    }

                    // 取消菊花窗
                    if (append) {
                        DialogUtils.dismissLoading();
                    }

                    // Ends the pull view's refresh state on success and failure alike.
                    pullToRefreshView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Renders each report as a title row with a delete button and up to classCount class rows
     * showing completion. It tracks one selected position, which is drawn as activated on tablets.
     */
    private static class HomeworkAdapter extends BaseRecordAdapter<HomeworkViewHolder> {
        private List<Report> homeworks;
        private int classCount;
        /**
         * Starts at 0 and is changed only by updateSelection, and only to a position that is on
         * screen at that moment.
         */
        private int selectedPosition;
        private OnDeleteListener listener;

        public HomeworkAdapter(List<Report> homeworks, int classCount, OnDeleteListener listener) {
            super(homeworks);
            this.homeworks = homeworks;
            this.classCount = classCount;
            this.listener = listener;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setClassCount(int classCount) {
            this.classCount = classCount;
        }

        public int getClassCount() {
            return classCount;
        }

        @Override
        public HomeworkViewHolder createViewHolder(ViewGroup parent) {
            // classCount is read when the holder is created; the holder keeps that many class rows
            // for its lifetime.
            return new HomeworkViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.xt_cell_everyday, parent, false), classCount);
        }

        @Override
        public void bindViewHolder(HomeworkViewHolder holder, final int position) {
            List<Report.Cell> cellList = homeworks.get(position).getCells();
            holder.titleView.setText(homeworks.get(position).getComment());
            // No cells, or a class count of 0, collapses the card to its title with the no-class
            // title background.
            if (cellList == null || cellList.size() == 0 || classCount == 0) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.titleLayout
                        .setBackgroundResource(R.drawable.xt_selector_homework_everything_title_without_class);
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.titleLayout
                        .setBackgroundResource(R.drawable.xt_selector_homework_everything_title);

                // Walks the holder's class rows, not the cells. Row i shows cell i and rows past
                // the last cell are hidden, so a report with more cells than rows shows only the
                // first ones.
                for (int i = 0; i < holder.contentLayout.getChildCount(); i++) {
                    View classView = holder.contentLayout.getChildAt(i);
                    if (cellList == null || i >= cellList.size()) {
                        classView.setVisibility(View.GONE);
                        continue;
                    }

                    Report.Cell cell = cellList.get(i);
                    TextView classNameView =
                            (TextView) classView
                                    .findViewById(R.id.xtcelleverydayclassClassTxtView);
                    ProgressBar progressBar =
                            (ProgressBar) classView.findViewById(R.id.xtcelleverydayProgressBar);
                    TextView classCountView =
                            (TextView) classView
                                    .findViewById(R.id.xtcelleverydayclassCountTxtView);

                    classNameView.setText(StringUtils.formatClassName(cell.getColumn(), cell.getWidth(), cell.getHeight()));
                    // 作业班级完成人数
                    int completedNum = cell.getSpanY();
                    // 作业班级需要完成人数
                    int needCompleteNum = cell.getSpanX();
                    // Example: 12 of 30 done gives 12f / 30 * 100 = 40. A needed count of 0 gives
                    // NaN (for 0/0) or infinity, which the int cast turns into 0 or
                    // Integer.MAX_VALUE.
                    progressBar.setProgress((int)((float)completedNum / needCompleteNum * 100));

                    classCountView.setText(completedNum + "/" + needCompleteNum);

                    classView.setVisibility(View.VISIBLE);
                }
            }

            // Activation is set on every bind so a recycled row does not keep another row's
            // highlight; phones never set it.
            if (DeviceUtils.isTablet(holder.titleView.getContext())) {
                holder.titleLayout.setActivated(selectedPosition == position);
                holder.contentLayout.setActivated(selectedPosition == position);
            }

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    if(listener != null) {
                        // position is the one bound to this row. The report object is passed too,
                        // and the delete path removes it by identity.
                        listener.onClick(position, homeworks.get(position));
                    }
                }
            });
        }

        public int getCheckedPosition() {
            return selectedPosition;
        }

        /**
         * Deactivates the old row if it is on screen, then activates and stores the new one only
         * when it is on screen. Example: with rows 5 to 12 visible, moving from 6 to 3 clears row
         * 6 but leaves selectedPosition at 6. Child views are indexed from the first visible
         * position, and each row's tag must be its HomeworkViewHolder.
         */
        public void updateSelection(AdapterView<?> parent, int position) {
            if(selectedPosition != position) {

                int first = parent.getFirstVisiblePosition();
                int last = parent.getLastVisiblePosition();

                if(selectedPosition >= first && selectedPosition <= last) {
                    HomeworkViewHolder info = (HomeworkViewHolder) parent.getChildAt(selectedPosition - first).getTag();
                    info.titleLayout.setActivated(false);
                    info.contentLayout.setActivated(false);
                }

                if(position >= first && position <= last) {
                    selectedPosition = position;
                    HomeworkViewHolder info = (HomeworkViewHolder) parent.getChildAt(selectedPosition - first).getTag();
                    info.titleLayout.setActivated(true);
                    info.contentLayout.setActivated(true);
                }
            }
        }
    }

    private static class HomeworkViewHolder extends BaseRecordAdapter.BaseViewHolder {
        RelativeLayout titleLayout;
        TextView titleView;
        ImageButton deleteButton;
        LinearLayout contentLayout;

        /**
         * columnNum class rows are appended to the content layout here, once; bindViewHolder only
         * shows or hides them.
         */
        public HomeworkViewHolder(View view, int columnNum) {
            super(view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.xtcelleverydayTitleRLayout);
            titleView = (TextView) view.findViewById(R.id.xtcelleverydayTitleTxtView);
            deleteButton = (ImageButton) view.findViewById(R.id.xtcelleverydayDelBtn);
            contentLayout =
                    (LinearLayout) view.findViewById(R.id.xtcelleverydayContentLLayout);

            for (int i = 0; i < columnNum; i++) {
                contentLayout.addView(LayoutInflater.from(view.getContext()).inflate(
                        R.layout.xt_cell_everyday_class, contentLayout, false));
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Asks for confirmation and sends the delete request for the report's id. On success it
     * removes the report and keeps the tablet selection and detail pane consistent.
     */
    private OnDeleteListener deleteListener = new OnDeleteListener() {
        @Override
        public void onClick(final int position, final Report homework) {
            deleteDialog.showConfirmation(getFragmentManager(), "", getString(R.string.xt_confirmation_delete_homework), new ConfirmationDialog.ConfirmationListener() {
                @Override
                public void onConfirm() {
                    DialogUtils.showLoading(getActivity());
                    requestSender.sendRequest(RequestParams.getInstance().homeworkUrl(homework.getTitle()), Model.class, new ResponseCallback2<Model>(getLoadingView()) {
                        @Override
                        public void onSuccess(Model response) {
                            super.onSuccess(response);
                            DialogUtils.dismissLoading();
                            // Removed by object, not by index; the position captured at bind time
                            // is used only for the selection checks below.
                            homeworkList.remove(homework);

                            if (homeworkList.size() == 0) {
                                // Deleting the last row reloads from page 1, which also updates
                                // the empty image and, on tablets, the detail pane.
                                pullToRefreshView.refresh();
                            } else {
                                adapter.notifyDataSetChanged();

                                // 更新大屏画面
                                int checkedPosition = adapter.getSelectedPosition();
                                if (DeviceUtils.isTablet(getActivity())) {
                                    // The deleted row was the selected one, so the row above it
                                    // opens, or the new first row when row 0 was deleted. Example:
                                    // deleting selected row 3 opens row 2.
                                    if(checkedPosition == position) {
                                        if((position - 1 < homeworkList.size()) && (position - 1 >= 0)) {
                                            openHomework(position - 1);
                                        } else if(position == 0 && homeworkList.size() > 0) {
                                            openHomework(0);
                                        } else {
                                            getCallback().showFragmentWithMode(HomeworkDetailFragment.class.getName(), null, SplitFragment.TransitionMode.Replace);
                                        }
                                    } else if(checkedPosition > position) {
                                        if((checkedPosition - 1 < homeworkList.size()) && (checkedPosition - 1 >= 0)) {
                                            highlightItem(checkedPosition - 1);
                                        }
                                    }
                                }
                            }

                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        }
    };

    private interface OnDeleteListener {
        /**
         * Called by a row's delete button with the bound position and that row's report.
         */
        void onClick(int position, Report homework);
    }
}
