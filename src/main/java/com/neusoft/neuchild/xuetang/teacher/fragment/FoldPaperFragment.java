/*
 * Abstract base for a lesson list screen. It loads lessons through a LessonDataStore and sends
 * download, open, pause/resume and delete actions to a LessonActionHelper. The page type comes
 * from the fragment arguments and decides how items are addressed: ACCUMULATE pages use a flat
 * list with position -1, and other pages use groups with child positions. Loaded data goes to the
 * subclass through showData, or is held in pendingData while no view exists and replayed after
 * onViewCreated. Bulk delete and bulk download walk the ids from getSelectedIds on a background
 * thread, and download events reach a row by mapping a book id back to its item view through
 * findItemView.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.utils.CacheExpiryChecker;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.CellActionListener;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.PositionSelectedListener;
import com.neusoft.neuchild.xuetang.teacher.foldpaper.holder.FoldPaperBaseHolder;
import com.neusoft.neuchild.xuetang.teacher.activity.MyRecordingActivity;
import com.neusoft.neuchild.xuetang.teacher.common.ExerciseType;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.helper.LessonActionHelper;
import com.neusoft.neuchild.xuetang.teacher.helper.LessonDataStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the item views, the selection and the display. The data store, action helper
 * and database are created in onAttach, so they are null before the fragment is attached.
 */
