/*
 * Shows one book's detail page and lets the user read, try, download, buy, favorite, share and
 * review it. The fetch in applyTransparentStatusBar loads the book named by the "book_id" extra
 * into the book field, then bindBookData, refreshButtons, loadGallery, loadComments and
 * logBookViewed fill the page from it. Button labels come from the book's download-queue record in
 * BookDatabase together with the user's VIP, library and purchase status. Clicks either pause or
 * resume a download, open the book, or hand off to BuyDialog, and BuyDialog's listener and the
 * DownloadManager listener call refreshButtons again. The book field stays null until the first
 * fetch succeeds, so several paths return early or show a network message before then.
 */
package com.neusoft.neuchild.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.customerview.CellAdapter;
import com.neusoft.neuchild.customerview.CommentPopup;
import com.neusoft.neuchild.customerview.CommentPopupHelper;
import com.neusoft.neuchild.customerview.NonScrollListView;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookData;
import com.neusoft.neuchild.data.BookPicture;
import com.neusoft.neuchild.data.BookReview;
import com.neusoft.neuchild.data.CommentModel;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.data.SeriesInfo;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.fragment.ShareDialogFragment;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.BookDataCallback;
import com.neusoft.neuchild.net.FavoriteStats;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.onlineupdate.BookService;
import com.neusoft.neuchild.dialog.BuyDialog;
import com.neusoft.neuchild.constants.TagIconRes;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.storage.UserCallback;
import com.neusoft.neuchild.storage.UserRepository;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.utils.CacheExpiryChecker;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.Constants;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.widget.ClickListener;
import com.neusoft.neuchild.widget.ScrollViewCompat;
import com.neusoft.neuchild.widget.YgRatingBar;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * refreshUser, getNetworkClient, setTitleBarShown, enablePageTimer and disallowInterceptTouchEvent
 * are inherited, as they are called here without being defined in this class.
 */
public class BookDetailActivity extends BaseStoreActivity {

