package com.neusoft.neuchild.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.neuchild.activity.VipReadActivity;
import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.data.SeriesInfo;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.onlineupdate.BookService;
import com.neusoft.neuchild.pay.wechat.PayManager;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.Map;

/**
 * Getting a book or a series: downloads what the user may read (the trial part, a free, bought,
 * VIP or library book) and offers the rest for sale. A sale is paid with WeChat Pay and then
 * confirmed by the server, which alone decides whether the goods are now the user's.
 * The listener hears of queued downloads and of states: 200 bought, 1 the book is unchanged (the
 * buttons are refreshed), 3 the series is unchanged.
 */
public class BuyDialog {

    /**
     * Where the buy button that opened the dialog sits: in a list of books, or in the reader.
     */
    public enum BuyButtonPosition {
        BTN_POSITION_LIST, BTN_POSITION_ENGINE
    }

    /**
     * Hears what the dialog did.
     */
    public interface BuyListener {
        void onQueueChanged(DownloadQueue downloadQueue);

        void onStateChanged(int state, int bookId, Bundle params);
    }

    private final Context context;
    private final Book book;
    private final SeriesInfo series;
    private final BuyListener listener;
    private final BookDatabase bookDatabase;
    private final DownloadManager downloadManager;

    public BuyDialog(Context context, Book book, BuyListener listener) {
        this(context, book, null, listener);
    }

    public BuyDialog(Context context, SeriesInfo series, BuyListener listener) {
        this(context, null, series, listener);
    }

    private BuyDialog(Context context, Book book, SeriesInfo series, BuyListener listener) {
        this.context = context;
        this.book = book;
        this.series = series;
        this.listener = listener;
        this.bookDatabase = new BookDatabase(context);
        this.downloadManager = ((MainApplication) context.getApplicationContext()).getDownloadManager();
    }

    public void show(BuyButtonPosition position) {
        showBuyOptions();
    }

    public void showAt(BuyButtonPosition position) {
        showBuyOptions();
    }

    /**
     * A book the user may read is downloaded at once; any other is offered for sale, a VIP book
     * also with the way to VIP, and a guest is asked to sign in instead.
     */
    public void showBuyOptions() {
        final User user = new AccountManager(context).getUser();
        if (BookOpener.mayRead(book, user)) {
            execute(Book.TYPE_BOOK, book);
            return;
        }
        if (DeviceUtils.isGuest(context, user)) {
            ToastUtils.show(context, R.string.relogin);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(book.getName())
                .setMessage(context.getString(R.string.buy_dialog_price, DeviceUtils.formatPriceLabel(book.getPrice())))
                .setPositiveButton(R.string.str_btn_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy(user, "book", book.getId());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (book.isVipBook()) {
            builder.setNeutralButton(R.string.buy_dialog_vip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(context, VipReadActivity.class));
                }
            });
        }
        builder.show();
    }

    /**
     * Gets the book's file of the type for the user, such as a library book for a partner's user.
     */
    public void showForType(int type, Book book) {
        execute(type, book);
    }

    public void startTrial(Book book) {
        execute(Book.TYPE_TRIAL, book);
    }

    public void startVipDownload() {
        execute(Book.TYPE_BOOK, book);
    }

    /**
     * Queues the download of the book's file of the type.
     */
    public void execute(int type, Book book) {
        if (type == Book.TYPE_TRIAL) {
            BookOpener.downloadTrial(book, bookDatabase, downloadManager);
        } else {
            BookOpener.download(book, bookDatabase, context.getApplicationContext(), downloadManager);
        }
        listener.onQueueChanged(bookDatabase.getDownloadQueue(book.getId()));
    }

    /**
     * Offers the whole series for sale.
     */
    public void showBundleDialog() {
        final User user = new AccountManager(context).getUser();
        if (DeviceUtils.isGuest(context, user)) {
            ToastUtils.show(context, R.string.relogin);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(series.getName())
                .setMessage(context.getString(R.string.buy_dialog_bundle, DeviceUtils.formatPriceLabel(series.getPrice())))
                .setPositiveButton(R.string.str_btn_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy(user, "series", series.getId());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void buy(final User user, final String goodsType, final int goodsId) {
        PayManager.getInstance().pay(context, user.getUserId(), goodsType, goodsId, null, new PayManager.PayCallback() {
            @Override
            public void onPayResult(int errCode) {
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    confirm(user, goodsType, goodsId);
                } else {
                    ToastUtils.show(context, R.string.pay_not_finished);
                    notifyUnchanged();
                }
            }
        });
    }

    /**
     * Asks the server, off the main thread, whether the paid goods are now the user's.
     */
    private void confirm(final User user, final String goodsType, final int goodsId) {
        DialogUtils.showLoading(context);
        new Thread() {
            @Override
            public void run() {
                final BaseModel model;
                if ("book".equals(goodsType)) {
                    model = new BookService(context).requestPurchase(book, null, user.getUserId());
                } else {
                    Map<String, String> params = ApiUrls.userParams(user.getUserId());
                    params.put("series_id", String.valueOf(goodsId));
                    model = new RequestSender(context, this).sendSync(ApiUrls2.SERIES_PURCHASE, params, Model.class);
                }
                DialogUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissLoading();
                        if (model == null) {
                            DialogUtils.showMessage(context, R.string.net_error);
                            notifyUnchanged();
                        } else if (model.getStatuscode() != 200) {
                            DialogUtils.showMessage(context, model.getError());
                            notifyUnchanged();
                        } else if (book != null) {
                            book.setPay_status(1);
                            bookDatabase.updateBook(book);
                            listener.onStateChanged(200, book.getId(), null);
                            execute(Book.TYPE_BOOK, book);
                        } else {
                            listener.onStateChanged(200, goodsId, null);
                        }
                    }
                });
            }
        }.start();
    }

    private void notifyUnchanged() {
        if (book != null) {
            listener.onStateChanged(1, book.getId(), null);
        } else {
            listener.onStateChanged(3, series.getId(), null);
        }
    }
}
