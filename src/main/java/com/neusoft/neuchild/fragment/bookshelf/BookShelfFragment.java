/*
 * Shows the books stored on the device either as a grid of single books or as one cell per series,
 * and lets the user download, pause, open and delete them; it also shows a VIP reminder banner.
 * loadBooks reads the shelf from bookDataControl, rebuilds seriesList and seriesDetails from it,
 * and the result is handed to the adapter. DownloadManager events are re-posted to messageHandler,
 * and postUpdate turns them into refreshProgress calls that redraw one row or the whole grid.
 * Deleting goes from the menu popup into delete mode, then through a confirm dialog, a worker
 * thread that deletes each selected book, and finally reloadShelf on messageHandler. books,
 * seriesBooks, selectedSeriesId and the adapter are shared by all of these paths, and onCreateView
 * must build the views before the adapter and the adapter before the first refreshShelf.
 */
package com.neusoft.neuchild.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.activity.BookShelfAndCloudActivity;
import com.neusoft.neuchild.activity.SeriesDialogActivity;
import com.neusoft.neuchild.activity.SeriesDialogForPadActivity;
import com.neusoft.neuchild.activity.VipReadActivity;
import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.customerview.BookShelfAdapter;
import com.neusoft.neuchild.customerview.BookShelfGridView;
import com.neusoft.neuchild.customerview.SeriesShelfAdapter;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.data.VipStatus;
import com.neusoft.neuchild.dialog.BuyDialog;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.fragment.bookstore.BaseFragment;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.Logger;
import com.neusoft.neuchild.utils.SerialNumberComparator;
import com.neusoft.neuchild.utils.SeriesNumberComparator;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.utils.ViewUtils;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 书架fragment
 */
public class BookShelfFragment extends BaseFragment {

    /**
     * BookShelfFragment回调
     */
    public interface ShelfCallback {
        /**
         * 刷新
         */
        void onReload();

        /**
         * 进度
         */
        void onProgress(int bookId, int type);
    }

    /**
     * Created in initAdapter from onCreateView and null until then, which is why refreshVip,
     * refreshProgress and restoreDeleteButton check it before use.
     */
    private BookShelfAdapter adapter = null;
    /**
     * Only used to delay resetDeleteMode by 500 ms after a series dialog activity is started from
     * the series grid.
     */
    private Handler uiHandler = new Handler();
    /**
     * Shows single books; seriesGridView below shares the delete area, and only one of the two
     * grids is visible at a time, chosen by the series-mode flag stored in MainApplication.
     */
    private BookShelfGridView shelfGridView = null;
    private BookShelfGridView seriesGridView = null;
    private SeriesShelfAdapter seriesAdapter = null;
    private TextView goStoreView;

    /**
     * The full shelf list; loadBooks replaces the reference on every reload instead of changing
     * the list in place.
     */
    private ArrayList<Book> books = new ArrayList<Book>();
    /**
     * The books of the selected series tag, either queried again from bookDataControl or filtered
     * and sorted from books in memory by the tag click handler.
     */
    private ArrayList<Book> seriesBooks = new ArrayList<Book>();
    /**
     * One entry per real series; the position of a tapped cell in seriesGridView indexes directly
     * into this list.
     */
    private ArrayList<SeriesDetail> seriesDetails = new ArrayList<SeriesDetail>();
    /**
     * Cleared and refilled by buildSeriesTags; the first element is always the synthetic "全部"
     * entry with id -1, which buildSeriesGrid skips by name.
     */
    private final List<Series> seriesList = new ArrayList<Series>();

    private Button deleteAllButton;
    private LinearLayout emptyView;
    /**
     * Must be set through setCallback before any download event, pause or delete completes, since
     * those paths call it without a null check.
     */
    private ShelfCallback callback;
    private BookShelfAdapter.ShelfItemListener adapterListener;
    /**
     * A new popup is created on every press of the edit button, so this field only refers to the
     * popup that was opened last.
     */
    private PopupWindow deletePopup;

    private RelativeLayout vipBanner;
    private ImageView closeBannerView;
    private TextView vipText;

    /**
     * Mirrors whether updateBannerVisibility showed the banner; refreshVip only touches the banner
     * while this is true, and closing the banner sets it to false for the life of this view.
     */
    private boolean bannerShown;

    public BookShelfAdapter getAdapter() {
        return adapter;
    }

    public BookShelfGridView getShelfGridView() {
        return shelfGridView;
    }

    public void setCallback(ShelfCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the banner text and the grid follow the VIP
        // state stored for the current user.
        refreshVip();
    }