	private ImageView coverView;
	private ImageView coverTagView;
	private ImageView easyCoverView;
	private ImageView easyCoverTagView;
	private TextView easyTitleView;
	private View popupRootView;
	private TextView publisherView;
	private TextView sizeView;
	private TextView descView;
	private TextView titleView;
	private View reviewButtonView;
	private TextView seriesNameView;
	private LinearLayout galleryLayout;
	private TextView downloadButton;
	private View seriesView;
	private YgRatingBar ratingBar;
	private View favoriteButton;
	private ListView commentListView;
	private TextView deadlineView;
	private TextView tryButton, priceView;
	private DownloadManager downloadManager;
	private DownloadManager.DownloadListener downloadListener;
	/**
	 * Replaced on each successful loadComments; commentViewFactory reads this field by position,
	 * so it must always be the list held by the current commentAdapter.
	 */
	private List<CommentModel> comments;
	private CellAdapter<CommentModel> commentAdapter;
	private TextView priceLineView;
	private Button easyVipPayButton, easySeriesButton;
	private LinearLayout epubListLayout;
	private TextView epubListView;
	private Button epubListButton;
	private HorizontalScrollView galleryScrollView;
	private View commentFooterView;
	private BookDatabase bookDatabase;
	private BookService bookService;
	private TextView reviewCountView, reviewCountView2;
	private TextView readCountView;
	private TextView favoriteCountView;
	private TextView starPercentView;
	private Button vipButton;
	/**
	 * Null until the first fetch succeeds, and replaced by every later fetch (after sign-in or buy
	 * result 200).
	 */
	private Book book;
	/**
	 * Set when the CALLER extra is "SeriesDetailPopup"; a series click then just finishes this
	 * page, returning to the series page it came from.
	 */
	private boolean fromSeriesPopup;
	/**
	 * Refetches the book when sign-in succeeds, so that prices, VIP labels and buttons reflect the
	 * newly signed-in user.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.neusoft.neuchild.signin.success")) {
				applyTransparentStatusBar();
			}
		}
	};

	/**
	 * Kept as a field so that inner classes and threads can reach the activity as a Context; it is
	 * cast to Activity wherever an Activity is required.
	 */
	private final Context activityContext = this;
	/**
	 * Set in onDestroy; the handler's message 16 checks it so that nothing runs after destruction.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resetting the flag lets logBookViewed record one exposure for this creation of the page.
		exposureLogged = false;
		this.setTitleBarShown(true);
		setContentView(R.layout.popup_book_detail);
		enablePageTimer(true);
		// Views must be looked up before initData, because initData starts the book fetch and
		// registers a download listener, and both callbacks write to these views.
		initViews();

		initData();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("RefreshData");
		intentFilter.addAction("refresh_vip_book_state");
		// A global receiver: "RefreshData" reloads comments and "refresh_vip_book_state"
		// recomputes the buttons. onDestroy unregisters it.
		activityContext.registerReceiver(refreshReceiver, intentFilter);
		String eventName = "com.neusoft.neuchild.signin.success";
		IntentFilter filter = new IntentFilter(eventName);
		// The sign-in event arrives as a local broadcast, so it is registered with
		// LocalBroadcastManager rather than the context.
		LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only re-arms the exposure flag, so the next logBookViewed call logs again; the intent
		// returned by getIntent is not replaced and the book is not refetched here.
		exposureLogged = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
		// The download manager belongs to the application and outlives this page, so the listener
		// added in initData must be removed or it would keep calling refreshButtons on a dead
		// activity.
		downloadManager.removeListener(downloadListener);
		destroyed = true;
		// Any exception from unregistering (for example a receiver that was never registered) or
		// from the gallery cleanup is caught and printed, so onDestroy always completes.
		try {
			activityContext.unregisterReceiver(refreshReceiver);
			handler.removeMessages(16);
			galleryLayout.removeAllViews();
			for (int i = 1; i < galleryLayout.getChildCount(); i++) {
				ImageView imageView = (ImageView) galleryLayout.getChildAt(i);
				Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				imageView.setImageDrawable(null);
			}
			// loadGallery looks the layout up again when it finds this field null.
			galleryLayout = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Phone-only views (compact header, series name, compact VIP and series buttons) are looked up
	 * only when not on a pad, so those fields stay null on a pad and every use of them is guarded
	 * by an isPad check.
	 */
	private void initViews() {
		favoriteButton = findViewById(R.id.favoriteBtn);
		publisherView = (TextView) findViewById(R.id.tv_publishername);
		sizeView = (TextView) findViewById(R.id.tv_booksize);
		descView = (TextView) findViewById(R.id.tv_content);
		titleView = (TextView) findViewById(R.id.tv_title);
		// The lookup is scoped to bookCoverLayout because easyHeaderLayout contains children with
		// the same coverView and coverTagView ids.
		coverView = (ImageView) findViewById(R.id.bookCoverLayout).findViewById(R.id.coverView);
		coverTagView = (ImageView) findViewById(R.id.bookCoverLayout).findViewById(R.id.coverTagView);

		galleryLayout = (LinearLayout) findViewById(R.id.linear_gallery);
		downloadButton = (TextView) findViewById(R.id.btn_download);
		tryButton = (TextView) findViewById(R.id.btn_try);
		priceView = (TextView) findViewById(R.id.priceView);
		seriesView = findViewById(R.id.seriesView);
		ratingBar = (YgRatingBar) findViewById(R.id.ratingBar);
		reviewCountView = (TextView) findViewById(R.id.reviewCountView);
		reviewCountView2 = (TextView) findViewById(R.id.reviewCountView2);
		readCountView = (TextView) findViewById(R.id.readCountView);
		favoriteCountView = (TextView) findViewById(R.id.favoriteCountView);
		starPercentView = (TextView) findViewById(R.id.starPercentView);
		priceLineView = (TextView) findViewById(R.id.tv_price_line);

		// vipButton and the phone's easyVipPayButton share clickListener, which dispatches on the
		// view id.
		vipButton = (Button) findViewById(R.id.tv_open_vip);
		vipButton.setOnClickListener(clickListener);
		reviewButtonView = findViewById(R.id.reviewBtn);
		reviewButtonView.setOnClickListener(clickListener);

		View shareBtn = findViewById(R.id.shareBtn);
		// The share button is removed entirely for this brand; for every other brand it opens
		// ShareDialogFragment.
		if (AppConfig.getInstance().getBrand().equals("NeuCar")) {
			// 如果为小车版本，隐藏分享功能
			shareBtn.setVisibility(View.GONE);
		} else {
			shareBtn.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View view) {
					// Before the fetch has succeeded there is nothing to share, so the user is
					// asked to check the network.
					if (book == null) {
						DialogUtils.showMessage(activityContext, R.string.please_check_net);
						return;
					}
					String descStr = book.getDesc() + " ";
					ShareDialogFragment fragment = ShareDialogFragment.newInstance(false, book.getId(), book.getImagePath(),
						book.getName(), descStr);
					fragment.show(getFragmentManager(), "");
				}
			});
		}
		seriesView.setOnClickListener(clickListener);

		galleryScrollView = (HorizontalScrollView) findViewById(R.id.hscrollv_gallery);
		disallowInterceptTouchEvent(galleryScrollView);
		epubListLayout = (LinearLayout) findViewById(R.id.linear_epublist);
		epubListView = (TextView) findViewById(R.id.tv_epublist);
		epubListButton = (Button) findViewById(R.id.btn_epublist);
		// The selected state means the full epub list is shown. Deselecting falls back to the
		// first 60 characters, matching the truncation done in bindBookData.
		epubListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeviceUtils.hideKeyboard(activityContext);
				if (epubListButton.isSelected()) {
					epubListButton.setSelected(false);
					epubListView.setText(book.getEpubList().substring(0, 60));
				} else {
					epubListButton.setSelected(true);
					epubListView.setText(book.getEpubList());
				}
			}
		});

		// Starts with an empty list and adapter; loadComments later replaces both once reviews
		// arrive.
		comments = new ArrayList<CommentModel>();
		commentListView = (NonScrollListView) findViewById(R.id.list_comment);
		commentAdapter = new CellAdapter<CommentModel>(comments);
		commentAdapter.setViewProvider(commentViewFactory);
		commentAdapter.setAutoRefresh(true);
		commentListView.setAdapter(commentAdapter);
		favoriteButton.setOnClickListener(clickListener);
		deadlineView = (TextView) findViewById(R.id.deadlineView);

		// Phones get a compact header that appears when the main header scrolls up out of view.
		if (!AppConfig.getInstance().isPad()) {
			ScrollViewCompat scrollView = (ScrollViewCompat) findViewById(R.id.scrollView);
			scrollView.setOnScrollChangedListener(new ScrollViewCompat.OnScrollChangedListener() {
				@Override
				public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
					View headerView = findViewById(R.id.seriesView);
					RelativeLayout easyHeaderView = (RelativeLayout) findViewById(R.id.easyHeaderLayout);
					// The compact header shows once the series view's bottom, measured relative to
					// the scroll offset t, falls within the minimum header height. Example: a
					// bottom of 600 px and a minimum height of 120 px show it from t = 480 onward
					// and hide it again below that.
					if (headerView.getBottom() - t <= getResources().getDimensionPixelOffset(
						R.dimen.bookdetail_header_min_height)) {
						easyHeaderView.setVisibility(View.VISIBLE);
					} else {
						easyHeaderView.setVisibility(View.GONE);
					}
				}
			});

			RelativeLayout easyHeaderView = (RelativeLayout) findViewById(R.id.easyHeaderLayout);
			easyCoverView = (ImageView) easyHeaderView.findViewById(R.id.coverView);
			easyCoverTagView = (ImageView) easyHeaderView.findViewById(R.id.coverTagView);
			easyTitleView = (TextView) easyHeaderView.findViewById(R.id.easyTitleView);
			seriesNameView = (TextView) findViewById(R.id.txt_series_name);
			easySeriesButton = (Button) findViewById(R.id.easySeriesBtn);
			easyVipPayButton = (Button) findViewById(R.id.easyVipPayBtn);
			easyVipPayButton.setOnClickListener(clickListener);
			easySeriesButton.setOnClickListener(clickListener);
		}
	}

	private void initData() {
		bookDatabase = new BookDatabase(activityContext);
		// getInt returns 0 when the key is absent. The same id is read again in
		// applyTransparentStatusBar and showPauseState.
		int bookId = getIntent().getExtras().getInt("book_id");
		fromSeriesPopup = false;
		bookService = new BookService(activityContext);
		CacheManager cache = CacheManager.getInstance(activityContext);
		// A single DownloadManager shared through MainApplication, so its events cover every book;
		// the listener below filters them by id.
		downloadManager = ((MainApplication) ((Activity) activityContext).getApplication()).getDownloadManager();
		// Only progress and finish events for this book id refresh the buttons; state changes are
		// ignored. onDestroy removes the listener.
		downloadManager.addListener(downloadListener = new DownloadManager.DownloadListener() {
			@Override
			public void onProgress(int id, int progress) {
				if (bookId == id) {
					refreshButtons();
				}
			}

			@Override
			public void onStateChanged(int id, int state) {

			}

			@Override
			public void onFinished(int id) {
				if (bookId == id) {
					refreshButtons();
				}
			}
		});

		// Clears the cached entry stored under "commentTimeStamp" each time the page is created.
		cache.remove("commentTimeStamp");

		String from = (String) getIntent().getExtras().get("CALLER");
		if (from != null && from.equals("SeriesDetailPopup")) {
			fromSeriesPopup = true;
		}
		// Starts the book fetch last, once the views, the services and the download listener are
		// all in place.
		applyTransparentStatusBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A download may have progressed or finished while the page was hidden, so the labels are
		// recomputed from the queue. This does nothing until the book has loaded.
		refreshButtons();
		// Updates only the VIP label. The compact VIP button copies vipButton's current
		// visibility, which the book fetch sets to VISIBLE.
		UserRepository.fetchUser(this, new UserCallback<User>() {
			@Override
			public void onResult(@Nullable User user) {
				vipButton.setText(user != null && user.isVip() ? "续费VIP" : "成为VIP");
				if (!AppConfig.getInstance().isPad()) {
					easyVipPayButton.setText(vipButton.getText());
					easyVipPayButton.setVisibility(vipButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * Pauses the active download: it writes state 2 to the queue record (the state
	 * getButtonTextRes shows as str_btn_pause) and asks the download manager to pause the file.
	 * When no queue is active any longer, it stops the manager. It reads the queue and book from
	 * the database by the page's book id.
	 */
	private void resumeDownload() {
		DownloadQueue queue = bookDatabase.getDownloadQueue(book.getId());
		Book tBook = bookDatabase.getBook(book.getId());
		// Only .ygb, .package and .epub files are paused; any other extension skips straight to
		// the active-download check.
		if (tBook.getExtByType(queue.getType()).equals(".ygb")
			|| tBook.getExtByType(queue.getType()).equals(".package")
			|| tBook.getExtByType(queue.getType()).equals(".epub")) {
			if (TextUtils.isEmpty(tBook.getFilePathByType(queue.getType()))) {
				ToastUtils.show(activityContext.getApplicationContext(), "暂停失败,文件路径丢失", 500);
				return;
			}
			// The pause state is saved to the database before the manager is told to pause, so a
			// refresh during the call already shows the paused label.
			queue.setState(2);
			bookDatabase.updateDownloadQueue(queue);
			// The download path is the stored path with its last character dropped and the
			// extension appended. Example: "/books/12x" with ".epub" becomes "/books/12.epub".
			String dfile = tBook.getFilePathByType(queue.getType()).substring(0,
				tBook.getFilePathByType(queue.getType()).length() - 1)
				+ tBook.getExtByType(queue.getType());
			// A derived path that begins with "nul" is replaced by the book's local file path.
			if (dfile.startsWith("nul")) {
				dfile = tBook.getFilePathLocal();
			}
			downloadManager.pauseDownload(tBook.getId(), dfile);
		}
		if (!bookDatabase.hasActiveDownloads()) {
			downloadManager.stopAll();
		}
		DeviceUtils.hideKeyboard(activityContext);
	}

	/**
	 * Opens the book from its database record rather than the fetched one, because the record
	 * holds the download state and paths. A signed-out user gets a re-login toast. fromTryRead
	 * suppresses the open-button analytics event.
	 */
	private void openBook(View view, boolean fromTryRead) {
		DeviceUtils.dismissView(view);
		DeviceUtils.hideKeyboard(activityContext);
		Book tBook = bookDatabase.getBook(book.getId());
		User user = refreshUser();
		if (user == null) {
			ToastUtils.show(BookDetailActivity.this, R.string.relogin);
		} else {
			BookOpener.openBook((Activity) activityContext, tBook, bookDatabase, user);
			if (!fromTryRead) {
				AnalyticsUtils.onEvent(activityContext, "书籍详情页_打开按钮点击", String.format("书籍名称：【%s】书籍ID：【%s】",
					tBook.getName(), tBook.getId()));
			}
		}
	}

	/**
	 * Requires a network connection, then picks exactly one action in this order: the trial button
	 * starts a trial; a VIP user on a VIP book gets a VIP download; a library book is downloaded
	 * directly; anything else shows BuyDialog's purchase options.
	 */
	private void handleActionClick(View view, final User user) {
		if (!DeviceUtils.isNetworkConnected((Activity) activityContext)) {
			DialogUtils.showMessage(activityContext, R.string.net_error);
			return;
		}
		String from = getIntent().getStringExtra("BOOK_DETAIL_FROM");
		Map<String, String> properties = new HashMap<>();
		// The page source recorded with analytics is the "BOOK_DETAIL_FROM" extra, or "未知" when
		// that extra is absent.
		properties.put("页面来源", from != null ? from : "未知");
		// A new BuyDialog is built for each click; its results come back through buyListener,
		// which refreshes the buttons or refetches the book.
		BuyDialog buyDialog = new BuyDialog(activityContext, book, buyListener);
		if (view.getId() == R.id.btn_try) {
			// 试读按钮
			AnalyticsUtils.onEventWithParams(activityContext, "图书详情页_试读按钮点击", book.getName(), properties);
			buyDialog.startTrial(book);
		} else if (canReadAsVip(user)) {
			// VIP下载
			AnalyticsUtils.onEventWithParams(activityContext, "单本详情VIP下载点击", book.getName(), properties);
			buyDialog.startVipDownload();
		} else if (isLibraryAvailable(user)) {
			// 直接下载
			downloadBook(book);
		} else {
			// 购买
			buyDialog.showBuyOptions();
			// The free-button event is logged only for free books, after the buy options have been
			// shown.
			if (book.isFree()) {
				AnalyticsUtils.onEventWithParams(activityContext, "图书详情页_免费按钮点击", String.format("书籍名称：【%s】书籍ID：【%s】",
					book.getName(), book.getId()), properties);
			}
		}
	}

	/**
	 * Decides from the button's displayed text. Paused text resumes the download and opens the
	 * book (after a confirmation on mobile data). Loading or waiting text pauses the download
	 * through resumeDownload. Any other text returns false, so the caller opens the book or goes
	 * on to handleActionClick. The caller runs refreshButtons when this returns true.
	 */
	private boolean handleDownloadButtonClick(TextView button) {
		boolean handled = true;
		// The comparisons rely on refreshButtons and refreshTryButton having set the text from
		// these same string resources.
		final String paidText = getString(R.string.str_btn_pause);
		String event = null;
		if (button.getText().toString().equals(paidText)) {
			final Book tBook = bookDatabase.getBook(book.getId());
			if (DeviceUtils.isMobileNetwork(activityContext.getApplicationContext())) {
				// On mobile data the resume runs only from one of the dialog's two buttons; the
				// other does nothing.
				DialogUtils.showConfirmDialog(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						BookOpener.resumeAndOpen(tBook, bookDatabase,
							activityContext.getApplicationContext(), downloadManager);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				}, activityContext);
			} else {
				BookOpener.resumeAndOpen(tBook, bookDatabase,
					activityContext.getApplicationContext(), downloadManager);
			}
			if (button.getId() == R.id.btn_download) {
				// A price of "0.00" or "0" only selects the free-book analytics label; it does not
				// change what the click does.
				if (book.getPrice().equals("0.00") || book.getPrice().equals("0")) {
					event = "图书详情页免费按钮_由暂停状态切换至下载状态";
				} else {
					event = "已购页图书下载按钮_由暂停状态切换至下载状态";
				}
			} else if (button.getId() == R.id.progressBarTryRead) {
				event = "图书详情页试读按钮_由暂停状态切换至下载状态";
			}
			if (event != null) {
				AnalyticsUtils.onEvent(activityContext, event,
					String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));
			}
		} else if (button.getText().equals(getString(R.string.str_btn_loading))) {
			// Text showing the loading state means the download is running, so this click pauses
			// it.
			resumeDownload();
			if (button.getId() == R.id.btn_download) {
				if (book.getPrice().equals("0.00") || book.getPrice().equals("0")) {
					event = "图书详情页免费按钮_由下载状态切换至暂停状态";
				} else {
					event = "已购页图书下载按钮_由下载状态切换至暂停状态";
				}
			} else if (button.getId() == R.id.progressBarTryRead) {
				event = "图书详情页试读按钮_由下载状态切换至暂停状态";
			}
			if (event != null) {
				AnalyticsUtils.onEvent(activityContext, event,
					String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));
			}
		} else if (button.getText().equals(getString(R.string.str_wait))) {
			// A queued (waiting) download is paused the same way, but no event is logged for it.
			resumeDownload();
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Set on a background thread by checkReadRunnable: 1 when the book appears in the cache
	 * entries, otherwise the server's read state, or 0 without a user. It is passed as "hasRead"
	 * to the comment popup.
	 */
	int readState;

	/**
	 * Fetches up to five reviews for the book and the current user. It needs the book to be loaded
	 * and does nothing when no user is available. Each success rebuilds the adapter and starts a
	 * new read-state check.
	 */
	private void loadComments() {
		final User user = refreshUser();
		if (user != null) {
			getNetworkClient().fetchReviews(book.getId(), user.getUserId(), 5, null, new ResponseCallback2<BookReview>(this) {
				@Override
				public void onSuccess(BookReview response) {
					super.onSuccess(response);
					if (response != null) {
						starPercentView.setText(response.getScoreRatio());
						// The list and the adapter are both replaced, keeping commentViewFactory,
						// which reads the comments field, in step with the adapter's data.
						comments = response.getComments();
						commentAdapter = new CellAdapter<CommentModel>(comments);
						commentAdapter.setViewProvider(commentViewFactory);
						commentAdapter.setAutoRefresh(true);
						if (comments.size() > 0) {
							commentListView.setVisibility(View.VISIBLE);
							// The footer is added only on the first load with comments; the count
							// check stops repeated reloads from stacking footers.
							if (commentListView.getFooterViewsCount() == 0) {
								commentFooterView = LayoutInflater.from(activityContext).inflate(
									R.layout.listview_footer, null);
								commentListView.addFooterView(commentFooterView);
							}
							TextView moreCommentView = (TextView) findViewById(R.id.tv_comment_more);
							// Five reviews are requested, so fewer than five means all of them are
							// already shown. Example: 3 hides the "more" link, 5 shows it.
							if (comments.size() < 5) {
								moreCommentView.setVisibility(View.GONE);
							} else {
								moreCommentView.setVisibility(View.VISIBLE);
							}
							moreCommentView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									DeviceUtils.dismissView(view);
									DeviceUtils.hideKeyboard(activityContext);
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("user", user.getUserId() + "");
									bundle.putString("goods", book.getId() + "");
									bundle.putInt("hasRead", readState);
									intent.putExtras(bundle);
									// The popup's anchor comes from a freshly inflated store
									// layout, not from this page's own view tree.
									View fragView = getLayoutInflater().inflate(R.layout.activity_book_store_main,
										null);
									popupRootView = fragView.findViewById(R.id.root_comment_more_pop);
									CommentPopup commentPop = new CommentPopup(activityContext, intent);
									// After a comment is posted in the popup, popupListener
									// reloads this page's comments.
									commentPop.setListener(popupListener);
									commentPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
									commentPop.showAt(popupRootView);
								}
							});

						} else {
							commentListView.setVisibility(View.GONE);
						}
						// The adapter is set on every success, so an empty result also clears the
						// reviews shown before.
						commentListView.setAdapter(commentAdapter);

						// 刷新以获取阅读状态
						new Thread(checkReadRunnable).start();
					}
				}
			});
		}
	}

	/**
	 * Decides whether the user has read the book and shows or hides the review button. The view
	 * change is posted through DialogUtils.handler.
	 */
	private Runnable checkReadRunnable = new Runnable() {
		@Override
		public void run() {
			boolean inCache = false;
			for (String cache : CacheExpiryChecker.getCacheEntries(activityContext)) {
				if (cache.isEmpty()) {
					continue;
				}
				// Each non-empty entry is split on Constants.SPLIT_DELIMITER, and its third field
				// is compared with the book id. Example: an entry whose third field is "42"
				// matches book 42.
				String[] parts = cache.split(Constants.SPLIT_DELIMITER);
				if (parts[2].equals(String.valueOf(book.getId()))) {
					inCache = true;
					break;
				}
			}
			if (!inCache) {
				User user = refreshUser();
				if (user != null) {
					readState = bookService.queryReadState(user.getUserId(), book.getId());
				} else {
					readState = 0;
				}
			} else {
				readState = 1;
			}
			DialogUtils.handler.post(new Runnable() {
				@Override
				public void run() {
					// INVISIBLE rather than GONE keeps the layout steady when the button toggles.
					if (readState == 0) {
						reviewButtonView.setVisibility(View.INVISIBLE);
					} else {
						reviewButtonView.setVisibility(View.VISIBLE);
					}
				}
			});

		}
	};

	/**
	 * Maps the download-queue state to the download button's label, returning -1 when the button
	 * should keep its branch label: no queue, a trial queue (type 12) or an unmapped state. States
	 * 1, 2, 4 and 5 give a label only when needsPurchase is false; state 3 always gives the stop
	 * label. Example: state 2 for a VIP user gives str_btn_pause.
	 */
	private int getButtonTextRes(DownloadQueue queue) {
		int textRes = -1;
		// Trial downloads are labelled on the trial button by refreshTryButton, not here.
		if (queue == null || queue.getType() == 12) {
			return textRes;
		}
		switch (queue.getState()) {
		case 1:
			if (!needsPurchase()) {
				textRes = R.string.str_btn_loading;
			}
			break;
		case 2:
			if (!needsPurchase()) {
				textRes = R.string.str_btn_pause;
			}
			break;
		case 3:
			textRes = R.string.str_btn_stop;
			break;
		case 4:
			if (!needsPurchase()) {
				textRes = R.string.str_wait;
			}
			break;
		case 5:
			if (!needsPurchase()) {
				textRes = R.string.str_btn_open;
			}
			break;
		}
		return textRes;
	}

	/**
	 * Recomputes the labels, visibility, click handlers and clickability of both buttons from the
	 * book, the user and the queue record. It is called after fetches, download events, buy
	 * results, receivers, clicks and onResume, and it replaces the listeners each time. It returns
	 * without changes while the book or user is missing.
	 */
	private void refreshButtons() {
		if (book == null) {
			return;
		}
		final User user = refreshUser();
		if (user == null) {
			return;
		}
		// A region-restricted book disables both buttons and shows the restriction text; no click
		// handlers are set.
		if (book.isRegionalRestriction()) {
			// 地区受限图书
			tryButton.setEnabled(false);
			downloadButton.setEnabled(false);
			downloadButton.setText(R.string.mainland_china_only);
		} else {
			DownloadQueue queue = bookDatabase.getDownloadQueue(book.getId());
			// refreshTryButton acts only if tryButton is enabled at this moment, which is the
			// state left by the previous refresh or the layout; the branches below then set its
			// state for this pass.
			refreshTryButton(queue);
			int downloadTextId = R.string.download;
			// The branches run in priority order: VIP access, then library book, then free or
			// already-paid, then the purchase path.
			if (canReadAsVip(user)) {
				// When a VIP book has an HTML edition, the trial button becomes "在线读" and its
				// listener, replacing any set by refreshTryButton, opens the web reader.
				if (book.hasHtmlBook()) {
					tryButton.setEnabled(true);
					tryButton.setVisibility(View.VISIBLE);
					tryButton.setText("在线读");
					tryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							H5ReaderActivity.open(BookDetailActivity.this, book.getFileHtml());
						}
					});
				} else {
					tryButton.setEnabled(false);
					tryButton.setVisibility(View.INVISIBLE);
				}
				downloadButton.setText(R.string.download);
			} else if (isLibraryAvailable(user)) {
				tryButton.setEnabled(false);
				tryButton.setVisibility(View.INVISIBLE);
				downloadButton.setText(R.string.get);
				downloadTextId = R.string.get;
			} else if (book.isFree() || book.isPaidByUser()) {
				tryButton.setEnabled(false);
				tryButton.setVisibility(View.INVISIBLE);
				downloadButton.setText(R.string.download);
			} else {
				downloadButton.setText(R.string.str_btn_buy);
				// In the purchase path a queue-derived label wins; without one, the button shows
				// buy.
				downloadTextId = getButtonTextRes(queue);
				if (downloadTextId == -1) {
					downloadTextId = R.string.str_btn_buy;
				}
				// While the book is downloading, waiting, paused or ready to open, the trial
				// button is hidden; otherwise it shows only when the book allows a trial.
				switch (downloadTextId) {
				case R.string.str_btn_open:
				case R.string.str_btn_pause:
				case R.string.str_wait:
				case R.string.str_btn_loading:
					tryButton.setEnabled(false);
					tryButton.setVisibility(View.INVISIBLE);
					break;
				default:
					if (book.allowTrial()) {
						tryButton.setEnabled(true);
						tryButton.setVisibility(View.VISIBLE);
					} else {
						tryButton.setEnabled(false);
						tryButton.setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
			// The queue label overrides the branch label in every branch. Example: a library book
			// whose queue is in state 5, when needsPurchase is false, shows str_btn_open instead
			// of str_btn_get.
			int textRes = getButtonTextRes(queue);
			downloadButton.setText(textRes != -1 ? textRes : downloadTextId);
			// The label is captured for the listener, which still checks the live text first
			// through handleDownloadButtonClick.
			final int buttonText = textRes != -1 ? textRes : downloadTextId;
			downloadButton.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View view) {
					if (handleDownloadButtonClick(downloadButton)) {
						refreshButtons();
					} else if (buttonText == R.string.str_btn_open) {
						openBook(view, false);
					} else {
						handleActionClick(view, user);
					}
				}
			});
			// Without a network both buttons stop taking clicks until the next refresh finds a
			// connection.
			if (DeviceUtils.isNetworkConnected(this)) {
				tryButton.setClickable(true);
				downloadButton.setClickable(true);
			} else {
				tryButton.setClickable(false);
				downloadButton.setClickable(false);
			}
		}
	}

	/**
	 * Labels the trial button from a trial queue (type 12) in states 1 to 5; any other queue, or
	 * no queue, gives str_btn_try. It does nothing while the button is disabled.
	 */
	private void refreshTryButton(DownloadQueue queue) {
		if (tryButton.isEnabled()) {
			int resId = R.string.str_btn_try;
			if (queue != null && queue.getState() != 0
				&& queue.getType() == 12) {
				switch (queue.getState()) {
				case 1:
					resId = R.string.str_btn_loading;
					break;
				case 2:
					resId = R.string.str_btn_pause;
					break;
				case 3:
					resId = R.string.str_btn_stop;
					break;
				case 4:
					resId = R.string.str_wait;
					break;
				case 5:
					resId = R.string.str_btn_open;
					tryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							openBook(view, true);
						}
					});
					break;
				}
			}
			tryButton.setText(resId);
			final int buttonText = resId;
			// The listener follows the same order as the download button: pause, resume or wait
			// handling first, then open when the label is open, else handleActionClick, which
			// starts a trial for btn_try.
			tryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (handleDownloadButtonClick(tryButton)) {
						refreshButtons();
					} else if (buttonText == R.string.str_btn_open) {
						openBook(view, true);
					} else {
						User user = refreshUser();
						if (user != null) {
							handleActionClick(view, user);
						}
					}
				}
			});
		}
	}

	/**
	 * Fills the static parts of the page from the book: size, description, publisher, title, epub
	 * list, series and discount block, cover and tag icon, prices and tag chips. It is re-run
	 * after every fetch.
	 */
	private void bindBookData() {
		if (book != null) {
			if (book.getFileSizeSd() != null) {
				try {
					float size;
					// A size string that is not numeric throws inside Float.valueOf; the catch
					// leaves the size view unchanged.
					if (DeviceUtils.getDisplayUnit(false) == 10) {
						size = DeviceUtils.toMegabytes(Float.valueOf(book.getTotalSize()));
					} else {
						size = DeviceUtils.toMegabytes(Float.valueOf(book.getFileSizeSd()));
					}
					// A size of zero or less also leaves the previous text in place.
					if (size > 0) {
						sizeView.setText(size + " MB");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (book.getDesc() == null) {
				descView.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.VISIBLE);
				descView.setText(book.getDesc());
			}
			publisherView.setText(book.getPublisher());
			titleView.setText(book.getName());
			if (!AppConfig.getInstance().isPad()) {
				easyTitleView.setText(book.getName());
			}
			favoriteButton.setSelected(book.isFavorited());
			// An epub book with a table of contents replaces the picture gallery with that list. A
			// list over 60 characters starts truncated with the expand button; a shorter one hides
			// the button. Example: a 150-character list shows 60 characters until expanded.
			if (book.getExt().equals(".epub") && !TextUtils.isEmpty(book.getEpubList())) {
				galleryScrollView.setVisibility(View.GONE);
				epubListLayout.setVisibility(View.VISIBLE);
				epubListView.setText(book.getEpubList());
				if (book.getEpubList().length() > 60) {
					epubListView.setText(book.getEpubList().substring(0, 60));
				} else {
					epubListButton.setVisibility(View.GONE);
				}
			}
			if (!AppConfig.getInstance().isPad() && book.getSeries() != null) {
				seriesNameView.setText(String.format(
					activityContext.getString(R.string.bookdetail_series_name), book.getSeries().getName()));
			}
			if (book.getSeries() != null) {
				View layout = findViewById(R.id.layout_favorable);
				String price = book.getSeries().getPrice();
				String originalPrice = book.getSeries().getOriginalPrice();
				// A series counts as discounted only for a non-library book whose series price and
				// original price are both numeric, with the price lower. Example: "9.9" against
				// "19.9" shows the favorable block.
				if (!book.isLibraryBook() && DeviceUtils.isNumeric(price)
					&& DeviceUtils.isNumeric(originalPrice)
					&& Double.valueOf(price) < Double.valueOf(originalPrice)) {
					// 是优惠书籍
					if (!AppConfig.getInstance().isPad()) {
						seriesNameView.setVisibility(View.GONE);
					}
					if (layout != null) {
						layout.setVisibility(View.VISIBLE);
					}
				} else {
					// 不是优惠书籍
					if (!AppConfig.getInstance().isPad()) {
						seriesNameView.setVisibility(View.VISIBLE);
						easySeriesButton.setText(R.string.str_btn_other);
						easySeriesButton.setCompoundDrawables(null, null, null, null);
					} else {
						((Button) seriesView).setText(R.string.str_btn_other);
						((Button) seriesView).setCompoundDrawables(null, null, null, null);
					}
					if (layout != null) {
						layout.setVisibility(View.GONE);
					}
				}
			} else {
				// No series: no series button. The view keeps its place, as the phone's compact
				// header is placed by its bottom.
				seriesView.setVisibility(View.INVISIBLE);
				if (!AppConfig.getInstance().isPad()) {
					easySeriesButton.setVisibility(View.GONE);
				}
			}
			ImageLoader.getInstance().displayImage(book.getImagePath(), coverView, ImageLoader.ImageType.BOOK_COVER);
			if (!AppConfig.getInstance().isPad()) {
				ImageLoader.getInstance().displayImage(book.getImagePath(), easyCoverView, ImageLoader.ImageType.BOOK_COVER);
			}
			User user = refreshUser();
			// The tag value is clamped to the last icon. Example: with 5 icons, tag 7 uses index
			// 4.
			int iconIndex = Math.min(TagIconRes.ICONS.length - 1, book.getTag(user));
			int iconId = TagIconRes.ICONS[iconIndex];
			coverTagView.setImageResource(iconId);
			if (!AppConfig.getInstance().isPad()) {
				easyCoverTagView.setImageResource(iconId);
			}
			priceView.setText(DeviceUtils.formatPrice(book.getPrice()));
			// An original price is shown only for "limited" or "discount" books, and is hidden
			// when that price is missing, "0.00" or "0".
			if (book.getFree_tag() != null && book.getFree_tag() != null) {
				if (book.getFree_tag().equals("limited") || book.getFree_tag().equals("discount")) {
					if (book.getOriginal_price() == null || book.getOriginal_price().equals("0.00")
						|| book.getOriginal_price().equals("0")) {
						priceLineView.setVisibility(View.INVISIBLE);
					} else {
						priceLineView.setVisibility(View.VISIBLE);
						priceLineView.setText(DeviceUtils.formatPrice(book.getOriginal_price()));
					}
				} else {
					priceLineView.setVisibility(View.INVISIBLE);
				}
			} else {
				priceLineView.setVisibility(View.INVISIBLE);
			}
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.tagLayout);
			// The first N children get the tag texts. Remaining children become GONE when there
			// are no tags or no tag list, or when there are at most 4 tags and the slot index is 4
			// or more; otherwise they become INVISIBLE, which still takes up space. Example: 2 tags
			// and 8 children leave slots 2–3 invisible and slots 4–7 gone.
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				TextView child = (TextView) viewGroup.getChildAt(i);
				if (book.getBookTags() != null && i < book.getBookTags().size()) {
					child.setVisibility(View.VISIBLE);
					child.setText(book.getBookTags().get(i).getText());
				} else {
					if (book.getBookTags() == null || (book.getBookTags().size() <= 4 && i >= 4) || book.getBookTags().size() == 0) {
						child.setVisibility(View.GONE);
					} else {
						child.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Fetches the book named by the "book_id" extra and rebinds the whole page, for a guest too
	 * (the guest's record, id -1). It is called from initData, after sign-in and after buy result
	 * 200. The book must be assigned before bindBookData, refreshButtons, loadGallery,
	 * loadComments and logBookViewed run.
	 */
	public void applyTransparentStatusBar() {
		final User user = refreshUser();
		if (user != null) {
			int bookId = getIntent().getExtras().getInt("book_id");
			getNetworkClient().fetchBookData(bookId, user.getUserId(), DeviceUtils.getAppVersionCode(),
				DeviceUtils.getDeviceId(BookDetailActivity.this), new BookDataCallback(BookDetailActivity.this) {
					@Override
					public void onSuccess(BookData data) {
						super.onSuccess(data);
						// A response without a book leaves the page as it was.
						if (data != null && data.getBook() != null) {
							book = data.getBook();
							if (ratingBar != null) {
								ratingBar.setRating(DeviceUtils.parseRating(book.getScore_average()));
							}
							// An empty or "0" rater count shows "0"; the second review counter
							// copies the first.
							if (!TextUtils.isEmpty(book.getRaters()) && !book.getRaters().equals("0")) {
								reviewCountView.setText(book.getRaters());
							} else {
								reviewCountView.setText("0");
							}
							reviewCountView2.setText(reviewCountView.getText());
							readCountView.setText(String.valueOf(book.getReadCount()));
							favoriteCountView.setText(String.valueOf(book.getFavoritesCount()));
							// The deadline text is set only for "limited" and "discount" books.
							if (book.getFree_tag().equals("limited")) {
								deadlineView.setText("免费最后" + book.getLimitFreeDeadLine() + "天");
							} else if (book.getFree_tag().equals("discount")) {
								deadlineView.setText("打折最后" + book.getLimitFreeDeadLine() + "天");
							}
							vipButton.setText(user.isVip() ? "续费VIP" : "成为VIP");
							vipButton.setVisibility(View.VISIBLE);
							if (!AppConfig.getInstance().isPad()) {
								easyVipPayButton.setText(vipButton.getText());
								easyVipPayButton.setVisibility(vipButton.getVisibility() == View.VISIBLE ? View.VISIBLE
									: View.GONE);
							}
							// Logged once per activity instance, unlike exposureLogged, which
							// onCreate and onNewIntent reset.
							if (!eventLogged && !TextUtils.isEmpty(book.getName())) {
								eventLogged = true;
								MobclickAgent.onEvent(activityContext, "book_detail", book.getName());
							}
							// These steps run only after book has been assigned above, since each
							// of them reads it.
							bindBookData();
							refreshButtons();
							loadGallery();
							loadComments();
							logBookViewed();
						}
					}
				});
		}
	}

	/**
	 * Rebuilds the gallery from the book's pictures, looking the layout up again if onDestroy
	 * cleared it. With no book or no pictures the gallery is simply emptied.
	 */
	private void loadGallery() {
		if (galleryLayout == null) {
			galleryLayout = (LinearLayout) findViewById(R.id.linear_gallery);
		}
		galleryLayout.removeAllViews();
		for (int i = 0; book != null && book.getPictures() != null && i < book.getPictures().size(); i++) {
			BookPicture bp = book.getPictures().get(i);
			// Cover pictures are skipped because the cover already appears in the header.
			if (!bp.isCover()) {
				LinearLayout bigLayout = (LinearLayout) LayoutInflater.from(activityContext).inflate(
					R.layout.about_book_cell, galleryLayout, false);
				// The tag is the index in the full picture list, including skipped covers.
				// Example: [cover, p1, p2] gives tags 1 and 2.
				bigLayout.setTag(Integer.valueOf(i));
				ImageView img = (ImageView) bigLayout.findViewById(R.id.iv_book_photo);
				// On phones every picture except the list's last gets a 2 dp right gap; if that
				// last one is a cover, the last picture shown keeps its gap.
				if (!AppConfig.getInstance().isPad() && i != book.getPictures().size() - 1) {
					bigLayout.setPadding(0, 0, DeviceUtils.dip2px(2.0F, activityContext), 0);
				}
				galleryLayout.addView(bigLayout);
				ImageLoader.getInstance().displayImage(bp.getOriginalUrl(), img, ImageLoader.ImageType.NONE);
			}
		}
	}

	/**
	 * Requests the purchase on a background thread using the "org_id" extra. On status 0 it checks
	 * for an SD card and a network, asks for confirmation on mobile data, then downloads. Any
	 * other status shows the server's error message.
	 */
	protected void startDownloadWithCheck() {
		if (!DeviceUtils.isNetworkConnected((Activity) activityContext)) {
			DialogUtils.showMessage(activityContext, R.string.net_error);
			return;
		}
		final User user = refreshUser();
		if (user == null) {
			return;
		}
		DialogUtils.showLoading(activityContext);
		new Thread() {
			@Override
			public void run() {
				final BaseModel model = bookService.requestPurchase(book,
					BookDetailActivity.this.getIntent().getExtras().getString("org_id"), user.getUserId());
				DialogUtils.handler.post(new Runnable() {
					@Override
					public void run() {
						DialogUtils.dismissLoading();
						switch (model.getStatuscode()) {
						case 0:
							if (!DeviceUtils.isSdCardAvailable()) {
								ToastUtils.show(getApplicationContext(), activityContext.getResources()
									.getString(R.string.no_sdcard), 1);
								return;
							}
							if (!DeviceUtils.isNetworkConnected((Activity) activityContext)) {
								ToastUtils.show(getApplicationContext(), "请检查网络！", 1);
								return;
							}
							if (DeviceUtils.isMobileNetwork(activityContext)) {
								DialogUtils.showConfirmDialog(new View.OnClickListener() {
									@Override
									public void onClick(View view) {

									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										downloadBook(book);
									}
								}, activityContext);

							} else {
								downloadBook(book);
							}
							break;
						default:
							DialogUtils.showMessage(activityContext, model.getError());
							break;
						}
						// The early returns for a missing SD card or network skip this re-enable;
						// every other outcome reaches it.
						downloadButton.setEnabled(true);
					}
				});
			}
		}.start();
	}

	/**
	 * The dialog is built on the page's book field while execute receives the parameter; every
	 * caller in this class passes that field.
	 */
	private void downloadBook(Book book) {
		DeviceUtils.hideKeyboard(activityContext);
		new BuyDialog(activityContext, this.book, buyListener).execute(1, book);
	}

	/**
	 * Requires a non-null user; a missing book gives false.
	 */
	private boolean canReadAsVip(User user) {
		return book != null && book.isVipBook() && user.isVip();
	}

	/**
	 * VIP access takes precedence, and the book must be loaded, because it is dereferenced
	 * whenever canReadAsVip is false.
	 */
	private boolean isLibraryAvailable(User user) {
		return !canReadAsVip(user) && book.isLibraryBook();
	}

	/**
	 * A partner user never needs to buy a library book. Otherwise purchase is required with no
	 * user, or for a non-VIP user who has a queue record for a VIP book. Example: that last case
	 * makes getButtonTextRes return -1 for states 1, 2, 4 and 5, so the buy label stays.
	 */
	private boolean needsPurchase() {
		boolean buyRequired = false;
		User user = refreshUser();
		if (user != null && user.isPartnerUser() && book.isLibraryBook()) {
			buyRequired = false;
		} else {
			DownloadQueue queue = bookDatabase.getDownloadQueue(book.getId());
			if (user == null || (!user.isVip() && queue != null && book.isVipBook())) {
				buyRequired = true;
			}
		}
		return buyRequired;
	}

	/**
	 * requestFavorite is the opposite of the button's selected state. The selection flips only
	 * when the server call succeeds, and the change is broadcast with type 0 when the book became
	 * a favorite and 1 when it was removed.
	 */
	private void toggleFavorite(boolean requestFavorite) {
		final User user = refreshUser();
		if (user == null) {
			return;
		}
		getNetworkClient().sendRequest(1, ApiUrls2.FAVORITE_PATH,
			ApiUrls.buildFavoriteParams(user.getUserId(), book.getId(), requestFavorite),
			Model.class, new ResponseCallback2<Model>(this) {
				@Override
				public void onSuccess(Model response) {
					super.onSuccess(response);
					favoriteButton.setSelected(!favoriteButton.isSelected());

					Intent intent = new Intent("com.neusoft.neuchild.favorites.changed");
					intent.putExtra("favorite_changed_type", favoriteButton.isSelected() ? 0 : 1);
					intent.putExtra("favorite_book_id", book.getId());
					LocalBroadcastManager.getInstance(BookDetailActivity.this.activityContext).sendBroadcast(intent);
				}
			});
		// Adding a favorite is recorded in FavoriteStats right away, without waiting for the
		// server response.
		if (requestFavorite) {
			FavoriteStats.record(user.getShowName(), user.getUserId(), book.getName(), book.getId());
		}
	}

	/**
	 * One listener, dispatched on the view id, serves both VIP buttons, both series buttons, the
	 * favorite button and the review button.
	 */
	private ClickListener clickListener = new ClickListener() {
		@Override
		public void onViewClick(View view) {
			switch (view.getId()) {
			case R.id.easyVipPayBtn:
			case R.id.tv_open_vip: {
				if (book != null) {
					AnalyticsUtils.onEvent(activityContext, "单本详情VIP立即开通点击", book.getName());
					startActivity(new Intent(activityContext, VipReadActivity.class));
				}
				break;
			}
			case R.id.easySeriesBtn:
			case R.id.seriesView:
				// 从系列详情进入,查看系列则返回
				if (fromSeriesPopup) {
					finish();
					return;
				}
				// The series lookup runs on a new thread. When it finds the series, the series
				// page is started and this page finishes; otherwise nothing happens.
				new Thread() {
					@Override
					public void run() {
						// Replaces the service created in initData with a new instance.
						bookService = new BookService(activityContext);
						if (book != null && book.getSeries() != null) {
							SeriesInfo seriesInfo = bookService.getSeriesInfo(book.getSeries().getId() + "");
							if (seriesInfo != null) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("seriesid", seriesInfo.getId());
								bundle.putString("series_logo_url", seriesInfo.getLogo_path());
								bundle.putInt("bundle_id", seriesInfo.getBundleId());
								bundle.putString("seriesname", seriesInfo.getName());
								bundle.putString("content", seriesInfo.getDesc());
								bundle.putString("publisher_name",
									seriesInfo.getPublisher_name());
								bundle.putString("ages_text", seriesInfo.getAges_text());
								bundle.putInt("is_vip_goods",
									seriesInfo.getBookVipState());
								intent.putExtras(bundle);
								intent.setClass(activityContext, SeriesDetailActivity.class);
								// The series page is told which page opened it, using this page's
								// name.
								intent.putExtra("SERIES_DETAIL_FROM", getPageName());
								startActivity(intent);
								finish();
								AnalyticsUtils.onEvent(activityContext, "ViewSeriesBtnClick",
									seriesInfo.getName());
							}
						}
					}
				}.start();
				break;
			case R.id.favoriteBtn:
				toggleFavorite(!view.isSelected());
				break;
			case R.id.reviewBtn:
				openCommentEditor(view);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected String getPageName() {
		// Before the book loads, or for a non-library book, this returns the general book-detail
		// name.
		return book != null && book.isLibraryBook() ? "学校专区书籍详情页面" : "书籍详情页面";
	}

	private CommentPopupHelper.CommentPopupListener popupListener = new CommentPopupHelper.CommentPopupListener() {
		@Override
		public void onRefresh() {
			loadComments();
		}
	};

	private BuyDialog.BuyListener buyListener = new BuyDialog.BuyListener() {
		@Override
		public void onStateChanged(int state, int error, Bundle data) {
			// State 1 only refreshes the buttons. State 200 clears the book's VIP state, saves it
			// and refetches the whole page. Other states are ignored.
			switch (state) {
			case 1:
				refreshButtons();
				break;
			case 200:
				book.setBookVipState(0);
				bookDatabase.updateBook(book);
				applyTransparentStatusBar();
				break;
			default:
				break;
			}
		}

		@Override
		public void onQueueChanged(DownloadQueue queue) {
			// The change is posted to the UI thread because refreshButtons touches views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshButtons();
				}
			});
		}
	};

	/**
	 * Inflates the row layout on first use and caches its views in a CommentViewHolder stored as
	 * the row's tag, so recycled rows skip the lookups. It reads the row data from the comments
	 * field.
	 */
	CellAdapter.CellViewProvider commentViewFactory = new CellAdapter.CellViewProvider() {
		@Override
		public View getView(int position, View view) {
			CommentViewHolder holder;
			if (view == null) {
				view = View.inflate(activityContext, R.layout.bookdetail_comment_list_item, null);
				holder = new CommentViewHolder();
				holder.userNameView = (TextView) view.findViewById(R.id.user_name);
				holder.ratingBar = (YgRatingBar) view.findViewById(R.id.ratingBar);
				holder.creationTimeView = (TextView) view.findViewById(R.id.creation_time);
				holder.commentView = (TextView) view.findViewById(R.id.comment);
				view.setTag(holder);
			} else {
				holder = (CommentViewHolder) view.getTag();
			}
			CommentModel comment = comments.get(position);
			holder.userNameView.setText(comment.getUser_name());
			holder.ratingBar.setRating(DeviceUtils.parseRating(comment.getScore()));
			// Only the date part is shown, in the "yyyy-MM-dd" pattern.
			holder.creationTimeView.setText(DeviceUtils.formatDate(comment.getCreation_time(), "yyyy-MM-dd"));
			holder.commentView.setText(comment.getComment());
			return view;
		}
	};

	/**
	 * Holds the four views of one review row.
	 */
	private static class CommentViewHolder {
		private TextView userNameView;
		private YgRatingBar ratingBar;
		private TextView creationTimeView;
		private TextView commentView;
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RefreshData")) {
				loadComments();
			} else if (intent.getAction().equals("refresh_vip_book_state")) {
				refreshButtons();
			}
		}
	};

	/**
	 * Sets the paused label on the trial button for a trial queue (type 12), otherwise on the
	 * download button. A queue record must exist for the book.
	 */
	public void showPauseState() {
		int bookId = getIntent().getExtras().getInt("book_id");
		DownloadQueue queue = bookDatabase.getDownloadQueue(bookId);
		if (queue.getType() == 12) {
			tryButton.setText(R.string.str_btn_pause);
		} else {
			downloadButton.setText(getString(R.string.str_btn_pause));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 6: when the result reports "isBuy", a buy dialog opens for the database copy of
		// the book, with the shop and series ids from the result. Every request-6 result then
		// unregisters BookOpener's download receiver, releases BookOpener and shows the review
		// button.
		if (requestCode == 6) {
			if (data != null && data.getBooleanExtra("isBuy", false)) {
				final int bookId = data.getIntExtra("book_id", -1);
				int shopId = data.getIntExtra("shop_id", -1);
				int seriesId = data.getIntExtra("series_id", -1);
				BuyDialog buyDialog;
				final Book b = bookDatabase.getBook(bookId);
				b.setPublisherId(shopId);
				b.getSeries().setId(seriesId);
				b.setPay_status(0);
				buyDialog = new BuyDialog(this, b, buyListener);
				buyDialog.showAt(BuyDialog.BuyButtonPosition.BTN_POSITION_ENGINE);
			}
			try {
				// The exception is swallowed because the receiver may not be registered at this
				// point.
				unregisterReceiver(BookOpener.downloadReceiver);
			} catch (IllegalArgumentException e) {
				// May receiver isn't register
			}
			BookOpener.release(BookDetailActivity.this);
			reviewButtonView.setVisibility(View.VISIBLE);
		} else if (requestCode == 4103) {
			// Request 4103 with result 4104 opens the VIP page unless the user's VIP state is 1.
			if (resultCode == 4104) {
				User user = refreshUser();
				if (user != null && user.getVipState() != 1) {
					startActivity(new Intent(activityContext, VipReadActivity.class));
				}
			}
		}
	}

	/**
	 * Opens the comment editor, a full activity with a slide-in animation on phones and a separate
	 * pad activity otherwise. It passes the user id, book id and book name, and does nothing
	 * without a user.
	 */
	private void openCommentEditor(View view) {
		User user = refreshUser();
		if (user != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("user", user.getUserId() + "");
			bundle.putString("goods", book.getId() + "");
			bundle.putString("bookName", book.getName());
			intent.putExtras(bundle);
			if (!AppConfig.getInstance().isPad()) {
				Intent packageContext = new Intent(activityContext, SendCommentActivity.class);
				// putExtras with an Intent copies that intent's extras bundle into the new one.
				packageContext.putExtras(intent);
				activityContext.startActivity(packageContext);
				overridePendingTransition(R.anim.anim_age_left_in, 0);
			} else {
				Intent packageContext = new Intent(activityContext, SendCommentForPadActivity.class);
				packageContext.putExtras(intent);
				startActivity(packageContext);
			}
		}
	}

	private boolean eventLogged = false;
	private boolean exposureLogged = false;

	/**
	 * Logs the cover-click and exposure events once while exposureLogged is false, with the page
	 * source taken from "BOOK_DETAIL_FROM".
	 */
	private void logBookViewed() {
		if (!exposureLogged && book != null) {
			String from = getIntent().getStringExtra("BOOK_DETAIL_FROM");
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("页面来源", from != null ? from : "未知");
			AnalyticsUtils.onEvent(activityContext, "书籍封皮点击次数", book.getName());
			AnalyticsUtils.onEventWithParams(activityContext, "书籍详情页展示量", book.getName(), properties);
			exposureLogged = true;
		}
	}

	/**
	 * Message 14 dismisses the loading dialog. Message 25 also shows the temporary-user error and
	 * re-enables the download button. onDestroy removes any pending message 16.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16:
				if (destroyed) {
					return;
				}
				break;
			case 14:
				DialogUtils.dismissLoading();
				break;
			case 25:
				DialogUtils.dismissLoading();
				ToastUtils.show(activityContext, activityContext.getResources().getString(
					R.string.str_store_temp_user_error), Toast.LENGTH_SHORT);
				downloadButton.setEnabled(true);
				break;
			}
		}
	};

}