public abstract class FoldPaperFragment extends ResultActionFragment implements CellActionListener,
        LessonDataStore.LessonDataListener {

    /**
     * Holds both the flat accumulate list and the grouped list; every lookup in this class indexes
     * into it with the same group/position pair that rows report.
     */
    private LessonDataStore lessonData;
    private LessonActionHelper actionHelper;

    public TextView noLessonText;
    private TextView recordEntryText;
    private PositionSelectedListener listener;
    /**
     * Used in onDownload to fetch the stored book by id when a downloaded lesson is opened.
     */
    private BookDatabase urlProvider;

    /**
     * Set true in onViewCreated and false in onDestroyView; onDataLoaded uses it to choose between
     * showing the data now and deferring it.
     */
    private boolean viewCreated = false;
    /**
     * Last result passed to handleResult, forwarded unchanged to lessonData.load.
     */
    private boolean loadState;

    /**
     * Data that arrived while there was no view; it is delivered once the view is created.
     */
    private Runnable pendingData;

    /**
     * NONE means normal browsing; any other value makes hasMode true, and subclasses then treat
     * taps as selection toggles.
     */
    private SelectionMode mode = SelectionMode.NONE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getLearningPage already runs here, so arguments must be set before attachment, otherwise
        // IllegalArgumentException is thrown.
        actionHelper = new LessonActionHelper(activity);
        lessonData = new LessonDataStore(activity, getLearningPage());
        urlProvider = new BookDatabase(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        if (null != pendingData) {
            // Posting delays the replay until after this callback returns; because viewCreated is
            // already true, the replayed onDataLoaded goes straight to showData.
            new Handler().post(pendingData);
            // Cleared so the same data is not replayed on a later view creation.
            pendingData = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void setupViews(View rootView) {
        noLessonText = (TextView) rootView.findViewById(R.id.xtnoanylessonTextView);
        recordEntryText = (TextView) rootView.findViewById(R.id.xtfoldpaperBottomTextView);
        if (null != recordEntryText) {
            // The recordings entry is shown only on the READING page.
            recordEntryText.setVisibility(getLearningPage() == ExerciseType.READING ? View.VISIBLE : View.GONE);
            recordEntryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceUtils.hideKeyboard(view.getContext());
                    AnalyticsUtils.onEvent(getActivity(), "课程·朗读子模块",
                            "【我的录音】点击");
                    startActivity(new Intent(getActivity(), MyRecordingActivity.class));
                }
            });
        }
    }

    public void setListener(PositionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the current selection count to the listener given to setListener; does nothing when
     * no listener is set.
     */
    public void notifyItemSelected(int selectionSize) {
        if (null != listener) {
            listener.onPositionSelected(selectionSize);
        }
    }

    /**
     * Deletes every lesson under the selected ids off the main thread. On ACCUMULATE each id
     * indexes the flat list with position -1; otherwise each id indexes a group and every lesson
     * in it is deleted. For example, id 2 with a three-lesson group deletes group 2 at positions
     * 0, 1 and 2.
     */
    public void refreshItems() {
        DialogUtils.showLoading(getActivity());
        final List<Integer> ids = getSelectedIds();
        if (ids != null) {
            new Thread(new Runnable() {

                // A visible row passes its holder so the helper can update its buttons; a row with
                // no view passes null.
                private void refreshItem(View parentView, DownloadableBook lesson) {
                    if (parentView != null) {
                        FoldPaperBaseHolder holder = (FoldPaperBaseHolder) parentView.getTag();
                        deleteLesson(lesson, holder);
                    } else {
                        deleteLesson(lesson, null);
                    }
                }

                @Override
                public void run() {
                    for (Integer id : ids) {
                        View parentView;
                        if (getLearningPage() == ExerciseType.ACCUMULATE) {
                            // 获取课程所在的ViewGroup
                            parentView = findItemView(id, -1);
                            // 删除课程
                            refreshItem(parentView, lessonData.getAccumulateItems().get(id));
                        } else {
                            // 获取该组的课程
                            List<DownloadableBook> lessons = lessonData.getGroupedItems().get(id);
                            for (int i = 0; i < lessons.size(); i++) {
                                // 获取课程ViewGroup
                                parentView = findItemView(id, i);
                                // 删除课程
                                refreshItem(parentView, lessons.get(i));
                            }
                        }
                    }
                    // The loading dialog shown before the thread started is dismissed from this
                    // background thread after the last lesson.
                    DialogUtils.dismissLoading();
                }
            }).start();
        }
    }

    /**
     * Starts downloads for every lesson under the selected ids on a background thread, using the
     * same id-as-index mapping as refreshItems. It returns early with a toast when no network is
     * available.
     */
    public void reloadItems() {
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), R.string.net_error);
            return;
        }
        final List<Integer> ids = getSelectedIds();
        new Thread(new Runnable() {

            private void downloadItem(View parentView, DownloadableBook lesson) {
                if (parentView != null) {
                    FoldPaperBaseHolder holder = (FoldPaperBaseHolder) parentView.getTag();
                    actionHelper.startDownload(lesson, holder, false);
                } else {
                    actionHelper.startDownload(lesson, null, false);
                }
                try {
                    // A 150 ms pause after each start spaces out the download requests issued in
                    // the loop.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {

                // The dialog check is pushed to the UI thread. It shows a dialog on Wi-Fi when
                // CacheExpiryChecker reports the named entry expired, and the download loop below
                // does not wait for it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceUtils.isWifiConnected((Context) getActivity()) && (CacheExpiryChecker.isExpired(getActivity(), "xt_lesson_download"))) {

                            DialogUtils.showDialog(null, null, getActivity());
                        }
                    }
                });
                for (Integer id : ids) {
                    View parentView;
                    if (getLearningPage() == ExerciseType.ACCUMULATE) {
                        // 获取课程所在的ViewGroup
                        parentView = findItemView(id, -1);
                        // 下载课程
                        downloadItem(parentView, lessonData.getAccumulateItems().get(id));
                    } else {
                        List<DownloadableBook> lessons = lessonData.getGroupedItems().get(id);
                        for (int i = 0; i < lessons.size(); i++) {
                            // 获取课程ViewGroup
                            parentView = findItemView(id, i);
                            // 下载课程
                            downloadItem(parentView, lessons.get(i));
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * The mode is stored before the subclass hook runs, so hasMode already reflects the new mode
     * inside onModeChanged.
     */
    public void setMode(SelectionMode mode) {
        this.mode = mode;
        onModeChanged(mode);
    }

    public boolean hasMode() {
        return mode != SelectionMode.NONE;
    }

    @Override
    public void handleResult(final boolean result, final String requestCode) {
        // This fragment is passed as the listener, so the loaded data comes back through
        // onDataLoaded.
        loadState = result;
        lessonData.load(this, loadState, requestCode);
    }

    @Override
    public void onDataLoaded(final List<DownloadableBook> lessons,
                             final List<List<DownloadableBook>> groups, final int hintCode, final String hintMsg) {
        // If data arrives while there is no view, the same call is kept and posted again once
        // the view has been created.
        if (viewCreated) {
            // 显示加载到的课程
            showData(lessons, groups, hintCode, hintMsg);
            // 设置下载状态监听
            actionHelper.setDownloadListener(getLearningPage() == ExerciseType.READING ? null : downloadListener);
        } else {
            // 等待视图加载完成
            pendingData = new Runnable() {

                @Override
                public void run() {
                    // Re-entering onDataLoaded once the view exists takes the showData branch.
                    // Non-READING pages then attach the download listener; READING pages get none,
                    // so their rows receive no progress updates.
                    onDataLoaded(lessons, groups, hintCode, hintMsg);
                }
            };
        }

    }

    /**
     * Reads the page type from the arguments on every call rather than caching it. Throws
     * IllegalArgumentException when the arguments or the entry are missing.
     */
    protected ExerciseType getLearningPage() {
        Bundle args = getArguments();
        if (null == args) {
            throw new IllegalArgumentException("必须setArguments给FoldPaperFragment！！！");
        }
        ExerciseType page = (ExerciseType) args.getSerializable("xt_intent_learning_page_id");
        if (null == page) {
            throw new IllegalArgumentException("必须传递XtIntent.LEARNING_PAGE_ID给FoldPaperFragment！！！");
        }
        return page;
    }

    /**
     * Maps a book id to its row view. On ACCUMULATE it finds the flat index and leaves childIndex
     * at -1, matching the findItemView convention. On grouped pages it scans every group; the
     * break leaves only the inner loop, so the outer scan continues and the last match is kept.
     */
    private View findViewForId(int id) {
        int groupIndex = -1;
        int childIndex = -1;
        if (getLearningPage() == ExerciseType.ACCUMULATE) {
            for (int i = 0; i < lessonData.getAccumulateItems().size(); i++) {
                if (lessonData.getAccumulateItems().get(i).getId() == id) {
                    groupIndex = i;
                    break;
                }
            }
        } else {
            // 遍历分组的数据
            for (int i = 0; i < lessonData.getGroupedItems().size(); i++) {
                // 获取当前组的课程
                List<DownloadableBook> items = lessonData.getGroupedItems().get(i);
                // 遍历当前组获取索引
                for (int j = 0; items != null && j < items.size(); j++) {
                    if (items.get(j).getId() == id) {
                        groupIndex = i;
                        childIndex = j;
                        break;
                    }
                }
            }
        }

        // 如果两个索引均为-1则表明未找到对应View
        if (groupIndex == -1 && childIndex == -1) {
            // On ACCUMULATE childIndex stays -1, so a miss there shows up as groupIndex -1
            // together with it.
            return null;
        }
        return findItemView(groupIndex, childIndex);
    }

    @Override
    public void onDownload(final FoldPaperBaseHolder holder, int groupIndex, int position) {
        DeviceUtils.hideKeyboard(getActivity());
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), R.string.net_error);
            return;
        }
        // The button is disabled while the action is dispatched and re-enabled after it on the
        // book branch. The no-network return happens before this point.
        holder.downloadButton.setEnabled(false);
        DownloadableBook book;
        if (position == -1) {
            book = lessonData.getAccumulateItems().get(groupIndex);
        } else {
            book = lessonData.getGroupedItems().get(groupIndex).get(position);
        }
        if (null != book && null != book.getSeries()) {
            if (holder.downloadButton.isOpen()) {
                Map<String, String> eventProperties = new HashMap<String, String>();
                eventProperties.put("课程名称", book.getName());

                AnalyticsUtils.onEventWithParams(getActivity(), "课程·"
                                + StringUtils.getModuleName(getLearningPage()) + "子模块",
                        "打开课程", eventProperties);
                User userInfo = new AccountManager(getActivity()).getCurrentUser();
                // Opens the book record loaded from the database by id, together with the current
                // user, rather than the list item itself.
                BookOpener.openBook(getActivity(), urlProvider.getBook(book.getId()), urlProvider, userInfo);
            } else if (holder.downloadButton.isProgress() || holder.downloadButton.isPaused()) {
                actionHelper.pauseOrResume(book, holder);
            } else {
                actionHelper.startDownload((DownloadableBook) book, holder, true);
            }
            holder.downloadButton.setEnabled(true);
        } else {
            ToastUtils.show(getActivity(), "下载失败，请稍后再试");
        }
    }

    @Override
    public void onDelete(FoldPaperBaseHolder holder, int groupIndex, int position) {
        DeviceUtils.hideKeyboard(getActivity());
        holder.deleteButton.setEnabled(false);
        DownloadableBook book;
        if (position == -1) {
            book = lessonData.getAccumulateItems().get(groupIndex);
        } else {
            book = lessonData.getGroupedItems().get(groupIndex).get(position);
        }
        deleteLesson(book, holder);
        holder.deleteButton.setEnabled(true);
    }

    /**
     * Logs an analytics event with the lesson and module names, then hands deletion and button
     * updates to the helper. The holder is null for rows with no view when called from
     * refreshItems.
     */
    private void deleteLesson(Book book, FoldPaperBaseHolder holder) {
        Map<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put("课程名称", book.getName());

        AnalyticsUtils.onEventWithParams(getActivity(), "课程·"
                        + StringUtils.getModuleName(getLearningPage()) + "子模块",
                "删除课程", eventProperties);

        actionHelper.deleteBook(book, holder);
    }

    /**
     * 重置
     */
    public void resetLessons() {
        // 清空学习数据
        lessonData.reset();
        // 选中项置为0
        clearSelection();
    }

    /**
     * Returns the row for a group and child position, with -1 meaning a flat item. Callers accept
     * null and read a FoldPaperBaseHolder from the view's tag; it is also called from the
     * background threads above.
     */
    protected abstract View findItemView(int groupIndex, int position);

    protected abstract void onModeChanged(SelectionMode mode);

    protected abstract void showData(List<DownloadableBook> lessons,
                                     List<List<DownloadableBook>> groups, int hintCode, String hintMsg);

    protected abstract void refreshAdapters();

    /**
     * The returned ids are used directly as indexes into the flat or grouped list.
     */
    protected abstract List<Integer> getSelectedIds();

    protected abstract void clearSelection();

    // 教材的下载状态改变监听
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

        @Override
        public void onProgress(int bookId, int progress) {
            // Only rows that findViewForId resolves to a view are updated; events for other books
            // are dropped.
            View view = findViewForId(bookId);
            if (view != null) {
                FoldPaperBaseHolder holder = (FoldPaperBaseHolder) view.getTag();
                if (null != holder.downloadButton) {
                    holder.downloadButton.setProgress(progress);
                }
            }

        }

        @Override
        public void onFinished(int bookId) {
            // Uses the same id-to-row lookup as onProgress and switches a finished book's row to
            // its open display.
            View view = findViewForId(bookId);
            if (view != null) {
                FoldPaperBaseHolder holder = (FoldPaperBaseHolder) view.getTag();
                if (null != holder.downloadButton) {
                    holder.downloadButton.showOpen();
                }
            }
        }

        @Override
        public void onStateChanged(int bookId, int state) {

        }
    };
}