    /**
     * 刷新vip信息
     */
    public void refreshVip() {
        // Once the banner is hidden by the close history, the user's VIP status is neither shown
        // nor requested; only the adapter redraw at the end still runs.
        if (bannerShown) {
            currentUser = userManager.getUser();
            // A user who never opened VIP gets the fixed text at once, with no network request.
            if (DeviceUtils.isVipNotOpened(context, currentUser)) {
                vipText.setText(R.string.vip_not_open);
            } else {
                if (DeviceUtils.isNetworkAvailable(context)) {
                    // The banner is first drawn from the stored state so it shows even if the
                    // request is slow or fails, then drawn again from the server's answer in
                    // onSuccess.
                    updateVipBanner();
                    new RequestSender(context, this).sendRequest(ApiUrls.getVipStatusUrl(currentUser.getUserId()), VipStatus.class,
                            new ResponseCallback2<VipStatus>(getRequestTag()) {
                                @Override
                                public void onSuccess(VipStatus result) {
                                    super.onSuccess(result);
                                    // The status is saved before updateVipBanner, which rereads
                                    // the user from userManager and switches on its VIP state.
                                    new AccountManager(context).saveVipStatus(result);
                                    updateVipBanner();
                                    // The request can finish after the view is gone or before the
                                    // adapter exists, so the redraw is guarded.
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                } else {
                    updateVipBanner();
                }
            }
        }

        // Redraws the grid whether or not the banner branch ran.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示广告
     */
    private void updateVipBanner() {
        // This local user shadows the currentUser field and is read fresh so the switch uses the
        // latest stored VIP state.
        User currentUser = userManager.getUser();
        // State 0 shows the banner with the not-opened text, state 1 shows it only when few days
        // remain, state 2 shows the expired text; any other value leaves visibility and text
        // unchanged.
        switch (currentUser.getVipState()) {
            case 0:
                vipBanner.setVisibility(View.VISIBLE);
                vipText.setText(R.string.vip_not_open);
                break;
            case 1:
                // The formatted day count is parsed back to an int; for example 5 shows the banner
                // with 5 in the text, while 30 hides the banner.
                int days = Integer.valueOf(DeviceUtils.formatVipDays(currentUser.getVipDays()));
                if (days <= 7) {
                    vipBanner.setVisibility(View.VISIBLE);
                    vipText.setText(getString(R.string.vip_below_7_days, days));
                } else {
                    vipBanner.setVisibility(View.GONE);
                }
                break;
            case 2:
                vipBanner.setVisibility(View.VISIBLE);
                vipText.setText(R.string.vip_out_time);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run first because initAdapter attaches the adapter to shelfGridView, and
        // refreshShelf needs the adapter that initAdapter creates.
        rootView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        initViews();
        initAdapter();
        refreshShelf();
        // Runs after the shelf is loaded so queues for books no longer on the shelf are dropped
        // and the download manager is stopped if nothing is left running.
        removeStaleDownloads();
        // The edit button is only shown when the shelf has books and the application view mode is
        // 0.
        if (books.size() > 0 && ((MainApplication) activity.getApplication()).getViewMode() == 0) {
            activity.editButton.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * 续费提醒
     */
    private void showRenewDialog() {
        // Shown when a book needs a VIP renewal; both buttons dismiss it, and only the renew
        // button leads to the VIP page.
        final Dialog dialog = new Dialog(context, com.neusoft.neuchild.xuetang.teacher.R.style.MyDialogStyle);
        dialog.setContentView(R.layout.vip_xufei_dia_layout);
        dialog.show();

        // Counted once per dialog shown, before the user taps anything.
        AnalyticsUtils.onEvent(context,"VIP书架续费弹窗","续费弹窗弹出次数");

        View closeBtn = dialog.findViewById(R.id.iv_close_vip_dia);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(context);
                dialog.dismiss();
                AnalyticsUtils.onEvent(context,"续费弹窗取消点击");
            }
        });

        View gotoXufeiBtn = dialog.findViewById(R.id.btn_goto_xufei);
        gotoXufeiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The VIP page is started before the dialog is dismissed, so the dialog stays up
                // until the new activity launch has been requested.
                goToVipRead();
                dialog.dismiss();
                AnalyticsUtils.onEvent(context,"VIP书架续费弹窗","点击【续费畅读】次数");
            }
        });
    }

    /**
     * 跳转到VIP页面
     */
    private void goToVipRead() {
        // The user is reread so the field matches the stored account when the VIP page opens.
        DeviceUtils.playClickSound(context);
        currentUser = userManager.getUser();
        startActivity(new Intent(context, VipReadActivity.class));
    }

    /**
     * 下载处理
     */
    private void removeStaleDownloads() {
        // Both lists are read once; removing queues inside the loop does not change downloadList,
        // so every entry read here is visited.
        ArrayList<DownloadQueue> downloadList = this.bookDataControl.getDownloadQueues();
        List<Book> bookList = this.bookDataControl.getShelfBooks();
        int bookListSize = bookList.size();
        int downloadListSize = downloadList.size();
        int i = 0;
        // For example, queue ids [3, 7] against shelf ids [3, 5]: 3 matches at j = 0 and breaks,
        // while 7 misses at j = 0 and at j = 1, the last index, so its queue is removed.
        for (; i < downloadListSize; i++) {
            int id = downloadList.get(i).getBookid();
            int j = 0;
            for (; j < bookListSize; j++) {
                if (bookList.get(j).getId() == id) {
                    break;
                }
                // The queue is removed only after the last shelf book was compared without a
                // match. When the shelf list is empty, the queue is removed after this loop.
                if (j == bookListSize - 1) {
                    Logger.log("delete", "break---" + downloadList.get(i).getBookid());
                    this.bookDataControl.removeDownloadQueue(downloadList.get(i).getBookid());
                }
            }
            if (bookListSize == 0) {
                this.bookDataControl.removeDownloadQueue(id);
            }
        }
        // The download manager is told to stop once no download is active.
        if (!bookDataControl.hasActiveDownloads()) {
            downloadManager.stopAll();
        }
    }

    /**
     * 创建Adapter,添加监听
     */
    private void initAdapter() {
        // One listener handles all taps, long taps, drags and selection changes reported by
        // BookShelfAdapter for the single-book grid.
        adapterListener = new BookShelfAdapter.ShelfItemListener() {

            @Override
            public void onDeleteClick(int itemIndex) {

                Book book = bookDataControl.getBook(itemIndex);
                // Action 1 is the only action showDeleteConfirm acts on: it deletes the book and
                // reloads the shelf after the dialog closes.
                showDeleteConfirm(book, getResources().getString(R.string.del_sure), 1, getResources().getString(R.string.del));

            }

            @Override
            public void onResumeDownload(Book book, DownloadQueue downloadQueue) {

                // Pauses the running download, but only for books whose extension for the queued
                // type is one of these three; for any other type only the active-download check
                // and the redraw below happen.
                if (book.getExtByType(downloadQueue.getType()).equals(".ygb")
                        || book.getExtByType(downloadQueue.getType()).equals(".package")
                        || book.getExtByType(downloadQueue.getType()).equals(".epub")) {
                    // Without a stored path no pause path can be built, so it returns before the
                    // queue state or the grid is touched.
                    if(TextUtils.isEmpty(book.getFilePathByType(downloadQueue.getType()))){
                        ToastUtils.show(activity.getApplicationContext(), "暂停失败,文件路径丢失", 500);
                        return;
                    }
                    // The queue is saved with state 2 before the manager is told to pause, so
                    // storage already holds the new state when the grid redraws.
                    downloadQueue.setState(2);
                    bookDataControl.updateDownloadQueue(downloadQueue);

                    // 更新Book
                    book = bookDataControl.getBook(book.getId());
                    // The stored path loses its last character and gets the extension appended;
                    // for example a stored path "/d/b1x" with ".epub" becomes "/d/b1.epub".
                    String filePath = book.getFilePathByType(downloadQueue.getType())
                            .substring(0, book.getFilePathByType(downloadQueue.getType()).length() - 1)
                            + book.getExtByType(downloadQueue.getType());
                    downloadManager.pauseDownload(book.getId(), filePath);

                    AnalyticsUtils.onEvent(context, "书架页下载按钮由下载状态切换至暂停状态", String.format("书籍名称：【%s】书籍ID：【%s】",
                            book.getName(), book.getId()));
                }

                // When this pause leaves no active download, the whole manager is stopped.
                if (!bookDataControl.hasActiveDownloads()) {
                    downloadManager.stopAll();
                }
                // The id is a real book id, so refreshProgress updates only that book's row; the
                // host activity is told through the callback with progress -1.
                postUpdate(book.getId(), -1);
                callback.onProgress(book.getId(), -1);

                DeviceUtils.playClickSound(context);
            }

            @Override
            public void onPauseDownload(Book book3, DownloadQueue downloadQueue3) {
                // Only the id of the adapter's book is used; the download starts from the record
                // reread from storage, while the analytics event below uses the adapter's name and
                // id.
                final Book book = bookDataControl.getBook(book3.getId());

                // On a mobile network the download waits for the user's confirmation, and either
                // button redraws the grid; the row update, sound and analytics below run at once,
                // before the user answers.
                if (DeviceUtils.isMobileNetwork(activity.getApplicationContext())) {
                    DialogUtils.showConfirmDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BookOpener.download(book, bookDataControl, activity.getApplicationContext(), downloadManager);
                            adapter.notifyDataSetChanged();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.notifyDataSetChanged();
                        }
                    }, context);
                } else {
                    BookOpener.download(book, bookDataControl, activity.getApplicationContext(), downloadManager);
                    adapter.notifyDataSetChanged();
                }

                postUpdate(book.getId(), -1);
                callback.onProgress(book3.getId(), -1);

                DeviceUtils.playClickSound(context);

                AnalyticsUtils.onEvent(
                        context,
                        "书架页下载按钮由暂停状态切换至下载状态",
                        String.format("书籍名称：【%s】书籍ID：【%s】", book3.getName(), book3.getId()));
            }

