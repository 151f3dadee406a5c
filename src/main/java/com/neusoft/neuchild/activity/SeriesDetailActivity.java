/*
 * Shows one book series as a scrolling grid: a series header, a horizontal avatar strip, the
 * series description, and then one cell per book, each with an action button. The activity fetches
 * the series by the id in its launch intent and rebuilds the shared items list from the response.
 * A multi-type adapter picks a delegate for each item by its runtime type. The book delegate
 * listens to the application's download manager and redraws cells as downloads progress or finish.
 * The header buttons, the book buttons and the buy dialogs all read the same loaded series and the
 * current user, and a sign-in broadcast or a bundle purchase triggers a reload.
 */
package com.neusoft.neuchild.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.adapter.BaseBindingAdapter;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.constants.TagIconRes;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookSeries;
import com.neusoft.neuchild.data.CategoryRoleAvatar;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.SeriesInfo;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.dialog.BuyDialog;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.widget.ClickListener;
import com.neusoft.neuchild.widget.recycler.delegate.BaseMultiTypeAdapter;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.binding.CellSeriesBookBinding;
import com.neusoft.neuchild.xuetang.teacher.binding.CellSeriesBriefBinding;
import com.neusoft.neuchild.xuetang.teacher.binding.CellSeriesInfoBinding;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesDetailActivity extends BaseStoreActivity {

    /**
     * Delegate for the avatar strip. It matches any item that is a List, and the series loader
     * puts exactly one such item (an empty list) into the items.
     */
    private static class AvatarListAdapter extends ItemDelegate {

        AvatarListAdapter() {
        }

        @Override
        protected boolean isForViewType(@NonNull Object obj, List list, int position) {
            return obj instanceof List;
        }

        @Override
        protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder) {
            bindAvatarList((List<CategoryRoleAvatar>) item, (AvatarListViewHolder) holder);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createAvatarListViewHolder(parent);
        }

        /**
         * Inflates the strip cell and gives its inner RecyclerView a horizontal, non-reversed
         * LinearLayoutManager, so the avatars scroll sideways inside one full-width grid row.
         */
        @NonNull
        public AvatarListViewHolder createAvatarListViewHolder(@NonNull final ViewGroup parent) {
            final View jsonView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_category_avatar_list, parent, false);
            final AvatarListViewHolder viewHolder = new AvatarListViewHolder(jsonView);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
            viewHolder.recyclerView.setLayoutManager(layoutManager);
            return viewHolder;
        }


        protected void bindAvatarList(@NonNull List<CategoryRoleAvatar> entity, @NonNull SeriesDetailActivity.AvatarListViewHolder holder) { }
    }

    /**
     * Holds the nested RecyclerView found by id in the inflated strip layout.
     */
    @SuppressWarnings("WeakerAccess")
    private static class AvatarListViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;

        AvatarListViewHolder(View itemView) {
            super(itemView);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Delegate for the series description. It matches String items, and the loader adds only the
     * description as a String.
     */
    public static class SeriesBriefAdapter extends BaseBindingAdapter<Object, String, CellSeriesBriefBinding> {

        @Override
        public int getLayoutId() {
            return R.layout.cell_series_brief;
        }

        @Override
        protected boolean isForViewType(@NonNull Object obj, List<Object> items, int position) {
            return obj instanceof String;
        }

        @Override
        protected void bindData(String entity, CellSeriesBriefBinding binding, int position) {
            binding.briefView.setText(entity);
        }
    }

    /**
     * Delegate for the book cells. It decides each cell's button label and click action from the
     * book, the stored user and the book's download queue row, and it keeps a download-manager
     * listener that redraws cells on progress.
     */
    public static class BookCellAdapter extends ItemDelegate {

        /**
         * A view holder that optimized for {@link android.support.v7.widget.RecyclerView}
         */
        private static class BookCellViewHolder extends RecyclerView.ViewHolder {
            /**
             * The binding is set once per holder, but the book changes on every rebind, so
             * callbacks must read the book field rather than capture a book.
             */
            private CellSeriesBookBinding binding;
            private Book book;
            private Activity activity;
            private BookDatabase bookDao;
            /**
             * One listener per holder is passed to every buy dialog opened from this cell, so a
             * dialog result refreshes the cell that opened it.
             */
            BuyDialog.BuyListener listener;

            public BookCellViewHolder(CellSeriesBookBinding binding, final BookCellAdapter adapter, final BookDatabase bookDao) {
                super(binding.getRoot());
                this.binding = binding;
                this.activity = (Activity) this.itemView.getContext();
                this.bookDao = bookDao;

                this.listener = new BuyDialog.BuyListener() {
                    @Override
                    public void onQueueChanged(DownloadQueue downloadQueue) {
                        // Queue changes may be reported off the main thread, so the label is
                        // recomputed on the UI thread, using whatever book the holder is bound to
                        // when the runnable runs.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.actionButton.setText(adapter.resolveButtonText(activity, BookCellViewHolder.this.book, BookCellViewHolder.this));
                            }
                        });
                    }

                    @Override
                    public void onStateChanged(int position, int bookId, Bundle params) {
                        // Only code 200 is handled: the book is reloaded from the database, its
                        // VIP state is cleared to 0 and saved, and the label is recomputed from
                        // that fresh copy.
                        switch (position) {
                            case 200:
                                Book book = BookCellViewHolder.this.bookDao.getBook(bookId);
                                book.setBookVipState(0);
                                BookCellViewHolder.this.bookDao.updateBook(book);
                                binding.actionButton.setText(adapter.resolveButtonText(activity, book, BookCellViewHolder.this));
                                break;
                        }
                    }
                };
            }

            public void setBook(Book book) {
                this.book = book;
            }
        }

        /**
         * The database and account helpers are created here once per adapter and shared by every
         * holder it creates.
         */
        private BookDatabase bookDao;
        private AccountManager userDao;
        private ClickListener clickListener;
        private DownloadManager downloadManager;
        private DownloadManager.DownloadListener downloadListener;
        private Context context;
        /**
         * This is the same list object the outer adapter shows, so an index found here is also the
         * adapter position to notify.
         */
        private List<Object> items;
        private RecyclerView.Adapter parentAdapter;

        /**
         * The parent adapter is the one to notify, because this delegate has no adapter of its
         * own.
         */
        public BookCellAdapter(RecyclerView.Adapter parentAdapter, Context context, List<Object> items, ClickListener clickListener) {
            this.parentAdapter = parentAdapter;
            this.items = items;
            this.bookDao = new BookDatabase(context);
            this.userDao = new AccountManager(context);
            this.clickListener = clickListener;
            this.context = context;

            // The download listener is added as soon as the adapter is built. reloadDownloads in
            // onResume calls this method again, which puts a new listener in place of the last.
            registerDownloadListener();
        }

        @Override
        protected boolean isForViewType(@NonNull Object obj, List list, int position) {
            return obj instanceof Book;
        }

        @Override
        protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder) {
            bindBook((Book) item, (BookCellViewHolder) holder);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createBookViewHolder(parent);
        }

        @NonNull
        public BookCellViewHolder createBookViewHolder(@NonNull final ViewGroup parent) {
            final CellSeriesBookBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.cell_series_book, parent, false);
            return new BookCellViewHolder(binding, this, bookDao);
        }

        /**
         * Fetches the manager from the application, removes this adapter's previous listener, and
         * adds a fresh one. This keeps at most one listener from this adapter active across
         * repeated calls.
         */
        public void registerDownloadListener() {
            downloadManager = ((MainApplication) context.getApplicationContext()).getDownloadManager();
            unregisterDownloadListener();
            downloadManager.addListener(downloadListener = new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(int bookId, int progress) {
                    // A linear scan for the first Book item with the reported id. With items
                    // [info, strip, text, book 7, book 9], progress for book 9 stops at index 4.
                    int index = 0;
                    for (; index < items.size(); index++) {
                        if (items.get(index) instanceof Book && ((Book) items.get(index)).getId() == bookId)
                            break;
                    }

                    // If no item matches, the index equals the size and nothing is notified. A
                    // match is notified with a non-null payload, so onBindViewHolder only
                    // refreshes the button text and leaves the cover and name alone.
                    if (index < items.size()) {
                        parentAdapter.notifyItemChanged(index, index);
                    }
                }

                @Override
                public void onStateChanged(int pos, int fileLength) {
                }

                // A finished task rebinds every visible cell, because the finished book's label
                // changes from its download state.
                @Override
                public void onFinished(int taskId) {
                    parentAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Called from releaseDownloads when the activity is destroyed, and from
         * registerDownloadListener before each new listener is added.
         */
        public void unregisterDownloadListener() {
            downloadManager.removeListener(downloadListener);
        }

        /**
         * Starts a download for a book, asking for confirmation first when the device is on a
         * mobile network.
         */
        private void onBookAction(final Book book) {
            // The download uses the book row stored in the database, not the bound list item.
            final Book storedBook = bookDao.getBook(book.getId());
            // On a mobile network the download only starts after the confirm button. Either button
            // refreshes the list so the labels match the queue.
            if (DeviceUtils.isMobileNetwork(context.getApplicationContext())) {
                DialogUtils.showConfirmDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookOpener.download(storedBook, bookDao, context.getApplicationContext(), downloadManager);
                        parentAdapter.notifyDataSetChanged();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelled: only refresh the list.
                        parentAdapter.notifyDataSetChanged();

                    }
                }, context);
            } else {
                BookOpener.download(storedBook, bookDao, context.getApplicationContext(), downloadManager);
                parentAdapter.notifyDataSetChanged();

            }

        }

        /**
         * The argument is a book id. It looks up both the queue row and the book row, and then
         * pauses only when the book matches the queue's type.
         */
        private void onDownloadPaused(int pos) {
            DownloadQueue downloadQueue = bookDao.getDownloadQueue(pos);
            Book book = bookDao.getBook(pos);
            int type  = downloadQueue.getType();
            if (book.isBook(type)) {
                // With no stored file path for that type there is nothing to pause: a toast is
                // shown and the method returns before the stop-all check and the refresh.
                if (TextUtils.isEmpty(book.getFilePathByType(downloadQueue.getType()))) {
                    ToastUtils.show(context.getApplicationContext(), "暂停失败,文件路径丢失", 500);
                    return;
                }
                String zipPath;
                // The queue row is saved with state 2 before the manager is told to pause, so a
                // redraw triggered by the pause already reads the new state.
                downloadQueue.setState(2);
                bookDao.updateDownloadQueue(downloadQueue);
                // The archive path drops the last character of the stored file path and appends
                // the type's extension. A path of "P/" with extension E gives "P" followed by E.
                zipPath = book.getFilePathByType(type).substring(0, book.getFilePathByType(type).length() - 1) + book.getExtByType(type);
                downloadManager.pauseDownload(book.getId(), zipPath);
            }

            // Once the database reports no active downloads, the whole manager is stopped.
            if (!bookDao.hasActiveDownloads()) {
                downloadManager.stopAll();
            }

            parentAdapter.notifyDataSetChanged();
        }

        /**
         * The book is re-read from the database by id, so the opener sees the stored row with its
         * file paths. The user is read fresh for each open.
         */
        private void openBook(Book confirmBook) {
            User user = new AccountManager(context).getUser();
            BookOpener.openBook((Activity) context, bookDao.getBook(confirmBook.getId()), bookDao, user);

            AnalyticsUtils.onEvent(context, "书籍封皮下方_打开按钮点击", String.format("书籍名称：【%s】书籍ID：【%s】", confirmBook.getName(), confirmBook.getId()));
        }

        /**
         * Opens the purchase dialog for one book, in its list-button position, reporting back to
         * the holder's listener.
         */
        private void showBuyDialog(Book item, BookCellViewHolder holder) {
            BuyDialog buyDialog = new BuyDialog(context, item, holder.listener);
            buyDialog.show(BuyDialog.BuyButtonPosition.BTN_POSITION_LIST);
        }

        /**
         * This method has a side effect: besides returning the label, it replaces the button's
         * click listener. Callers must set the returned text on the same holder's button.
         */
        private String resolveButtonText(Context context, final Book book, final BookCellViewHolder holder) {
            Button button = holder.binding.actionButton;
            User user = this.userDao.getUser();
            DownloadQueue downloadQueue = bookDao.getDownloadQueue(book.getId());

            // The default label is the formatted price, and it is kept when no branch below
            // changes it.
            String buttonLabel = DeviceUtils.formatPriceLabel(book.getPrice());
            // The queue branch runs only when the user has access to the book and a queue row
            // exists with a non-zero state and a type other than 12. Access means one of these:
            // the book is not a VIP book, the user is VIP, the book is paid for or free, or the
            // book is a library book and the user is a partner.
            if ((!book.isVipBook() || user.isVip() || ((book.isPaidByUser() || book.isFree()) && downloadQueue != null)
                    || (book.isLibraryBook() && user.isPartnerUser() && downloadQueue != null)) && downloadQueue != null
                    && downloadQueue.getState() != 0 && downloadQueue.getType() != 12 ) {
                // Each handled state sets both a label and a click action. Any other state keeps
                // the price label and the button's previous listener.
                switch (downloadQueue.getState()) {
                    case 5:
                        buttonLabel = context.getString(R.string.str_btn_open);
                        button.setOnClickListener(new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                openBook(book);
                            }
                        });
                        break;
                    // States 1 and 4 share a pause action and differ only in label: state 1 shows
                    // the loading string, and state 4 shows the waiting string.
                    case 1:
                    case 4:
                        buttonLabel = context.getString(downloadQueue.getState() == 1 ? R.string.str_btn_loading : R.string.str_wait);
                        button.setOnClickListener(new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                onDownloadPaused(book.getId());
                            }
                        });
                        break;
                    // State 2 restarts the download through onBookAction, including its
                    // mobile-network confirmation.
                    case 2:
                        buttonLabel = context.getString(R.string.str_btn_pause);
                        button.setOnClickListener(new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                onBookAction(book);
                            }
                        });
                        break;

                    // States 3 and 6 open the buy dialog instead of touching the download.
                    case 3:
                    case 6:
                        buttonLabel = context.getString(R.string.str_btn_pause);
                        button.setOnClickListener(new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                showBuyDialog(book, holder);
                            }
                        });
                        break;
                }
            } else if (book.isVipBook() && user.isVip() && !book.isFree()) {
                button.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        showBuyDialog(book, holder);
                    }
                });

                buttonLabel = context.getString(R.string.vip);
            }  else if (user.isPartnerUser() && book.isLibraryBook()) {
                button.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        BuyDialog buyDialog = new BuyDialog(BookCellAdapter.this.context, book, holder.listener);
                        buyDialog.showForType(1, book);
                    }
                });

                buttonLabel = context.getString(R.string.get);
            } else {
                // Fallback with the price label. For a free book, the first tap opens the buy
                // dialog. For a paid book, the first tap only changes the text to download or buy
                // and swaps in a listener, so the dialog opens on the second tap.
                button.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (!book.isFree()) {
                            if (book.isPaidByUser()) {
                                button.setText(context.getString(R.string.download));
                            } else {
                                button.setText(context.getString(R.string.str_btn_buy));
                            }
                            v.setOnClickListener(new ClickListener() {
                                @Override
                                public void onViewClick(View v) {
                                    showBuyDialog(book, holder);
                                }
                            });
                        } else {
                            showBuyDialog(book, holder);
                        }
                    }
                });
            }

            return buttonLabel;
        }

        /**
         * Partial rebind path used by the download listener's payloads.
         */
        @Override
        public void onBindViewHolder(@NonNull List items, int position, @NonNull RecyclerView.ViewHolder holder, Object payload) {
            BookCellViewHolder bookHolder = (BookCellViewHolder) holder;
            // The book is read at the holder's adapter position in the passed list, not at the
            // position argument.
            Book item = (Book) items.get(holder.getAdapterPosition());

            CellSeriesBookBinding binding = bookHolder.binding;

            // If it has payloads, don't reload everything.
            if (payload != null && !(payload instanceof java.util.List && ((java.util.List) payload).isEmpty())) {
                // A non-empty payload only recomputes the button. Anything else falls back to the
                // base class's full bind.
                binding.actionButton.setText(resolveButtonText(binding.actionButton.getContext(), item, bookHolder));
            } else {
                super.onBindViewHolder(items, position, holder, payload);
            }
        }

        /**
         * Bind book and its vip data to recycled views.
         * This method is NOT called if partial payload (like download progress) is sent.
         * NOTICE: Reset EVERY field introduced in {@link BookCellViewHolder}
         * @param item Book to be bound.
         * @param viewHolder Recycled view holder with states from previous item assigned.
         **/
        protected void bindBook(@NonNull Book item, @NonNull BookCellViewHolder viewHolder) {
            // The holder's book is replaced first, so buy-dialog callbacks that fire later refer
            // to this item.
            CellSeriesBookBinding binding = viewHolder.binding;
            viewHolder.setBook(item);
            Context context = binding.nameView.getContext();

            ImageLoader.getInstance().displayImage(item.getImagePath(), binding.coverLayout.coverImage, ImageLoader.ImageType.BOOK_COVER);
            binding.nameView.setText(item.getName());
            User user = this.userDao.getUser();
            int tag = item.getTag(user);

            // The tag indexes the icon table, and anything past the end is clamped to the last
            // icon. With five icons, tag 7 picks index 4.
            binding.coverLayout.tagImage.setImageResource(TagIconRes.ICONS[Math.min(TagIconRes.ICONS.length - 1, tag)]);
            // The clicked view carries the book as its tag, and the shared click listener reads it
            // back to open the book's detail page.
            binding.coverLayout.clickArea.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    v.setTag(item);
                    clickListener.onViewClick(v);
                }
            });

            // A regionally restricted book shows a fixed label with no price. Its button listener
            // is not set in this branch.
            if (item.isRegionalRestriction()) {
                binding.actionButton.setText(context.getResources().getString(R.string.mainland_china_only));
                binding.originalPriceView.setVisibility(View.GONE);
            } else {
                binding.originalPriceView.setText(DeviceUtils.formatPrice(item.getOriginal_price()));
                binding.originalPriceView.setVisibility(item.isOriginalPriceAvailable(user) ? View.VISIBLE : View.GONE);
                // The button label and listener are updated only when the price formats to a
                // non-null string.
                if (DeviceUtils.formatPrice(item.getPrice()) != null) {
                    binding.actionButton.setText(resolveButtonText(context, item, viewHolder));
                }
            }
        }
    }

    /**
     * Header cell for the series, used only on phones where the info item is in the list. Being an
     * inner class, it reads the activity's series and click listeners.
     */
    private class SeriesInfoAdapter extends BaseBindingAdapter<Object, SeriesInfo, CellSeriesInfoBinding> {

        private AccountManager userDao;

        public SeriesInfoAdapter(Context context) {
            this.userDao = new AccountManager(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_series_info;
        }

        @Override
        protected boolean isForViewType(@NonNull Object obj, List<Object> items, int position) {
            return obj instanceof SeriesInfo;
        }

        /**
         * A null entity leaves the cell as it was. The logo and the name are only set when
         * non-empty, while the publisher and age are always set.
         */
        @Override
        protected void bindData(SeriesInfo entity, CellSeriesInfoBinding binding, int position) {
            if (entity != null) {
                User user = refreshUser();
                if (!TextUtils.isEmpty(entity.getLogo_path())) {
                    ImageLoader.getInstance().displayImage(entity.getLogo_path(), binding.coverLayout.coverImage, ImageLoader.ImageType.BOOK_COVER);
                }

                if (!TextUtils.isEmpty(entity.getName())) {
                    binding.nameView.setText(entity.getName());
                }

                binding.publisherView.setText(entity.getPublisher_name());
                binding.ageView.setText(entity.getAges_text());

                binding.vipButton.setVisibility(View.VISIBLE);
                binding.vipButton.setText(user != null && user.isVip() ? "续费VIP" : "成为VIP");
                binding.vipButton.setOnClickListener(vipClickListener);
                // The bundle button shows only after a load, for an unpurchased series with a
                // positive bundle id. It is hidden with INVISIBLE, so it keeps its space in the
                // layout.
                if (series != null && series.getSeries() != null && !series.getSeries().isPurchased() && entity.getBundleId() > 0) {
                    binding.seriesButton.setVisibility(View.VISIBLE);
                    binding.seriesButton.setOnClickListener(buyClickListener);
                } else {
                    binding.seriesButton.setVisibility(View.INVISIBLE);
                }
                // If any loaded book is regionally restricted, the bundle button shows the
                // restriction text and is disabled, whether or not it is visible.
                if (isRegionalRestricted()) {
                    binding.seriesButton.setText(getResources().getString(R.string.mainland_china_only));
                    binding.seriesButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Grid adapter for the page. Keys 0 to 3 register the info, strip, description and book
     * delegates, and each item is matched by its type.
     */
    public class SeriesDetailAdapter extends BaseMultiTypeAdapter<List<Object>> {

        private final int columnCount = 3;

        /**
         * The book delegate receives this adapter and the same items list, so its position lookups
         * and notifications line up with what is shown.
         */
        SeriesDetailAdapter(Context context, List<Object> items, ClickListener itemClickListener) {
            delegatesManager.addDelegate(0, new SeriesInfoAdapter(context));
            delegatesManager.addDelegate(1, new AvatarListAdapter());
            delegatesManager.addDelegate(2, new SeriesBriefAdapter());
            delegatesManager.addDelegate(3, new BookCellAdapter(this, context, items, itemClickListener));

            setItems(items);
        }

        /**
         * Called from onResume, and re-registers the book delegate's download listener in place of
         * any earlier one.
         */
        public void reloadDownloads() {
            BookCellAdapter bookAdapter = (BookCellAdapter) delegatesManager.getDelegate(3);
            if (bookAdapter != null) {
                bookAdapter.registerDownloadListener();
            }
        }

        /**
         * Called from onDestroy, so the download manager stops calling into this adapter.
         */
        public void releaseDownloads() {
            BookCellAdapter bookAdapter = (BookCellAdapter) delegatesManager.getDelegate(3);
            if (bookAdapter != null) {
                bookAdapter.unregisterDownloadListener();
            }
        }
    }

    /**
     * Header views used by the collapsing title bar, and the two activity-level buttons that
     * updateVipButtons keeps in step with the info cell.
     */
    private ViewGroup headerLayout;
    private ImageView coverView;
    private TextView titleView;
    private Button seriesButton;
    private Button vipPayButton;

    /**
     * Refreshed in trackPageView and onResume from the stored account.
     */
    private User user2;
    private Intent intent;

    /**
     * Receives the results of the bundle purchase dialog. Queue changes are ignored here.
     */
    private BuyDialog.BuyListener downloadListener = new BuyDialog.BuyListener() {
        @Override
        public void onQueueChanged(DownloadQueue downloadQueue) {

        }

        @Override
        public void onStateChanged(int position, int bookId, Bundle params) {
            switch (position) {
                case 3:
                    adapter.notifyDataSetChanged();
                    break;
                case 200:
                    loadSeriesDetail();
                    break;
            }
        }
    };

    private TextView bookCountView, publisherView, ageView;

    /**
     * Reloads the series whenever the sign-in action is broadcast locally, so prices and access
     * match the newly signed-in user. Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver signInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.neusoft.neuchild.signin.success")) {
                loadSeriesDetail();
            }
        }
    };

    /**
     * Builds the grid and adapter, then loads data. trackPageView must run before
     * loadSeriesDetail, because it stores the launch intent that the loader reads the series id
     * from.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarShown(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_detail);
        enablePageTimer(true);
        this.headerLayout = (ViewGroup) findViewById(R.id.easyHeaderLayout);
        this.coverView = (ImageView) headerLayout.findViewById(R.id.coverView);
        this.titleView = (TextView) headerLayout.findViewById(R.id.easyTitleView);

        // Both buttons are found here, but the bundle button gets its listener only in
        // updateVipButtons, after the series is loaded.
        vipPayButton = (Button) findViewById(R.id.easyVipPayBtn);
        seriesButton = (Button) findViewById(R.id.easySeriesBtn);

        vipPayButton.setOnClickListener(vipClickListener);

        final GridLayoutManager layoutManager;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Tablets use four columns and phones use three.
        layoutManager = new GridLayoutManager(this, AppConfig.getInstance().isPad() ? 4 : 3);
        recyclerView.setLayoutManager(layoutManager);
        // Header rows span the full width. Phones have info, strip and description at positions 0
        // to 2. Tablets have no info item, so only positions 0 and 1 span, and each book takes one
        // column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (AppConfig.getInstance().isPad()) {
                    return (position <= 1 ? layoutManager.getSpanCount() : 1);
                } else {
                    return (position <= 2 ? layoutManager.getSpanCount() : 1);
                }
            }
        });

        // Tapping a book cover opens its detail page with its id, its VIP state, and this page's
        // name as the source.
        adapter = new SeriesDetailAdapter(this, items, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Book row = (Book) v.getTag();
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putInt("book_id", row.getId());
                bundle.putInt("is_vip_goods", row.getBookVipState());
                intent.putExtra("CALLER", "SeriesDetailPopup");
                intent.putExtras(bundle);
                intent.setClass(SeriesDetailActivity.this.context, BookDetailActivity.class);
                intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                SeriesDetailActivity.this.startActivity(intent);
            }
        });

        // On phones an empty info item is added, so position 0 exists before the first load. The
        // loader replaces it after clearing the list.
        SeriesInfo placeholder = new SeriesInfo();
        if (!AppConfig.getInstance().isPad()) {
            items.add(placeholder);
        }

        recyclerView.setAdapter(adapter);

        if (!AppConfig.getInstance().isPad()) {
            // Phones only: while the info cell is the first child, the compact header shows once
            // that cell's bottom edge rises to or above the minimum header height, and hides again
            // when it moves lower.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    View topView = recyclerView.getLayoutManager().getChildAt(0);

                    // The check only runs while the first visible child is position 0. After that
                    // row scrolls off, the header keeps its last visibility.
                    if (recyclerView.getLayoutManager().getPosition(topView) == 0) {
                        Log.d("liutianming", "topView.getBottom():" + topView.getBottom());

                        if (topView.getBottom() <= SeriesDetailActivity.this.getResources().getDimensionPixelOffset(R.dimen.bookdetail_header_min_height)) {
                            headerLayout.setVisibility(View.VISIBLE);

                        } else {
                            headerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        // Message 13 shows the loading dialog. The matching dismissal, message 14, is sent from
        // onDestroy.
        trackPageView();
        loadSeriesDetail();
        IntentFilter intentFilter = new IntentFilter("com.neusoft.neuchild.signin.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(signInReceiver, intentFilter);
    }

    /**
     * Stores the launch intent for later use, starts the loading dialog, and reports the page view
     * with the series name and its source page. A missing source is reported with a fixed
     * placeholder value.
     */
    private void trackPageView() {
        intent = getIntent();
        handler.sendEmptyMessage(13);
        user2 = loadUser();
        // Reads the series name from the intent extras, so the intent must carry extras.
        String name = intent.getExtras().getString("seriesname");
        MobclickAgent.onEvent(context, "series_detail", name);
        String from = getIntent().getStringExtra("SERIES_DETAIL_FROM");
        Map<String, String> props = new HashMap<>();
        props.put("页面来源", from == null ? "未知" : from);
        AnalyticsUtils.onEventWithParams(context, "系列详情页展现量", name, props);
    }

    private List<Book> books;
    private BookSeries series;

    /**
     * Requests the series for the id in the launch intent on behalf of the current user. Nothing
     * is requested when there is no user.
     */
    private void loadSeriesDetail() {
        User user = refreshUser();
        if (user != null) {
            int series_id = intent.getExtras().getInt("seriesid");
            getNetworkClient().getSeriesDetail(series_id + "", user.getUserId(), 0, DeviceUtils.getAppVersion(), DeviceUtils.getChannel(context),
                    new ResponseCallback2<BookSeries>(this) {
                        @Override
                        public void onSuccess(BookSeries entity) {
                            super.onSuccess(entity);
                            // A null response, or one without books, leaves the current items and
                            // buttons untouched.
                            if (entity != null && !DeviceUtils.isEmpty(entity.getBooks())) {
                                series = entity;
                                books = series.getBooks();
                                SeriesInfo seriesInfo = series.getSeries();

                                if (seriesInfo != null) {
                                    // The list is cleared only once the info is known to exist, so
                                    // a failed parse never empties the page.
                                    items.clear();

                                    // When the series has no publisher, both the publisher and the
                                    // age text are copied from the first book.
                                    if (TextUtils.isEmpty(seriesInfo.getPublisher_name()) && !DeviceUtils.isEmpty(books)) {
                                        seriesInfo.setPublisher_name(books.get(0).getPublisher());
                                        seriesInfo.setAges_text(books.get(0).getAges());
                                    }

                                    // Tablets show the series details in fixed header views and
                                    // add no info item. Phones add the info item as position 0.
                                    if (AppConfig.getInstance().isPad()) {
                                        bookCountView = (TextView) SeriesDetailActivity.this.findViewById(R.id.bookCountView);
                                        publisherView = (TextView) SeriesDetailActivity.this.findViewById(R.id.publisherNameView);
                                        ageView = (TextView) SeriesDetailActivity.this.findViewById(R.id.ageView);

                                        publisherView.setText(seriesInfo.getPublisher_name());
                                        ageView.setText(seriesInfo.getAges_text());
                                        bookCountView.setText("在架" + (books != null ? books.size() : 0) + "本");
                                    } else {
                                        items.add(seriesInfo);
                                    }

                                    // The compact header's cover and title are filled on both
                                    // layouts.
                                    ImageLoader.getInstance().displayImage(seriesInfo.getLogo_path(), coverView, ImageLoader.ImageType.BOOK_COVER);
                                    titleView.setText(seriesInfo.getName());
                                    // The final order is the strip, then the description, then the
                                    // books. This matches the span lookup: on phones [info, strip,
                                    // description, books…], on tablets [strip, description,
                                    // books…].
                                    items.add(new ArrayList<CategoryRoleAvatar>());
                                    items.add(seriesInfo.getDesc());

                                    items.addAll(books);

                                    // The whole list is redrawn because the number and types of
                                    // items change.
                                    adapter.notifyDataSetChanged();

                                    updateVipButtons();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Re-registers the download listener and redraws when the page returns. The work is posted to
     * a handler, so it runs after onResume has finished.
     */
    @Override
    protected void onResume() {
        if (adapter != null) {
            DialogUtils.handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.reloadDownloads();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        super.onResume();
        user2 = loadUser();
        // Once the series is loaded with a bundle id other than -1, the first row and the header
        // buttons are refreshed for the user, who may have changed while the page was hidden.
        if (series != null && series.getSeries() != null && series.getSeries().getBundleId() != -1) {
            adapter.notifyItemChanged(0);
            updateVipButtons();
        }
    }

    /**
     * Mirrors the info cell's button rules on the activity-level buttons: the VIP button is always
     * visible with a label chosen by VIP state, and the bundle button is visible only for an
     * unpurchased series with a positive bundle id.
     */
    private void updateVipButtons() {
        User user = refreshUser();

        vipPayButton.setVisibility(View.VISIBLE);
        vipPayButton.setText(user != null && user.isVip() ? "续费VIP" : "成为VIP");
        vipPayButton.setOnClickListener(vipClickListener);

        if (series != null && series.getSeries() != null && !series.getSeries().isPurchased() && series.getSeries().getBundleId() > 0) {
            seriesButton.setVisibility(View.VISIBLE);
            seriesButton.setOnClickListener(buyClickListener);
        } else {
            seriesButton.setVisibility(View.INVISIBLE);
        }
        if (isRegionalRestricted()) {
            seriesButton.setText(getResources().getString(R.string.mainland_china_only));
            seriesButton.setEnabled(false);
        }
    }


    /**
     * Shared by the header VIP button and the info cell's VIP button, and always opens the VIP
     * page.
     */
    private ClickListener vipClickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            // The event is sent only once series and its info are loaded.
            if (series != null && series.getSeries() != null) {
                AnalyticsUtils.onEvent(v.getContext(), "系列详情VIP立即开通点击", series.getSeries().getName());
            }
            Intent vipIntent = new Intent(v.getContext(), VipReadActivity.class);
            v.getContext().startActivity(vipIntent);
        }
    };

    private ClickListener buyClickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            // The bundle dialog reports through downloadListener: code 200 reloads the series,
            // code 3 redraws the page.
            BuyDialog buyDialog = new BuyDialog(context, series.getSeries(), downloadListener);
            buyDialog.showBundleDialog();
        }
    };

    /**
     * Used as the Context by the listeners and the handler.
     */
    private final Context context = this;
    /**
     * Set in onDestroy, so a pending redraw message that arrives later is ignored.
     */
    private boolean destroyed;

    private RecyclerView recyclerView;
    private SeriesDetailAdapter adapter;
    /**
     * The one list behind the adapter. It is rebuilt by loadSeriesDetail and read by the book
     * delegate's progress lookup.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Runs on the thread that creates the activity. Message 0 redraws the list, 13 shows the
     * loading dialog and 14 dismisses it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!destroyed && adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case 13:
                    DialogUtils.showLoading(context);
                    break;
                case 14:
                    DialogUtils.dismissLoading();
                    break;
            }
        }
    };

    /**
     * Sets the destroyed flag, detaches the adapter, stops download callbacks and the sign-in
     * receiver, and then queues the loading dismissal.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;

        // Detaches the adapter from the list, and its book cells from the downloads.
        recyclerView.setAdapter(null);
        if (adapter != null) {
            adapter.releaseDownloads();
        }
        // Unregistered here so that a later sign-in broadcast does not reload a destroyed page.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signInReceiver);

        try {
            // The dismissal is sent as a message, so it runs on a later pass of the handler's
            // looper.
            handler.sendEmptyMessage(14);
            handler.removeMessages(16);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only redraws the list, and does nothing before the adapter exists.
     */
    public void applyTransparentStatusBar() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only this request and result code pair is handled: a user whose VIP state is not 1 is
        // sent to the VIP page.
        if (requestCode == 4103 && resultCode == 4104) {
            User user = refreshUser();
            if (user != null && user.getVipState() != 1) {
                Intent vipIntent = new Intent(this, VipReadActivity.class);
                startActivity(vipIntent);
            }
        }
    }

    /**
     * True if any loaded book is regionally restricted. It returns false before the first load,
     * when books is still null.
     */
    private boolean isRegionalRestricted() {
        if (books != null) {
            for (Book book : books) {
                if (book.isRegionalRestriction()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the stored account each time it is called, and nothing is cached.
     */
    private User loadUser() {
        return new AccountManager(this).getUser();
    }

    /**
     * Also passed to book detail pages as the source of the visit.
     */
    @Override
    protected String getPageName() {
        return "系列详情页面";
    }

}