            @Override
            public void onBookClick(final Book book) {
                // The book is reread so queue state and paths come from storage, not from the
                // adapter's copy.
                final Book truth = bookDataControl.getBook(book.getId());
                DownloadQueue queue = bookDataControl.getDownloadQueue(truth.getId());

                if (queue != null && (1 == queue.getState() || 5 == queue.getState())) {
                    // no new download for these queue states, the book is only opened
                } else {
                    // A book whose queue is missing or in any other state gets a download started,
                    // after a confirmation on mobile networks.
                    boolean isMobile = DeviceUtils.isMobileNetwork(activity.getApplicationContext());
                    if (isMobile) {
                        DialogUtils.showConfirmDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookOpener.download(truth, bookDataControl, activity.getApplicationContext(), downloadManager);
                                adapter.notifyDataSetChanged();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adapter.notifyDataSetChanged();
                            }
                        }, context);

                    } else {
                        BookOpener.download(truth, bookDataControl, activity.getApplicationContext(), downloadManager);
                        adapter.notifyDataSetChanged();
                    }
                }

                // 跳转至阅读页面
                BookOpener.openBook(activity, truth, bookDataControl, userManager.getUser());
                // openBook above runs immediately, even while the mobile-network dialog is still
                // waiting, so opening never depends on the download choice.
                DeviceUtils.playClickSound(context);

                AnalyticsUtils.onEvent(context, "书架页封皮点击开始阅读", String.format("书籍名称：【%s】书籍ID：【%s】", truth.getName(), truth.getId()));
            }

            @Override
            public void onBookLongClick(Book book) {
            }

            @Override
            public void onDragEnd(View view, int position) {
                // Ending a drag puts the screen into delete mode with delete-all enabled at once.
                enterDeleteMode();
                deleteAllButton.setEnabled(true);
                DeviceUtils.playClickSound(context);
            }

            @Override
            public void onDragFinished() {
                // Runs after every drag, whether or not it ended in delete mode: the delete-all
                // button comes back in edit mode, drag clicks are allowed again, and the floating
                // cover is removed only if it was added.
                restoreDeleteButton();
                dragging = false;
                if (dragViewAdded) {
                    removeDragView();
                }
            }

            @Override
            public void onSelectionChanged(boolean selecting) {
                // Delete-all is enabled exactly while the adapter reports a selection.
                if (selecting) {
                    deleteAllButton.setEnabled(true);
                } else {
                    deleteAllButton.setEnabled(false);
                }
            }

            @Override
            public int getHeaderCount() {
                // No header rows, so adapter positions map straight onto the book list.
                return 0;
            }

            @SuppressLint("InflateParams")
            @Override
            public void onDragStart(int position) {
                // The floating cover is sized from the screen width; on a 1080 px wide screen it
                // is 108 by 144 px.
                dragView = activity.getLayoutInflater().inflate(R.layout.grid_drag_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 10,
                        DeviceUtils.getScreenWidth() * 2 / 15);
                layoutParams.gravity = Gravity.CENTER;
                ImageView dragView2 = (ImageView) dragView.findViewById(R.id.iv_book_photo);
                dragView2.setLayoutParams(layoutParams);
                // position indexes the adapter's current list, which may be filtered to one series.
                ImageLoader.getInstance().displayImage(adapter.getBooks().get(position).getImagePath(), dragView2, ImageLoader.ImageType.BOOK_COVER);
                // startDrag adds the view to the window manager before dragging is set, and
                // dragging then makes clickListener ignore all clicks until onDragFinished.
                startDrag(position);
                dragging = true;
            }

            @Override
            public void onXufeiRequired() {
                // The renew dialog leads to an online page, so offline users only get a message.
                if (DeviceUtils.isNetworkAvailable(context)) {
                    showRenewDialog();
                } else {
                    DialogUtils.showMessage(context, R.string.offline_xufei);
                }
            }
        };

        // The empty view is bound before the adapter is created; the adapter starts on the current
        // books list and is told about shelfGridView.
        ViewUtils.bindEmptyView(activity, emptyView);
        adapter = new BookShelfAdapter(books, context, adapterListener, shelfGridView);
        shelfGridView.setAdapter(adapter);

    }

    /**
     * 构建View
     */
    private void initViews() {
        // The same clickListener serves the store link, delete-all, cancel and the activity's edit
        // button; it switches on the view id.
        goStoreView = (TextView) rootView.findViewById(R.id.go_store);
        goStoreView.setOnClickListener(clickListener);
        deleteAllButton = (Button) rootView.findViewById(R.id.btn_delete_all);
        deleteAllButton.setOnClickListener(clickListener);
        activity.editButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_cancel_delete).setOnClickListener(clickListener);
        shelfGridView = (BookShelfGridView) rootView.findViewById(R.id.gridview_shelf);
        seriesGridView = (BookShelfGridView) rootView.findViewById(R.id.gridview_shelf_series);
        emptyView = (LinearLayout) rootView.findViewById(R.id.imagev_empty);

        // The delete area takes its height from deleteAreaHeight; on phones it also spans the full
        // width.
        android.view.ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.delete_area).getLayoutParams();
        layoutParams.height = deleteAreaHeight;

        // 书架上变列数
        if (DeviceUtils.isTablet(activity)) {
            // Tablets get five columns in both grids; phones keep the column count from the
            // layout.
            shelfGridView.setNumColumns(5);
            seriesGridView.setNumColumns(5);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Download events reach this fragment only after this registration; refreshShelfView and
        // onActivityResult register the same listener again.
        downloadManager.addListener(downloadListener);
        // Restores the series grid if the user last chose series mode, as saved in MainApplication
        // by the menu popup.
        if (((MainApplication) activity.getApplication()).isSeriesMode()) {
            seriesGridView.setVisibility(View.VISIBLE);
            shelfGridView.setVisibility(View.GONE);
        }

        // vip
        vipBanner = (RelativeLayout) rootView.findViewById(R.id.rl_vip_banner);
        closeBannerView = (ImageView) rootView.findViewById(R.id.tv_close_vip_banner);
        vipText = (TextView) rootView.findViewById(R.id.vip_text);
        // Tapping the banner opens the VIP page only when online; the analytics event records the
        // banner text either way.
        vipBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEvent(context, "书架悬浮窗banner点击", vipText.getText().toString());
                if (DeviceUtils.isNetworkAvailable(context)) {
                    goToVipRead();
                } else {
                    DialogUtils.showMessage(context, R.string.bad_net_error);
                }
            }
        });
        closeBannerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(context);
                vipBanner.setVisibility(View.GONE);
                // Each close stores today's date and increments a close counter;
                // updateBannerVisibility reads both to decide when the banner may reappear.
                SharedPreferences prefs = context.getSharedPreferences("banner_close_info", Context.MODE_PRIVATE);
                int closeTime = prefs.getInt("close_time", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("date", DeviceUtils.DATE_FORMAT.format(new Date()));
                editor.putInt("close_time", ++closeTime);
                editor.commit();
                // After closing, refreshVip stops updating the banner until the view is created
                // again.
                bannerShown = false;

                AnalyticsUtils.onEvent(context, "书架悬浮窗关闭按钮点击");

            }
        });
        updateBannerVisibility();
    }

    /**
     * 是否显示VIP广告
     */
    private void updateBannerVisibility() {
        // Never closed shows the banner; closed once hides it for the rest of that day; closed
        // twice or more hides it while at most 2 days have passed, so closing on day 10 shows it
        // again from day 13.
        SharedPreferences prefs = context.getSharedPreferences("banner_close_info", Context.MODE_PRIVATE);
        int closeTimes = prefs.getInt("close_time", 0);
        if (closeTimes == 0) {
            vipBanner.setVisibility(View.VISIBLE);
        } else {
            // A missing date defaults to 1970-01-01, which makes the interval large and the banner
            // visible.
            String dateStr = prefs.getString("date", "1970-01-01");
            try {
                // Today is formatted and parsed back so the time of day is dropped and both dates
                // fall on day boundaries before subtracting.
                String todayStr = DeviceUtils.DATE_FORMAT.format(new Date());
                Date today = DeviceUtils.DATE_FORMAT.parse(todayStr);
                Date closeDay = DeviceUtils.DATE_FORMAT.parse(dateStr);
                long dayInterval = (today.getTime() - closeDay.getTime()) / (1000 * 60 * 60 * 24);
                if (closeTimes == 1) {
                    if (dayInterval > 0) {
                        vipBanner.setVisibility(View.VISIBLE);
                    } else {
                        vipBanner.setVisibility(View.GONE);
                    }
                } else if (dayInterval > 2) {
                    vipBanner.setVisibility(View.VISIBLE);
                } else {
                    vipBanner.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // bannerShown is derived from the final visibility, so it matches whichever branch above
        // decided it.
        if (vipBanner.getVisibility() == View.VISIBLE) {
            bannerShown = true;
        } else {
            bannerShown = false;
        }
    }

    /**
     * Leaves delete mode: the title bar and page scrolling come back, the selection is cleared,
     * the delete area is hidden and delete-all is disabled; the tag click handler and message 2
     * call this too.
     */
    public void resetDeleteMode() {
        activity.getTitleBar().setVisibility(View.VISIBLE);
        adapter.clearSelection();
        rootView.findViewById(R.id.delete_area).setVisibility(View.GONE);
        deleteAllButton.setEnabled(false);
        adapter.notifyDataSetChanged();
        activity.mainContent.setClickable(true);
        activity.pageScroller.setScrollEnable(true);
    }

    /**
     * Counterpart of resetDeleteMode; it does not set the adapter's edit mode itself, so the menu
     * path sets that before calling it.
     */
    private void enterDeleteMode() {
        activity.pageScroller.setScrollEnable(false);
        activity.getTitleBar().setVisibility(View.GONE);
        rootView.findViewById(R.id.delete_area).setVisibility(View.VISIBLE);
        activity.mainContent.setClickable(false);
    }

    /**
     * Deletes one book's files and records through BookOpener; it is called on the main thread
     * from the single-delete dialog and on a worker thread from delete-all.
     */
    private void deleteBook(Book book) {

        User user = userManager.getUser();

        // When no user is logged in, -1 is passed as the user id.
        int userId = -1;
        if (user != null) {
            userId = user.getUserId();
        }

        // If the book has no download queue, downloadQueue is null and the getType call inside the
        // try throws, so the failure message is shown instead of a delete.
        DownloadQueue downloadQueue = bookDataControl.getDownloadQueue(book.getId());
        try {

            Logger.log("删除书籍", "----------------------------------");
            Logger.log("book.getFilePathLocal()", "" + book.getFilePathLocal());
            Logger.log("mContext", "" + context);
            Logger.log("mBookDataControl", "" + bookDataControl);
            Logger.log("mDownloadAndReadControler", "" + downloadManager);
            Logger.log("bookId", "" + book.getId());
            Logger.log("userId", "" + userId);
            Logger.log("queue.getType()", "" + downloadQueue.getType());

            BookOpener.deleteBook(context, bookDataControl, downloadManager, book, userId, downloadQueue.getType());

            AnalyticsUtils.onEvent(context, "书架页删除书籍事件",
                    String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));

        } catch (Exception e) {
            Logger.log("e.getMes", "" + e.getMessage());
            DialogUtils.showMessage(context, context.getResources().getString(R.string.del_fail));
        }

    }

    /**
     * 刷新
     */
    public void refreshShelf() {
        // loadBooks replaces books, so the empty-view check below looks at the freshly loaded
        // list.
        adapter.setData(loadBooks(), true);
        adapter.notifyDataSetChanged();

        if (books.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用于加载数据
     */
    private ArrayList<Book> loadBooks() {
        // 加载书
        books = bookDataControl.getShelfBooks();
        // Order matters: books must be set before buildSeriesTags reads it, and buildSeriesTags
        // must fill seriesList before buildSeriesGrid walks it.
        buildSeriesTags(true);
        buildSeriesGrid(true);
        return books;
    }

    @SuppressLint("NewApi")
    private void buildSeriesTags(final boolean withReload) {
        // Collects each distinct series among the shelf books after the "全部" entry, then builds a
        // tag view per named series.
        seriesList.clear();

        Series all = new Series();
        all.setId(-1);
        all.setName("全部");
        seriesList.add(all);

        if (!books.isEmpty()) {
            for (Book book : books) {
                Series s1 = book.getSeries();
                if (s1 != null) {
                    // Walks the list looking for the book's series id: a match breaks, and
                    // reaching the last entry without one appends; with [全部(-1), A(3)], a book in
                    // series 3 passes 全部 and breaks at A, while a book in series 8 is appended
                    // after A.
                    for (Series s : seriesList) {
                        if (s1.getId() != s.getId()) {
                            if (s.equals(seriesList.get(seriesList.size() - 1))) {
                                if (withReload) {
                                    // With a reload the fuller series record is taken from
                                    // storage, and a series not found there is skipped; otherwise
                                    // the book's own series object is added.
                                    Series series = bookDataControl.getSeries(book.getSeries().getId());
                                    if (series != null) {
                                        seriesList.add(series);
                                    }
                                } else {
                                    seriesList.add(book.getSeries());
                                }
                                // the list was changed, stop iterating it
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // All tags share one layout-params object with a fixed width from resources and full
        // height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.shelf_tag_width),
                LinearLayout.LayoutParams.MATCH_PARENT);

        for (final Series s : seriesList) {
            if (!TextUtils.isEmpty(s.getName())) {

                TextView seriesTag = new TextView(context);
                String name = s.getName();
                // Four-character names are split into two lines of two, for example "ABCD" becomes
                // "AB" and "CD"; other lengths stay on one line.
                if (name != null && name.length() == 4) {
                    name = name.substring(0, 2) + "\n" + name.substring(2, 4);
                }
                seriesTag.setText(name);
                seriesTag.setLayoutParams(layoutParams);
                seriesTag.setTextColor(getResources().getColorStateList(R.color.tag_color_selector));
                seriesTag.setGravity(Gravity.CENTER);
                seriesTag.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(com.neusoft.neuchild.xuetang.teacher.R.dimen.shelf_tag_text_size));
                seriesTag.setPadding(5, 0, 5, 0);
                seriesTag.setLines(2);
                seriesTag.setBackgroundResource(R.drawable.bg_shelf_tag_selector);
                DialogUtils.applyFont(seriesTag);
                seriesTag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.onEvent(context, "YunBookViewMenuSeries", ((TextView) v).getText().toString());
                        // Any tag tap leaves delete mode first, so a selection made for one list
                        // is never applied to another.
                        resetDeleteMode();

                        selectedSeriesId = s.getId();
                        v.setSelected(true);
                        if (s.getId() == -1) {
                            // The "全部" tag restores the full list only in reload mode; without
                            // reload it only records the selection.
                            if (withReload) {
                                adapter.setData(books, true);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (withReload) {

                                // In reload mode the series books come from a fresh query and go
                                // straight to the adapter.
                                seriesBooks = bookDataControl.getSeriesBooks(s.getId());
                                adapter.setData(seriesBooks, true);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Without reload the shelf books are filtered by series id in
                                // memory and sorted, by serial number when the first book's serial
                                // is numeric, otherwise by series number, then copied into
                                // seriesBooks.
                                final int id = s.getId();
                                List<Book> c = new ArrayList<Book>();
                                for (Book book : books) {
                                    if (book.getSeries().getId() == id) {
                                        c.add(book);
                                    }
                                }
                                seriesBooks.clear();

                                if (c.size() > 0) {
                                    if (DeviceUtils.isNumericSerial(c.get(0).getSerial_number())) {
                                        Collections.sort(c, new SerialNumberComparator());
                                    } else {
                                        Collections.sort(c, new SeriesNumberComparator());
                                    }

                                    seriesBooks.addAll(c);
                                }
                            }
                        }
                    }
                });
                // Restores the highlight of the previously selected tag; for a real series
                // performClick reruns its filter, which is how a reload keeps showing the same
                // series and refreshes seriesBooks before reloadShelf uses it.
                if (s.getId() == selectedSeriesId) {
                    seriesTag.setSelected(true);
                    if (selectedSeriesId != -1) {
                        seriesTag.performClick();
                    }
                }
            }
        }
    }

    private void buildSeriesGrid(boolean needReload) {
        // The list is cleared in place, so the adapter built below works on the same list object
        // that the item click handler reads from.
        if (seriesDetails.size() != 0) {
            seriesDetails.clear();
        }
        // One entry per real series, each with its books queried from storage; the synthetic "全部"
        // entry is left out by its name.
        for (Series s : seriesList) {
            if (!s.getName().equals("全部")) {
                SeriesDetail seriesDetail = new SeriesDetail();
                seriesDetail.setName(s.getName());
                seriesDetail.setId(s.getId());
                seriesDetail.setLogo_path(s.getLogo_path());
                seriesDetail.setLogo_path_loc(s.getLogo_path_loc());
                seriesDetail.setmSeriesBooks(bookDataControl.getSeriesBooks(seriesDetail.getId()));
                seriesDetails.add(seriesDetail);
            }
        }

        seriesAdapter = new SeriesShelfAdapter(seriesDetails, context);
        seriesGridView.setAdapter(seriesAdapter);
        seriesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                DeviceUtils.playClickSound(context);
                Intent intent = null;
                if (DeviceUtils.isTablet(activity)) {
                    intent = new Intent(activity, SeriesDialogForPadActivity.class);
                } else {
                    intent = new Intent(activity, SeriesDialogActivity.class);
                }
                intent.putExtra("series_infos", (Serializable) seriesDetails.get(position));
                intent.putExtra("isDeleteMode", rootView.findViewById(R.id.delete_area).getVisibility() == View.VISIBLE);
                startActivityForResult(intent, 100);
                // Delete mode is left 500 ms after the dialog activity is requested rather than at
                // once.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetDeleteMode();
                    }
                }, 500);
            }
        });
    }

    /**
     * 发送刷新请求
     */
    private void postUpdate(int id, int progress) {
        // Message 4 carries the book id and progress and is handled on messageHandler's thread by
        // refreshProgress; an id of -1 redraws the whole grid.
        Message message = messageHandler.obtainMessage();
        message.what = 4;
        message.arg1 = id;
        message.arg2 = progress;
        messageHandler.sendMessage(message);
    }

    /**
     * 更新进度
     * 
     * @param id
     * @param progress
     */
    private void refreshProgress(int id, int progress) {
        // Events that arrive before the adapter exists are dropped.
        if (adapter != null) {
            if (id == -1) {
                adapter.notifyDataSetChanged();
            } else {
                updateBookRow(id, progress);
            }
        }
    }

    /**
     * 刷新列表
     * 
     * @param id
     * @param progress
     */
    private void updateBookRow(int id, int progress) {
        // Searches the adapter's current list, which may be a single series, so a book outside
        // that list is not updated; the local list hides the books field.
        List<Book> books = adapter.getBooks();
        int index = -1;
        Book book = null;
        for (int i = 0; books != null && i < books.size(); i++) {
            book = books.get(i);
            if (id == book.getId()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            adapter.updateItem(index, book);
        }
    }

    /**
     * Created with no looper argument, so it binds to the thread that constructs the fragment;
     * worker threads and download events send to it so UI work runs there. Codes: 2 leaves delete
     * mode and redraws, 3 shows a download error, 4 updates progress, 13 and 14 show or hide the
     * deleting indicator, 24 builds a selected "全部" tag view.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 2:
                    resetDeleteMode();
                    postUpdate(-1, -1);
                    break;

                case 3:

                    String errorInfo = getResources().getString(R.string.download_file_err);

                    ToastUtils.show(context, errorInfo, 1);

                    break;

                case 4:
                    refreshProgress(msg.arg1, msg.arg2);

                    break;

                case 13:

                    // Message 13 shows the loading indicator only when its text equals the
                    // deleting string; any other text dismisses it.
                    if (TextUtils.equals(String.valueOf(msg.obj), getString(R.string.str_deleting))) {
                        DialogUtils.showLoading(context, String.valueOf(msg.obj));
                    } else {
                        DialogUtils.dismissLoading();
                    }
                    break;
                case 14:
                    DialogUtils.dismissLoading();
                    break;
                case 24:
                    final TextView view = new TextView(context);
                    view.setText("全部");
                    view.setTextColor(getResources().getColor(R.color.text_color));
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(com.neusoft.neuchild.xuetang.teacher.R.dimen.shelf_tag_text_size));
                    view.setPadding(5, 0, 5, 0);
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shelf_tag_selector));
                    DialogUtils.applyFont(view);
                    view.setSelected(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each event is re-posted to messageHandler, so the row update and the host callback run on
     * that handler's thread whichever thread reports the event.
     */
    private final DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

        @Override
        public void onProgress(final int id, final int progress) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    postUpdate(id, progress);
                    callback.onProgress(id, progress);
                }
            });

        }

        @Override
        public void onStateChanged(final int id, int state) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A state change is reported as progress 0 and a finished download as 100,
                    // both to the grid and to the host callback.
                    postUpdate(id, 0);
                    callback.onProgress(id, 0);
                }
            });

        }

        @Override
        public void onFinished(final int id) {

            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    postUpdate(id, 100);
                    callback.onProgress(id, 100);
                }
            });

        }
    };

    /**
     * Shows a yes/no dialog for one book; yes runs the requested action 100 ms later on
     * messageHandler, and any dismissal, yes, no or back, restores the delete-all button in edit
     * mode.
     */
    public void showDeleteConfirm(final Book book, String title, final int action, String btnTitle) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.show();
        dialog.setContentView(R.layout.dialog_reload);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(title);
        Button btnSure = (Button) dialog.findViewById(com.neusoft.neuchild.xuetang.teacher.R.id.btn_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEvent(context, "ShelfViewDeleteBooks", "titleName:弹出框 是");
                dialog.dismiss();

                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        switch (action) {
                            case 1:
                                deleteBook(book);
                                reloadShelf();
                                break;
                            default:
                                break;
                        }
                    }
                }, 100);

            }
        });
        Button btnCancel = (Button) dialog.findViewById(com.neusoft.neuchild.xuetang.teacher.R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEvent(context, "ShelfViewDeleteBooks", "titleName:弹出框 否");
                dialog.dismiss();
            }
        });
        DialogUtils.applyFont(btnSure);
        DialogUtils.applyFont(btnCancel);
        DialogUtils.applyFont((TextView) dialog.findViewById(R.id.btn_title));
        DialogUtils.applyFont((TextView) dialog.findViewById(R.id.tv_content));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                restoreDeleteButton();
            }
        });
    }

    private void reloadShelf() {
        // Reloads the shelf and shows either the full list or seriesBooks, which buildSeriesTags
        // has just refreshed through performClick when a series tag is selected.
        books = loadBooks();
        if (selectedSeriesId == -1) {
            adapter.setData(books, true);
        } else {
            adapter.setData(seriesBooks, true);
        }
        // An empty shelf also hides the edit button and leaves delete mode, since nothing is left
        // to select.
        if (books.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            activity.editButton.setVisibility(View.INVISIBLE);
            resetDeleteMode();
        }
        if (!bookDataControl.hasActiveDownloads()) {
            downloadManager.stopAll();
        }
        // Message 2 is handled after this method returns, leaving delete mode and redrawing the
        // whole grid through postUpdate(-1, -1).
        messageHandler.sendEmptyMessage(2);

    }

    /**
     * Safe to call twice: the second call finds dragView null and does nothing.
     */
    private void removeDragView() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragViewAdded = false;
            dragView = null;
        }
    }

    /**
     * Only ever shows the button; hiding it is left to other code.
     */
    private void restoreDeleteButton() {
        if (adapter != null && adapter.isEditMode()) {
            deleteAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The floating cover is added as a phone-type overlay at dragX and dragY with 80% opacity,
     * starts invisible, and the device vibrates for 20 ms.
     */
    private void startDrag(int integer) {
        dragParams = new WindowManager.LayoutParams();
        dragParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.x = dragX;
        dragParams.y = dragY;
        dragParams.alpha = 0.8f;
        dragParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragParams.format = PixelFormat.RGBA_8888;

        windowManager.addView(dragView, dragParams);
        dragViewAdded = true;

        vibrator.vibrate(20);
        dragView.setVisibility(View.INVISIBLE);
        int[] location = new int[2];
        shelfGridView.getLocationInWindow(location);
    }

    /**
     * Re-registers the download listener and syncs the empty view and edit button with the books
     * already loaded, without reloading from storage.
     */
    public void refreshShelfView() {
        downloadManager.addListener(downloadListener);
        if (books.size() > 0) {
            activity.editButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            activity.editButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every click, even an ignored one, first clears selectedSeriesId to -1; clicks on a selected
     * view or during a drag do nothing else.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            selectedSeriesId = -1;
            if (!v.isSelected() && !dragging) {
                String tag = "";

                switch (v.getId()) {

                    case R.id.delelte_top:

                        DeviceUtils.playClickSound(context);

                        // The menu popup is 120 dp wide and drops down 20 dp right of the edit
                        // button; the entry for the grid currently shown is highlighted.
                        View root = activity.getLayoutInflater().inflate(R.layout.delete_pop, null);
                        deletePopup = new PopupWindow(root, DeviceUtils.dip2px(120, activity), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        deletePopup.setBackgroundDrawable(new BitmapDrawable());
                        deletePopup.setOutsideTouchable(true);
                        deletePopup.setFocusable(true);
                        deletePopup.showAsDropDown(activity.editButton, DeviceUtils.dip2px(20, activity), 0);

                        if (shelfGridView.getVisibility() == View.VISIBLE) {
                            ImageView showSeriesTag = (ImageView) root.findViewById(R.id.show_series_tag);
                            showSeriesTag.setImageResource(R.drawable.img_shelfstyle_selected_360);
                            TextView showBook = (TextView) root.findViewById(R.id.show_book);
                            showBook.setTextColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            ImageView showSeriesTag = (ImageView) root.findViewById(R.id.show_book_tag);
                            showSeriesTag.setImageResource(R.drawable.img_shelfstyle_selected_360);
                            TextView showBook = (TextView) root.findViewById(R.id.show_series);
                            showBook.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }

                        deletePopup.update();

                        root.findViewById(R.id.delete_area).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DeviceUtils.playClickSound(context);

                                deletePopup.dismiss();
                                // Delete mode is only entered with a non-empty shelf and when not
                                // already editing; delete-all stays disabled until something is
                                // selected.
                                if (!books.isEmpty() && !adapter.isEditMode()) {
                                    adapter.setEditMode(true);
                                    adapter.notifyDataSetChanged();
                                    enterDeleteMode();
                                    deleteAllButton.setEnabled(false);
                                }

                                AnalyticsUtils.onEvent(getActivity(), "书架页", "【删除书籍】按钮点击");
                            }
                        });

                        // The touch listener consumes every event: down highlights the entry, up
                        // switches to the single-book grid, leaves delete mode and saves the
                        // choice in MainApplication.
                        root.findViewById(R.id.show_book_area).setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        TextView showBook = (TextView) v.findViewById(R.id.show_book);
                                        showBook.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        break;
                                    case MotionEvent.ACTION_UP:

                                        DeviceUtils.playClickSound(context);

                                        seriesMode = false;
                                        deletePopup.dismiss();
                                        shelfGridView.setVisibility(View.VISIBLE);
                                        seriesGridView.setVisibility(View.GONE);
                                        resetDeleteMode();
                                        ((MainApplication) activity.getApplication()).setSeriesMode(false);
                                        AnalyticsUtils.onEvent(getActivity(), "书架页", "【显示单本】按钮点击");
                                        break;
                                }
                                return true;
                            }
                        });

                        // Up switches to the series grid and saves the choice; delete mode is
                        // kept, but delete-all is disabled while it is open.
                        root.findViewById(R.id.show_series_area).setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        TextView showSeries = (TextView) v.findViewById(R.id.show_series);
                                        showSeries.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        break;
                                    case MotionEvent.ACTION_UP:

                                        DeviceUtils.playClickSound(context);

                                        seriesMode = true;
                                        deletePopup.dismiss();

                                        shelfGridView.setVisibility(View.GONE);

                                        seriesGridView.setVisibility(View.VISIBLE);
                                        if (rootView.findViewById(R.id.delete_area).getVisibility() == View.VISIBLE) {
                                            rootView.findViewById(R.id.btn_delete_all).setEnabled(false);
                                        }
                                        ((MainApplication) activity.getApplication()).setSeriesMode(true);

                                        AnalyticsUtils.onEvent(getActivity(), "书架页", "【显示系列】按钮点击");
                                        break;
                                }
                                return true;
                            }
                        });

                        AnalyticsUtils.onEvent(getActivity(), "书架页", "【菜单】按钮点击");

                        break;

                    case R.id.go_store:

                        DeviceUtils.playClickSound(context);

                        if (storeListener != null) {
                            storeListener.onGoToStore();
                        }

                        AnalyticsUtils.onEvent(getActivity(), "书架页", "【去书城逛逛】按钮点击");

                        break;

                    case R.id.btn_delete_all:

                        tag = "btn_delete_all";

                        DeviceUtils.playClickSound(context);

                        // After confirmation the delete area is hidden at once and a deleting
                        // indicator is requested with message 13 before the worker thread starts.
                        DialogUtils.showConfirmDialog(context, getString(com.neusoft.neuchild.xuetang.teacher.R.string.str_delete_all_title), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceUtils.playClickSound(context);

                                activity.getTitleBar().setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.delete_area).setVisibility(View.GONE);
                                deleteAllButton.setEnabled(false);
                                if (adapter != null) {
                                    Message msg = messageHandler.obtainMessage();
                                    msg.what = 13;
                                    msg.obj = getString(com.neusoft.neuchild.xuetang.teacher.R.string.str_deleting);
                                    messageHandler.sendMessage(msg);
                                    
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The selection is read on the worker thread; if every
                                            // item in the current list is selected,
                                            // selectedSeriesId falls back to -1 so the reload
                                            // shows the full shelf.
                                            List<Book> books = adapter.getSelectedBooks();

                                            if (books.size() == adapter.getCount()) {
                                                selectedSeriesId = -1;
                                            }
                                            if (books != null) {
                                                for (int i = 0; i < books.size(); i++) {
                                                    deleteBook(books.get(i));
                                                }
                                            }
                                            // The reload is posted before message 14 is sent, so
                                            // the handler runs the reload and the host callback
                                            // first and then dismisses the indicator.
                                            messageHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.clearSelection();
                                                    reloadShelf();
                                                    callback.onReload();
                                                }
                                            });
                                            messageHandler.sendEmptyMessage(14);
                                        }
                                    }).start();
                                }
                            }
                        });
                        break;

                    case R.id.btn_cancel_delete:
                        tag = "btn_cancel_delete";

                        DeviceUtils.playClickSound(context);

                        resetDeleteMode();

                        break;

                }
                // Only delete-all and cancel set a tag, so only those two clicks are logged under
                // this event.
                if (!tag.equals("")) {
                    AnalyticsUtils.onEvent(context, "ShelfViewDeleteBooks", "titleName:" + tag);
                }
            }
        }
    };

    /**
     * 处理要结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 100 returns from a series dialog; when it reports a deleted book the shelf is
            // reloaded and the host told, and the download listener is registered again either
            // way.
            case 100:
                if (data.getBooleanExtra("hasDeleteBook", false)) {
                    reloadShelf();
                    callback.onReload();
                }
                downloadManager.addListener(downloadListener);

                break;
            case 4103:
                // Result 4104 for request 4103 leads straight to the VIP page.
                if (resultCode == 4104) {
                    startActivity(new Intent(context, VipReadActivity.class));
                }
                break;
            default:
                break;
        }
    }

    public void handleBuyIntent(Intent intent) {
        // The adapter only gets the fresh list when the "全部" tag is selected; a selected series
        // keeps its list.
        loadBooks();
        if (adapter != null && selectedSeriesId == -1) {

            adapter.setData(books, true);
            adapter.notifyDataSetChanged();
        }

        // A buy intent opens the buy dialog for the book named by book_id.
        if (intent != null && intent.getBooleanExtra("isBuy", false)) {
            int bookId = intent.getIntExtra("book_id", -1);
            int shopId = intent.getIntExtra("shop_id", -1);
            int seriesId = intent.getIntExtra("series_id", -1);
            Book book = bookDataControl.getBook(bookId);

            new BuyDialog(activity, book, activity)
                    .showAt(BuyDialog.BuyButtonPosition.BTN_POSITION_ENGINE);

            AnalyticsUtils.onEvent(context, "书籍试读中购买", String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), bookId));
        }
    }

    /**
     * Entry point for the host to push a progress value; an id of -1 redraws the whole grid.
     */
    public void refreshBook(int bookId, int progress) {
        refreshProgress(bookId, progress);
    }

    /**
     * Always shows the full shelf, whatever series tag is selected.
     */
    public void reloadBooksView() {
        books = loadBooks();
        adapter.setData(books, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void scrollToTop() {
        DeviceUtils.smoothScrollToTop(shelfGridView, 300);
    }

    /**
     * Optional; the store link checks it for null before calling it.
     */
    private BookShelfAndCloudActivity.ShelfStoreListener storeListener;

    public void setStoreListener(BookShelfAndCloudActivity.ShelfStoreListener storeListener) {
        this.storeListener = storeListener;
    }

    @Override
    public String getPageName() {
        return "书架页";
    }
}
